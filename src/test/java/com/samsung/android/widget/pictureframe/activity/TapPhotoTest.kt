/*
 * Checks where a tap on a widget leads. A widget still in its welcome state opens
 * ConfigurationActivity, and a second ClickHandlerActivity started right after the first finishes
 * itself. A configured widget sends a view intent to Gallery's viewer, and the intent's action,
 * component and extras depend on the widget's kind and host. The top-level helpers below are
 * shared with TapAlbumOnOneUi611Test: photos starts the home screen, configured sets Gallery's
 * pick before the welcome tap, and viewed counts the viewer's intents. OneUi611Runner sets a
 * system property before each test's application is created.
 */
package com.samsung.android.widget.pictureframe.activity

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.graphics.Color
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.util.Pref
import java.io.File
import java.lang.reflect.Method
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowToast
import standin.GalleryActivitiesStandIn
import standin.GalleryActivitiesStandIn.Pick
import standin.GalleryStandIn
import standin.HomeScreen
import standin.photo

/** Job 10: a tap on a widget opens Gallery's viewer on its photo; one still in its welcome state opens its configure activity. */
@RunWith(RobolectricTestRunner::class)
class TapPhotoTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var trip: File

    @Before
    fun start() { trip = photos(folder) }

    @Test
    fun tapOnWelcomeOpensConfigure() {
        val w = HomeScreen.add("photo")
        assertTrue(HomeScreen.tap(w))
        val configure = HomeScreen.started.first()
        assertEquals(ConfigurationActivity::class.java.name, configure.component?.className)
        // Defaults of -1, true and false make an absent extra fail the checks, so each extra must
        // be present with the expected value.
        assertEquals(w.id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertFalse(configure.getBooleanExtra("key_first_added_oobe", true))
        assertTrue(configure.getBooleanExtra("key_skip_setting_activity", false))
        assertTrue(HomeScreen.launched.first().activity is ConfigurationActivity)
    }

    @Test
    fun aTapWithinTheBlockOfTheLastIsDroppedAndItsScreenCloses() {
        val w = HomeScreen.add("photo")
        // Both activities get the same intent and are created back to back, so the second arrives
        // within the first one's block.
        val tap = Intent(HomeScreen.app, ClickHandlerActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, w.id)
        Robolectric.buildActivity(ClickHandlerActivity::class.java, tap).create()
        val second = Robolectric.buildActivity(ClickHandlerActivity::class.java, tap).create().get()
        HomeScreen.runStarted()
        assertTrue(second.isFinishing)
    }

    @Test
    fun tapOnImageWidgetOpensGalleryViewer() {
        val photo = File(trip, "p1.png")
        // An index of -1 taps the dialog's last item: in a dialog of three items it is position 3
        // + (-1) = 2.
        val v = viewed(configured(-1, Pick.Photos(listOf(photo))))
        assertEquals(Intent.ACTION_VIEW, v.action)
        assertEquals("com.sec.android.gallery3d.app.GalleryActivity", v.component?.className)
        // The data URI ends in the id that GalleryStandIn.fileId gives the photo, so the viewer
        // opens that exact photo.
        assertEquals(Uri.parse("content://secmedia/images/media/" + GalleryStandIn.fileId(photo)), v.data)
        assertEquals("image/*", v.type)
    }

    @Test
    fun albumOpensItsPhotoAndAGonePhotoShowsNotFound() {
        val w = configured(-2, Pick.Albums(listOf(trip)))
        val v = viewed(w)
        assertEquals("image/*", v.type)
        // The default runner gives no bucketIds extra; TapAlbumOnOneUi611Test expects one.
        assertNull(v.getStringExtra("bucketIds"))
        // The viewed URI's last segment identifies which photo the album widget showed; single
        // fails unless exactly one file matches.
        val shown = trip.listFiles()!!.single { GalleryStandIn.fileId(it) == v.data!!.lastPathSegment!!.toLong() }
        GalleryStandIn.removePhoto(shown)
        val before = GalleryActivitiesStandIn.viewed.size
        // Tapping still succeeds, but the viewer gets no new intent and a toast reports the
        // missing image.
        assertTrue(HomeScreen.tap(w))
        assertEquals(before, GalleryActivitiesStandIn.viewed.size)
        assertEquals(HomeScreen.app.getString(R.string.image_not_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun storyRowOpensItsPhoto() {
        val story = GalleryStandIn.addStory("Seaside", 1, trip.listFiles()!!.sorted())
        // The story id is saved before the widget is added, so the new story widget reads it.
        Pref.saveState("relatedStoryId", story)
        val v = viewed(HomeScreen.add("StoryWidgetProvider"))
        assertTrue(v.data!!.lastPathSegment!!.toLong() in trip.listFiles()!!.map { GalleryStandIn.fileId(it) })
        assertEquals("image/*", v.type)
    }

    @Test
    fun coverAlbumOpensTheAlbum() {
        val w = HomeScreen.add("CoverScreenWidgetProvider", host = HomeScreen.Host.Cover)
        // Gallery's pick is set before reconfigure, since the picker answers from it while the
        // cover widget is configured.
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(trip))
        HomeScreen.reconfigure(w)
        val v = viewed(w)
        assertEquals("com.android.gallery.action.SHORTCUT_ALBUM_VIEW", v.action)
        // ALBUM_ID must equal Trip's bucket_id in Gallery's albums table; a missing extra reads as
        // 0.
        assertEquals(bucket(trip), v.getIntExtra("ALBUM_ID", 0))
    }

    @Test
    fun lockScreenWidgetOpensTheSecureViewer() {
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(trip))
        // The pick is set before add because configure = true runs the configuration at once, and
        // choose(-2) taps the dialog's second-to-last item.
        val w = HomeScreen.add("complication", configure = true, user = choose(-2))
        assertEquals("com.sec.android.gallery3d.app.GallerySecureActivity", viewed(w).component?.className)
    }
}

/** Two photos in an album folder "Trip", the home screen started on them; returns the album. */
private fun photos(folder: TemporaryFolder): File {
    // Trip is nested under "photos", so the home screen, which starts on "photos", sees Trip as an
    // album.
    val trip = folder.newFolder("photos", "Trip")
    for ((i, c) in listOf(Color.RED, Color.GREEN).withIndex()) {
        photo(File(trip, "p$i.png"), c, 120, 90)
    }
    HomeScreen.start(trip.parentFile)
    return trip
}

/** A photo widget configured through its welcome tap: the content-type dialog's item [index] from its end, Gallery's [pick]. */
private fun configured(index: Int, pick: Pick): HomeScreen.Widget {
    // configure = true runs the configure activity on add, leaving the widget in its welcome state
    // for the tap.
    val w = HomeScreen.add("photo", configure = true)
    GalleryActivitiesStandIn.pick = pick
    assertTrue(HomeScreen.tap(w))
    // The activity launched by the tap is driven with the dialog choice; settle then lets the
    // widget redraw.
    HomeScreen.drive(HomeScreen.launched.last().controller, choose(index))
    HomeScreen.settle()
    return w
}

/** The user taps the content-type dialog's item [index] from its end. */
private fun choose(index: Int): (Activity) -> Unit = {
    val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
    if (dialog != null && dialog.isShowing) dialog.listView.let { it.performItemClick(null, it.count + index, 0) }
}

/** Taps [w]; returns the intent Gallery's viewer received. */
private fun viewed(w: HomeScreen.Widget): Intent {
    val before = GalleryActivitiesStandIn.viewed.size
    assertTrue(HomeScreen.tap(w))
    // Exactly one new viewer intent must arrive per tap.
    assertEquals(before + 1, GalleryActivitiesStandIn.viewed.size)
    return GalleryActivitiesStandIn.viewed.last()
}

/**
 * Reads the bucket_id of the album row whose path is the folder's absolute path; use closes the
 * cursor.
 */
private fun bucket(dir: File): Int =
    GalleryStandIn.db.rawQuery("SELECT bucket_id FROM albums WHERE path = ?", arrayOf(dir.absolutePath)).use { it.moveToFirst(); it.getInt(0) }

/** Robolectric on a device of One UI 6.1.1: its version property set before the app's process starts (the app reads it once). */
class OneUi611Runner(test: Class<*>) : RobolectricTestRunner(test) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // ShadowSystemProperties is reached through the sandbox's own loaded class so that the
        // override lands in the class the app sees. It runs before super.beforeTest, so the
        // property is already set when the application is created.
        sandbox.bootstrappedClass<Any>(ShadowSystemProperties::class.java).getMethod("override", String::class.java, String::class.java)
            .invoke(null, "ro.build.version.sep", "150500")
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/** Job 10 on One UI 6.1.1 and later: an album widget's tap opens Gallery's viewer on the photo within its albums. */
@RunWith(OneUi611Runner::class)
class TapAlbumOnOneUi611Test {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun albumOpensThePhotoWithItsAlbums() {
        val trip = photos(folder)
        val v = viewed(configured(-2, Pick.Albums(listOf(trip))))
        // On this runner the viewer gets the album's bucket id as a string, plus the photo-pick
        // flag.
        assertEquals(bucket(trip).toString(), v.getStringExtra("bucketIds"))
        assertTrue(v.getBooleanExtra("photo-pick", false))
        assertEquals("image/*", v.type)
    }
}
