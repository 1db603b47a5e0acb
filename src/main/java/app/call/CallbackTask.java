/*
 * Runnable that delays giving an error string to an SdpCreateListener until the task runs on
 * whatever executor it is given.
 */
package app.call;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final String description;
    public final SdpCreateListener listener;

    public CallbackTask(SdpCreateListener sdpCreateListener, String str, int i) {
        this.kind = i;
        this.listener = sdpCreateListener;
        this.description = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        SdpCreateListener sdpCreateListener = this.listener;
        String str = this.description;
        // The zero kind and every other kind both end in onCreateError with the stored string, so
        // onCreateSuccess is never reached from here.
        switch (i) {
            case 0:
                sdpCreateListener.onCreateError(str);
                return;
            default:
                sdpCreateListener.onCreateError(str);
                return;
        }
    }
}
