/*
 * Wraps the text roles a template uses in an Int-backed value class and maps each role to a Glance
 * TextCategory.
 */
package androidx.glance.oneui.template

import androidx.glance.text.TextCategory

@JvmInline
internal value class TextType private constructor(private val value: Int) {

    /**
     * Display, Title, Label and Description each map to the category of the same name. Unknown,
     * Body and Headline all fall through to TextCategory.Body.
     */
    fun covertToCategory(): TextCategory {
        return when (this) {
            Display -> TextCategory.Display
            Title -> TextCategory.Title
            Label -> TextCategory.Label
            Description -> TextCategory.Description
            else -> TextCategory.Body
        }
    }

    companion object {
        val Unknown = TextType(-1)
        val Display = TextType(0)
        val Title = TextType(1)
        val Label = TextType(2)
        val Body = TextType(3)
        val Headline = TextType(4)
        val Description = TextType(5)
    }
}
