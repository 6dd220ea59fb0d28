// Stand-in for the analytics SDK's send job, named N0.SendTask in the code (the SDK is shrunk and
// renamed; no registry serves it). Run on the SDK's executor, it hands one log to the sender.
package N0

import h1.Tracker

class SendTask(
    private val sender: Tracker.Sender,
    private val data: Map<String, *>,
    private val type: Int
) : Runnable {
    override fun run() {
        sender.send(data, type)
    }
}
