/*
 * Supplies the Glance content for every template widget. Inside provideContent it reads the
 * widget's options and id, fetches a size table on newer platforms, and publishes device type,
 * host, layout mode, style, compositor, template state and size table as composition locals. It
 * then calls the subclass's TemplateContent. On older platforms the content is also wrapped in a
 * theme built from complication colors, and each composition logs its inputs and elapsed time.
 */
package androidx.glance.oneui.template

import android.content.Context
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.LocalGlanceId
import androidx.glance.LocalRealDataPreviewMode
import androidx.glance.LocalSize
import androidx.glance.appwidget.AppWidgetId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.LocalAppWidgetOptions
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.getAppWidgetSizeInfo
import androidx.glance.appwidget.provideContent
import androidx.glance.oneui.common.DeviceTypeUtil
import androidx.glance.oneui.common.GlanceLog
import androidx.glance.oneui.common.extractWidgetHost
import androidx.glance.oneui.common.extractWidgetStyle
import androidx.glance.oneui.common.getLayoutMode
import androidx.glance.oneui.template.color.complicationColorProviders
import androidx.glance.oneui.template.layout.toDebugString
import androidx.glance.oneui.template.utils.checkSizeIsNotSet

/**
 * Base class for template widgets.
 * # Size
 * [GlanceAppWidget.sizeMode] is [SizeMode.Exact]; the size bound to the current layout
 * is available through [LocalSize.current] inside [TemplateContent].
 */
public abstract class GlanceTemplateAppWidget : GlanceAppWidget() {
    /**
     * With Exact, Glance composes for the size the host reports, so LocalSize.current below holds
     * the width and height handed to getLayoutMode.
     */
    override val sizeMode: SizeMode = SizeMode.Exact

    /**
     * Final, so subclasses cannot bypass the setup of locals and only supply UI through
     * TemplateContent.
     */
    final override suspend fun provideGlance(context: Context, id: GlanceId): Unit = provideContent {
        val options = LocalAppWidgetOptions.current
        // Any GlanceId that is not an AppWidgetId falls back to -1, which the positive-id check
        // below treats as no widget.
        val appWidgetId = (LocalGlanceId.current as? AppWidgetId)?.appWidgetId ?: -1
        val appWidgetManager = GlanceAppWidgetManager(LocalContext.current)

        // The size table is fetched only for a positive id on API level 36 or higher; otherwise an
        // empty map is provided, so readers of LocalWidgetSizeInfos always get a map.
        val sizeTable = if (appWidgetId > 0 && Build.VERSION.SDK_INT >= 36) {
            appWidgetManager.getAppWidgetSizeInfo(appWidgetId).sizeTable
        } else {
            emptyMap()
        }

        // All locals are provided in one call so every composable under TemplateContent reads
        // values derived from the same options; LocalRealDataPreviewMode is always false here.
        CompositionLocalProvider(
            LocalDeviceType provides DeviceTypeUtil.get(context),
            LocalHostType provides options.extractWidgetHost(),
            LocalWidgetSize provides options.getLayoutMode(
                context = LocalContext.current,
                appWidgetId = appWidgetId,
                width = LocalSize.current.width,
                height = LocalSize.current.height,
            ),
            LocalWidgetStyle provides options.extractWidgetStyle(),
            LocalCompositor provides TemplateCompositor.glance,
            LocalTemplateState provides TemplateState.get(options),
            LocalRealDataPreviewMode provides false,
            LocalWidgetSizeInfos provides sizeTable,
        ) {
            // Measures the time spent composing the block below, logged once TemplateContent
            // returns.
            val startTime = System.currentTimeMillis()

            val state = LocalTemplateState.current

            // Up to UPSIDE_DOWN_CAKE the content gets a GlanceTheme built from
            // complicationColorProviders; newer releases keep whatever theme is already in effect.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                GlanceTheme(colors = complicationColorProviders) {
                    GlanceLog.i(
                        TAG,
                        "[common-2.0.11] provideContent: widgetId=${LocalGlanceId.current}" +
                            ", showShadow=${state.showShadow}" +
                            ", colors=${GlanceTheme.colors.toDebugString()}",
                    )
                    // LocalSize is overridden with the result of checkSizeIsNotSet, so subclass
                    // code sees that value instead of the size Glance supplied.
                    CompositionLocalProvider(
                        LocalSize provides checkSizeIsNotSet(context),
                    ) {
                        TemplateContent()
                    }
                }
            } else {
                GlanceLog.i(
                    TAG,
                    "[common-2.0.11] provideContent: widgetId=${LocalGlanceId.current}" +
                        ", dpsize=${LocalSize.current}" +
                        ", size=${LocalWidgetSize.current}" +
                        ", style=${LocalWidgetStyle.current}" +
                        ", host=${LocalHostType.current}" +
                        ", iconLabelOn=${state.iconLabelOn}" +
                        ", widgetLabelOn=${state.widgetLabelOn}" +
                        ", deviceType=${LocalDeviceType.current}",
                )

                // Same LocalSize override as the themed branch, so both paths give TemplateContent
                // the same size source.
                CompositionLocalProvider(
                    LocalSize provides checkSizeIsNotSet(context),
                ) {
                    TemplateContent()
                }
            }


            val elapsedTime = System.currentTimeMillis() - startTime

            GlanceLog.i(TAG, "provideGlance ${LocalGlanceId.current} elapsed : $elapsedTime ms")
        }
    }

    /**
     * Runs inside all the locals provided above, which is where subclasses read device, host, size
     * and style.
     */
    @Composable
    public abstract fun TemplateContent()

    public companion object {
        private const val TAG = "GWT:TemplateAppWidget"
    }
}
