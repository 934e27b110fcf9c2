/*
 * Reacts to a preference change by handing a stored click id to the activity once one is present.
 */
package bridge

import android.content.SharedPreferences
import com.norlano.tv.MainActivity

/**
 * Watches the AppConvert click-id preferences while attribution waits for a late click id. Once
 * one is stored, the context goes to Flutter; pushLateClickId also unregisters this listener.
 */
class ClickIdChangeListener(
    private val activity: MainActivity,
) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Other keys and a blank stored value are ignored; a null key, which Android reports when
        // the file is cleared, never matches.
        if (key == "click_id" && activity.readStoredClickId().isNotBlank()) {
            activity.pushLateClickId()
        }
    }
}
