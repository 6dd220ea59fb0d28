package androidx.glance.oneui.template

/**
 * The common part of the template's components. [keepColor] keeps the component's own colours
 * in every widget style instead of the style's; [enabled] is false for a component shown as
 * disabled.
 */
abstract class BaseComponent(val keepColor: Boolean = false) {
    open val enabled: Boolean = true
}
