/*
 * Keeps layout entries in a CopyOnWriteArrayList, whose iterators walk a snapshot that concurrent
 * changes do not alter.
 */
package layout;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The consumers of window layouts, by activity.
 */
public final class LayoutRegistry {
    public final CopyOnWriteArrayList<LayoutEntry> entries = new CopyOnWriteArrayList<>();
}
