/*
 * Pairs one SoundPool with the ids of its samples that loaded; the set is synchronized so the load
 * listener's adds and reads elsewhere share one lock.
 */
package app.bridge;

import android.media.SoundPool;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A SoundPool made for one set of audio attributes, and the ids of its samples that finished
 * loading.
 */
public final class SoundPoolEntry {
    public final SoundPool pool;
    public final Set<Integer> loaded = Collections.synchronizedSet(new HashSet<>());

    public SoundPoolEntry(SoundPool pool) {
        this.pool = pool;
    }
}
