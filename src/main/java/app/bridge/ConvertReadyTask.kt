/*
 * Marks the activity's converter as ready, then runs and drains its queue of pending callbacks.
 */
package app.bridge

import com.norlano.tv.MainActivity

class ConvertReadyTask(
    private val activity: MainActivity,
    private val kind: Int,
) : Runnable {
    /**
     * The AppConvert init is confirmed: later jobs run at once, and the queued ones run now in
     * order. The queue is emptied first, so EventTask kind 1 finds nothing left to run twice.
     */
    override fun run() {
        activity.convertReady = true
        // toList makes a copy, so the loop runs over a snapshot even if a callback changes
        // pendingCallbacks.
        val pending = activity.pendingCallbacks.toList()
        activity.pendingCallbacks.clear()
        for ((_, callback) in pending) {
            callback.invoke()
        }
    }
}
