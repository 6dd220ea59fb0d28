/*
 * Builds the view for a picture-frame home-screen widget each time Glance composes it.
 * TemplateContent looks up the widget id and rebuilds a Widget from stored Glance state, filling
 * gaps with defaults. It then draws either a blank view or the view that matches widgetType.
 * Subclasses supply the size, the picker action, the type code and the welcome composable. Several
 * steps launch IO coroutines that are never awaited; they write prefs or the database and then
 * request another Glance update, so the pass that starts a change still draws the old state.
 */
package com.samsung.android.widget.pictureframe.glance

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.glance.LocalContext
import androidx.glance.LocalGlanceId
import androidx.glance.action.Action
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.currentState
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.template.GlanceTemplateAppWidget
import androidx.glance.oneui.template.LocalWidgetSize
import com.samsung.android.widget.pictureframe.data.cache.GalleryMemCache
import com.samsung.android.widget.pictureframe.data.dataset.MediaData
import com.samsung.android.widget.pictureframe.data.dataset.SharedLock
import com.samsung.android.widget.pictureframe.data.repos.MediaDataRepository
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.WidgetPrefKeys
import com.samsung.android.widget.pictureframe.database.WidgetRepository
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.concurrent.KeyLocks
import com.samsung.android.widget.pictureframe.glance.callback.GlanceWidgetCallback
import com.samsung.android.widget.pictureframe.glance.helper.GlanceWidgetHelper
import com.samsung.android.widget.pictureframe.glance.impl.BlankView
import com.samsung.android.widget.pictureframe.glance.impl.BuildWidgetView
import com.samsung.android.widget.pictureframe.glance.impl.EmptyWidget
import com.samsung.android.widget.pictureframe.glance.impl.NoPermissionWidget
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetStateUtils
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.PermissionUtils
import com.samsung.android.widget.pictureframe.util.Pref
import com.samsung.android.widget.pictureframe.util.SystemUi
import com.samsung.android.widget.pictureframe.utils.WidgetUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * The widgetType values handled here are 0 for the empty widget, -1 for the welcome view while the
 * first-run write is pending, -2 for no permission and -3 for welcome; any other value shows
 * media.
 */
abstract class GlanceBaseWidget : GlanceTemplateAppWidget() {
    /**
     * Uses the runtime class, so log lines carry the concrete subclass name rather than this base
     * class.
     */
    private val TAG: String = this.javaClass.simpleName

    abstract fun getWidgetSize(
        context: Context,
        widget: Widget,
        localWidgetSize: AppWidgetSize
    ): AppWidgetSize

    abstract fun getActionLaunchPickerDialog(context: Context, widgetId: Int): Action

    abstract fun getTypeWidget(): Int

    @Composable
    abstract fun WelcomeWidget(
        context: Context,
        widget: Widget,
        widgetSize: AppWidgetSize,
        currentTime: Long
    )

    /**
     * Hands BuildWidgetView a way back to the empty and welcome views, using the subclass's picker
     * action and welcome composable, without BuildWidgetView knowing which subclass is drawing.
     */
    private val glanceWidgetCallback = object : GlanceWidgetCallback {
        @Composable
        override fun BuildEmptyWidget(
            context: Context,
            widget: Widget,
            widgetSize: AppWidgetSize,
            currentState: Long
        ) {
            EmptyWidget(
                context,
                widget,
                widgetSize,
                getActionLaunchPickerDialog(context, widget.widgetId),
                currentState
            )
        }

        @Composable
        override fun BuildWelcomeWidget(
            context: Context,
            widget: Widget,
            widgetSize: AppWidgetSize,
            currentState: Long
        ) {
            WelcomeWidget(context, widget, widgetSize, currentState)
        }
    }

    @Composable
    private fun ShowEmptyView(
        context: Context,
        widget: Widget,
        widgetSize: AppWidgetSize,
        currentState: Long
    ) {
        Log.e(TAG, "[${widget.widgetId}] - mediaData size = 0, show empty view, currentState = $currentState")
        // Drops the bitmap BitmapMgr holds for this id before the empty view is drawn.
        BitmapMgr.removeCurBitmap(widget.widgetId)
        EmptyWidget(
            context,
            widget,
            widgetSize,
            getActionLaunchPickerDialog(context, widget.widgetId),
            currentState
        )
    }

