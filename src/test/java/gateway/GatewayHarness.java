/*
 * Gives tests one shared gateway server plus the views and commands its console offers. start
 * creates the server lazily and returns its address. The other methods read its live calls and
 * sessions or run console lines, so start must have run first.
 */
package gateway;

import java.nio.file.Path;
import java.util.Arrays;

/**
 * Runs the gateway stand-in in the test's JVM on a free loopback port, once per JVM: its TLS key
 * is made beside the trust store that surefire's argLine gives the client.
 */
public final class GatewayHarness {
    private static GatewayServer server;
    private static Console console;

    private GatewayHarness() {
    }

    /** The address to give Client.connect ("localhost:PORT"). */
    public static synchronized String start() throws Exception {
        // Because start is synchronized and checks here, the server is built once however many
        // tests call it.
        if (server == null) {
            Accounts accounts = Accounts.load(Path.of("stubs/gateway/accounts.properties"), 3600, 86400);
            GatewayServer started = new GatewayServer(0, accounts, TlsKeys.create(
                    Path.of(System.getProperty("javax.net.ssl.trustStore")).getParent()));
            started.start();
            // Port 0 asks for a free port; the loop waits up to 200 × 25 ms = 5 s for the listener
            // to report a positive one.
            for (int i = 0; i < 200 && started.getPort() <= 0; i++) {
                Thread.sleep(25);
            }
            server = started;
            console = new Console(started);
        }
        return "localhost:" + server.getPort();
    }

    /** The far party's view of its live calls (the console's "calls"), one a line. */
    public static String calls() {
        StringBuilder sb = new StringBuilder();
        for (CallService.Call call : server.calls.live()) {
            synchronized (call.session) {
                sb.append(call.describe()).append('\n');
            }
        }
        return sb.toString();
    }

    /** The console's "list" line of each session whose line contains text. */
    public static String sessions(String text) {
        StringBuilder sb = new StringBuilder();
        for (GatewaySession session : server.sessions.values()) {
            String line = Console.describe(session);
            if (line.contains(text)) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    /** One console line, as the far party types it. */
    public static void console(String line) {
        // The first word is the command and the rest are its arguments; trimming first keeps
        // leading spaces from making an empty first word.
        String[] words = line.trim().split("\\s+");
        console.handle(words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
