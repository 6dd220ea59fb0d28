/*
 * Stand-in for Gallery's activities that the app starts: the picker (GalleryExternalActivity,
 * action com.samsung.intent.action.MULTIPLE_PICK), which answers with the albums, photos or stories
 * it is told to pick, in the extras the app reads, and the viewer (.app.GalleryActivity,
 * .app.GallerySecureActivity, the album shortcut action), which records the intent it received.
 * Under Robolectric an activity of another package is only recorded as started; this answers it.
 */
package standin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import java.io.File
import org.robolectric.Shadows.shadowOf

object GalleryActivitiesStandIn {
    const val PACKAGE = "com.sec.android.gallery3d"
    const val PICKER = "com.samsung.android.gallery.app.activity.external.GalleryExternalActivity"
    const val PICK_ACTION = "com.samsung.intent.action.MULTIPLE_PICK"

    /** What the user picks in the picker the next time it opens. */
    sealed class Pick {
        class Albums(val dirs: List<File>) : Pick()
        class Photos(val files: List<File>) : Pick()
        class Stories(val storyIds: List<Int>) : Pick()
        object Cancel : Pick()
    }

    var pick: Pick = Pick.Cancel

    /** The picker intents received, with the result each got. */
    val picked = mutableListOf<Pair<Intent, Intent?>>()

    /** The viewer intents received. */
    val viewed = mutableListOf<Intent>()

    /**
     * Gallery installed and enabled on the device, with the picker and viewer activities this
     * answers (the app checks that Gallery is there before it opens its picker), at a version with
     * the lock-screen viewer (GallerySecureActivity).
     */
    fun install(context: Context) {
        val app = ApplicationInfo().apply { packageName = PACKAGE; enabled = true }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = PACKAGE
            longVersionCode = 1560000036L
            applicationInfo = app
            activities = arrayOf(PICKER, "$PACKAGE.app.GalleryActivity", "$PACKAGE.app.GallerySecureActivity").map {
                ActivityInfo().apply { name = it; packageName = PACKAGE; applicationInfo = app; exported = true }
            }.toTypedArray()
        })
    }

    fun isGallery(intent: Intent) = intent.component?.packageName == PACKAGE ||
        intent.action == "com.android.gallery.action.SHORTCUT_ALBUM_VIEW"

    /**
     * Answers the picker intents [activity] started (they carry its request code) with [pick], as
     * Gallery would. Returns whether it answered one. Other intents started for a result (a request code; Robolectric logs a sent PendingIntent with 0) go to
     * [others]; all other started intents are left for [HomeScreen.collectStarted].
     */
    fun answer(activity: Activity, others: (Intent) -> Unit = {}): Boolean {
        val shadow = shadowOf(activity)
        var any = false
        while (true) {
            val started = shadow.nextStartedActivityForResult ?: break
            val intent = started.intent
            if (!isPicker(intent)) { if (started.requestCode > 0) others(intent); continue }
            any = true
            val result = result(intent)
            picked += intent to result
            println("gallery picker: ${describe(intent)} -> ${result?.let { describe(it) } ?: "canceled"}")
            shadow.receiveResult(intent, if (result == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
        }
        return any
    }

    fun isPicker(intent: Intent) = intent.component?.className == PICKER && intent.action == PICK_ACTION

    /** Gallery's viewer: records and prints the intent it received. */
    fun view(intent: Intent) {
        viewed += intent
        println("gallery viewer: ${describe(intent)}")
    }

    /** The result Gallery's picker returns for [request] when the user picks [pick]. */
    fun result(request: Intent): Intent? = when (val p = pick) {
        is Pick.Cancel -> null
        is Pick.Albums -> {
            // The picker lets the user select no more than the pick-max-item the caller asks for.
            val ids = p.dirs.take(request.getIntExtra("pick-max-item", p.dirs.size)).map { bucketId(it) }
            Intent().apply {
                putIntegerArrayListExtra("album_multi_ids", ArrayList(ids))
                putIntegerArrayListExtra("virtual_album_multi_ids", ArrayList())
                putExtra("selectedCount", count("SELECT COUNT(*) FROM files WHERE bucket_id IN (${ids.joinToString(",")})"))
            }
        }
        is Pick.Photos -> {
            val uris = p.files.map { Uri.parse("content://secmedia/images/media/" + GalleryStandIn.fileId(it)) }
            Intent().apply {
                putParcelableArrayListExtra("selectedItems", ArrayList(uris))
                putExtra("selectedCount", uris.size)
            }
        }
        is Pick.Stories -> Intent().apply {
            putIntegerArrayListExtra("story_album_ids", ArrayList(p.storyIds))
            putExtra("selectedCount", count("SELECT COUNT(*) FROM story_map WHERE fk_story_id IN (${p.storyIds.joinToString(",")})"))
        }
    }

    private fun bucketId(dir: File): Int = GalleryStandIn.db.rawQuery("SELECT bucket_id FROM albums WHERE path = ?",
        arrayOf(dir.absolutePath)).use { if (it.moveToFirst()) it.getInt(0) else error("no album $dir") }

    private fun count(sql: String): Int = GalleryStandIn.db.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }

    fun describe(intent: Intent): String {
        val extras = intent.extras?.let { b -> b.keySet().sorted().joinToString(", ") { "$it=${b.get(it)}" } } ?: ""
        return (listOfNotNull(intent.action, intent.component?.flattenToShortString(), intent.type, intent.data?.toString()) +
            listOfNotNull(extras.takeIf { it.isNotEmpty() }?.let { "{$it}" })).joinToString(" ")
    }
}
