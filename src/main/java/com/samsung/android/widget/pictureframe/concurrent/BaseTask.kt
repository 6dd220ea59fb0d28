/*
 * Base type for background tasks that produce a map from Int keys to Bitmaps.
 */
package com.samsung.android.widget.pictureframe.concurrent

import android.graphics.Bitmap

abstract class BaseTask : CustomCallable<HashMap<Int, Bitmap>>
