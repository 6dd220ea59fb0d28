/*
 * The run: the app under Robolectric on a home screen (the stand-in), on a folder of photos.
 *   mvn -B -q test -Dtest=HomeScreenRun -Dphotos=DIR -Dwidgets=photo,multiple_small:4x2,informative
 * Properties: photos (a folder; each subfolder an album), widgets (kind[:CxR][:home|lock|cover], kind
 * being an appwidget_*.xml name less "appwidget_" or a provider's class name), images / videos
 * (grant READ_MEDIA_IMAGES / READ_MEDIA_VIDEO, default true), configure (true: open each widget's
 * configure activity, or a list of the kinds to configure; default false), tap (the item the user taps in the configure dialog), pick (what the user picks in
 * Gallery's picker: albums:SUB+SUB, photos:SUB/FILE+..., stories:ID+..., cancel).
 * Prints one line per widget and writes target/home-screen/<kind>-<id>.png.
 */
package standin

import android.app.Dialog
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class HomeScreenRun {
    private fun prop(name: String, default: String) = System.getProperty(name)?.takeIf { it.isNotBlank() } ?: default

    @Test
    fun run() {
        val photos = System.getProperty("photos")?.takeIf { it.isNotBlank() }?.let { File(it).absoluteFile }
        HomeScreen.start(photos, prop("images", "true").toBoolean(), prop("videos", "true").toBoolean())
        GalleryActivitiesStandIn.pick = pick(prop("pick", "cancel"), photos)
        val out = File(prop("out", "target/home-screen"))
        val configure = prop("configure", "false").split(',')
        val tap = System.getProperty("tap")?.toIntOrNull()
        val added = prop("widgets", "photo").split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { spec ->
            val parts = spec.split(':')
            val span = parts.drop(1).firstOrNull { it.matches(Regex("\\d+x\\d+")) }?.split('x')?.map { it.toInt() }
            val host = parts.drop(1).firstOrNull { p -> HomeScreen.Host.values().any { it.name.equals(p, true) } }
                ?.let { p -> HomeScreen.Host.values().first { it.name.equals(p, true) } }
            HomeScreen.add(parts[0], span?.get(0) ?: 0, span?.get(1) ?: 0, host,
                configure = "true" in configure || parts[0] in configure, user = { if (tap != null) tapItem(tap) })
        }
        HomeScreen.settle()
        for (w in added) {
            HomeScreen.draw(w, File(out, "${w.kind}-${w.id}.png"))
            println(HomeScreen.describe(w))
        }
        GalleryActivitiesStandIn.viewed.forEach { println("gallery viewer got: ${GalleryActivitiesStandIn.describe(it)}") }
        HomeScreen.started.forEach { println("started: ${GalleryActivitiesStandIn.describe(it)}") }
    }

    /** The user taps item [index] of the list in the dialog showing, once. */
    private fun tapItem(index: Int) {
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return
        if (!dialog.isShowing) return
        val list = (dialog as? AlertDialog)?.listView ?: (dialog as? android.app.AlertDialog)?.listView ?: return
        if (index >= list.count) return
        list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
    }

    private fun pick(spec: String, photos: File?): GalleryActivitiesStandIn.Pick {
        val kind = spec.substringBefore(':')
        val items = spec.substringAfter(':', "").split('+').filter { it.isNotEmpty() }
        return when (kind) {
            "albums" -> GalleryActivitiesStandIn.Pick.Albums(items.map { File(photos, it) })
            "photos" -> GalleryActivitiesStandIn.Pick.Photos(items.map { File(photos, it) })
            "stories" -> GalleryActivitiesStandIn.Pick.Stories(items.map { it.toInt() })
            else -> GalleryActivitiesStandIn.Pick.Cancel
        }
    }
}
