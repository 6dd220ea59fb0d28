/*
 * Stand-in for the device's widget hosts (the home screen, the lock screen and the cover screen)
 * and the system's widget service, doing their part and no more under Robolectric: it binds widget
 * ids to the app's providers (read from the app's manifest and appwidget-provider xml), gives them
 * the options such a host sends, sends the broadcasts the system sends, opens the configure
 * activity the provider names, answers the launcher settings provider's position call, and draws
 * each widget's current RemoteViews at its size.
 */
package standin

import android.Manifest
import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.SizeF
import android.util.Xml
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import java.io.File
import java.time.Duration
import kotlin.math.roundToInt
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.xmlpull.v1.XmlPullParser

object HomeScreen {
    /** The host a widget sits on: the mask and category it tells the widget in its options. */
    enum class Host(val mask: Int, val category: Int) {
        Home(1, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN),
        Lock(2, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD),
        Cover(4, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN),
    }

    /** A placed widget: [columns] x [rows] cells at cell ([x], [y]) of the grid. */
    class Widget(val id: Int, val info: AppWidgetProviderInfo, val kind: String, val host: Host,
                 var columns: Int, var rows: Int, val x: Int, val y: Int) {
        val provider: ComponentName get() = info.provider
        val widthDp: Float get() = columns * CELL_WIDTH_DP - CELL_PADDING_DP
        val heightDp: Float get() = rows * CELL_HEIGHT_DP - CELL_PADDING_DP
        /** The configure activity's result code, if it was opened. */
        var configured: Int? = null
        override fun toString() = "${provider.shortClassName} id=$id"
    }

    // A phone's home grid in portrait: 4 columns; a widget loses the cell padding.
    const val GRID_COLUMNS = 4
    const val CELL_WIDTH_DP = 96f
    const val CELL_HEIGHT_DP = 112f
    const val CELL_PADDING_DP = 16f
    const val GRID_TOP_DP = 48f

    lateinit var app: Application
    val manager: AppWidgetManager get() = AppWidgetManager.getInstance(app)

    /** The app's widget providers by kind (the provider xml's name less "appwidget_", and the class's simple name). */
    val providers = linkedMapOf<String, AppWidgetProviderInfo>()
    val widgets = mutableListOf<Widget>()

    /** Every activity started that the stand-ins did not answer (the app's own, or other programs'). */
    val started = mutableListOf<Intent>()
    /** The next widget id: the system never hands out an id twice (nor does a run that starts again in the same process). */
    private var nextId = 1

