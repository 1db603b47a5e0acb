/*
 * Wraps the list as given, without copying it, and returns that same reference from tasks.
 */
package app.collect;

import java.util.List;

/**
 * A player's media queue as it stands, first item playing.
 */
public final class TaskSource {
    private final List<?> items;

    public TaskSource(List<?> items) {
        this.items = items;
    }

    public List<?> tasks() {
        return items;
    }
}
