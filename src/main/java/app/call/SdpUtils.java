/*
 * Works on an array of CRLF-split lines: preferCodec edits m-lines in place for each codec entry,
 * then buildDescription swaps setup attributes and joins the lines back. The description and
 * options fields persist on the single instance between calls, so each caller must set both before
 * building. isValid reads only its argument and uses neither field.
 */
package app.call;

import com.melbevex.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rewrites SDP text: moves preferred codecs first in their m-line and changes the DTLS role. One
 * shared instance; callers set description and options, then call buildDescription.
 */
public final class SdpUtils {
    /**
     * One instance for the whole process; its fields carry over from one caller to the next.
     */
    private static final SdpUtils INSTANCE = new SdpUtils();

    public SessionDescription description;
    public MediaOptions options;

    public static SdpUtils getInstance() {
        return INSTANCE;
    }

    public final SessionDescription buildDescription() {
        // A trailing empty part is dropped by split, and the join below ends every line, the last
        // one included, with CRLF.
        String[] lines = this.description.description.split("\r\n");
        if (this.options.codecs != null) {
            // Each entry maps a codec name to a media kind; a codec moved later ends up in front,
            // and HashMap order decides which codec is moved later.
            for (Map.Entry entry : (Iterable<Map.Entry>) this.options.codecs.entrySet()) {
                preferCodec(lines, (String) entry.getKey(), (String) entry.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            // Every setup attribute becomes active, whatever role it had.
            if (this.options.changeDtlsRole && line.startsWith("a=setup:")) {
                line = "a=setup:active";
            }
            sb.append(line).append("\r\n");
        }
        return new SessionDescription(this.description.type, sb.toString());
    }

    /** Moves the payload types of codec to the front of the media's m-line. */
    private static void preferCodec(String[] lines, String codec, String media) {
        // Example with media "video" and codec "H264": m=video 9 UDP/TLS/RTP/SAVPF 96 97 98
        // together with a=rtpmap:98 H264/90000 gives payloads [98] and the line m=video 9
        // UDP/TLS/RTP/SAVPF 98 96 97. The name match is case-sensitive, and mline ends on the last
        // matching m-line.
        int mline = -1;
        List<String> payloads = new ArrayList<>();
        boolean inMedia = false;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("m=")) {
                inMedia = lines[i].startsWith("m=" + media + " ");
                if (inMedia) {
                    mline = i;
                }
            } else if (inMedia && lines[i].startsWith("a=rtpmap:") && lines[i].contains(" " + codec + "/")) {
                // Characters 0 to 8 are "a=rtpmap:", so this takes the payload number up to the
                // first space.
                payloads.add(lines[i].substring(9, lines[i].indexOf(' ')));
            }
        }
        // A missing media section or codec leaves the lines untouched.
        if (mline < 0 || payloads.isEmpty()) {
            return;
        }
        String[] parts = lines[mline].split(" ");
        StringBuilder sb = new StringBuilder(parts[0] + " " + parts[1] + " " + parts[2]);
        for (String payload : payloads) {
            sb.append(' ').append(payload);
        }
        for (int i = 3; i < parts.length; i++) {
            if (!payloads.contains(parts[i])) {
                sb.append(' ').append(parts[i]);
            }
        }
        lines[mline] = sb.toString();
    }

    /** Every a=msid line names both a stream and a track. */
    public final boolean isValid(SessionDescription sdp) {
        for (String line : sdp.description.split("\r\n")) {
            // Example: "a=msid:- audio0" has two parts and passes; "a=msid:stream" has one part
            // and fails the whole description.
            if (line.startsWith("a=msid:") && line.substring(7).trim().split(" ").length != 2) {
                return false;
            }
        }
        return true;
    }
}
