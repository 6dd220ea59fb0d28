/*
 * Wraps android.util.Log so every message goes out under the tag "PFW", or "PFW_G" for the
 * g-prefixed methods. The caller's tag is moved into the message text. getMsg adds a bracketed,
 * fixed-width header to each message, holding a running counter and the caller tag padded or cut
 * to 20 characters, so lines align.
 */
package com.samsung.android.widget.pictureframe.util

object Log {

    /**
     * Entry n holds n spaces; getTag indexes it with maxLen minus the tag length, so maxLen must
     * stay within the array's range.
     */
    private val SPACE_ARRAY: Array<String> = arrayOf(
        "",
        " ",
        "  ",
        "   ",
        "    ",
        "     ",
        "      ",
        "       ",
        "        ",
        "         ",
        "          ",
        "           ",
        "            ",
        "             ",
        "              ",
        "               ",
        "                ",
        "                 ",
        "                  ",
        "                   ",
        "                    ",
        "                     ",
        "                      ",
        "                       ",
        "                        ",
    )

    /**
     * A single counter shared by every logging call, advanced once per message.
     */
    private var sLogIndex = 0
    private fun getMsg(tag: CharSequence?, msg: String?): String {
        return "[" + getTag(tag, 20) + "] " + msg
    }

    // Builds "<running index, right-aligned to 4>:<tag padded or cut to maxLen>"
    private fun getTag(tag: CharSequence?, maxLen: Int): String {
        // The counter runs from 1 to 9999, then wraps to 0.
        if (++sLogIndex > 9999) {
            sLogIndex = 0
        }
        val index = sLogIndex
        val length = tag?.length ?: 0
        // Left-pads the index to four characters: 7 becomes "   7", 42 becomes "  42", 123 becomes
        // " 123" and 1234 stays "1234".
        var logIndex: Any = ""
        if (index > 999) {
            logIndex = index
        } else if (index > 99) {
            logIndex = "$logIndex $index"
        } else if (index > 9) {
            logIndex = "$logIndex  $index"
        } else {
            logIndex = "$logIndex   $index"
        }
        // For example, tag "FileUtils" (9 characters) with maxLen 20 gets 11 spaces before it,
        // giving "[   7:           FileUtils] msg". A null or empty tag gives 20 spaces, and tags
        // of 20 or more characters are cut to their first 20.
        return when {
            length == 0 -> "$logIndex:${SPACE_ARRAY[maxLen]}"
            length < maxLen -> "$logIndex:${SPACE_ARRAY[maxLen - length]}$tag"
            else -> "$logIndex:${tag?.subSequence(0, maxLen)}"
        }
    }

    fun d(tag: CharSequence?, msg: String?) {
        android.util.Log.d("PFW", getMsg(tag, msg))
    }


    fun e(tag: CharSequence?, msg: String?) {
        android.util.Log.e("PFW", getMsg(tag, msg))
    }


    fun gd(tag: CharSequence?, msg: String?) {
        android.util.Log.d("PFW_G", getMsg(tag, msg))
    }

    fun ge(tag: CharSequence?, msg: String?) {
        android.util.Log.e("PFW_G", getMsg(tag, msg))
    }


    fun gi(tag: CharSequence?, msg: String?) {
        android.util.Log.i("PFW_G", getMsg(tag, msg))
    }


    fun i(tag: CharSequence?, msg: String?) {
        android.util.Log.i("PFW", getMsg(tag, msg))
    }

    fun v(tag: CharSequence?, msg: String?) {
        android.util.Log.v("PFW", getMsg(tag, msg))
    }


    fun w(tag: CharSequence?, msg: String?) {
        android.util.Log.w("PFW", getMsg(tag, msg))
    }

    fun e(tag: CharSequence?, msg: String?, thr: Throwable?) {
        android.util.Log.e("PFW", getMsg(tag, msg), thr)
    }

    fun w(tag: CharSequence?, msg: String?, thr: Throwable?) {
        android.util.Log.w("PFW", getMsg(tag, msg), thr)
    }
}
