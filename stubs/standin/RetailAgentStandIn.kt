/*
 * Stand-in for the shop-demo agent (the retail mode program) and for any other program that writes
 * to the app's provider: an installed package whose insert reaches the provider through its binder
 * transport under the caller's identity, as the system delivers a call from another process.
 */
package standin

import android.content.AttributionSource
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder

object RetailAgentStandIn {
    const val PACKAGE = "com.samsung.rms.retailagent.global"

    /** Installs [pkg] on the device, as the agent (or another program) is. */
    fun install(context: Context, pkg: String = PACKAGE) {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; enabled = true; uid = 10_000 + (pkg.hashCode() and 0xfff) }
        })
    }

    /** Inserts [values] into content://[authority] as program [from] does. */
    fun insert(context: Context, authority: String, values: ContentValues, from: String = PACKAGE): Uri? {
        val uri = Uri.parse("content://$authority")
        val client = context.contentResolver.acquireContentProviderClient(uri) ?: error("no provider $authority")
        try {
            val uid = context.packageManager.getPackageUid(from, 0)
            ShadowBinder.setCallingUid(uid) // the binder call comes from the caller's process
            return client.localContentProvider!!.iContentProvider.insert(AttributionSource(uid, from, null), uri, values, null)
        } finally {
            ShadowBinder.reset()
            client.close()
        }
    }
}
