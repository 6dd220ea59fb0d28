/*
 * Stand-in for the documents provider of the program that asks the app to back up or restore (the
 * phone-to-phone transfer app): a DocumentsProvider over a folder, as that program hands the app a
 * document tree to write its backup into and the documents of a backup to restore from.
 * Document ids are paths below the folder ("" is the folder itself).
 */
package standin

import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.DocumentsProvider
import java.io.File
import java.io.FileNotFoundException
import org.robolectric.Robolectric

class DocumentsStandIn : DocumentsProvider() {
    companion object {
        const val AUTHORITY = "standin.documents"
        lateinit var root: File

        /** Registers the provider over [folder], as it is declared on a device (exported, granting, MANAGE_DOCUMENTS). */
        fun register(context: Context, folder: File) {
            root = folder
            val info = ProviderInfo().apply {
                authority = AUTHORITY; exported = true; grantUriPermissions = true
                readPermission = android.Manifest.permission.MANAGE_DOCUMENTS
                writePermission = android.Manifest.permission.MANAGE_DOCUMENTS
                packageName = context.packageName; name = DocumentsStandIn::class.java.name
            }
            Robolectric.buildContentProvider(DocumentsStandIn::class.java).create(info)
        }

        /** The tree URI of [dir] below the folder, as the sender hands it for a backup. */
        fun treeUri(dir: String): Uri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, dir)

        /** The document URI of [path] below the folder, as the sender hands each file of a backup. */
        fun documentUri(path: String): Uri = DocumentsContract.buildDocumentUri(AUTHORITY, path)
    }

    private val columns = arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
        Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS, Document.COLUMN_LAST_MODIFIED)

    override fun onCreate() = true

    private fun file(id: String) = if (id.isEmpty()) root else File(root, id)

    private fun row(cursor: MatrixCursor, id: String) {
        val f = file(id)
        if (!f.exists()) throw FileNotFoundException(id)
        cursor.addRow(arrayOf(id, f.name, if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream",
            f.length(), if (f.isDirectory) Document.FLAG_DIR_SUPPORTS_CREATE else Document.FLAG_SUPPORTS_WRITE, f.lastModified()))
    }

    override fun queryRoots(projection: Array<out String>?): Cursor = MatrixCursor(arrayOf(
        DocumentsContract.Root.COLUMN_ROOT_ID, DocumentsContract.Root.COLUMN_DOCUMENT_ID)).apply { addRow(arrayOf("root", "")) }

    override fun queryDocument(documentId: String, projection: Array<out String>?): Cursor =
        MatrixCursor(columns).also { row(it, documentId) }

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(columns).also { c ->
            file(parentDocumentId).list()?.sorted()?.forEach { row(c, if (parentDocumentId.isEmpty()) it else "$parentDocumentId/$it") }
        }

    override fun isChildDocument(parentDocumentId: String, documentId: String) =
        parentDocumentId.isEmpty() || documentId.startsWith("$parentDocumentId/")

    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String): String {
        val id = if (parentDocumentId.isEmpty()) displayName else "$parentDocumentId/$displayName"
        val f = file(id)
        if (mimeType == Document.MIME_TYPE_DIR) f.mkdirs() else f.createNewFile()
        return id
    }

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode))
}
