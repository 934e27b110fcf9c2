package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Do not edit.
 * Written by the Flutter tool from the app's plugins that support Android; FlutterActivity calls it.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new ads.pangle.EventStreamPlugin());
    flutterEngine.getPlugins().add(new app.ads.AdHost());
  }
}
