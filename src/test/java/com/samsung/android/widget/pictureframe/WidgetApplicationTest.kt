/*
 * Exercises WidgetApplication as Robolectric creates it for each test: its start-up mask work, its
 * start-up permission check, and how it handles memory trims. app is that application instance,
 * cast so that onCreate and onTrimMemory can be called again directly.
 */
package com.samsung.android.widget.pictureframe

import android.Manifest
import android.content.ComponentCallbacks2
import android.graphics.Bitmap
import com.samsung.android.widget.pictureframe.activity.PermissionActivity
import com.samsung.android.widget.pictureframe.diskcache.DiskLruCacheHelper
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 1: Android creates WidgetApplication from the manifest. */
@RunWith(RobolectricTestRunner::class)
class WidgetApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as WidgetApplication

    @Test
    fun startMakesThePlayfulMask() {
        val cache = DiskLruCacheHelper.getInstance(app)
        // The mask is made in the background, so the cache is polled every 20 ms for up to 10
        // seconds. A slow start fails only after the deadline.
        val deadline = System.currentTimeMillis() + 10_000
        while (cache.getBitmap("oobe_masking_bmp_cached") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertNotNull(cache.getBitmap("oobe_masking_bmp_cached"))
        // Both the disk cache entry and BitmapMgr's in-memory copy must be present.
        assertNotNull(BitmapMgr.getOobeMaskingBmp())
    }

    @Test
    fun startWithImagesButNotVideosGrantedAsksForTheRest() {
        // The first start, with nothing granted, must not have started an activity.
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // onCreate runs again with only READ_MEDIA_IMAGES granted.
        app.onCreate()
        val asked = shadowOf(app).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, asked.component?.className)
        // The started PermissionActivity must carry key_request_permission_missing set to true.
        assertTrue(asked.getBooleanExtra("key_request_permission_missing", false))
    }

    @Test
    fun trimMemoryCompleteDropsTheWidgetBitmapsAndBackgroundKeepsThem() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // The bitmap is registered under key 7 and read back by the same key.
        BitmapMgr.addCurBitmap(7, bitmap)
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND)
        // TRIM_MEMORY_BACKGROUND keeps the very same instance.
        assertSame(bitmap, BitmapMgr.getCurBitmap(7))
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
        // TRIM_MEMORY_COMPLETE drops it.
        assertNull(BitmapMgr.getCurBitmap(7))
    }
}
