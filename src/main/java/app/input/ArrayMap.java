/*
 * Map backed by an ArrayList of entries: put scans linearly, then either updates in place or
 * appends, and AbstractMap's get, containsKey and remove work through the entrySet view. Every
 * lookup is O(n), which suits small maps.
 */
package app.input;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * A small map kept as a list of entries in insertion order.
 */
public final class ArrayMap<K, V> extends AbstractMap<K, V> {
    private final ArrayList<SimpleEntry<K, V>> entries;

    /**
     * capacity only presizes the list; the map can grow past it.
     */
    public ArrayMap(int capacity) {
        entries = new ArrayList<>(capacity);
    }

    @Override
    public V put(K key, V value) {
        for (SimpleEntry<K, V> entry : entries) {
            // Null-safe key match, so a single null key is allowed; for example, put(null, 1) then
            // put(null, 2) returns 1 and leaves one entry.
            if (key == null ? entry.getKey() == null : key.equals(entry.getKey())) {
                return entry.setValue(value);
            }
        }
        // New keys go at the end, so iteration follows first-insertion order, and updating a key
        // keeps its position.
        entries.add(new SimpleEntry<>(key, value));
        return null;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                Iterator<SimpleEntry<K, V>> it = entries.iterator();
                return new Iterator<Entry<K, V>>() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Entry<K, V> next() {
                        return it.next();
                    }

                    public void remove() {
                        // Delegates to the list iterator, which is how AbstractMap's remove and
                        // clear delete entries.
                        it.remove();
                    }
                };
            }

            @Override
            public int size() {
                return entries.size();
            }
        };
    }
}
