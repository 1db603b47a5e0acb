/*
 * Fixed-size, read-only list over a private array snapshot. Later changes to the source list never
 * show here, and the inherited add and set throw UnsupportedOperationException.
 */
package app.collect;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * An unmodifiable copy of a media queue.
 */
public final class TaskRoutes extends AbstractList<Object> {
    private final Object[] items;

    private TaskRoutes(Object[] items) {
        this.items = items;
    }

    public static TaskRoutes copyOf(List<?> items) {
        return new TaskRoutes(new ArrayList<Object>(items).toArray());
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
