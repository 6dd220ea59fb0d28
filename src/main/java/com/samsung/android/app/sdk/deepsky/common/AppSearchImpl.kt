/*
 * Writes one document into the AppSearch database named "app-search-db", opening a new session for
 * each pass and running every callback on one shared single-thread executor. putDocument first
 * starts a trimming pass that searches documents oldest first and removes up to BATCH_SIZE of
 * them. It then builds a schema request whose visibility goes either to one package, identified by
 * the SHA-256 digest of its signing certificate, or to holders of the given permissions. It puts
 * the document only after that schema is set. Each pass closes its session when its last callback
 * ends. The caller gets true before any of this work has run.
 */
package com.samsung.android.app.sdk.deepsky.common

import android.app.appsearch.AppSearchManager
import android.app.appsearch.AppSearchResult
import android.app.appsearch.AppSearchSchema
import android.app.appsearch.AppSearchSession
import android.app.appsearch.GenericDocument
import android.app.appsearch.PackageIdentifier
import android.app.appsearch.PutDocumentsRequest
import android.app.appsearch.RemoveByDocumentIdRequest
import android.app.appsearch.SearchResults
import android.app.appsearch.SearchSpec
import android.app.appsearch.SetSchemaRequest
import android.content.Context
import android.content.pm.PackageManager

import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AppSearchImpl(private val context: Context) : AppSearch {

    companion object {
        /**
         * Package whose signing certificate is looked up and which gets visibility when
         * permittedSssOnly is set.
         */
        private const val SSS_PACKAGE_NAME: String = "com.samsung.android.smartsuggestions"
        /**
         * Upper bound on documents removed in one trimming pass.
         */
        private const val BATCH_SIZE: Int = 15
        /**
         * Shared by all instances; having one thread makes the session, search, remove and put
         * callbacks posted here run one at a time.
         */
        private val EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()

        @Throws(
            PackageManager.NameNotFoundException::class,
            NoSuchAlgorithmException::class,
            CertificateException::class
        )
        /**
         * Uses only the first content signer: its bytes are parsed as an X.509 certificate and the
         * encoded form is hashed with SHA-256, giving 32 bytes.
         */
        private fun getSha256Certificate(context: Context): ByteArray {
            val pm = context.packageManager
            val packageInfo =
                pm.getPackageInfo(SSS_PACKAGE_NAME, PackageManager.GET_SIGNING_CERTIFICATES)
            val sign = packageInfo.signingInfo.apkContentsSigners.firstOrNull()
            if (sign != null) {
                val stream = ByteArrayInputStream(sign.toByteArray())
                val cf: CertificateFactory = CertificateFactory.getInstance("X509")
                val certificate: Certificate = cf.generateCertificate(stream)
                return MessageDigest.getInstance("SHA-256").digest(certificate.encoded)
            }
            // Reached when the package lists no signer; the caller then builds a PackageIdentifier
            // from an empty array.
            return ByteArray(0)
        }
    }

    /**
     * Returns at once; the search and removal happen later in callbacks, and their failures are
     * not reported.
     */
    private fun removeOldDocument() {
        val appSearchManager = context.getSystemService(AppSearchManager::class.java)
        val executor: ExecutorService = EXECUTOR
        val searchContext: AppSearchManager.SearchContext =
            AppSearchManager.SearchContext.Builder("app-search-db").build()
        // Ascending creation-timestamp ranking puts the oldest documents first; only the first
        // page of up to 10000 results is read.
        val searchSpec: SearchSpec =
            SearchSpec.Builder().setResultCountPerPage(10000)
                .setRankingStrategy(SearchSpec.RANKING_STRATEGY_CREATION_TIMESTAMP)
                .setOrder(SearchSpec.ORDER_ASCENDING)
                .build()
        val appSearchSessionCallback: (result: AppSearchResult<AppSearchSession>) -> Unit =
            { result ->
                val session = result.resultValue
                if (session != null) {
                    val searchResult: SearchResults = session.search("", searchSpec)
                    searchResult.getNextPage(executor) { page ->
                        val results = page.resultValue
                        if (results != null) {
                            // Only the first BATCH_SIZE documents of the page, never its newest one,
                            // are removed.
                            val ids = results.dropLast(1).take(BATCH_SIZE).map { it.genericDocument.id }
                            // Example: a page of 20 results leaves 19 after dropLast, and 15 are
                            // removed; a page of 1 result leaves no ids, so the session is just
                            // closed.
                            if (ids.isNotEmpty()) {
                                val removeRequest =
                                    RemoveByDocumentIdRequest.Builder(context.packageName)
                                        .addIds(ids)
                                        .build()
                                // The session closes after removal finishes, whatever the removal
                                // result.
                                session.remove(removeRequest, executor) { session.close() }
                            } else {
                                session.close()
                            }
                        } else {
                            session.close()
                        }
                    }
                    searchResult.close()
                }
            }

        appSearchManager.createSearchSession(searchContext, executor, appSearchSessionCallback)
    }

    @Throws(
        PackageManager.NameNotFoundException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class
    )
    /**
     * Only the certificate lookup runs synchronously and can throw; the schema and put outcomes
     * never reach the returned value.
     */
    override fun putDocument(
        appSearchSchema: AppSearchSchema, document: GenericDocument,
        permissions: List<Int>, permittedSssOnly: Boolean
    ): Boolean {

        // Trimming is started, not awaited, so this method does not wait for the removal to
        // finish.
        removeOldDocument()

        val appSearchManager = context.getSystemService(AppSearchManager::class.java)
        val executor: ExecutorService = EXECUTOR
        val searchContext: AppSearchManager.SearchContext =
            AppSearchManager.SearchContext.Builder("app-search-db").build()

        // Force override lets this schema replace an incompatible existing one, and AppSearch may
        // then delete stored documents that no longer fit it.
        val builder: SetSchemaRequest.Builder = SetSchemaRequest.Builder()
            .addSchemas(appSearchSchema)
            .setForceOverride(true)
        // Only one visibility rule is applied: when the flag is set, the permissions list is
        // ignored.
        if (permittedSssOnly) {
            builder.setSchemaTypeVisibilityForPackage(
                appSearchSchema.schemaType, true,
                PackageIdentifier(SSS_PACKAGE_NAME, getSha256Certificate(context)),
            )
        } else {
            // Duplicate permission values collapse in the set.
            builder.addRequiredPermissionsForSchemaTypeVisibility(
                appSearchSchema.schemaType,
                permissions.toSet(),
            )
        }

        val request: SetSchemaRequest = builder.build()
        val put: PutDocumentsRequest =
            PutDocumentsRequest.Builder()
                .addGenericDocuments(document)
                .build()

        // If session creation fails, nothing is written and nothing is reported, because the
        // caller has already received true.
        val appSearchSessionCallback: (result: AppSearchResult<AppSearchSession>) -> Unit =
            { result ->
                val session = result.resultValue
                if (session != null) {
                    // put is issued once setSchema succeeds so that the document's schema type exists.
                    session.setSchema(request, executor, executor) { schemaResult ->
                        if (schemaResult.isSuccess) {
                            session.put(put, executor) { session.close() }
                        } else {
                            // A failed setSchema leaves the document unwritten.
                            session.close()
                        }
                    }
                }
            }

        appSearchManager.createSearchSession(searchContext, executor, appSearchSessionCallback)

        return true
    }
}
