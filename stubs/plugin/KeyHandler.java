// Stand-in for the Flutter embedding's handler of the UI's replies to key events.
package plugin;

public interface KeyHandler {
    void onKeyMessage(Object message);
}
