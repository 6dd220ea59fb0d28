package standin

import android.graphics.Bitmap
import java.io.File

/** Writes a photo of one [color], [width] x [height], as a PNG to [file] (its folder made as needed); returns [file]. */
fun photo(file: File, color: Int, width: Int = 60, height: Int = 40): File {
    file.parentFile.mkdirs()
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
