/*
 * Receives a sound pool's load callbacks, logs every sample id through the helper's primary player
 * and adds the id to the entry's loaded set.
 */
package app.bridge;

import android.media.SoundPool;

import app.audio.PlayerRef;

/**
 * A sound pool's load listener: logs each load through the helper's PlayerRef and records the
 * samples that loaded (status 0).
 */
public final class LoadCompleteHandler implements SoundPool.OnLoadCompleteListener {
    private final DispatchHelper helper;
    private final SoundPoolEntry entry;

    public LoadCompleteHandler(DispatchHelper helper, SoundPoolEntry entry) {
        this.helper = helper;
        this.entry = entry;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        ((PlayerRef) helper.primary).log("Loaded " + sampleId);
        // Any other status is a failed load, so the id is logged but never added.
        if (status == 0) {
            entry.loaded.add(sampleId);
        }
    }
}
