// Stand-in for the entry point of the DeepSky SDK (the device's suggestion service client),
// com.samsung.android.app.sdk.deepsky.DeepSky, which no registry serves.
package com.samsung.android.app.sdk.deepsky

import android.content.Context
import com.samsung.android.app.sdk.deepsky.contribution.Contribution

class DeepSky private constructor(private val context: Context) {
    fun getContribution(): Contribution? = Contribution(context)

    companion object {
        @JvmStatic
        fun with(context: Context): DeepSky = DeepSky(context)
    }
}
