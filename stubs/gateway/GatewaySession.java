// Stand-in for one client session of the calling cloud (not the real cloud): the frame protocol
// (id, lastrx, msg, ack, close, error), resend after a resume, login, tokens and push requests.
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A session outlives its transport: after a drop the client resumes it with the id sent in the id
 * frame, and unacked messages are sent again from the client's lastrx. All methods run under the
 * session's lock (the socket threads and the console both call in).
 */
final class GatewaySession {
    private static final SecureRandom RANDOM = new SecureRandom();

    final GatewayServer server;
    final String id;
    /** Client type "zclient" asks for the connectivity check instead of __createConnection. */
    final boolean zClient;
    final String platform;
    final String version;

    WebSocket socket;
    /** Highest msg seq received from the client. */
    int lastRx;
    /** Seq of the next msg this side sends. */
    int nextSeq = 1;
    /** Sent msgs the client has not confirmed, by seq. */
    final TreeMap<Integer, String> unacked = new TreeMap<>();
    boolean handshakeStarted;
    boolean established;
    boolean closing;
    /** While set (console "mute"), msgs from the client are dropped unanswered and unacked. */
    boolean muted;
    long detachedAt;
    /** Id of the connectivity check's peer connection while it runs. */
    String checkPc;

    String user;
    String displayName;
    String deviceToken;
    /** Push tokens registered in this session, by the request's uuid. */
    final Map<String, String> pushTokens = new LinkedHashMap<>();
    /** Params of the last pushFeedback received. */
    String lastFeedback;

    GatewaySession(GatewayServer server, boolean zClient, String platform, String version) {
        this.server = server;
        this.id = randomHex(16);
        this.zClient = zClient;
        this.platform = platform;
        this.version = version;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    String logPrefix() {
        return "[" + id.substring(0, 8) + (user != null ? " " + user : "") + "] ";
    }

    /** A transport was opened for this session (first connect or resume): id and lastrx go first. */
    synchronized void attach(WebSocket socket) {
        if (this.socket != null && this.socket != socket) {
            this.socket.closeConnection(1001, "replaced by a new transport");
        }
        this.socket = socket;
        detachedAt = 0;
        JsonObject idFrame = new JsonObject();
        idFrame.addProperty("type", "id");
        idFrame.addProperty("id", id);
        sendFrame(idFrame);
        sendFrame(seqFrame("lastrx", lastRx));
    }

    /** The transport closed; the session stays for a resume unless it was closing. */
    synchronized boolean detach(WebSocket socket) {
        if (this.socket != socket) {
            return false;
        }
        this.socket = null;
        detachedAt = System.currentTimeMillis();
        return true;
    }

    /** Drops the transport without a close handshake, as a network loss does. */
    synchronized void drop() {
        if (socket != null) {
            socket.closeConnection(1006, "dropped by console");
        }
    }

    /** Starts a close from this side: the client acks it and closes. */
    synchronized void close() {
        closing = true;
        sendFrame(seqFrame("close", nextSeq));
    }

    synchronized void onFrame(String text) {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            server.log(logPrefix() + "RECV unparseable frame: " + text);
            return;
        }
        String type = frame.has("type") ? frame.get("type").getAsString() : "";
        int seq = frame.has("seq") ? frame.get("seq").getAsInt() : 0;
        if (!type.equals("msg")) {
            server.log(logPrefix() + "RECV " + text);
        }
        switch (type) {
            case "lastrx":
                // The client's lastrx confirms everything up to seq; the rest is sent again.
                confirm(seq);
                for (Map.Entry<Integer, String> entry : unacked.entrySet()) {
                    server.log(logPrefix() + "resend seq " + entry.getKey());
                    sendRaw(entry.getValue());
                }
                if (!handshakeStarted) {
                    handshakeStarted = true;
                    startHandshake();
                }
                break;
            case "ack":
                confirm(seq);
                break;
            case "msg":
                onMsg(seq, frame, text);
                break;
            case "close":
                closing = true;
                sendFrame(seqFrame("ack", seq));
                break;
            case "error":
                break;
            default:
                server.log(logPrefix() + "unknown frame type: " + type);
                break;
        }
    }

    private void confirm(int seq) {
        unacked.headMap(seq, true).clear();
    }

