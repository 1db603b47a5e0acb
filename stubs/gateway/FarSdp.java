// Stand-in for the calling cloud's media side (not the real cloud): reads the client's SDP and
// writes the far party's offers and answers as SDP text (no media is sent).
package gateway;

import com.melbevex.webrtc.Sdp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One m-section a line kind, mid and direction; codecs by payload type. The far party offers opus,
 * PCMU, PCMA and telephone-event for audio and VP8 (with rtx) and H264 for video; an answer keeps
 * the client's payload types for the codecs it shares.
 */
final class FarSdp {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One m-section as the far party sees it. */
    static final class Section {
        final String kind;
        final String mid;
        /** The far party's own wish (sendrecv, sendonly, recvonly, inactive). */
        String direction = "sendrecv";
        /** 0 when the section is rejected. */
        int port = 9;
        /** The conference endpoint whose media this section carries; "" for the far party itself. */
        String endpoint = "";
        /** Payload type to rtpmap text, in the order of the m-line. */
        final Map<String, String> codecs = new LinkedHashMap<>();
        /** a=fmtp lines by payload type. */
        final Map<String, String> fmtp = new LinkedHashMap<>();

        Section(String kind, String mid) {
            this.kind = kind;
            this.mid = mid;
        }

        String codecName(String pt) {
            String rtpmap = codecs.get(pt);
            if (rtpmap == null) {
                return "";
            }
            int slash = rtpmap.indexOf('/');
            return (slash < 0 ? rtpmap : rtpmap.substring(0, slash)).toLowerCase(Locale.ROOT);
        }
    }

    private FarSdp() {
    }

    /** The m-sections of SDP text, read with the WebRTC stand-in's parser, codecs in m-line order. */
    static List<Section> parse(String sdp) {
        List<Section> sections = new ArrayList<>();
        if (sdp == null) {
            return sections;
        }
        for (Sdp.Section parsed : Sdp.parse(sdp).sections) {
            Section section = new Section(parsed.kind, parsed.mid);
            section.port = parsed.port;
            section.direction = parsed.direction;
            for (String pt : parsed.formats) {
                Sdp.Codec codec = parsed.codec(pt);
                section.codecs.put(pt, codec != null ? codec.rtpmap : "unknown/0");
                for (String line : codec != null ? codec.lines : List.<String>of()) {
                    if (line.startsWith("a=fmtp:")) {
                        section.fmtp.put(pt, line.substring(line.indexOf(' ') + 1).trim());
                    }
                }
            }
            sections.add(section);
        }
        return sections;
    }

    /** A new section with the far party's own codecs. */
    static Section local(String kind, String mid, String direction) {
        Section section = new Section(kind, mid);
        section.direction = direction;
        if (kind.equals("audio")) {
            section.codecs.put("111", "opus/48000/2");
            section.fmtp.put("111", "minptime=10;useinbandfec=1");
            section.codecs.put("0", "PCMU/8000");
            section.codecs.put("8", "PCMA/8000");
            section.codecs.put("126", "telephone-event/8000");
            section.fmtp.put("126", "0-15");
        } else {
            section.codecs.put("96", "VP8/90000");
            section.codecs.put("97", "rtx/90000");
            section.fmtp.put("97", "apt=96");
            section.codecs.put("100", "H264/90000");
            section.fmtp.put("100", "level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f");
            section.codecs.put("101", "rtx/90000");
            section.fmtp.put("101", "apt=100");
        }
        return section;
    }

    /**
     * The far party's section answering one of the client's: same kind and mid, the client's
     * payload types of the codecs both have, and a direction both sides allow.
     */
    static Section answer(Section offered, String wish) {
        Section section = new Section(offered.kind, offered.mid);
        Section mine = local(offered.kind, offered.mid, wish);
        List<String> names = new ArrayList<>();
        for (String pt : mine.codecs.keySet()) {
            names.add(mine.codecName(pt));
        }
        List<String> kept = new ArrayList<>();
        for (String pt : offered.codecs.keySet()) {
            String name = offered.codecName(pt);
            if (!name.equals("rtx") && names.contains(name)) {
                kept.add(pt);
            }
        }
        for (String pt : offered.codecs.keySet()) {
            String fmtp = offered.fmtp.getOrDefault(pt, "");
            if (offered.codecName(pt).equals("rtx") && fmtp.startsWith("apt=") && kept.contains(fmtp.substring(4).split(";")[0])) {
                kept.add(pt);
            }
        }
        for (String pt : kept) {
            section.codecs.put(pt, offered.codecs.get(pt));
            if (offered.fmtp.containsKey(pt)) {
                section.fmtp.put(pt, offered.fmtp.get(pt));
            }
        }
        boolean media = false;
        for (String pt : kept) {
            String name = section.codecName(pt);
            media |= !name.equals("telephone-event") && !name.equals("rtx");
        }
        section.port = offered.port == 0 || !media ? 0 : 9;
        boolean send = sends(wish) && receives(offered.direction);
        boolean receive = receives(wish) && sends(offered.direction);
        section.direction = direction(send, receive);
        return section;
    }

