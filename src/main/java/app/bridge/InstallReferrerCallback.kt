/*
 * Handles the install referrer setup result and hands exactly one outcome to
 * MainActivity.completeReferrerCheck, together with the shared completed flag, the prefs, the
 * client and the channel result. On success the raw referrer is cut to the part before any "?" and
 * returned as a URI string, with a fixed scheme added when it has none.
 */
package app.bridge

import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import com.norlano.tv.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

class InstallReferrerCallback(
    private val referrerClient: InstallReferrerClient,
    activity: MainActivity,
    private val completed: Ref.BooleanRef,
    private val prefs: SharedPreferences,
    private val result: MethodChannel.Result,
) : InstallReferrerStateListener {
    /**
     * OK (0) reads the referrer. FEATURE_NOT_SUPPORTED (2) passes null with true, and any other code
     * passes null with false.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                val installReferrer = try {
                    // A missing referrer or a failed read throws here, which becomes "" and then
                    // null.
                    referrerClient.installReferrer.installReferrer!!.trim()
                } catch (t: Throwable) {
                    Log.w("NorlanoAppConvert", "Unable to read install referrer", t)
                    ""
                }.let { raw ->
                    val head = raw.trim().substringBefore("?")
                    when {
                        head.isBlank() -> null
                        // If parsing throws, the scheme counts as missing and the text is wrapped
                        // like a bare query.
                        runCatching { Uri.parse(head) }.getOrNull()?.scheme
                            .isNullOrBlank() -> "norlano://attribution?$head"
                        else -> head
                    }
                }
                MainActivity.completeReferrerCheck(completed, prefs, referrerClient, result, installReferrer, true)
            }
            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                MainActivity.completeReferrerCheck(completed, prefs, referrerClient, result, null, true)
            }
            else -> {
                MainActivity.completeReferrerCheck(completed, prefs, referrerClient, result, null, false)
            }
        }
    }

    /**
     * Disconnects are ignored, so in this class the result is delivered only from
     * onInstallReferrerSetupFinished.
     */
    override fun onInstallReferrerServiceDisconnected() = Unit
}
