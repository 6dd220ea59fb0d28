/*
 * Builds and drives the settings screen for one picture-frame widget, keeping every choice in an
 * activity-scoped SettingViewModel and asking the host activity, through SettingActivityCallback,
 * to redraw its previews. onCreate loads the preference XML, wires listeners and pushes the stored
 * view-model values into each preference, and the summaries are refreshed last. Picking content
 * follows one path: a click on the change-picture preference opens WidgetTypeDialog, the chosen
 * type launches one of three pickers registered at construction, and onActivityResultReceived
 * routes the result to a setChosen method. That method records the pending type and count and
 * refreshes the summaries and preview. The background block (switch, color, opacity) is on screen
 * only for scale type 1 when the view model supports scale types, and onResume rechecks permission
 * and rewrites affected widgets off the main thread.
 */
package com.samsung.android.widget.pictureframe.ui.fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.BadParcelableException
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.glance.oneui.common.AppWidgetSize
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.seslSetFadingEdgeEnabled
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.activity.OpenSourceActivity
import com.samsung.android.widget.pictureframe.data.DbUtils
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.helper.GlanceWidgetHelper
import com.samsung.android.widget.pictureframe.helper.ConfigureHelper
import com.samsung.android.widget.pictureframe.logger.AnalyticsId
import com.samsung.android.widget.pictureframe.logger.AnalyticsLogger
import com.samsung.android.widget.pictureframe.ui.dialog.WidgetTypeDialog
import com.samsung.android.widget.pictureframe.ui.dialog.WidgetTypeListener
import com.samsung.android.widget.pictureframe.ui.view.BackgroundColorListener
import com.samsung.android.widget.pictureframe.ui.view.BackgroundColorPreference
import com.samsung.android.widget.pictureframe.ui.view.BackgroundShapePreference
import com.samsung.android.widget.pictureframe.ui.view.BackgroundSwitchPreference
import com.samsung.android.widget.pictureframe.ui.view.OpenSourcePreference
import com.samsung.android.widget.pictureframe.ui.view.ScaleTypePreference
import com.samsung.android.widget.pictureframe.ui.view.SeekbarColorPreference
import com.samsung.android.widget.pictureframe.ui.view.SpacePreference
import com.samsung.android.widget.pictureframe.util.IntentUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref
import com.samsung.android.widget.pictureframe.util.SeekbarLevel
import com.samsung.android.widget.pictureframe.util.SystemUi
import com.samsung.android.widget.pictureframe.utils.WidgetUtils
import com.samsung.android.widget.pictureframe.viewmodel.SettingViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the click listener for the change-picture preference and as the BackgroundColorListener
 * handed to the opacity seekbar, so seekbar moves arrive in updateBackgroundAlphaPreview.
 */
class PreferencesFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener, BackgroundColorListener {
    private val TAG: String = "PreferencesFragment"
    /**
     * Blocks a second WidgetTypeDialog while one is open; it is set on the first click and cleared
     * by the dialog's setWidgetType and popupDismissed callbacks.
     */
    private var mIsPerformed: Boolean = false
    private var mScaleTypeSelected: Int = 0
    /**
     * Obtained from the activity's ViewModelProvider in onCreate, so it is shared with the host;
     * every listener and init method reads it and must not run before onCreate.
     */
    private lateinit var mSettingViewModel: SettingViewModel
    /**
     * The following lateinit fields are filled by initPreferences through unchecked casts, which
     * fail if a key is missing from the XML or has another preference type.
     */
    private lateinit var mBgBlockCategory: PreferenceCategory
    private lateinit var mSwitchPreference: BackgroundSwitchPreference
    private lateinit var mOpenSourcePreference: OpenSourcePreference
    private lateinit var mBgColorPreference: BackgroundColorPreference
    private lateinit var mSeekBarPreference: SeekbarColorPreference
    /**
     * Set in onAttach only when the host implements the callback and cleared in onDetach; every
     * use goes through ?. so a missing host just skips the refresh.
     */
    private var mSettingActivityCallback: SettingActivityCallback? = null

    private val mScaleTypeItemClickListener: AdapterView.OnItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adopterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // The spinner position is the scale type itself, e.g. position 1 selects scale
                // type 1, which is the only type that shows the background block.
                mScaleTypeSelected = position
                mSettingViewModel.scaleType = mScaleTypeSelected
                val eventValue: String =
                    "[Detail] Layout\n" + AnalyticsId.Detail.getScaleType(mScaleTypeSelected)
                if (eventValue.isNotEmpty()) {
                    AnalyticsLogger.getInstance()
                        .postLog(
                            AnalyticsId.Screen.PICTURE_FRAME_SETTING.toString(),
                            AnalyticsId.Event.DISPLAY_METHOD.toString(),
                            eventValue
                        )
                } else {
                    Log.e(
                        TAG, "onItemSelected: Analytic log send failed scaletype invalid "
                                + mScaleTypeSelected
                    )
                }
                // Order matters: the summary and the background-block visibility both read
                // viewModel.scaleType, which was assigned above, and the previews redraw only
                // after the layout is settled.
                updateScaleTypeSummary()
                updateBackgroundLayoutVisibility()
                mSettingActivityCallback?.updateBackgroundPreview()
                mSettingActivityCallback?.updatePreview(true, false)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

