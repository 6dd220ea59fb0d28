/*
 * Lists the kinds of image an ImageData can carry.
 */
package androidx.glance.oneui.template

public enum class ImageType {
    Image, Icon, AppIcon
}
