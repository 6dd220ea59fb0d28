/*
 * Routes a home-screen widget tap to the right screen. handleClick reads the widget id from the
 * launching intent and passes a shared 700 ms tap block. It then goes one of three ways: to the
 * interactive widget activity; to configuration when permission is missing or the stored
 * widgetType is -1 or -3; or to a gallery command chosen by widgetType. onCreate and onNewIntent
 * both feed handleClick, so a reused instance also handles later taps. The block flag lives in the
 * companion object, so every instance shares it, and only the timer callback clears it.
 */
package com.samsung.android.widget.pictureframe.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.samsung.android.widget.pictureframe.command.EventContext
import com.samsung.android.widget.pictureframe.command.OpenGalleryAlbumCmd
import com.samsung.android.widget.pictureframe.command.OpenGalleryCoverAlbumCmd
import com.samsung.android.widget.pictureframe.command.OpenGalleryImageCmd
import com.samsung.android.widget.pictureframe.command.OpenGalleryStoryCmd
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.donation.WidgetContributionHelper
import com.samsung.android.widget.pictureframe.glance.helper.GlanceWidgetHelper
import com.samsung.android.widget.pictureframe.interactive.InteractiveWidgetActivity
import com.samsung.android.widget.pictureframe.logger.AnalyticsLogger
import com.samsung.android.widget.pictureframe.thread.ThreadUtils
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.PermissionUtils
import com.samsung.android.widget.pictureframe.util.Timer

class ClickHandlerActivity : AppCompatActivity() {

    private fun handleClick(intent: Intent?) {
        // A missing intent or extra yields INVALID_APPWIDGET_ID, and that value still goes to the
        // database lookup below.
        val mWidgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        // Within 700 ms of an accepted click this returns false, and the click is dropped before
        // any lookup; an instance started by the dropped click finishes itself.
        if (!setInputBlock()) {
            // onNewIntent does not replace this.intent, so a blocked tap delivered there leaves
            // the running instance open to finish its earlier work.
            if (intent === this.intent) finish()
            return
        }
        Log.i(TAG, "handleClick")
        // The interactive flag is checked before the database read, so this path never loads the
        // widget.
        if (intent?.getBooleanExtra("key_start_interactive_widget", false) == true) {
            startInteractiveWidgetActivity(intent)
            finish()
            return
        }
        val widget = LocalDbUtils.getWidgetAsync(mWidgetId)
        // Without permission, any widget type goes to configuration. With permission, types -1 and
        // -3 still go there.
        if (!PermissionUtils.isAppPermissionGranted(this) || widget.widgetType == -1 || widget.widgetType == -3) {
            lifecycleScope.launch {
                // The Glance refresh runs on the IO dispatcher. launchConfigureActivity and finish
                // run only after it returns, back on lifecycleScope's main dispatcher.
                withContext(Dispatchers.IO) {
                    if (widget.widgetType == -1 || widget.widgetType == -3) {
                        GlanceWidgetHelper.updateGlanceWidget(applicationContext, widget)
                    }
                }
                launchConfigureActivity(widget)
                finish()
            }
        } else {
            // The trip through the default pool and back through runOnUiThread moves startGallery
            // to a later main-thread turn, after handleClick has returned.
            ThreadUtils.submitDefault {
                runOnUiThread {
                    startGallery(widget)
                }
            }
        }
    }

