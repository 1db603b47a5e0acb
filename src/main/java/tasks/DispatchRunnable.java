/*
 * Runnable whose action is chosen by an int kind; target is cast to the type that kind needs.
 */
package tasks;

import dispatch.DispatchTarget;

/**
 * A deferred step chosen by kind; kind 13 re-reads a DispatchTarget's stream volume.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 13:
                ((DispatchTarget) target).updateVolume();
                return;
            default:
                // An unknown kind is detected only when the runnable runs; it then throws
                // IllegalStateException naming the kind.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
