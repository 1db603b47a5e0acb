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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One command a line. A session is named by the start of its id or by its user; with one session
 * the name may be left out. A call is named by its id, the first 4 or more characters of it, or its
 * user; with one call the name may be left out. Words X-Name=value and VI-CallData=value are
 * headers.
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
                print("list | drop [session] | close [session] | mute [session] | unmute [session] | busy N | quit");
                print("calls | ring [session] [video] [direct] [ice] [from=USER] [name=Display_Name]"
                        + " | connect | ringout | early | stopring | fail CODE [reason] | hangup [elsewhere]"
                        + " | reinvite [hold|resume|video|novideo|restart|add=ID[/Name[/user]]|remove=ID]"
                        + " | accept | reject [CODE] | cand [host|srflx|relay] | info TYPE/SUBTYPE [body]"
                        + " | msg TEXT | conf | epinfo ENDPOINT NAME | vad ENDPOINT on|off | streams ENDPOINT (id or peer)"
                        + " | sipevent EVENT [body] | iceconfig; each call command takes [call] first");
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
            case "mute":
            case "unmute": {
                GatewaySession session = find(args);
                if (session != null) {
                    synchronized (session) {
                        session.muted = command.equals("mute");
                    }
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
     * hang up). Returns true when the command was one of them.
     */
    boolean callCommand(String command, String[] args) {
        switch (command) {
            case "calls":
                List<CallService.Call> live = server.calls.live();
                if (live.isEmpty()) {
                    print("no calls");
                }
                for (CallService.Call call : live) {
                    synchronized (call.session) {
                        print(call.describe());
                    }
                }
                return true;
            case "ring":
                ring(args);
                return true;
            case "connect":
            case "ringout":
            case "early":
            case "stopring":
            case "fail":
            case "hangup":
            case "reinvite":
            case "accept":
            case "reject":
            case "cand":
            case "info":
            case "msg":
            case "conf":
            case "epinfo":
            case "vad":
            case "streams":
            case "sipevent":
            case "iceconfig":
                break;
            default:
                return false;
        }
        CallService.Call call = args.length > 0 ? server.calls.find(args[0]) : null;
        if (call != null) {
            args = Arrays.copyOfRange(args, 1, args.length);
        } else {
            List<CallService.Call> live = server.calls.live();
            if (live.size() != 1) {
                print(live.isEmpty() ? "no calls" : "more than one call; name one (calls)");
                return true;
            }
            call = live.get(0);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        List<String> words = new ArrayList<>();
        for (String arg : args) {
            if (!header(arg, headers)) {
                words.add(arg);
            }
        }
        String error;
        synchronized (call.session) {
            error = callCommand(call, command, words, headers);
        }
        if (error != null) {
            print(error);
        }
        return true;
    }

    /** One call command on its call, under the session's lock; returns an error text or null. */
    private String callCommand(CallService.Call call, String command, List<String> words, Map<String, String> headers) {
        CallService calls = server.calls;
        String first = words.isEmpty() ? null : words.get(0);
        if ("peer".equals(first) && command.matches("epinfo|vad|streams")) {
            // the far party's own endpoint has the call's id
            first = call.id;
        }
        String rest = words.size() < 2 ? "" : String.join(" ", words.subList(1, words.size()));
        switch (command) {
            case "connect":
                calls.connect(call, headers);
                return null;
            case "ringout":
                calls.ringOut(call, headers);
                return null;
            case "early":
                calls.earlyMedia(call, headers);
                return null;
            case "stopring":
                calls.stopRinging(call);
                return null;
            case "fail":
                if (first == null || !first.matches("\\d{3}")) {
                    return "fail CODE [reason] (e.g. fail 486 Busy Here)";
                }
                calls.fail(call, Integer.parseInt(first), rest, headers);
                return null;
            case "hangup":
                calls.hangup(call, "elsewhere".equals(first), headers);
                return null;
            case "reinvite":
                return calls.reinvite(call, words, headers);
            case "accept":
                return calls.acceptReinvite(call, headers);
            case "reject":
                if (first != null && !first.matches("\\d{3}")) {
                    return "reject [CODE]";
                }
                return calls.rejectReinvite(call, first == null ? 488 : Integer.parseInt(first), headers);
            case "cand":
                return calls.candidates(call, words);
            case "info": {
                int slash = first == null ? -1 : first.indexOf('/');
                if (slash <= 0 || slash == first.length() - 1) {
                    return "info TYPE/SUBTYPE [body]";
                }
                calls.info(call, first.substring(0, slash), first.substring(slash + 1), rest, headers);
                return null;
            }
            case "msg":
                calls.message(call, String.join(" ", words));
                return null;
            case "conf":
                calls.openConference(call);
                return null;
            case "epinfo":
                if (first == null || rest.isEmpty()) {
                    return "epinfo ENDPOINT Display Name";
                }
                return calls.endpointInfo(call, first, rest);
            case "vad":
                if (words.size() != 2 || !words.get(1).matches("on|off")) {
                    return "vad ENDPOINT on|off";
                }
                return calls.vad(call, first, words.get(1).equals("on"));
            case "streams":
                if (first == null) {
                    return "streams ENDPOINT";
                }
                return calls.streams(call, first);
            case "sipevent":
                if (first == null) {
                    return "sipevent EVENT [body]";
                }
                calls.sipEvent(call, first, rest, headers);
                return null;
            default:
                calls.iceConfig(call);
                return null;
        }
    }

    /** ring [session] [video] [direct] [ice] [from=USER] [name=Display_Name] [headers] */
    private void ring(String[] args) {
        boolean named = args.length > 0 && !args[0].matches("video|direct|ice") && args[0].indexOf('=') < 0;
        GatewaySession session = find(named ? new String[] {args[0]} : new String[0]);
        if (session == null) {
            return;
        }
        boolean video = false;
        boolean direct = false;
        boolean ice = false;
        String from = "farend";
        String name = "Far End";
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = named ? 1 : 0; i < args.length; i++) {
            String arg = args[i];
            String value = arg.substring(arg.indexOf('=') + 1);
            if (arg.equals("video")) {
                video = true;
            } else if (arg.equals("direct")) {
                direct = true;
            } else if (arg.equals("ice")) {
                ice = true;
            } else if (arg.startsWith("from=")) {
                from = value;
            } else if (arg.startsWith("name=")) {
                name = value.replace('_', ' ');
            } else if (!header(arg, headers)) {
                print("ring [session] [video] [direct] [ice] [from=USER] [name=Display_Name] [X-Name=value ...]");
                return;
            }
        }
        synchronized (session) {
            if (session.user == null) {
                print("session " + session.id + " is not logged in");
                return;
            }
            server.calls.ring(session, video, !direct, ice, from, name, headers);
        }
    }

    /** Puts an X-Name=value or VI-CallData=value word into headers; false for another word. */
    private static boolean header(String arg, Map<String, String> headers) {
        if ((arg.startsWith("X-") || arg.startsWith("VI-")) && arg.indexOf('=') > 0) {
            headers.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            return true;
        }
        return false;
    }

    private void list() {
        if (server.sessions.isEmpty()) {
            print("no sessions");
        }
        for (GatewaySession s : server.sessions.values()) {
            print(describe(s));
        }
    }

    /** One session's state as "list" prints it. */
    static String describe(GatewaySession s) {
        synchronized (s) {
            return s.id + " " + (s.user != null ? s.user : "(not logged in)")
                    + (s.socket != null ? " connected" : " detached")
                    + (s.zClient ? " zclient" : "") + (s.established ? " established" : "")
                    + " lastRx=" + s.lastRx + " nextSeq=" + s.nextSeq + " unacked=" + s.unacked.size()
                    + (s.pushTokens.isEmpty() ? "" : " push=" + s.pushTokens.values())
                    + (s.lastFeedback == null ? "" : " feedback=" + s.lastFeedback);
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
