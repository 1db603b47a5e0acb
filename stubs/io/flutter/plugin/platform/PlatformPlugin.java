/*
 * Stand-in for the Flutter engine's platform plugin: it holds the platform channel
 * (platformChannel.channel, a bridge.ChannelHolder with a channel.MethodInvoker) that system UI
 * visibility changes are reported on.
 */
package io.flutter.plugin.platform;

public final class PlatformPlugin {
    public final PlatformChannel platformChannel;

    public PlatformPlugin(Object platformChannel) {
        this.platformChannel = new PlatformChannel(platformChannel);
    }

    public static final class PlatformChannel {
        public final Object channel;

        PlatformChannel(Object channel) {
            this.channel = channel;
        }
    }
}
