package app.bridge

import android.content.Context
import bridge.ClickIdChangeListener
import com.norlano.tv.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

class ClickIdCheck(
    private val settled: Ref.BooleanRef,
    private val activity: MainActivity,
    private val result: MethodChannel.Result,
) : Function0<Unit> {
    override fun invoke() {
        // The shared flag makes only the first call act and answer result.
        // activity.clickIdCheckStarted keeps the conversion step to once per activity.
        if (!settled.element) {
            settled.element = true
            if (!activity.clickIdCheckStarted) {
                activity.clickIdCheckStarted = true
                // No click id yet: wait for it to be stored, with a 3s fallback.
                if (activity.readStoredClickId().isBlank())
                {
                    val listener = ClickIdChangeListener(activity)
                    activity.clickIdListener = listener
                    activity.getSharedPreferences("sp_name_bd_convert_click_id", Context.MODE_PRIVATE)
                        .registerOnSharedPreferenceChangeListener(listener)
                    // The attempt counter starts at 0 and is handed to waitForClickId after 3000 ms.
                    val attempts = Ref.IntRef()
                    activity.mainHandler.postDelayed(ClickIdWaitTask(activity, attempts, 0), 3000L)
                } else {
                    activity.pushLateClickId()
                }
            }
            // Answers true whether conversion finished now or is still waiting for the click id.
            result.success(true)
        }
    }
}
