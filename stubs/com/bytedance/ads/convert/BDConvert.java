// Stand-in for the BDConvert attribution SDK (the SDK and its server are not here): init answers the
// lifecycle callback's onInitSuccess, and each event is kept in order and answered onEventSendSuccess.
// It writes nothing into the click-id preferences by itself.
package com.bytedance.ads.convert;

import android.app.Application;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BDConvert {
    /** An event the app sent: its name and parameters. */
    public static final class Event {
        public final String name;
        public final JSONObject params;

        Event(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> events = new ArrayList<>();
    public static BDConvertConfig config;

    public static void init(Application application, BDConvertConfig convertConfig) {
        config = convertConfig;
        if (convertConfig.getLifecycleCallback() != null) {
            convertConfig.getLifecycleCallback().onInitSuccess();
        }
    }

    public static void sendLaunchEvent(Context context) {
        onEventV3("launch", new JSONObject());
    }

    public static void onEventV3(String eventName, JSONObject params) {
        events.add(new Event(eventName, params));
        if (config != null && config.getLifecycleCallback() != null) {
            // requestId is just the events list size as text, so the third event gets "3".
            config.getLifecycleCallback().onEventSendSuccess(eventName, String.valueOf(events.size()));
        }
    }
}
