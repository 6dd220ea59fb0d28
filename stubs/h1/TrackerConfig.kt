// Stand-in for the analytics SDK's tracker settings, named h1.TrackerConfig in the code (the SDK
// is shrunk and renamed; no registry serves it).
package h1

class TrackerConfig {
    var dataCenter = 0
    var defaultTrackerId: String? = null
    var appVersion: String? = null
    var debugMode = false
}
