/*
 * Holds an image for a template component together with its description, image kind, optional tint
 * and animation, plus the keepColor flag passed to BaseComponent.
 */
package androidx.glance.oneui.template

import androidx.glance.ImageProvider
import androidx.glance.appwidget.animation.RemoteAnimation
import androidx.glance.unit.ColorProvider

/**
 * Image component: an [ImageProvider] with optional description, type, tint and animation.
 */
public open class ImageData(
    image: ImageProvider,
    public val contentDescription: String? = null,
    imageType: ImageType = ImageType.Icon,
    imageTintColor: ColorProvider? = null,
    public val animation: RemoteAnimation? = null,
    keepColor: Boolean = false,
) : BaseComponent(keepColor) {
    public val imageProvider: ImageProvider = image

    /**
     * Tint and type can be read within the module but set only inside this class.
     */
    internal var imageTintColor = imageTintColor
        private set
    internal var imageType = imageType
        private set
}
