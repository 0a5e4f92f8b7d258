// Stand-in for the Flutter embedding's receiver of the UI's reply to a key event.
package messaging;

public interface KeyEventReceiver {
    void onKeyEventHandled(boolean handled);
}
