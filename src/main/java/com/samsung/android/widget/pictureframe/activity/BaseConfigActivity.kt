/*
 * Drives the shared widget configuration flow. onCreate resolves the widget id, then either
 * restores view-model state or initializes it. It then registers the locale-change and
 * widget-deleted receivers, and either hands off to settings or starts the subclass's permission
 * check. Subclasses supply the type, the id fallback and the permission and result handlers, while
 * this class owns the activity-result launchers for the permission, album, photo and story screens
 * and routes their results back to those hooks. The view model holds the widget id that the
 * callbacks compare or return. The paths shown here end with finish(), either after setting
 * RESULT_OK with the widget id or on cancel, deletion, locale change or a failed result.
 */
package com.samsung.android.widget.pictureframe.activity

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.logger.AnalyticsId
import com.samsung.android.widget.pictureframe.logger.AnalyticsLogger
import com.samsung.android.widget.pictureframe.ui.dialog.WidgetTypeDialog
import com.samsung.android.widget.pictureframe.ui.dialog.WidgetTypeListener
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.PackageUtil
import com.samsung.android.widget.pictureframe.viewmodel.BaseViewModel
import helper.MessageBuilder

abstract class BaseConfigActivity<VM : BaseViewModel> : AppCompatActivity() {
    /**
     * Uses the runtime class, so log lines carry the concrete subclass name rather than this base
     * class.
     */
    val TAG: String = javaClass.simpleName

    abstract val mViewModel: VM

    abstract fun getType(): Int

    abstract fun getIdFromAppWidgetManager(): Int

    abstract fun checkDefaultPermissions()

    abstract fun getInstanceState(savedInstanceState: Bundle)

    abstract fun launchSettingActivity()

    abstract fun handlePermissionGranted(result: ActivityResult)

    abstract fun handlePermissionFirstUser()

    abstract fun handlePermissionCanceled()

    open fun setType(mWidgetType: Int) {}

    open fun setChosenStory(data: Intent?) {}

    open fun setChosenPhotos(data: Intent?) {}

    abstract fun setChosenAlbumPhotos(data: Intent?)

