// Stand-in for the Flutter engine's method channel to the Dart UI: it holds the handler that the
// UI's calls go to, and writes each outgoing call to the Android log under the channel's name.
package messaging;

import android.util.Log;

import calls.MethodResult;
import plugin.MethodHandler;

public final class ChannelSender {
    public final String name;
    public final MethodHandler handler;

    public ChannelSender(String name, MethodHandler handler) {
        this.name = name;
        this.handler = handler;
    }

    public void send(String method, Object arguments, MethodResult callback) {
        Log.i(name, method + " " + arguments);
    }
}
