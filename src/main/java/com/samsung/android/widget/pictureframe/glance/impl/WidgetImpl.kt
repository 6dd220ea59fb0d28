/*
 * Builds the Glance layouts for a picture-frame home-screen widget. BuildWidgetView is the entry
 * point for a photo. It resolves the current media item, loads its bitmap (falling back to the
 * previous bitmap), starts preloading the next item, and then passes a WidgetViewParams to
 * WidgetView, which picks StretchView or NormalView by scale type. When no item or bitmap is
 * available, it routes to an error layout or, through GlanceWidgetCallback, to the empty or
 * welcome layouts. The empty and no-permission composables record an integer state in
 * GlanceWidgetStateUtils, so their placeholder fades in only when that state is first entered.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.Action
import androidx.glance.appwidget.animation
import androidx.glance.appwidget.animation.RemoteAnimation
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.margin
import androidx.glance.appwidget.percent.margin
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.layout.wrapContentHeight
import androidx.glance.layout.wrapContentSize
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.template.AppWidgetBackground
import androidx.glance.oneui.template.ImageData
import androidx.glance.oneui.template.ImageType
import androidx.glance.oneui.template.TextData
import androidx.glance.oneui.template.component.TemplateImage
import androidx.glance.oneui.template.component.TemplateText
import androidx.glance.oneui.template.layout.TopLevelLayout
import androidx.glance.text.FontFamily
import androidx.glance.text.FontWeight
import androidx.glance.text.SemiBold
import androidx.glance.text.TextAlign
import androidx.glance.text.TextShadowStyle
import androidx.glance.text.sec
import androidx.glance.unit.ColorProvider
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.data.dataset.MediaData
import com.samsung.android.widget.pictureframe.data.helper.AlbumTitleHelper
import com.samsung.android.widget.pictureframe.data.item.MediaItem
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.callback.GlanceWidgetCallback
import com.samsung.android.widget.pictureframe.glance.params.ActionViewParams
import com.samsung.android.widget.pictureframe.glance.params.WelcomeWidgetParams
import com.samsung.android.widget.pictureframe.glance.params.WidgetViewParams
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils
import com.samsung.android.widget.pictureframe.graphics.BitmapUtils
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.graphics.bitmap.loader.BitmapLoader
import com.samsung.android.widget.pictureframe.graphics.utils.LoadBitmapParams
import com.samsung.android.widget.pictureframe.thread.ThreadUtils
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

private const val TAG = "BuildWidgetView"

/**
 * Composes one frame of the widget for the item at position. The order of steps matters: the next
 * bitmap is preloaded before the null-bitmap check, so preloading still runs when this frame falls
 * back to the previous, empty or welcome view.
 */
