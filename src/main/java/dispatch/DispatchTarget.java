/*
 * Caches one audio stream's volume and mute flag, read through the platform AudioManager, so
 * callers can tell whether a later read brings a change. The constructor takes the first snapshot,
 * and updateVolume compares a new read against it and then replaces it. The fields are plain,
 * unsynchronized state, so reads and updates belong on a single thread.
 */
package dispatch;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

/**
 * One audio stream's volume and mute state, re-read on handler when the stream receiver
 * (ConfigurableReceiver mode 2) hears of a change.
 */
public final class DispatchTarget {
    public final Handler handler;
    public final AudioManager audioManager;
    public final int streamType;
    public int volume;
    public boolean muted;

    public DispatchTarget(Context context, Handler handler, int streamType) {
        this.handler = handler;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.streamType = streamType;
        this.volume = audioManager.getStreamVolume(streamType);
        this.muted = audioManager.isStreamMute(streamType);
    }

    /** Re-reads the volume and mute state; returns whether either changed. */
    public boolean updateVolume() {
        int newVolume = audioManager.getStreamVolume(streamType);
        boolean newMuted = audioManager.isStreamMute(streamType);
        // Both values must match for the read to count as unchanged, so a mute toggle at the same
        // volume is still a change: volume 5 unmuted going to 5 muted returns true.
        if (newVolume == volume && newMuted == muted) {
            return false;
        }
        volume = newVolume;
        muted = newMuted;
        return true;
    }
}