    @Composable
    private fun UpdateGlanceWidget(context: Context, widget: Widget, widgetSize: AppWidgetSize, mediaData: MediaData?, currentState: Long) {
        // A null mediaData means the cache had nothing and ShowWidget has just started a load. If
        // the saved previous state is -3, or nothing was saved, the welcome view is shown.
        // Otherwise a blank view with animation enabled stands in until the load requests a
        // redraw.
        if (mediaData == null) {
            // -3: welcome state, also used when no previous state was saved
            if (Pref.loadInt(Pref.keyPreviousWidgetState(widget.widgetId), -3) == -3) {
                WelcomeWidget(context, widget, widgetSize, currentState)
            } else {
                GlanceWidgetStateUtils.enableAnimation(widget.widgetId)
                BlankView()
            }
        } else {
            val size = mediaData.size()
            if (size == 0) {
                ShowEmptyView(context, widget, widgetSize, currentState)
            } else {
                // The index shown is derived from the widget and the list size, so it depends on
                // size being nonzero, which the branch above ensures.
                val position = GlanceWidgetUtils.getPosition(widget, size)
                BuildWidgetView(
                    context,
                    widget,
                    position,
                    mediaData,
                    widgetSize,
                    currentState,
                    glanceWidgetCallback
                )
            }
        }
    }

    /**
     * Walks every stored widget id; a null list does nothing. Each widget that can take the
     * no-permission view gets type -2 in both prefs and the database, loses its cached media and
     * is redrawn. Widgets already at -2 or -3, and type 3, are skipped.
     */
    private suspend fun updateNoPermissionForAll(context: Context) {
        val listWidget = LocalDbUtils.getAllWidgetIds()
        Log.d(TAG, "updateNoPermissionForAll listWidget size = ${listWidget?.size}")
        listWidget?.forEach { id ->
            val widget = LocalDbUtils.getWidget(id)
            if (typeSupportNoPermissionView(widget)) {
                val newWidget = widget.copy(widgetType = -2)
                GlanceWidgetHelper.updateWidgetPrefs(context, newWidget)
                GlanceWidgetHelper.updateWidgetType(widget, -2)
                GalleryMemCache.destroy(id)
                GlanceWidgetHelper.updateGlanceWidget(context, widget)
            }
        }
    }

    private suspend fun updateNoPermissionView(context: Context, widget: Widget) {
        // This widget is switched only while it is still at -1 and not already marked updated, so
        // a repeated call does not rewrite prefs or trigger extra redraws.
        if (widget.widgetType != -1) {
            // Already changed.
            return
        }
        if (GlanceWidgetStateUtils.isWidgetUpdated(widget.widgetId)) {
            // Already updated.
            return
        }

        // update widget type to no permission (-2)
        val newWidget = widget.copy(widgetType = -2)
        GlanceWidgetHelper.updateWidgetPrefs(context, newWidget)
        GlanceWidgetHelper.updateWidgetType(widget, -2)

        // remove cache
        GalleryMemCache.destroy(widget.widgetId)

        // update widget contents
        GlanceWidgetHelper.updateGlanceWidget(context, widget)
    }

    @Composable
    fun BuildWidget(widgetId: Int, typeWidget: Int, currentState: Long): Widget {
        val typePref: Int? = currentState(key = WidgetPrefKeys.type(widgetId))
        val type = typePref ?: typeWidget

        val widgetTypePref: Int? = currentState(key = WidgetPrefKeys.widgetType(widgetId))
        val widgetType = widgetTypePref ?: if (typeWidget == 4) -3 else -1

        val bkShapePref: Int? = currentState(key = WidgetPrefKeys.backgroundShape(widgetId))
        val bkShape = bkShapePref ?: 1

        val bkEnablePref: Int? = currentState(key = WidgetPrefKeys.backgroundEnable(widgetId))
        val bkEnable = bkEnablePref ?: 1

        val scaleTypePref: Int? = currentState(key = WidgetPrefKeys.scaleType(widgetId))
        val scaleType = scaleTypePref ?: 0

        val bkColorPref: Int? = currentState(key = WidgetPrefKeys.backgroundColor(widgetId))
        val bkColor = bkColorPref ?: 0

        val bkAlphaPref: Int? = currentState(key = WidgetPrefKeys.backgroundAlpha(widgetId))
        val bkAlpha = bkAlphaPref ?: 2

        val albumCountPref: Int? = currentState(key = WidgetPrefKeys.albumCount(widgetId))
        val albumCount = albumCountPref ?: 0

        val widget = Widget(
                widgetId = widgetId,
                type = type,
                widgetType = widgetType,
                bgShape = bkShape,
                bgEnable = bkEnable,
                scaleType = scaleType,
                bgColor = bkColor,
                bgAlpha = bkAlpha,
                albumCount = albumCount)
        Log.d(TAG, "widget = $widget, currentState = $currentState")
        return widget
    }

