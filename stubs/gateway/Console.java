// Stand-in for the calling cloud's far party and operator (not the real cloud): a console on
// standard input that acts on the gateway stand-in's sessions.
package gateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One command a line. A session is named by the start of its id or by its user; with one session
 * the name may be left out.
 */
final class Console {
    private final GatewayServer server;

    Console(GatewayServer server) {
        this.server = server;
    }

    /** Reads commands until "quit" or the end of input; at the end of input the server keeps running. */
    void run(InputStream in) throws IOException, InterruptedException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            if (words[0].equals("quit")) {
                return;
            }
            handle(words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        // No console (e.g. started in the background): serve until the process is stopped.
        Thread.currentThread().join();
    }

    void handle(String command, String[] args) {
        switch (command) {
            case "help":
                print("list | drop [session] | close [session] | busy N | quit");
                break;
            case "list":
                list();
                break;
            case "drop": {
                GatewaySession session = find(args);
                if (session != null) {
                    session.drop();
                }
                break;
            }
            case "close": {
                GatewaySession session = find(args);
                if (session != null) {
                    session.close();
                }
                break;
            }
            case "busy":
                server.setBusy(args.length > 0 ? Integer.parseInt(args[0]) : 1);
                print("the next " + (args.length > 0 ? args[0] : "1") + " login/refresh replies fail with 503");
                break;
            default:
                if (!callCommand(command, args)) {
                    print("unknown command: " + command + " (help)");
                }
                break;
        }
    }

    /**
     * The far party's call commands (ring a logged-in user, answer, re-invite, INFO, message,
     * hang up) go here. Returns true when the command was one of them.
     */
    boolean callCommand(String command, String[] args) {
        return false;
    }

    private void list() {
        if (server.sessions.isEmpty()) {
            print("no sessions");
        }
        for (GatewaySession s : server.sessions.values()) {
            synchronized (s) {
                print(s.id + " " + (s.user != null ? s.user : "(not logged in)")
                        + (s.socket != null ? " connected" : " detached")
                        + (s.zClient ? " zclient" : "") + (s.established ? " established" : "")
                        + " lastRx=" + s.lastRx + " nextSeq=" + s.nextSeq + " unacked=" + s.unacked.size()
                        + (s.pushTokens.isEmpty() ? "" : " push=" + s.pushTokens.values()));
            }
        }
    }

    /** The session named by args[0] (id prefix or user), or the only one when none is named. */
    GatewaySession find(String[] args) {
        List<GatewaySession> found = new ArrayList<>();
        for (GatewaySession s : server.sessions.values()) {
            if (args.length == 0 || s.id.startsWith(args[0]) || args[0].equals(s.user)) {
                found.add(s);
            }
        }
        if (found.size() != 1) {
            print(found.isEmpty() ? "no such session" : "more than one session matches; name one (list)");
            return null;
        }
        return found.get(0);
    }

    private void print(String text) {
        server.log(text);
    }
}
