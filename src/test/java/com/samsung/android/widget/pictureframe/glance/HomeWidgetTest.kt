/*
 * Follows the home photo widget through each of its states: welcome after configuration, then
 * album once a tap and Gallery's pick give it Trip, then empty for a second widget given a folder
 * with no photos. It then shows no-permission on both while image access is denied, and finally
 * checks removal of the second widget. shown reads a widget's state from its content description,
 * its texts and its middle pixel. The removal check first asserts that rows, a pref and the Glance
 * datastore file exist, then that removal clears them for b alone.
 */
package com.samsung.android.widget.pictureframe.glance

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.data.cache.GalleryMemCache
import com.samsung.android.widget.pictureframe.database.LocalDb
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.util.Pref
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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

/** Job 2: the home photo widget on the home-screen stand-in, state by state. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class HomeWidgetTest {
    @get:Rule val folder = TemporaryFolder()
    private val colors = listOf(Color.RED, Color.GREEN, Color.BLUE)

    /** What [w] shows: its content description (the state's), its texts, and the colour in its middle. */
    private fun shown(w: HomeScreen.Widget): Triple<String, List<String>, Int> {
        // The walk is depth-first and overwrites the description, so the last non-null content
        // description met wins; texts are kept in the order visited.
        val view = HomeScreen.view(w)!!
        var description = ""
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            v.contentDescription?.let { description = it.toString() }
            if (v is TextView) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        val bitmap = HomeScreen.draw(w)!!
        return Triple(description, texts, bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
    }

    /** The user picks "album" in the content-type dialog (no stories: its first item). */
    private val chooseAlbum: (Activity) -> Unit = {
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
        if (dialog != null && dialog.isShowing) dialog.listView.performItemClick(null, 0, 0)
    }

    @Test
    fun welcomeThenAlbumEmptyNoPermissionAndRemoval() {
        val trip = folder.newFolder("Trip")
        val empty = folder.newFolder("Empty")
        colors.forEachIndexed { i, color ->
            photo(File(trip, "p$i.png"), color, 120, 90)
        }
        HomeScreen.start(folder.root)
        val app = HomeScreen.app

        // Added: its configure activity sees a new widget and leaves it welcoming.
        val a = HomeScreen.add("photo", configure = true)
        assertEquals(Activity.RESULT_OK, a.configured)
        // Configuring a new widget leaves its stored widgetType at -3.
        assertEquals(-3, LocalDbUtils.getWidgetAsync(a.id).widgetType)
        val welcome = shown(a)
        assertEquals(GlanceWidgetUtils.getWelcomeWidgetDescription(app), welcome.first)
        // The welcome view has no texts, and its middle colour is none of the photo colours.
        assertTrue(welcome.second.isEmpty() && welcome.third !in colors)

        // A tap on it opens the content-type dialog; album; Gallery's picker answers with Trip.
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(trip))
        HomeScreen.tap(a, chooseAlbum)
        // After the album pick, the stored widgetType becomes 2, and the middle pixel is one of
        // Trip's photo colours.
        assertEquals(2, LocalDbUtils.getWidgetAsync(a.id).widgetType)
        assertTrue(shown(a).third in colors)

        // A second widget, given the album with no photos.
        val b = HomeScreen.add("photo", configure = true)
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(empty))
        HomeScreen.tap(b, chooseAlbum)
        // A widget given the photoless folder shows the empty description.
        assertEquals(GlanceWidgetUtils.getEmptyWidgetDescription(app), shown(b).first)

        // Photos revoked: both ask for the permission.
        HomeScreen.permissions(images = false, videos = true)
        // Only a is updated, yet the loop below expects b to show no-permission as well.
        HomeScreen.update(a)
        HomeScreen.settle()
        for (w in listOf(a, b)) {
            val (description, texts) = shown(w)
            assertEquals(GlanceWidgetUtils.getNoPermissionWidgetDescription(app), description)
            // Exactly these two texts, in this order.
            assertEquals(listOf(app.getString(R.string.permission_needed), app.getString(R.string.tap_to_allow)), texts)
        }

        // Removing b clears its rows, prefs and caches; a keeps its own.
        HomeScreen.permissions(images = true, videos = true)
        HomeScreen.update(a)
        HomeScreen.settle()
        val db = LocalDb.getInstance(app).openHelper.readableDatabase
        // Counts b's or a's rows across all three tables with a widget_id column.
        fun rows(id: Int) = listOf("widgets", "albums", "widgetSize").sumOf { table ->
            db.query("SELECT COUNT(*) FROM $table WHERE widget_id = ?", arrayOf<Any>(id)).use { it.moveToFirst(); it.getInt(0) }
        }
        val glanceState = File(app.filesDir, "datastore/appWidget-${b.id}.preferences_pb")
        val state = Pref.keyPreviousWidgetState(b.id)
        // 99 serves as the default for a missing pref, and these preconditions keep the checks
        // after removal from passing trivially.
        assertTrue(rows(b.id) > 0 && Pref.loadInt(state, 99) != 99 && glanceState.exists())
        HomeScreen.remove(b)
        // Removing b clears its rows, pref, caches and datastore file, while a keeps its rows and
        // views.
        assertEquals(0, rows(b.id))
        assertTrue(rows(a.id) > 0)
        assertEquals(99, Pref.loadInt(state, 99))
        assertNull(GalleryMemCache.getMediaData(b.id))
        assertNull(BitmapMgr.getCurBitmap(b.id))
        assertTrue(!glanceState.exists())
        assertNotNull(HomeScreen.views(a))
    }
}
