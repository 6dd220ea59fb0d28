/*
 * Drives BackupRestoreReceiver with the transfer app's request broadcasts and reads its answers.
 * request() builds a REQUEST_ intent whose clip data carries the backup folder and any document
 * names. response() polls the app's sent broadcasts for the matching RESPONSE_, and onAppThread()
 * runs database calls on a joined thread. setUp creates one red photo in album A and registers a
 * sender folder whose backup subfolder the tests read or write.
 */
package com.samsung.android.widget.pictureframe.receiver

import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import com.samsung.android.widget.pictureframe.backupRestore.BnRWidgetIdMgr
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.WidgetInfo
import com.samsung.android.widget.pictureframe.model.AlbumInfo
import java.io.File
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
import standin.DocumentsStandIn
import standin.GalleryStandIn
import standin.HomeScreen
import standin.photo

/** Job 15: backup and restore as the transfer app asks for them, then the launcher's id remapping. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class BackupRestoreTest {
    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val receiver = ComponentName(app, BackupRestoreReceiver::class.java)
    private lateinit var root: File
    private lateinit var sender: File

    @Before
    fun setUp() {
        root = folder.newFolder("photos")
        photo(File(root, "A/p.png"), Color.RED, 300, 200)
        HomeScreen.start(root)
        sender = folder.newFolder("sender")
        File(sender, "backup").mkdirs()
        DocumentsStandIn.register(app, sender)
    }

    /**
     * The clip's first item is the backup folder's tree URI, and each document name adds one more
     * item. So request("RESTORE_GALLERY_WIDGET", "BACKUP_WIDGETS_DB.txt") sends the folder plus
     * backup/BACKUP_WIDGETS_DB.txt. extras runs last, so it can add or replace extras.
     */
    private fun request(action: String, vararg documents: String, extras: Intent.() -> Unit = {}) =
        HomeScreen.send(receiver, Intent("com.samsung.android.intent.action.REQUEST_$action").apply {
            putExtra("SAVE_PATH", "/unused"); putExtra("SOURCE", "transfer"); putExtra("EXPORT_SESSION_TIME", "t1")
            clipData = ClipData.newRawUri("", DocumentsStandIn.treeUri("backup")).also { clip ->
                documents.forEach { clip.addItem(ClipData.Item(DocumentsStandIn.documentUri("backup/$it"))) }
            }
            extras()
        })

    /** The next response broadcast of [action] (after [seen] of them), waiting for the app's thread. */
    private fun response(action: String, seen: Int = 0): Intent? {
        // Polls for up to 10 s of wall time, stepping between looks. seen counts earlier responses
        // of the same action from 0, so seen 1 returns the second one. On timeout it returns null,
        // which the callers' !! turns into a failure.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(app).broadcastIntents.filter { it.action == "com.samsung.android.intent.action.$action" }
                .getOrNull(seen)?.let { return it }
            HomeScreen.step()
        }
        return null
    }

    /**
     * The thread is joined at once, so its database work is done before the next line runs.
     */
    private fun onAppThread(block: () -> Unit) = Thread(block).apply { start(); join() }

    @Test
    fun backupThenRestoreOnAnEmptiedAppShowsThePhotosUnderTheNewId() {
        val w = HomeScreen.add("photo", 2, 2)
        val multiple = HomeScreen.add("MultipleWidgetSmallProvider")
        val lock = HomeScreen.add("complication")
        // Looks up album A's bucket id in the gallery database; the album row below stores it as
        // text.
        val bucket = GalleryStandIn.db.rawQuery("SELECT bucket_id FROM albums WHERE path = ?",
            arrayOf(File(root, "A").absolutePath)).use { it.moveToFirst(); it.getInt(0) }
        onAppThread {
            LocalDbUtils.addWidgetData(app, listOf(WidgetInfo(w.id, 0, 2, 0, 1, 0, 0, 2, 1), WidgetInfo(multiple.id, 0, -3, 0, 1, 0, 0, 2, 0)))
            LocalDbUtils.insertAllAlbumData(listOf(AlbumInfo(w.id, "$bucket", 0)))
        }
        request("BACKUP_GALLERY_WIDGET") { putStringArrayListExtra("EXTRA_BACKUP_ITEM", arrayListOf("Widget")) }
        val backup = response("RESPONSE_BACKUP_GALLERY_WIDGET")!!
        // RESULT is 0 here but 1 in the failing requests, and the session time comes back exactly
        // as it was sent.
        assertEquals(0, backup.getIntExtra("RESULT", -1))
        assertEquals("t1", backup.getStringExtra("EXPORT_SESSION_TIME"))
        // The names are sorted because File.list returns them in no fixed order.
        val files = File(sender, "backup").list()!!.sorted()
        assertEquals(listOf("BACKUP_ALBUM_DB.txt", "BACKUP_IMAGE_DB.txt", "BACKUP_STORY_DB.txt", "BACKUP_WIDGETS_DB.txt"), files)

        // The database is emptied before restoring, so whatever the widget shows next must come
        // from the four files.
        onAppThread { LocalDbUtils.emptyDB() }
        request("RESTORE_GALLERY_WIDGET", *files.toTypedArray())
        assertEquals(0, response("RESPONSE_RESTORE_GALLERY_WIDGET")!!.getIntExtra("RESULT", -1))

        // restore gives back the widget under its new id; it must keep type 2 and show album A's
        // red photo.
        val restored = HomeScreen.restore(w)
        assertEquals(2, LocalDbUtils.getWidgetAsync(restored.id).widgetType)
        val bitmap = HomeScreen.draw(restored)!!
        assertEquals(Color.RED, bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
        // The multiple and lock-screen providers record their restored widgets' new ids too.
        for (old in listOf(multiple, lock)) assertEquals(HomeScreen.restore(old).id, BnRWidgetIdMgr.getWidgetId(old.id))
    }

    @Test
    fun skipBackupActionWritesAndAnswersNothing() {
        // ACTION 2 asks to skip. After 20 steps, no broadcast may have been sent and the backup
        // folder must still be empty.
        request("BACKUP_GALLERY_WIDGET") {
            putExtra("ACTION", 2); putStringArrayListExtra("EXTRA_BACKUP_ITEM", arrayListOf("Widget"))
        }
        repeat(20) { HomeScreen.step() }
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
        assertTrue(File(sender, "backup").list()!!.isEmpty())
    }

    @Test
    fun failedRequestsAnswerWithTheirOwnResponse() {
        // The transfer app hands only the folder: nothing to restore.
        request("RESTORE_GALLERY_WIDGET")
        val empty = response("RESPONSE_RESTORE_GALLERY_WIDGET")!!
        assertEquals(1, empty.getIntExtra("RESULT", -1))
        assertEquals(3, empty.getIntExtra("ERR_CODE", -1))

        // A backup handed one document in place of its folder cannot copy there: it fails.
        HomeScreen.send(receiver, Intent("com.samsung.android.intent.action.REQUEST_BACKUP_GALLERY_WIDGET").apply {
            putExtra("SOURCE", "transfer"); putStringArrayListExtra("EXTRA_BACKUP_ITEM", arrayListOf("Widget"))
            data = DocumentsStandIn.documentUri("backup/BACKUP_WIDGETS_DB.txt")
        })
        assertEquals(1, response("RESPONSE_BACKUP_GALLERY_WIDGET")!!.getIntExtra("RESULT", -1))

        // Without the media permissions both requests fail with error 4, each on its own response.
        HomeScreen.permissions(images = false, videos = false)
        request("RESTORE_GALLERY_WIDGET", "BACKUP_WIDGETS_DB.txt")
        assertEquals(4, response("RESPONSE_RESTORE_GALLERY_WIDGET", 1)!!.getIntExtra("ERR_CODE", -1))
        request("BACKUP_GALLERY_WIDGET") { putStringArrayListExtra("EXTRA_BACKUP_ITEM", arrayListOf("Widget")) }
        assertEquals(4, response("RESPONSE_BACKUP_GALLERY_WIDGET", 1)!!.getIntExtra("ERR_CODE", -1))
    }
}
