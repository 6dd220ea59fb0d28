/*
 * Describes one piece of template text and how it is drawn: colour, alignment, decoration,
 * direction, font, line limit, shadow, accessibility label, animation and text appearance. The
 * text is either a literal String or a string resource id. Two public constructors choose between
 * these, and both delegate to one private constructor. The init check then runs on every instance
 * and rejects one that has neither form of text.
 */
package androidx.glance.oneui.template

import androidx.glance.appwidget.animation.RemoteAnimation
import androidx.glance.text.FontFamily
import androidx.glance.text.Sec
import androidx.glance.text.TextAlign
import androidx.glance.text.TextDecoration
import androidx.glance.text.TextDirection
import androidx.glance.text.TextShadowStyle
import androidx.glance.text.TextVerticalAlign
import androidx.glance.unit.ColorProvider

/**
 * This constructor is private, so a caller must choose one of the two public overloads. textAlign
 * and maxLines are internal vars, so code in this module can change them after construction.
 */
open class TextData private constructor(
    val text: String?,
    val textResId: Int,
    val textColor: ColorProvider?,
    internal var textAlign: TextAlign,
    val textDecoration: TextDecoration?,
    val textDirection: TextDirection,
    val fontFamily: FontFamily,
    internal var maxLines: Int,
    override val enabled: Boolean,
    val hasShadow: Boolean,
    val textShadowStyle: TextShadowStyle,
    val contentDescription: String?,
    val animation: RemoteAnimation?,
    showUpdate: Boolean,
    var textVerticalAlign: TextVerticalAlign,
    var textAppearanceResource: Int,
) : BaseComponent(showUpdate) {
    /**
     * For literal text. textResId is fixed at 0, so the text field is the only source of the
     * string. An empty string still passes the init check because it is not null.
     */
    constructor(
        text: String,
        textColor: ColorProvider? = null,
        textAlign: TextAlign = TextAlign.Start,
        decoration: TextDecoration? = null,
        textDirection: TextDirection = TextDirection.DefaultTextDirection,
        fontFamily: FontFamily = FontFamily.Sec,
        maxLines: Int = 1,
        enabled: Boolean = true,
        hasShadow: Boolean = false,
        textShadowStyle: TextShadowStyle = TextShadowStyle(),
        contentDescription: String? = null,
        animation: RemoteAnimation? = null,
        showUpdate: Boolean = false,
        textVerticalAlign: TextVerticalAlign = TextVerticalAlign.Top,
        textAppearanceResource: Int = 0,
    ) : this(
        text = text,
        textResId = 0,
        textColor = textColor,
        textAlign = textAlign,
        textDecoration = decoration,
        textDirection = textDirection,
        fontFamily = fontFamily,
        maxLines = maxLines,
        enabled = enabled,
        hasShadow = hasShadow,
        textShadowStyle = textShadowStyle,
        contentDescription = contentDescription,
        animation = animation,
        showUpdate = showUpdate,
        textVerticalAlign = textVerticalAlign,
        textAppearanceResource = textAppearanceResource,
    )

    /**
     * Here the Int is a string resource id, and text is set to null. Passing 0 leaves neither form
     * set, so construction fails.
     */
    constructor(
        text: Int,
        textColor: ColorProvider? = null,
        textAlign: TextAlign = TextAlign.Start,
        decoration: TextDecoration? = null,
        textDirection: TextDirection = TextDirection.DefaultTextDirection,
        fontFamily: FontFamily = FontFamily.Sec,
        maxLines: Int = 1,
        enabled: Boolean = true,
        hasShadow: Boolean = false,
        textShadowStyle: TextShadowStyle = TextShadowStyle(),
        contentDescription: String? = null,
        animation: RemoteAnimation? = null,
        showUpdate: Boolean = false,
        textVerticalAlign: TextVerticalAlign = TextVerticalAlign.Top,
        textAppearanceResource: Int = 0,
    ) : this(
        text = null,
        textResId = text,
        textColor = textColor,
        textAlign = textAlign,
        textDecoration = decoration,
        textDirection = textDirection,
        fontFamily = fontFamily,
        maxLines = maxLines,
        enabled = enabled,
        hasShadow = hasShadow,
        textShadowStyle = textShadowStyle,
        contentDescription = contentDescription,
        animation = animation,
        showUpdate = showUpdate,
        textVerticalAlign = textVerticalAlign,
        textAppearanceResource = textAppearanceResource,
    )

    /**
     * Both public constructors delegate here, so every instance is checked. For example,
     * TextData(0) has null text and a 0 resource id, and throws IllegalArgumentException.
     */
    init {
        require(text != null || textResId != 0)
    }
}
