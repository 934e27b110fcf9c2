package app.bridge

import com.norlano.tv.MainActivity
import kotlin.jvm.internal.Ref

class DeferredReceiverTask(
    private val activity: MainActivity,
    private val receiver: Ref.ObjectRef<Runnable?>,
    private val kind: Int,
) : Runnable {
    /**
     * Every kind takes the same path into runDeferred with the shared receiver holder.
     */
    override fun run() { MainActivity.runDeferred(activity, receiver) }
}