@Composable
fun BuildWidgetView(
    context: Context,
    widget: Widget,
    position: Int,
    mediaData: MediaData,
    widgetSize: AppWidgetSize,
    currentState: Long,
    glanceWidgetCallback: GlanceWidgetCallback
) {
    val mediaItem = mediaData.getMediaItem(position)
    val nextPosition: Int
    val nextMediaItem: MediaItem?
    if (mediaData.size() > 1) {
        // The index wraps to the start. With 5 items at position 4, the next position is (4 + 1) %
        // 5 = 0. A set of one item or none gets -1 and no next item, so nothing is preloaded.
        nextPosition = (position + 1) % mediaData.size()
        nextMediaItem = mediaData.getMediaItem(nextPosition)
    } else {
        nextPosition = -1
        nextMediaItem = null
    }

    // A missing current item ends composition with the error layout, before any bitmap lookup or
    // preloading.
    if (mediaItem == null) {
        Log.ge(TAG, "[${widget.widgetId}] - mediaItem null. mediaData size : ${mediaData.size()}, position = $position")
        return ShowErrorView(context)
    }

    // Smart crop is requested only for scale types that support cropping. The same builder is
    // later reused for the next item, so the flag carries over to the preload.
    val scaleSupportCrop = WidgetUtils.scaleTypeSupportCrop(widget.scaleType)
    val enableAnimation = GlanceWidgetUtils.isEnableAnimation(widget)
    val loadBitmapBuilder = LoadBitmapParams.Builder()
        .setWidgetId(widget.widgetId)
        .setPosition(position)
        .setMediaItem(mediaItem)
        .supportSmartCrop(scaleSupportCrop)

    // Both lookups receive the widget's animation setting, so the previous bitmap is resolved with
    // the same rule as the current one.
    var prevBitmap: Bitmap? = GlanceWidgetUtils.getPrevBitmap(widget.widgetId, enableAnimation)
    var bitmap: Bitmap? = GlanceWidgetUtils.getBitmap(context, widget.widgetId, loadBitmapBuilder, enableAnimation)

    val isAnimation: Boolean
    // If the current bitmap is not ready but a previous one exists, the previous one is shown
    // again without animation, so the frame does not fade into the same picture. Otherwise
    // animation follows the widget setting, even when both bitmaps are null.
    if (bitmap == null && prevBitmap != null) {
        isAnimation = false
        bitmap = prevBitmap
    } else {
        isAnimation = enableAnimation
    }

    // Story widgets with the Chinese-device feature enabled work out the next item on a background
    // thread, because crossing an album boundary or reaching the end of the list may refresh the
    // story data. Other widgets preload the next item directly.
    if (nextMediaItem != null) {
        if (supportTripStoryChanged(widget.widgetType)) {
            prepareStoryData(context, mediaData, nextMediaItem, loadBitmapBuilder)
        } else {
            prepareNextBitmap(context, nextMediaItem, nextPosition, loadBitmapBuilder)
        }
    }

    // With neither a current nor a previous bitmap, the widget falls back to a layout chosen from
    // its stored previous state.
    if (bitmap == null) {
        ShowPreviousView(context, widget, widgetSize, currentState, glanceWidgetCallback)
        return
    }
    // The bitmap is registered as loaded, before the playful-shape step below reassigns the local
    // variable.
    BitmapMgr.addCurBitmap(widget.widgetId, bitmap)

    val shape = widget.bgShape
    // The previous and current bitmaps are cropped to the same shape, so a transition between them
    // keeps the frame outline. A null previous bitmap stays null.
    if (WidgetUtils.supportPlayfulShape(widgetSize, shape, widget.type)) {
        prevBitmap = prevBitmap?.let { BitmapUtils.cropPlayfulBitmap(context, widget.widgetId, it, shape) }
        bitmap = BitmapUtils.cropPlayfulBitmap(context, widget.widgetId, bitmap, shape)
    }

    val actionViewParams = ActionViewParams.Builder()
        .setWidgetId(widget.widgetId)
        .setPosition(position)
        .setMediaItem(mediaItem)
        .setBucketIds(mediaData.listIds)
        .build()

    // The tap action depends on a feature flag. Interactive widgets get the interactive action and
    // others get the standard action view, both built from the same widget id, position, item and
    // bucket ids.
    val action = if (Features.isEnabled(Features.SUPPORT_INTERACTIVE_WIDGET)) {
        GlanceWidgetUtils.startInteractiveWidgetAction(context, actionViewParams)
    } else {
        GlanceWidgetUtils.getActionView(context, actionViewParams)
    }

    Log.gi(TAG, "[${widget.widgetId}] - build Widget#  position = $position, count : ${mediaData.size()}," +
            " animation = $isAnimation")
    var storyTitle: String? = null
    // The title is set only when the story layout should show. Otherwise it stays null, and both
    // image layouts skip the title overlay for a null or empty title.
    if (GlanceWidgetUtils.showStoryLayout(context, widget)) {
        // widget type 2 takes its title from AlbumTitleHelper when one is available
        storyTitle = if (widget.widgetType == 2) {
            // If AlbumTitleHelper returns null, the raw album name is used as the title.
            AlbumTitleHelper().getAlbumTitle(mediaItem.mAlbumName) ?: mediaItem.mAlbumName
        } else {
            mediaItem.mAlbumName
        }
    }
    val widgetParams = WidgetViewParams.Builder()
        .setAction(action)
        .setPrevBitmap(prevBitmap)
        .setBitmap(bitmap)
        .setWidget(widget)
        .setMediaItem(mediaItem)
        .setWidgetSize(widgetSize)
        .setAnimation(isAnimation)
        .setStoryTitle(storyTitle)
        .build()
    WidgetView(context, widgetParams, currentState)
}

