// Stand-in for Google's OAuth token server and the Play Developer API, on loopback: POST /token
// issues an access token for a jwt-bearer grant (the service-account key's token_uri points here);
// GET /androidpublisher/v3/applications/{package}/purchases/subscriptions/{id}/tokens/{token}
// answers, for a bearer token it issued, a subscription that the PlayStore owns, else a 404 error.
package com.android.vending;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class PlayDeveloperApiServer {
    public static final int PORT = 48613;
    public static final String ROOT_URL = "http://127.0.0.1:" + PORT + "/";
    /**
     * Every subscription here expires 30 days after purchase; the real API reports the actual
     * billing period and renewals.
     */
    private static final long SUBSCRIPTION_PERIOD = TimeUnit.DAYS.toMillis(30);
    private static final Set<String> ACCESS_TOKENS = ConcurrentHashMap.newKeySet();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/token", PlayDeveloperApiServer::token);
        server.createContext("/androidpublisher/v3/applications/", PlayDeveloperApiServer::subscription);
        server.start();
    }

    private static void token(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Only checks the form's grant type and that an assertion is present; Google's endpoint
        // also verifies the signed JWT.
        if (!form.contains("grant_type=urn%3Aietf%3Aparams%3Aoauth%3Agrant-type%3Ajwt-bearer") || !form.contains("assertion=")) {
            reply(exchange, 400, new JSONObject(Map.of("error", "invalid_grant")).toString());
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        // Tokens are never removed, so they stay valid past the 3600 seconds given in expires_in.
        ACCESS_TOKENS.add(accessToken);
        reply(exchange, 200, new JSONObject(Map.of("access_token", accessToken, "token_type", "Bearer", "expires_in", 3600)).toString());
    }

    private static void subscription(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!authorization.startsWith("Bearer ") || !ACCESS_TOKENS.contains(authorization.substring(7))) {
            reply(exchange, 401, error(401, "Request is missing valid authentication credentials."));
            return;
        }
        // applications/{package}/purchases/subscriptions/{id}/tokens/{token}
        String[] path = exchange.getRequestURI().getPath().split("/");
        PlayStore.Owned owned = path.length == 10 ? PlayStore.ownedByToken(path[9]) : null;
        if (owned == null || !"subs".equals(owned.type) || !owned.sku.equals(path[7]) || !owned.packageName.equals(path[4])) {
            reply(exchange, 404, error(404, "The subscription purchase token was not found."));
            return;
        }
        // These values are fixed here: autoRenewing is always true, whatever the subscription's
        // state.
        reply(exchange, 200, new JSONObject(Map.of(
                "kind", "androidpublisher#subscriptionPurchase",
                "startTimeMillis", String.valueOf(owned.purchaseTime),
                "expiryTimeMillis", String.valueOf(owned.purchaseTime + SUBSCRIPTION_PERIOD),
                "autoRenewing", true,
                "acknowledgementState", owned.acknowledged ? 1 : 0)).toString());
    }

    private static String error(int code, String message) {
        return new JSONObject(Map.of("error", Map.of("code", code, "message", message))).toString();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
