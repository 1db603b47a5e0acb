/*
 * Groups a Handler and a Listener in one object with mutable public fields.
 */
package app.task;

import android.os.Handler;

public final class HandlerHolder {
    public Handler handler;

    public Listener listener;
}
