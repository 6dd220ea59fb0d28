package com.samsung.android.widget.pictureframe.activity

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceGroupAdapter
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.ui.fragment.PreferencesFragment
import java.io.File
import java.net.URLDecoder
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
import org.robolectric.util.ReflectionHelpers
import standin.GalleryActivitiesStandIn
import standin.GalleryActivitiesStandIn.Pick
import standin.HomeScreen
import standin.photo

/** Job 9: the settings of a widget that has content, opened by its configure activity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class SettingActivityTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var root: File

    @Before
    fun setUp() {
        // An activity's context has a display (the settings list reads its rotation); Robolectric
        // gives activities the application's context, so that context is marked as one with a display.
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication().baseContext, "mContextType", 1)
        root = folder.newFolder("photos")
        for ((i, c) in listOf(Color.RED, Color.GREEN, Color.BLUE).withIndex()) {
            photo(File(root, if (i < 2) "Trip/p$i.png" else "Home/p$i.png"), c, 300, 200)
        }
        HomeScreen.start(root)
    }

    private fun steps(n: Int = 20) = repeat(n) { HomeScreen.step() }

    /** The launcher's reconfigure: the configure activity opens the settings, which stay open for the user. */
    private fun open(w: HomeScreen.Widget): SettingActivity {
        val from = HomeScreen.started.size
        HomeScreen.reconfigure(w)
        HomeScreen.runStarted(from)
        return HomeScreen.launched.last().activity as SettingActivity
    }

    /** The system's part after the settings finish: destroyed, then the widget redraws. */
    private fun close(a: SettingActivity) {
        assertTrue(a.isFinishing)
        HomeScreen.runStarted()
        HomeScreen.settle()
    }

    private fun stored(w: HomeScreen.Widget): Widget = LocalDbUtils.getWidgetAsync(w.id)

    /** The settings list's row for the preference [key], scrolled into view. */
    private fun row(a: SettingActivity, key: String): View {
        val list = (a.supportFragmentManager.findFragmentById(R.id.prfs_frag) as PreferencesFragment).listView
        val position = (list.adapter as PreferenceGroupAdapter).getPreferenceAdapterPosition(key)
        list.scrollToPosition(position)
        steps(4)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun pickSpinner(a: SettingActivity, key: String, item: Int) {
        row(a, key).findViewById<Spinner>(R.id.spinner).setSelection(item)
        steps(4)
    }

    /** Taps the middle of the opacity bar: step 1 of 0..2. */
    private fun tapOpacityMiddle(a: SettingActivity) {
        val bar = row(a, "preference_background_seekbar_alpha").findViewById<View>(R.id.seek_bar_opacity)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.width / 2f, bar.height / 2f, 0))
        }
        steps(4)
    }

    private fun tapShape(a: SettingActivity, shape: Int) {
        row(a, "preference_background_shape").findViewById<View>(R.id.shape_item_layout_0 + shape).performClick()
        steps(4)
    }

    /** Back with unsaved changes: ConfirmationDialog asks; the user taps [button]. */
    private fun backAndAnswer(a: SettingActivity, button: Int) {
        a.onBackPressedDispatcher.onBackPressed()
        steps(2)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(button).performClick()
        steps(2)
        close(a)
    }

    /** "Change picture": the type dialog's album entry, then Gallery's picker answers with [album]. */
    private fun changePicture(a: SettingActivity, album: String) {
        row(a, "preference_change_picture").performClick()
        steps(4)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(0, null, list), 0, list.adapter.getItemId(0))
        steps(4)
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(File(root, album)))
        assertTrue(GalleryActivitiesStandIn.answer(a))
        steps()
    }

    /** A 2x2 photo widget showing album Trip, chosen in its settings. */
    private fun widgetWithTrip(): HomeScreen.Widget {
        val w = HomeScreen.add("photo", 2, 2)
        val a = open(w)
        changePicture(a, "Trip")
        a.findViewById<View>(R.id.btn_save).performClick()
        close(a)
        assertEquals(2, stored(w).widgetType)
        return w
    }

    @Test
    fun settingsShowTheLicencesAndSaveANewShapeThatTheWidgetDraws() {
        val w = widgetWithTrip()
        val before = HomeScreen.draw(w, File("target/settings/shape1.png"))!!

        val a = open(w)
        val summary = row(a, "preference_change_picture").findViewById<TextView>(android.R.id.summary)
        assertTrue(summary.text.toString(), summary.text.contains("1"))
        row(a, "preference_open_source_licence").findViewById<View>(R.id.opensource_button).performClick()
        HomeScreen.runStarted(HomeScreen.started.size - 1)
        val notices = HomeScreen.launched.last().activity as OpenSourceActivity
        val web = notices.findViewById<WebView>(R.id.open_source_web_view)
        assertTrue(URLDecoder.decode(shadowOf(web).lastLoadData.data, "utf-8").contains("This app uses the following open source software."))
        assertFalse("the settings stay open under the licences", a.isFinishing)

        val preview = a.findViewById<View>(R.id.preview_layout)
        val shown = snapshot(preview)
        tapShape(a, 3)
        assertFalse("the preview shows the new shape", shown.sameAs(snapshot(preview)))
        backAndAnswer(a, DialogInterface.BUTTON_POSITIVE)
        assertEquals(3, stored(w).bgShape)
        assertFalse("the widget redraws with the new shape", before.sameAs(HomeScreen.draw(w, File("target/settings/shape3.png"))))
    }

    @Test
    fun discardAndLeavingKeepTheWidgetAsItWas() {
        val w = widgetWithTrip()
        val saved = stored(w)
        val before = HomeScreen.draw(w)!!

        // A new picture and shape; back asks; its cancel keeps the settings; back again and discard.
        var a = open(w)
        changePicture(a, "Home")
        tapShape(a, 0)
        a.onBackPressedDispatcher.onBackPressed()
        steps(2)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        steps(2)
        assertFalse(a.isFinishing)
        backAndAnswer(a, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(saved, stored(w))
        assertTrue(before.sameAs(HomeScreen.draw(w)))

        // Leaving for another app (home pressed) drops the change too.
        a = open(w)
        tapShape(a, 2)
        HomeScreen.launched.last().controller.pause().stop()
        assertTrue(a.isFinishing)
        HomeScreen.launched.last().controller.destroy()
        HomeScreen.settle()
        assertEquals(saved, stored(w))
    }

    @Test
    fun eachPreferenceIsStoredOnSave() {
        val w = widgetWithTrip()
        val a = open(w)
        // A medium widget offers the scale type only without a shape; the fit type offers the background.
        tapShape(a, 0)
        pickSpinner(a, "preference_scale_type", 1)
        pickSpinner(a, "preference_background_color", 2)
        tapOpacityMiddle(a)
        row(a, "pref_background_enabled").performClick()
        steps(4)
        a.findViewById<View>(R.id.btn_save).performClick()
        close(a)

        val s = stored(w)
        assertEquals(listOf(0, 1, 0, 2, 1), listOf(s.bgShape, s.scaleType, s.bgEnable, s.bgColor, s.bgAlpha))
        HomeScreen.draw(w, File("target/settings/fit.png"))
    }

    private fun snapshot(v: View) = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
}