/**
 * Points the shared builder at the next item and starts an asynchronous load. Because it mutates
 * the builder passed in, the builder no longer describes the current frame after this call. The
 * log line builds params only to read the widget id.
 */
fun prepareNextBitmap(context: Context, nextItem: MediaItem, nextPos: Int, loadBitmapBuilder: LoadBitmapParams.Builder) {
    Log.gi(TAG, "[${loadBitmapBuilder.build().widgetId}] - preLoad next position = $nextPos")
    loadBitmapBuilder.setPosition(nextPos).setMediaItem(nextItem)
    BitmapLoader.loadNextBitmapAsync(context, loadBitmapBuilder.build())
}

/**
 * Runs on the default background pool. The params are built inside the task, so they reflect the
 * builder's state when the task runs. Callers in this file reach it only when mediaData has more
 * than one item, so the modulo below never divides by zero.
 */
fun prepareStoryData(
    context: Context,
    mediaData: MediaData,
    nextItem: MediaItem,
    loadBitmapBuilder: LoadBitmapParams.Builder
) {
    ThreadUtils.submitDefault {
        val loadBitmapParams = loadBitmapBuilder.build()
        Log.gi(TAG, "[${loadBitmapParams.widgetId}] - prepareStoryData")
        val position: Int = loadBitmapParams.position
        var next = nextItem
        val currentItem: MediaItem = loadBitmapParams.mediaItem
        val followingPosition = position + 1
        var nextPosition = followingPosition % mediaData.size()
        if (mediaData.size() > 0) {
            // Story data is refreshed when the next item belongs to a different album, or when the
            // current item is the last one. For example, with 3 items at position 2,
            // followingPosition is 3, so the next item becomes item 0 and the stored position is
            // set to 2, the last index. At position 0 with an album change, item 1 is re-read from
            // the refreshed data.
            if (currentItem.mAlbumId != nextItem.mAlbumId || position == mediaData.size() - 1) {
                GlanceWidgetUtils.updateStoryData(loadBitmapParams.widgetId, mediaData)
                if (followingPosition >= mediaData.size()) {
                    nextPosition = 0
                    // If the lookup returns null, the originally supplied next item is kept.
                    next = mediaData.getMediaItem(0) ?: next
                    GlanceWidgetUtils.updatePosition(loadBitmapParams.widgetId, mediaData.size() - 1)
                } else {
                    nextPosition = followingPosition % mediaData.size()
                    next = mediaData.getMediaItem(nextPosition) ?: next
                }
            }
        }
        // Without a refresh, the preload uses the caller's next item and (position + 1) % size.
        // This call mutates the builder from inside the background task.
        prepareNextBitmap(context, next, nextPosition, loadBitmapBuilder)
    }
}

/**
 * True only when the Chinese-device feature is enabled and the type is a story widget.
 */
private fun supportTripStoryChanged(widgetType: Int): Boolean {
    return Features.isEnabled(Features.IS_CHINESE_DEVICE) && WidgetUtils.isStoryWidget(widgetType)
}

@Composable
fun ShowErrorView(context: Context) {
    // Shown when the current item is missing: a transparent layout with no content, labelled with
    // the welcome description.
    TopLevelLayout(
        GlanceWidgetUtils.getWelcomeWidgetDescription(context),
        AppWidgetBackground.Transparent,
        content = {},
    )
}

@Composable
fun ShowPreviousView(
    context: Context,
    widget: Widget,
    widgetSize: AppWidgetSize,
    currentState: Long,
    glanceWidgetCallback: GlanceWidgetCallback
) {
    Log.ge(TAG, "[${widget.widgetId}] - bitmap null")
    // The stored previous state defaults to -3 when nothing was saved. Only 0 leads to the empty
    // widget; every other value, including the default, builds the welcome widget.
    val loadedState = Pref.loadInt(Pref.keyPreviousWidgetState(widget.widgetId), -3)
    // state 0 is the one stored by EmptyWidget
    if (loadedState == 0) {
        return glanceWidgetCallback.BuildEmptyWidget(context, widget, widgetSize, currentState)
    }
    glanceWidgetCallback.BuildWelcomeWidget(context, widget, widgetSize, currentState)
}

