package com.samsung.android.widget.pictureframe.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.GalleryActivitiesStandIn
import standin.GalleryActivitiesStandIn.Pick
import standin.HomeScreen

/** Job 8: configuring a widget. */
@RunWith(RobolectricTestRunner::class)
class ConfigureTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var trip: File

    @Before
    fun photos() {
        ShadowLog.stream = System.out
        trip = folder.newFolder("photos", "Trip")
        for ((name, color) in listOf("a" to 0xFFFF0000.toInt(), "b" to 0xFF0000FF.toInt())) {
            val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            File(trip, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        HomeScreen.start(trip.parentFile)
    }

    /** The user taps item [index] of the dialog's list, once. */
    private fun tap(index: Int): (Activity) -> Unit {
        var done = false
        return {
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            if (!done && dialog != null && dialog.isShowing) {
                done = true
                val list = dialog.listView
                list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
            }
        }
    }

    @Test
    fun firstAddShowsWelcomeAndReopenSavesPickedAlbum() {
        val w = HomeScreen.add("photo", configure = true)
        assertEquals(Activity.RESULT_OK, w.configured)
        assertEquals(-3, LocalDbUtils.getWidgetAsync(w.id).widgetType)
        println(HomeScreen.describe(w))
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(trip))
        assertTrue(HomeScreen.tap(w))
        assertEquals(Activity.RESULT_OK, HomeScreen.drive(HomeScreen.launched.last().controller, tap(0)))
        HomeScreen.settle()
        println(HomeScreen.describe(w))
        println(HomeScreen.started)
        assertEquals(2, LocalDbUtils.getWidgetAsync(w.id).widgetType)
    }
}
