// Stand-in for the Flutter engine's shared message codec, which BrowserRegistrar takes.
package plugin;

public final class ChannelFactory {
    public static final ChannelFactory INSTANCE = new ChannelFactory();
}
