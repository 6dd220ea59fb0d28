/*
 * Names which engine composes a template, glance or compose. The constructor is private, so the
 * two companion values are the only instances.
 */
package androidx.glance.oneui.template

class TemplateCompositor private constructor(private val value: Int) {

    companion object {
        val glance = TemplateCompositor(0)
        val compose = TemplateCompositor(1)
    }

    override fun toString(): String {
        return "TemplateCompositor(value=$value)"
    }
}
