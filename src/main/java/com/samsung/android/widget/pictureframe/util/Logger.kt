/*
 * Masks a string for log output: getEncodedString picks a random key index, and encodeV2 XORs the
 * UTF-8 bytes with that key-table row, Base64-encodes them and prefixes a marker plus the index.
 */
package com.samsung.android.widget.pictureframe.util

import android.text.TextUtils

import java.util.Base64

object Logger {

    /**
     * Null or empty input returns the bare text "null" with no marker. Otherwise the result is "
     * #G$E", the one-digit index, the Base64 text and a trailing space, e.g. " #G$E2<base64> " for
     * key 2.
     */
    private fun encodeV2(org: String?, key: Int): String {
        if (TextUtils.isEmpty(org)) {
            return "null"
        }
        val orgBytes = org?.toByteArray(Charsets.UTF_8)!!
        val encodedBytes = xorWithKey(orgBytes, sEncV2Key[key])
        val encodedData = Base64.getEncoder().encodeToString(encodedBytes)

        val sb = StringBuilder()
        sb.append(" #G")
        sb.append("\$E")
        sb.append(key)
        sb.append(encodedData)
        sb.append(" ")

        return sb.toString()
    }

    fun getEncodedString(originalString: String?): String {
        // Draws an index from 0 to 3 on each call.
        return encodeV2(originalString, RandomNumber.nextInt(4))
    }

    private fun xorWithKey(a: ByteArray, key: ByteArray): ByteArray {
        val out = ByteArray(a.size)

        for (i in a.indices) {
            // The key repeats: byte i uses key[i % key.size], so bytes 8 and 9 of a 10-byte input
            // reuse key bytes 0 and 1.
            out[i] = (a[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        return out
    }

    // XOR key table, indexed by the key number written into the encoded output
    private val sEncV2Key = arrayOf(
        byteArrayOf(0, 0, 0, 0),
        byteArrayOf(0, 0, 0, 0),
        byteArrayOf(0, 0, 0, 0),
        byteArrayOf(0, 0, 0, 0),
        byteArrayOf(0, 0, 0, 0),
        byteArrayOf(0, 0, 0, 0),
        byteArrayOf(0, 0, 0, 0),
        byteArrayOf(0, 0, 0, 0))
}