    private void onMsg(int seq, JsonObject frame, String text) {
        JsonObject payload = frame.has("payload") && frame.get("payload").isJsonObject()
                ? frame.getAsJsonObject("payload") : null;
        String name = payload != null && payload.has("name") && !payload.get("name").isJsonNull()
                ? payload.get("name").getAsString() : null;
        // Login digests and tokens stay out of the log, as in the client's own log.
        boolean secret = name != null && (name.startsWith("login") || name.equals("refreshOauthToken"));
        server.log(logPrefix() + "RECV " + (secret ? "msg " + name + ", seq: " + seq : text));
        if (muted) {
            server.log(logPrefix() + "muted, seq " + seq + " dropped");
            return;
        }
        sendFrame(seqFrame("ack", seq));
        if (seq <= lastRx) {
            server.log(logPrefix() + "duplicate seq " + seq + " (lastRx " + lastRx + "), ignored");
            return;
        }
        if (seq != lastRx + 1) {
            server.log(logPrefix() + "seq gap: expected " + (lastRx + 1) + ", got " + seq);
        }
        lastRx = seq;
        if (payload == null) {
            return;
        }
        if (payload.has("service") && "chat".equals(payload.get("service").getAsString())) {
            server.chat.onRequest(this, payload);
            return;
        }
        JsonArray params = payload.has("params") && payload.get("params").isJsonArray()
                ? payload.getAsJsonArray("params") : new JsonArray();
        if (name == null) {
            server.log(logPrefix() + "unhandled payload without a name");
            return;
        }
        switch (name) {
            case "__ping":
                sendRpc("__pong");
                break;
            case "__confirmPC":
                onConfirmPc(params);
                break;
            case "login":
                onLogin(params);
                break;
            case "loginGenerateOneTimeKey":
                onGenerateOneTimeKey(params);
                break;
            case "loginUsingOneTimeKey":
                onLoginUsingOneTimeKey(params);
                break;
            case "refreshOauthToken":
                onRefresh(params);
                break;
            case "registerPushToken":
                pushTokens.put(string(params, 1), string(params, 0));
                sendRpc("registerPushTokenResult", string(params, 1));
                break;
            case "unregisterPushToken":
                pushTokens.values().remove(string(params, 0));
                sendRpc("unregisterPushTokenResult", string(params, 1));
                break;
            case "pushFeedback":
                server.log(logPrefix() + "push feedback: " + params);
                lastFeedback = params.toString();
                break;
            default:
                if (!server.onCallMessage(this, name, params)) {
                    server.log(logPrefix() + "unhandled message: " + name);
                }
                break;
        }
    }

    /** First connect: __createConnection, or the connectivity check for "zclient". */
    private void startHandshake() {
        if (zClient) {
            checkPc = "pc-" + randomHex(4);
            sendRpc("__createPC", checkPc, audioOffer(server.tls.fingerprint));
        } else {
            established = true;
            sendRpc("__createConnection");
        }
    }

    /** The client's answer to the check's offer: [pc id, answer SDP]. */
    private void onConfirmPc(JsonArray params) {
        String pc = string(params, 0);
        String answer = string(params, 1);
        if (checkPc == null || !checkPc.equals(pc)) {
            server.log(logPrefix() + "__confirmPC for an unknown peer connection: " + pc);
            return;
        }
        boolean ok = answer != null && answer.startsWith("v=0") && answer.contains("m=audio");
        sendRpc(ok ? "__connectionSuccessful" : "__connectionFailed", pc);
        sendRpc("__destroyPC", pc);
        checkPc = null;
        established = ok;
    }

    /** [user, md5 digest or "", {deviceToken, credentialType, accessToken?}] */
    private void onLogin(JsonArray params) {
        String name = string(params, 0);
        JsonObject extra = params.size() > 2 && params.get(2).isJsonObject() ? params.get(2).getAsJsonObject() : new JsonObject();
        int code = loginPrecheck(name);
        Accounts.Account account = server.accounts.find(name);
        if (code == Accounts.OK) {
            if (extra.has("accessToken")) {
                code = server.accounts.checkAccessToken(name, extra.get("accessToken").getAsString());
            } else if (!Accounts.passwordDigest(account).equals(string(params, 1))) {
                code = Accounts.WRONG_PASSWORD;
            }
        }
        finishLogin(account, code, extra);
    }

    private void onGenerateOneTimeKey(JsonArray params) {
        String name = string(params, 0);
        int code = loginPrecheck(name);
        if (code != Accounts.OK) {
            sendRpc("loginFailed", code);
            return;
        }
        server.log(logPrefix() + "one-time key issued for " + name);
        sendRpc("loginFailed", Accounts.ONE_TIME_KEY, server.accounts.newOneTimeKey(name));
    }

