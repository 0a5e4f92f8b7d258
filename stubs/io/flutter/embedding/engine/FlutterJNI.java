// Stand-in for the Flutter engine's native side: a(text) is its native log, here the Android log.
package io.flutter.embedding.engine;

import android.util.Log;

public final class FlutterJNI {
    public static void a(String text) {
        Log.i("flutter", text);
    }
}
