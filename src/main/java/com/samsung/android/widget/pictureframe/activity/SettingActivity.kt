package com.samsung.android.widget.pictureframe.activity

import android.app.Activity
import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.compose.PreviewManager
import com.samsung.android.widget.pictureframe.data.dataset.DataLoadListener
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.glance.helper.GlanceWidgetHelper
import com.samsung.android.widget.pictureframe.helper.ConfigureHelper
import com.samsung.android.widget.pictureframe.logger.AnalyticsId
import com.samsung.android.widget.pictureframe.logger.AnalyticsLogger
import com.samsung.android.widget.pictureframe.ui.dialog.ConfirmationDialog
import com.samsung.android.widget.pictureframe.ui.dialog.ConfirmationListener
import com.samsung.android.widget.pictureframe.ui.fragment.PreferencesFragment
import com.samsung.android.widget.pictureframe.ui.fragment.SettingActivityCallback
import com.samsung.android.widget.pictureframe.ui.view.roundedcorner.RoundedCornerRelativeLayout
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref
import com.samsung.android.widget.pictureframe.util.SystemUi
import com.samsung.android.widget.pictureframe.util.SystemUiHandler
import com.samsung.android.widget.pictureframe.viewmodel.SettingViewModel
import java.util.function.Supplier

/**
 * Settings of a widget that already has content: PreferencesFragment edits a copy of the widget
 * info in the activity-scoped SettingViewModel, the preview shows the copy, and nothing is stored
 * until the user saves. Leaving with unsaved changes asks to save or discard them.
 */
class SettingActivity : AppCompatActivity(), SettingActivityCallback {
    private val TAG = "SettingActivity"

    private val mViewModel: SettingViewModel by viewModels()
    private lateinit var mPreviewManager: PreviewManager
    private lateinit var mSystemUiHandler: SystemUiHandler
    private var mConfirmationDialog: Dialog? = null
    private var mWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private var mIsSaved = false

    /**
     * Settings close when the user leaves them. The fragment clears this before it opens a picker
     * or the licences on top, and it is set again when this screen comes back.
     */
    private var mNeedFinish = true

    /**
     * Temp data asks for the chosen ids whenever it reloads, and each load redraws the summary and
     * the preview.
     */
    private val mDataLoadListener: DataLoadListener =
        object : DataLoadListener {
            override val tempData: Any?
                get() = mViewModel.getTempData()

            override fun onDataLoaded(albumsCount: Int) {
                Log.i(TAG, "onDataLoaded : $albumsCount")
                getPreferencesFragment()?.updatePictureSummary()
                updatePreview(true, false)
            }
        }

