/*
 * Configures the widget served by CoverScreenWidgetProvider by opening an album picker and saving
 * what the user picks. When storage permissions are in place, checkDefaultPermissions opens the
 * picker, seeded with the album ids already stored for this widget. Otherwise it hands off to the
 * permission flow. The picker result is saved on the IO dispatcher inside lifecycleScope, then
 * updateWidgetResult runs on the main thread. The mIsLoaded flag survives recreation through the
 * "alreadyExists" bundle key, so the picker is not opened twice.
 */
package com.samsung.android.widget.pictureframe.activity

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.BadParcelableException
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.samsung.android.widget.pictureframe.CoverScreenWidgetProvider
import com.samsung.android.widget.pictureframe.data.cache.GalleryMemCache
import com.samsung.android.widget.pictureframe.data.repos.MediaDataRepository
import com.samsung.android.widget.pictureframe.util.IntentUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref
import com.samsung.android.widget.pictureframe.viewmodel.CoverScreenViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CoverWidgetActivity : BaseConfigActivity<CoverScreenViewModel>() {
    /**
     * Set true once checkDefaultPermissions has opened the picker and reset to false when the
     * picker returns, so repeated permission checks launch it only once per round.
     */
    private var mIsLoaded = false

    override val mViewModel: CoverScreenViewModel by viewModels()

    override val mAlbumActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            mIsLoaded = false
            if (result.resultCode == Activity.RESULT_OK) {
                setChosenAlbumPhotos(result.data)
            } else {
                handleResultNotOk(result.resultCode)
            }
        }

    override fun handlePermissionGranted(result: ActivityResult) {
        startAlbumsPicker()
    }

    override fun handlePermissionFirstUser() {
        finish()
    }

    override fun handlePermissionCanceled() {
        finish()
    }

    private fun startAlbumsPicker() {
        Log.i(TAG, "startAlbumsPicker#")
        try {
            // Ids already saved for this widget go into the picker intent; if no activity can
            // handle that intent, the activity cancels and finishes instead.
            val ids = MediaDataRepository.getCoverMediaData(mViewModel.appWidgetId, false).listIds
            mAlbumActivityResultLauncher.launch(IntentUtils.getCoverAlbumsIntent(ids))
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, e.message)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun setChosenAlbumPhotos(data: Intent?) {
        saveSelectedAlbums(data)
    }

    private fun saveSelectedAlbums(data: Intent?) {
        lifecycleScope.launch(Dispatchers.IO) {
            // Both lists are null when data is null or the extra is absent, and that null is
            // passed on to saveSelectedAlbum as is.
            val mAlbumIds = data?.getIntegerArrayListExtra("album_multi_ids")
            val mVirtualAlbumIds = data?.getIntegerArrayListExtra("virtual_album_multi_ids")
            var selectedCount = 0
            if (data != null) {
                try {
                    // selectedCount is only logged; it stays 0 when the extras cannot be
                    // unparcelled.
                    selectedCount = data.getIntExtra("selectedCount", 0)
                } catch (e: BadParcelableException) {
                    Log.e(TAG, "failed to get album data : ${e.message}")
                }
            }

            // For local ids [4, 9], the result of checkMergedAlbum replaces them only if it is
            // non-empty, otherwise [4, 9] is kept; a null or empty list passes through untouched.
            var dedupeList = if (mAlbumIds?.isNotEmpty() == true) {
                 val dl = mViewModel.checkMergedAlbum(mAlbumIds.toIntArray())
                    if(dl.isNotEmpty()) dl else mAlbumIds
            } else mAlbumIds

            Log.i(
                TAG,
                "setChosenAlbumPhotos# local: ${dedupeList?.size}, " +
                        "virtual: ${mVirtualAlbumIds?.size}, picker count : $selectedCount"
            )
            mViewModel.saveSelectedAlbum(7, dedupeList, mVirtualAlbumIds)
            // The cache for this widget id is cleared after saving and before the refresh, so the
            // refresh does not read entries cached for the earlier selection.
            GalleryMemCache.destroy(mViewModel.appWidgetId)
            mViewModel.saveAndUpdateWidget(applicationContext)

            // The save steps above run on IO; only the final result reporting is moved back to the
            // main thread.
            withContext(Dispatchers.Main) {
                updateWidgetResult()
            }
        }
    }

    override fun getIdFromAppWidgetManager(): Int {
        Log.i(TAG, "getIdFromAppWidgetManager")
        val appWidgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(
            ComponentName(this, CoverScreenWidgetProvider::class.java)
        )
        // Only the first id registered to the provider is used, and -1 is returned when no such
        // widget exists.
        return if (appWidgetIds.isNotEmpty()) {
            appWidgetIds[0]
        } else {
            -1
        }
    }

    override fun checkDefaultPermissions() {
        try {
            val requestPermissionList =
                mViewModel.getRequestPermissionList(this.applicationContext)
            if (requestPermissionList.isNotEmpty()) {
                startPermissionActivity()
            } else {
                // With nothing left to request, the stored never-ask flag is reset to false.
                Pref.saveState("storage_permission_never_ask_pref", false)
                if (!mIsLoaded) {
                    startAlbumsPicker()
                    mIsLoaded = true
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error while launching dialog $e")
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun launchSettingActivity() {
        // not need
    }

    override fun getInstanceState(savedInstanceState: Bundle) {
        // Restores the flag written in onSaveInstanceState, so a recreated activity does not
        // reopen the picker.
        mIsLoaded = savedInstanceState.getBoolean("alreadyExists")
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate: End ${mViewModel.appWidgetId}")
    }

    override fun onResume() {
        super.onResume()
        mViewModel.updateAppWidget(applicationContext)
    }

    override fun getType(): Int {
        return 3
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.i(TAG, "onSaveInstanceState#")
        outState.putBoolean("alreadyExists", mIsLoaded)
        super.onSaveInstanceState(outState)
    }
}
