/*
 * Stand-in for the widget host's side of a widget's collection (android.widget.RemoteViewsAdapter,
 * which a host's view uses to fill a list that RemoteViews.setRemoteAdapter gave it). As a host
 * does: binds the RemoteViewsService the adapter's intent names, has a new factory load its data
 * (onCreate, then onDataSetChanged) before it asks for its items (getCount, getViewAt). Robolectric's
 * own shadow asks a new factory for its count before it has loaded. Registered in robolectric.properties.
 */
package standin

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RemoteViewsService
import com.android.internal.widget.IRemoteViewsFactory
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

@Implements(className = "android.widget.RemoteViewsAdapter", isInAndroidSdk = false)
class RemoteViewsAdapterStandIn {
    @RealObject private lateinit var real: BaseAdapter
    private var adapter: BaseAdapter? = null

    private fun adapter(): BaseAdapter = adapter ?: connect(ReflectionHelpers.getField(real, "mIntent")).also { adapter = it }

    @Implementation protected fun isDataReady() = true
    @Implementation protected fun getCount() = adapter().count
    @Implementation protected fun getItem(position: Int): Any? = adapter().getItem(position)
    @Implementation protected fun getItemId(position: Int) = adapter().getItemId(position)
    @Implementation protected fun getItemViewType(position: Int) = 0
    @Implementation protected fun getViewTypeCount() = adapter().viewTypeCount
    @Implementation protected fun hasStableIds() = adapter().hasStableIds()
    @Implementation protected fun isEmpty() = adapter().isEmpty
    @Implementation protected fun getView(position: Int, convertView: View?, parent: ViewGroup): View = adapter().getView(position, convertView, parent)
    @Implementation protected fun notifyDataSetChanged() = adapter().notifyDataSetChanged()

    companion object {
        /** Binds the service [intent] names and serves its factory's items, loaded as a host has them loaded. */
        fun connect(intent: Intent): BaseAdapter {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<RemoteViewsService>
            val factory = IRemoteViewsFactory.Stub.asInterface(Robolectric.buildService(cls, intent).create().get().onBind(intent))
            if (!factory.isCreated) factory.onDataSetChanged()
            return object : BaseAdapter() {
                override fun getCount() = factory.count
                override fun getItem(position: Int): Any? = factory.getViewAt(position)
                override fun getItemId(position: Int) = factory.getItemId(position)
                override fun getViewTypeCount() = factory.viewTypeCount
                override fun hasStableIds() = factory.hasStableIds()
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                    (factory.getViewAt(position) ?: factory.loadingView).apply(parent.context, parent)
                override fun notifyDataSetChanged() {
                    factory.onDataSetChanged()
                    super.notifyDataSetChanged()
                }
            }
        }
    }
}