    /**
     * Handles the background color spinner; the position is the color index and is stored both in
     * the preference and the view model.
     */
    private val mBGColorSelectListener: AdapterView.OnItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adopterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                mBgColorPreference.setSelectedItem(position)
                mSettingViewModel.bgColor = position
                updateBgColorSummary()
                // The seekbar receives the same color index so its opacity track matches the
                // chosen color; the analytics call after it reads viewModel.bgColor, so it must
                // follow the assignment.
                mSeekBarPreference.setBackgroundOpacityColor(position)
                postSALogBackgroundColorChange()
                mSettingActivityCallback?.updateBackgroundPreview()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

    /**
     * Handed to the background switch; each toggle stores bgEnable and shows or hides the color
     * and opacity preferences through updateBGBlock.
     */
    private val mBackgroundSwitchListener: (Boolean) -> Unit = { enabled ->
        updateBGBlock(mBgBlockCategory, enabled)
    }

    /**
     * Shared change listener attached to the opacity seekbar and to the shape preference,
     * dispatching on the preference key; every branch returns true, so the new value is accepted.
     */
    private val mPrefChangeListener: Preference.OnPreferenceChangeListener =
        Preference.OnPreferenceChangeListener { preference, newValue ->
            Log.i(TAG, "Background Color: " + preference.key)
            when (preference.key) {
                "preference_background_seekbar_alpha" -> {
                    // bgAlpha is later used as an index into SeekbarLevel.SEEKBAR_VALUE by
                    // postSALogOpacityChange, so it is stored before logging.
                    mSettingViewModel.bgAlpha = newValue as Int
                    mSettingActivityCallback?.updateBackgroundPreview()
                    postSALogOpacityChange()
                    return@OnPreferenceChangeListener true
                }

                "preference_background_shape" -> {
                    mSettingViewModel.bgShape = newValue as Int
                    // A new shape makes updateScaleTypeLayout re-read supportScaleType and the
                    // background-block visibility before both previews are redrawn.
                    updateScaleTypeLayout()
                    mSettingActivityCallback?.updateBackgroundPreview()
                    mSettingActivityCallback?.updatePreview(true, true)
                    return@OnPreferenceChangeListener true
                }

                "preference_background_color" -> {
                    mSettingViewModel.bgColor = newValue as Int
                    mSettingActivityCallback?.updateBackgroundPreview()
                    postSALogBackgroundColorChange()
                    return@OnPreferenceChangeListener true
                }

                else -> {
                    Log.w(TAG, "Background Color: do nothing - key: " + preference.key)
                    return@OnPreferenceChangeListener true
                }
            }
        }

    // Picker launchers by widget type: 2 albums, 3 images, 4 stories
    private val mAlbumActivityResultLauncher: ActivityResultLauncher<Intent> = activityResultLauncher(2)
    /**
     * All three launchers are field initializers so they register during construction, as the
     * Activity Result API requires registration before the fragment is created; each one carries
     * its widget type into the shared result handler.
     */
    private val mImageActivityResultLauncher: ActivityResultLauncher<Intent> = activityResultLauncher(3)
    private val mStoryActivityResultLauncher: ActivityResultLauncher<Intent> = activityResultLauncher(4)

