// Stand-in for the Flutter engine's native side: log(text) is its native log, here Android's log.
package io.flutter.embedding.engine;

import android.util.Log;

public final class FlutterJNI {
    public static void log(String text) {
        Log.i("flutter", text);
    }
}
