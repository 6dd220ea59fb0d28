package fileshare

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Moves backup files between the app's private folder and the document URIs a backup or restore
 * request hands over (the request's clip data, or its data URI).
 */
class FileShareHelper(private val context: Context) {

    /**
     * The request's document URIs in order: every clip data item with a URI, or else the data URI.
     * No URI gives an empty list.
     */
    fun getDocumentUris(intent: Intent): List<Uri> {
        val uris = mutableListOf<Uri>()
        val clipData = intent.clipData
        if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
                clipData.getItemAt(i).uri?.let { uris.add(it) }
            }
        } else {
            intent.data?.let { uris.add(it) }
        }
        return uris
    }

    /**
     * Copies each document into targetDir under its display name and returns how many were
     * copied. A URI that cannot be read (a folder, a missing document) is logged and skipped.
     */
    fun copyFromUris(uris: List<Uri>, targetDir: File): Int {
        var count = 0
        for (uri in uris) {
            val name = DocumentFile.fromSingleUri(context, uri)?.name ?: uri.lastPathSegment
            if (name.isNullOrEmpty()) {
                Log.e(TAG, "copyFromUris: no name for $uri")
                continue
            }
            try {
                val input = context.contentResolver.openInputStream(uri)
                if (input == null) {
                    Log.e(TAG, "copyFromUris: cannot open $uri")
                    continue
                }
                input.use { inputStream ->
                    FileOutputStream(File(targetDir, File(name).name)).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                count++
            } catch (e: Exception) {
                Log.e(TAG, "copyFromUris: $uri failed e=" + e.message)
            }
        }
        return count
    }

    /**
     * Copies every file of sourceDir into the document tree targetUri and returns how many were
     * copied. A URI that is not a tree throws IllegalArgumentException. Files that cannot be
     * written are logged and skipped.
     */
    fun copyToUri(sourceDir: File, targetUri: Uri): Int {
        val targetFolder = DocumentFile.fromTreeUri(context, targetUri)
        if (targetFolder == null) {
            Log.e(TAG, "copyToUri: no folder for $targetUri")
            return 0
        }
        val files = sourceDir.listFiles()?.filter { it.isFile } ?: emptyList()
        var count = 0
        for (file in files) {
            try {
                val document = targetFolder.createFile("application/octet-stream", file.name)
                if (document == null) {
                    Log.e(TAG, "copyToUri: cannot create ${file.name}")
                    continue
                }
                val output = context.contentResolver.openOutputStream(document.uri)
                if (output == null) {
                    Log.e(TAG, "copyToUri: cannot open ${document.uri}")
                    continue
                }
                output.use { outputStream ->
                    FileInputStream(file).use { inputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                count++
            } catch (e: Exception) {
                Log.e(TAG, "copyToUri: ${file.name} failed e=" + e.message)
            }
        }
        return count
    }

    private companion object {
        const val TAG = "FileShareHelper"
    }
}
