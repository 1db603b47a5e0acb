package dispatch;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tasks.DispatchRunnable;

@RunWith(RobolectricTestRunner.class)
public class StreamVolumeTest {

    @Test
    public void volumeChangeIsReadOnTheHandler() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        DispatchTarget target = new DispatchTarget(context, new Handler(Looper.getMainLooper()), AudioManager.STREAM_MUSIC);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        target.handler.post(new DispatchRunnable(13, target));
        assertEquals(3, target.volume);
        ShadowLooper.idleMainLooper();
        assertEquals(7, target.volume);
    }
}
