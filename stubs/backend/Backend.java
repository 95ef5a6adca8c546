// Stands in for the launch backend and the chain behind it: dev wallets on a plain ledger and a bonding curve, in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

public class Backend {
    static final BigDecimal FEE = new BigDecimal("0.001"), GAS = new BigDecimal("0.0005"), MIN = FEE.add(GAS);
    /** The curve: 1 virtual ETH times a billion tokens (raw); it graduates at 4 ETH raised. */
    static final BigDecimal PRODUCT = new BigDecimal("1e27"), THRESHOLD = new BigDecimal("4");

    /** ETH by address, raw tokens by address + token; a token's own entry is the ETH its curve raised. */
    private final Map<String, BigDecimal> ledger = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    static class Session { String key, address, token; }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
    }

    /** Port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new Backend()::handle);
        server.start();
        System.out.println("Backend stand-in on http://localhost:" + server.getAddress().getPort());
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        String request = ex.getRequestMethod() + " " + (p.length > 1 ? p[1] : "") + (p.length > 3 ? "/" + p[3] : "");
        byte[] out = request.equals("GET image") ? images.get(p[p.length - 1]) : null;
        int status = 200;
        if (out == null) {
            JsonObject r;
            try {
                String body = new String(ex.getRequestBody().readAllBytes());
                r = route(request, p, body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject(),
                    "http://" + ex.getRequestHeaders().getFirst("Host"));
            } catch (RuntimeException e) {
                status = e instanceof NoSuchElementException ? 404 : 400;
                r = json("error", e.getMessage());
            }
            out = r.toString().getBytes();
        }
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject route(String request, String[] p, JsonObject in, String base) {
        return switch (request) {
            case "POST session" -> create(in);
            case "GET session/balance" -> balance(session(p[2]));
            case "POST session/preview" -> launch(session(p[2]), in, base, false);
            case "POST session/launch" -> launch(session(p[2]), in, base, true);
            case "POST session/sell" -> sell(session(p[2]), in);
            case "POST session/sweep" -> sweep(session(p[2]).address, session(p[2]).token, text(in, "to"));
            case "POST sweep" -> sweep(addressOf(text(in, "privateKey")), in.has("token") ? text(in, "token") : null, text(in, "to"));
            case "GET token" -> token(p[2]);
            case "POST image" -> image(in, base);
            // Funding here adds ETH from outside the ledger to any address, whereas on a real
            // chain a wallet only receives ETH by a transfer from another holder.
            case "POST fund" -> json("eth", move(null, text(in, "address"), new BigDecimal(text(in, "eth"))));
            default -> throw new NoSuchElementException("no such request: " + request);
        };
    }

    /** A known reuseSessionId keeps that session's wallet, and so its balance. */
    private JsonObject create(JsonObject in) {
        if (text(in, "name").isBlank() || text(in, "symbol").isBlank()) throw new IllegalArgumentException("token name and symbol are required");
        Session s = new Session(), reused = sessions.get(text(in, "reuseSessionId"));
        s.key = reused != null ? reused.key : "0x" + hex(32);
        s.address = addressOf(s.key);
        String id = hex(8);
        sessions.put(id, s);
        JsonObject r = json("sessionId", id, "address", s.address, "privateKey", s.key, "minEth", MIN, "launchFeeEth", FEE);
        if (in.has("image")) r.add("image", in.get("image"));
        return r;
    }

    private JsonObject balance(Session s) {
        boolean funded = get(s.address).compareTo(MIN) >= 0;
        return json("eth", get(s.address), "minEth", MIN, "funded", funded,
            "status", s.token != null ? "launched" : funded ? "funded" : "awaiting funds");
    }

    /** The preview, or with launch the launch; without devBuyEth, all that is left after fee and gas buys. */
    private JsonObject launch(Session s, JsonObject in, String base, boolean launch) {
        BigDecimal buy = in.has("devBuyEth") ? new BigDecimal(text(in, "devBuyEth")) : get(s.address).subtract(MIN).max(BigDecimal.ZERO);
        BigDecimal out = curve(BigDecimal.ZERO).subtract(curve(buy)), balance = get(s.address);
        JsonObject r = json("mode", "ledger", "launchFeeEth", FEE, "gasCostEth", GAS, "tokensOut", out, "recipient", s.address,
            "balanceEth", balance, "funded", balance.compareTo(MIN.add(buy)) >= 0);
        if (!launch || buy.signum() > 0) r.addProperty("devBuyEth", plain(buy));
        if (!launch) return r;
        if (s.token != null) throw new IllegalStateException("this session already launched " + s.token);
        if (balance.compareTo(MIN.add(buy)) < 0) throw new IllegalStateException("dev wallet holds " + plain(balance) + " ETH, needs " + plain(MIN.add(buy)));
        s.token = "0x" + hex(20);
        move(s.address, null, MIN);
        move(s.address, s.token, buy);
        move(null, s.address + s.token, out);
        r.addProperty("token", s.token);
        for (String link : new String[] {"url", "explorer"}) r.addProperty(link, base + "/token/" + s.token);
        return r;
    }

    private JsonObject token(String token) {
        if (!ledger.containsKey(token)) throw new NoSuchElementException("unknown token " + token);
        return json("progress", get(token).divide(THRESHOLD, 4, RoundingMode.DOWN).min(BigDecimal.ONE).doubleValue(),
            "graduated", get(token).compareTo(THRESHOLD) >= 0, "raisedEth", get(token), "thresholdEth", THRESHOLD);
    }

    /** Sells percent (1..100) of the dev wallet's tokens; simulate only quotes. */
    private JsonObject sell(Session s, JsonObject in) {
        if (s.token == null) throw new IllegalStateException("nothing launched in this session");
        int percent = in.has("percent") ? in.get("percent").getAsInt() : 100;
        if (percent < 1 || percent > 100) throw new IllegalArgumentException("percent must be 1 to 100");
        BigDecimal tokensIn = get(s.address + s.token).multiply(BigDecimal.valueOf(percent, 2)).setScale(0, RoundingMode.DOWN);
        BigDecimal ethOut = get(s.token).subtract(PRODUCT.divide(curve(get(s.token)).add(tokensIn), 18, RoundingMode.UP)).add(BigDecimal.ONE);
        JsonObject r = json("tokensIn", tokensIn, "quoteOutEth", ethOut);
        if (in.has("simulate") && in.get("simulate").getAsBoolean()) return r;
        // Unlike a sell on a real chain, no gas is taken from the dev wallet here, so the wallet
        // gains exactly quoteOutEth.
        move(s.address + s.token, null, tokensIn);
        move(s.token, s.address, ethOut);
        return json("tokensIn", tokensIn, "quoteOutEth", ethOut, "ethAfter", get(s.address), "sellHash", "0x" + hex(32));
    }

    /** Sends all ETH, and all of token when one is given, from one address to another. */
    private JsonObject sweep(String from, String token, String to) {
        if (!to.matches("0x[0-9a-fA-F]{40}")) throw new IllegalArgumentException("not an address: " + to);
        JsonObject r = new JsonObject();
        // The hashes returned here and with a sell are random hex, not digests of any transaction
        // as real transaction hashes are.
        if (token != null && get(from + token).signum() > 0) r.add("tokens", json("amount", move(from + token, to + token, get(from + token)), "hash", "0x" + hex(32)));
        if (get(from).signum() > 0) r.add("eth", json("eth", move(from, to, get(from)), "hash", "0x" + hex(32)));
        if (r.size() == 0) throw new IllegalStateException("nothing to sweep in " + from);
        return r;
    }

    /** A URL comes back as it is; a file is kept and served under /image/. */
    private JsonObject image(JsonObject in, String base) {
        if (in.has("image")) return json("url", text(in, "image"));
        String name = hex(8) + "-" + text(in, "fileName").replaceAll("[^\\w.-]", "_");
        images.put(name, Base64.getDecoder().decode(text(in, "fileBase64")));
        return json("url", base + "/image/" + name);
    }

    /** Moves amount between two ledger entries, null being outside it. */
    private BigDecimal move(String from, String to, BigDecimal amount) {
        // Nothing here checks that the from entry holds amount, so an entry can drop below zero,
        // where a transfer on a real chain that exceeds the balance fails instead.
        if (from != null) ledger.put(from, get(from).subtract(amount));
        if (to != null) ledger.put(to, get(to).add(amount));
        return amount;
    }

    private BigDecimal get(String entry) { return ledger.getOrDefault(entry, BigDecimal.ZERO); }

    /** Tokens left on the curve once it raised this much ETH. */
    private static BigDecimal curve(BigDecimal raised) { return PRODUCT.divide(raised.add(BigDecimal.ONE), 0, RoundingMode.DOWN); }

    private Session session(String id) {
        if (!sessions.containsKey(id)) throw new NoSuchElementException("unknown session " + id);
        return sessions.get(id);
    }

    /** In this stand-in a wallet's address is the last 20 bytes of its key. */
    private static String addressOf(String key) { return "0x" + key.substring(Math.max(0, key.length() - 40)); }

    private static String hex(int bytes) {
        return (UUID.randomUUID() + "" + UUID.randomUUID()).replace("-", "").substring(0, 2 * bytes);
    }

    private static String text(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    private static String plain(BigDecimal d) { return d.stripTrailingZeros().toPlainString(); }

    /** Keys and values in turn; amounts become decimal strings. */
    private static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1] instanceof BigDecimal d ? plain(d) : kv[i + 1]));
        return o;
    }
}
