// Stand-in for Flutter's FlutterEngine (the engine and its Dart VM are not here): it holds the
// messenger through which the Dart side (tests, the start script) and the app's channels talk, and
// the plugins added to it. A plugin is attached to the engine's messenger and, when it is
// ActivityAware, to the activity the engine was made for, until that activity goes.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final Context context;
    private Activity activity;

    public FlutterEngine(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return this::add;
    }

    /**
     * A plugin of a class already added is attached again here; Flutter's engine skips it with a
     * warning.
     */
    private void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor.getBinaryMessenger()));
        if (plugin instanceof ActivityAware && activity != null) {
            Activity attached = activity;
            ((ActivityAware) plugin).onAttachedToActivity(() -> attached);
        }
    }

    /** The activity goes: the ActivityAware plugins are told. */
    public void detachFromActivity() {
        // A second detach tells the plugins again; Flutter's engine only logs an error then.
        activity = null;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
    }
}