    private val mPermissionActivityResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result: ActivityResult ->
            Log.i(TAG, "permission result : ${result.resultCode}")
            when (result.resultCode) {
                Activity.RESULT_OK -> handlePermissionGranted()
                // Without the permission the settings have nothing to show.
                Activity.RESULT_CANCELED -> finish()
                // The user went to the app's settings; onStart checks again on the way back.
                else -> {}
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A fragment restored by super.onCreate reads the view model at once, so it is filled
        // first. A view model kept over a recreation keeps its unsaved changes.
        mWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        if (mWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && !mViewModel.isWidgetInfoInitialized()) {
            mViewModel.initContext(applicationContext)
            mViewModel.initData(mWidgetId)
        }
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate $mWidgetId")
        if (mWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.i(TAG, "onCreate Invalid Widget Id!")
            finish()
            return
        }
        setContentView(getLayoutResId())
        mSystemUiHandler = SystemUiHandler(this)
        initActionBar()
        initButtons()
        initSystemUi()
        if (savedInstanceState == null) {
            // A flag left by an earlier visit to the app's settings must not count for this one.
            Pref.saveState("goToSetting", false)
            supportFragmentManager.beginTransaction()
                .replace(R.id.prfs_frag, PreferencesFragment())
                .commit()
        }
        mPreviewManager = PreviewManager(this, mViewModel)
        mPreviewManager.initPreview(
            findViewById<ComposeView>(R.id.preview_compose),
            findViewById<ComposeView>(R.id.preview_bg_compose),
        )
        setDataLoadListenerViewModel()
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackRequested()
                }
            },
        )
        AnalyticsLogger.getInstance().open()
    }

    override fun onStart() {
        super.onStart()
        Log.i(TAG, "onStart")
        // Back from the app's settings page, where the permission may have been given.
        if (Pref.loadBoolean("goToSetting", false)) {
            Pref.saveState("goToSetting", false)
            if (!mViewModel.noPermission(applicationContext)) {
                handlePermissionGranted()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume")
        mNeedFinish = true
    }

    override fun onStop() {
        super.onStop()
        Log.i(TAG, "onStop : needFinish = $mNeedFinish")
        // Leaving the settings for anything but a screen they opened drops the unsaved changes.
        if (mNeedFinish && !isFinishing && !isChangingConfigurations) {
            discardData()
            finish()
        }
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        mConfirmationDialog?.dismiss()
        mConfirmationDialog = null
        if (mWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            mViewModel.mediaData?.setDataLoadListener(null)
            AnalyticsLogger.getInstance().close()
            if (isFinishing) {
                mViewModel.clearBitmapCached()
                setupCyclePhoto()
            }
        }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.i(TAG, "onConfigurationChanged")
        mSystemUiHandler.showBars()
        updateButtonLayout()
        updateBackgroundPreview()
        updatePreview(false, true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (isToolbarMenuMode()) {
            menuInflater.inflate(R.menu.floating_menu, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackRequested()
            R.id.action_save -> onSaveClicked()
            R.id.action_cancel -> onCancelClicked()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Fold devices, then tablets, have their own layout; the fold check comes first because a
     * fold device also counts as a tablet.
     */
    private fun getLayoutResId(): Int =
        when {
            SystemUi.isFoldDevice(this) -> R.layout.setting_activity_widget_fold
            SystemUi.isTabletDevice(this) -> R.layout.setting_activity_widget_tablet
            else -> R.layout.setting_activity_widget
        }

    private fun initActionBar() {
        title = getString(R.string.widget_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.appbar))
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)
        }
        findViewById<TextView>(R.id.widget_setting_toolbar_title)?.setText(R.string.widget_settings)
    }

    private fun initButtons() {
        findViewById<View>(R.id.btn_save)?.setOnClickListener { onSaveClicked() }
        findViewById<View>(R.id.btn_cancel)?.setOnClickListener { onCancelClicked() }
        updateButtonLayout()
    }

    /**
     * A phone in landscape has little height, so save and cancel move from the bottom bar to the
     * toolbar menu, as the bars go full screen there (SystemUiHandler.showSystemUI).
     */
    private fun isToolbarMenuMode(): Boolean =
        SystemUi.isLandscapeOrientation(this) && !SystemUi.isTabletDevice(this)

    private fun updateButtonLayout() {
        findViewById<View>(R.id.divider_button_layout)?.visibility =
            if (isToolbarMenuMode()) View.GONE else View.VISIBLE
        invalidateOptionsMenu()
    }

    private fun initSystemUi() {
        // The fold layout rounds the bottom corners of its content: bottom left (4) and bottom
        // right (8).
        findViewById<RoundedCornerRelativeLayout>(R.id.foldable_bottom_rounded)?.setRoundedCorners(12)
        findViewById<View>(R.id.main_setting)?.setOnApplyWindowInsetsListener { view, insets ->
            mSystemUiHandler.onApplyWindowInsetsLayout(
                view,
                insets,
                Supplier { WindowInsets.Type.systemBars() },
            )
            insets
        }
        mSystemUiHandler.showBars()
    }

    private fun getPreferencesFragment(): PreferencesFragment? =
        supportFragmentManager.findFragmentById(R.id.prfs_frag) as? PreferencesFragment

    private fun onSaveClicked() {
        Log.i(TAG, "save clicked")
        AnalyticsLogger.getInstance().postLog(
            AnalyticsId.Screen.PICTURE_FRAME_SETTING.toString(),
            AnalyticsId.Event.SAVE.toString(),
        )
        saveData()
        finish()
    }

    private fun onCancelClicked() {
        Log.i(TAG, "cancel clicked")
        AnalyticsLogger.getInstance().postLog(
            AnalyticsId.Screen.PICTURE_FRAME_SETTING.toString(),
            AnalyticsId.Event.CANCEL.toString(),
        )
        discardData()
        finish()
    }

    /**
     * Back and up close the settings at once when nothing changed. Otherwise ConfirmationDialog
     * asks, and finishes the activity after save or discard.
     */
    private fun onBackRequested() {
        if (!mViewModel.isDataChanged()) {
            discardData()
            finish()
            return
        }
        if (mConfirmationDialog?.isShowing == true) {
            return
        }
        mConfirmationDialog =
            ConfirmationDialog
                .newInstance()
                .setOnClickListener(
                    object : ConfirmationListener {
                        override fun onSaveClicked() {
                            saveData()
                        }

                        override fun onDiscardClicked() {
                            discardData()
                        }
                    },
                ).build(this)
        mConfirmationDialog?.show()
    }

    /**
     * The bitmap shown in the preview goes to the shared cache first, so the widget can show it
     * without decoding it again.
     */
    private fun saveData() {
        mIsSaved = true
        mViewModel.updateGlobalCache()
        mViewModel.saveDataAndUpdateWidget()
        mViewModel.updateSaLogging()
    }

    private fun discardData() {
        if (!mIsSaved) {
            mViewModel.deleteTempData()
        }
    }

    /**
     * Photo cycling is set up again once the settings close, for the widget types that cycle and
     * only when there is more than one item to show.
     */
    private fun setupCyclePhoto() {
        val widget = LocalDbUtils.getWidgetAsync(mWidgetId)
        val dataSize = mViewModel.getActualDataSize(mIsSaved) ?: 0
        if (GlanceWidgetHelper.typeSupportedUpdateAlarm(widget) && dataSize > 1) {
            GlanceWidgetHelper.setupCyclePhoto(applicationContext)
        }
    }

    /**
     * Widgets left in the no-permission state go back to empty, and the widget being edited is
     * redrawn on save even when nothing else changed.
     */
    private fun handlePermissionGranted() {
        Log.i(TAG, "handlePermissionGranted")
        mViewModel.needUpdateWidget()
        mViewModel.updateEmptyWidgetForAll(applicationContext)
        getPreferencesFragment()?.updatePictureSummary()
        updatePreview(true, true)
    }

    override fun updatePreview(isReloadData: Boolean, isConfigChanged: Boolean) {
        mPreviewManager.updatePreview(isReloadData, isConfigChanged)
    }

    override fun updateFinisActivityStatus(needFinish: Boolean) {
        mNeedFinish = needFinish
    }

    override fun updateBackgroundPreview() {
        mPreviewManager.updateBackgroundPreview()
    }

    override fun requestPermission() {
        // The permission screen opens on top, so this one must not close when it stops.
        updateFinisActivityStatus(false)
        val intent = Intent(this, PermissionActivity::class.java)
        intent.putStringArrayListExtra(
            "key_required_permissions",
            ConfigureHelper.getDisabledPermissionList(applicationContext),
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        try {
            mPermissionActivityResultLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "requestPermission failed : ${e.message}")
        }
    }

    /**
     * New temp data replaces the old one after each pick, so the listener is set on whatever the
     * view model now shows.
     */
    override fun setDataLoadListenerViewModel() {
        mViewModel.mediaData?.setDataLoadListener(mDataLoadListener)
    }
}
