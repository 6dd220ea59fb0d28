package com.samsung.android.widget.pictureframe.activity

import android.app.Activity
import android.graphics.Bitmap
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
import org.robolectric.shadows.ShadowDialog
import standin.GalleryActivitiesStandIn
import standin.GalleryActivitiesStandIn.Pick
import standin.GalleryStandIn
import standin.HomeScreen

/** Job 8: configuring a widget, from the launcher's first add and from the widget's tap. */
@RunWith(RobolectricTestRunner::class)
class ConfigureTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var trip: File

    @Before
    fun photos() {
        trip = folder.newFolder("photos", "Trip")
        for ((name, color) in listOf("a" to 0xFFFF0000.toInt(), "b" to 0xFF0000FF.toInt())) {
            val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            File(trip, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        HomeScreen.start(trip.parentFile)
    }

    /** The user taps item [index] of the content-type dialog's list once, or backs out of it ([index] -1). */
    private fun dialog(index: Int): (Activity) -> Unit {
        var done = false
        return {
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            if (!done && dialog != null && dialog.isShowing) {
                done = true
                val list = dialog.listView
                if (index < 0) dialog.cancel()
                else list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
            }
        }
    }

    /** Taps the widget, which opens its configure activity, and runs that with [user]; returns its result. */
    private fun reopen(w: HomeScreen.Widget, user: (Activity) -> Unit): Int {
        assertTrue(HomeScreen.tap(w))
        return HomeScreen.drive(HomeScreen.launched.last().controller, user).also { HomeScreen.settle() }
    }

    private fun widgetType(w: HomeScreen.Widget) = LocalDbUtils.getWidgetAsync(w.id).widgetType

    @Test
    fun firstAddShowsWelcomeAndReopenSavesThePickedAlbum() {
        val w = HomeScreen.add("photo", configure = true)
        assertEquals(Activity.RESULT_OK, w.configured)
        assertEquals(-3, widgetType(w))
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(trip))
        assertEquals(Activity.RESULT_OK, reopen(w, dialog(0)))
        val (request, answer) = GalleryActivitiesStandIn.picked.last()
        assertEquals("image/*,video/*", request.type)
        assertTrue(request.getBooleanExtra("album_multi_pick", false))
        assertEquals(2, widgetType(w))
        assertEquals(answer!!.getIntegerArrayListExtra("album_multi_ids"), LocalDbUtils.readAlbumIds(w.id))
        assertTrue(HomeScreen.describe(w), HomeScreen.describe(w).contains("images="))
    }

    @Test
    fun imagesStoriesAndAllStoriesAreSavedAsPicked() {
        val w = HomeScreen.add("photo", configure = true)
        val photo = File(trip, "a.png")
        GalleryActivitiesStandIn.pick = Pick.Photos(listOf(photo))
        assertEquals(Activity.RESULT_OK, reopen(w, dialog(1))) // no story yet: albums, images
        assertEquals(3, widgetType(w))
        assertEquals("image/*", GalleryActivitiesStandIn.picked.last().first.type)
        assertEquals(listOf(photo.absolutePath), LocalDbUtils.getAllImageData().single { it.widgetId == w.id }.filePaths)

        val story = GalleryStandIn.addStory("Trip", 1, listOf(photo))
        GalleryActivitiesStandIn.pick = Pick.Stories(listOf(story))
        assertEquals(Activity.RESULT_OK, reopen(w, dialog(1))) // all stories, one story, albums, images
        assertTrue(GalleryActivitiesStandIn.picked.last().first.getBooleanExtra("story_multi_pick", false))
        assertEquals(4, widgetType(w))
        assertEquals(listOf(story), LocalDbUtils.readStoryIds(w.id))

        val picks = GalleryActivitiesStandIn.picked.size
        assertEquals(Activity.RESULT_OK, reopen(w, dialog(0)))
        assertEquals(picks, GalleryActivitiesStandIn.picked.size)
        assertEquals(5, widgetType(w))
    }

    @Test
    fun backingOutOfTheDialogOrThePickerLeavesTheWidget() {
        val w = HomeScreen.add("photo", configure = true)
        val shown = HomeScreen.views(w)
        val picks = GalleryActivitiesStandIn.picked.size
        reopen(w, dialog(-1))
        assertEquals(picks, GalleryActivitiesStandIn.picked.size)
        GalleryActivitiesStandIn.pick = Pick.Cancel
        reopen(w, dialog(0))
        assertEquals(picks + 1, GalleryActivitiesStandIn.picked.size)
        assertEquals(-3, widgetType(w))
        assertTrue(HomeScreen.views(w) === shown)
    }

    @Test
    fun everyConfigureActivityTakesTheFirstAddPath() {
        HomeScreen.add("photo") // the app ends its process with its last widget
        for (kind in listOf("multiple_small", "multiple_large", "complication", "informative", "cover")) {
            if (HomeScreen.providers[kind]?.configure == null) continue
            val w = HomeScreen.add(kind, configure = true)
            assertEquals(kind, Activity.RESULT_OK, w.configured)
        }
    }
}
