package androidx.compose.ui.input.pointer

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize

/**
 * The scope in which suspending functions wait for pointer input events.
 */
interface AwaitPointerEventScope : Density {

    /**
     * The viewConfiguration in which the pointer input is taking place.
     */
    val viewConfiguration: ViewConfiguration

    /**
     * The current pointer event
     */
    val currentEvent: PointerEvent

    /**
     * The size (width and height) of the bounds in which the pointer events will be reported.
     */
    val size: IntSize

    /**
     * The extra touch area around the bounds in which touch should be handled by this handler.
     */
    val extendedTouchPadding: Size

    /**
     * Suspends until the next [PointerEvent] is dispatched in the given [pass], which
     * defaults to [PointerEventPass.Main], and returns it.
     */
    suspend fun awaitPointerEvent(pass: PointerEventPass = PointerEventPass.Main): PointerEvent

    /**
     * Invokes the given [block] with a time limit of [timeMillis] milliseconds.
     *
     * @param timeMillis Time in milliseconds that will elapse before cancelling this await scope
     * @param block The block awaits apply to the scope.
     * @return The value returned by [block].
     */
    suspend fun <T> withTimeout(timeMillis: Long, block: suspend AwaitPointerEventScope.() -> T): T
}
