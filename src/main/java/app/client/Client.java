/*
 * Holds only the Context it is built with, exposed as a public final field.
 */
package app.client;

import android.content.Context;

/**
 * Gives access to the package manager through the context it was made with.
 */
public final class Client {
    public final Context context;

    public Client(Context context) {
        this.context = context;
    }
}