    /**
     * Returning false tells the preference framework not to accept the new value for any
     * preference using this listener.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean = false

    /**
     * Only the change-picture key opens the dialog; the return value reports the click as handled
     * while the flag is set.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        if (!mIsPerformed) {
            mIsPerformed = true
            if ("preference_change_picture" == preference.key && activity != null) {
                Log.i(TAG, "add images")
                val existStory: Boolean = DbUtils.checkExistStory()
                // Stories-only mode is requested only when the widget type supports stories and at
                // least one story exists; if either check is false the dialog gets false.
                val showOnlyStories: Boolean =
                    WidgetUtils.supportShowStory(mSettingViewModel.type) && existStory
                val dialog = WidgetTypeDialog.newInstance(showOnlyStories)
                dialog.setOnClickListener(object : WidgetTypeListener {
                    override fun setWidgetType(widgetType: Int) {
                        // The type is applied before the flag is cleared, so a picker launched by
                        // setType is already on its way when clicks are accepted again.
                        setType(widgetType)
                        mIsPerformed = false
                    }

                    override fun popupCanceled() {
                    }

                    override fun popupDismissed() {
                        mIsPerformed = false
                    }
                })
                // Shown on childFragmentManager so the dialog belongs to this fragment rather than
                // to the activity.
                dialog.show(childFragmentManager, "WidgetTypeDialog")
            }
        }
        return mIsPerformed
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from a permission prompt or another app re-evaluates
        // permission each time.
        checkDefaultPermission()
    }

    /**
     * Loads the XML and caches the lateinit preferences; onCreate calls it first because every
     * later init step uses these fields or findPreference.
     */
    private fun initPreferences() {
        addPreferencesFromResource(R.xml.widget_preference_fragment)

        mBgBlockCategory = findPreference<Preference>("background_block_category") as PreferenceCategory
        mSwitchPreference = findPreference<Preference>("pref_background_enabled") as BackgroundSwitchPreference
        mOpenSourcePreference =
            findPreference<Preference>("preference_open_source_licence") as OpenSourcePreference
        mBgColorPreference = findPreference<Preference>("preference_background_color") as BackgroundColorPreference
        mSeekBarPreference =
            findPreference<Preference>("preference_background_seekbar_alpha") as SeekbarColorPreference

        // The !! requires these keys to exist in the XML; a missing key throws here.
        findPreference<Preference>("preference_change_picture")!!.onPreferenceClickListener = this
        // Rejects the framework's own value change and only refreshes the summary; the real
        // selection arrives through mScaleTypeItemClickListener.
        findPreference<Preference>("preference_scale_type")!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, _ ->
                updateScaleTypeSummary()
                false
            }
        mSwitchPreference.setOnToggleChanged(mBackgroundSwitchListener)

        // The host is told updateFinisActivityStatus(false) before leaving the screen, the same
        // call made before each picker launch in setType.
        mOpenSourcePreference.setOnButtonClicked {
            mSettingActivityCallback?.updateFinisActivityStatus(false)
            val intent = Intent(context, OpenSourceActivity::class.java)
            // media_data_size is null when originalMediaData is null.
            intent.putExtra("appWidgetId", mSettingViewModel.widgetId)
            intent.putExtra(
                "media_data_size",
                mSettingViewModel.originalMediaData?.size()
            )
            startActivity(intent)
        }

