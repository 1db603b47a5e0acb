/*
 * Boots MainActivity through Robolectric and checks that setup connects its messenger to the
 * bridge plugin, so a method call on the plugin channel gets exactly one answer.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;

import app.channel.MethodResult;
import app.plugin.BridgePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startedActivityRegistersThePluginThatAnswersACall() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> replies = new ArrayList<>();
        activity.messenger.call(BridgePlugin.METHOD_CHANNEL, "AudioDeviceManager.getAudioDevices", null, new MethodResult() {
            @Override
            public void success(Object result) {
                replies.add("success " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add("error " + errorCode);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        // Idling the main looper runs any work the call queued before the replies are read.
        ShadowLooper.idleMainLooper();
        // The single success lists only wire code 2; this test declares no telephony feature,
        // unlike the device handler test that gets [1, 2].
        assertEquals(List.of("success [2]"), replies);
    }
}
