/*
 * Registers a method channel and an event channel under one name when attached to the engine. It
 * tracks the current activity and the event sink as they come and go. Every load goes through
 * start, which checks posId and the activity before attach and load. Subclasses choose the channel
 * name and the kind through the protected constructor.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adplugin.BaseAdPlugin;
import ads.pangle.AdListener;
import ads.pangle.TaggedConsumer;
import ads.pangle.TaggedSupplier;
import eltatra.FeedAdLoader;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * The second ad plugin host: a Flutter plugin that loads feed and draw-feed ads on its method channel, in the
 * activity it is attached to, and whose ad events reach Flutter through the sink of its event channel, for the
 * binding it is attached to. The Pangle host (EventStreamPlugin) is the same on its own channels.
 */
public class AdHost implements FlutterPlugin, ActivityAware, EventChannel.StreamHandler, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "app.ads";
    public static final String EVENT_CHANNEL = CHANNEL + "/event";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The activity the ads show in.
     */
    public Activity current;
    /**
     * Set in onAttachedToEngine and cleared on detach. start passes it to each TaggedConsumer, so
     * a load started while detached gets null.
     */
    public FlutterPluginBinding binding;
    /**
     * Null until Flutter listens on the event channel, and null again after cancel.
     */
    public EventChannel.EventSink eventSink;
    private final String channelName;
    /**
     * The kind of the TaggedConsumer and TaggedSupplier that reach this host.
     */
    private final int kind;
    private EventChannel eventChannel;
    private MethodChannel methodChannel;

    public AdHost() {
        // The default host uses channel app.ads and kind 1. EventStreamPlugin uses the protected
        // constructor instead.
        this(CHANNEL, 1);
    }

    protected AdHost(String channelName, int kind) {
        this.channelName = channelName;
        this.kind = kind;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        this.binding = binding;
        // Here this resolves to app.ads/event, the same value as EVENT_CHANNEL.
        eventChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/event");
        eventChannel.setStreamHandler(this);
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), channelName);
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Needs a prior onAttachedToEngine, whose two channels it unhooks and drops.
        eventChannel.setStreamHandler(null);
        eventChannel = null;
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
        this.binding = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        current = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        current = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    /**
     * loadFeedAd loads feed or draw-feed ads (by isDraw) and answers with their ids.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("loadFeedAd".equals(call.method)) {
            // A new loader is made for each call, and its listener holds this call's result.
            FeedAdLoader loader = new FeedAdLoader();
            loader.listener = new AdListener(result);
            start(loader, call, result);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Attaches the loader to the current activity and the call's posId, with this host's events, and loads with
     * the call's arguments; without either it answers the call with an error and returns false.
     */
    protected final boolean start(BaseAdPlugin loader, MethodCall call, MethodChannel.Result result) {
        String posId = call.argument("posId");
        // posId is checked before the activity, so a call missing both gets only the bad_args
        // error.
        if (posId == null) {
            result.error("bad_args", "Missing posId.", null);
            return false;
        }
        Activity activity = currentActivity(result);
        if (activity == null) {
            return false;
        }
        loader.attach(activity, posId, new TaggedConsumer(this, binding, kind));
        // The whole argument map, posId included, goes to load. Arguments that are not a Map throw
        // ClassCastException.
        loader.load((Map) call.arguments);
        return true;
    }

    /**
     * The activity the ads show in; without one it answers the call with an error and returns null.
     */
    protected final Activity currentActivity(MethodChannel.Result result) {
        Activity activity = (Activity) new TaggedSupplier(kind, this).get();
        if (activity == null) {
            // When null comes back, callers must not answer the call again, because the error has
            // already been sent.
            result.error("no_activity", "No activity to show the ad in.", null);
        }
        return activity;
    }
}
