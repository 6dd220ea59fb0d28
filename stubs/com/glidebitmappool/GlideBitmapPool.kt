// Stand-in for com.glidebitmappool.GlideBitmapPool (a pool of reusable bitmaps), which no registry
// serves. Only the members the app calls: the app takes bitmaps from the pool and never returns
// any, so the pool stays empty; getBitmap therefore makes a new mutable bitmap, and clearMemory
// and trimMemory have nothing to free.
package com.glidebitmappool

import android.graphics.Bitmap

object GlideBitmapPool {
    fun getBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap =
        Bitmap.createBitmap(width, height, config)

    fun clearMemory() {}

    fun trimMemory(level: Int) {}
}
