/*
 * Holds a flag that is true when the running API level is above 34.
 */
package androidx.glance.appwidget.util

import android.os.Build

object Constants {
    val VERSION_ONE_UI_7 = Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE
}
