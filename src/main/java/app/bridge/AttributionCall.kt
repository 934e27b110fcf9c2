package app.bridge

import com.norlano.tv.MainActivity
import kotlin.jvm.internal.Ref

class AttributionCall(
    private val timestamp: Long,
    private val task: ClickIdCheck,
    private val activity: MainActivity,
    private val flag: Ref.BooleanRef,
) : Function0<Unit> {
    /**
     * Reports the "attribution" channel before attribution starts, reusing the caller's task and
     * flag.
     */
    override fun invoke() {
        activity.dispatchLaunchEvent("attribution")
        MainActivity.runWhenClickIdReady(timestamp, task, activity, flag)
    }
}
