// Stand-in for the Flutter engine's reply to a method call from the Dart UI.
package calls;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
