/*
 * Lazily creates one shared Client under the INSTANCE lock and returns it on every later call,
 * whatever context is passed.
 */
package app.singleton;

import app.client.Client;

import android.content.Context;

public final class ClientHolder {
    public static final ClientHolder INSTANCE = new ClientHolder();
    public Client client = null;

    public static Client getClient(Context context) {
        synchronized (INSTANCE) {
            if (INSTANCE.client == null) {
                Context appContext = context;
                // The application context is used when available, so a short-lived context such as
                // an Activity is not handed to the long-lived client.
                if (context.getApplicationContext() != null) appContext = context.getApplicationContext();
                INSTANCE.client = new Client(appContext);
            }
            return INSTANCE.client;
        }
    }
}
