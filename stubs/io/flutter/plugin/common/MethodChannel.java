// Stand-in for Flutter's MethodChannel (no Dart VM here): it registers its handler with the
// messenger, and invokeMethod keeps the call for the Dart side.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /**
     * Nothing reaches Dart: the call is only queued in sent, and callback runs only if the Dart
     * side answers it.
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.sent.add(new BinaryMessenger.SentCall(name, method, arguments, callback));
    }
}
