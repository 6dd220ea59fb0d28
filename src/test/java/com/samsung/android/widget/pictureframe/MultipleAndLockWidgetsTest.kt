/*
 * Adds each multiple-photo and lock-screen widget kind through HomeScreen and drives its configure
 * activity with the album item of the content-type dialog. It checks that the drawn widget shows
 * one of the album's photos and that a tap opens ClickHandlerActivity. setUp writes three small
 * solid-colour photos into one album folder and makes every pick answer with that album. tap finds
 * the innermost clickable view under the widget's centre, as a touch would, so it reaches whatever
 * the current layout puts there. The multiple and informative tests also check the size type
 * LocalDbUtils stores after an update.
 */
package com.samsung.android.widget.pictureframe

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.samsung.android.widget.pictureframe.activity.BriefActionConfigActivity
import com.samsung.android.widget.pictureframe.activity.ClickHandlerActivity
import com.samsung.android.widget.pictureframe.activity.InformativeConfigActivity
import com.samsung.android.widget.pictureframe.activity.MultipleLargeActivity
import com.samsung.android.widget.pictureframe.activity.MultipleSmallActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.GalleryActivitiesStandIn
import standin.GalleryActivitiesStandIn.Pick
import standin.HomeScreen
import standin.photo

/** Jobs 3, 4 and 5: the multiple-photo widgets and the lock-screen widgets, added, configured with an album, tapped. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class MultipleAndLockWidgetsTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * These are the three photo colours. assertShowsTheAlbum accepts any of them at the widget's
     * centre column.
     */
    private val colors = listOf(Color.RED, Color.GREEN, Color.BLUE)
    private lateinit var album: File

    @Before
    fun setUp() {
        album = folder.newFolder("photos", "Trip")
        colors.forEachIndexed { i, c ->
            photo(File(album, "p$i.png"), c, 64, 48)
        }
        // The root is the album's parent, the photos folder.
        HomeScreen.start(album.parentFile)
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(album))
        // The app's statics outlive Robolectric's per-test application: widgets of an earlier test under
        // the ids this one gets are deleted first, as the system would have.
        for (id in 1..2) HomeScreen.send(ComponentName(HomeScreen.app, PhotoAppWidgetProvider::class.java),
            Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        // settle lets the delete broadcasts finish before a test adds its own widgets under those
        // ids.
        HomeScreen.settle()
    }

    /** The user taps the middle of [w]; returns the activity that started. */
    private fun tap(w: HomeScreen.Widget): Intent {
        // The walk starts at the widget's root view, with the centre point in that view's
        // coordinates.
        var v: View = HomeScreen.view(w)!!
        var x = v.width / 2
        var y = v.height / 2
        var hit: View? = null
        while (true) {
            // hit keeps the deepest view with a click listener found on the way down, so the
            // innermost clickable view under the point wins.
            if (v.hasOnClickListeners()) hit = v
            // Children are searched from last to first, so the one drawn on top is taken.
            // Invisible children and children that don't contain the point are skipped. When no
            // child matches, or the view is not a ViewGroup, the walk stops.
            val child = (v as? ViewGroup)?.let { g -> (g.childCount - 1 downTo 0).map { g.getChildAt(it) }
                .firstOrNull { it.visibility == View.VISIBLE && x in it.left until it.right && y in it.top until it.bottom } } ?: break
            // The point moves into the child's coordinates. For example, (200, 100) inside a child
            // at left 50, top 20 becomes (150, 80).
            x -= child.left; y -= child.top; v = child
        }
        // started is cleared so that last() is the activity this tap started.
        HomeScreen.started.clear()
        // The test fails here if nothing under the centre is clickable.
        hit!!.performClick()
        HomeScreen.collectStarted()
        return HomeScreen.started.last()
    }

    /** The user picks "album" in the content-type dialog. */
    private fun chooseAlbum(activity: Activity) {
        // Nothing happens when no AlertDialog was shown or it is no longer showing. The flow may
        // show no dialog at all.
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return
        if (!dialog.isShowing) return
        // Item 0 of the dialog's list is taken as the album entry.
        dialog.listView.performItemClick(null, 0, 0)
    }

    /** [w] shows one of the album's photos, and a tap on it opens the photo (ClickHandlerActivity). */
    private fun assertShowsTheAlbum(w: HomeScreen.Widget, name: String) {
        println(HomeScreen.describe(w))
        // The drawing is written under target/home-screen, named by kind, id and label, so each
        // state leaves its own file.
        val drawn = HomeScreen.draw(w, File("target/home-screen/${w.kind}-${w.id}-$name.png"))!!
        // Scans the centre column from top to bottom and passes if any pixel has one of the three
        // photo colours, whatever the photo's position or crop.
        assertTrue((0 until drawn.height).any { drawn.getPixel(drawn.width / 2, it) in colors })
        assertEquals(ClickHandlerActivity::class.java.name, tap(w).component?.className)
    }

    @Test
    fun multipleWidgetsShowTheAlbumInTheirOwnLayouts() {
        // Each kind is paired with the configure activity its tap must open.
        for ((kind, configure) in listOf("multiple_small" to MultipleSmallActivity::class.java, "multiple_large" to MultipleLargeActivity::class.java)) {
            val w = HomeScreen.add(kind, configure = true)
            assertEquals(Activity.RESULT_OK, w.configured)
            val opened = tap(w)
            assertEquals(configure.name, opened.component?.className)
            // open runs the activity that the tap started, with chooseAlbum acting as the user.
            assertEquals(Activity.RESULT_OK, HomeScreen.open(opened, ::chooseAlbum))
            assertShowsTheAlbum(w, "album")
            // The provider stores its own size type on the system's update, whatever the host's size.
            HomeScreen.resize(w, 4, 4)
            HomeScreen.update(w)
            HomeScreen.settle()
            // After a 4x4 resize and an update, multiple_small stores size type 4 and
            // multiple_large stores 5.
            assertEquals(if (kind == "multiple_small") 4 else 5, LocalDbUtils.getWidgetSizeType(w.id))
        }
    }

    @Test
    fun complicationWidgetsShowTheAlbum() {
        for (kind in listOf("complication", "complication_small")) {
            // The widget is added without a configure step, so its tap must open
            // BriefActionConfigActivity.
            val w = HomeScreen.add(kind)
            assertEquals(BriefActionConfigActivity::class.java.name, tap(w).component?.className)
            assertEquals(Activity.RESULT_OK, HomeScreen.reconfigure(w, ::chooseAlbum))
            assertShowsTheAlbum(w, "album")
        }
    }

    @Test
    fun informativeWidgetShowsTheAlbumAndStoresItsSize() {
        val w = HomeScreen.add("informative")
        val opened = tap(w)
        assertEquals(InformativeConfigActivity::class.java.name, opened.component?.className)
        assertEquals(Activity.RESULT_OK, HomeScreen.open(opened, ::chooseAlbum))
        assertShowsTheAlbum(w, "album")
        // Size type 2 is stored after configuring, before any resize.
        assertEquals(2, LocalDbUtils.getWidgetSizeType(w.id))
        // A resize alone stores nothing; the next update stores the host's semWidgetSize.
        HomeScreen.resize(w, 2, 2)
        assertEquals(2, LocalDbUtils.getWidgetSizeType(w.id))
        HomeScreen.update(w)
        HomeScreen.settle()
        // Only after the update does the stored size type go from 2 to 4.
        assertEquals(4, LocalDbUtils.getWidgetSizeType(w.id))
        assertShowsTheAlbum(w, "resized")
    }
}
