/*
 * Runs one of two actions chosen by kind: 0 dispatches a "channel" launch event and returns Unit,
 * while any other value returns the CHANNEL entry from the app's manifest metadata.
 */
package app.bridge

import android.content.pm.PackageManager
import com.norlano.tv.MainActivity

class ChannelLookup(
    private val activity: MainActivity,
    private val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? =
        when (kind) {
            0 -> {
                activity.dispatchLaunchEvent("channel")
                Unit
            }
            else -> {
                try {
                    val metaData = activity.packageManager.getApplicationInfo(
                        activity.packageName, PackageManager.GET_META_DATA,
                    ).metaData
                    // A null metadata bundle, a missing or blank value, or any thrown error all
                    // yield "official", so callers always get a non-blank string.
                    metaData?.getString("CHANNEL")
                        ?.takeUnless { it.isBlank() }
                        ?: "official"
                } catch (_: Throwable) {
                    "official"
                }
            }
        }
}
