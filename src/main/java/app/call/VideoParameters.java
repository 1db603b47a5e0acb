/*
 * Mutable video settings for one connection, with defaults of no sending or receiving, simulcast
 * off, adaptive on and codec 1. setPreferredCodec also logs the codec's name, and toString reports
 * only send, receive and stream type.
 */
package app.call;

import com.melbevex.sdk.internal.Logger;

import app.util.LogUtils;

public final class VideoParameters {
    public boolean sendVideo = false;
    public boolean receiveVideo = false;
    public boolean enabledFlag = true;
    public int streamType = 0;

    public boolean simulcast = false;
    public boolean adaptive = true;
    public int preferredCodec = 1;

    public final void setPreferredCodec(int value) {
        this.preferredCodec = value;
        Logger.debug("PCVideoParameters: Preferred video codec: ".concat(LogUtils.codecName(value)));
    }

    public final String toString() {
        return "PCVideoParameters: send: " + this.sendVideo + ", receive: " + this.receiveVideo + ", stream type: " + LogUtils.streamTypeName(this.streamType);
    }
}