        // Starts out rejecting every shape change; initBackgroundShapePref, which onCreate runs
        // right after this, replaces it with mPrefChangeListener when shape selection is
        // supported.
        findPreference<Preference>("preference_background_shape")!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, _ -> false }
    }

    /**
     * The listener is attached before the stored scale type is selected, and the spinner layout is
     * enabled only when the view model supports scale types; a preference of another type is
     * skipped.
     */
    private fun initScaleTypePref() {
        val preference: Preference? = findPreference("preference_scale_type")
        if (preference is ScaleTypePreference) {
            preference.setOnItemSelectedListener(mScaleTypeItemClickListener)
            preference.setSelectedItem(mSettingViewModel.scaleType)
            preference.setLayoutEnabled(mSettingViewModel.supportScaleType())
        }
    }

    /**
     * Syncs the background switch only for scale type 1 with an attached activity and scale-type
     * support; bgEnable 1 means on. Example: scale type 1 and bgEnable 0 turn the switch off and
     * hide the color and opacity preferences; any other scale type leaves them untouched.
     */
    private fun initBackgroundCategory() {
        var enableTempBG: Boolean = false
        if (mSettingViewModel.scaleType == 1) {
            activity?.let {
                if (mSettingViewModel.supportScaleType()) {
                    enableTempBG = (mSettingViewModel.bgEnable == 1)
                    mSwitchPreference.setEnable(enableTempBG)
                    mSwitchPreference.setOnToggleChanged(mBackgroundSwitchListener)
                    updateBackgroundColorPreferences(mBgBlockCategory, enableTempBG)
                }
            }
        }
    }

    /**
     * Pushes the stored color and alpha into both preferences; it runs from onCreate and again
     * from updateBGBlock after each toggle, re-registering the same listeners each time.
     */
    private fun initBackgroundColorPref() {
        val bgColorPreference: Preference? = findPreference(
            "preference_background_color"
        )
        if (bgColorPreference is BackgroundColorPreference) {
            bgColorPreference.setSelectedItem(mSettingViewModel.bgColor)
            bgColorPreference.setOnItemSelectedListener(mBGColorSelectListener)
        }

        val tempSeekBarPreference: Preference? = findPreference(
            "preference_background_seekbar_alpha"
        )
        if (tempSeekBarPreference is SeekbarColorPreference) {
            tempSeekBarPreference.setAlphaPreference(mSettingViewModel.bgAlpha)
            tempSeekBarPreference.setBackgroundOpacityColor(mSettingViewModel.bgColor)
            // Seekbar moves come back through updateBackgroundAlphaPreview, which only stores
            // alpha and redraws; mPrefChangeListener additionally logs analytics.
            tempSeekBarPreference.setSeekbarChangeListener(this)
            tempSeekBarPreference.onPreferenceChangeListener =
                mPrefChangeListener
        }
    }

    private fun initBackgroundShapePref() {
        // The shape category is shown only when supportShapePref holds; otherwise the whole
        // category is hidden, and its key must exist because of the !!.
        if (supportShapePref()) {
            val tempShapePreference: Preference? = findPreference(
                "preference_background_shape"
            )
            if (tempShapePreference is BackgroundShapePreference) {
                tempShapePreference.setShapePreferenceSelected(mSettingViewModel.bgShape)
                tempShapePreference.onPreferenceChangeListener =
                    mPrefChangeListener
            }
        } else {
            val preference: PreferenceCategory? = findPreference("background_shape_category")
            preference!!.isVisible = false
        }
    }

    private fun openAlbumsPicker() {
        try {
            var listIds: String? = null
            // Preselect the current albums only when the widget already shows albums
            if (mSettingViewModel.widgetType == 2 || mSettingViewModel.widgetType == 100) {
                listIds = mSettingViewModel.mediaData?.listIds
            }
            // A missing picker app raises ActivityNotFoundException, which is only logged; the
            // host was already told updateFinisActivityStatus(false) in setType.
            mAlbumActivityResultLauncher.launch(IntentUtils.getAlbumIntent(listIds))
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, e.message)
        }
    }

    private fun openImagesPicker() {
        try {
            var listIds: String? = null
            // The current image ids are preselected only when the widget already shows images
            // (type 3).
            if (mSettingViewModel.widgetType == 3) {
                listIds = mSettingViewModel.mediaData?.listIds
            }
            mImageActivityResultLauncher.launch(IntentUtils.getImageIntent(listIds))
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, e.message)
        }
    }

    private fun openStoriesPicker() {
        try {
            var listIds: String? = null
            // The current story ids are preselected only when the widget already shows stories
            // (type 4).
            if (mSettingViewModel.widgetType == 4) {
                listIds = mSettingViewModel.mediaData?.listIds
            }
            mStoryActivityResultLauncher.launch(IntentUtils.getStoriesIntent(listIds))
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "openStoriesPicker failed : " + e.message)
        }
    }

    /**
     * Posts an event for the fit-to-widget screen with no detail value.
     */
    private fun postLog(eventId: AnalyticsId.Event) {
        AnalyticsLogger.getInstance()
            .postLog(AnalyticsId.Screen.PICTURE_FRAME_SETTING_FIT_TO_WIDGET.toString(), eventId.toString())
    }

    private fun postSALogBackgroundColorChange() {
        // Color index 1 logs the black event and 2 the white event; any other value, 0 included,
        // logs the match-phone event.
        when (mSettingViewModel.bgColor) {
            1 -> postLog(AnalyticsId.Event.BACKGROUND_COLOR_BLACK)
            2 -> postLog(AnalyticsId.Event.BACKGROUND_COLOR_WHITE)
            else -> postLog(AnalyticsId.Event.MATCH_PHONE_SETTING)
        }
    }

    private fun postSALogOpacityChange() {
        // bgAlpha must be a valid index into SeekbarLevel.SEEKBAR_VALUE; the value found there is
        // logged inside the percent text.
        AnalyticsLogger.getInstance().postLog(
            AnalyticsId.Screen.PICTURE_FRAME_SETTING_FIT_TO_WIDGET.toString(),
            AnalyticsId.Event.BACKGROUND_OPACITY_CHANGE.toString(),
            "[Detail] Layout selected value (" +
                    SeekbarLevel.SEEKBAR_VALUE[mSettingViewModel.bgAlpha] + "%)"
        )
    }

    /**
     * Types 2, 3 and 4 launch the matching picker and 5 applies all stories at once with no
     * picker; any other type changes nothing but is still logged.
     */
    private fun setType(type: Int) {
        Log.i(TAG, "setType : $type")
        when (type) {
            2 -> {
                mSettingActivityCallback?.updateFinisActivityStatus(false)
                openAlbumsPicker()
            }

            3 -> {
                mSettingActivityCallback?.updateFinisActivityStatus(false)
                openImagesPicker()
            }

            4 -> {
                mSettingActivityCallback?.updateFinisActivityStatus(false)
                openStoriesPicker()
            }

            5 -> addAllStories()
        }
        val eventValue: String =
            "[Detail] Image to show\n" + AnalyticsId.Detail.getWidgetType(type)
        if (eventValue.isNotEmpty()) {
            AnalyticsLogger.getInstance()
                .postLog(
                    AnalyticsId.Screen.PICTURE_FRAME_SETTING.toString(),
                    AnalyticsId.Event.IMAGES_TO_SHOW.toString(), eventValue
                )
        } else {
            Log.e(TAG, "setType: Analytics log send failed widgetType invalid: $type")
        }
    }

    private fun addAllStories() {
        // The old pending type is kept before being overwritten, so setActivityResultForAllStories
        // can tell whether all stories were already chosen.
        val previousType: Int = mSettingViewModel.tempWidgetType
        mSettingViewModel.tempWidgetType = 5
        setActivityResultForAllStories(previousType)
    }

    /**
     * Shared tail for image and story results. The view model's pending data is replaced first,
     * then the host re-attaches its data-load listener, and only then are summaries and layout,
     * which read the view model, refreshed before the preview redraws.
     */
    private fun setActivityResult(
        cloudServerIdList: List<String>?,
        mediaIdList: List<Int>?,
    ) {
        Log.i(TAG, "---> onActivityResult: PrefsFragment")
        mSettingViewModel.updateTempData(cloudServerIdList, mediaIdList)
        mSettingActivityCallback?.setDataLoadListenerViewModel()
        updatePictureSummary()
        updateScaleTypeLayout()
        mSettingActivityCallback?.updatePreview(true, false)
    }

    private fun setActivityResultForAlbum(
        selectedVirtualAlbums: List<Int>?,
        selectedAlbums: List<Int>?,
    ) {
        Log.i(TAG, "---> onActivityResult: PrefsFragment")
        // Same sequence as setActivityResult, but the view model gets separate virtual-album and
        // album id lists.
        mSettingViewModel.updateTempAlbumData(selectedVirtualAlbums, selectedAlbums)
        mSettingActivityCallback?.setDataLoadListenerViewModel()
        updatePictureSummary()
        updateScaleTypeLayout()
        mSettingActivityCallback?.updatePreview(true, false)
    }

    private fun setActivityResultForAllStories(sourceWidgetType: Int) {
        Log.i(TAG, "---> setActivityResultForAllStories: PrefsFragment")
        // Null lists are passed because all stories are taken without an explicit selection.
        mSettingViewModel.updateTempData(null, null)
        mSettingActivityCallback?.setDataLoadListenerViewModel()
        updatePictureSummary()
        updateScaleTypeLayout()

        // The preview is redrawn only on a change of type. Example: pending type 3 before choosing
        // all stories redraws it, while choosing all stories twice (previous type 5) does not.
        if (sourceWidgetType != 5) {
            mSettingActivityCallback?.updatePreview(true, false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the callback leaves the field null, which silently
        // disables every preview and permission request.
        if (context is SettingActivityCallback) {
            mSettingActivityCallback = context
        }
    }

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        // Fading edges are recomputed with the default rates, and the space preference refresh is
        // posted so it runs after the list has been laid out with the new configuration.
        updateFadingEdgeEnabled()
        val spacePref: SpacePreference? = findPreference("space_preference")
        listView.post { spacePref?.refresh() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "created")
        // The view model must exist before any init step, since all of them read it. The init
        // order then matters: preferences are cached first, shape and scale type are wired before
        // the background block that depends on scale type, and summaries are filled last from the
        // settled values.
        mSettingViewModel = ViewModelProvider(requireActivity())[SettingViewModel::class.java]

        initPreferences()
        initBackgroundShapePref()
        initScaleTypePref()
        initBackgroundCategory()
        initBackgroundColorPref()
        updateScaleTypeLayout()
        updatePictureSummary()
        updateScaleTypeSummary()
        updateBgColorSummary()
    }

    /**
     * Left empty; the preferences are added in onCreate through initPreferences instead.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }

    override fun onDetach() {
        super.onDetach()
        mSettingActivityCallback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView: ListView? = view.findViewById(android.R.id.list)
        listView?.divider = null
        // Tablet-specific side padding is applied only on tablets; the ListView lookup is
        // null-safe.
        if (SystemUi.isTabletDevice(requireContext())) {
            updateRecyclerViewLayout()
        }
        updateFadingEdgeEnabled()
        updateSpacePreference(view)
    }

    /**
     * Only stores alpha and redraws the background preview, with no analytics.
     */
    override fun updateBackgroundAlphaPreview(alpha: Int) {
        mSettingViewModel.bgAlpha = alpha
        mSettingActivityCallback?.updateBackgroundPreview()
    }

    /**
     * Each fading-edge length is its dimension times a rate. Example: a bottom dimension of 40px
     * with navBarRate 0.5 gives 20, and the default statusBarRate of 0 makes the top edge 0; toInt
     * truncates fractions. Landscape tablets turn fading edges off entirely.
     */
    fun updateFadingEdgeEnabled(statusBarRate: Float = 0f, navBarRate: Float = 1f) {
        val topLength: Float = resources
            .getDimensionPixelSize(R.dimen.sesl_fading_edge_top_height) * statusBarRate
        val bottomLength: Float = resources
            .getDimensionPixelSize(R.dimen.sesl_fading_edge_extra_bottom_height) * navBarRate
        if (SystemUi.isLandscapeOrientation(requireContext())
            && SystemUi.isTabletDevice(requireContext())
        ) {
            listView.seslSetFadingEdgeEnabled(false)
        } else {
            listView.seslSetFadingEdgeEnabled(true, topLength.toInt(), bottomLength.toInt())
        }
    }

    fun updatePictureSummary() {
        // albumCount feeds the plural for every widget type, not only for albums.
        val count: Int = mSettingViewModel.albumCount
        val summaryText: String = getSummaryText(mSettingViewModel.widgetType, count)
        val preference: Preference? = findPreference("preference_change_picture")
        // The title is set again on each refresh, together with the colored summary.
        preference?.setTitle(R.string.images_to_show)
        preference?.summary = getHtmlFormatSummary(summaryText)
    }

    private fun updateSpacePreference(view: View) {
        val spacePref: SpacePreference? = findPreference("space_preference")
        if (spacePref != null) {
            // Insets can be read only after layout. If the view has not been laid out yet, a
            // one-shot layout listener, removed on its first call, does the same work later.
            if (view.isLaidOut && !view.isLayoutRequested) {
                val insets: WindowInsetsCompat? =
                    ViewCompat.getRootWindowInsets(requireView())
                val navBarInsets: Insets? =
                    insets?.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars())
                if (navBarInsets != null) {
                    // The bottom inset is used first, then left, then right, covering a bar docked
                    // at the side. Example: bottom 0, left 0 and right 48 give 48.
                    var height: Int = navBarInsets.bottom
                    if (height <= 0) {
                        height = navBarInsets.left
                        if (height <= 0) {
                            height = navBarInsets.right
                        }
                    }
                    spacePref.setNavBarHeight(height)
                    spacePref.refresh()
                }
            } else {
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        val insets: WindowInsetsCompat? =
                            ViewCompat.getRootWindowInsets(requireView())
                        val navBarInsets: Insets? =
                            insets?.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars())
                        if (navBarInsets != null) {
                            var height: Int = navBarInsets.bottom
                            if (height <= 0) {
                                height = navBarInsets.left
                                if (height <= 0) {
                                    height = navBarInsets.right
                                }
                            }
                            spacePref.setNavBarHeight(height)
                            spacePref.refresh()
                        }
                    }
                })
            }
        }
    }

    /**
     * Landscape uses the start padding on both sides; otherwise fold devices get the regular end
     * padding and other tablets the tablet value, again on both sides.
     */
    fun updateRecyclerViewLayout() {
        val margin: Int = if (SystemUi.isFoldDevice(requireContext())) {
            resources.getDimensionPixelSize(R.dimen.widget_setting_recycler_view_padding_end)
        } else {
            resources.getDimensionPixelSize(R.dimen.widget_setting_recycler_view_padding_end_tablet)
        }
        if (SystemUi.isLandscapeOrientation(requireContext())) {
            val left: Int = resources
                .getDimensionPixelSize(R.dimen.widget_setting_recycler_view_padding_start)
            listView.setPadding(left, 0, left, 0)
        } else {
            listView.setPadding(margin, 0, margin, 0)
        }
    }

    private fun updateScaleTypeSummary() {
        val scaleType: Int = mSettingViewModel.scaleType
        // Scale types 0, 1 and 2 each map to their own summary string.
        val summary: String? = when (scaleType) {
            0 -> getString(R.string.scale_type_default)
            1 -> getString(R.string.scale_type_one)
            2 -> getString(R.string.scale_type_second)
            else -> null
        }

        val preference: Preference? = findPreference("preference_scale_type")
        if (preference != null) {
            preference.summary = getHtmlFormatSummary(summary!!)
        }
    }

    /**
     * Wraps the registration so the captured targetWidgetType tells the shared handler which
     * picker answered.
     */
    private fun activityResultLauncher(targetWidgetType: Int): ActivityResultLauncher<Intent> {
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            onActivityResultReceived(targetWidgetType, result)
        }
    }

    private fun onActivityResultReceived(targetWidgetType: Int, result: ActivityResult) {
        Log.i(TAG, "onActivityResult { ${result}.resultCode}")
        // Only RESULT_OK is processed, so a cancelled picker leaves the pending selection as it
        // was. Type 2 goes to albums and 3 to images; the else branch covers 4, the only other
        // type registered.
        if (result.resultCode == Activity.RESULT_OK) {
            when (targetWidgetType) {
                2 -> setChosenAlbumPhotos(result.data)
                3 -> setChosenPhotos(result.data)
                else -> setChosenStory(result.data)
            }
        } else {
            Log.i(TAG, "Result is not ok : ${result}.resultCode")
        }
    }

    /**
     * The album ids and the count are read independently; the count defaults to 0, and the
     * isAlbumsPicker flag is saved only when it is above 0.
     */
    private fun setChosenAlbumPhotos(data: Intent?) {
        val selectedAlbums: ArrayList<Int>? =
            data?.getIntegerArrayListExtra("album_multi_ids")
        val selectedVirtualAlbums: ArrayList<Int>? =
            data?.getIntegerArrayListExtra("virtual_album_multi_ids")
        var selectedCount = 0
        if (data != null) {
            try {
                selectedCount = data.getIntExtra("selectedCount", 0)
                if (selectedCount > 0) {
                    Pref.saveState("isAlbumsPicker", true)
                }
            } catch (e: BadParcelableException) {
                Log.e(TAG, "failed to get album data : " + e.message)
            }
        }

        val selectedAlbumSize: Int? = selectedAlbums?.size
        val selectedVirtualAlbumSize: Int? = selectedVirtualAlbums?.size

        Log.i(
            TAG,
            "selected albums: " + selectedAlbumSize + ", virtual: " + selectedVirtualAlbumSize + ", count : " + selectedCount
        )
        // Runs even when data is null, recording type 2 with a count of 0 and null lists.
        setTempWidget(2, selectedCount)
        setActivityResultForAlbum(selectedVirtualAlbums, selectedAlbums)
    }

    private fun setChosenPhotos(data: Intent?) {
        if (data != null) {
            try {
                // A null or empty list changes nothing; otherwise the list size becomes the
                // pending count before the URIs are resolved.
                val uris: ArrayList<Uri>? = data.getSerializableExtra("selectedItems") as ArrayList<Uri>?
                if (uris != null && uris.isNotEmpty()) {
                    Log.v(TAG, "Selected Items Count From Pictures: " + uris.size)
                    setTempWidget(3, uris.size)
                    // The callback hands the resolved cloud-server ids and media ids to
                    // setActivityResult, which applies them to the view model.
                    ConfigureHelper.getMediaIdFromUri(uris) { cloudServerIdList, mediaIdList ->
                        setActivityResult(cloudServerIdList, mediaIdList)
                    }
                }
            } catch (e: BadParcelableException) {
                Log.e(TAG, e.message)
            }
        }
    }

    /**
     * Story album ids are passed as the media id list with no cloud-server ids; the count defaults
     * to 0 when missing.
     */
    private fun setChosenStory(data: Intent?) {
        val selectedAlbums: ArrayList<Int>? =
            data?.getIntegerArrayListExtra("story_album_ids")
        var selectedCount = 0
        if (data != null) {
            try {
                selectedCount = data.getIntExtra("selectedCount", 0)
            } catch (e: BadParcelableException) {
                Log.e(TAG, e.message)
            }
        }

        val selectedAlbumSize: Int? = selectedAlbums?.size

        Log.i(TAG, "selected stories: " + selectedAlbumSize + ", count : " + selectedCount)
        setTempWidget(4, selectedCount)
        setActivityResult(null, selectedAlbums)
    }

    /**
     * Records the pending widget type and item count in the view model, ahead of the data update
     * that follows each call.
     */
    private fun setTempWidget(type: Int, selectedCount: Int) {
        mSettingViewModel.tempWidgetType = type
        mSettingViewModel.tempItemCount = selectedCount
    }

    /**
     * Types 2 and 100 use the albums plural, 4 the stories plural and 5 a fixed string; everything
     * else, type 3 included, uses the images plural. The count both selects the plural form and
     * fills the number, e.g. count 1 gives the singular form.
     */
    private fun getSummaryText(type: Int, count: Int): String {
        val summaryText: String = when (type) {
            2, 100 -> {
                resources.getQuantityString(R.plurals.albums_added, count, count)
            }

            4 -> {
                resources.getQuantityString(R.plurals.stories_added, count, count)
            }

            5 -> {
                getString(R.string.add_all_stories)
            }

            else -> {
                resources.getQuantityString(R.plurals.images_added, count, count)
            }
        }
        return summaryText
    }

    private fun getHtmlFormatSummary(summary: String): CharSequence {
        // The summary is wrapped in a font tag carrying the resolved color and parsed in legacy
        // HTML mode; the summary text is inserted without escaping.
        val summaryColor: Int =
            resources.getColor(R.color.color_selected_preference, null)
        val summaryFormat: String = "<font color=\"$summaryColor\">$summary</font>"
        return Html.fromHtml(summaryFormat, Html.FROM_HTML_MODE_LEGACY)
    }

    private fun updateBgColorSummary() {
        val tempBgColorId: Int = mSettingViewModel.bgColor
        // Color index 1 shows the light string and 2 the dark string; any other value shows a
        // match-setting string chosen by the tablet system-property check.
        val bgColorId: Int = when (tempBgColorId) {
            1 -> R.string.frame_background_color_light
            2 -> R.string.frame_background_color_dark
            else -> if (SystemUi.isTabletBySystemProperties()) {
                R.string.frame_background_match_tablet_setting
            } else {
                R.string.frame_background_match_phone_setting
            }
        }
        // The !! below requires an attached context; the call throws when the fragment is
        // detached.
        val summary: String? = context?.getString(bgColorId)
        mBgColorPreference.summary = getHtmlFormatSummary(summary!!)
    }

    /**
     * Stores 1 or 0, updates visibility, re-pushes the color and alpha values and then redraws the
     * background preview.
     */
    private fun updateBGBlock(bgBlockCategory: PreferenceCategory, enabled: Boolean) {
        mSettingViewModel.bgEnable = if (enabled) 1 else 0
        updateBackgroundColorPreferences(bgBlockCategory, enabled)
        initBackgroundColorPref()
        mSettingActivityCallback?.updateBackgroundPreview()
    }

    /**
     * Only the color and opacity preferences change visibility; the category itself stays on
     * screen.
     */
    private fun updateBackgroundColorPreferences(
        backgroundColorCategory: PreferenceCategory,
        visible: Boolean,
    ) {
        mSeekBarPreference.isVisible = visible
        mBgColorPreference.isVisible = visible
    }

    private fun updateBackgroundLayoutVisibility() {
        val supportScaleType: Boolean = mSettingViewModel.supportScaleType()
        // Returns early when the XML has no preference with the prefScreen key.
        val prefScreen: PreferenceGroup? = findPreference<PreferenceScreen>("prefScreen")
        if (prefScreen == null) {
            return
        }
        if (mSettingViewModel.scaleType == 1
            && activity != null && supportScaleType
        ) {
            // Removing before adding means the category ends up on the screen exactly once whether
            // or not it was already there, and initBackgroundCategory then re-syncs the switch
            // with the view model.
            prefScreen.removePreference(mBgBlockCategory)
            prefScreen.addPreference(mBgBlockCategory)
            initBackgroundCategory()
        } else {
            prefScreen.removePreference(mBgBlockCategory)
        }
    }

    private fun updateScaleTypeLayout() {
        val supportScaleType: Boolean = mSettingViewModel.supportScaleType()
        val preference: Preference? = findPreference("preference_scale_type")
        if (preference != null) {
            preference.isEnabled = supportScaleType
            (preference as ScaleTypePreference).setLayoutEnabled(supportScaleType)
        }
        updateBackgroundLayoutVisibility()
    }

    /**
     * True only when the widget's size equals AppWidgetSize.Medium and its type supports the
     * playful shape; a null context or size gives false.
     */
    private fun supportShapePref(): Boolean {
        val size: AppWidgetSize? = context?.let {
            WidgetUtils.getWidgetSize(
                it, mSettingViewModel.widgetId
            )
        }
        val mediumSize: AppWidgetSize = AppWidgetSize.Medium
        return size?.equals(mediumSize) == true
                && WidgetUtils.typeSupportPlayfulShape(mSettingViewModel.type)
    }

    fun checkDefaultPermission() {
        val context: Context = requireContext()
        // On missing permission, the widgets are rewritten in the background and the host is asked
        // for permission; launch returns at once, so the request does not wait for that work.
        if (mSettingViewModel.noPermission(context)) {
            updateToNoPermission(requireContext())
            mSettingActivityCallback?.requestPermission()
        }
    }

    private fun updateToNoPermission(context: Context) {
        // Tied to the view lifecycle, so the work is cancelled if the view is destroyed; onResume
        // runs after the view exists, so viewLifecycleOwner is available here. Database reads and
        // widget updates run on Dispatchers.IO.
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val widgetIds: List<Int>? = LocalDbUtils.getAllNeedUpdateToNoPermissionWidgetIds()
                // A null id list means there is nothing to update.
                if (widgetIds == null) {
                    return@withContext
                }
                for (id: Int in widgetIds) {
                    val widget: Widget = LocalDbUtils.getWidget(id)

                    // For each widget the prefs get a copy with widgetType -2, the stored type is
                    // set to -2, and the glance widget is redrawn from the widget object that was
                    // read.
                    GlanceWidgetHelper.updateWidgetPrefs(
                        context,
                        widget.copy(widgetType = -2),
                    )
                    GlanceWidgetHelper.updateWidgetType(widget, -2)
                    GlanceWidgetHelper.updateGlanceWidget(context, widget)
                }
            }
        }
    }
}
