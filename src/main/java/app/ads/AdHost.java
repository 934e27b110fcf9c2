package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;

/**
 * The second ad plugin host: a Flutter plugin whose ad events reach Flutter through the sink of its event
 * channel, for the binding it is attached to. The Pangle host (EventStreamPlugin) is the same on its own channel.
 */
public class AdHost implements FlutterPlugin, EventChannel.StreamHandler {
    public static final String EVENT_CHANNEL = "app.ads/event";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The activity the ads show in.
     */
    public Activity current;
    public FlutterPluginBinding binding;
    public EventChannel.EventSink eventSink;
    private final String eventChannelName;
    private EventChannel eventChannel;

    public AdHost() {
        this(EVENT_CHANNEL);
    }

    protected AdHost(String eventChannelName) {
        this.eventChannelName = eventChannelName;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        this.binding = binding;
        eventChannel = new EventChannel(binding.getBinaryMessenger(), eventChannelName);
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        eventChannel.setStreamHandler(null);
        eventChannel = null;
        this.binding = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }
}
