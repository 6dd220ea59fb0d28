/*
 * Maps MIME strings to image format constants, mainly so isRaw can tell raw camera formats apart
 * from ordinary images. Lookups go through one combined map built from the common types plus the
 * DNG and raw tables. Anything absent from that map falls back to ETC.
 */
package com.samsung.android.widget.pictureframe.data.item

internal enum class MimeType(mimeType: String) {
    JPG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/bmp"),
    DNG("image/dng"),
    RAW("image/raw"),
    HEIF("image/heif"),
    HEIC("image/heic"),
    WEBP("image/webp"),
    TIFF("image/tiff"),
    JP2("image/jp2"),
    JPX("image/jpx"),
    ETC("image/etc");

    private val mValue: String = mimeType

    companion object {
        /**
         * Holds only the Adobe DNG alias; the plain image/dng string is listed in the raw table
         * and maps to RAW instead.
         */
        private val DNG_MIME_TYPE_MAP =
            object : HashMap<String, MimeType>() {
                init {
                    put("image/x-adobe-dng", DNG)
                }
            }

        private val RAW_MIME_TYPE_MAP: HashMap<String, MimeType> =
            object : HashMap<String, MimeType>() {
                init {
                    put("image/x-canon-cr2", RAW)
                    put("image/x-canon-cr3", RAW)
                    put("image/x-nikon-nef", RAW)
                    put("image/x-nikon-nrw", RAW)
                    put("image/x-sony-arw", RAW)
                    put("image/x-panasonic-rw2", RAW)
                    put("image/x-olympus-orf", RAW)
                    put("image/x-fuji-raf", RAW)
                    put("image/x-pentax-pef", RAW)
                    put("image/x-samsung-srw", RAW)
                    put("image/dng", RAW)
                }
            }

        /**
         * Built from the two tables above, which must stay declared earlier because companion
         * properties initialise in order and putAll reads them here.
         */
        private val MIME_TYPE_MAP =
            object : HashMap<String, MimeType>() {
                init {
                    put("image/jpeg", JPG)
                    put("image/jpg", JPG)
                    put("image/png", PNG)
                    put("image/gif", GIF)
                    put("image/bmp", BMP)
                    put("image/x-ms-bmp", BMP)
                    put("image/heif", HEIF)
                    put("image/heic", HEIC)
                    put("image/webp", WEBP)
                    put("image/tiff", TIFF)
                    put("image/jp2", JP2)
                    put("image/jpx", JPX)
                    putAll(DNG_MIME_TYPE_MAP)
                    putAll(RAW_MIME_TYPE_MAP)
                }
            }

        fun isRaw(inMimeType: String?): Boolean {
            // Unknown or null types fall back to ETC and give false; both DNG and RAW give true,
            // so image/x-adobe-dng and image/x-sony-arw return true while image/jpeg returns
            // false.
            val type: MimeType = MIME_TYPE_MAP.getOrDefault(inMimeType, ETC)
            return (type == RAW) || (type == DNG)
        }
    }
}
