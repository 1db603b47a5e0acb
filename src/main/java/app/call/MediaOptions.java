/*
 * Plain settings with no checks: all flags start false, simulcastCount starts at 0, and codecs
 * starts empty but may be replaced, even by null, which SdpUtils skips.
 */
package app.call;

import java.util.HashMap;

/**
 * Options SdpUtils applies to a description: preferred codecs (name to media), DTLS role change
 * and the simulcast layer configuration.
 */
public final class MediaOptions {
    public boolean restricted;
    public boolean enabled;
    public boolean forced;
    public HashMap codecs = new HashMap();
    public boolean changeDtlsRole;
    public boolean forceSetup;
    public int simulcastCount;
}
