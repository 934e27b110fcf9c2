package app.bridge

import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.norlano.tv.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import referrer.ReferrerClient

class InstallReferrerCallback(
    private val referrerClient: ReferrerClient,
    activity: MainActivity,
    private val flag: Ref.BooleanRef,
    private val prefs: SharedPreferences,
    private val result: MethodChannel.Result,
) {
    /**
     * Code 0 reads the referrer. Code 2 passes null with true, and any other code passes null with
     * false.
     */
    fun onReferrerResult(i: Int) {
        when (i) {
            0 -> {
                val installReferrer = try {
                    // A missing key or a non-Bundle context throws here, which becomes "" and then
                    // null.
                    val installReferrer = referrerClient.referrerDetails().appConvertContext as Bundle
                    installReferrer.getString("install_referrer")!!.trim()
                } catch (t: Throwable) {
                    Log.w("NorlanoAppConvert", "Unable to read install referrer", t)
                    ""
                }.let { raw ->
                    val head = raw.trim().substringBefore("?")
                    when {
                        head.isBlank() -> null
                        runCatching { Uri.parse(head) }.getOrNull()?.scheme
                            .isNullOrBlank() -> "norlano://attribution?$head"
                        else -> head
                    }
                }
                MainActivity.launchReferrer(flag, prefs, referrerClient, result, installReferrer, true)
            }
            2 -> {
                MainActivity.launchReferrer(flag, prefs, referrerClient, result, null, true)
            }
            else -> {
                MainActivity.launchReferrer(flag, prefs, referrerClient, result, null, false)
            }
        }
    }
}