    /**
     * The run's start: the app is already created by Robolectric from its manifest. Registers the
     * other programs' providers, fills them from [photos] (each subfolder an album), grants or
     * withholds the media permissions, reads the app's widget providers and makes sure WorkManager
     * is there for Glance.
     */
    fun start(photos: File? = null, images: Boolean = true, videos: Boolean = true) {
        app = RuntimeEnvironment.getApplication()
        widgets.clear(); started.clear(); launched.clear(); providers.clear()
        Robolectric.setupContentProvider(MediaProviderStandIn::class.java, "secmedia")
        Robolectric.setupContentProvider(CmhProviderStandIn::class.java, "com.samsung.cmh")
        Robolectric.setupContentProvider(GalleryAlbumProviderStandIn::class.java, "com.sec.android.gallery3d.provider2")
        Robolectric.setupContentProvider(LauncherSettingsStandIn::class.java, "com.sec.android.app.launcher.settings")
        GalleryStandIn.install(app)
        GalleryActivitiesStandIn.install(app)
        GalleryStandIn.context = app
        GalleryStandIn.root = photos ?: app.filesDir
        if (photos != null) GalleryStandIn.load(app, photos)
        permissions(images, videos)
        shadowOf(manager).setAllowedToBindAppWidgets(true) // a launcher holds BIND_APPWIDGET
        // A new process: no RemoteViewsService keeps a factory from before.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(RemoteViewsService::class.java, "sRemoteViewFactories").clear()
        readProviders()
        appProviders()
        // A new process: WorkManager starts anew with this application (a test's earlier one is gone).
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app, Configuration.Builder().build())
    }

    /**
     * The system creates the app's manifest providers when its process starts (among them
     * androidx.startup's, which initialises WorkManager); Robolectric does not, so this does.
     */
    private fun appProviders() {
        val infos = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers ?: return
        for (info in infos) {
            val cls = try { Class.forName(info.name) } catch (e: ClassNotFoundException) { println("no class ${info.name}"); continue }
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(cls as Class<ContentProvider>, info.authority)
        }
    }

    /**
     * Grants or withholds photos and videos (with the rest of their group, media location and the
     * user-selected access, which the system grants along with either). Revoking one ends the app's
     * process on a device, and with it the app's Glance sessions: they end here too, so the next
     * update composes each widget anew.
     */
    fun permissions(images: Boolean, videos: Boolean) {
        val shadow = shadowOf(app)
        fun granted(p: String) = app.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED
        val revoked = (!images && granted(Manifest.permission.READ_MEDIA_IMAGES)) || (!videos && granted(Manifest.permission.READ_MEDIA_VIDEO))
        if (images) shadow.grantPermissions(Manifest.permission.READ_MEDIA_IMAGES) else shadow.denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        if (videos) shadow.grantPermissions(Manifest.permission.READ_MEDIA_VIDEO) else shadow.denyPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        val group = arrayOf(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.ACCESS_MEDIA_LOCATION)
        if (images || videos) shadow.grantPermissions(*group) else shadow.denyPermissions(*group)
        if (revoked && WorkManager.isInitialized()) {
            WorkManager.getInstance(app).cancelAllWork().result.get()
            settle()
        }
    }

    private val refused = mutableSetOf<String>()
    private var prompted: ShadowActivity.PermissionsRequest? = null

    /**
     * The user answers the system's permission prompt that [activity] opened: [grant] allows what it
     * asks, or refuses it. As the system does, a permission refused once gets a rationale, and one
     * refused twice is refused for good (no rationale). Returns false when no prompt is open.
     */
    fun answerPermissionPrompt(activity: Activity, grant: Boolean): Boolean {
        val request = shadowOf(activity).lastRequestedPermission?.takeIf { it !== prompted } ?: return false
        prompted = request
        val asked = request.requestedPermissions
        if (grant) {
            permissions(images = true, videos = true)
        } else {
            shadowOf(app).denyPermissions(*asked)
            for (p in asked) shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(p, refused.add(p))
        }
        val results = asked.map { app.checkSelfPermission(it) }.toIntArray()
        activity.onRequestPermissionsResult(request.requestCode, asked, results)
        return true
    }

    /** What the user does on the app's page in the system settings (opened by the app), before coming back. */
    var inSettings: () -> Unit = {}

    /**
     * Runs the app's own activity that [caller] started for a result (e.g. PermissionActivity) as
     * the system does: creates it from the intent, lets [user] act on it each step until it
     * finishes, and hands its result back to [caller].
     */
    fun runForResult(caller: Activity, intent: Intent, user: (Activity) -> Unit, timeoutMs: Long = 20_000) {
        if (intent.component?.packageName != app.packageName) return // the system's own (the permission prompt): answerPermissionPrompt
        val controller = launch(intent)
        val activity = controller.get()
        val end = System.currentTimeMillis() + timeoutMs
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            step()
            if (!activity.isFinishing) user(activity)
        }
        val shadow = shadowOf(activity)
        controller.pause().stop().destroy()
        shadowOf(caller).receiveResult(intent, shadow.resultCode, shadow.resultIntent)
    }

    /** As the widget service does: each receiver with android.appwidget.provider meta-data, its xml parsed. */
    private fun readProviders() {
        val receivers = app.packageManager.getPackageInfo(app.packageName,
            PackageManager.GET_RECEIVERS or PackageManager.GET_META_DATA).receivers ?: return
        for (receiver in receivers) {
            val xml = receiver.metaData?.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) ?: 0
            if (xml == 0) continue
            val info = providerInfo(ComponentName(receiver.packageName, receiver.name), xml)
            info.providerInfo = receiver
            shadowOf(manager).addInstalledProvider(info)
            providers[app.resources.getResourceEntryName(xml).removePrefix("appwidget_")] = info
            providers[receiver.name.substringAfterLast('.')] = info
        }
        // The system hands a broadcast naming a provider to that provider alone; Robolectric hands it
        // also to every manifest receiver whose filter has the action (APPWIDGET_UPDATE: all of them),
        // so their filters are emptied: they still get what names them.
        val names = providers.values.map { it.provider.className }.toSet()
        shadowOf(app).registeredReceivers.filter { it.broadcastReceiver.javaClass.name in names }.forEach { it.intentFilter = IntentFilter() }
    }

    private fun providerInfo(component: ComponentName, xml: Int): AppWidgetProviderInfo {
        val parser = app.resources.getXml(xml)
        while (parser.next() != XmlPullParser.START_TAG) continue
        val ids = intArrayOf(android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.minResizeWidth,
            android.R.attr.minResizeHeight, android.R.attr.initialLayout, android.R.attr.configure,
            android.R.attr.resizeMode, android.R.attr.widgetCategory, android.R.attr.widgetFeatures,
            android.R.attr.updatePeriodMillis, android.R.attr.targetCellWidth, android.R.attr.targetCellHeight).sortedArray()
        val a = app.resources.obtainAttributes(Xml.asAttributeSet(parser), ids)
        fun at(attr: Int) = ids.indexOf(attr)
        val info = AppWidgetProviderInfo()
        info.provider = component
        info.minWidth = a.getDimensionPixelSize(at(android.R.attr.minWidth), 0)
        info.minHeight = a.getDimensionPixelSize(at(android.R.attr.minHeight), 0)
        info.minResizeWidth = a.getDimensionPixelSize(at(android.R.attr.minResizeWidth), info.minWidth)
        info.minResizeHeight = a.getDimensionPixelSize(at(android.R.attr.minResizeHeight), info.minHeight)
        info.initialLayout = a.getResourceId(at(android.R.attr.initialLayout), 0)
        info.configure = a.getString(at(android.R.attr.configure))?.let {
            ComponentName(component.packageName, if (it.startsWith(".")) component.packageName + it else it)
        }
        info.resizeMode = a.getInt(at(android.R.attr.resizeMode), 0)
        info.widgetCategory = a.getInt(at(android.R.attr.widgetCategory), AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN)
        info.widgetFeatures = a.getInt(at(android.R.attr.widgetFeatures), 0)
        info.updatePeriodMillis = a.getInt(at(android.R.attr.updatePeriodMillis), 0)
        info.targetCellWidth = a.getInt(at(android.R.attr.targetCellWidth), 0)
        info.targetCellHeight = a.getInt(at(android.R.attr.targetCellHeight), 0)
        a.recycle()
        return info
    }

    /**
     * Adds a widget of [kind] as a host does: allocates an id and binds it with the host's options
     * (the system then sends APPWIDGET_ENABLED for a provider's first widget and APPWIDGET_UPDATE);
     * with [configure], opens the provider's configure activity first (see [reconfigure] for [user])
     * and, unless it returns RESULT_OK, deletes the widget again as a launcher does. Then places it
     * (APPWIDGET_OPTIONS_CHANGED) and lets the app run until it has drawn.
     * The span defaults to the provider's target cells, the host to the lock screen for keyguard providers.
     */
    fun add(kind: String, columns: Int = 0, rows: Int = 0, host: Host? = null,
            configure: Boolean = false, user: (Activity) -> Unit = {}): Widget {
        val info = providers[kind] ?: error("no widget provider '$kind' in the manifest; there are ${providers.keys}")
        val w = Widget(nextId++, info, kind,
            host ?: if (info.widgetCategory and AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD != 0) Host.Lock else Host.Home,
            columns.takeIf { it > 0 } ?: info.targetCellWidth.coerceAtLeast(1),
            rows.takeIf { it > 0 } ?: info.targetCellHeight.coerceAtLeast(1),
            0, widgets.filter { it.host == Host.Home }.sumOf { it.rows })
        val first = widgets.none { it.provider == info.provider }
        widgets += w
        check(manager.bindAppWidgetIdIfAllowed(w.id, info.provider, options(w)))
        if (first) send(w.provider, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        update(w)
        if (configure && info.configure != null && runConfigure(w, user) != Activity.RESULT_OK) {
            remove(w)
            return w
        }
        optionsChanged(w)
        settle()
        return w
    }

    /** Resizes [w] as a host does: new options, APPWIDGET_OPTIONS_CHANGED. */
    fun resize(w: Widget, columns: Int, rows: Int) {
        w.columns = columns; w.rows = rows
        optionsChanged(w)
        settle()
    }

    /** The system's APPWIDGET_UPDATE for [w] (as on a provider's update period or a host's restart). */
    fun update(w: Widget) = send(w.provider, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(w.id)))

    private fun optionsChanged(w: Widget) {
        val options = options(w)
        manager.updateAppWidgetOptions(w.id, options)
        send(w.provider, Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, w.id)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, manager.getAppWidgetOptions(w.id)))
    }

    /**
     * Removes [w] as a host does: APPWIDGET_DELETED, and APPWIDGET_DISABLED for its provider's last
     * widget. The app ends its process when its last widget of all goes, so keep one.
     */
    fun remove(w: Widget) {
        widgets -= w
        ReflectionHelpers.getField<MutableMap<Int, Any>>(shadowOf(manager), "widgetInfos").remove(w.id)
        send(w.provider, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, w.id))
        if (widgets.none { it.provider == w.provider }) send(w.provider, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        settle()
    }

    /**
     * The launcher restoring its layout: [w] comes back bound under [newId] (a new id, or its own id
     * when the layout keeps it) with the options Old_WidgetId / New_WidgetId, and the system's
     * APPWIDGET_UPDATE; an old id that changed is no longer bound here. Returns the widget under its id.
     */
    fun restore(w: Widget, newId: Int = nextId++): Widget {
        val restored = Bundle().apply { putInt("Old_WidgetId", w.id); putInt("New_WidgetId", newId) }
        val n = if (newId == w.id) w.also { manager.updateAppWidgetOptions(w.id, restored) } else {
            Widget(newId, w.info, w.kind, w.host, w.columns, w.rows, w.x, w.y).also { n ->
                widgets[widgets.indexOf(w)] = n
                ReflectionHelpers.getField<MutableMap<Int, Any>>(shadowOf(manager), "widgetInfos").remove(w.id)
                check(manager.bindAppWidgetIdIfAllowed(n.id, n.provider, options(n).apply { putAll(restored) }))
            }
        }
        update(n)
        settle()
        return n
    }

    /**
     * The options the host sends: sizes in dp (portrait width and height; one size, as the grid is
     * the same either way), the host category, and the vendor keys the app reads: the cell span,
     * the size class and the host; the cover host adds its cutout rect (empty: none).
     */
    fun options(w: Widget): Bundle = Bundle().apply {
        val width = w.widthDp.roundToInt()
        val height = w.heightDp.roundToInt()
        putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width)
        putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width)
        putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height)
        putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height)
        putParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES, arrayListOf(SizeF(w.widthDp, w.heightDp)))
        putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, w.host.category)
        putInt("semAppWidgetColumnSpan", w.columns)
        putInt("semAppWidgetRowSpan", w.rows)
        putInt("semWidgetSize", sizeClass(w.columns, w.rows))
        putInt("semWidgetHost", w.host.mask)
        if (w.host == Host.Cover) putParcelable("cutOutBottomRect", Rect())
    }

    /**
     * The size class of a span, as the template library numbers them (androidx.glance.oneui.common.AppWidgetSize:
     * 1 Tiny 1x1, 2 Small 2-3x1, 3 WideSmall 4x1, 4 Medium 2-3x2, 5 Large 4x2 and 2-3x3-4, 6 ExtraLarge 4x3-4, 7 ExtraLargeLong).
     */
    fun sizeClass(columns: Int, rows: Int): Int = when {
        rows == 1 -> if (columns == 1) 1 else if (columns <= 3) 2 else 3
        rows == 2 -> if (columns <= 3) 4 else 5
        rows <= 4 -> if (columns <= 3) 5 else 6
        else -> 7
    }

    /**
     * Delivers [intent] to the manifest receiver [to] alone, as the system does for an explicit
     * broadcast: a new receiver object, a pending result so goAsync works, on the main thread.
     * (Robolectric's sendBroadcast would also hand it to every receiver whose filter has the action.)
     */
    fun send(to: ComponentName, intent: Intent) {
        intent.component = to
        val receiver = Class.forName(to.className).getDeclaredConstructor().newInstance() as BroadcastReceiver
        val pending = ReflectionHelpers.callStaticMethod<BroadcastReceiver.PendingResult>(
            Class.forName("org.robolectric.shadows.ShadowBroadcastPendingResult"), "create",
            ClassParameter.from(Int::class.javaPrimitiveType, 0), ClassParameter.from(String::class.java, null),
            ClassParameter.from(Bundle::class.java, null), ClassParameter.from(Boolean::class.javaPrimitiveType, false))
        receiver.setPendingResult(pending)
        receiver.onReceive(app, intent)
        receiver.pendingResult?.finish()
    }

    /**
     * Opens the configure activity [w]'s provider names again, as a launcher's reconfigure does
     * (APPWIDGET_CONFIGURE with the id), and runs it until it finishes: [user] acts on it each step
     * (e.g. taps a dialog's item), Gallery's picker is answered with [GalleryActivitiesStandIn.pick].
     * Returns its result code; null when the provider names no configure activity.
     */
    fun reconfigure(w: Widget, user: (Activity) -> Unit = {}): Int? {
        if (w.info.configure == null) return null
        return runConfigure(w, user).also { settle() }
    }

    private fun runConfigure(w: Widget, user: (Activity) -> Unit): Int {
        val configure = w.info.configure!!
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configure)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, w.id)
        return runActivity(intent, w, user).also { w.configured = it }
    }

    private fun runActivity(intent: Intent, w: Widget, user: (Activity) -> Unit, timeoutMs: Long = 20_000): Int {
        val controller = launch(intent)
        val code = drive(controller, user, timeoutMs)
        println("${intent.component!!.shortClassName} for $w -> " + when (code) {
            Activity.RESULT_OK -> "RESULT_OK"; Activity.RESULT_CANCELED -> "RESULT_CANCELED"; else -> code.toString()
        } + (shadowOf(controller.get()).resultIntent?.let { " " + GalleryActivitiesStandIn.describe(it) } ?: ""))
        return code
    }

    /**
     * Runs the open activity of [controller] until it finishes, as its user and the system do: [user]
     * acts on it each step (e.g. taps a dialog's item), Gallery's picker is answered with
     * [GalleryActivitiesStandIn.pick], the app's own activities it starts for a result run
     * ([runForResult]), and when it opens the app's page in the system settings it stops until the
     * user ([inSettings]) comes back. Then destroys it; returns its result code.
     */
    fun drive(controller: ActivityController<Activity>, user: (Activity) -> Unit = {}, timeoutMs: Long = 20_000): Int {
        val activity = controller.get()
        val end = System.currentTimeMillis() + timeoutMs
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            step()
            GalleryActivitiesStandIn.answer(activity) { runForResult(activity, it, user) }
            val settings = started.size
            collectStarted()
            if (started.drop(settings).any { it.action == android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS }) {
                controller.pause().stop()
                inSettings()
                controller.restart().resume()
            }
            if (!activity.isFinishing) user(activity)
        }
        val code = shadowOf(activity).resultCode
        launched.firstOrNull { it.controller === controller }?.finished = true
        controller.pause().stop().destroy()
        return code
    }

    /**
     * Runs the app's activity that [intent] names (one the app started, e.g. from a tap on a widget)
     * as the system does, until it finishes ([drive]). Returns its result code, after the widgets settle.
     */
    fun open(intent: Intent, user: (Activity) -> Unit = {}, timeoutMs: Long = 20_000): Int =
        drive(launch(intent), user, timeoutMs).also { settle() }

    /** The app's activity [intent] names, created, started and resumed as the system does. */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent) = Robolectric.buildActivity(
        Class.forName(intent.component!!.className) as Class<Activity>, intent).setup() as ActivityController<Activity>

    /**
     * Takes the activities the app started off Robolectric's queue: Gallery's viewer records its
     * intent, the rest are kept in [started]. (Gallery's picker is answered through the activity
     * that started it, in [configure].)
     */
    fun collectStarted() {
        val intents = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
        for (intent in intents) {
            when {
                GalleryActivitiesStandIn.isPicker(intent) -> continue
                GalleryActivitiesStandIn.isGallery(intent) -> GalleryActivitiesStandIn.view(intent)
                else -> started += intent
            }
        }
    }

    /** The app's activities the system started for [tap] and [runStarted], in order; [Launched.finished] once they finish. */
    class Launched(val controller: ActivityController<Activity>) {
        val activity: Activity get() = controller.get()
        var finished = false
    }
    val launched = mutableListOf<Launched>()

    /**
     * Taps [w] in its middle, where its photo is, as a user does on the host: the host applies the
     * widget's RemoteViews and the innermost clickable view there performs its click (RemoteViews'
     * handler sends the PendingIntent it carries; a collection's item sends the template filled in
     * with the item's intent). The system then starts what that sent ([runStarted]).
     * With [user], the app's activity the tap starts is run instead until it finishes, [user] acting
     * on it each step, as [reconfigure] runs the configure activity, and then the app until it settles.
     * Returns whether a view there took the tap.
     */
    fun tap(w: Widget, user: ((Activity) -> Unit)? = null): Boolean {
        val frame = view(w) ?: return false
        val from = started.size
        var hit: View? = null
        var x = frame.width / 2f
        var y = frame.height / 2f
        var v: View = frame
        while (true) {
            if (v.hasOnClickListeners() || (v.parent as? android.widget.AdapterView<*>)?.onItemClickListener != null) hit = v
            val group = v as? ViewGroup ?: break
            val child = (group.childCount - 1 downTo 0).map { group.getChildAt(it) }.firstOrNull {
                it.visibility == View.VISIBLE && x >= it.left && x < it.right && y >= it.top && y < it.bottom } ?: break
            x -= child.left; y -= child.top; v = child
        }
        val target = hit ?: return false
        val list = target.parent as? android.widget.AdapterView<*>
        if (list != null && !target.hasOnClickListeners()) {
            val position = list.getPositionForView(target)
            list.performItemClick(target, position, list.getItemIdAtPosition(position))
        } else target.performClick()
        if (user == null) runStarted(from) else {
            collectStarted()
            started.drop(from).firstOrNull { it.component?.packageName == app.packageName }?.let { runActivity(it, w, user) }
            settle()
        }
        return true
    }

    /**
     * Does the system's part for the activities started since [from] in [started]: each of the
     * app's own (or its libraries', in its package) is created, resumed and run until it finishes
     * and has been quiet for a second, or stays open (then it is left running for its user);
     * what those start in turn is run the same way. Gallery's viewer records its intent ([collectStarted]).
     */
    fun runStarted(from: Int = started.size, timeoutMs: Long = 20_000) {
        var next = from
        var quiet = 0
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end && quiet < 20) {
            step()
            collectStarted()
            if (next < started.size) {
                val intent = started[next++]
                if (intent.component?.packageName != app.packageName) continue
                launched += Launched(launch(intent))
                quiet = 0
                continue
            }
            for (l in launched) if (!l.finished && l.activity.isFinishing) {
                l.finished = true
                l.controller.pause().stop().destroy()
                quiet = 0
            }
            quiet++
        }
    }

    /** One step of time: the main looper 50ms on (Glance's frame clock runs on it), and a breath for the app's threads. */
    fun step() {
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }

    /**
     * Runs until every widget has views and none changed for [quietMs] (of real time: the app's
     * queries and decodes run on its own threads), or [timeoutMs]. Returns whether it settled.
     */
    fun settle(quietMs: Long = 1_500, timeoutMs: Long = 30_000): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        var last = widgets.map { views(it) }
        var since = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            step()
            collectStarted()
            val now = widgets.map { views(it) }
            if (!now.indices.all { now[it] === last[it] }) since = System.currentTimeMillis()
            last = now
            if (System.currentTimeMillis() - since >= quietMs && now.all { it != null }) return true
        }
        return false
    }

    /** The RemoteViews the app last gave [w] (AppWidgetManager.updateAppWidget), or null. */
    fun views(w: Widget): RemoteViews? {
        val infos = ReflectionHelpers.getField<Map<Int, Any>>(shadowOf(manager), "widgetInfos")
        return infos[w.id]?.let { ReflectionHelpers.getField<RemoteViews?>(it, "lastRemoteViews") }
    }

    /** Applies [w]'s current RemoteViews in a frame of its pixel size, as a host view does. Null when it has none. */
    fun view(w: Widget): View? {
        val rv = views(w) ?: return null
        val density = app.resources.displayMetrics.density
        val width = (w.widthDp * density).roundToInt()
        val height = (w.heightDp * density).roundToInt()
        val frame = FrameLayout(app)
        val view = rv.apply(app, frame, null, SizeF(w.widthDp, w.heightDp))
        fillRemoteAdapters(rv, view)
        frame.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        frame.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        frame.layout(0, 0, width, height)
        return frame
    }

    /**
     * Fills each collection view that [rv] gives a remote adapter (setRemoteAdapter) as a host's
     * view does (RemoteViews connects one only under an AppWidgetHostView): through
     * [RemoteViewsAdapterStandIn], from the service the adapter intent names.
     */
    private fun fillRemoteAdapters(rv: RemoteViews, root: View) {
        val actions = ReflectionHelpers.getField<List<Any>?>(rv, "mActions") ?: return
        for (action in actions.filter { it.javaClass.simpleName == "SetRemoteViewsAdapterIntent" }) {
            @Suppress("UNCHECKED_CAST")
            val list = root.findViewById<View>(ReflectionHelpers.getField(action, "mViewId")) as? AdapterView<Adapter> ?: continue
            list.adapter = RemoteViewsAdapterStandIn.connect(ReflectionHelpers.getField(action, "mIntent"))
        }
    }

    /** Draws [w] as it shows now into a PNG [file]; returns the bitmap, or null when it has no views. */
    fun draw(w: Widget, file: File? = null): Bitmap? {
        val view = view(w) ?: return null
        ShadowLooper.idleMainLooper()
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file?.let { it.parentFile?.mkdirs(); it.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) } }
        return bitmap
    }

    /** One line: provider, id, host and span, state, and what it shows (its texts and image count). */
    fun describe(w: Widget): String {
        val texts = mutableListOf<String>()
        var images = 0
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && !v.text.isNullOrBlank()) texts += v.text.toString()
            if (v is ImageView && v.drawable != null) images++
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        val view = view(w)
        view?.let { walk(it) }
        val state = when {
            w !in widgets -> "removed"
            view == null -> "no views"
            else -> "shown" + (w.configured?.let { if (it == Activity.RESULT_OK) ", configured" else ", configure canceled" } ?: "")
        }
        return "${w.provider.shortClassName} id=${w.id} ${w.host} ${w.columns}x${w.rows} " +
            "(${w.widthDp.roundToInt()}x${w.heightDp.roundToInt()}dp): $state; texts=$texts images=$images"
    }

    /** Where the stand-in placed [id] on the screen, in pixels. */
    fun position(id: Int): Pair<Int, Int>? {
        val w = widgets.firstOrNull { it.id == id } ?: return null
        val density = app.resources.displayMetrics.density
        return ((w.x * CELL_WIDTH_DP + CELL_PADDING_DP / 2) * density).roundToInt() to
            ((GRID_TOP_DP + w.y * CELL_HEIGHT_DP + CELL_PADDING_DP / 2) * density).roundToInt()
    }
}

/** The launcher's settings provider (content://com.sec.android.app.launcher.settings): where a widget is on screen. */
class LauncherSettingsStandIn : ContentProvider() {
    override fun onCreate() = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "get_widget_onscreen_position") return null
        val (x, y) = HomeScreen.position(extras?.getInt("appWidgetId") ?: return null) ?: return null
        return Bundle().apply { putInt("appwidget_position_x", x); putInt("appwidget_position_y", y) }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