@Composable
fun WidgetView(context: Context, params: WidgetViewParams, currentState: Long) {
    // Records state 1 before choosing a layout, so a later EmptyWidget or NoPermissionWidget sees
    // a change of state and may fade its placeholder in.
    GlanceWidgetStateUtils.setWidgetState(params.widget.widgetId, 1)
    val scaleType = GlanceWidgetUtils.getScaleType(context, params.widgetSize, params.widget)
    // Scale type 2 stretches the bitmap. Every other value goes to NormalView, which calls
    // getScaleType again to choose between fit and crop.
    return if (scaleType == 2) StretchView(
        context,
        params,
        currentState
    ) else NormalView(context, params, currentState)
}

@Composable
fun NormalView(context: Context, params: WidgetViewParams, currentState: Long) {
    // Scale type 1 fits the whole image inside the frame; any other value crops it to fill.
    val isImageType =
        if (GlanceWidgetUtils.getScaleType(context, params.widgetSize, params.widget) == 1) ImageType.Icon else ImageType.Image
    val widget = params.widget
    // Widget type 5 takes its background from the informative shape. Other types use the regular
    // shape, with the transparent irregular drawable as the default.
    val background = if (params.widget.type == 5) {
        WidgetUtils.getInformativeBgShape(params.widgetSize, widget.bgShape)
    } else {
        WidgetUtils.getBgShape(params.widgetSize, widget.bgShape, R.drawable.widget_shape_irre_trans_0)
    }
    val colorTheme = WidgetUtils.getBgColorTheme(
        context,
        widget.widgetId,
        widget.scaleType,
        widget.bgShape,
        widget.bgEnable,
        widget.bgColor,
        widget.bgAlpha
    )
    TopLevelLayout(
        GlanceWidgetUtils.getWelcomeWidgetDescription(context),
        background,
        colorTheme,
        action = params.action
    ) {
        Box(
            modifier = GlanceModifier.fillMaxSize(),
            contentAlignment = Alignment.BottomStart
        ) {
            // A null bitmap leaves the box empty. BuildWidgetView reaches this point only with a
            // non-null bitmap.
            val bitmap = params.bitmap ?: return@Box
            Image(
                provider = ImageProvider(bitmap),
                contentDescription = null,
                modifier = GlanceModifier.fillMaxSize(),
                contentScale = if (isImageType == ImageType.Icon) ContentScale.Fit else ContentScale.Crop
            )
            // The title is composed after the image, so it overlays the picture at the
            // bottom-start corner.
            val storyTitle = params.storyTitle
            if (!storyTitle.isNullOrEmpty()) {
                StoryTitleLayout(context, storyTitle, params.widget, currentState)
            }
        }
    }
}

@Composable
fun StretchView(context: Context, params: WidgetViewParams, currentState: Long) {
    var modifier = GlanceModifier.fillMaxSize()
    // The fade-in modifier is attached to the image only when the params enable animation.
    if (params.enableAnimation()) {
        modifier = modifier.animation(RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in))
    }

    val widget = params.widget
    // The colour theme is built from the same widget fields as in NormalView, so both layouts
    // share one background look.
    val colorTheme = WidgetUtils.getBgColorTheme(
        context,
        widget.widgetId,
        widget.scaleType,
        widget.bgShape,
        widget.bgEnable,
        widget.bgColor,
        widget.bgAlpha
    )
    TopLevelLayout(
        GlanceWidgetUtils.getWelcomeWidgetDescription(context),
        WidgetUtils.getBgShape(
            params.widgetSize,
            params.widget.bgShape,
            R.drawable.widget_shape_irre_trans_0
        ),
        colorTheme,
        action = params.action
    ) {
        Box(
            modifier = GlanceModifier.fillMaxSize().background(Color.Transparent),
            contentAlignment = Alignment.BottomStart
        ) {
            val bitmap = params.bitmap ?: return@Box
            Image(
                provider = ImageProvider(bitmap),
                contentDescription = null,
                modifier = modifier,
                contentScale = ContentScale.FillBounds
            )
            val storyTitle = params.storyTitle
            if (!storyTitle.isNullOrEmpty()) {
                StoryTitleLayout(context, storyTitle, params.widget, currentState)
            }
        }
    }
}

