// Stand-in for the calling cloud's far party of a call (not the real cloud): rings a logged-in
// client, takes its answers and re-INVITEs, and sends what the console's operator types.
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls by id. A call's state is changed only under its session's lock (the socket threads call in
 * under it, and the console takes it), so the lock order is always session first.
 */
final class CallService {
    /** A conference participant the far party announced in a re-INVITE. */
    static final class Endpoint {
        final String id;
        String displayName;
        final String username;
        final int place;

        Endpoint(String id, String displayName, String username, int place) {
            this.id = id;
            this.displayName = displayName;
            this.username = username;
            this.place = place;
        }
    }

    /** One call between the client and the far party. */
    static final class Call {
        final GatewaySession session;
        final String id;
        /** Rung by the far party (handleIncomingConnection); else created by the client. */
        final boolean incoming;
        /** Created by the client's callConference. */
        final boolean conference;
        /** "VIMS" in the far party's SDP: media through the cloud's media server. */
        final boolean mediaServer;
        final String peer;
        String state;
        final long sdpSession = FarSdp.sessionId();
        int sdpVersion;
        String ufrag = GatewaySession.randomHex(4);
        String pwd = GatewaySession.randomHex(12);
        /** The far party's m-lines in order (kind, mid, codecs, the endpoint they carry). */
        List<FarSdp.Section> lines = new ArrayList<>();
        /** The far party's wish per mid (sendrecv, sendonly, ...). */
        final Map<String, String> wishes = new LinkedHashMap<>();
        /** The client's last SDP (offer or answer). */
        String clientSdp;
        /** The client's offer that waits for an answer (its createCall or ReInvite). */
        String pendingOffer;
        /** The far party's offer is out and waits for the client's answer. */
        boolean awaitingAnswer;
        /** Candidates the client sent in sdpfrag INFOs. */
        final List<String> clientCandidates = new ArrayList<>();
        final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
        int nextPlace = 2;
        /** The rand handed out with the conference socket's url, and the socket once it said hello. */
        String rand;
        WebSocket conf;

        Call(GatewaySession session, String id, boolean incoming, boolean conference, boolean mediaServer, String peer) {
            this.session = session;
            this.id = id;
            this.incoming = incoming;
            this.conference = conference;
            this.mediaServer = mediaServer;
            this.peer = peer;
        }

        String logPrefix() {
            return session.logPrefix() + "call " + id.substring(0, Math.min(8, id.length())) + ": ";
        }

        FarSdp.Section line(String mid) {
            for (FarSdp.Section line : lines) {
                if (line.mid.equals(mid)) {
                    return line;
                }
            }
            return null;
        }

        String newMid() {
            int n = lines.size();
            while (line(String.valueOf(n)) != null) {
                n++;
            }
            return String.valueOf(n);
        }

        /** A short view for the console's "calls". */
        String describe() {
            StringBuilder sb = new StringBuilder();
            sb.append(id).append(' ').append(session.user).append(incoming ? " from " : " to ").append(peer)
                    .append(conference ? " conference" : "").append(' ').append(state).append(" m=");
            for (FarSdp.Section line : lines) {
                sb.append(line.mid).append(':').append(line.kind).append(':')
                        .append(line.port == 0 ? "rejected" : wishes.getOrDefault(line.mid, "sendrecv"))
                        .append(line.endpoint.isEmpty() ? "" : "@" + line.endpoint).append(' ');
            }
            if (pendingOffer != null) {
                sb.append("client-offer-waits ");
            }
            if (awaitingAnswer) {
                sb.append("awaiting-client-answer ");
            }
            if (!endpoints.isEmpty()) {
                sb.append("endpoints=").append(endpoints.keySet()).append(' ');
            }
            sb.append("client-candidates=").append(clientCandidates.size());
            if (rand != null) {
                sb.append(conf != null ? " conf-socket" : " conf-url-sent");
            }
            return sb.toString();
        }
    }

