package ads.pangle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;

/**
 * The Pangle/GroMore ad plugin host: a Flutter plugin whose ad events reach Flutter through the sink of its event
 * channel, for the binding it is attached to.
 */
public final class EventStreamPlugin implements FlutterPlugin, EventChannel.StreamHandler {
    public static final String EVENT_CHANNEL = "ads.pangle/event";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The activity the ads show in.
     */
    public Activity current;
    public FlutterPluginBinding binding;
    public EventChannel.EventSink eventSink;
    private EventChannel eventChannel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        this.binding = binding;
        eventChannel = new EventChannel(binding.getBinaryMessenger(), EVENT_CHANNEL);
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
