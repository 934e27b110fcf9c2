// Stand-in for Flutter's BinaryMessenger (no Dart VM here). It routes the Dart side's calls to the
// handler a channel registered and hands the answer back; what the app sends to Dart with
// invokeMethod, and the events its EventChannels emit, are kept in order for the Dart side to read.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    /** A call the app sent to Dart, with the Result the Dart side may answer. */
    public static final class SentCall {
        public final String channel;
        public final String method;
        public final Object arguments;
        public final MethodChannel.Result result;

        SentCall(String channel, String method, Object arguments, MethodChannel.Result result) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
            this.result = result;
        }
    }

    final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new LinkedHashMap<>();
    public final List<SentCall> sent = new ArrayList<>();
    public final List<Object> events = new ArrayList<>();

    /** The channels that have a handler, in the order they were registered. */
    public List<String> channels() {
        return new ArrayList<>(handlers.keySet());
    }

    /** The Dart side calls a method on a channel; false when no handler listens there. */
    public boolean send(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        // With no handler this gives false and the Result is never called; Flutter instead gives
        // the Dart caller an empty reply.
        if (handler == null) {
            return false;
        }
        // The handler runs at once on the calling thread, not posted to Flutter's platform thread.
        handler.onMethodCall(new MethodCall(method, arguments), result);
        return true;
    }

    /** The Dart side listens on an event channel; the events reach {@link #events}. */
    public boolean listen(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onListen(arguments, events::add);
        return true;
    }
}
