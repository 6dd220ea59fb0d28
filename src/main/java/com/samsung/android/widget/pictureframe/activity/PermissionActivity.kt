package com.samsung.android.widget.pictureframe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.samsung.android.widget.pictureframe.helper.ConfigureHelper
import com.samsung.android.widget.pictureframe.ui.dialog.PermissionRequestDialog
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.PermissionUtils
import com.samsung.android.widget.pictureframe.util.Pref

/**
 * Asks for the media permissions it is given in key_required_permissions, or for every missing one
 * when started with key_request_permission_missing. It answers RESULT_OK once image access is
 * granted, with grant_read_video telling whether video access is granted too, and RESULT_CANCELED
 * when the request is refused. A permission refused for good can only be given in the app's
 * settings, so PermissionRequestDialog is shown instead; it answers RESULT_FIRST_USER when it
 * opens them.
 */
class PermissionActivity : AppCompatActivity() {
    private val TAG = "PermissionActivity"

    private val mPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            handlePermissionResult(result)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val requestPermissionList = getRequestPermissionList()
        Log.i(TAG, "onCreate: missing = ${intent.getBooleanExtra("key_request_permission_missing", false)}, request = $requestPermissionList")
        // After a recreation the pending request or the dialog is still on, and its answer comes
        // back here.
        if (savedInstanceState != null) {
            return
        }
        if (requestPermissionList.isEmpty()) {
            setGrantedResult()
            return
        }
        // A permission refused for good is refused again without any prompt, so only the
        // settings page can grant it.
        if (Pref.loadBoolean("storage_permission_never_ask_pref", false)) {
            showPermissionRequestDialog()
        } else {
            mPermissionLauncher.launch(requestPermissionList.toTypedArray())
        }
    }

    private fun getRequestPermissionList(): ArrayList<String> {
        return intent.getStringArrayListExtra("key_required_permissions")
            ?: ConfigureHelper.getDisabledPermissionList(applicationContext)
    }

    private fun handlePermissionResult(result: Map<String, Boolean>) {
        Log.i(TAG, "permission result : $result")
        if (PermissionUtils.readImagePermissionGranted(applicationContext)) {
            setGrantedResult()
            return
        }
        // Without a rationale to show after a refusal, the system will not ask again.
        val neverAskAgain = result.filterValues { granted -> !granted }.keys
            .any { permission -> !shouldShowRequestPermissionRationale(permission) }
        if (neverAskAgain) {
            Pref.saveState("storage_permission_never_ask_pref", true)
            showPermissionRequestDialog()
        } else {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }
    }

    private fun setGrantedResult() {
        Pref.saveState("storage_permission_never_ask_pref", false)
        val grantReadVideo = PermissionUtils.isStoragePermissionGranted(applicationContext)
        setResult(Activity.RESULT_OK, Intent().putExtra("grant_read_video", grantReadVideo))
        finish()
    }

    /**
     * The dialog sets the result and finishes this activity itself: RESULT_FIRST_USER when it
     * opens the app's settings, RESULT_CANCELED on cancel.
     */
    private fun showPermissionRequestDialog() {
        if (supportFragmentManager.findFragmentByTag(DIALOG_TAG) == null) {
            PermissionRequestDialog.newInstance().show(supportFragmentManager, DIALOG_TAG)
        }
    }

    companion object {
        private const val DIALOG_TAG = "PermissionRequestDialog"
    }
}
