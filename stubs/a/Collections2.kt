// Stand-in for the analytics SDK's logging helper, named a.Collections2 in the code (the SDK is
// shrunk and renamed; no registry serves it). It writes to the platform log under the tag
// "AnalyticsSDK".
package a

import android.util.Log

object Collections2 {
    private const val TAG = "AnalyticsSDK"

    fun debug(msg: String) {
        Log.d(TAG, msg)
    }

    fun trace(msg: String) {
        Log.v(TAG, msg)
    }

    fun error(cls: Class<*>, e: Throwable) {
        Log.e(TAG, cls.simpleName, e)
    }
}
