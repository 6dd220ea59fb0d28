package com.samsung.android.widget.pictureframe.activity

import android.appwidget.AppWidgetManager
import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.HomeScreen

/** Job 10: a tap on a widget; one still in its welcome state opens its configure activity. */
@RunWith(RobolectricTestRunner::class)
class TapPhotoTest {
    @get:Rule val folder = TemporaryFolder()

    private fun photos(): File {
        val album = folder.newFolder("photos", "Trip")
        for ((i, c) in listOf(Color.RED, Color.GREEN).withIndex()) {
            val b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }
            File(album, "p$i.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return album.parentFile!!
    }

    @Test
    fun tapOnWelcomeOpensConfigure() {
        HomeScreen.start(photos())
        val w = HomeScreen.add("photo")
        assertTrue(HomeScreen.tap(w))
        val configure = HomeScreen.started.first()
        assertEquals(ConfigurationActivity::class.java.name, configure.component?.className)
        assertEquals(w.id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertFalse(configure.getBooleanExtra("key_first_added_oobe", true))
        assertTrue(configure.getBooleanExtra("key_skip_setting_activity", false))
        assertTrue(HomeScreen.launched.first().activity is ConfigurationActivity)
    }
}
