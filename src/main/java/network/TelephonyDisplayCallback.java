/*
 * Turns each telephony display info change into a network type write on the shared observer; the
 * callback runs on the executor it was registered with.
 */
package network;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

/**
 * Tells 4G from 5G NSA by the display info's override network type and reports it to the
 * observer.
 */
public final class TelephonyDisplayCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    private final NetworkTypeObserver observer;

    public TelephonyDisplayCallback(NetworkTypeObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        int override = telephonyDisplayInfo.getOverrideNetworkType();
        boolean is5gNsa = override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE
                || override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
        // Every other override, NONE and LTE_CA included, writes 5; only the three NR overrides
        // write 10.
        NetworkTypeObserver.updateNetworkType(observer, is5gNsa ? 10 : 5);
    }
}
