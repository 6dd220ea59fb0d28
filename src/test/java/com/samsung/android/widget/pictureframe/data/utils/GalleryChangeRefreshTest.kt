/*
 * Checks that widgets reload when Gallery's data changes. When a photo is removed from or added
 * back to the album, an album widget's media count and picture follow. A story widget grows when
 * its story gains photos. Both widgets drop photos whose rows are gone after a media-unmount
 * broadcast. Setup clears the app's static database and ChangeNotifier state before
 * HomeScreen.start, so listeners are registered anew on each test's application.
 */
package com.samsung.android.widget.pictureframe.data.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.samsung.android.widget.pictureframe.data.repos.MediaDataRepository
import com.samsung.android.widget.pictureframe.database.LocalDb
import com.samsung.android.widget.pictureframe.util.Pref
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.GalleryActivitiesStandIn
import standin.GalleryActivitiesStandIn.Pick
import standin.GalleryStandIn
import standin.HomeScreen
import standin.photo

/** Job 13: a widget follows its album, its story and the storage its photos are on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class GalleryChangeRefreshTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var photos: List<File>

    @Before
    fun start() {
        val album = folder.newFolder("photos", "Trip")
        photos = listOf(Color.RED, Color.GREEN, Color.BLUE).mapIndexed { i, c ->
            photo(File(album, "p$i.png"), c, 64, 48)
        }
        // The app's statics outlive Robolectric's per-test application (a process each on a device): its
        // database, and ChangeNotifier's listeners with the observer and receivers it believes registered.
        thread { LocalDb.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }.join()
        // The listener lists are emptied, and mRegistered is reset so the next registration really
        // registers the observer and receivers again.
        for (list in listOf("cmhNotifierList", "mpNotifierList")) ReflectionHelpers.getStaticField<MutableList<*>>(ChangeNotifier::class.java, list).clear()
        ReflectionHelpers.getStaticField<AtomicBoolean>(ChangeNotifier::class.java, "mRegistered").set(false)
        // This must follow the reset, since starting the home screen is what leads ChangeNotifier
        // to register.
        HomeScreen.start(album.parentFile)
    }

    /** A home widget showing the album (Trip), configured as its user does. */
    private fun albumWidget(): HomeScreen.Widget {
        // The pick is set before the widget is added and tapped, since Gallery's picker answers
        // from it during configuration.
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(photos[0].parentFile!!))
        val w = HomeScreen.add("photo", configure = true)
        HomeScreen.tap(w) {
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            // Taps the dialog's first item only while a dialog is showing.
            if (dialog != null && dialog.isShowing) dialog.listView.performItemClick(null, 0, 0)
        }
        return w
    }

    /** The colour in [w]'s middle, and its PNG in target/home-screen. */
    private fun shown(w: HomeScreen.Widget, name: String): Int =
        HomeScreen.draw(w, File("target/home-screen/refresh-$name.png"))!!.let { it.getPixel(it.width / 2, it.height / 2) }

    /**
     * The number of media entries the repository holds for the widget's id.
     */
    private fun size(w: HomeScreen.Widget) = MediaDataRepository.getMediaDataSize(w.id)

    @Test
    fun photoRemovedFromTheAlbumGoesFromTheWidgetAndOneAddedJoinsIt() {
        val w = albumWidget()
        assertEquals(3, size(w))
        val color = shown(w, "album")
        // The middle colour is mapped back to its photo: for green, indexOf gives 1, so the file
        // is p1.png.
        val photo = photos.first { it.name == "p${listOf(Color.RED, Color.GREEN, Color.BLUE).indexOf(color)}.png" }
        GalleryStandIn.removePhoto(photo)
        HomeScreen.settle()
        assertEquals(2, size(w))
        // With its shown photo gone, the widget must draw a different colour in its middle.
        assertFalse(shown(w, "removed") == color)
        val views = HomeScreen.views(w)
        GalleryStandIn.addPhoto(photo)
        HomeScreen.settle()
        assertEquals(3, size(w))
        // Compared by identity: a new views object shows the widget was rebuilt after the photo
        // came back.
        assertFalse(views === HomeScreen.views(w))
    }

    @Test
    fun storyChangeAndStorageUnmountReloadTheWidgets() {
        val story = GalleryStandIn.addStory("Seaside", 1, photos.take(1))
        Pref.saveState("relatedStoryId", story)
        val s = HomeScreen.add("StoryWidgetProvider")
        val a = albumWidget()
        assertEquals(1, size(s))
        // The story widget first counts 1 photo; adding the other two to the story brings it to 3
        // after settle.
        GalleryStandIn.addToStory(story, photos.drop(1))
        HomeScreen.settle()
        assertEquals(3, size(s))
        // The card goes: its photos leave the media provider, and the system broadcasts the unmount.
        val onCard = photos.drop(1)
        // Only the rows in the files table go, and the PNG files stay on disk, so the counts after
        // the broadcast come from the media provider.
        onCard.forEach { GalleryStandIn.db.delete("files", "_data = ?", arrayOf(it.absolutePath)) }
        HomeScreen.app.sendBroadcast(Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/0000-0000")))
        HomeScreen.settle()
        // Each widget keeps only photos[0], the one photo whose row is left.
        assertEquals(1, size(a))
        assertEquals(1, size(s))
    }
}
