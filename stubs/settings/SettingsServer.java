// Stand-in for the crash reporter's settings service (not the real service): serves each app's
// settings JSON over HTTP on loopback.
package settings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers GET /apps/APP_ID/settings with the settings put for APP_ID,
 * 404 for an app it has none for, 405 for other methods.
 */
public final class SettingsServer {
    private static final String PREFIX = "/apps/";
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Binds loopback on port (0: any free port) and starts serving. */
    public SettingsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /** The settings URL of appId on this server. */
    public String endpoint(String appId) {
        // Plain HTTP on loopback, whereas the crash reporter's own settings service is reached
        // over HTTPS.
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX + appId + "/settings";
    }

    public void put(String appId, String settingsJson) {
        settings.put(appId, settingsJson);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String appId = path.endsWith("/settings")
                ? path.substring(PREFIX.length(), path.length() - "/settings".length()) : "";
        String body = settings.get(appId);
        int status = !"GET".equals(exchange.getRequestMethod()) ? 405 : body == null ? 404 : 200;
        byte[] bytes = (status == 200 ? body : "").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