    private fun launchConfigureActivity(widget: Widget) {
        // Routing here uses widget.type, while handleClick checks widget.widgetType. Type 4 picks
        // BriefActionConfigActivity, and every other type picks ConfigurationActivity.
        val configIntent = if (widget.type == 4) {
            Intent(this, BriefActionConfigActivity::class.java)
        } else {
            Intent(this, ConfigurationActivity::class.java)
        }
        if (widget.type == 0) {
            configIntent.putExtra("key_skip_setting_activity", true)
        }
        // NEW_TASK with CLEAR_TASK starts configuration in a fresh task and clears whatever that
        // task held.
        configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget.widgetId)
        configIntent.putExtra("key_first_added_oobe", false)
        startActivity(configIntent)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleClick(intent)
        // The logger is opened after handleClick, which may already have called finish. onDestroy
        // closes it either way.
        AnalyticsLogger.getInstance().open()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.i(TAG, "onNewIntent")
        handleClick(intent)
    }

    override fun onDestroy() {
        AnalyticsLogger.getInstance().close()
        super.onDestroy()
    }

    private fun releaseInputBlocking(key: Int) {
        // The timer passes its key. -1 only adds a warning, and any key clears the shared flag.
        if (key == -1) Log.w(TAG, "force released input block")
        sInputBlocking = false
    }

    // Ignores further clicks until the timer releases the block after 700 ms
    private fun setInputBlock(): Boolean {
        if (sInputBlocking) {
            Log.i(TAG, "InputBlocked")
            return false
        }
        // The flag is set before the timer starts, so no second tap can pass between the check and
        // the timer.
        sInputBlocking = true

        // Every instance uses the same timer id, RELEASE_INPUT_BLOCKING_TIMER, for this release.
        Timer.startTimer(
            RELEASE_INPUT_BLOCKING_TIMER, 700L,
            object : Timer.OnTimer { override fun onTimer(timerKey: Int) { releaseInputBlocking(timerKey) } }
        )
        return true
    }

    private fun startGallery(widget: Widget) {
        // Commands receive the application context for general work and this activity for anything
        // that needs an Activity.
        val eventContext = object : EventContext { override val context: Context get() = this@ClickHandlerActivity.applicationContext ; override val activity: Activity get() = this@ClickHandlerActivity }
        Log.i(TAG, "startGallery: widgetId: ${widget.widgetId} , type: ${widget.widgetType}")
        // For example, widgetType 2 opens OpenGalleryAlbumCmd when the multi-bucket feature is on
        // and OpenGalleryImageCmd when it is off. Values not listed fall through to the story
        // command.
        when (widget.widgetType) {
            2, 100 -> {
                if(Features.isEnabled(Features.SUPPORT_QUICK_VIEW_MULTI_BUCKET_IDS)) {
                    // Every command here gets this.intent, the intent that created the activity,
                    // even when the tap came through onNewIntent.
                    OpenGalleryAlbumCmd().setWidgetType(widget.type).execute(eventContext, widget.widgetId, intent)
                } else {
                    OpenGalleryImageCmd().setWidgetType(widget.type).execute(eventContext, widget.widgetId, intent)
                }
                finish()
            }

            3 -> {
                OpenGalleryImageCmd().setWidgetType(widget.type).execute(eventContext, widget.widgetId, intent)
                finish()
            }

            6 -> {
                // Only widgetType 6 removes the smart widget contribution, and it does so before
                // opening the story.
                WidgetContributionHelper.removeSmartWidget(applicationContext)
                OpenGalleryStoryCmd().setWidgetType(widget.type).execute(eventContext, widget.widgetId, intent)
                finish()
            }

            7 ->  {
                OpenGalleryCoverAlbumCmd().setWidgetType(widget.type).execute(eventContext, widget.widgetId, intent)
                finish()
            }

            else -> {
                OpenGalleryStoryCmd().setWidgetType(widget.type).execute(eventContext, widget.widgetId, intent)
                finish()
            }
        }
    }

    private fun startInteractiveWidgetActivity(intent: Intent?) {
        val activityIntent = Intent(this, InteractiveWidgetActivity::class.java)
        // The id is read the same way as in handleClick, so a missing extra forwards
        // INVALID_APPWIDGET_ID.
        val instanceId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        // The item position defaults to 0, and the interactive flag is set again for the receiving
        // activity.
        activityIntent
            .putExtra("KEY_ITEM_POSITION", intent?.getIntExtra("KEY_ITEM_POSITION", 0) ?: 0)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, instanceId)
            .putExtra("key_start_interactive_widget", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(activityIntent)
    }

    companion object {
        private const val TAG = "ClickHandlerActivity"
        /**
         * The timer id is fetched once, when the class is first loaded.
         */
        private val RELEASE_INPUT_BLOCKING_TIMER: Int = Timer.getTimerId()
        /**
         * The flag is static, so a tap blocked in one instance stays blocked in any other until
         * the timer fires.
         */
        private var sInputBlocking = false
    }
}
