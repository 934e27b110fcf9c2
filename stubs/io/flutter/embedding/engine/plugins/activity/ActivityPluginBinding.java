// Stand-in for Flutter's ActivityPluginBinding (no Flutter engine here): it gives the activity.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
