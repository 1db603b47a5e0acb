/*
 * Checks connectivity when run. If the device is offline, it registers a ConfigurableReceiver with
 * its mode and itself; if online, it does nothing here.
 */
package app.dispatch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A background token sync of messaging (firebase is the messaging or instance-id object). Run
 * without a network, it registers a connectivity receiver that runs it again once connected.
 */
public final class MessagingHost implements Runnable {
    public final Object firebase;
    public final Context context;
    public final int mode;

    public MessagingHost(Object firebase, Context context, int mode) {
        this.firebase = firebase;
        this.context = context;
        this.mode = mode;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDeviceConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both count as offline.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    @Override
    public void run() {
        if (!isDeviceConnected()) {
            new ConfigurableReceiver(mode, this).registerNetworkListener();
        }
    }
}
