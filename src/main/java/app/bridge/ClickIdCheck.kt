package app.bridge

import android.content.Context
import com.norlano.tv.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

class ClickIdCheck(
    private val flag: Ref.BooleanRef,
    private val activity: MainActivity,
    private val result: MethodChannel.Result,
) : Function0<Unit> {
    override fun invoke() {
        // The shared flag makes only the first call act and answer result. activity.unusedFlag
        // keeps the conversion step to once per activity.
        if (!flag.element) {
            flag.element = true
            if (!activity.unusedFlag) {
                activity.unusedFlag = true
                // No click id yet: wait for it to be stored, with a 3s fallback.
                if (activity.clickId().isBlank())
                {
                    val l = ClickIdListener(activity)
                    activity.convertListener = l
                    activity.getSharedPreferences("sp_name_bd_convert_click_id", Context.MODE_PRIVATE)
                        .registerOnSharedPreferenceChangeListener(l)
                    // The holder starts empty and is handed to runDeferred after 3000 ms.
                    val holder = Ref.ObjectRef<Runnable?>(); holder.element = null
                    activity.handler.postDelayed(DeferredReceiverTask(activity, holder, 0), 3000L)
                } else {
                    activity.finishConvert()
                }
            }
            // Answers true whether conversion finished now or is still waiting for the click id.
            result.success(true)
        }
    }
}
