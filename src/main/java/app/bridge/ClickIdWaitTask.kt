/*
 * Runs MainActivity.waitForClickId with the activity and an IntRef. The IntRef is a mutable box
 * shared by every task built with it.
 */
package app.bridge

import com.norlano.tv.MainActivity
import kotlin.jvm.internal.Ref

class ClickIdWaitTask(
    private val activity: MainActivity,
    private val attempts: Ref.IntRef,
    private val kind: Int,
) : Runnable {
    /**
     * Every kind takes the same path into waitForClickId with the shared attempt counter.
     */
    override fun run() { MainActivity.waitForClickId(activity, attempts) }
}
