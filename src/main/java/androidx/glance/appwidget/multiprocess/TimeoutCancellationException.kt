package androidx.glance.appwidget.multiprocess

import java.util.concurrent.CancellationException

/**
 * [CancellationException] that also carries a [block] number, shown by [toString].
 */
internal class TimeoutCancellationException(
    override val message: String,
    private val block: Int,
) : CancellationException(message) {

  // Returns itself without capturing a stack trace.
  override fun fillInStackTrace(): TimeoutCancellationException {
    // No stack trace is captured, so throwing stays cheap.
    return this
  }

  /**
   * The block number appears only here, not in message.
   */
  override fun toString(): String {
    return "TimeoutCancellationException($message, $block)"
  }
}
