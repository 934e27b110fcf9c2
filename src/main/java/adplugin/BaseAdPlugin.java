/*
 * Keeps the state of one ad load and sends its outcomes to the host as event maps. AdHost.start
 * calls attach before load, and attach fills the activity, context, posId, event consumer and
 * ttAdNative. Each report method begins with a fresh map that holds posId and action, adds its own
 * keys, and passes the map to send.
 */
package adplugin;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import reward.RewardResult;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Base of the Flutter-driven ad loaders. Each event goes out as a map with the position id and the
 * action name, through the host's consumer, which hands it to the Flutter event sink.
 */
public abstract class BaseAdPlugin {
    public String posId;
    public Context context;
    public Activity activity;
    public AdSlot adSlot;
    public TTAdNative ttAdNative;
    /**
     * Null until attach. While it is null, send drops every event.
     */
    public Consumer<Object> events;
    /**
     * The view group the ad's view is shown in, and whether the ad was destroyed; a destroyed ad's
     * view is no longer shown.
     */
    public ViewGroup container;
    public boolean destroyed;
    public MediationBaseManager mediationManager;

    public abstract void load(Map parameters);

    /**
     * Binds the loader to its activity, position and event consumer, with a TTAdNative of the SDK
     * to load through.
     */
    public final void attach(Activity activity, String posId, Consumer<Object> events) {
        this.activity = activity;
        // After attach, context and activity refer to the same object.
        this.context = activity;
        this.posId = posId;
        this.events = events;
        this.ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
    }

    public final void trackEvent(String action) {
        send(event(action));
    }

    public final void reportError(int code, String message) {
        Map<String, Object> event = event("onAdError");
        event.put("errCode", code);
        event.put("errMsg", message);
        send(event);
    }

    /**
     * All eight RewardResult fields go out in one onAdReward event. The reward's error code and
     * message therefore arrive inside that event, not as a separate onAdError.
     */
    public final void report(RewardResult result) {
        Map<String, Object> event = event("onAdReward");
        event.put("rewardType", result.rewardType);
        event.put("rewardVerify", result.valid);
        event.put("rewardAmount", result.amount);
        event.put("rewardName", result.name);
        event.put("errCode", result.errorCode);
        event.put("errMsg", result.errorMsg);
        event.put("customData", result.customData);
        event.put("userId", result.userId);
        send(event);
    }

    /**
     * Keeps the mediation manager of the ad being shown.
     */
    public final void bindManager(MediationBaseManager manager) {
        this.mediationManager = manager;
    }

    private Map<String, Object> event(String action) {
        // Each event gets a new map, so keys added by one report never show up in another.
        Map<String, Object> event = new HashMap<>();
        event.put("posId", posId);
        event.put("action", action);
        return event;
    }

    private void send(Object event) {
        if (events != null) events.accept(event);
    }
}