    static boolean sends(String direction) {
        return direction.equals("sendrecv") || direction.equals("sendonly");
    }

    static boolean receives(String direction) {
        return direction.equals("sendrecv") || direction.equals("recvonly");
    }

    static String direction(boolean send, boolean receive) {
        return send && receive ? "sendrecv" : send ? "sendonly" : receive ? "recvonly" : "inactive";
    }

    /**
     * SDP text of the sections. "VIMS" in the session name marks media through the cloud's media
     * server; setup is actpass in an offer and active in an answer.
     */
    static String write(List<Section> sections, boolean offer, long sessionId, int version, boolean mediaServer,
            String ufrag, String pwd, String fingerprint) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append("o=- ").append(sessionId).append(' ').append(version).append(" IN IP4 127.0.0.1\r\n");
        sb.append("s=").append(mediaServer ? "VIMS media" : "-").append("\r\n");
        sb.append("t=0 0\r\n");
        StringBuilder bundle = new StringBuilder("a=group:BUNDLE");
        for (Section section : sections) {
            if (section.port != 0) {
                bundle.append(' ').append(section.mid);
            }
        }
        sb.append(bundle).append("\r\n");
        sb.append("a=msid-semantic: WMS farend\r\n");
        for (Section section : sections) {
            sb.append("m=").append(section.kind).append(' ').append(section.port).append(" UDP/TLS/RTP/SAVPF");
            for (String pt : section.codecs.keySet()) {
                sb.append(' ').append(pt);
            }
            if (section.codecs.isEmpty()) {
                sb.append(" 0");
            }
            sb.append("\r\n");
            sb.append("c=IN IP4 0.0.0.0\r\n");
            if (section.port == 0) {
                sb.append("a=mid:").append(section.mid).append("\r\n");
                sb.append("a=inactive\r\n");
                continue;
            }
            sb.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
            sb.append("a=ice-ufrag:").append(ufrag).append("\r\n");
            sb.append("a=ice-pwd:").append(pwd).append("\r\n");
            sb.append("a=ice-options:trickle\r\n");
            sb.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n");
            sb.append("a=setup:").append(offer ? "actpass" : "active").append("\r\n");
            sb.append("a=mid:").append(section.mid).append("\r\n");
            sb.append("a=").append(section.direction).append("\r\n");
            String stream = section.endpoint.isEmpty() ? "farend" : "ep-" + section.endpoint;
            if (sends(section.direction)) {
                sb.append("a=msid:").append(stream).append(' ').append(section.kind).append('-').append(section.mid).append("\r\n");
            }
            sb.append("a=rtcp-mux\r\n");
            for (Map.Entry<String, String> codec : section.codecs.entrySet()) {
                sb.append("a=rtpmap:").append(codec.getKey()).append(' ').append(codec.getValue()).append("\r\n");
                if (section.fmtp.containsKey(codec.getKey())) {
                    sb.append("a=fmtp:").append(codec.getKey()).append(' ').append(section.fmtp.get(codec.getKey())).append("\r\n");
                }
            }
            if (sends(section.direction)) {
                long ssrc = ssrc(sessionId, section.mid);
                sb.append("a=ssrc:").append(ssrc).append(" cname:farend\r\n");
                sb.append("a=ssrc:").append(ssrc).append(" msid:").append(stream).append(' ').append(section.kind).append('-').append(section.mid).append("\r\n");
            }
        }
        return sb.toString();
    }

    /** A stable SSRC per call and mid, so a re-offer keeps its streams. */
    private static long ssrc(long sessionId, String mid) {
        return 1 + ((sessionId * 31 + mid.hashCode()) & 0xFFFFFFFFL) % 0xFFFFFFFEL;
    }

    /** One ICE candidate line (without "a=") of the given type on loopback. */
    static String candidate(String type, int component, String ufrag) {
        int port = 49152 + RANDOM.nextInt(16383);
        String foundation = String.valueOf(1 + RANDOM.nextInt(Integer.MAX_VALUE - 1));
        long priority;
        String related = "";
        switch (type) {
            case "srflx":
                priority = 1686052607L;
                related = " raddr 127.0.0.1 rport " + (port + 1);
                break;
            case "relay":
                priority = 41885439L;
                related = " raddr 127.0.0.1 rport 3478";
                break;
            default:
                priority = 2122260223L;
                break;
        }
        return "candidate:" + foundation + " " + component + " udp " + priority + " 127.0.0.1 " + port + " typ " + type
                + related + " generation 0 ufrag " + ufrag;
    }

    static long sessionId() {
        return RANDOM.nextLong() & Long.MAX_VALUE;
    }
}
