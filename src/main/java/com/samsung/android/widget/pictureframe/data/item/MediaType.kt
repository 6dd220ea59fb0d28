/*
 * Enumerates media kinds, each paired with a private integer value.
 */
package com.samsung.android.widget.pictureframe.data.item

enum class MediaType(private val mValue: Int) {
    Unsupported(0),
    Image(1),
    Video(3),
    Media(4),
    Images(10),
    Videos(30);

    companion object
}
