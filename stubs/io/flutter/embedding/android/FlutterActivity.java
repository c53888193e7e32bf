package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Stand-in for the Flutter engine's activity, which no registry serves: a plain Activity, so that
 * the app's MainActivity can start without the engine. It runs no Dart code.
 */
public class FlutterActivity extends Activity {
}
