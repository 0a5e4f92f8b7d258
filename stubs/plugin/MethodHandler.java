// Stand-in for the Flutter engine's handler of the Dart UI's method calls.
package plugin;

import app.spans.MethodCall;

import calls.MethodResult;

import java.io.IOException;

public interface MethodHandler {
    void onMethodCall(MethodCall call, MethodResult result) throws IOException;
}
