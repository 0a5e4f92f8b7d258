package app.spans;

/** Un appel de méthode venu de l'interface Dart : son nom et ses arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