    @Composable
    open fun GenerateWidgetView(context: Context, widget: Widget, widgetSize: AppWidgetSize, currentState: Long) {
        when (widget.widgetType) {
            0 -> {
                EmptyWidget(
                        context,
                        widget,
                        widgetSize,
                        getActionLaunchPickerDialog(context, widget.widgetId),
                        currentState)
            }
            -1 -> {
                // Shows the welcome view at once while a background read checks the database row.
                // updateWidgetTypeOOBE runs only if that row is still -1, so a row that another
                // path already changed is left alone.
                CoroutineScope(Dispatchers.IO).launch {
                    val dbWidget = LocalDbUtils.getWidget(widget.widgetId)
                    if ((dbWidget.widgetType == -1)) {
                        updateWidgetTypeOOBE(context, dbWidget)
                    }
                }
                WelcomeWidget(context, widget, widgetSize, currentState)
            }
            -2 -> {
                NoPermissionWidget(
                        context,
                        widget,
                        widgetSize,
                        getActionLaunchPickerDialog(context, widget.widgetId),
                        currentState)
            }
            -3 -> {
                WelcomeWidget(context, widget, widgetSize, currentState)
            }
            else -> {
                ShowWidget(context, widget, widgetSize, currentState)
            }
        }
    }

    @Composable
    fun ShowWidget(context: Context, widget: Widget, widgetSize: AppWidgetSize, currentState: Long) {
        // Draws with whatever the cache holds now, even null or empty. A missing or empty list
        // starts a load that requests a redraw when the data differs.
        val mediaData = GalleryMemCache.getMediaData(widget.widgetId)
        Log.gi(TAG, "[${widget.widgetId}] - getMediaData from cache size = ${mediaData?.size()}")

        if (mediaData == null || mediaData.size() == 0) {
            // get mediaData
            getMediaData(context, widget, mediaData)
        }
        UpdateGlanceWidget(context, widget, widgetSize, mediaData, currentState)
    }

    @Composable
    override fun TemplateContent() {
        val context = LocalContext.current
        val manager = GlanceAppWidgetManager(context)
        val widgetId = manager.getAppWidgetId(LocalGlanceId.current)
        // The timestamp is not saved state. It is passed down to every view builder and logged so
        // each pass can be told apart.
        val currentState = System.currentTimeMillis()
        // The result is not kept; the call only reads the widget's update-time key from state.
        currentState(key = WidgetUtils.updateTime(widgetId))
        Log.gi(TAG, "[${widgetId}] - TemplateContent Start - $currentState")

        val typeWidget = getTypeWidget()
        val widget = BuildWidget(widgetId, typeWidget, currentState)
        // Launched on Default and not awaited, so it may finish after this composition has drawn.
        setWidgetState(context, widget)

        // The blank view is chosen either when a no-permission conversion has just been started or
        // when the Samsung launcher reports the widget unbound. setWidgetStateShow is skipped on
        // this path, so the saved previous state keeps the last widgetType that was actually
        // shown.
        if (isShowBlankView(context, widget)) {
            BlankView()
            Log.gi(TAG, "[${widget.widgetId}] - TemplateContent End# Blank view")
        } else {
            val widgetSize = getWidgetSize(context, widget, LocalWidgetSize.current)
            GenerateWidgetView(context, widget, widgetSize, currentState)
            setWidgetStateShow(widget)
            Log.gi(TAG, "[${widgetId}] - TemplateContent End# widget(wType = ${widget.widgetType}, size = $widgetSize)")
        }
    }

