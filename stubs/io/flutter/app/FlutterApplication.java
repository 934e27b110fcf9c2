// Stand-in for Flutter's io.flutter.app.FlutterApplication (the Flutter engine is not here).
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
