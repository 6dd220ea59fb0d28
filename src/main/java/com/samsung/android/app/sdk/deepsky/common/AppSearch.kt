/*
 * Declares one operation that stores a GenericDocument under an AppSearchSchema using a permission
 * list and a permittedSssOnly flag, returns a Boolean, and may throw package-lookup, digest or
 * certificate exceptions.
 */
package com.samsung.android.app.sdk.deepsky.common

import android.app.appsearch.AppSearchSchema
import android.app.appsearch.GenericDocument
import android.content.pm.PackageManager
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException

interface AppSearch {
    @Throws(
        PackageManager.NameNotFoundException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class
    )
    fun putDocument(
        appSearchSchema: AppSearchSchema, document: GenericDocument,
        permissions: List<Int>, permittedSssOnly: Boolean
    ): Boolean
}
