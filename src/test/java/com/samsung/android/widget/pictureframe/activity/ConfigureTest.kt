/*
 * Runs the photo and complication widgets' configure flows through HomeScreen and checks the
 * widget type and content LocalDbUtils stores for each choice in the content-type dialog. dialog
 * builds a user action that answers the dialog once. reopen taps the widget, drives the activity
 * the tap launched with that action, then settles. GalleryActivitiesStandIn.pick sets what the
 * picker returns, and picked records each request with its answer, so tests can check both. Widget
 * types seen here are -3 after a first add with nothing picked, 2 for albums, 3 for images, 4 for
 * stories and 5 for all stories.
 */
package com.samsung.android.widget.pictureframe.activity

import android.app.Activity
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
import standin.GalleryActivitiesStandIn
import standin.GalleryActivitiesStandIn.Pick
import standin.GalleryStandIn
import standin.HomeScreen
import standin.photo

/** Job 8: configuring a widget, from the launcher's first add and from the widget's tap. */
@RunWith(RobolectricTestRunner::class)
class ConfigureTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var trip: File

    @Before
    fun photos() {
        trip = folder.newFolder("photos", "Trip")
        // Two photos: a is red and b is blue, each 40x30.
        for ((name, color) in listOf("a" to 0xFFFF0000.toInt(), "b" to 0xFF0000FF.toInt())) {
            photo(File(trip, "$name.png"), color, 40, 30)
        }
        HomeScreen.start(trip.parentFile)
    }

    /**
     * The user taps item [index] of the content-type dialog's list once (counted from its end when
     * negative: -2 albums, -1 images), or backs out of it ([index] null).
     */
    private fun dialog(index: Int?): (Activity) -> Unit {
        // done makes the action fire only once, although drive may call it repeatedly. A dialog
        // shown later is left alone.
        var done = false
        return {
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            if (!done && dialog != null && dialog.isShowing) {
                done = true
                val list = dialog.listView
                // A negative index counts from the end. In a four-item list, -2 becomes 2 (albums)
                // and -1 becomes 3 (images).
                val i = if (index == null || index >= 0) index else list.count + index
                // The click passes a real item view and its adapter id. A null index cancels the
                // dialog.
                if (i == null) dialog.cancel() else list.performItemClick(list.adapter.getView(i, null, list), i, list.adapter.getItemId(i))
            }
        }
    }

    /** Taps the widget, which opens its configure activity, and runs that with [user]; returns its result. */
    private fun reopen(w: HomeScreen.Widget, user: (Activity) -> Unit): Int {
        assertTrue(HomeScreen.tap(w))
        // drive returns the activity's result code. settle runs after it, so stored rows and
        // widget views are current before the asserts.
        return HomeScreen.drive(HomeScreen.launched.last().controller, user).also { HomeScreen.settle() }
    }

    private fun widgetType(w: HomeScreen.Widget) = LocalDbUtils.getWidgetAsync(w.id).widgetType

    @Test
    fun firstAddShowsWelcomeAndReopenSavesThePickedAlbum() {
        val w = HomeScreen.add("photo", configure = true)
        assertEquals(Activity.RESULT_OK, w.configured)
        // Right after the first add the widget is in the welcome state, type -3, with nothing
        // picked.
        assertEquals(-3, widgetType(w))
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(trip))
        assertEquals(Activity.RESULT_OK, reopen(w, dialog(-2)))
        // picked's last entry pairs the picker request with the picker's answer.
        val (request, answer) = GalleryActivitiesStandIn.picked.last()
        assertEquals("image/*,video/*", request.type)
        assertTrue(request.getBooleanExtra("album_multi_pick", false))
        assertEquals(2, widgetType(w))
        // The stored album ids must equal the album_multi_ids in the picker's answer.
        assertEquals(answer!!.getIntegerArrayListExtra("album_multi_ids"), LocalDbUtils.readAlbumIds(w.id))
        assertTrue(HomeScreen.describe(w), HomeScreen.describe(w).contains("images="))
    }

    @Test
    fun imagesStoriesAndAllStoriesAreSavedAsPicked() {
        val photo = File(trip, "a.png")
        val images = HomeScreen.add("photo", configure = true)
        GalleryActivitiesStandIn.pick = Pick.Photos(listOf(photo))
        assertEquals(Activity.RESULT_OK, reopen(images, dialog(-1)))
        assertEquals("image/*", GalleryActivitiesStandIn.picked.last().first.type)
        assertEquals(3, widgetType(images))
        // The single image row for this widget holds exactly the picked photo's path.
        assertEquals(listOf(photo.absolutePath), LocalDbUtils.getAllImageData().single { it.widgetId == images.id }.filePaths)

        val story = GalleryStandIn.addStory("Trip", 1, listOf(photo))
        val stories = HomeScreen.add("photo", configure = true)
        GalleryActivitiesStandIn.pick = Pick.Stories(listOf(story))
        assertEquals(Activity.RESULT_OK, reopen(stories, dialog(1))) // all stories, one story, albums, images
        assertTrue(GalleryActivitiesStandIn.picked.last().first.getBooleanExtra("story_multi_pick", false))
        assertEquals(4, widgetType(stories))
        assertEquals(listOf(story), LocalDbUtils.readStoryIds(stories.id))

        val all = HomeScreen.add("photo", configure = true)
        val picks = GalleryActivitiesStandIn.picked.size
        assertEquals(Activity.RESULT_OK, reopen(all, dialog(0)))
        // Choosing all stories stores its type without opening the picker, so the pick count stays
        // the same.
        assertEquals(picks, GalleryActivitiesStandIn.picked.size)
        assertEquals(5, widgetType(all))
    }

    @Test
    fun complicationFirstAddGoesStraightToTheDialog() {
        HomeScreen.add("photo") // the app ends its process with its last widget
        // The lock-screen widget has no welcome state: its first add asks for the content at once.
        val backedOut = HomeScreen.add("complication", configure = true, user = dialog(null))
        assertEquals(Activity.RESULT_CANCELED, backedOut.configured)
        // A cancelled first add removes the widget from the home screen.
        assertTrue(backedOut !in HomeScreen.widgets)
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(trip))
        val w = HomeScreen.add("complication", configure = true, user = dialog(-2))
        assertEquals(Activity.RESULT_OK, w.configured)
        assertEquals(2, widgetType(w))
        assertEquals(GalleryActivitiesStandIn.picked.last().second!!.getIntegerArrayListExtra("album_multi_ids"), LocalDbUtils.readAlbumIds(w.id))
    }

    @Test
    fun backingOutOfTheDialogOrThePickerLeavesTheWidget() {
        val w = HomeScreen.add("photo", configure = true)
        // The current views are kept so their identity can be compared after both back-outs.
        val shown = HomeScreen.views(w)
        val picks = GalleryActivitiesStandIn.picked.size
        reopen(w, dialog(null))
        // Backing out of the dialog opens no picker.
        assertEquals(picks, GalleryActivitiesStandIn.picked.size)
        GalleryActivitiesStandIn.pick = Pick.Cancel
        reopen(w, dialog(-2))
        // This time the picker opens once and is cancelled.
        assertEquals(picks + 1, GalleryActivitiesStandIn.picked.size)
        assertEquals(-3, widgetType(w))
        // The widget stays in the welcome state with the very same views object, so nothing new
        // was pushed.
        assertTrue(HomeScreen.views(w) === shown)
    }

    @Test
    fun withGalleryDisabledTheConfigureScreenClosesAndOpensNothing() {
        HomeScreen.add("photo") // the app ends its process with its last widget
        // The package's applicationInfo is marked disabled.
        shadowOf(HomeScreen.app.packageManager).getInternalMutablePackageInfo("com.sec.android.gallery3d").applicationInfo.enabled = false
        HomeScreen.permissions(images = false, videos = false)
        val from = HomeScreen.started.size
        val w = HomeScreen.add("photo", configure = true)
        assertEquals(Activity.RESULT_CANCELED, w.configured)
        // Nothing at all is started after the add, not even a permission request.
        assertEquals(emptyList<String>(), HomeScreen.started.drop(from).map { it.component?.className })
    }
}
