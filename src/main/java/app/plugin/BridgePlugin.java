package app.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.audio.AudioOwner;
import app.audio.VoxAudioManager;
import app.bridge2.AudioDeviceHandler;
import app.channel.MessengerHandle;
import app.channel.MethodCall;
import app.channel.MethodCallHandler;
import app.channel.MethodResult;

/**
 * The plugin entry: registered on the engine's messenger, it creates the SDK's modules and hands
 * each method call ("Module.method") to the module that answers it.
 */
public final class BridgePlugin implements MethodCallHandler {
    public static final String METHOD_CHANNEL = "app.bridge/methods";

    public Context context;
    public MessengerHandle messenger;
    public Handler mainHandler;
    public AudioDeviceHandler audioDevices;

    public final void onAttachedToEngine(Context context, MessengerHandle messenger) {
        this.context = context;
        this.messenger = messenger;
        this.mainHandler = new Handler(Looper.getMainLooper());
        audioDevices = new AudioDeviceHandler(new AudioOwner(new VoxAudioManager(context)));
        audioDevices.register(messenger);
        messenger.setMethodCallHandler(METHOD_CHANNEL, this);
    }

    public final void onDetachedFromEngine() {
        messenger.setMethodCallHandler(METHOD_CHANNEL, null);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        String method = call.method;
        int dot = method == null ? -1 : method.indexOf('.');
        String module = dot < 0 ? "" : method.substring(0, dot);
        switch (module) {
            case "AudioDeviceManager":
                audioDevices.onMethodCall(call, result);
                return;
            default:
                result.notImplemented();
        }
    }
}
