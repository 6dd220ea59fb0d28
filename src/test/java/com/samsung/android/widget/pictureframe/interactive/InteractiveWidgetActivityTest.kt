/*
 * Opens the card view the way the widget's click path does and checks it end to end. A widget is
 * configured on six photos, and ClickHandlerActivity is started at position 1 and must hand off to
 * InteractiveWidgetActivity. The cards are then swiped, rotated to landscape and closed with back.
 * After each stage the test reads the cards' alpha, scale and translation, and at the end it reads
 * the position saved in Pref.
 */
package com.samsung.android.widget.pictureframe.interactive

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.cardview.widget.CardView
import androidx.appcompat.app.AlertDialog
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.activity.ClickHandlerActivity
import com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetActivityBinding
import com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetActivityBindingLandImpl
import com.samsung.android.widget.pictureframe.util.Pref
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.GalleryActivitiesStandIn
import standin.GalleryActivitiesStandIn.Pick
import standin.HomeScreen
import standin.photo

/** Job 11: the widget's photos as a stack of cards, opened through ClickHandlerActivity. */
@RunWith(RobolectricTestRunner::class)
class InteractiveWidgetActivityTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Sends one DOWN, MOVE, UP gesture at x 200, all with a single timestamp. With dy 200 the
     * finger lands at y 300 and lifts at 500, so a positive dy swipes down and a negative one
     * swipes up. The 30 steps run before any card is read.
     */
    private fun swipe(v: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 300f + dy, MotionEvent.ACTION_UP to 300f + dy)) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 200f, y, 0))
        }
        repeat(30) { HomeScreen.step() }
    }

    @Test
    fun cardsOpenSwipeAndCloseSavingThePosition() {
        val trip = folder.newFolder("photos", "Trip")
        for (i in 0 until 6) {
            // Only the red channel varies, as i times 40, so every photo differs; i 3 gives
            // 0xFF780000.
            photo(File(trip, "p$i.png"), 0xFF000000.toInt() or (i * 40 shl 16))
        }
        HomeScreen.start(trip.parentFile)
        val w = HomeScreen.add("photo", configure = true)
        // Set before the tap, so the picker opened during configuration returns Trip.
        GalleryActivitiesStandIn.pick = Pick.Albums(listOf(trip))
        assertTrue(HomeScreen.tap(w))
        // The dialog callback clicks the second-to-last list item; with four items that is index
        // 2.
        HomeScreen.drive(HomeScreen.launched.last().controller, {
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            if (dialog != null && dialog.isShowing) dialog.listView.let { it.performItemClick(null, it.count - 2, 0) } // albums
        })
        HomeScreen.settle()

        // ClickHandlerActivity as the widget's interactive action starts it (that action stays behind its feature flag).
        val from = HomeScreen.started.size
        // from is read before the intent is appended, so runStarted(from) begins at this intent.
        HomeScreen.started += Intent(HomeScreen.app, ClickHandlerActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, w.id).putExtra("KEY_ITEM_POSITION", 1)
            .putExtra("key_start_interactive_widget", true)
        HomeScreen.runStarted(from)
        // The hand-off must carry both the widget id and position 1 through unchanged.
        val started = HomeScreen.started.last()
        assertEquals(InteractiveWidgetActivity::class.java.name, started.component?.className)
        assertEquals(w.id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertEquals(1, started.getIntExtra("KEY_ITEM_POSITION", -1))
        val activity = HomeScreen.launched.last().activity as InteractiveWidgetActivity
        val cards = listOf(R.id.card0, R.id.card1, R.id.card2, R.id.card3, R.id.card4).map { activity.findViewById<CardView>(it) }
        // Five cards stacked, each behind and smaller than the one before; the sixth photo waits as the dummy card.
        assertTrue(cards.all { it.visibility == View.VISIBLE && it.alpha == 1f })
        // zipWithNext pairs card0 with card1, card1 with card2 and so on; each later card must
        // have a smaller scaleX and a smaller translationY than the one before it.
        assertTrue(cards.zipWithNext().all { (a, b) -> b.scaleX < a.scaleX && b.translationY < a.translationY })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.card_dummy).visibility)
        // mBinding is private, so it is read by reflection; all five images must already hold a
        // BitmapDrawable.
        val binding = ReflectionHelpers.getField<InteractiveWidgetActivityBinding>(activity, "mBinding")
        assertTrue(listOf(binding.cardImage0, binding.cardImage1, binding.cardImage2, binding.cardImage3, binding.cardImage4)
            .all { it.imageView.drawable is BitmapDrawable })

        // A swipe down fades card0 to alpha 0 and brings card1 forward to translation 0 and scale
        // 1. The swipe up on card1 undoes this, and the last swipe down leaves card1 in front.
        swipe(cards[0], 200f) // down: the next photo
        assertEquals(0f, cards[0].alpha)
        assertEquals(listOf(0f, 1f), listOf(cards[1].translationY, cards[1].scaleX))
        swipe(cards[1], -200f) // up: back
        assertEquals(listOf(1f, 0f, 1f), listOf(cards[0].alpha, cards[0].translationY, cards[0].scaleX))
        swipe(cards[0], 200f)

        // After +land is added and the configuration change runs, mBinding must be the landscape
        // binding with card1 still in front, so the swipe state survives rotation.
        RuntimeEnvironment.setQualifiers("+land")
        HomeScreen.launched.last().controller.configurationChange()
        repeat(20) { HomeScreen.step() }
        assertTrue(ReflectionHelpers.getField<Any>(activity, "mBinding") is InteractiveWidgetActivityBindingLandImpl)
        val land = listOf(R.id.card0, R.id.card1).map { activity.findViewById<CardView>(it) }
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), land.map { it.visibility })
        assertEquals(listOf(0f, 1f), listOf(land[1].translationY, land[1].scaleX))

        // Closed: the card shrinks back to where the launcher says the widget is; the widget goes on from that photo.
        val shown = HomeScreen.views(w)
        // After back and 40 steps, the front card must sit where the launcher places the widget.
        // After settling, the widget's views must be a new object rather than the ones held in
        // shown.
        activity.onBackPressedDispatcher.onBackPressed()
        repeat(40) { HomeScreen.step() }
        assertTrue(activity.isFinishing)
        assertEquals(HomeScreen.position(w.id), land[1].x.toInt() to land[1].y.toInt())
        assertEquals(1, Pref.loadInt(Pref.keyCurrentPosition(w.id), -1)) // position 2, stored as the one before
        HomeScreen.settle()
        assertTrue(HomeScreen.views(w) !== shown)
    }
}