    /** The attachment of a conference socket; call is set by its hello. */
    static final class Conference {
        Call call;
    }

    private final GatewayServer server;
    final Map<String, Call> calls = new ConcurrentHashMap<>();

    CallService(GatewayServer server) {
        this.server = server;
    }

    /** Live calls, dropping those whose session is gone. */
    List<Call> live() {
        List<Call> live = new ArrayList<>();
        for (Call call : calls.values()) {
            if (server.sessions.get(call.session.id) != call.session) {
                calls.remove(call.id);
                continue;
            }
            live.add(call);
        }
        return live;
    }

    /** The one live call whose id is name, starts with name (4+ characters), or whose user is name. */
    Call find(String name) {
        Call found = null;
        for (Call call : live()) {
            if (call.id.equals(name) || (name.length() >= 4 && call.id.startsWith(name)) || name.equals(call.session.user)) {
                if (found != null) {
                    return null;
                }
                found = call;
            }
        }
        return found;
    }

    // ---- what the client sends ----

    /** Call signalling from the client, under its session's lock. Returns true when handled. */
    boolean onMessage(GatewaySession session, String name, JsonArray params) {
        String callId = GatewaySession.string(params, 0);
        switch (name) {
            case "createCall":
            case "callConference":
                onClientCall(session, name.equals("callConference"), callId, params);
                return true;
            case "confirmIncomingConnection":
            case "acceptCall":
            case "rejectCall":
            case "disconnectCall":
            case "ReInvite":
            case "AcceptReInvite":
            case "sendSIPInfo":
                break;
            default:
                return false;
        }
        Call call = callId == null ? null : calls.get(callId);
        if (call == null || call.session != session) {
            server.log(session.logPrefix() + name + " for an unknown call " + callId);
            return true;
        }
        switch (name) {
            case "confirmIncomingConnection":
                call.state = "alerting";
                server.log(call.logPrefix() + "the client rings (answer on the client; here: ringout, fail CODE, hangup)");
                break;
            case "acceptCall":
                // [call id, headers, answer SDP]
                onClientAnswer(call, GatewaySession.string(params, 2));
                call.state = "answered";
                server.log(call.logPrefix() + "answered with headers " + element(params, 1) + " (connect reports it connected)");
                break;
            case "rejectCall":
                // [call id, true, headers]
                end(call, "rejected by the client, headers " + element(params, 2));
                break;
            case "disconnectCall":
                end(call, "hung up by the client, headers " + element(params, 1));
                break;
            case "ReInvite":
                // [call id, headers, offer SDP]
                if (call.awaitingAnswer) {
                    server.log(call.logPrefix() + "the client re-INVITEs while the far party's offer waits for its answer");
                }
                call.pendingOffer = GatewaySession.string(params, 2);
                call.clientSdp = call.pendingOffer;
                server.log(call.logPrefix() + "re-INVITE from the client, headers " + element(params, 1) + ", m=" + summary(call.pendingOffer)
                        + " (accept or reject)");
                break;
            case "AcceptReInvite":
                // [call id, headers, answer SDP]
                onClientAnswer(call, GatewaySession.string(params, 2));
                server.log(call.logPrefix() + "the client answered the re-INVITE: m=" + summary(call.clientSdp));
                break;
            default:
                onClientInfo(call, params);
                break;
        }
        return true;
    }

