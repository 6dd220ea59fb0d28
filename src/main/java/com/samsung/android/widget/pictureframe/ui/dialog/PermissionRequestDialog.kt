/*
 * A dialog fragment that explains why media access is needed and offers to open this app's
 * settings page. onCreateDialog gets the requested permissions from the activity-scoped
 * ConfigureViewModel and maps them to permission groups through a fixed table. It collects the
 * matching system PermissionGroupInfo entries, then fills the rationale layout with the app name
 * in bold and the icon and label of the first group. The settings button opens app details, saves
 * the "goToSetting" state, sets RESULT_FIRST_USER and finishes the activity. The cancel button, or
 * cancelling the dialog, also finishes it.
 */
package com.samsung.android.widget.pictureframe.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageItemInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.ViewModelProvider

import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref
import com.samsung.android.widget.pictureframe.viewmodel.ConfigureViewModel

class PermissionRequestDialog : AppCompatDialogFragment() {
    /**
     * Filled by initPermissionGroupInfo and read by initPermissionRationaleView, so the first must
     * run before the second.
     */
    private val mPermissionGroupInfoList = ArrayList<PermissionGroupInfo>()

    private var mConfigureViewModel: ConfigureViewModel? = null

    /**
     * Both media permissions map to the same visual-media group, so they produce a single entry;
     * permissions missing from the table are ignored.
     */
    private val permissionGroup = hashMapOf(
        "android.permission.READ_MEDIA_IMAGES" to "android.permission-group.READ_MEDIA_VISUAL",
        "android.permission.READ_MEDIA_VIDEO" to "android.permission-group.READ_MEDIA_VISUAL"
    )

    /**
     * Maps each requested permission name through the table, keeping each group name once, then
     * keeps the system groups whose names are in that list. A NameNotFoundException for any
     * permission returns before anything is added, so no group is shown.
     */
    private fun initPermissionGroupInfo(mPermissionRequestList : ArrayList<String>) {
        val packageManager = requireContext().packageManager
        var permissionGroupInfos = packageManager.getAllPermissionGroups(PackageManager.GET_META_DATA)
        val groupNameList = ArrayList<String>()
        try {
            for (str in mPermissionRequestList) {
                val pi = packageManager.getPermissionInfo(str, PackageManager.GET_META_DATA)
                val s = permissionGroup[pi.name]
                // Removes duplicates: requesting both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO
                // yields one group name.
                if (!groupNameList.contains(s) && s != null) {
                    groupNameList.add(s)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("PermissionsReqDialog", "PackageManager NameNotFoundException e=" + e.message)
            return
        }
        // No mapped group means the list stays empty and the rationale view keeps its layout
        // defaults for icon and label.
        if (groupNameList.isEmpty()) {
            return
        }
        for (typeGroupInfo in permissionGroupInfos) {
            if (groupNameList.contains(typeGroupInfo.name)) {
                mPermissionGroupInfoList.add(typeGroupInfo)
            }
        }
    }

    /**
     * Sets the title with the app name in bold where it occurs, and fills the icon and label from
     * the first collected group.
     */
    private fun initPermissionRationaleView(view : View, requestList: ArrayList<String>) {
        val title = view.findViewById<TextView>(R.id.request_permission_rationale_title)

        val appName = getContext()?.resources!!.getString(R.string.app_name)
        var text : CharSequence = getContext()?.resources!!.getString(R.string.permissions_request_settings_popup_title_text)
        val index = text.indexOf(appName)
        // If the app name is not in the title string, the plain text is used. For example, a
        // 5-character name found at index 6 is bolded over 6 up to 11, end exclusive.
        if (index >= 0) {
            val spannableString = SpannableStringBuilder(text)
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                index,
                index + appName.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text = spannableString
        }
        title.text = text

        // Only the first group is shown, even if more were collected.
        if (mPermissionGroupInfoList.isNotEmpty()) {
            // show first permission
            var permissionInfo : PackageItemInfo = mPermissionGroupInfoList[0]
            val imageView = view.findViewById<ImageView>(R.id.request_permission_rationale_image)
            val textView  = view.findViewById<TextView>(R.id.request_permission_rationale_text)
            imageView.setImageDrawable(loadItemInfoIcon(permissionInfo))
            textView.text = permissionInfo.loadLabel(requireContext().packageManager)
        }
    }

    /**
     * Loads a drawable from another package's resources. Returns null when there is no package
     * manager, or when the package or resource is not found, after logging.
     */
    private fun loadDrawable(packageManager: PackageManager?, pkg: String, resId: Int): Drawable? {
        if (packageManager == null) {
            return null
        }
        try {
            return packageManager.getResourcesForApplication(pkg).getDrawable(resId, null)
        } catch (ex: Resources.NotFoundException) {
            Log.e("PermissionsReqDialog", "Couldn't get resource", ex)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("PermissionsReqDialog", "Couldn't get resource", e)
        }
        return null
    }

    private fun loadItemInfoIcon(itemInfo: PackageItemInfo?): Drawable? {
        if (itemInfo == null) {
            Log.i("PermissionsReqDialog", "loadItemInfoIcon(), PackageItemInfo is null")
            return null
        }
        // A positive icon value is a resource id in the item's package; otherwise the app's own
        // widget_inner_line drawable is used.
        if (itemInfo.icon > 0) {
            return loadDrawable(
                getContext()?.packageManager,
                itemInfo.packageName,
                itemInfo.icon
            )
        }
        return getContext()?.getDrawable(R.drawable.widget_inner_line)
    }

    override fun onAttach(context : Context) {
        super.onAttach(context)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling the dialog finishes the host activity without setting a result.
        activity?.finish()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()

        // Scoped to the activity, so it shares the view model instance with the host activity.
        mConfigureViewModel = ViewModelProvider(activity).get(
            ConfigureViewModel::class.java)

        val requestPermissionList = mConfigureViewModel!!.getRequestPermissionList(requireActivity())

        initPermissionGroupInfo(requestPermissionList)

        // Inflated without a parent because the AlertDialog hosts the view through setView.
        val view = requireActivity().layoutInflater.inflate(R.layout.request_permission_rationale_popup, null, false)

        initPermissionRationaleView(view, requestPermissionList)

        return AlertDialog.Builder(activity)
            .setView(view)
            .setPositiveButton(R.string.settings) { di, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                val context = getContext()
                // The package URI points the settings screen at this app's details page.
                intent.data = Uri.fromParts("package",context?.getPackageName(), null)
                val args = Bundle()
                args.putString(":settings:fragment_args_key", "permission_settings")
                intent.putExtra(":settings:show_fragment_args", args)
                try {
                    // If no activity handles the intent, it is only logged; the dialog still
                    // dismisses and the activity still finishes.
                    getContext()?.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e("PermissionsReqDialog", "Activity not found", e)
                }

                di.dismiss()

                // Records that the settings path was taken.
                Pref.saveState("goToSetting", true)

                // RESULT_FIRST_USER sets the settings path apart from the cancel button, which
                // returns RESULT_CANCELED.
                getActivity()?.setResult(Activity.RESULT_FIRST_USER, Intent())
                getActivity()?.finish()
            }
            .setNegativeButton(R.string.cancel) { di, _ ->
                di.dismiss()
                getActivity()?.setResult(Activity.RESULT_CANCELED, Intent())
                getActivity()?.finish()
            }
            .create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any dialog that is still showing when the fragment is destroyed.
        dialog?.dismiss()
    }

    companion object {
        fun newInstance(): PermissionRequestDialog {
            return PermissionRequestDialog()
        }
    }
}
