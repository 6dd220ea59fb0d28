/*
 * Configures a picture-frame home-screen widget. After a permission check, an eligible newly added
 * widget is filled with first-run content at once; otherwise a dialog leads to an albums, images
 * or stories picker, or to adding all stories. Picker results come back through the setChosen
 * overrides. Each one stores the chosen ids in ConfigureViewModel on the IO dispatcher, saves and
 * refreshes the widget, and then calls updateWidgetResult on the main thread. The "goToSetting"
 * preference is cleared in onCreate and at the end of onStart, so onStart rechecks permissions
 * only when the flag is true at that moment.
 */
package com.samsung.android.widget.pictureframe.activity

import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.BadParcelableException
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.samsung.android.widget.pictureframe.PhotoAppWidgetProvider
import com.samsung.android.widget.pictureframe.command.RequestDismissKeyGuardCmd
import com.samsung.android.widget.pictureframe.command.RequestDismissKeyGuardListener
import com.samsung.android.widget.pictureframe.helper.ConfigureHelper
import com.samsung.android.widget.pictureframe.util.IntentUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.PermissionUtils
import com.samsung.android.widget.pictureframe.util.Pref
import com.samsung.android.widget.pictureframe.util.SystemUi
import com.samsung.android.widget.pictureframe.utils.WidgetUtils
import com.samsung.android.widget.pictureframe.viewmodel.AppViewModel
import com.samsung.android.widget.pictureframe.viewmodel.ConfigureViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses can override requestPermission, showDialog and the two first-run id getters. The
 * getType value of 0 here skips the type-4 branches in checkDefaultPermissions and setType.
 */
open class ConfigurationActivity : BaseConfigActivity<ConfigureViewModel>() {
    override val mViewModel: ConfigureViewModel by viewModels()
    private val mAndroidViewModel: AppViewModel by viewModels()

    override fun getType(): Int = 0

    override fun getInstanceState(savedInstanceState: Bundle) {}

    /**
     * Asks AppWidgetManager for every instance of PhotoAppWidgetProvider and returns the first id,
     * or -1 when none exist. With several instances, index 0 is returned whichever widget is being
     * configured.
     */
    override fun getIdFromAppWidgetManager(): Int {
        Log.i(TAG, "getIdFromAppWidgetManager")
        val appWidgetManager = AppWidgetManager.getInstance(this)
        val myProvider =
            ComponentName(this, PhotoAppWidgetProvider::class.java)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(myProvider)
        if (appWidgetIds.isEmpty()) {
            return -1
        }
        return appWidgetIds[0]
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // Clears the flag so that a value left over from an earlier run does not trigger a
        // permission recheck on the first onStart.
        Pref.saveState("goToSetting", false)
        Log.i(TAG, "onCreate: End " + mViewModel.appWidgetId)
    }