    /** createCall / callConference: the call id first, an offer SDP and headers among the rest. */
    private void onClientCall(GatewaySession session, boolean conference, String callId, JsonArray params) {
        String sdp = null;
        String to = null;
        JsonElement headers = null;
        for (int i = 1; i < params.size(); i++) {
            JsonElement e = params.get(i);
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                String s = e.getAsString();
                if (s.startsWith("v=0")) {
                    sdp = s;
                } else if (to == null) {
                    to = s;
                }
            } else if (e.isJsonObject() && headers == null) {
                headers = e;
            }
        }
        if (callId == null || sdp == null) {
            server.log(session.logPrefix() + "call request without a call id or an offer: " + params);
            return;
        }
        Call call = new Call(session, callId, false, conference, true, to);
        call.state = "calling";
        call.pendingOffer = sdp;
        call.clientSdp = sdp;
        for (FarSdp.Section offered : FarSdp.parse(sdp)) {
            FarSdp.Section line = FarSdp.answer(offered, "sendrecv");
            call.lines.add(line);
            call.wishes.put(line.mid, "sendrecv");
        }
        calls.put(callId, call);
        server.log(call.logPrefix() + (conference ? "conference " : "call ") + "to " + to + ", headers " + headers + ", m="
                + summary(sdp) + " (ringout, early, connect, fail CODE)");
    }

    /** The client's answer to the far party's offer: rejected m-lines stay rejected. */
    private void onClientAnswer(Call call, String sdp) {
        call.clientSdp = sdp;
        call.awaitingAnswer = false;
        for (FarSdp.Section answered : FarSdp.parse(sdp)) {
            FarSdp.Section line = call.line(answered.mid);
            if (line != null && answered.port == 0) {
                line.port = 0;
            }
        }
    }

    /** [call id, type, subtype, body, headers] */
    private void onClientInfo(Call call, JsonArray params) {
        String type = GatewaySession.string(params, 1);
        String subtype = GatewaySession.string(params, 2);
        String body = GatewaySession.string(params, 3);
        if ("melbevex".equals(type) && "sdpfrag".equals(subtype)) {
            int before = call.clientCandidates.size();
            try {
                for (JsonElement pair : JsonParser.parseString(body).getAsJsonArray()) {
                    call.clientCandidates.add(pair.getAsJsonArray().get(1).getAsString());
                }
            } catch (RuntimeException e) {
                server.log(call.logPrefix() + "unreadable sdpfrag: " + body);
            }
            server.log(call.logPrefix() + (call.clientCandidates.size() - before) + " candidates from the client");
            return;
        }
        server.log(call.logPrefix() + "INFO " + type + "/" + subtype + ": " + body + ", headers " + element(params, 4));
    }

    private void end(Call call, String why) {
        call.state = "ended";
        calls.remove(call.id);
        if (call.conf != null) {
            call.conf.close(1000, "call ended");
            call.conf = null;
        }
        server.log(call.logPrefix() + why);
    }

    // ---- what the far party sends (console commands, under the call's session lock) ----

    /**
     * Rings the session's user: handleIncomingConnection [call id, caller's SIP URI, caller's
     * display name, headers, offer SDP]; onICEConfig first when ice is set.
     */
    Call ring(GatewaySession session, boolean video, boolean mediaServer, boolean ice, String from, String displayName,
            Map<String, String> headers) {
        String domain = session.user.substring(session.user.indexOf('@') + 1);
        String uri = "sip:" + from + "@" + domain;
        Call call = new Call(session, GatewaySession.randomHex(12), true, false, mediaServer, uri);
        call.lines.add(FarSdp.local("audio", "0", "sendrecv"));
        if (video) {
            call.lines.add(FarSdp.local("video", "1", "sendrecv"));
        }
        for (FarSdp.Section line : call.lines) {
            call.wishes.put(line.mid, "sendrecv");
        }
        call.state = "ringing";
        calls.put(call.id, call);
        if (ice) {
            session.sendRpc("onICEConfig", call.id, server.iceServers());
        }
        call.awaitingAnswer = true;
        session.sendRpc("handleIncomingConnection", call.id, uri, displayName, headers, offer(call));
        server.log(call.logPrefix() + "ringing " + session.user + " from " + uri);
        return call;
    }

    /** handleConnectionConnected [call id, headers, answer SDP when the client's offer waits]. */
    void connect(Call call, Map<String, String> headers) {
        if (!call.incoming && call.pendingOffer != null && !call.state.equals("connected")) {
            call.session.sendRpc("handleConnectionConnected", call.id, headers, answer(call));
        } else {
            call.session.sendRpc("handleConnectionConnected", call.id, headers);
        }
        call.state = "connected";
    }

    /** handleRingOut [call id, headers] */
    void ringOut(Call call, Map<String, String> headers) {
        call.session.sendRpc("handleRingOut", call.id, headers);
    }

    /** startEarlyMedia [call id, headers] */
    void earlyMedia(Call call, Map<String, String> headers) {
        call.session.sendRpc("startEarlyMedia", call.id, headers);
    }

    /** stopRinging [call id] */
    void stopRinging(Call call) {
        call.session.sendRpc("stopRinging", call.id);
    }

    /** handleConnectionFailed [call id, code, reason, headers]; the call ends. */
    void fail(Call call, int code, String reason, Map<String, String> headers) {
        call.session.sendRpc("handleConnectionFailed", call.id, code, reason, headers);
        end(call, "failed with " + code + " " + reason);
    }

    /** handleConnectionDisconnected [call id, headers, {answeredElsewhere}]; the call ends. */
    void hangup(Call call, boolean answeredElsewhere, Map<String, String> headers) {
        call.session.sendRpc("handleConnectionDisconnected", call.id, headers, Map.of("answeredElsewhere", answeredElsewhere));
        end(call, "hung up by the far party");
    }

    /**
     * The far party's re-INVITE: handleReInvite [call id, headers, offer SDP, causes JSON]. The
     * causes name the endpoints added and removed, and "endpoints" gives every endpoint's place
     * and mids ("" is the far party itself).
     */
    String reinvite(Call call, List<String> changes, Map<String, String> headers) {
        if (call.pendingOffer != null) {
            return "the client's offer waits: accept or reject it first";
        }
        JsonArray causes = new JsonArray();
        for (String change : changes) {
            String error = change(call, change, causes);
            if (error != null) {
                return error;
            }
        }
        JsonObject endpoints = new JsonObject();
        endpoints.add("", endpointJson(call, "", 1));
        for (Endpoint endpoint : call.endpoints.values()) {
            endpoints.add(endpoint.id, endpointJson(call, endpoint.id, endpoint.place));
        }
        JsonObject info = new JsonObject();
        info.add("reinviteCauses", causes);
        info.add("endpoints", endpoints);
        call.awaitingAnswer = true;
        call.session.sendRpc("handleReInvite", call.id, headers, offer(call), info.toString());
        return null;
    }

    private String change(Call call, String change, JsonArray causes) {
        String word = change.contains("=") ? change.substring(0, change.indexOf('=')) : change;
        String value = change.contains("=") ? change.substring(change.indexOf('=') + 1) : "";
        switch (word) {
            case "hold":
            case "resume":
                for (FarSdp.Section line : call.lines) {
                    if (line.endpoint.isEmpty()) {
                        call.wishes.put(line.mid, word.equals("hold") ? "sendonly" : "sendrecv");
                    }
                }
                return null;
            case "video":
            case "novideo": {
                boolean found = false;
                for (FarSdp.Section line : call.lines) {
                    if (line.endpoint.isEmpty() && line.kind.equals("video") && line.port != 0) {
                        call.wishes.put(line.mid, word.equals("video") ? "sendrecv" : "inactive");
                        found = true;
                    }
                }
                if (!found && word.equals("video")) {
                    addLine(call, "video", "sendrecv", "");
                }
                return null;
            }
            case "restart":
                call.ufrag = GatewaySession.randomHex(4);
                call.pwd = GatewaySession.randomHex(12);
                return null;
            case "add": {
                // add=ID[/Display_Name[/user]]
                String[] parts = value.split("/");
                if (parts[0].isEmpty() || call.endpoints.containsKey(parts[0])) {
                    return "add needs a new endpoint id";
                }
                String displayName = parts.length > 1 ? parts[1].replace('_', ' ') : parts[0];
                String username = parts.length > 2 ? parts[2] : parts[0];
                Endpoint endpoint = new Endpoint(parts[0], displayName, username, call.nextPlace++);
                call.endpoints.put(endpoint.id, endpoint);
                addLine(call, "audio", "sendonly", endpoint.id);
                boolean video = false;
                for (FarSdp.Section line : call.lines) {
                    video |= line.endpoint.isEmpty() && line.kind.equals("video") && line.port != 0;
                }
                if (video) {
                    addLine(call, "video", "sendonly", endpoint.id);
                }
                causes.add(cause("vi/conf-info-added", endpoint));
                return null;
            }
            case "remove": {
                Endpoint endpoint = call.endpoints.remove(value);
                if (endpoint == null) {
                    return "no endpoint " + value + " (calls)";
                }
                for (FarSdp.Section line : call.lines) {
                    if (line.endpoint.equals(endpoint.id)) {
                        call.wishes.put(line.mid, "inactive");
                    }
                }
                causes.add(cause("vi/conf-info-removed", endpoint));
                return null;
            }
            default:
                return "unknown re-INVITE change: " + change;
        }
    }

    private void addLine(Call call, String kind, String wish, String endpoint) {
        FarSdp.Section line = FarSdp.local(kind, call.newMid(), wish);
        line.endpoint = endpoint;
        call.lines.add(line);
        call.wishes.put(line.mid, wish);
    }

    private static JsonObject cause(String event, Endpoint endpoint) {
        JsonObject cause = new JsonObject();
        cause.addProperty("event", event);
        cause.addProperty("id", endpoint.id);
        cause.addProperty("displayName", endpoint.displayName);
        cause.addProperty("username", endpoint.username);
        return cause;
    }

    private static JsonObject endpointJson(Call call, String id, int place) {
        JsonObject mids = new JsonObject();
        for (FarSdp.Section line : call.lines) {
            if (line.endpoint.equals(id) && line.port != 0 && !call.wishes.getOrDefault(line.mid, "").equals("inactive")) {
                mids.addProperty(line.mid, line.kind);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("place", place);
        json.add("mids", mids);
        return json;
    }

    /** handleAcceptReinvite [call id, headers, answer SDP] to the client's re-INVITE. */
    String acceptReinvite(Call call, Map<String, String> headers) {
        if (call.pendingOffer == null) {
            return "no re-INVITE from the client waits";
        }
        if (!call.incoming && !call.state.equals("connected")) {
            return "connect answers the client's first offer";
        }
        call.session.sendRpc("handleAcceptReinvite", call.id, headers, answer(call));
        return null;
    }

    /** handleRejectReinvite [call id, code, headers] to the client's re-INVITE. */
    String rejectReinvite(Call call, int code, Map<String, String> headers) {
        if (call.pendingOffer == null) {
            return "no re-INVITE from the client waits";
        }
        if (!call.incoming && !call.state.equals("connected")) {
            return "fail CODE refuses the client's first offer";
        }
        call.pendingOffer = null;
        call.session.sendRpc("handleRejectReinvite", call.id, code, headers);
        return null;
    }

    /** handleSIPInfo melbevex/sdpfrag with one candidate a type on the bundled (first) m-line. */
    String candidates(Call call, List<String> types) {
        int index = -1;
        for (int i = 0; i < call.lines.size() && index < 0; i++) {
            if (call.lines.get(i).port != 0) {
                index = i;
            }
        }
        if (index < 0) {
            return "the call has no m-line in use";
        }
        JsonArray pairs = new JsonArray();
        for (String type : types.isEmpty() ? List.of("host") : types) {
            if (!type.equals("host") && !type.equals("srflx") && !type.equals("relay")) {
                return "candidate types: host, srflx, relay";
            }
            JsonArray pair = new JsonArray();
            pair.add(index);
            pair.add("a=" + FarSdp.candidate(type, 1, call.ufrag));
            pairs.add(pair);
        }
        call.session.sendRpc("handleSIPInfo", call.id, "melbevex", "sdpfrag", pairs.toString(), Map.of());
        return null;
    }

    /** handleSIPInfo [call id, type, subtype, body, headers] */
    void info(Call call, String type, String subtype, String body, Map<String, String> headers) {
        call.session.sendRpc("handleSIPInfo", call.id, type, subtype, body, headers);
    }

    /**
     * A message: over the conference socket once it said hello, else as a zingaya-im INFO (an
     * endpoint "message" event for a conference, the plain text otherwise).
     */
    void message(Call call, String text) {
        if (call.conf != null) {
            JsonObject event = endpointEvent("message");
            event.addProperty("payload", text);
            sendConference(call, event);
        } else if (call.conference) {
            JsonObject event = endpointEvent("message");
            event.addProperty("payload", text);
            info(call, "application", "zingaya-im", event.toString(), Map.of());
        } else {
            info(call, "application", "zingaya-im", text, Map.of());
        }
    }

    /** Hands out the conference socket: a zingaya-im INFO with {url, rand}. */
    void openConference(Call call) {
        call.rand = GatewaySession.randomHex(8);
        JsonObject payload = new JsonObject();
        payload.addProperty("url", "wss://localhost:" + server.getPort() + "/conference");
        payload.addProperty("rand", call.rand);
        info(call, "application", "zingaya-im", payload.toString(), Map.of());
    }

    /** handleSIPInfo vi/conf-info-updated with the endpoint's id, display name, place, user and URI. */
    String endpointInfo(Call call, String id, String displayName) {
        Endpoint endpoint = call.endpoints.get(id);
        boolean self = id.equals(call.id);
        if (endpoint == null && !self) {
            return "no endpoint " + id + " (calls)";
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("displayName", displayName);
        info.addProperty("place", self ? 1 : endpoint.place);
        String peer = String.valueOf(call.peer);
        String username = !self ? endpoint.username
                : peer.replaceFirst("^sip:", "").replaceFirst("@.*$", "");
        info.addProperty("username", username);
        info.addProperty("sipURI", self && peer.startsWith("sip:") ? peer
                : "sip:" + username + call.session.user.substring(call.session.user.indexOf('@')));
        if (endpoint != null) {
            endpoint.displayName = displayName;
        }
        info(call, "vi", "conf-info-updated", info.toString(), Map.of());
        return null;
    }

    /** vad {endpoint, enabled} on the conference socket. */
    String vad(Call call, String endpoint, boolean enabled) {
        JsonObject event = endpointEvent("vad");
        event.addProperty("endpoint", endpoint);
        event.addProperty("enabled", enabled);
        return sendConference(call, event);
    }

    /** endpointStreamsUpdated with the endpoint's mids on the conference socket. */
    String streams(Call call, String endpoint) {
        String key = endpoint.equals(call.id) ? "" : endpoint;
        if (!key.isEmpty() && !call.endpoints.containsKey(key)) {
            return "no endpoint " + endpoint + " (calls)";
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("endpoint", endpoint);
        payload.add("mids", endpointJson(call, key, 0).get("mids"));
        JsonObject event = endpointEvent("endpointStreamsUpdated");
        event.add("payload", payload);
        return sendConference(call, event);
    }

    /** handleSipEvent [call id, event, body, headers] */
    void sipEvent(Call call, String event, String body, Map<String, String> headers) {
        call.session.sendRpc("handleSipEvent", call.id, event, body, headers);
    }

    /** onICEConfig [call id, ICE servers] */
    void iceConfig(Call call) {
        call.session.sendRpc("onICEConfig", call.id, server.iceServers());
    }

    // ---- SDP ----

    /** The far party's offer from its m-lines and wishes. */
    private String offer(Call call) {
        for (FarSdp.Section line : call.lines) {
            line.direction = call.wishes.getOrDefault(line.mid, "sendrecv");
        }
        return FarSdp.write(call.lines, true, call.sdpSession, ++call.sdpVersion, call.mediaServer, call.ufrag, call.pwd,
                server.tls.fingerprint);
    }

    /** The answer to the client's waiting offer; the far party's m-lines follow the offer's. */
    private String answer(Call call) {
        List<FarSdp.Section> answers = new ArrayList<>();
        for (FarSdp.Section offered : FarSdp.parse(call.pendingOffer)) {
            String wish = call.wishes.getOrDefault(offered.mid, "sendrecv");
            FarSdp.Section old = call.line(offered.mid);
            FarSdp.Section line = FarSdp.answer(offered, wish);
            line.endpoint = old != null ? old.endpoint : "";
            call.wishes.put(line.mid, wish);
            answers.add(line);
        }
        call.lines = answers;
        call.pendingOffer = null;
        return FarSdp.write(answers, false, call.sdpSession, ++call.sdpVersion, call.mediaServer, call.ufrag, call.pwd,
                server.tls.fingerprint);
    }

    /** "0:audio:sendrecv 1:video:recvonly" of SDP text. */
    static String summary(String sdp) {
        StringBuilder sb = new StringBuilder();
        for (FarSdp.Section section : FarSdp.parse(sdp)) {
            sb.append(sb.length() == 0 ? "" : " ").append(section.mid).append(':').append(section.kind).append(':')
                    .append(section.port == 0 ? "rejected" : section.direction);
        }
        return sb.toString();
    }

    private static String element(JsonArray params, int index) {
        return params.size() > index ? params.get(index).toString() : "{}";
    }

    // ---- the conference socket ----

    private static JsonObject endpointEvent(String name) {
        JsonObject event = new JsonObject();
        event.addProperty("name", name);
        event.add("params", new JsonArray());
        return event;
    }

    private String sendConference(Call call, JsonObject event) {
        if (call.conf == null || !call.conf.isOpen()) {
            return "no conference socket for this call (conf hands out its url)";
        }
        server.log(call.logPrefix() + "CONF SEND " + event);
        call.conf.send(event.toString());
        return null;
    }

    /** A frame on a conference socket: hello [call id, rand] first, then the client's endpoint requests. */
    void onConferenceMessage(WebSocket socket, Conference link, String text) {
        JsonObject message;
        try {
            message = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            server.log("conference socket: unparseable " + text);
            return;
        }
        String name = message.has("name") ? message.get("name").getAsString() : "";
        if (link.call == null) {
            JsonArray params = message.has("params") && message.get("params").isJsonArray() ? message.getAsJsonArray("params") : new JsonArray();
            Call call = name.equals("hello") ? calls.get(String.valueOf(GatewaySession.string(params, 0))) : null;
            if (call == null) {
                server.log("conference socket: expected hello with a known call id: " + text);
                socket.close(1008, "unknown conference");
                return;
            }
            synchronized (call.session) {
                if (call.rand == null || !call.rand.equals(GatewaySession.string(params, 1))) {
                    server.log(call.logPrefix() + "conference hello with a wrong rand: " + text);
                    socket.close(1008, "wrong rand");
                    return;
                }
                if (call.conf != null && call.conf != socket) {
                    call.conf.close(1000, "replaced");
                }
                link.call = call;
                call.conf = socket;
                JsonObject hello = endpointEvent("hello");
                hello.getAsJsonArray("params").add(call.id);
                sendConference(call, hello);
                server.log(call.logPrefix() + "conference socket connected (vad, streams, msg)");
            }
            return;
        }
        server.log(link.call.logPrefix() + "CONF RECV " + text);
    }

    void onConferenceClose(WebSocket socket, Conference link) {
        Call call = link.call;
        if (call == null) {
            return;
        }
        synchronized (call.session) {
            if (call.conf == socket) {
                call.conf = null;
                server.log(call.logPrefix() + "conference socket closed");
            }
        }
    }
}