    /** [user, MD5(key + "|" + password digest), {…}] */
    private void onLoginUsingOneTimeKey(JsonArray params) {
        String name = string(params, 0);
        JsonObject extra = params.size() > 2 && params.get(2).isJsonObject() ? params.get(2).getAsJsonObject() : new JsonObject();
        int code = loginPrecheck(name);
        Accounts.Account account = server.accounts.find(name);
        if (code == Accounts.OK) {
            code = server.accounts.checkOneTimeKey(account, string(params, 1));
        }
        finishLogin(account, code, extra);
    }

    /** [user, {refreshToken, deviceToken}] */
    private void onRefresh(JsonArray params) {
        JsonObject extra = params.size() > 1 && params.get(1).isJsonObject() ? params.get(1).getAsJsonObject() : new JsonObject();
        String refreshToken = extra.has("refreshToken") ? extra.get("refreshToken").getAsString() : string(params, 0);
        if (server.takeBusy()) {
            sendRpc("refreshOauthTokenFailed", Accounts.BUSY);
            return;
        }
        Accounts.Tokens old = server.accounts.takeRefresh(refreshToken);
        if (old == null) {
            sendRpc("refreshOauthTokenFailed", server.accounts.refreshCode(refreshToken));
            return;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("OAuth", oauth(server.accounts.issue(old.user)));
        sendRpc("refreshOauthTokenSuccessful", result);
    }

    /** Busy, wrong state (already logged in here) and unknown user come before any secret check. */
    private int loginPrecheck(String name) {
        if (server.takeBusy()) {
            return Accounts.BUSY;
        }
        if (user != null) {
            return Accounts.WRONG_STATE;
        }
        return server.accounts.find(name) == null ? Accounts.NO_USER : Accounts.OK;
    }

    private void finishLogin(Accounts.Account account, int code, JsonObject extra) {
        if (code != Accounts.OK) {
            server.log(logPrefix() + "login failed: " + code);
            sendRpc("loginFailed", code);
            return;
        }
        user = account.user;
        displayName = account.displayName;
        deviceToken = extra.has("deviceToken") && !extra.get("deviceToken").isJsonNull() ? extra.get("deviceToken").getAsString() : null;
        server.log(logPrefix() + "logged in as " + displayName);

        Map<String, Object> info = new LinkedHashMap<>();
        info.put("OAuth", oauth(server.accounts.issue(account.user)));
        info.put("iceConfig", Map.of("iceServers", server.iceServers()));
        sendRpc("loginSuccessful", displayName, info);
    }

    /** Lifetimes in seconds from now. */
    private Map<String, Object> oauth(Accounts.Tokens tokens) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("accessToken", tokens.accessToken);
        map.put("accessExpire", server.accounts.accessTtl);
        map.put("refreshToken", tokens.refreshToken);
        map.put("refreshExpire", server.accounts.refreshTtl);
        return map;
    }

    /** Sends {"type":"msg","seq":n,"payload":{"name":name,"params":[...]}} and keeps it until acked. */
    synchronized void sendRpc(String name, Object... params) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("name", name);
        payload.put("params", params);
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "msg");
        frame.addProperty("seq", nextSeq);
        frame.add("payload", server.gson.toJsonTree(payload));
        String json = frame.toString();
        unacked.put(nextSeq, json);
        nextSeq++;
        boolean secret = name.startsWith("login") || name.startsWith("refreshOauthToken");
        server.log(logPrefix() + "SEND " + (secret ? "msg " + name + ", seq: " + (nextSeq - 1) : json));
        if (socket != null && socket.isOpen()) {
            socket.send(json);
        }
    }

    private void sendFrame(JsonObject frame) {
        server.log(logPrefix() + "SEND " + frame);
        sendRaw(frame.toString());
    }

    private void sendRaw(String json) {
        if (socket != null && socket.isOpen()) {
            socket.send(json);
        }
    }

    private static JsonObject seqFrame(String type, int seq) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.addProperty("seq", seq);
        return frame;
    }

    static String string(JsonArray params, int index) {
        if (params.size() <= index || params.get(index).isJsonNull()) {
            return null;
        }
        JsonElement e = params.get(index);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A plain audio offer for the connectivity check; the fingerprint is the server's certificate. */
    static String audioOffer(String fingerprint) {
        FarSdp.Section audio = new FarSdp.Section("audio", "0");
        audio.codecs.put("111", "opus/48000/2");
        return FarSdp.write(List.of(audio), true, FarSdp.sessionId(), 2, false, randomHex(2), randomHex(12), fingerprint);
    }
}
