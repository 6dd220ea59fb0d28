/*
 * Drives the cover-screen album widget through HomeScreen. Each test adds the widget on the cover
 * host, sets the albums GalleryActivitiesStandIn returns through pick, and reconfigures. It then
 * checks the layout id, the described titles and image count, drawn pixels and the album ids
 * LocalDbUtils stored. start makes one folder per album holding a single solid-colour photo, so a
 * pixel's colour identifies its album, and empties the app's database before HomeScreen.start
 * indexes the temporary root. pick has to be called before reconfigure, because the configure flow
 * reads the picker's answer.
 */
package com.samsung.android.widget.pictureframe

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.samsung.android.widget.pictureframe.activity.ClickHandlerActivity
import com.samsung.android.widget.pictureframe.activity.CoverWidgetActivity
import com.samsung.android.widget.pictureframe.database.LocalDb
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.GalleryActivitiesStandIn
import standin.GalleryActivitiesStandIn.Pick
import standin.GalleryStandIn
import standin.HomeScreen
import standin.photo

/** Job 6: the cover-screen album widget, configured in CoverWidgetActivity with Gallery's albums. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class CoverScreenWidgetTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * albums and colors pair up by index: album i's only photo is painted colors[i], so City is
     * red and Lake is blue.
     */
    private val albums = listOf("Beach", "City", "Forest", "Lake", "Park")
    private val colors = listOf(Color.YELLOW, Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA)

    @Before
    fun start() {
        albums.forEachIndexed { i, name ->
            val dir = folder.newFolder(name)
            // One photo per album folder, so the colour at a frame's centre maps straight back to
            // one album name.
            photo(File(dir, "p.png"), colors[i])
        }
        // The app's database outlives a test in Robolectric's class loader: start from a fresh install's.
        thread { LocalDb.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }.join()
        // The temporary root is the parent of all five album folders.
        HomeScreen.start(folder.root)
    }

    private fun pick(count: Int) {
        // Takes the first count albums in list order, so pick(2) answers with Beach and City.
        GalleryActivitiesStandIn.pick = Pick.Albums(albums.take(count).map { File(folder.root, it) })
    }

    @Test
    fun emptyCoverOpensTheConfigureAndShowsTheAlbumsPicked() {
        // A new cover widget has no albums yet, so it shows the empty layout checked next, and its
        // tap must open the configure activity.
        val w = HomeScreen.add("CoverScreenWidgetProvider", host = HomeScreen.Host.Cover)
        assertEquals(R.layout.cover_screen_widget_empty_rotate, HomeScreen.views(w)!!.layoutId)
        HomeScreen.view(w)!!.findViewById<View>(R.id.cover_screen_widget_empty).performClick()
        val tapped = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CoverWidgetActivity::class.java.name, tapped.component?.className)
        // The configure intent carries the widget's own id under appWidgetId.
        assertEquals(w.id, tapped.getIntExtra("appWidgetId", 0))

        pick(2)
        // reconfigure returns the configure activity's result code.
        assertEquals(android.app.Activity.RESULT_OK, HomeScreen.reconfigure(w))
        assertEquals(R.layout.cover_screen_widget_layout_2x_rotate, HomeScreen.views(w)!!.layoutId)
        // The two titles can come in either order, so both orders are accepted.
        assertTrue(HomeScreen.describe(w), HomeScreen.describe(w).let { it.endsWith("texts=[Beach, City] images=2") || it.endsWith("texts=[City, Beach] images=2") })
        val bitmap = HomeScreen.draw(w, File("target/home-screen/cover-2.png"))!!
        val view = HomeScreen.view(w)!!
        // Each frame shows one album's cover and title, and its tap carries that album's bucket id.
        for (i in 0..1) {
            val title = view.findViewById<TextView>(R.id.album_title_0 + i).text.toString()
            // Frame i's centre is taken at x = width * (1 + 2i) / 4, a third of the way down. For
            // a 400-pixel-wide bitmap that is x = 100 and then x = 300. The colour there must be
            // the one painted for the album whose title that frame shows.
            assertEquals(title, colors[albums.indexOf(title)], bitmap.getPixel(bitmap.width * (1 + 2 * i) / 4, bitmap.height / 3))
            view.findViewById<View>(R.id.photo_frame_flipper_item_0 + i).performClick()
            val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(ClickHandlerActivity::class.java.name, opened.component?.className)
            assertEquals(w.id, opened.getIntExtra("appWidgetId", 0))
            // The expected bucket id is read from GalleryStandIn's albums table by the album's
            // absolute path.
            assertEquals(title, GalleryStandIn.db.rawQuery("SELECT bucket_id FROM albums WHERE path = ?",
                arrayOf(File(folder.root, title).absolutePath))
                .use { it.moveToFirst(); it.getInt(0) }, opened.getIntExtra("bucketId", 0))
        }
    }

    @Test
    fun layoutFollowsTheAlbumCount() {
        val w = HomeScreen.add("CoverScreenWidgetProvider", host = HomeScreen.Host.Cover)
        // Pairs of album count and expected layout. Both 4 and 5 expect the 4x layout.
        for ((count, layout) in listOf(1 to R.layout.cover_screen_widget_layout_1x_rotate,
            3 to R.layout.cover_screen_widget_layout_3x_rotate, 4 to R.layout.cover_screen_widget_layout_4x_rotate,
            5 to R.layout.cover_screen_widget_layout_4x_rotate)) {
            pick(count)
            HomeScreen.reconfigure(w)
            // The app asks Gallery's picker for four albums at most, and so shows four frames at most.
            assertEquals(4, GalleryActivitiesStandIn.picked.last().first.getIntExtra("pick-max-item", 0))
            assertEquals("$count albums", layout, HomeScreen.views(w)!!.layoutId)
            // The image count is capped at four: a count of 5 must describe as images=4.
            assertTrue(HomeScreen.describe(w), HomeScreen.describe(w).endsWith("images=${minOf(count, 4)}"))
            // The stored album ids are capped the same way, so 5 picked albums leave 4 rows.
            assertEquals(minOf(count, 4), LocalDbUtils.readAlbumIds(w.id).size)
        }
    }

    @Test
    fun anAlbumMergedLaterInGalleryIsStoredAsItsMergedAlbum() {
        val w = HomeScreen.add("CoverScreenWidgetProvider", host = HomeScreen.Host.Cover)
        pick(1)
        HomeScreen.reconfigure(w)
        // In Gallery the user merges Beach into the merged album (type 2) City; a new photo makes the widget reload.
        val (beach, city) = albums.take(2).map { File(folder.root, it).absolutePath }
        // album_type 2 marks City as a merged album.
        GalleryStandIn.db.execSQL("UPDATE albums SET album_type = 2 WHERE path = ?", arrayOf(city))
        // Beach's folder_id is set to City's bucket_id, which places Beach under City.
        GalleryStandIn.db.execSQL("UPDATE albums SET folder_id = (SELECT bucket_id FROM albums WHERE path = ?) WHERE path = ?", arrayOf(city, beach))
        GalleryStandIn.addPhoto(photo(File(beach, "q.png"), Color.CYAN))
        // settle lets the reload finish before the database is read.
        HomeScreen.settle()
        val cityId = GalleryStandIn.db.rawQuery("SELECT bucket_id FROM albums WHERE path = ?", arrayOf(city)).use { it.moveToFirst(); it.getInt(0) }
        // The widget's single stored id is now City's bucket id, where it was Beach's before.
        assertEquals(listOf(cityId), LocalDbUtils.readAlbumIds(w.id))
    }
}
