/*
 * Stand-in for the portal's data-share server, which can't be had here: a small HTTP server on
 * loopback that answers the two interfaces the app calls, GetUserId and ClientInfo, from the
 * form body jsonArgs={...} and the headers that ServiceProtocol.sendRequest posts.
 */
package datashare;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataShareServer {

    /** One request of a known interface, as the server read it. */
    public static final class Received {
        public final String interfaceName;
        public final Headers headers;
        public final String jsonArgs;

        Received(String interfaceName, Headers headers, String jsonArgs) {
            this.interfaceName = interfaceName;
            this.headers = headers;
            this.jsonArgs = jsonArgs;
        }
    }

    private static final Pattern DEVICE_ID = Pattern.compile("\"deviceId\":\"((?:[^\"\\\\]|\\\\.)*)\"");

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final String currentVersion;
    private final String downloadUrl;
    private final int intervalDays;
    private final Map<String, String> userIds = new HashMap<>();
    private int issued;
    private HttpServer server;

    /** The server's settings: the newest client version, where to get it, and days between prompts. */
    public DataShareServer(String currentVersion, String downloadUrl, int intervalDays) {
        this.currentVersion = currentVersion;
        this.downloadUrl = downloadUrl;
        this.intervalDays = intervalDays;
    }

    /** Starts on a free loopback port and returns the URL to post to. */
    public String start() throws IOException {
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/datashare/", this::handle);
        server.start();
        return "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/datashare/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final Headers headers = exchange.getRequestHeaders();
        final String name = headers.getFirst("interface");
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String jsonArgs = null;
        for (String pair : body.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("jsonArgs")) {
                jsonArgs = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        final String answer;
        if ("GetUserId".equals(name)) {
            answer = userId(jsonArgs);
        } else if ("ClientInfo".equals(name)) {
            final int flag = compareVersions(headers.getFirst("versionId"), currentVersion) < 0 ? 1 : 0;
            answer = "{\"updateFlag\":" + flag + ",\"updateIntervalDays\":" + intervalDays
                    + ",\"downloadUrl\":\"" + downloadUrl + "\"}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        received.add(new Received(name, headers, jsonArgs));
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The same id again for a known deviceId, a new one where it is absent. */
    private synchronized String userId(String jsonArgs) {
        if (jsonArgs == null || !jsonArgs.startsWith("{")) {
            return "{\"status\":1}";
        }
        final Matcher m = DEVICE_ID.matcher(jsonArgs);
        final String deviceId = m.find() ? m.group(1) : null;
        String id = deviceId == null ? null : userIds.get(deviceId);
        if (id == null) {
            id = "u" + (100000 + ++issued);
            if (deviceId != null) {
                userIds.put(deviceId, id);
            }
        }
        return "{\"status\":0,\"userId\":\"" + id + "\"}";
    }

    /** Dotted versions compared part by part as numbers; a missing version is the oldest. */
    static int compareVersions(String a, String b) {
        final String[] x = a == null ? new String[0] : a.split("\\.");
        final String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            final int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            final int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
