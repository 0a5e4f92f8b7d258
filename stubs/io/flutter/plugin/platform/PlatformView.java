// Stand-in for the Flutter embedding's platform-view type, which BrowserView implements.
package io.flutter.plugin.platform;

public interface PlatformView {
}
