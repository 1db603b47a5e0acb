/*
 * Stand-in for a piece of the Flutter engine's platform plugin (e_2 in the files): it holds the
 * platform channel (b.c, a bridge.ChannelHolder with a channel.MethodInvoker) that system UI
 * visibility changes are reported on.
 */
package io.flutter.plugin.platform;

public final class e_2 {
    public final Channels b;

    public e_2(Object platformChannel) {
        this.b = new Channels(platformChannel);
    }

    public static final class Channels {
        public final Object c;

        Channels(Object c) {
            this.c = c;
        }
    }
}
