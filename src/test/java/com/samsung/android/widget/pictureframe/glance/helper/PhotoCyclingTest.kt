package com.samsung.android.widget.pictureframe.glance.helper

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.KeyguardManager
import android.content.ComponentName
import android.graphics.Color
import androidx.appcompat.app.AlertDialog
import com.samsung.android.widget.pictureframe.database.LocalDb
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import standin.GalleryActivitiesStandIn
import standin.GalleryActivitiesStandIn.Pick
import standin.HomeScreen
import standin.photo

/** Job 12: a widget of several photos moves to its next photo when the cycle alarm fires on its surface. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class PhotoCyclingTest {
    @get:Rule val folder = TemporaryFolder()

    @Before
    fun start() {
        // The app's statics outlive Robolectric's per-test application (a process each test on a device):
        // its database, and the alarm it believes it has set.
        thread { LocalDb.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }.join()
        ReflectionHelpers.setStaticField(WidgetAlarmManager::class.java, "mInitial", false)
        HomeScreen.start(folder.newFolder("photos"))
    }

    /** The receiver's ticks (5 s apart) would go on into the next test's process. */
    @After
    fun stopTicks() {
        ReflectionHelpers.getStaticField<Job?>(ExactRepeatingAlarmReceiver::class.java, "jobLauncher")?.cancel()
    }

    /** A widget of [kind] that shows a new album of photos in [colors], configured as its user does. */
    private fun widget(kind: String, vararg colors: Int): HomeScreen.Widget {
        val album = folder.newFolder("photos", "$kind${colors.size}")
        colors.forEachIndexed { i, c ->
            photo(File(album, "p$i.png"), c, 64, 48)
        }
        standin.GalleryStandIn.addAlbum(album)
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(album))
        val chooseAlbum: (Activity) -> Unit = {
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            if (dialog != null && dialog.isShowing) dialog.listView.performItemClick(null, 0, 0)
        }
        val w = HomeScreen.add(kind, configure = kind == "photo")
        HomeScreen.tap(w, chooseAlbum)
        return w
    }

    private val alarms get() = shadowOf(HomeScreen.app.getSystemService(AlarmManager::class.java))

    /** What the system reports as the app in front, and whether the keyguard is up. */
    private fun front(pkg: String, locked: Boolean = false) {
        val task = ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(pkg, "$pkg.Main") }
        shadowOf(HomeScreen.app.getSystemService(ActivityManager::class.java)).setTasks(listOf(task))
        shadowOf(HomeScreen.app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(locked)
    }

    /** The alarm's time comes and AlarmManager sends its PendingIntent; returns the next alarm's time. */
    private fun fire(): Long? {
        val alarm = alarms.scheduledAlarms.single()
        // The receiver leaves a widget saved under 3 s ago as it is.
        HomeScreen.widgets.mapNotNull { GlanceWidgetStateUtils.getWidgetAdded(it.id) }.maxOrNull()
            ?.let { Thread.sleep(maxOf(0, it + 3_000 - System.currentTimeMillis())) }
        assertEquals(ExactRepeatingAlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)
        ShadowLooper.idleMainLooper(maxOf(0, alarm.triggerAtMs - System.currentTimeMillis()), TimeUnit.MILLISECONDS)
        alarms.fireAlarm(alarm)
        HomeScreen.settle()
        return alarms.scheduledAlarms.singleOrNull()?.triggerAtMs
    }

    private fun png(w: HomeScreen.Widget, name: String) = HomeScreen.draw(w, File("target/home-screen/cycling-$name.png"))!!

    @Test
    fun alarmWithTheLauncherInFrontShowsTheNextPhoto() {
        val w = widget("photo", Color.RED, Color.GREEN, Color.BLUE)
        val before = png(w, "before")
        front("com.sec.android.app.launcher")
        val next = fire()
        assertFalse(png(w, "after").sameAs(before))
        assertTrue(next != null && next > System.currentTimeMillis() + 10_000)
    }

    @Test
    fun anotherAppOrTheLockScreenKeepsTheHomePhotoAndOnePhotoEndsTheAlarm() {
        val home = widget("photo", Color.RED, Color.GREEN)
        val lock = widget("informative", Color.RED, Color.GREEN, Color.BLUE)
        val homeShown = png(home, "home")
        val lockShown = png(lock, "lock")
        front("com.android.chrome")
        assertTrue(fire() != null)
        assertTrue(png(home, "home-chrome").sameAs(homeShown) && png(lock, "lock-chrome").sameAs(lockShown))
        // On the lock screen: the lock-screen widget moves on, the home one stays.
        front("com.android.systemui", locked = true)
        fire()
        assertTrue(png(home, "home-locked").sameAs(homeShown))
        assertFalse(png(lock, "lock-locked").sameAs(lockShown))
        // Left with a widget of one photo, nothing needs the alarm any more.
        val single = widget("photo", Color.BLUE)
        HomeScreen.remove(home)
        HomeScreen.remove(lock)
        front("com.sec.android.app.launcher")
        assertEquals(null, fire())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        png(single, "single")
    }
}
