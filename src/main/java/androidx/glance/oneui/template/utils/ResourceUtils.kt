/*
 * Reads a float value from the context's resources by resource id.
 */
package androidx.glance.oneui.template.utils

import android.content.Context
import androidx.annotation.DimenRes

fun Context.getFloat(@DimenRes sizeResId: Int) = resources.getFloat(sizeResId)
