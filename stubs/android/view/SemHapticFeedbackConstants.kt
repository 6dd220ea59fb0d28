// Stand-in for the device vendor's static HapticFeedbackConstants.semGetVibrationIndex (maps an
// index of the vendor's vibration patterns to a feedback constant for View.performHapticFeedback),
// which no registry serves. Static members cannot be added to android-all's HapticFeedbackConstants,
// so the caller imports this object under that name. This platform has no vendor patterns: every
// index maps to SEGMENT_TICK, the platform's feedback for stepping through a set of values.
package android.view

object SemHapticFeedbackConstants {
    fun semGetVibrationIndex(index: Int): Int = HapticFeedbackConstants.SEGMENT_TICK
}