    /**
     * Closes the configuration on a locale change; a Resources.NotFoundException thrown while
     * handling the broadcast is logged instead of propagating.
     */
    private val mBroadcastReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                try {
                    if (Intent.ACTION_LOCALE_CHANGED == intent.action) {
                        finish()
                    }
                } catch (e: Resources.NotFoundException) {
                    MessageBuilder.logMessage("NotFoundException on broadcast receiver: ", e.message, Log, TAG)
                }
            }
        }

    /**
     * Reads the id from the launch intent and treats 0 as absent: an intent carrying id 7 returns
     * 7, while one without the extra falls back to getIdFromAppWidgetManager().
     */
    private fun getAppWidgetId(intent: Intent): Int {
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        return if (widgetId == 0) {
            getIdFromAppWidgetManager()
        } else {
            return widgetId
        }
    }

    // Widgets that already have a type open their settings instead of the configuration flow.
    private fun isLaunchSettingActivity(appWidgetId: Int): Boolean {
        // Widget types 3 and 4, or a caller that sets key_skip_setting_activity, always go through
        // configuration; otherwise a stored widget type of -1 marks a widget not yet set up.
        val skipSettingActivity = intent.getBooleanExtra("key_skip_setting_activity", false)
        val info = LocalDbUtils.getWidgetAsync(appWidgetId)
        return (
            getType() != 3 &&
                getType() != 4 &&
                !skipSettingActivity &&
                info.widgetType != -1
        )
    }

    /**
     * Set only after both receivers are registered, so onDestroy does not unregister receivers
     * that an early return skipped.
     */
    private var mReceiversRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PackageUtil.isGalleryEnabled(this).not()) {
            Toast.makeText(this, R.string.enable_gallery, Toast.LENGTH_LONG).show()
            finish()
        }
        // Restores from the bundle only when the view model already holds widget info; otherwise
        // the widget is initialized from the intent even on recreation.
        if (savedInstanceState != null && mViewModel.widgetInfoInitialized()) {
            getInstanceState(savedInstanceState)
        } else {
            mViewModel.initialize(getAppWidgetId(intent), getType())
        }
        // Returning here when finish() was already called keeps the receivers and analytics
        // unopened, which the mReceiversRegistered guard in onDestroy relies on.
        if (isFinishing) return
        // Both receivers are registered here, and the flag tells onDestroy to unregister them.
        this.registerReceiver(
            mBroadcastReceiver,
            IntentFilter(Intent.ACTION_LOCALE_CHANGED),
        )
        this.registerReceiver(
            mWidgetDeletedReceiver,
            IntentFilter(AppWidgetManager.ACTION_APPWIDGET_DELETED),
        )
        mReceiversRegistered = true
        // Opened here and closed in onDestroy under the same flag, so open and close stay paired.
        AnalyticsLogger.getInstance().open()
        if (isLaunchSettingActivity(getAppWidgetId(intent))) {
            launchSettingActivity()
        } else {
            // An id of 0 means neither the intent nor the subclass lookup supplied a widget, so
            // the host receives RESULT_CANCELED.
            if (mViewModel.appWidgetId == 0) {
                Log.i(TAG, "onCreate Invalid Widget Id!")
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            checkDefaultPermissions()
        }
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        if (mReceiversRegistered) {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // hence the flag check.
            unregisterReceiver(mWidgetDeletedReceiver)
            unregisterReceiver(mBroadcastReceiver)
            AnalyticsLogger.getInstance().close()
        }
        super.onDestroy()
    }

    private val mWidgetDeletedReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                // A broadcast without the id extra reads as 0, which matches only when the view
                // model's id is also 0.
                val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
                if (widgetDeleted(widgetId)) {
                    Log.i(TAG, "widget is deleted. finish widget configure")
                    finish()
                }
            }
        }

    private fun widgetDeleted(mWidgetId: Int): Boolean = mViewModel.appWidgetId == mWidgetId

    /**
     * Must run while the activity is being constructed, which the property initializers below
     * ensure, since the Activity Result API rejects registration after the activity has started.
     * On RESULT_OK the widget-added time is stored before the data goes to the matching setter:
     * code 2 to albums, 3 to photos, and any other code, such as 5, to story.
     */
    private fun activityResultLauncher(requestCode: Int) =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                GlanceWidgetStateUtils.addWidgetAdded(mViewModel.appWidgetId, System.currentTimeMillis())
                when (requestCode) {
                    2 -> setChosenAlbumPhotos(result.data)
                    3 -> setChosenPhotos(result.data)
                    else -> setChosenStory(result.data)
                }
            } else {
                // Any non-OK code, including a user backing out of the launched screen, ends the
                // configuration.
                handleResultNotOk(result.resultCode)
            }
        }

    fun handleResultNotOk(resultCode: Int) {
        Log.i(TAG, "Result is not ok : $resultCode")
        finish()
    }

    open val mAlbumActivityResultLauncher = activityResultLauncher(2)
    val mImageActivityResultLauncher = activityResultLauncher(3)
    val mStoryActivityResultLauncher = activityResultLauncher(5)

    fun updateWidgetResult() {
        // App widget hosts expect EXTRA_APPWIDGET_ID in the RESULT_OK intent to confirm which
        // widget was configured.
        setResult(Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mViewModel.appWidgetId))
        finish()
    }

    fun launchSettingActivity(widgetId: Int) {
        val intent = Intent(this, SettingActivity::class.java)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        // NEW_TASK with CLEAR_TASK starts the settings screen in a fresh task, replacing this
        // configuration task instead of stacking on it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        AnalyticsLogger.getInstance().postLog(
            AnalyticsId.Screen.PICTURE_FRAME_SINGLE.toString(),
            AnalyticsId.Event.SETTINGS.toString(),
            AnalyticsId.Detail.SETTINGS,
        )
        finish()
    }

    /**
     * RESULT_OK maps to granted and RESULT_CANCELED to canceled; every other result code is
     * treated as a first-time user.
     */
    private val mPermissionActivityResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> handlePermissionGranted(result)
                Activity.RESULT_CANCELED -> handlePermissionCanceled()
                else -> handlePermissionFirstUser()
            }
        }

    open fun startPermissionActivity() {
        val intent = Intent(this, PermissionActivity::class.java)
        intent.putStringArrayListExtra(
            "key_required_permissions",
            mViewModel.getRequestPermissionList(applicationContext),
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // If no activity resolves the intent, the failure is only logged, and this activity stays
        // open with no permission result delivered.
        try {
            mPermissionActivityResultLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            MessageBuilder.logMessage("openPermissionActivity failed : ", e.message, Log, TAG)
        }
    }

    fun showDialog(choiceCarousel: Boolean) {
        WidgetTypeDialog
            .newInstance(choiceCarousel)
            .setOnClickListener(
                object : WidgetTypeListener {
                    // The chosen type goes to the subclass through setType; cancelling the popup
                    // ends configuration, while a plain dismiss does nothing.
                    override fun setWidgetType(mWidgetType: Int) {
                        setType(mWidgetType)
                    }

                    override fun popupCanceled() {
                        finish()
                    }

                    override fun popupDismissed() {}
                },
            ).show(supportFragmentManager, "WidgetTypeDialog")
    }
}
