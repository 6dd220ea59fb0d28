/*
 * Wraps android.util.Log so that each written message starts with a shared caller tag, which init
 * sets and every logging call reads; before init the tag is "[]".
 */
package androidx.glance.oneui.common

import android.util.Log

abstract class GlanceLog {
    companion object {
        var caller: String = "[]"

        fun init(caller: String) {
            // Keeps only the text after the last dot, so "a.b.Widget" becomes "[Widget]"; a name
            // with no dot is kept whole.
            this.caller = "[" + caller.substringAfterLast('.', caller) + "]"
        }

        fun d(tag: String, msg: String) {
            Log.d(tag, "$caller $msg")
        }

        fun d(tag: String, msg: String, tr: Throwable) {
            // Debug messages with a throwable are not written to the log.
        }

        fun e(tag: String, msg: String) {
            Log.e(tag, "$caller $msg")
        }

        fun e(tag: String, msg: String, tr: Throwable) {
            Log.e(tag, "$caller $msg", tr)
        }

        fun w(tag: String, msg: String) {
            Log.w(tag, "$caller $msg")
        }

        fun i(tag: String, msg: String) {
            Log.i(tag, "$caller $msg")
        }
    }
}
