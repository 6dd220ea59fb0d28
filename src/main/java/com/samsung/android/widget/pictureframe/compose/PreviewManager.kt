/*
 * Picks which Compose preview a widget settings screen shows and keeps it in step with the view
 * model. initPreview stores the two ComposeViews. updateBackgroundPreview then shows or hides the
 * background layer, and updatePreview picks a content preview from viewModel.previewType(context).
 * The empty, welcome and no-permission previews set mNeedInitAdapter, so the next media preview is
 * recomposed even without a config change. One FlipAdapter is created lazily once media data
 * exists and is reused afterwards. Calls made before initPreview do nothing, because both layouts
 * start null.
 */
package com.samsung.android.widget.pictureframe.compose

import android.content.Context
import android.view.View
import androidx.compose.ui.platform.ComposeView
import com.samsung.android.widget.pictureframe.ui.adapter.FlipAdapter
import com.samsung.android.widget.pictureframe.util.SystemUi
import com.samsung.android.widget.pictureframe.utils.WidgetUtils
import com.samsung.android.widget.pictureframe.viewmodel.SettingViewModel

class PreviewManager(
    private val context: Context,
    private val viewModel: SettingViewModel
) {

    private var mFlipAdapter: FlipAdapter? = null
    /**
     * Stays true while a placeholder preview is shown, so that switching back to media forces a
     * fresh composition.
     */
    private var mNeedInitAdapter = false

    private var mPreviewLayout: ComposeView? = null
    private var mPreviewBgLayout: ComposeView? = null

    private fun updateEmptyPreview() {
        mPreviewLayout?.setContent {
            val widgetSize = viewModel.getWidgetSize(context)
            EmptyPreview(
                context = context,
                widgetId = viewModel.widgetId,
                widgetSize = widgetSize,
                bgShape = viewModel.bgShape
            )
        }
    }

    private fun updateNoPermissionPreview() {
        mPreviewLayout?.setContent {
            val widgetSize = viewModel.getWidgetSize(context)
            NoPermissionPreview(
                context = context,
                widgetId = viewModel.widgetId,
                widgetSize = widgetSize,
                bgShape = viewModel.bgShape
            )
        }
    }

    private fun updatePreviewCompose(position: Int) {
        mPreviewLayout?.setContent {
            val widgetSize = viewModel.getWidgetSize(context)
            UpdatePreview(
                context = context,
                widgetId = viewModel.widgetId,
                widgetSize = widgetSize,
                position = position,
                flipperAdapter = mFlipAdapter,
                bgShape = viewModel.bgShape
            )
        }
    }

    private fun updateWelcomePagePreview() {
        mPreviewLayout?.setContent {
            val widgetSize = viewModel.getWidgetSize(context)
            WelcomePagePreview(
                context = context,
                widgetId = viewModel.widgetId,
                widgetSize = widgetSize,
                bgShape = viewModel.bgShape
            )
        }
    }


    /**
     * With no mediaData nothing happens, and no adapter is created. isConfigChanged rebuilds the
     * composition at viewModel.position, while isReloadData only notifies the existing adapter;
     * with both false the screen is left as it is.
     */
    private fun updateWidgetPreview(isReloadData: Boolean, isConfigChanged: Boolean) {
        if (viewModel.mediaData != null) {
            if (mFlipAdapter == null) {
                mFlipAdapter = FlipAdapter(context, viewModel)
            }

            if (isConfigChanged) {
                updatePreviewCompose(viewModel.position)
            }

            if (isReloadData) {
                mFlipAdapter?.notifyDataSetChanged()
            }
        }
    }


    fun initPreview(previewLayout: ComposeView, previewBgLayout: ComposeView) {
        mPreviewLayout = previewLayout
        mPreviewBgLayout = previewBgLayout
        updateBackgroundPreview()
        // Passes no data reload but a config change, so the current preview is composed from
        // scratch.
        updatePreview(false,true)
    }

    fun updateBackgroundPreview() {
        // The background layer is only visible when scaleType is 1 and the widget's shape does not
        // support playful shape; in every other case it is GONE.
        if (viewModel.scaleType == 1 &&
            !WidgetUtils.supportPlayfulShape(context, viewModel.widgetId, viewModel.bgShape)
        ) {
            mPreviewBgLayout?.visibility = View.VISIBLE
            mPreviewBgLayout?.setContent {
                // Types that support playful shape read the size by widget id; other types convert
                // the view model's stored widgetSize.
                val widgetSize= if (WidgetUtils.typeSupportPlayfulShape(viewModel.type)) {
                    WidgetUtils.getWidgetSize(context, viewModel.widgetId)
                } else {
                    WidgetUtils.getWidgetSize(viewModel.widgetSize)
                }

                val isBgEnabled = viewModel.bgEnable == 1
                val bgColor = viewModel.bgColor
                val bgAlpha = viewModel.bgAlpha
                // A bgColor of 0 in system dark mode becomes 2, so bgColor 0 in dark mode gives 2,
                // while bgColor 5 stays 5 in either mode.
                val color = when {
                    viewModel.bgColor == 0 && SystemUi.isSystemDarkMode(context) -> 2
                    else -> bgColor
                }

                UpdatePreviewBackground(context, viewModel.widgetId, widgetSize, isBgEnabled, color, bgAlpha)
            }
        } else {
            mPreviewBgLayout?.visibility = View.GONE
        }
    }

    fun updatePreview(isReloadData: Boolean, isConfigChanged: Boolean) {
        // The values 0, -3 and -2 select placeholder previews, and any other value falls through
        // to the media preview.
        when (viewModel.previewType(context)) {
            0 -> {
                mNeedInitAdapter = true
                updateEmptyPreview()
            }
            -3 -> {
                mNeedInitAdapter = true
                updateWelcomePagePreview()
            }
            -2 -> {
                mNeedInitAdapter = true
                updateNoPermissionPreview()
            }
            else -> {
                // For example, after the empty preview, data arrives with isConfigChanged false:
                // the true flag still forces a recompose. Clearing it afterwards means later calls
                // recompose only on a config change.
                updateWidgetPreview(isReloadData, mNeedInitAdapter || isConfigChanged)
                mNeedInitAdapter = false
            }
        }
    }
}
