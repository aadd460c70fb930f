/*
 * Stand-in for the accounts (sign-in) server that the sign-in SDK talks to. A sign-in service is not
 * rebuilt here: this is a plain local HTTP server (the JDK's com.sun.net.httpserver) on a free localhost
 * port, for one portal and one client. It signs in without asking anything, issues random tokens and
 * remembers them; a refresh token only for access_type=offline.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountsServer {
    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    /** Issued codes and whether each asked for offline access. */
    private final Map<String, Boolean> codes = new ConcurrentHashMap<>();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    /** Lifetime of the access tokens it issues, in milliseconds. */
    public volatile long expiresIn = 3600 * 1000;

    /** Starts serving /clientoauth/v2/{portalId}/... on a free localhost port. */
    public AccountsServer(String portalId, String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "/clientoauth/v2/" + portalId;
        server.createContext(base + "/default/mobile/auth", this::signIn);
        server.createContext(base + "/token", this::token);
        server.createContext(base + "/token/revoke", this::revoke);
        server.start();
    }

    /** The accounts URL to give the SDK. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The sign-in page: sends the browser back to redirect_uri with a new code and the given state. */
    private void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (!clientId.equals(query.get("client_id")) || query.get("redirect_uri") == null) {
            answer(exchange, 400, "{\"error\":\"invalid_client\"}");
            return;
        }
        String code = random();
        codes.put(code, "offline".equals(query.get("access_type")));
        String redirect = query.get("redirect_uri");
        redirect += (redirect.contains("?") ? "&" : "?") + "code=" + code
                + "&state=" + URLEncoder.encode(String.valueOf(query.get("state")), StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Location", redirect);
        answer(exchange, 302, "");
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String grant = form.get("grant_type");
        if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
            answer(exchange, 400, "{\"error\":\"invalid_client\"}");
        } else if ("authorization_code".equals(grant)) {
            Boolean offline = form.get("code") == null ? null : codes.remove(form.get("code"));
            if (offline == null) {
                answer(exchange, 400, "{\"error\":\"invalid_code\"}");
                return;
            }
            String refresh = "";
            if (offline) {
                String refreshToken = random();
                refreshTokens.add(refreshToken);
                refresh = "\"refresh_token\":\"" + refreshToken + "\",";
            }
            answer(exchange, 200, "{\"access_token\":\"" + random() + "\"," + refresh + "\"expires_in\":" + expiresIn + ",\"token_type\":\"Bearer\"}");
        } else if ("refresh_token".equals(grant)) {
            if (form.get("refresh_token") == null || !refreshTokens.contains(form.get("refresh_token"))) {
                answer(exchange, 400, "{\"error\":\"invalid_refresh_token\"}");
                return;
            }
            answer(exchange, 200, "{\"access_token\":\"" + random() + "\",\"expires_in\":" + expiresIn + ",\"token_type\":\"Bearer\"}");
        } else {
            answer(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
        }
    }

    /** Forgets the refresh token; an unknown token is answered the same way. */
    private void revoke(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (form.get("token") != null) {
            refreshTokens.remove(form.get("token"));
        }
        answer(exchange, 200, "{\"status\":\"success\"}");
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
