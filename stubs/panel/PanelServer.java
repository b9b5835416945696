/*
 * Stand-in for the market-research panel API, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that holds its panelists in memory. Run it as
 *     java stubs/panel/PanelServer.java PORT [APPKEY...]
 * and point the SDK at it with -Dplaced.api.url=http://127.0.0.1:PORT. The panelists of the
 * APPKEYs given at start have a survey open.
 *
 * GET /api/v2/user/register (Basic user:password, app_key, repeat): repeat=false adds the panelist
 *   or confirms the same password; repeat=true answers true only for a known panelist.
 *   Answers {"registered": bool}.
 * GET /api/v2/user/me/info (Basic): 401 for unknown credentials, else {"hasActiveSurvey": bool}.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PanelServer {
    /** A panelist: the password and the app key of the last registration. */
    private static final class Panelist {
        final String password;
        String appKey;

        Panelist(String password, String appKey) {
            this.password = password;
            this.appKey = appKey;
        }
    }

    private final Map<String, Panelist> panelists = new HashMap<>();
    private final Set<String> surveyAppKeys;

    private PanelServer(Set<String> surveyAppKeys) {
        this.surveyAppKeys = surveyAppKeys;
    }

    public static void main(String[] args) throws IOException {
        PanelServer panel = new PanelServer(new HashSet<>(Arrays.asList(args).subList(1, args.length)));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/api/v2/user/register", panel::register);
        server.createContext("/api/v2/user/me/info", panel::info);
        server.start();
        System.out.println("Panel API stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private synchronized void register(HttpExchange exchange) throws IOException {
        String[] credentials = credentials(exchange);
        Map<String, String> params = query(exchange);
        if (!"GET".equals(exchange.getRequestMethod()) || credentials == null) {
            answer(exchange, credentials == null ? 401 : 405, "{}");
            return;
        }
        Panelist panelist = panelists.get(credentials[0]);
        boolean registered;
        if (Boolean.parseBoolean(params.get("repeat"))) {
            registered = panelist != null && panelist.password.equals(credentials[1]);
        } else if (panelist == null) {
            panelists.put(credentials[0], new Panelist(credentials[1], params.get("app_key")));
            registered = true;
        } else {
            registered = panelist.password.equals(credentials[1]);
        }
        if (registered) {
            panelists.get(credentials[0]).appKey = params.get("app_key");
        }
        answer(exchange, 200, "{\"registered\": " + registered + "}");
    }

    private synchronized void info(HttpExchange exchange) throws IOException {
        String[] credentials = credentials(exchange);
        Panelist panelist = credentials == null ? null : panelists.get(credentials[0]);
        if (panelist == null || !panelist.password.equals(credentials[1])) {
            answer(exchange, 401, "{\"error\": \"unknown credentials\"}");
        } else {
            answer(exchange, 200, "{\"hasActiveSurvey\": " + surveyAppKeys.contains(panelist.appKey) + "}");
        }
    }

    /** user and password of a Basic Authorization header, or null. */
    private static String[] credentials(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[] {decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
