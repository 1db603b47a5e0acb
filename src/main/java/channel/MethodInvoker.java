/*
 * Binds one channel name to a messenger at construction. Each invoke passes that name with the
 * method, arguments and result callback, so every call goes over the same channel.
 */
package channel;

import app.channel.MessengerHandle;
import app.channel.MethodResult;

/** A method channel used from the platform side to call the Flutter side. */
public final class MethodInvoker {
    public final MessengerHandle messenger;
    public final String name;

    public MethodInvoker(MessengerHandle messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public final void invoke(String method, Object arguments, MethodResult result) {
        messenger.invokeMethod(name, method, arguments, result);
    }
}
