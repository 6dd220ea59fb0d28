/*
 * Builds Material 3 color schemes from named color roles and wraps them in Glance color providers:
 * one light and dark default pair, plus single-scheme monotone and complication palettes.
 * createColorProviders is the only builder, and every palette below goes through it. Each palette
 * sets only some roles, so any role a palette leaves out takes the magenta fallback. All three
 * palettes are top-level values built once and shared by every caller.
 */
package androidx.glance.oneui.template.color

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color
import androidx.glance.material3.ColorProviders

/**
 * Default for every role of createColorProviders, so a widget that reads a role its palette never
 * set draws in magenta.
 */
private val ColorNotDefined = Color.Magenta

/**
 * Four ARGB ints of white with rising alpha, from 0x1A (about 10%) up to 0xFF (opaque). Literals
 * at or above 0x80000000 are Long in Kotlin, so the last two need toInt() to fit a List<Int>.
 */
private val MonotoneGraphColorArray =
    listOf(0x1AFFFFFF, 0x4DFFFFFF, 0x80FFFFFF.toInt(), 0xFFFFFFFF.toInt())

/**
 * Returns a ColorScheme despite its name. Passes all 29 roles to the ColorScheme constructor by
 * position, so their order must match that constructor's parameter order. Since every argument is
 * a Color, a swapped pair still compiles.
 */
fun createColorProviders(
    primary: Color = ColorNotDefined,
    onPrimary: Color = ColorNotDefined,
    primaryContainer: Color = ColorNotDefined,
    onPrimaryContainer: Color = ColorNotDefined,
    inversePrimary: Color = ColorNotDefined,
    secondary: Color = ColorNotDefined,
    onSecondary: Color = ColorNotDefined,
    secondaryContainer: Color = ColorNotDefined,
    onSecondaryContainer: Color = ColorNotDefined,
    tertiary: Color = ColorNotDefined,
    onTertiary: Color = ColorNotDefined,
    tertiaryContainer: Color = ColorNotDefined,
    onTertiaryContainer: Color = ColorNotDefined,
    background: Color = ColorNotDefined,
    onBackground: Color = ColorNotDefined,
    surface: Color = ColorNotDefined,
    onSurface: Color = ColorNotDefined,
    surfaceVariant: Color = ColorNotDefined,
    onSurfaceVariant: Color = ColorNotDefined,
    surfaceTint: Color = ColorNotDefined,
    inverseSurface: Color = ColorNotDefined,
    inverseOnSurface: Color = ColorNotDefined,
    error: Color = ColorNotDefined,
    onError: Color = ColorNotDefined,
    errorContainer: Color = ColorNotDefined,
    onErrorContainer: Color = ColorNotDefined,
    outline: Color = ColorNotDefined,
    outlineVariant: Color = ColorNotDefined,
    scrim: Color = ColorNotDefined
) = ColorScheme(
    primary, onPrimary, primaryContainer, onPrimaryContainer, inversePrimary,
    secondary, onSecondary, secondaryContainer, onSecondaryContainer,
    tertiary, onTertiary, tertiaryContainer, onTertiaryContainer,
    background, onBackground, surface, onSurface, surfaceVariant, onSurfaceVariant,
    surfaceTint, inverseSurface, inverseOnSurface,
    error, onError, errorContainer, onErrorContainer,
    outline, outlineVariant, scrim
)

/**
 * Light and dark schemes given separately, so Glance picks one by day or night mode. Each sets
 * only 11 roles, and primary and onPrimary are the same in both. Backgrounds and surfaces are
 * translucent, for example 0x80F2F2F2 is about 50% alpha.
 */
val defaultColorProviders =
    ColorProviders(
        light = createColorProviders(
            primary = Color(0xFF387AFF),
            onPrimary = Color(0xFFFAFAFF),
            primaryContainer = Color(0x19000000),
            onPrimaryContainer = Color(0xFF010102),
            background = Color(0x99FCFCFF),
            onBackground = Color(0xFF010102),
            surface = Color(0x80F2F2F2),
            onSurface = Color(0xCC000000),
            onSurfaceVariant = Color(0x99000000),
            inverseSurface = Color(0x99010102),
            inverseOnSurface = Color(0xFFFAFAFF)
        ),
        dark = createColorProviders(
            primary = Color(0xFF387AFF),
            onPrimary = Color(0xFFFAFAFF),
            primaryContainer = Color(0x19FFFFFF),
            onPrimaryContainer = Color(0xFFFAFAFF),
            background = Color(0x99010102),
            onBackground = Color(0xFFFAFAFF),
            surface = Color(0x80262626),
            onSurface = Color(0xCCFFFFFF),
            onSurfaceVariant = Color(0x99FFFFFF),
            inverseSurface = Color(0x99FAFAFF),
            inverseOnSurface = Color(0xFF010102)
        )
    )

/**
 * One scheme serves both day and night. Background 0x00FFFFFF is fully transparent. Roles not
 * listed here, such as onSurfaceVariant, stay magenta.
 */
val monotoneColorProviders =
    ColorProviders(
        createColorProviders(
            primary = Color(0x33FFFFFF),
            onPrimary = Color(0xFFFFFFFF),
            primaryContainer = Color(0x1AFFFFFF),
            onPrimaryContainer = Color(0xFFFFFFFF),
            background = Color(0x00FFFFFF),
            onBackground = Color(0xFFFFFFFF),
            surface = Color(0x26FFFFFF),
            onSurface = Color(0xFFFFFFFF),
            inverseSurface = Color(0x1AFFFFFF),
            inverseOnSurface = Color(0xFFFFFFFF)
        )
    )

/**
 * Only five roles are set. onSecondary and onTertiary are white at alpha 0xCC (about 80%) and 0xB3
 * (about 70%), which gives weaker text levels.
 */
val complicationColorProviders =
    ColorProviders(
        createColorProviders(
            primary = Color(0x40FFFFFF),
            onPrimary = Color(0xFFFFFFFF),
            background = Color(0x40FFFFFF),
            onSecondary = Color(0xCCFFFFFF),
            onTertiary = Color(0xB3FFFFFF)
        )
    )
