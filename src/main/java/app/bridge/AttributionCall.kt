/*
 * When invoked, dispatches an "attribution" launch event, then passes the same deadline, check,
 * activity and shared flag on to MainActivity.runWhenClickIdReady.
 */
package app.bridge

import com.norlano.tv.MainActivity
import kotlin.jvm.internal.Ref

class AttributionCall(
    private val deadline: Long,
    private val check: ClickIdCheck,
    private val activity: MainActivity,
    private val settled: Ref.BooleanRef,
) : Function0<Unit> {
    override fun invoke() {
        activity.dispatchLaunchEvent("attribution")
        MainActivity.runWhenClickIdReady(deadline, check, activity, settled)
    }
}
