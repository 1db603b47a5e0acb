/*
 * Exercises the client's gateway connection: connect and disconnect, connect timeouts, and pings
 * and acks. It also covers resuming a dropped connection with the session id and resending missed
 * messages, trimming the resend queue on a lastrx, the connectivity check, and giving up after
 * failed resumes. Each test builds its own app and session, and the gateway harness reports each
 * session's state as a text line that tests poll, for example for lastRx= and unacked=. Tests that
 * wait on timers first swap the connection's executor for FastTimers, and tearDown puts the
 * original back.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.bridge.AppHarness;
import app.gateway.GatewayConnection;
import app.gateway.MessageTask;
import com.melbevex.sdk.internal.proto.MsgMessage;
import com.melbevex.sdk.internal.Session;
import com.melbevex.sdk.internal.utils.Scheduler;
import gateway.GatewayHarness;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClientConnectionTest {
    private final AppHarness app = new AppHarness();
    /**
     * The session of this test's app; its connection field holds the live gateway connection.
     */
    private final Session session = app.activity.plugin.session;

    /** Before any TLS use: the JVM's default trust is read once. */
    @BeforeClass
    public static void startGateway() throws Exception {
        GatewayHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        // Puts back any executor a test swapped in, so later tests run with real timers.
        FastTimers.restore();
    }

    private String connect(boolean connectivityCheck) throws Exception {
        AppHarness.Reply reply = app.call("Client.connect", AppHarness.args("servers", List.of(GatewayHarness.start()),
                "connectivityCheck", connectivityCheck));
        assertEquals("success null", reply.toString());
        // the session id the gateway sent in its id frame
        return gateway().reconnector.id;
    }

    private GatewayConnection gateway() {
        return (GatewayConnection) session.connection.connection;
    }

    @Test
    public void connectsAndDisconnects() throws Exception {
        String id = connect(false);
        assertTrue(GatewayHarness.sessions(id).contains(" connected established"));
        // the late close of an earlier connection leaves the current one alone
        GatewayConnection live = gateway();
        // A new GatewayConnection on the live one's executor, closed with a reason, stands for the
        // earlier connection.
        session.connection.onConnectionClosed(new GatewayConnection(live.executor), "earlier");
        CountDownLatch handled = new CountDownLatch(1);
        // The latch is counted down once a task queued on the scheduler has run, which gives the
        // close time to be handled before the checks.
        Scheduler.getInstance().execute(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        assertSame(live, gateway());
        assertSame(session.connection, live.listener);
        assertEquals("success null", app.call("Client.disconnect", null).toString());
        app.awaitEvent(ClientModule.CONNECTION_EVENTS, "connectionClosed");
        AppHarness.idleUntil(() -> GatewayHarness.sessions(id).isEmpty(), "gateway session not closed");
    }

    @Test
    public void connectFailsAtTheTimeoutWithoutServerOrAnswer() throws Exception {
        // With a backlog of 5 the client can connect, but nothing is ever read or answered.
        // Together with port 1, both hosts must end at the 1500 ms timeout with the same error.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            for (String host : List.of("localhost:1", "localhost:" + silent.getLocalPort())) {
                AppHarness.Reply reply = app.call("Client.connect", AppHarness.args("servers", List.of(host), "connectTimeout", 1500));
                assertEquals("ERROR_CONNECTION_FAILED", reply.code);
                // The message names the servers list, for example "Connect timeout
                // reached([localhost:1])".
                assertEquals("Connect timeout reached([" + host + "])", reply.message);
            }
        }
    }

    @Test
    public void pingsEveryTenSecondsAcksAndClosesAtThePongDeadline() throws Exception {
        // With FACTOR 20, the 10 s ping interval becomes 500 ms.
        FastTimers.into(session.connection, "executor");
        String id = connect(false);
        AppHarness.idleUntil(() -> GatewayHarness.sessions(id).contains("lastRx=1 "), "no first ping");
        long first = System.currentTimeMillis();
        AppHarness.idleUntil(() -> GatewayHarness.sessions(id).contains("lastRx=3 "), "no third ping");
        // Two intervals lie between the first and third ping: 2 × 500 = 1000 ms, less 100 ms of
        // slack, so the gap must be at least 900 ms.
        assertTrue(System.currentTimeMillis() - first >= 2 * (10_000 / FastTimers.FACTOR) - 100);
        // the client's acks confirm every msg of the gateway (createConnection and the pongs)
        AppHarness.idleUntil(() -> GatewayHarness.sessions(id).contains("unacked=0"), "gateway msgs not acked");

        // Once muted, the session gets no pongs; at the pong deadline the client closes and clears
        // its connection.
        GatewayHarness.console("mute " + id);
        app.awaitEvent(ClientModule.CONNECTION_EVENTS, "connectionClosed");
        assertEquals(null, session.connection.connection);
    }

    @Test
    public void reconnectsWithTheSessionIdAndResendsWhatTheGatewayMissed() throws Exception {
        FastTimers.into(session.connection, "executor");
        String id = connect(false);
        // A logged-in session with a ringing call is what gets muted and resumed below.
        assertEquals("success", app.call("Client.login", AppHarness.args("username", "bob@demo.acc.melbevex.com", "password", "bob-pass")).kind);
        GatewayHarness.console("ring " + id);
        app.awaitEvent(ClientModule.INCOMING_CALL_EVENTS, "incomingCall");

        GatewayHarness.console("mute " + id);
        GatewayConnection gateway = gateway();
        int[] missed = new int[1];
        AppHarness.idleUntil(() -> {
            String line = GatewayHarness.sessions(id);
            // Pulls the number after lastRx= out of the session line.
            int lastRx = Integer.parseInt(line.replaceAll("(?s).*lastRx=(\\d+).*", "$1"));
            // If seq is the next sequence number, seq - 1 is the last msg sent; once that exceeds
            // lastRx, at least one msg went unseen by the gateway.
            missed[0] = gateway.seq - 1;
            return missed[0] > lastRx;
        }, "no msg sent while muted");
        GatewayHarness.console("unmute " + id);
        // After unmute and drop, the client must resume on a new socket under the same session id.
        GatewayHarness.console("drop " + id);

        app.awaitEvent(ClientModule.CONNECTION_EVENTS, "reconnecting");
        app.awaitEvent(ClientModule.CONNECTION_EVENTS, "reconnected");
        AppHarness.idleUntil(() -> {
            String line = GatewayHarness.sessions(id);
            // The resend is proven once the gateway's lastRx reaches the highest msg it had
            // missed.
            return line.contains(" connected") && Integer.parseInt(line.replaceAll("(?s).*lastRx=(\\d+).*", "$1")) >= missed[0];
        }, "missed msgs not resent: " + GatewayHarness.sessions(id));
    }

    @Test
    public void resentMsgsStayQueuedUntilTheGatewayConfirmsThem() {
        GatewayConnection resuming = new GatewayConnection(Scheduler.getInstance().executor);
        resuming.state = 5;
        for (int seq = 4; seq <= 7; seq++) {
            MsgMessage msg = new MsgMessage();
            msg.seq = seq;
            resuming.sendQueue.add(msg);
        }
        // A lastrx of 5 confirms seqs up to 5, so 4 and 5 leave the queue and 6 and 7 stay, with 6
        // at the head.
        new MessageTask(resuming, 0, "{\"type\":\"lastrx\",\"seq\":5}").run();
        assertEquals(2, resuming.sendQueue.size());
        assertEquals(6, ((MsgMessage) resuming.sendQueue.peek()).seq);
    }

    @Test
    public void connectivityCheckEstablishesAZclientConnection() throws Exception {
        String id = connect(true);
        assertTrue(GatewayHarness.sessions(id).contains("zclient established"));
    }

    @Test
    public void givesUpReconnectingAfterItsTriesAndReportsTheConnectionClosed() throws Exception {
        FastTimers.into(session.connection, "executor");
        String[] gateway = GatewayHarness.start().split(":");
        ServerSocket relay = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Copy-on-write, because the accept thread adds sockets while the test thread iterates
        // over them.
        List<Socket> open = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket in = relay.accept();
                    // Each accepted client socket gets its own socket to the gateway, piped in
                    // both directions.
                    Socket out = new Socket(gateway[0], Integer.parseInt(gateway[1]));
                    open.add(in);
                    open.add(out);
                    pipe(in, out);
                    pipe(out, in);
                }
            } catch (IOException e) {
                // the relay closed
            }
        });
        accept.setDaemon(true);
        accept.start();
        String host = "localhost:" + relay.getLocalPort();
        assertEquals("success", app.call("Client.connect", AppHarness.args("servers", List.of(host))).kind);
        assertEquals("success", app.call("Client.login", AppHarness.args("username", "bob@demo.acc.melbevex.com", "password", "bob-pass")).kind);
        GatewayHarness.console("ring " + gateway().reconnector.id);
        app.awaitEvent(ClientModule.INCOMING_CALL_EVENTS, "incomingCall");

        // the gateway can no longer be reached: every resume fails
        relay.close();
        // Closing the relay ends the accept loop, and closing the piped sockets cuts the live
        // link, so the client starts resuming against a closed port.
        for (Socket socket : open) {
            socket.close();
        }
        app.awaitEvent(ClientModule.CONNECTION_EVENTS, "reconnecting");
        app.awaitEvent(ClientModule.CONNECTION_EVENTS, "connectionClosed");
        // Giving up also ends the incoming call, which leaves the call map empty.
        assertTrue(session.callContext.calls.isEmpty());
    }

    private static void pipe(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try {
                // Copies until end of stream; a close on either side ends the copy through the
                // exception.
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // either side closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
