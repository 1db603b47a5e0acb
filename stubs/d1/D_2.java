/*
 * Stand-in for the media player library's player (obfuscated d1.D_2): U is whether silence is
 * skipped, l the player's listeners, which event e(flag, event) reaches in order.
 */
package d1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class D_2 {
    public boolean U;
    public final Listeners l = new Listeners();

    /** The player's listeners. */
    public static final class Listeners {
        public final List<Listener> listeners = new CopyOnWriteArrayList<>();

        public void e(int flag, Object event) {
            for (Listener listener : listeners) {
                listener.onEvent(flag, event);
            }
        }
    }

    /** Receives the player's events with their flags. */
    public interface Listener {
        void onEvent(int flag, Object event);
    }
}
