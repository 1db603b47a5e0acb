package network;

import static org.junit.Assert.assertEquals;

import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeTest {

    @Test
    public void displayInfoTellsFiveGFromFourG() {
        NetworkTypeObserver observer = new NetworkTypeObserver();
        TelephonyDisplayCallback callback = new TelephonyDisplayCallback(observer);
        callback.onDisplayInfoChanged(new TelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        assertEquals(10, observer.networkType);
        callback.onDisplayInfoChanged(new TelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA));
        assertEquals(5, observer.networkType);
    }
}
