/*
 * Builds the bridge when the activity is created: stores the application context for Logger2,
 * creates the messenger and attaches the plugin to it with the application context. onDestroy
 * detaches the plugin before the activity tears down.
 */
package app.bridge;

import android.app.Activity;
import android.os.Bundle;

import app.plugin.BridgePlugin;
import io.flutter.embedding.engine.dart.DartMessenger;
import util.Logger2;

/** The app's start: creates the engine's messenger and registers the plugin on it. */
public final class MainActivity extends Activity {
    public DartMessenger messenger;
    public BridgePlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the plugin attaches, so code run during attachment already finds it.
        Logger2.appContext = getApplicationContext();
        messenger = new DartMessenger();
        plugin = new BridgePlugin();
        plugin.onAttachedToEngine(getApplicationContext(), messenger);
    }

    @Override
    protected void onDestroy() {
        plugin.onDetachedFromEngine();
        super.onDestroy();
    }
}
