/*
 * Reads a whole InputStream into one String.
 */
package com.samsung.android.widget.pictureframe.util

import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object EncryptDecryptUtil {

    private const val TAG = "EncryptDecryptUtil"

    /**
     * Line breaks are dropped, so lines "a" and "b" become "ab". use closes the reader and, with
     * it, the stream. On IOException the text read so far is returned.
     */
    fun convertInputStreamToString(`is`: InputStream): String {
        val stringBuilder = StringBuilder()
        try {
            BufferedReader(InputStreamReader(`is`)).use { bufferedReader ->
                var line = bufferedReader.readLine()
                while (line != null) {
                    stringBuilder.append(line)
                    line = bufferedReader.readLine()
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "convertInputStreamToString IOException ${e.message}")
        }
        return stringBuilder.toString()
    }
}
