// Stand-in for the JPush SDK's JPushCollectControl (the push service is not here): the Builder keeps
// which data kinds may be collected.
package cn.jpush.android.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * build copies the switches into an unmodifiable map, so later Builder calls leave a built control
 * unchanged; unset kinds stay absent.
 */
public class JPushCollectControl {
    public final Map<String, Boolean> switches;

    JPushCollectControl(Map<String, Boolean> switches) {
        this.switches = Collections.unmodifiableMap(new HashMap<>(switches));
    }

    public static class Builder {
        private final Map<String, Boolean> switches = new HashMap<>();

        public Builder imsi(boolean enable) { switches.put("imsi", enable); return this; }
        public Builder mac(boolean enable) { switches.put("mac", enable); return this; }
        public Builder wifi(boolean enable) { switches.put("wifi", enable); return this; }
        public Builder bssid(boolean enable) { switches.put("bssid", enable); return this; }
        public Builder ssid(boolean enable) { switches.put("ssid", enable); return this; }
        public Builder imei(boolean enable) { switches.put("imei", enable); return this; }
        public Builder cell(boolean enable) { switches.put("cell", enable); return this; }

        public JPushCollectControl build() {
            return new JPushCollectControl(switches);
        }
    }
}
