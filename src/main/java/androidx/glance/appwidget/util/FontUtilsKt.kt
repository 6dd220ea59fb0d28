package androidx.glance.appwidget.util

import android.content.Context
import android.os.Build
import android.util.TypedValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * -1 means the context display metrics are used. toInt truncates, so 1.3dp at density 1.5 gives
 * 1px, not 2.
 */
fun dpToPx(
    context: Context,
    dp: Dp,
    density: Float = -1f // -1 uses the display metrics of the context.
): Int {
    return if (density == -1f)
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.value,
            context.resources.displayMetrics
        ).toInt()
    else (dp.value * density).toInt()
}

fun pxToDp(
    context: Context,
    px: Float,
    density: Float // -1 uses the display metrics of the context.
): Float {
    // On API 34 and later, TypedValue does the conversion; earlier releases ignore the density
    // argument and divide by the display density.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        return if (density == -1f) TypedValue.convertPixelsToDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.resources.displayMetrics)
        else px / density
    }

    return px / context.resources.displayMetrics.density
}

fun pxToSp(context: Context, px: Float): Float {
    // Earlier releases divide by scaledDensity, which already includes the user's font scale.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        TypedValue.convertPixelsToDimension(TypedValue.COMPLEX_UNIT_SP, px, context.resources.displayMetrics)
    } else {
        px / context.resources.displayMetrics.scaledDensity
    }
}

fun spToPx(context: Context, sp: TextUnit): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        sp.value,
        context.resources.displayMetrics
    ).toInt()
}
