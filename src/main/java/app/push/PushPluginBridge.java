/*
 * A static, thread-safe map shared across the process; no instance can be made, since the
 * constructor is private.
 */
package app.push;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ConcurrentHashMap;

/** The push plugin's channels by binding id, one per attached Flutter engine. */
public final class PushPluginBridge {
    public static final ConcurrentHashMap<String, MethodChannel> bindings = new ConcurrentHashMap<>();

    private PushPluginBridge() {
    }
}