@Composable
fun BlankView() {
    // A transparent layout with an empty description and no content.
    return TopLevelLayout(
        "",
        AppWidgetBackground.Transparent,
        content = { },
    )
}

@Composable
fun StoryTitleLayout(context: Context, titleStory: String, widget: Widget, currentState: Long) {
    Log.gd(TAG, "update story layout - currentState = $currentState")

    // Inset 16dp at the sides and 14dp from the bottom, and pinned to the bottom-start corner of
    // the image box.
    Box(
        modifier = GlanceModifier.wrapContentHeight().fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, bottom = 14.dp),
        contentAlignment = Alignment.BottomStart,
    ) {
        // Both the text colour and the shadow colour follow isBlackBackground. A black background
        // gets story_layout_title_text_color with a black_30 shadow; otherwise it gets the _dark
        // variant with a white_70 shadow. The title is limited to one line.
        val textData = TextData(
            text = titleStory,
            textColor = if (GlanceWidgetUtils.isBlackBackground(context, widget))
                ColorProvider(R.color.story_layout_title_text_color) else ColorProvider(R.color.story_layout_title_text_color_dark),
            textAlign = TextAlign.Start,
            fontFamily = FontFamily.sec,
            maxLines = 1,
            hasShadow = true,
            textShadowStyle = if (GlanceWidgetUtils.isBlackBackground(context, widget)) TextShadowStyle(
                2f,
                0f,
                0f,
                Color(context.getColor(R.color.black_30))
            ) else TextShadowStyle(2f, 0f, 0f, Color(context.getColor(R.color.white_70)))
        )
        TemplateText(textData = textData, textSize = 14.dp, textWeight = FontWeight.SemiBold)
    }
}

@Composable
fun EmptyWidget(context: Context, widget: Widget, widgetSize: AppWidgetSize, action: Action, currentState: Long) {
    // The icon fades in only for a single widget whose animation setting is off and whose recorded
    // state was not already 0. The state is read before it is overwritten with 0 just below;
    // swapping the two steps would make animation always false.
    val animation = !WidgetUtils.isMultipleWidget(widget.type) &&
            !GlanceWidgetUtils.isAnimationEnabled(widget.widgetId) &&
            GlanceWidgetStateUtils.getWidgetState(widget.widgetId) != 0
    GlanceWidgetStateUtils.setWidgetState(widget.widgetId, 0)
    Log.gi(TAG, "[${widget.widgetId}] - EmptyWidget - animation = $animation, currentState = $currentState")
    TopLevelLayout(
        GlanceWidgetUtils.getEmptyWidgetDescription(context),
        WidgetUtils.getBgShape(widgetSize, widget.bgShape, R.drawable.widget_shape_irre_empty_0),
        WidgetUtils.getEmptyBgColorTheme(context, widgetSize, widget.bgShape),
        action = action
    ) {
        // The gallery icon is centred in both directions within a column with 12dp rounded
        // corners.
        Column(
            modifier = GlanceModifier.fillMaxSize().cornerRadius(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircleGalleryIcon(R.dimen.circle_gallery_icon_size, animation)
        }
    }
}

@Composable
fun NoPermissionWidget(context: Context, widget: Widget, widgetSize: AppWidgetSize, action: Action, currentState: Long) {
    Log.gi(TAG, "[${widget.widgetId}] - NoPermissionWidget - type = ${widget.type} - currentState = $currentState")
    // Same rule as EmptyWidget, keyed on state -2: the placeholder fades in only when the widget
    // enters the no-permission state, and not when it is redrawn while already in it.
    val animation = !GlanceWidgetUtils.isAnimationEnabled(widget.widgetId) &&
            !WidgetUtils.isMultipleWidget(widget.type) &&
            GlanceWidgetStateUtils.getWidgetState(widget.widgetId) != -2
    GlanceWidgetStateUtils.setWidgetState(widget.widgetId, -2)
    TopLevelLayout(
        GlanceWidgetUtils.getNoPermissionWidgetDescription(context),
        WidgetUtils.getBgShape(widgetSize, widget.bgShape, R.drawable.widget_shape_irre_empty_0),
        WidgetUtils.getEmptyBgColorTheme(context, widgetSize, widget.bgShape),
        action = action
    ) {
        // Small widgets use a horizontal icon-and-text row, and widget type 4 gets a variant whose
        // title fills the remaining width. Medium and every other size use the centred column.
        when (widgetSize) {
            AppWidgetSize.Small -> {
                // widget type 4 uses the complication layout
                if (widget.type == 4) {
                    NoPermissionComplicationWidgetSmall(animation)
                } else {
                    NoPermissionWidgetSmall(animation)
                }
            }

            AppWidgetSize.Medium -> ViewNoPermissionWidget(animation)
            else -> ViewNoPermissionWidget(animation)
        }
    }
}

@Composable
fun NoPermissionWidgetSmall(animation: Boolean) {
    Row(
        modifier = GlanceModifier.fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = GlanceModifier.wrapContentSize()
                .margin(start = R.dimen.homescreen_no_permission_small_icon_margin_start)
        ) {
            CircleGalleryIcon(R.dimen.circle_gallery_icon_size, animation)
        }
        // The title box has a fixed width from a dimension resource and starts after a margin, to
        // the right of the icon.
        Box(
            modifier = GlanceModifier.width(R.dimen.homescreen_no_permission_small_title_width).wrapContentHeight()
                .margin(start = R.dimen.homescreen_no_permission_small_title_margin_start)
        ) {
            NoPermissionTitleDescription(animation)
        }
    }
}

