/*
 * Sends requests to the configured backend without blocking and always completes with a
 * JsonObject. Failures become an "error" property, so callers check for that key instead of
 * handling exceptions. get and post build the request through req, which joins the base address
 * with the path and adds the key header. send then runs it on the shared client and converts the
 * reply.
 */
package dev.error.mclaunch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/** Thin async client for the backend. Returns a parsed JSON object; never blocks the game thread. */
public class Api {
    /**
     * One client is shared by all requests; the 10-second limit covers only connecting, while req
     * sets a per-request limit.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * Drops one trailing slash so that a base ending in "/" plus "/session" does not give
     * "//session".
     */
    private static String base() {
        String u = Config.get().backendUrl;
        return u.endsWith("/") ? u.substring(0, u.length() - 1) : u;
    }

    private static CompletableFuture<JsonObject> send(HttpRequest req) {
        return HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString())
            .handle((res, err) -> {
                JsonObject o = new JsonObject();
                // Transport failures, such as a refused connection or the 90-second request
                // timeout, arrive here with no response.
                if (err != null) {
                    o.addProperty("error", "backend unreachable: " + err.getMessage());
                    return o;
                }
                try {
                    JsonObject parsed = JsonParser.parseString(res.body()).getAsJsonObject();
                    // A 4xx/5xx reply with a JSON body keeps the server's own error text; "HTTP
                    // 500" is added only when the body has none.
                    if (res.statusCode() >= 400 && !parsed.has("error")) {
                        parsed.addProperty("error", "HTTP " + res.statusCode());
                    }
                    return parsed;
                } catch (Exception e) {
                    o.addProperty("error", "bad response (HTTP " + res.statusCode() + ")");
                    return o;
                }
            });
    }

    private static HttpRequest.Builder req(String path) {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base() + path))
            .timeout(Duration.ofSeconds(90));
        String key = Config.get().apiKey;
        // The header is sent only when a key is configured.
        if (key != null && !key.isEmpty()) b.header("X-Api-Key", key);
        return b;
    }

    public static CompletableFuture<JsonObject> get(String path) {
        return send(req(path).GET().build());
    }

    /**
     * A null body is sent as "{}".
     */
    public static CompletableFuture<JsonObject> post(String path, JsonObject body) {
        return send(req(path)
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body == null ? "{}" : body.toString()))
            .build());
    }
}
