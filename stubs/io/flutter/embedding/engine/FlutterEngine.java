// Stand-in for Flutter's FlutterEngine (the engine and its Dart VM are not here): it holds the
// messenger through which the Dart side (tests, the start script) and the app's channels talk.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
