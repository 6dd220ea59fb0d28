// Stand-in for the analytics SDK's checks and error reports, named n1.Diagnostics in the code (the
// SDK is shrunk and renamed; no registry serves it). Nothing is sent, so no server limit applies
// to a value: checkParamVal hands it back as it is. Errors go to the platform log.
package n1

import android.util.Log

object Diagnostics {
    fun checkParamVal(value: String, type: Int): String = value

    fun reportError(msg: String) {
        Log.e("AnalyticsSDK", msg)
    }
}
