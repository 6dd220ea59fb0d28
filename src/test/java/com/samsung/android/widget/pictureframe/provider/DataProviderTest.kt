/*
 * Exercises the content provider through its authority. Two tests insert retail folder paths as a
 * given package and then check either the widget or the stored path. A third fills every table on
 * a background thread, calls the provider's dump into a file and searches the text. middle() tells
 * which single-colour photo a widget shows from its centre pixel.
 */
package com.samsung.android.widget.pictureframe.provider

import android.content.ContentValues
import android.graphics.Color
import android.provider.Settings
import com.samsung.android.widget.pictureframe.database.LocalDbHelper
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.WidgetInfo
import com.samsung.android.widget.pictureframe.database.entity.Image
import com.samsung.android.widget.pictureframe.database.entity.Story
import com.samsung.android.widget.pictureframe.model.AlbumInfo
import com.samsung.android.widget.pictureframe.util.Pref
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.GalleryStandIn
import standin.HomeScreen
import standin.RetailAgentStandIn
import standin.photo

/** Jobs 17 (the retail folder set through insert) and 18 (the provider's dump). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class DataProviderTest {
    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val authority = "com.samsung.android.widget.pictureframe.provider"

    /**
     * Every photo here is one colour, so the centre pixel identifies the photo; for a 400 by 300
     * drawing it reads (200, 150).
     */
    private fun middle(w: HomeScreen.Widget): Int = HomeScreen.draw(w)!!.let { it.getPixel(it.width / 2, it.height / 2) }

    @Test
    fun shopDemoWidgetShowsItsRetailFolderAndTheAgentMovesIt() {
        val root = folder.newFolder("storage")
        photo(File(root, "DCIM/RetailMedia/Image/Widget/1/p.png"), Color.RED, 300, 200)
        photo(File(root, "DCIM/Shop/p.png"), Color.GREEN, 300, 200)
        Settings.Secure.putInt(app.contentResolver, "shopdemo", 1)
        RetailAgentStandIn.install(app)
        HomeScreen.start(root)
        GalleryStandIn.addAlbum(File(root, "DCIM/RetailMedia/Image/Widget/1"))
        // The demo layout comes back on its own ids.
        val w = HomeScreen.restore(HomeScreen.add("photo", 2, 2), 1)
        // Glance's first draw may run before the retail row is written; the next update draws it.
        HomeScreen.update(w); HomeScreen.settle()
        // The widget's row must hold type 100, and the widget must show the red retail photo.
        assertEquals(100, LocalDbUtils.getWidgetAsync(w.id).widgetType)
        assertEquals(Color.RED, middle(w))

        // The agent points the widget at its folder, then puts its media there.
        RetailAgentStandIn.insert(app, authority, ContentValues().apply { put("widgetIds", "1"); put("retail_path_1", "DCIM/Shop/") }, RetailAgentStandIn.PACKAGE)
        GalleryStandIn.addPhoto(File(root, "DCIM/Shop/p.png"))
        HomeScreen.settle()
        assertEquals(Color.GREEN, middle(w))
    }

    @Test
    fun anotherPackageIsRefused() {
        HomeScreen.start()
        RetailAgentStandIn.install(app, "com.example.other")
        RetailAgentStandIn.insert(app, authority,
            ContentValues().apply { put("widgetIds", "1"); put("retail_path_1", "DCIM/Shop/") }, "com.example.other")
        // loadString's default is DCIM/, so this passes whether the refused insert wrote nothing
        // or left DCIM/; it fails only if DCIM/Shop/ was stored.
        assertEquals("DCIM/", Pref.loadString("retail_path_1", "DCIM/"))
    }

    @Test
    fun dumpPrintsEveryTable() {
        HomeScreen.start()
        // The rows are written on their own thread, which is joined before the dump; the test then
        // waits a further 300 ms.
        Thread {
            LocalDbUtils.addWidgetData(app, listOf(WidgetInfo(5, 0, 2, 1, 1, 0, 0, 2, 1)))
            LocalDbHelper.insertAllAlbumData(listOf(AlbumInfo(5, "42", 0)))
            LocalDbHelper.saveMediaIds(listOf(Image(widgetId = 5, localFilePath = "/p.png", cloudId = "c1", burstGroupId = 0)))
            LocalDbHelper.insertIntoStory(listOf(Story(5, 77)))
            LocalDbUtils.addLogDump(1, "saved")
        }.apply { start(); join() }
        Thread.sleep(300)
        // As the system answers dumpsys activity provider: the provider's dump with a writer on the output.
        val out = folder.newFile("dump.txt")
        // localContentProvider is the provider instance in this process, so dump is called on it
        // directly. The PrintWriter buffers its output, so it is flushed before the stream closes;
        // without the flush the file could stay empty.
        app.contentResolver.acquireContentProviderClient(authority)!!.use { client ->
            FileOutputStream(out).use { fos -> PrintWriter(fos).also { client.localContentProvider!!.dump(fos.fd, it, arrayOf()) }.flush() }
        }
        val text = out.readText()
        // Each row prints as its fields separated by spaces. WidgetInfo(5, 0, 2, 1, 1, 0, 0, 2, 1)
        // appears as 5 0 2 1 1 0 0 2 1, and Story(5, 77) as 5 77. The album row reads 5 0 42,
        // which is not constructor order.
        for (line in listOf("Widget Count : 1", "5 0 2 1 1 0 0 2 1", "AlbumList Count : 1", "5 0 42",
            "ImageList Count : 1", "5 1 1", "StoryList Count : 1", "5 77", "== Log Info ==")) {
            assertTrue("dump lacks '$line'", line in text)
        }
        // The log entry added with 1 must appear on a line after the Log Info heading.
        assertTrue(text.substringAfter("== Log Info ==").lines().any { it.contains(" 1 ") })
    }
}
