/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): reads
 * and writes the SDP text of the stand-in's peer connection (CRLF lines, one m-section per
 * transceiver). The gateway stand-in reads the client's SDP with it too.
 */
package com.melbevex.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Sdp {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ICE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** One payload type: its rtpmap text and its a=fmtp / a=rtcp-fb lines. */
    public static final class Codec {
        final String pt;
        public final String rtpmap;
        public final List<String> lines = new ArrayList<>();

        Codec(String pt, String rtpmap) {
            this.pt = pt;
            this.rtpmap = rtpmap;
        }

        /** Lower-case encoding name, e.g. "opus", "telephone-event". */
        String name() {
            int slash = rtpmap.indexOf('/');
            return (slash < 0 ? rtpmap : rtpmap.substring(0, slash)).toLowerCase(Locale.ROOT);
        }

        /** The payload type an rtx codec repairs (apt=), or null. */
        String apt() {
            for (String line : lines) {
                int i = line.indexOf("apt=");
                if (line.startsWith("a=fmtp:") && i >= 0) {
                    String rest = line.substring(i + 4);
                    int end = rest.indexOf(';');
                    return (end < 0 ? rest : rest.substring(0, end)).trim();
                }
            }
            return null;
        }

        Codec with(String... extra) {
            for (String line : extra) {
                lines.add(line);
            }
            return this;
        }
    }

    /** One m-section. */
    public static final class Section {
        public String kind;
        public int port = 9;
        String proto = "UDP/TLS/RTP/SAVPF";
        public final List<String> formats = new ArrayList<>();
        public String mid;
        public String direction = "sendrecv";
        final List<Codec> codecs = new ArrayList<>();
        String ufrag;
        String pwd;
        String fingerprint;
        String setup;
        final List<String> candidates = new ArrayList<>();
        final List<String> msids = new ArrayList<>();
        /** "rid direction" pairs, e.g. "l send". */
        final List<String> rids = new ArrayList<>();
        final List<Long> ssrcs = new ArrayList<>();
        final List<String> ssrcLines = new ArrayList<>();

        boolean rejected() {
            return port == 0;
        }

        public Codec codec(String pt) {
            for (Codec codec : codecs) {
                if (codec.pt.equals(pt)) {
                    return codec;
                }
            }
            return null;
        }
    }

    /** A parsed description. */
    public static final class Description {
        String ufrag;
        String pwd;
        String fingerprint;
        String setup;
        List<String> bundle;
        public final List<Section> sections = new ArrayList<>();

        Section byMid(String mid) {
            for (Section section : sections) {
                if (mid.equals(section.mid)) {
                    return section;
                }
            }
            return null;
        }
    }

    private Sdp() {
    }

    /** Parses SDP text; IllegalArgumentException when it is not SDP. */
    public static Description parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException("empty description");
        }
        Description description = new Description();
        Section section = null;
        boolean first = true;
        for (String line : text.split("\r?\n")) {
            if (line.isEmpty()) {
                continue;
            }
            if (line.length() < 2 || line.charAt(1) != '=') {
                throw new IllegalArgumentException("invalid line: " + line);
            }
            if (first && !line.startsWith("v=")) {
                throw new IllegalArgumentException("description does not start with v=");
            }
            first = false;
            if (line.startsWith("m=")) {
                section = parseMediaLine(line);
                description.sections.add(section);
                continue;
            }
            if (!line.startsWith("a=")) {
                continue;
            }
            String attribute = line.substring(2);
            String value = attribute.indexOf(':') < 0 ? "" : attribute.substring(attribute.indexOf(':') + 1);
            if (section == null) {
                if (attribute.startsWith("ice-ufrag:")) {
                    description.ufrag = value;
                } else if (attribute.startsWith("ice-pwd:")) {
                    description.pwd = value;
                } else if (attribute.startsWith("fingerprint:")) {
                    description.fingerprint = value;
                } else if (attribute.startsWith("setup:")) {
                    description.setup = value;
                } else if (attribute.startsWith("group:BUNDLE")) {
                    description.bundle = new ArrayList<>();
                    for (String mid : attribute.substring("group:BUNDLE".length()).trim().split(" ")) {
                        if (!mid.isEmpty()) {
                            description.bundle.add(mid);
                        }
                    }
                }
                continue;
            }
            parseMediaAttribute(section, attribute, value, line);
        }
        for (int i = 0; i < description.sections.size(); i++) {
            Section s = description.sections.get(i);
            if (s.mid == null) {
                s.mid = String.valueOf(i);
            }
            if (s.ufrag == null) {
                s.ufrag = description.ufrag;
            }
            if (s.pwd == null) {
                s.pwd = description.pwd;
            }
            if (s.fingerprint == null) {
                s.fingerprint = description.fingerprint;
            }
            if (s.setup == null) {
                s.setup = description.setup;
            }
            for (String format : s.formats) {
                if (s.codec(format) == null) {
                    String rtpmap = staticPayload(format);
                    if (rtpmap != null) {
                        s.codecs.add(new Codec(format, rtpmap));
                    }
                }
            }
        }
        return description;
    }

    private static Section parseMediaLine(String line) {
        String[] parts = line.substring(2).split(" ");
        if (parts.length < 3) {
            throw new IllegalArgumentException("invalid m-line: " + line);
        }
        Section section = new Section();
        section.kind = parts[0];
        try {
            String port = parts[1];
            section.port = Integer.parseInt(port.indexOf('/') < 0 ? port : port.substring(0, port.indexOf('/')));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid port in m-line: " + line);
        }
        section.proto = parts[2];
        for (int i = 3; i < parts.length; i++) {
            if (!parts[i].isEmpty()) {
                section.formats.add(parts[i]);
            }
        }
        return section;
    }

    private static void parseMediaAttribute(Section section, String attribute, String value, String line) {
        switch (attribute) {
            case "sendrecv":
            case "sendonly":
            case "recvonly":
            case "inactive":
                section.direction = attribute;
                return;
            default:
                break;
        }
        if (attribute.startsWith("mid:")) {
            section.mid = value.trim();
        } else if (attribute.startsWith("ice-ufrag:")) {
            section.ufrag = value;
        } else if (attribute.startsWith("ice-pwd:")) {
            section.pwd = value;
        } else if (attribute.startsWith("fingerprint:")) {
            section.fingerprint = value;
        } else if (attribute.startsWith("setup:")) {
            section.setup = value;
        } else if (attribute.startsWith("candidate:")) {
            section.candidates.add(attribute);
        } else if (attribute.startsWith("msid:")) {
            section.msids.add(value.trim());
        } else if (attribute.startsWith("rid:")) {
            section.rids.add(value.trim());
        } else if (attribute.startsWith("ssrc:")) {
            section.ssrcLines.add(line);
            String ssrc = value.split(" ")[0];
            try {
                Long id = Long.parseLong(ssrc);
                if (!section.ssrcs.contains(id)) {
                    section.ssrcs.add(id);
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("invalid ssrc: " + line);
            }
        } else if (attribute.startsWith("rtpmap:")) {
            int space = value.indexOf(' ');
            if (space < 0) {
                throw new IllegalArgumentException("invalid rtpmap: " + line);
            }
            section.codecs.add(new Codec(value.substring(0, space), value.substring(space + 1).trim()));
        } else if (attribute.startsWith("fmtp:") || attribute.startsWith("rtcp-fb:")) {
            int space = value.indexOf(' ');
            Codec codec = section.codec(space < 0 ? value : value.substring(0, space));
            if (codec != null) {
                codec.lines.add(line);
            }
        }
    }

    private static String staticPayload(String pt) {
        switch (pt) {
            case "0":
                return "PCMU/8000";
            case "8":
                return "PCMA/8000";
            case "9":
                return "G722/8000";
            default:
                return null;
        }
    }

    /** The codecs this stand-in offers for a kind, preferred first. */
    static List<Codec> localCodecs(String kind) {
        List<Codec> codecs = new ArrayList<>();
        if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind)) {
            codecs.add(new Codec("111", "opus/48000/2").with("a=rtcp-fb:111 transport-cc", "a=fmtp:111 minptime=10;useinbandfec=1"));
            codecs.add(new Codec("9", "G722/8000"));
            codecs.add(new Codec("0", "PCMU/8000"));
            codecs.add(new Codec("8", "PCMA/8000"));
            codecs.add(new Codec("126", "telephone-event/8000"));
        } else {
            String[] feedback = {"goog-remb", "transport-cc", "ccm fir", "nack", "nack pli"};
            codecs.add(videoCodec("96", "VP8/90000", feedback));
            codecs.add(new Codec("97", "rtx/90000").with("a=fmtp:97 apt=96"));
            codecs.add(videoCodec("98", "VP9/90000", feedback).with("a=fmtp:98 profile-id=0"));
            codecs.add(new Codec("99", "rtx/90000").with("a=fmtp:99 apt=98"));
            codecs.add(videoCodec("100", "H264/90000", feedback)
                    .with("a=fmtp:100 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f"));
            codecs.add(new Codec("101", "rtx/90000").with("a=fmtp:101 apt=100"));
        }
        return codecs;
    }

    private static Codec videoCodec(String pt, String rtpmap, String[] feedback) {
        Codec codec = new Codec(pt, rtpmap);
        for (String fb : feedback) {
            codec.lines.add("a=rtcp-fb:" + pt + " " + fb);
        }
        return codec;
    }

    /** The remote codecs this stand-in can take, rtx only for a codec it keeps. */
    static List<Codec> acceptedCodecs(Section remote) {
        List<String> names = new ArrayList<>();
        for (Codec local : localCodecs(remote.kind)) {
            names.add(local.name());
        }
        List<Codec> accepted = new ArrayList<>();
        List<String> keptPts = new ArrayList<>();
        for (String pt : remote.formats) {
            Codec codec = remote.codec(pt);
            if (codec != null && !codec.name().equals("rtx") && names.contains(codec.name())) {
                accepted.add(codec);
                keptPts.add(pt);
            }
        }
        for (String pt : remote.formats) {
            Codec codec = remote.codec(pt);
            if (codec != null && codec.name().equals("rtx") && keptPts.contains(codec.apt())) {
                accepted.add(codec);
            }
        }
        return accepted;
    }

    /** True when a codec list carries media, not only DTMF or repair streams. */
    static boolean hasMediaCodec(List<Codec> codecs) {
        for (Codec codec : codecs) {
            String name = codec.name();
            if (!name.equals("telephone-event") && !name.equals("rtx") && !name.equals("red") && !name.equals("ulpfec")) {
                return true;
            }
        }
        return false;
    }

    static String directionText(RtpTransceiver.RtpTransceiverDirection direction) {
        switch (direction) {
            case SEND_RECV:
                return "sendrecv";
            case SEND_ONLY:
                return "sendonly";
            case RECV_ONLY:
                return "recvonly";
            default:
                return "inactive";
        }
    }

    static RtpTransceiver.RtpTransceiverDirection direction(String text) {
        switch (text) {
            case "sendrecv":
                return RtpTransceiver.RtpTransceiverDirection.SEND_RECV;
            case "sendonly":
                return RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
            case "recvonly":
                return RtpTransceiver.RtpTransceiverDirection.RECV_ONLY;
            default:
                return RtpTransceiver.RtpTransceiverDirection.INACTIVE;
        }
    }

    /** The direction as the other side sees it. */
    static RtpTransceiver.RtpTransceiverDirection reverse(RtpTransceiver.RtpTransceiverDirection direction) {
        return RtpTransceiver.RtpTransceiverDirection.of(direction.receives(), direction.sends());
    }

    /** Writes one m-section. */
    static void write(StringBuilder sb, Section section) {
        List<String> formats = new ArrayList<>(section.formats);
        if (formats.isEmpty()) {
            for (Codec codec : section.codecs) {
                formats.add(codec.pt);
            }
        }
        if (section.rejected() && formats.isEmpty()) {
            formats.add("0");
        }
        sb.append("m=").append(section.kind).append(' ').append(section.port).append(' ').append(section.proto);
        for (String format : formats) {
            sb.append(' ').append(format);
        }
        sb.append("\r\n");
        sb.append("c=IN IP4 0.0.0.0\r\n");
        if (section.rejected()) {
            sb.append("a=mid:").append(section.mid).append("\r\n");
            sb.append("a=inactive\r\n");
            return;
        }
        sb.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
        sb.append("a=ice-ufrag:").append(section.ufrag).append("\r\n");
        sb.append("a=ice-pwd:").append(section.pwd).append("\r\n");
        sb.append("a=ice-options:trickle\r\n");
        sb.append("a=fingerprint:").append(section.fingerprint).append("\r\n");
        sb.append("a=setup:").append(section.setup).append("\r\n");
        sb.append("a=mid:").append(section.mid).append("\r\n");
        sb.append("a=").append(section.direction).append("\r\n");
        for (String msid : section.msids) {
            sb.append("a=msid:").append(msid).append("\r\n");
        }
        sb.append("a=rtcp-mux\r\n");
        if (MediaStreamTrack.VIDEO_TRACK_KIND.equals(section.kind)) {
            sb.append("a=rtcp-rsize\r\n");
        }
        for (Codec codec : section.codecs) {
            sb.append("a=rtpmap:").append(codec.pt).append(' ').append(codec.rtpmap).append("\r\n");
            for (String line : codec.lines) {
                sb.append(line).append("\r\n");
            }
        }
        if (!section.rids.isEmpty()) {
            StringBuilder list = new StringBuilder();
            String ridDirection = "send";
            for (String rid : section.rids) {
                sb.append("a=rid:").append(rid).append("\r\n");
                String[] parts = rid.split(" ");
                ridDirection = parts.length > 1 ? parts[1] : ridDirection;
                list.append(list.length() == 0 ? "" : ";").append(parts[0]);
            }
            sb.append("a=simulcast:").append(ridDirection).append(' ').append(list).append("\r\n");
        }
        for (String line : section.ssrcLines) {
            sb.append(line).append("\r\n");
        }
        for (String candidate : section.candidates) {
            sb.append("a=").append(candidate).append("\r\n");
        }
    }

    /** ICE ufrag/pwd text of the given length. */
    static String randomIceString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ICE_CHARS.charAt(RANDOM.nextInt(ICE_CHARS.length())));
        }
        return sb.toString();
    }

    /** A sha-256 fingerprint line value of a certificate this stand-in never makes. */
    static String randomFingerprint() {
        StringBuilder sb = new StringBuilder("sha-256 ");
        for (int i = 0; i < 32; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format(Locale.ROOT, "%02X", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }

    static long randomSsrc() {
        return 1 + (RANDOM.nextLong() & 0xFFFFFFFFL) % 0xFFFFFFFEL;
    }

    static long randomSessionId() {
        return RANDOM.nextLong() & Long.MAX_VALUE;
    }

    static int randomPort() {
        return 49152 + RANDOM.nextInt(16383);
    }

    static String randomFoundation() {
        return String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE));
    }
}
