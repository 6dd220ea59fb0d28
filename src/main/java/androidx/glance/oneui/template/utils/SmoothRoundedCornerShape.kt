/*
 * Compose shape whose corners follow a smooth curve instead of a circular arc. createOutline
 * returns a standard rounded rectangle when both start corners are equal, both end corners are
 * equal, and each is at least half the height. In every other case it builds a closed Path with
 * getSmoothCornerRectPath. That path runs clockwise from the top midpoint. For each corner it
 * clamps the radius, derives two ratios from the radius relative to half the shorter side, and
 * scales fixed curve constants by radius/100.
 */
package androidx.glance.oneui.template.utils

import androidx.annotation.Px
import androidx.annotation.RestrictTo
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.glance.oneui.common.GlanceLog
import kotlin.math.max
import kotlin.math.min

/**
 * Rounded rectangle with smooth corner(squircle) with shape specified by 4 [CornerSize]s.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class SmoothRoundedCornerShape private constructor(
    topStart: CornerSize,
    topEnd: CornerSize,
    bottomEnd: CornerSize,
    bottomStart: CornerSize,
) : CornerBasedShape(topStart, topEnd, bottomEnd, bottomStart) {

    /**
     * Keeps copies made through CornerBasedShape in this smooth-corner class.
     */
    override fun copy(
        topStart: CornerSize, topEnd: CornerSize, bottomEnd: CornerSize, bottomStart: CornerSize,
    ): SmoothRoundedCornerShape = SmoothRoundedCornerShape(topStart, topEnd, bottomEnd, bottomStart)

    constructor(radius: Dp) : this(
        CornerSize(radius), CornerSize(radius), CornerSize(radius), CornerSize(radius)
    )

    constructor(topStart: Dp, topEnd: Dp, bottomEnd: Dp, bottomStart: Dp) : this(
        CornerSize(topStart), CornerSize(topEnd), CornerSize(bottomEnd), CornerSize(bottomStart)
    )

    /**
     * Pulls a corner's curve start closer as the radius nears maxRad. The ratio is 1 up to half of
     * maxRad, then falls linearly to 1 - 0.13877845 at 0.9 of maxRad and above. Example: rad 50
     * with maxRad 50 gives min(1, 1.25) = 1, so the ratio is 0.86122155.
     */
    private fun getVertexRatio(rad: Float, maxRad: Float): Float {
        val relRadius = rad / maxRad
        val r1 = 0.5f
        return if (relRadius > r1) {
            1 - 0.13877845f * min(1f, (relRadius - r1) / 0.4f)
        } else 1f
    }

    /**
     * Lengthens the first and last control arm of a corner. The ratio is 1 up to 0.6 of maxRad,
     * then rises linearly to 1.042454004 at 0.9 and above.
     */
    private fun getControlRatio(rad: Float, maxRad: Float): Float {
        val relRadius: Float = rad / maxRad
        val r1 = 0.6f
        return if (relRadius > r1) {
            1 + 0.042454004f * min(1f, (relRadius - r1) / 0.3f)
        } else 1f
    }

    /**
     * Negative radii become square corners, and oversized radii stop at half the shorter side.
     */
    private fun getRadius(rad: Float, @Px maxRad: Float) = rad.coerceAtLeast(0f).coerceAtMost(maxRad)

    private fun getSmoothCornerRectPath(
        @Px width: Float,
        @Px height: Float,
        topStart: Float,
        topEnd: Float,
        bottomEnd: Float,
        bottomStart: Float,
    ): Path {
        val path = Path()
        // A non-positive dimension logs a warning and yields an empty path. The check also keeps
        // maxRad positive for the divisions in the ratio helpers.
        if (width <= 0f || height <= 0f) {
            GlanceLog.w(
                "ComposeRoundedCorner",
                "IllegalArguments: w=$width, h=$height, callers=${Debug.getCallers(15)}"
            )
            return Path()
        }
        val halfW = width / 2f
        val halfH = height / 2f
        val maxRad = min(halfW, halfH)

        // Top end corner
        var curRad = getRadius(topEnd, maxRad)
        var vertexRatio = getVertexRatio(curRad, maxRad)
        var controlRatio = getControlRatio(curRad, maxRad)
        // The curve coordinates are fixed values for a radius of 100, scaled by curRad/100.
        // vertexOffset is the distance from the corner at which the curve leaves the edge.
        // Example: for a 200x100 box with topEnd 20, maxRad is 50, both ratios are 1, scale is 0.2
        // and vertexOffset is about 25.64, so the top edge runs to x = 174.36.
        var scale = curRad / 100f
        var vertexOffset = scale * 128.19f * vertexRatio
        var originX = 0f
        var originY = 0f
        path.moveTo(originX + halfW, originY)
        // max(halfW, ...) keeps the curve from starting before the edge midpoint, so a large
        // corner cannot reach past the middle.
        path.lineTo(originX + max(halfW, width - vertexOffset), originY)
        originX += width
        path.cubicTo(
            originX - scale * 83.62f * controlRatio,
            originY,
            originX - scale * 67.45f,
            originY + scale * 4.64f,
            originX - scale * 51.16f,
            originY + scale * 13.36f
        )
        path.cubicTo(
            originX - scale * 34.86f,
            originY + scale * 22.07f,
            originX - scale * 22.07f,
            originY + scale * 34.86f,
            originX - scale * 13.36f,
            originY + scale * 51.16f
        )
        // Ends at min(halfH, vertexOffset) down the right edge. With topEnd 50 on a 200x100 box,
        // vertexOffset is about 55.20, so the curve ends at the midpoint y = 50.
        path.cubicTo(
            originX - scale * 4.64f,
            originY + scale * 67.45f,
            originX,
            originY + scale * 83.62f * controlRatio,
            originX,
            originY + min(halfH, vertexOffset)
        )

        // Bottom end corner
        curRad = getRadius(bottomEnd, maxRad)
        vertexRatio = getVertexRatio(curRad, maxRad)
        controlRatio = getControlRatio(curRad, maxRad)
        scale = curRad / 100f
        vertexOffset = scale * 128.19f * vertexRatio
        // The right edge runs down to where the bottom-end curve starts, never above the midpoint.
        path.lineTo(originX, originY + max(halfH, height - vertexOffset))
        originY += height
        path.cubicTo(
            originX,
            originY - scale * 83.62f * controlRatio,
            originX - scale * 4.64f,
            originY - scale * 67.45f,
            originX - scale * 13.36f,
            originY - scale * 51.16f
        )
        path.cubicTo(
            originX - scale * 22.07f,
            originY - scale * 34.86f,
            originX - scale * 34.86f,
            originY - scale * 22.07f,
            originX - scale * 51.16f,
            originY - scale * 13.36f
        )
        path.cubicTo(
            originX - scale * 67.45f,
            originY - scale * 4.64f,
            originX - scale * 83.62f * controlRatio,
            originY,
            max(halfW, width - vertexOffset),
            originY
        )

        // Bottom start corner
        curRad = getRadius(bottomStart, maxRad)
        vertexRatio = getVertexRatio(curRad, maxRad)
        controlRatio = getControlRatio(curRad, maxRad)
        scale = curRad / 100f
        vertexOffset = scale * 128.19f * vertexRatio
        // Moves the origin back to x = 0. Start corners are always drawn on the left edge and end
        // corners on the right, since layoutDirection is not used.
        originX -= width
        path.lineTo(originX + min(halfW, vertexOffset), originY)
        path.cubicTo(
            originX + scale * 83.62f * controlRatio,
            originY,
            originX + scale * 67.45f,
            originY - scale * 4.64f,
            originX + scale * 51.16f,
            originY - scale * 13.36f
        )
        path.cubicTo(
            originX + scale * 34.86f,
            originY - scale * 22.07f,
            originX + scale * 22.07f,
            originY - scale * 34.86f,
            originX + scale * 13.36f,
            originY - scale * 51.16f
        )
        path.cubicTo(
            originX + scale * 4.64f,
            originY - scale * 67.45f,
            originX,
            originY - scale * 83.62f * controlRatio,
            originX,
            max(halfH, height - vertexOffset)
        )

        // Top start corner
        curRad = getRadius(topStart, maxRad)
        vertexRatio = getVertexRatio(curRad, maxRad)
        controlRatio = getControlRatio(curRad, maxRad)
        scale = curRad / 100f
        vertexOffset = scale * 128.19f * vertexRatio
        // Moves the origin back to y = 0 for the top-left corner.
        originY -= height
        path.lineTo(originX, originY + min(halfH, vertexOffset))
        path.cubicTo(
            originX,
            originY + scale * 83.62f * controlRatio,
            originX + scale * 4.64f,
            originY + scale * 67.45f,
            originX + scale * 13.36f,
            originY + scale * 51.16f
        )
        path.cubicTo(
            originX + scale * 22.07f,
            originY + scale * 34.86f,
            originX + scale * 34.86f,
            originY + scale * 22.07f,
            originX + scale * 51.16f,
            originY + scale * 13.36f
        )
        path.cubicTo(
            originX + scale * 67.45f,
            originY + scale * 4.64f,
            originX + scale * 83.62f * controlRatio,
            originY,
            originX + min(halfW, vertexOffset),
            originY
        )
        // close() draws the remaining top-edge line back to the starting midpoint.
        path.close()
        return path
    }

    override fun createOutline(
        size: Size,
        topStart: Float,
        topEnd: Float,
        bottomEnd: Float,
        bottomStart: Float,
        layoutDirection: LayoutDirection
    ): Outline {
        // Example: a 200x100 size with all radii 50 meets this test and gets a plain pill-shaped
        // RoundRect.
        return if (topStart == bottomStart && topStart >= size.height /2
            && topEnd == bottomEnd && topEnd >= size.height / 2) {
            Outline.Rounded(RoundRect(size.toRect(),
                topLeft = CornerRadius(topStart), topRight = CornerRadius(topEnd),
                bottomRight = CornerRadius(bottomEnd), bottomLeft = CornerRadius(bottomStart)
            ))
        } else {
            // All other radii take the smooth path. With every radius 0, the curves collapse to
            // points and the path is a plain rectangle.
            Outline.Generic(
                getSmoothCornerRectPath(
                    width = size.width,
                    height = size.height,
                    topStart = topStart,
                    topEnd = topEnd,
                    bottomEnd = bottomEnd,
                    bottomStart = bottomStart
                )
            )
        }
    }

}
