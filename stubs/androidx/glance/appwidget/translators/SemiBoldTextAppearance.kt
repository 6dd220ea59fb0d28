// Stand-in for getProperFontFamilyWhenSemiBold, a function of a device vendor's Glance text
// translator (androidx.glance.appwidget.translators), which upstream Glance 1.1.1 lacks and no
// registry serves. It gives the text appearance for semi-bold text in a font family. Upstream's
// appearances are Normal, Medium and Bold; the one nearest semi-bold is Medium, for every family.
package androidx.glance.appwidget.translators

import androidx.annotation.StyleRes
import androidx.glance.appwidget.R
import androidx.glance.text.FontFamily

@StyleRes
fun getProperFontFamilyWhenSemiBold(fontFamily: FontFamily): Int =
    R.style.Glance_AppWidget_TextAppearance_Medium
