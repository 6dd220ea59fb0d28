/*
 * Caches the display device type in one shared instance and reads it from the context again only
 * while the cached type is a fold or multi-fold variant, whose value can change between calls.
 */
package androidx.glance.oneui.common

import android.content.Context

class DeviceTypeUtil(private val type: DeviceType) {

    companion object {
        private var instance: DeviceTypeUtil? = null
        private fun canBeChanged(type: DeviceType?) = when (type) {
            DeviceType.FoldMain,
            DeviceType.FoldSub,
            DeviceType.MultiFoldMain,
            DeviceType.MultiFoldSub -> {
                true
            }
            else -> {
                false
            }
        }

        fun get(context: Context): DeviceType {
            val inst = instance
            // The first call, and every call after a fold type was cached, replaces the cached
            // instance; other types stay fixed once stored.
            if (inst == null || canBeChanged(inst.type)) {
                instance = DeviceTypeUtil(context.getDisplayDeviceType())
            }
            return instance!!.type.also {
                GlanceLog.d("GWT:GlanceDeviceConfigUtils", "DeviceType is $it")
            }
        }

    }
}
