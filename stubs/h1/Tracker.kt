// Stand-in for the analytics SDK's tracker, named h1.Tracker in the code (the SDK is shrunk and
// renamed; no registry serves it). It sends nothing anywhere: its sender takes each built log and,
// in debug mode, writes it to the platform log.
package h1

import a.Collections2
import android.app.Application

class Tracker private constructor(private val config: TrackerConfig) {
    val sender: Sender? = Sender()

    inner class Sender {
        fun send(data: Map<String, *>, type: Int) {
            if (config.debugMode) {
                Collections2.debug("[${config.defaultTrackerId} ${config.appVersion}] type $type: $data")
            }
        }
    }

    companion object {
        @Volatile
        private var sInstance: Tracker? = null

        /** Null until [start] has run. */
        fun getInstance(): Tracker? = sInstance

        fun start(context: Application, config: TrackerConfig) {
            sInstance = Tracker(config)
        }
    }
}
