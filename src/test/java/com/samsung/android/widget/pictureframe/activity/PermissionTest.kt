/*
 * Checks how the configure flow and the application's start-up ask for media permissions through
 * PermissionActivity, and what each answer does to the widget. start launches HomeScreen with
 * images and videos both refused, so the first configure must ask. prompt answers every system
 * prompt the same way, and asked filters HomeScreen.started down to PermissionActivity launches.
 * configure taps a widget and answers both the prompt and the content-type dialog. Widget types
 * read back: -3 for the welcome state after a grant, -2 for no-permission, 2 for albums.
 */
package com.samsung.android.widget.pictureframe.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.WidgetApplication
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.util.PermissionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import java.io.File
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.GalleryActivitiesStandIn
import standin.GalleryActivitiesStandIn.Pick
import standin.HomeScreen
import standin.photo

/** Job 14: the media permissions, asked through PermissionActivity from the configure flow and at start-up. */
@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var album: File

    @Before
    fun start() {
        album = folder.newFolder("photos", "Trip")
        photo(File(album, "a.png"), 0xFFFF0000.toInt(), 40, 30)
        // Images and videos are both refused from the start.
        HomeScreen.start(album.parentFile, images = false, videos = false)
    }

    /** The user answers the system's permission prompt with [grant] each time it opens. */
    private fun prompt(grant: Boolean): (Activity) -> Unit = { HomeScreen.answerPermissionPrompt(it, grant) }

    /** The PermissionActivity intents started, in order. */
    private fun asked() = HomeScreen.started.filter { it.component?.className == PermissionActivity::class.java.name }

    @Test
    fun grantingOnFirstAddGivesTheWelcomeWidget() {
        val w = HomeScreen.add("photo", configure = true, user = prompt(true))
        // A single grant is enough: exactly one PermissionActivity launch.
        assertEquals(1, asked().size)
        assertTrue(PermissionUtils.readImagePermissionGranted(HomeScreen.app))
        assertEquals(Activity.RESULT_OK, w.configured)
        assertEquals(-3, LocalDbUtils.getWidgetAsync(w.id).widgetType)
    }

    @Test
    fun refusingCancelsAndRefusedForGoodSendsToSettings() {
        val kept = HomeScreen.add("photo") // the app ends its process with its last widget
        val refused = HomeScreen.add("photo", configure = true, user = prompt(false))
        // Refusing cancels the configure step, and the widget is removed.
        assertEquals(Activity.RESULT_CANCELED, refused.configured)
        assertTrue(refused !in HomeScreen.widgets)

        // Refused a second time, the system asks no more: the dialog sends the user to the app's settings.
        var dialogShown = false
        // The user refuses the prompt. Then, if the PermissionRequestDialog fragment's dialog is
        // showing, the user presses its positive button, which leads to the settings screen.
        val user: (Activity) -> Unit = { activity ->
            prompt(false)(activity)
            val dialog = (activity as? FragmentActivity)?.supportFragmentManager
                ?.findFragmentByTag("PermissionRequestDialog")?.let { (it as androidx.fragment.app.DialogFragment).dialog as AlertDialog? }
            if (dialog != null && dialog.isShowing) { dialogShown = true; dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        }
        // inSettings grants both permissions, as the user would on that screen.
        HomeScreen.inSettings = { HomeScreen.permissions(images = true, videos = true) }
        val w = HomeScreen.add("photo", configure = true, user = user)
        assertTrue(dialogShown)
        val settings = HomeScreen.started.last { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        // The settings intent's data is the package: scheme followed by the app's package name.
        assertEquals("package:" + HomeScreen.app.packageName, settings.dataString)
        assertEquals(Activity.RESULT_OK, w.configured)
        assertEquals(-3, LocalDbUtils.getWidgetAsync(w.id).widgetType)
        // The widget added first is still there after all of this.
        assertTrue(kept in HomeScreen.widgets)
    }

    @Test
    fun startUpCheckAsksForTheMissingPermissions() {
        HomeScreen.permissions(images = true, videos = false)
        shadowOf(HomeScreen.app).denyPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION)
        // Drains the activities started so far, so the next one read comes from onCreate.
        generateSequence { shadowOf(HomeScreen.app).nextStartedActivity }.count()
        (HomeScreen.app as WidgetApplication).onCreate()
        val intent: Intent = shadowOf(HomeScreen.app).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, intent.component?.className)
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(PermissionActivity::class.java, intent).setup() as ActivityController<Activity>
        val asked = mutableListOf<String>()
        // Records each requested permission set, then grants it.
        val code = HomeScreen.drive(controller, user = { a ->
            shadowOf(a).lastRequestedPermission?.let { asked += it.requestedPermissions }
            HomeScreen.answerPermissionPrompt(a, true)
        })
        // Only video and media location are asked for, images never; distinct drops repeated
        // requests.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION), asked.distinct())
        assertEquals(Activity.RESULT_OK, code)
        // The result intent reports the video grant under grant_read_video.
        assertTrue(shadowOf(controller.get()).resultIntent.getBooleanExtra("grant_read_video", false))
    }

    /** Taps [w] and runs the configure activity that opens: the prompt answered with [grant], the albums item taken. */
    private fun configure(w: HomeScreen.Widget, grant: Boolean): Int {
        assertTrue(HomeScreen.tap(w))
        return HomeScreen.drive(HomeScreen.launched.last().controller, user = { a ->
            HomeScreen.answerPermissionPrompt(a, grant)
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            if (a is ConfigurationActivity && dialog != null && dialog.isShowing) dialog.listView.performItemClick(null, 0, 0)
        }).also { HomeScreen.settle() }
    }

    @Test
    fun noPermissionWidgetShowsPhotosAgainOnceGrantedAndConfigured() {
        HomeScreen.permissions(images = true, videos = true)
        val w = HomeScreen.add("photo", configure = true)
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(album))
        // The first widget is configured with the album while permissions are granted.
        assertEquals(Activity.RESULT_OK, configure(w, grant = true))
        // Permissions withdrawn, the next configure flow (a new widget's, refused) turns the widgets to no-permission.
        HomeScreen.permissions(images = false, videos = false)
        HomeScreen.add("photo", configure = true, user = prompt(false))
        HomeScreen.settle()
        // After a refused flow for another widget, the first widget is turned to no-permission,
        // type -2.
        assertEquals(-2, LocalDbUtils.getWidgetAsync(w.id).widgetType)
        assertTrue(HomeScreen.describe(w), HomeScreen.describe(w).contains(HomeScreen.app.getString(R.string.permission_needed)))

        // The switch dropped the widget's albums: granted again in the settings, an update alone still shows no-permission.
        assertTrue(LocalDbUtils.readAlbumIds(w.id).isEmpty())
        HomeScreen.permissions(images = true, videos = true)
        HomeScreen.update(w)
        HomeScreen.settle()
        // An update alone leaves it at -2 even though both permissions are granted again.
        assertEquals(-2, LocalDbUtils.getWidgetAsync(w.id).widgetType)
        // Its tap opens the content-type dialog; the album picked shows.
        assertEquals(Activity.RESULT_OK, configure(w, grant = true))
        // A new configure with the album restores type 2, and the permission-needed text is gone.
        assertEquals(2, LocalDbUtils.getWidgetAsync(w.id).widgetType)
        assertTrue(HomeScreen.describe(w), !HomeScreen.describe(w).contains(HomeScreen.app.getString(R.string.permission_needed)))
    }
}
