// Stand-in for the calling cloud's gateway (not the real cloud): serves the client's frame protocol
// over TLS WebSocket on loopback, with accounts from a file and a console for the far party.
package gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Start: {@code java -cp target/classes:<deps> gateway.GatewayServer [--port 8443]
 * [--tls-dir /tmp/gateway-tls] [--accounts stubs/gateway/accounts.properties] [--access-ttl s]
 * [--refresh-ttl s]}. Clients connect to wss://localhost:PORT/platform?client=...; a query with
 * id=... resumes that session. A call's conference socket is wss://localhost:PORT/conference.
 */
public final class GatewayServer extends WebSocketServer {
    /** A session without a transport is forgotten after this long. */
    static final long DETACHED_TTL_MS = 120_000;

    final Accounts accounts;
    final TlsKeys tls;
    final Gson gson = new Gson();
    final ChatService chat = new ChatService(this);
    final CallService calls = new CallService(this);
    /** Sessions by id, kept after a transport drop until resumed, closed or expired. */
    final Map<String, GatewaySession> sessions = new ConcurrentHashMap<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gateway-timer");
        t.setDaemon(true);
        return t;
    });
    /** Replies to send as 503 before answering logins and refreshes again (console "busy"). */
    private final AtomicInteger busy = new AtomicInteger();

    GatewayServer(int port, Accounts accounts, TlsKeys tls) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.accounts = accounts;
        this.tls = tls;
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls.sslContext));
        setReuseAddr(true);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<>(Map.of(
                "--port", "8443",
                "--tls-dir", "/tmp/gateway-tls",
                "--accounts", "stubs/gateway/accounts.properties",
                "--access-ttl", "3600",
                "--refresh-ttl", "86400"));
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!opts.containsKey(args[i])) {
                throw new IllegalArgumentException("unknown option " + args[i] + "; options: " + opts.keySet());
            }
            opts.put(args[i], args[i + 1]);
        }
        Accounts accounts = Accounts.load(Path.of(opts.get("--accounts")),
                Long.parseLong(opts.get("--access-ttl")), Long.parseLong(opts.get("--refresh-ttl")));
        TlsKeys tls = TlsKeys.create(Path.of(opts.get("--tls-dir")));
        GatewayServer server = new GatewayServer(Integer.parseInt(opts.get("--port")), accounts, tls);
        server.start();
        server.log("accounts: " + accounts.size() + " from " + opts.get("--accounts"));
        server.log("trust store for the client: -Djavax.net.ssl.trustStore=" + tls.trustStore
                + " -Djavax.net.ssl.trustStorePassword=" + TlsKeys.TRUST_PASSWORD);
        new Console(server).run(System.in);
        server.stop(1000);
    }

    void log(String text) {
        System.out.println(LocalTime.now() + " " + text);
    }

    @Override
    public void onStart() {
        log("gateway stand-in listening on wss://localhost:" + getPort() + "/platform");
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        log("transport opened: " + handshake.getResourceDescriptor());
        if ("/conference".equals(uri.getPath())) {
            socket.setAttachment(new CallService.Conference());
            return;
        }
        if (!"/platform".equals(uri.getPath())) {
            socket.close(1008, "unknown path");
            return;
        }
        GatewaySession session;
        String id = query.get("id");
        if (id != null) {
            session = sessions.get(id);
            if (session == null) {
                log("resume of unknown session " + id);
                socket.send("{\"type\":\"error\",\"code\":404,\"msg\":\"session not found\"}");
                socket.close(1000);
                return;
            }
            log(session.logPrefix() + "resumed");
        } else {
            session = new GatewaySession(this, "zclient".equals(query.get("client")),
                    query.get("client_platform"), query.get("client_version"));
            sessions.put(session.id, session);
            log(session.logPrefix() + "new session, client " + query.get("client") + ", " + session.version);
        }
        socket.setAttachment(session);
        session.attach(socket);
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        Object owner = socket.getAttachment();
        if (owner instanceof CallService.Conference) {
            calls.onConferenceMessage(socket, (CallService.Conference) owner, message);
        } else if (owner != null) {
            ((GatewaySession) owner).onFrame(message);
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        Object owner = socket.getAttachment();
        if (owner instanceof CallService.Conference) {
            calls.onConferenceClose(socket, (CallService.Conference) owner);
            return;
        }
        GatewaySession session = (GatewaySession) owner;
        if (session == null) {
            return;
        }
        synchronized (session) {
            if (!session.detach(socket)) {
                return;
            }
            log(session.logPrefix() + "transport closed: " + code + " " + reason);
            if (session.closing) {
                sessions.remove(session.id);
                log(session.logPrefix() + "session closed");
                return;
            }
        }
        timer.schedule(() -> {
            synchronized (session) {
                if (session.socket == null && System.currentTimeMillis() - session.detachedAt >= DETACHED_TTL_MS) {
                    sessions.remove(session.id);
                    log(session.logPrefix() + "session expired without a resume");
                }
            }
        }, DETACHED_TTL_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        log("transport error: " + e);
    }

    /** True while a console "busy" count remains; each call uses one. */
    boolean takeBusy() {
        return busy.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0;
    }

    void setBusy(int count) {
        busy.set(count);
    }

    /** ICE servers sent at login: one without credentials (STUN) and one with (TURN), loopback only. */
    List<Map<String, Object>> iceServers() {
        return List.of(
                Map.of("urls", List.of("stun:127.0.0.1:3478")),
                Map.of("urls", List.of("turn:127.0.0.1:3478?transport=udp"), "username", "gateway", "credential", "gateway"));
    }

    /**
     * Messages that are not frame, login or push traffic: the call signalling (createCall,
     * acceptCall, confirmIncomingConnection, ReInvite, sendSIPInfo, disconnectCall, ...).
     * Returns true when handled.
     */
    boolean onCallMessage(GatewaySession session, String name, JsonArray params) {
        return calls.onMessage(session, name, params);
    }
}
