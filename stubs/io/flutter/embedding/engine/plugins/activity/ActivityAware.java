// Stand-in for Flutter's ActivityAware (no Flutter engine here): a plugin told of the activity its
// engine is attached to, and of its going.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