    public override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume")
    }

    public override fun onStart() {
        super.onStart()
        Log.i(TAG, "onStart")
        if (needCheckDefaultPermissions()) {
            checkDefaultPermissions()
        }
        Pref.saveState("goToSetting", false)
    }

    private fun needCheckDefaultPermissions(): Boolean {
        return Pref.loadBoolean("goToSetting", false)
    }

    /**
     * An empty request list means nothing is missing. A non-empty list marks the widget as having
     * no permission and starts the permission flow, whose result arrives in
     * handlePermissionGranted. Any exception, including one from the dialog, cancels the result
     * and finishes the activity.
     */
    override fun checkDefaultPermissions() {
        try {
            val permissionListToRequest = mViewModel.getRequestPermissionList(applicationContext)
            if (permissionListToRequest.isNotEmpty()) {
                mViewModel.updateToNoPermission(this)
                requestPermission()
            } else {
                Pref.saveState("storage_permission_never_ask_pref", false)
                if (showOOBEWidget()) {
                    updateOOBEWidgetAndFinish()
                    return
                }
                // With getType returning 0 this branch always runs here. widgetType is reset to 0
                // unless it is -3, so a first-run marker survives.
                if (getType() != 4) {
                    mViewModel.updateAllEmptyForNoPermission(this)
                    if (mViewModel.widgetType != -3) {
                        mViewModel.widgetType = 0
                    }
                }
                showDialog()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error while launching dialog $e")
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun handlePermissionFirstUser() {}

    override fun handlePermissionCanceled() {
        finish()
    }

    /**
     * All three conditions must hold. A missing "key_first_added_oobe" extra counts as true, and
     * widgetType must still be -1.
     */
    private fun showOOBEWidget(): Boolean {
        return (intent.getBooleanExtra("key_first_added_oobe", true)
                && mViewModel.widgetType == -1
                && WidgetUtils.typeSupportOOBE(mViewModel.type))
    }

    /**
     * widgetType is set to -3 before the save, so the stored widget records first-run content.
     * updateWidgetResult runs on Main only after the IO save returns.
     */
    private fun updateOOBEWidgetAndFinish() {
        lifecycleScope.launch(Dispatchers.IO) {
            mViewModel.widgetType = -3
            mViewModel.saveAndUpdateWidget(applicationContext)
            withContext(Dispatchers.Main) {
                updateWidgetResult()
            }
        }
    }

    open fun requestPermission() {
        startPermissionActivity()
    }

    /**
     * Each time the read-image permission is still missing, the permission request starts again.
     * Video permission is checked only after the first-run path is ruled out.
     */
    override fun handlePermissionGranted(result: ActivityResult) {
        Log.d(TAG, "handlePermissionGranted")
        if (!PermissionUtils.readImagePermissionGranted(applicationContext)) {
            Log.d(TAG, "Permission is not granted")
            requestPermission()
            return
        }
        if (showOOBEWidget()) {
            mViewModel.updateEmptyWidgetForAll(this, mViewModel.appWidgetId)
            updateOOBEWidgetAndFinish()
            return
        }
        val intent = result.data
        // A null result intent, or a missing extra, counts as no video grant and leads to the
        // dialog path.
        val isGrantVideoPermission = intent?.getBooleanExtra("grant_read_video", false) ?: false
        if (isGrantVideoPermission) {
            launchSettingActivity(mViewModel.appWidgetId)
        } else {
            mViewModel.updateEmptyWidgetForAll(this)
            if (mViewModel.widgetType != -3) {
                mViewModel.widgetType = 0
            }
            showDialog()
        }
    }

    override fun launchSettingActivity() {
        launchSettingActivity(mViewModel.appWidgetId)
    }

    override fun setType(widgetType: Int) {
        Log.i(TAG, "setType WidgetType : $widgetType")
        // The keyguard dismissal is requested with an empty callback, and the picker below opens
        // in the same call without waiting for it.
        if (getType() == 4 && SystemUi.isFromLockScreen(this)) {
            // Nothing to run once the keyguard is dismissed
            requestDismissKeyGuard {}
        }
        // 2: albums, 3: images, 4: stories, 5: all stories
        when (widgetType) {
            2 -> openAlbumsPicker()
            3 -> openImagesPicker()
            4 -> openStoriesPicker()
            5 -> addAllStories()
            else -> {}
        }
    }

    private fun openStoriesPicker() {
        try {
            // The stored list ids are passed only when the widget already shows stories
            // (widgetType 4); otherwise null is passed.
            val intent = IntentUtils.getStoriesIntent(if (mViewModel.widgetType == 4) listIds else null)
            mStoryActivityResultLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "openStoriesPicker failed : ${e.message}")
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * On success only the given block runs; on failure the activity finishes.
     */
    private fun requestDismissKeyGuard(execute: Function0<Unit>) {
        RequestDismissKeyGuardCmd()
            .onExecute(this, object : RequestDismissKeyGuardListener {
                override fun onDismissKeyguardFail() {
                    finish()
                }

                override fun onDismissKeyguardSucceeded() {
                    execute.invoke()
                }
            })
    }

    /**
     * If the id list is null or empty, no selection is saved, but the widget is still saved and
     * refreshed. A BadParcelableException leaves the count at 0, which is only logged here.
     */
    override fun setChosenStory(data: Intent?) {
        lifecycleScope.launch(Dispatchers.IO) {
            val selectedAlbumsIdList = data?.getIntegerArrayListExtra("story_album_ids")
            var selectedItemCount = 0
            try {
                selectedItemCount = data?.getIntExtra("selectedCount", 0) ?: 0
            } catch (e: BadParcelableException) {
                Log.e(TAG, e.message)
            }

            Log.i(TAG, "selected stories: ${selectedAlbumsIdList?.size}, count : $selectedItemCount")

            if (selectedAlbumsIdList?.isNotEmpty() == true) {
                // 4 is the stories type, matching the value openStoriesPicker checks.
                mViewModel.saveSelectedAlbum(4, selectedAlbumsIdList, null)
                mViewModel.updateSaLoggingEvent(selectedAlbumsIdList.size)
            }
            mViewModel.saveAndUpdateWidget(applicationContext)
            withContext(Dispatchers.Main) {
                updateWidgetResult()
            }
        }
    }

    private val listIds: String?
        get() = mViewModel.mediaData.listIds

    /**
     * widgetType is set to 5 and the logging event gets -1, since no per-item count exists. The
     * log line below runs right after the coroutine is launched, before the save has finished.
     */
    private fun addAllStories() {
        lifecycleScope.launch(Dispatchers.IO) {
            mViewModel.widgetType = 5
            mViewModel.updateSaLoggingEvent(-1)
            mViewModel.saveAndUpdateWidget(applicationContext)
            withContext(Dispatchers.Main) {
                updateWidgetResult()
            }
        }
        Log.d(TAG, "addAllStories: success")
    }

    /**
     * Missing extras reach saveBucketIds as null arrays. "isAlbumsPicker" is set only for a
     * positive count. For example, selectedCount 3 sets it and logs an event of 3, while a count
     * of 0 leaves it unchanged.
     */
    override fun setChosenAlbumPhotos(data: Intent?) {
        lifecycleScope.launch(Dispatchers.IO) {
            val selectedAlbumsIdList = data?.getIntegerArrayListExtra("album_multi_ids")
            val selectedVirtualAlbumsIdList = data?.getIntegerArrayListExtra("virtual_album_multi_ids")
            mViewModel.saveBucketIds(selectedAlbumsIdList?.toIntArray(), selectedVirtualAlbumsIdList?.toIntArray())
            var selectedItemCount = 0
            try {
                selectedItemCount = data?.getIntExtra("selectedCount", 0) ?: 0
                if (selectedItemCount > 0) {
                    Pref.saveState("isAlbumsPicker", true)
                }
            } catch (e: BadParcelableException) {
                Log.e(TAG, "failed to get album data : " + e.message)
            }
            Log.i(TAG, "selected albums: " + selectedAlbumsIdList?.size + ", virtual: " + selectedVirtualAlbumsIdList?.size + ", count : " + selectedItemCount)
            mViewModel.saveSelectedAlbum(2, selectedAlbumsIdList, selectedVirtualAlbumsIdList)
            mViewModel.updateSaLoggingEvent(selectedItemCount)
            mViewModel.saveAndUpdateWidget(applicationContext)
            withContext(Dispatchers.Main) {
                updateWidgetResult()
            }
        }
    }

    /**
     * A null intent returns with no save and no result. An empty or missing selection still saves
     * and refreshes the current state before returning.
     */
    override fun setChosenPhotos(data: Intent?) {
        if (data == null) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                @Suppress("DEPRECATION")
                val selectedItems = data.getSerializableExtra("selectedItems") as ArrayList<Uri>?
                if (selectedItems == null || selectedItems.isEmpty()) {
                    mViewModel.saveAndUpdateWidget(applicationContext)
                    withContext(Dispatchers.Main) {
                        updateWidgetResult()
                    }
                    return@launch
                }
                Log.i(TAG, "Selected Items Count: " + selectedItems.size)
                // Splits the selected URIs into video and image ids, which are saved as type 3.
                ConfigureHelper.getMediaIdFromUri(selectedItems) { videoIds, imageIds ->
                    mViewModel.saveSelectedImages(3, videoIds!!, imageIds!!)
                }
                mViewModel.updateSaLoggingEvent(selectedItems.size)
            } catch (e: BadParcelableException) {
                Log.e(TAG, e.message)
            }
            // Also reached after a BadParcelableException, so the widget is refreshed even when
            // the selection could not be read.
            mViewModel.saveAndUpdateWidget(applicationContext)
            withContext(Dispatchers.Main) {
                updateWidgetResult()
            }
        }
    }

    /**
     * Preselection source: the stored ids when the widget already shows albums (2), the first-run
     * album ids when widgetType is -3 and type is 4, otherwise null. If no picker activity exists,
     * the result is cancelled and the activity finishes.
     */
    fun openAlbumsPicker() {
        try {
            var currentIdList: String? = null
            if (mViewModel.widgetType == 2) {
                currentIdList = listIds
            } else if (mViewModel.widgetType == -3 && mViewModel.type == 4) {
                currentIdList = getOOBEListAlbumIds()
            }
            val intent = IntentUtils.getAlbumIntent(currentIdList)
            mAlbumActivityResultLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, e.message)
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Returns an empty string in this class.
     */
    open fun getOOBEListAlbumIds(): String {
        return ""
    }

    open fun getOOBEListImageIds(): String {
        return ""
    }

    /**
     * Mirrors openAlbumsPicker, using type 3 and the first-run image ids.
     */
    fun openImagesPicker() {
        try {
            var currentIdList: String? = null
            if (mViewModel.widgetType == 3) {
                currentIdList = listIds
            } else if (mViewModel.widgetType == -3 && mViewModel.type == 4) {
                currentIdList = getOOBEListImageIds()
            }
            val intent = IntentUtils.getImageIntent(currentIdList)
            mImageActivityResultLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, e.message)
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * initialize runs before storyExists is read. The story option is offered only when stories
     * exist and the widget type supports them.
     */
    open fun showDialog() {
        mAndroidViewModel.initialize()
        showDialog(mAndroidViewModel.storyExists && WidgetUtils.supportShowStory(mViewModel.type))
    }
}
