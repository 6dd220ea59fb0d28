package helper

import com.samsung.android.widget.pictureframe.util.Log

object MessageBuilder {
    /**
     * Writes prefix and message as one error line under the caller's tag.
     */
    fun logMessage(prefix: String, message: String?, log: Log, tag: String) {
        log.e(tag, prefix + message)
    }
}