    /**
     * Returns true before the conversion runs, so the caller shows a blank view. The later redraw
     * picks up -2. This widget is converted first, then every stored widget is checked.
     */
    fun checkNoPermissionView(context: Context, widget: Widget): Boolean {
        if (needToUpdateNoPermissionView(context, widget)) {
            CoroutineScope(Dispatchers.IO).launch {
                updateNoPermissionView(context, widget)
                updateNoPermissionForAll(context)
            }
            return true
        }
        return false
    }

    open fun isShowBlankView(context: Context, widget: Widget): Boolean {
        var isBlankView = false
        // Widgets still at -1 are never blanked here, so the first-run welcome path in
        // GenerateWidgetView can run.
        if (widget.widgetType != -1) {
            if (checkNoPermissionView(context, widget)) {
                isBlankView = true
            }
        }

        // The unbound check is made only on the Samsung launcher, and only when the permission
        // check has not already chosen the blank view.
        if (!isBlankView && SystemUi.isSamsungLauncher(context)) {
            if (WidgetUtils.isWidgetUnbounded(context, widget.widgetId)) {
                isBlankView = true
            }
        }
        return isBlankView
    }

    /**
     * Moves a first-run widget to welcome (-3) and sets its type to this subclass's getTypeWidget.
     * The background shape is kept only when that type supports playful shapes; otherwise it
     * becomes 0. Prefs are written before the database insert, and the insert runs under the
     * shared mutex.
     */
    open fun updateWidgetTypeOOBE(context: Context, widget: Widget) {
        CoroutineScope(Dispatchers.IO).launch {
            val newBkShape = if (WidgetUtils.typeSupportPlayfulShape(getTypeWidget())) {
                widget.bgShape
            } else {
                0
            }
            val newWidget = Widget(widget.widgetId, getTypeWidget(), -3, newBkShape,
                    widget.bgEnable, widget.scaleType, widget.bgColor, widget.bgAlpha, widget.albumCount)
            LocalDbUtils.insertWidgetPrefs(context, newWidget)
            SharedLock.mutex.withLock {
                LocalDbUtils.addNewWidget(newWidget)
            }
        }
    }

    private fun getMediaData(context: Context, widget: Widget, mediaData: MediaData?) {
        CoroutineScope(Dispatchers.IO).launch {
            // The per-id lock keeps loads for the same widget from overlapping. A redraw is
            // requested when the cache was null or the loaded size differs. For example, cached 5
            // and loaded 5 gives no redraw, but cached 5 and a null result does redraw.
            KeyLocks.withLock(widget.widgetId) {
                val listLocalMediaData = MediaDataRepository.getMediaData(widget, mediaData == null)
                if ((mediaData == null) || (mediaData.size() != listLocalMediaData?.size())) {
                    GlanceWidgetHelper.updateGlanceWidget(context, widget)
                }
            }
        }
    }

    /**
     * True only when the widget can take the no-permission view and image read permission is not
     * granted.
     */
    private fun needToUpdateNoPermissionView(context: Context, widget: Widget): Boolean {
        // Checks if widget need update to no permission view
        return typeSupportNoPermissionView(widget) && !PermissionUtils.readImagePermissionGranted(context)
    }

    private fun setWidgetState(context: Context, widget: Widget) {
        CoroutineScope(Dispatchers.Default).launch {
            val repo = WidgetRepository(context)
            repo.setWidgetUndefineState(widget)
        }
    }

    private fun setWidgetStateShow(widget: Widget) {
        // Saved after a view is generated; UpdateGlanceWidget reads it back when media data is
        // missing.
        Pref.saveState(Pref.keyPreviousWidgetState(widget.widgetId), widget.widgetType)
    }

    /**
     * Besides the -2 and -3 widget types, type 3 never switches to the no-permission view.
     */
    private fun typeSupportNoPermissionView(widget: Widget): Boolean {
        // Not for the no permission (-2) and welcome (-3) widget types
        return widget.widgetType != -2
                && widget.widgetType != -3
                && widget.type != 3
    }
}
