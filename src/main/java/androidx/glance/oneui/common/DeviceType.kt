package androidx.glance.oneui.common

/** The kind of device, and for foldables which display, a template is shown on. */
enum class DeviceType {
    Phone, Tablet, Flip, FoldMain, FoldSub, MultiFoldMain, MultiFoldSub
}