@Composable
fun NoPermissionComplicationWidgetSmall(animation: Boolean) {
    Row(
        modifier = GlanceModifier.fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = GlanceModifier.wrapContentSize()
                .margin(start = R.dimen.homescreen_no_permission_small_icon_margin_start)
        ) {
            CircleGalleryIcon(R.dimen.circle_gallery_icon_size, animation)
        }
        // Unlike the plain small layout, the title fills the rest of the row and keeps an end
        // margin from its own dimension resource.
        Box(
            modifier = GlanceModifier.fillMaxWidth().wrapContentHeight()
                .margin(
                    start = R.dimen.homescreen_no_permission_small_title_margin_start,
                    end = R.dimen.complication_no_permission_small_title_margin_end
                )
        ) {
            NoPermissionTitleDescription(animation)
        }
    }
}

@Composable
private fun ViewNoPermissionWidget(animation: Boolean) {
    // The icon is stacked above the two text lines, and the whole group is centred in the widget.
    Column(
        modifier = GlanceModifier.fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = GlanceModifier.wrapContentSize(),
            contentAlignment = Alignment.Center
        ) {
            CircleGalleryIcon(R.dimen.circle_gallery_icon_size, animation)
        }
        Column(
            modifier = GlanceModifier.wrapContentSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            NoPermissionTitleDescription(animation)
        }
    }
}

@Composable
fun NoPermissionTitleDescription(animation: Boolean) {
    // Two stacked centred lines at 12dp. Each gets the same fade-in as the icon when animation is
    // set, so the icon and text appear together.
    TemplateText(
        textData = TextData(
            text = R.string.permission_needed,
            textColor = ColorProvider(R.color.empty_text_view_color),
            textAlign = TextAlign.Center,
            fontFamily = FontFamily.sec,
            animation = if (animation) RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in) else null
        ),
        textSize = 12.dp,
        textWeight = FontWeight.Normal
    )
    TemplateText(
        textData = TextData(
            text = R.string.tap_to_allow,
            textColor = ColorProvider(R.color.empty_text_view_color),
            textAlign = TextAlign.Center,
            fontFamily = FontFamily.sec,
            animation = if (animation) RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in) else null
        ),
        textSize = 12.dp,
        textWeight = FontWeight.Normal
    )
}

