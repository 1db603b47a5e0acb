/*
 * Drives AudioDeviceHandler against a VoxAudioManager on Robolectric, with the telephony feature
 * declared, Bluetooth permissions granted and a shadow headset profile installed. Method calls go
 * through onMethodCall with a recording result. Device list and active device changes come back as
 * map events on the handler's event channel, which the test captures through a DartMessenger.
 * Headset plug and Bluetooth state broadcasts change the list, and each step idles the main looper
 * so that posted replies and events arrive before the checks.
 */
package app.bridge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;

import app.audio.AudioOwner;
import app.audio.VoxAudioManager;
import app.channel.MethodCall;
import app.channel.MethodResult;

import io.flutter.embedding.engine.dart.DartMessenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The plugin's audio device module (D1, D2, D4); wire codes: 0 BT, 1 earpiece, 2 speaker, 3 wired. */
@RunWith(RobolectricTestRunner.class)
public class AudioDeviceHandlerTest {
    /**
     * Every event the messenger hands to the Dart side, in arrival order.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Replies from the current call only; cleared when each call starts.
     */
    private final List<String> replies = new ArrayList<>();
    private Application app;
    private VoxAudioManager manager;
    private AudioDeviceHandler handler;
    private BluetoothHeadset headset;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT");
        headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        // The shadow adapter returns this headset for the HEADSET profile, so tests can add
        // connected devices to it later.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        manager = new VoxAudioManager(app);
        handler = new AudioDeviceHandler(new AudioOwner(manager));
        DartMessenger messenger = new DartMessenger();
        messenger.setDartSide(new DartMessenger.DartSide() {
            public void onEvent(String channel, Object event) {
                events.add(event);
            }

            public void onEventError(String channel, String code, String message, Object details) {
            }

            public void onEndOfStream(String channel) {
            }

            public void onInvoke(String channel, String method, Object arguments) {
            }
        });
        // The handler is registered on the messenger before the event channel is listened to;
        // idling then delivers the initial list and active device events.
        handler.register(messenger);
        messenger.listen(AudioDeviceHandler.EVENT_CHANNEL, null);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends AudioDeviceManager.<method> and returns its reply as text, such as "success 2" or
     * "<code> <message>". It fails the test if the idled call produced no reply or more than one.
     */
    private String call(String method, Object arguments) {
        replies.clear();
        handler.onMethodCall(new MethodCall("AudioDeviceManager." + method, arguments), new MethodResult() {
            public void success(Object result) {
                replies.add("success " + result);
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add(errorCode + " " + errorMessage);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    /**
     * Returns the payload of the newest event with the given name, or null if there is none;
     * audioDeviceChanged carries audioDevice, and any other name is read as audioDeviceList.
     */
    private Object lastEvent(String name) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Map<?, ?> event = (Map<?, ?>) events.get(i);
            if (name.equals(event.get("event"))) {
                return event.get(name.equals("audioDeviceChanged") ? "audioDevice" : "audioDeviceList");
            }
        }
        return null;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void devicesEventsAndSelection() {
        // Initial state from setUp: the earpiece and speaker are listed, and the earpiece is
        // active.
        assertEquals(List.of(1, 2), lastEvent("audioDeviceListChanged"));
        assertEquals(1, lastEvent("audioDeviceChanged"));
        assertEquals("success [1, 2]", call("getAudioDevices", null));
        assertEquals("success 1", call("getActiveDevice", null));
        assertEquals("success 2", call("selectAudioDevice", Map.of("audioDevice", 2)));
        assertEquals(2, lastEvent("audioDeviceChanged"));
        // A null argument fails as invalid arguments, while a missing key and an unknown code such
        // as 7 are both reported as a null audioDevice.
        assertEquals("ERROR_INVALID_ARGUMENTS AudioDeviceManager.selectAudioDevice: Invalid arguments",
                call("selectAudioDevice", null));
        assertEquals("ERROR_INVALID_ARGUMENTS AudioDeviceManager.selectAudioDevice: audioDevice is null",
                call("selectAudioDevice", Map.of()));
        assertEquals("ERROR_INVALID_ARGUMENTS AudioDeviceManager.selectAudioDevice: audioDevice is null",
                call("selectAudioDevice", Map.of("audioDevice", 7)));
        // Unknown method names fall through to notImplemented.
        assertEquals("notImplemented", call("nothing", null));
    }

    @Test
    public void headsetBroadcastsDriveTheList() {
        // Plugging in a wired headset (state 1) appends code 3 and makes it active.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(List.of(1, 2, 3), lastEvent("audioDeviceListChanged"));
        assertEquals(3, lastEvent("audioDeviceChanged"));

        // A connected device on the shadow headset plus a connection state broadcast of 2 adds
        // Bluetooth, code 0, at the end and selects it.
        shadowOf(headset).addConnectedDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, 2));
        assertEquals(List.of(1, 2, 3, 0), lastEvent("audioDeviceListChanged"));
        assertEquals(0, lastEvent("audioDeviceChanged"));

        // SCO audio dropped by the headset: Bluetooth stays listed but is passed over.
        broadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, 10));
        // After audio state 10, the Bluetooth manager's state reads 5 and the active device falls
        // back to the wired headset, 3.
        assertEquals(5, manager.bluetoothManager.bluetoothState);
        assertEquals(3, lastEvent("audioDeviceChanged"));

        // Unplugging (state 0) removes code 3; with Bluetooth still passed over, the earpiece
        // becomes active.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(List.of(1, 2, 0), lastEvent("audioDeviceListChanged"));
        assertEquals(1, lastEvent("audioDeviceChanged"));
    }

    @Test
    public void pendingResultsAreAnswered() {
        assertEquals("success 2", call("selectAudioDevice", Map.of("audioDevice", 2)));
        // setVolume with 3 replies null and writes 3 to the voice call stream volume.
        assertEquals("success null", call("setVolume", Map.of("volume", 3)));
        assertEquals(3, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        // reset replies null, marks the handler done and returns the active device to the
        // earpiece.
        assertEquals("success null", call("reset", null));
        assertTrue(handler.done);
        assertEquals(1, lastEvent("audioDeviceChanged"));
        assertEquals("ERROR_INVALID_ARGUMENTS AudioDeviceManager.setVolume: Invalid arguments", call("setVolume", null));
    }
}
