package com.samsung.android.widget.pictureframe.data.item

import android.webkit.MimeTypeMap
import java.util.Locale

object FileType {
    /**
     * Reads the media type from the file name's extension; a path without a known image or video
     * extension is Unsupported.
     */
    fun getMediaType(path: String): MediaType {
        val extension = path.substringAfterLast('/').substringAfterLast('.', "").lowercase(Locale.ROOT)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        return when {
            mimeType == null -> MediaType.Unsupported
            mimeType.startsWith("image") -> MediaType.Image
            mimeType.startsWith("video") -> MediaType.Video
            else -> MediaType.Unsupported
        }
    }
}