@Composable
fun CircleGalleryIcon(size: Int, animation: Boolean) {
    // size is a dimension resource id, passed straight to TemplateImage. The fade-in is attached
    // only when animation is true.
    TemplateImage(
        ImageData(
            image = ImageProvider(R.drawable.ic_gallery_circle),
            animation = if (animation) RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in) else null
        ),
        size
    )
}

@Composable
fun WelcomeWidgetSmall(context: Context, widgetId: Int, action: Action, animation: Boolean, currentState: Long) {
    Log.gi(TAG, "[$widgetId] - WelcomeWidgetSmall - animation = $animation, currentState = $currentState")
    // Ratio margins leave 10% of the width at the start and 35% at the end.
    val titleModifier = GlanceModifier.wrapContentHeight().fillMaxWidth()
        .margin(startRatio = 0.1f, endRatio = 0.35f)
    // The background image resource is the one chosen for the small size, and the action and
    // animation flag are carried in the params.
    WelcomeWidgetSmallImpl(
        context,
        WelcomeWidgetParams.Builder()
            .setImageProvider(
                ImageProvider(GlanceWidgetUtils.getHomeWelcomeWidgetBackgroundRes(AppWidgetSize.Small))
            )
            .setAction(action)
            .setAnimation(animation)
            .setTitleModifier(titleModifier)
            .build(),
        currentState
    )
}

@Composable
fun WelcomeWidgetSmallImpl(context: Context, welcomeWidgetParams: WelcomeWidgetParams, currentState: Long) {
    // The small welcome layout is transparent, with a full-size image from the params and the tap
    // action taken from them.
    TopLevelLayout(
        GlanceWidgetUtils.getWelcomeWidgetDescription(context),
        AppWidgetBackground.Transparent,
        action = welcomeWidgetParams.action
    ) {
        Box(
            modifier = GlanceModifier.fillMaxSize(),
            contentAlignment = Alignment.CenterStart
        ) {
            Image(
                provider = welcomeWidgetParams.imageProvider,
                contentDescription = null,
                modifier = GlanceModifier.fillMaxSize()
            )
        }
    }
}

@Composable
fun WelcomeWidgetMediumImpl(context: Context, welcomeWidgetParams: WelcomeWidgetParams, currentState: Long) {
    // The fade-in is added only when the params request animation. The background shape comes from
    // the params, and the colour theme from getWidgetBGTransparent.
    var imageModifier = GlanceModifier.fillMaxSize()
    if (welcomeWidgetParams.animation) {
        imageModifier = imageModifier.animation(RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in))
    }
    TopLevelLayout(
        GlanceWidgetUtils.getWelcomeWidgetDescription(context),
        welcomeWidgetParams.widgetBackground,
        WidgetUtils.getWidgetBGTransparent(context),
        action = welcomeWidgetParams.action
    ) {
        Box(
            modifier = GlanceModifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                provider = welcomeWidgetParams.imageProvider,
                contentDescription = null,
                modifier = imageModifier
            )
        }
    }
}

@Composable
fun WelcomeWidgetLargeImpl(
    context: Context,
    action: Action,
    appWidgetSize: AppWidgetSize,
    animation: Boolean,
    currentState: Long
) {
    // The background image resource is chosen by appWidgetSize, so this one composable serves
    // whichever size the caller passes.
    TopLevelLayout(
        GlanceWidgetUtils.getWelcomeWidgetDescription(context),
        AppWidgetBackground.Transparent,
        action = action
    ) {
        Box(
            modifier = GlanceModifier.fillMaxSize(),
            contentAlignment = Alignment.CenterStart
        ) {
            // With animation set, the full-size image also gets the fade-in animator; otherwise it
            // simply fills the box.
            val imageModifier = if (animation) {
                GlanceModifier.fillMaxSize().animation(RemoteAnimation.PropertyAnimation(R.animator.glance_fade_in))
            } else {
                GlanceModifier.fillMaxSize()
            }
            Image(
                provider = ImageProvider(GlanceWidgetUtils.getHomeWelcomeWidgetBackgroundRes(appWidgetSize)),
                contentDescription = null,
                modifier = imageModifier
            )
        }
    }
}
