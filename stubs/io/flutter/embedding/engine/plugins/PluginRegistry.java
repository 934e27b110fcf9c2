// Stand-in for Flutter's PluginRegistry (no Flutter engine here): the engine's plugins, added by the
// app's GeneratedPluginRegistrant.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
