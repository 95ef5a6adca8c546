/*
 * Runs the token-launch sequence for one stored session, with every result shown through Chat.
 * createSession saves the new wallet in Config and starts polling. onTick, called once per client
 * tick, checks the balance until the wallet is funded. launch then records the token address,
 * after which sweep, sell and tokenStatus act on it. The static flags are shared by all methods:
 * busy blocks overlapping create, launch and sell requests and pauses polling. Callbacks run on
 * HTTP threads and read Config again, or use the copy taken before the request.
 */
package dev.error.mclaunch;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.Base64;

import net.minecraft.ChatFormatting;

/** Drives the launch state machine: session, funding polls, preview, launch, sweep. */
public class LaunchFlow {
    /**
     * Set by startPolling. Cleared when a funded reply arrives, by launch and reset, or when no
     * session id is stored.
     */
    private static boolean polling = false;
    /**
     * Each guarded request clears it at the start of its callback, so an error reply also unblocks
     * the next command.
     */
    private static boolean busy = false;
    /**
     * Counts ticks since the last balance request; it restarts at zero on each request and on
     * startPolling.
     */
    private static int tick = 0;
    private static final int POLL_EVERY_TICKS = 60; // ~3s

    public static boolean isPolling() { return polling; }

    /**
     * Missing or JSON-null keys give "", so chat shows a blank rather than "null" and callers can
     * test isEmpty.
     */
    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /**
     * Missing, null or unparseable values all count as false, so a malformed "funded" never ends
     * polling.
     */
    private static boolean bool(JsonObject o, String k) {
        try { return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean(); } catch (Exception e) { return false; }
    }

    /**
     * Missing or non-numeric values give 0, which tokenStatus shows as 0.0%.
     */
    private static double dbl(JsonObject o, String k) {
        try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0; } catch (Exception e) { return 0; }
    }

    /**
     * meta is the form data; it is sent as the request body and later read again for the name and
     * symbol.
     */
    public static void createSession(JsonObject meta) {
        if (busy) { Chat.warn("Hold on, still working on the last request."); return; }
        busy = true;
        Chat.info("Creating dev wallet…");
        Api.post("/session", meta).thenAccept(r -> {
            busy = false;
            if (r.has("error")) {
                Chat.error(str(r, "error"));
                Chat.info("Backend: " + Config.get().backendUrl + " — check your internet, then try /launch again.");
                return;
            }
            // A new session clears the token address and reuse id, so launch's already-launched
            // check does not block the new wallet.
            Config c = Config.get();
            c.sessionId = str(r, "sessionId");
            c.devAddress = str(r, "address");
            c.lastPrivateKey = str(r, "privateKey");
            c.tokenAddress = "";
            c.reuseSessionId = "";
            c.tokenName = str(meta, "name");
            c.tokenSymbol = str(meta, "symbol");
            // Saving here keeps the private key even if the game closes before funding.
            c.save();
            LaunchScreen.clearDraft();

            Chat.ok("Dev wallet ready for " + c.tokenName + " ($" + c.tokenSymbol + ")");
            if (!str(r, "image").isEmpty()) Chat.link("Token image:", str(r, "image"));
            Chat.copyable("Address:", c.devAddress, ChatFormatting.WHITE);
            Chat.copyable("Private key:", c.lastPrivateKey, ChatFormatting.LIGHT_PURPLE);
            Chat.warn("Send at least " + str(r, "minEth") + " ETH on Robinhood Chain (chain 4663) to that address.");
            Chat.info("Launch fee is " + str(r, "launchFeeEth") + " ETH; the rest (minus gas) becomes your dev buy.");
            Chat.info("I'll tell you when it lands.");
            startPolling();
        });
    }

    public static void startPolling() {
        polling = true;
        tick = 0;
    }

    public static void stopPolling() { polling = false; }

    /**
     * Example: with polling on and not busy, ticks 1 to 59 return early; on tick 60 the counter
     * resets and one balance request goes out.
     */
    public static void onTick() {
        if (!polling || busy) return;
        if (++tick < POLL_EVERY_TICKS) return;
        tick = 0;
        String id = Config.get().sessionId;
        // Without a session id there is nothing to poll, so polling stops itself.
        if (id.isEmpty()) { polling = false; return; }
        Api.get("/session/" + id + "/balance").thenAccept(r -> {
            if (r.has("error")) return; // silent: don't spam if the backend hiccups
            // A reply that lands after a launch or reset stopped polling is dropped.
            if (polling && bool(r, "funded")) {
                polling = false;
                Chat.ok("Funded ✓  " + str(r, "eth") + " ETH in the dev wallet.");
                Chat.command("Launch now:", "/launch go");
                Chat.info("Or /launch go <eth> to set a specific dev-buy amount, /launch preview to see what you'd get.");
            }
        });
    }

    /**
     * A one-shot check. Once a token exists it also reports graduation progress. Otherwise it
     * restarts polling if the wallet is still unfunded and polling had stopped.
     */
    public static void status() {
        Config c = Config.get();
        if (c.sessionId.isEmpty()) { Chat.info("No session. Type /launch to start one."); return; }
        Api.get("/session/" + c.sessionId + "/balance").thenAccept(r -> {
            if (r.has("error")) { Chat.error(str(r, "error")); return; }
            Chat.info(c.tokenName + " ($" + c.tokenSymbol + ")  dev wallet " + c.devAddress);
            Chat.info("Balance " + str(r, "eth") + " ETH  |  status: " + str(r, "status")
                + (bool(r, "funded") ? "  |  funded ✓" : "  |  needs ≥ " + str(r, "minEth") + " ETH"));
            if (!c.tokenAddress.isEmpty()) tokenStatus(c.tokenAddress);
            else if (!bool(r, "funded") && !polling) startPolling();
        });
    }

    /**
     * A null devBuyEth leaves the amount out of the body for the server to choose. A tokensOut of
     * "0" skips the token line.
     */
    public static void preview(String devBuyEth) {
        Config c = Config.get();
        if (c.sessionId.isEmpty()) { Chat.info("No session. Type /launch to start one."); return; }
        JsonObject body = new JsonObject();
        if (devBuyEth != null) body.addProperty("devBuyEth", devBuyEth);
        Chat.info("Simulating launch…");
        Api.post("/session/" + c.sessionId + "/preview", body).thenAccept(r -> {
            if (r.has("error")) { Chat.error("Simulation failed: " + str(r, "error")); return; }
            Chat.ok("Simulation OK (" + str(r, "mode") + ")");
            Chat.info("Fee " + str(r, "launchFeeEth") + " ETH + dev buy " + str(r, "devBuyEth")
                + " ETH + gas ≈ " + str(r, "gasCostEth") + " ETH");
            if (!"0".equals(str(r, "tokensOut"))) {
                Chat.info("Dev buy gets ≈ " + tokens(str(r, "tokensOut")) + " " + c.tokenSymbol
                    + " → " + str(r, "recipient"));
            }
            Chat.info("Wallet has " + str(r, "balanceEth") + " ETH — "
                + (bool(r, "funded") ? "enough ✓" : "not enough yet"));
        });
    }

    /**
     * The checks run in order: a session exists, no token launched yet, and no request in flight.
     * Polling stops so a late funded reply cannot prompt another launch.
     */
    public static void launch(String devBuyEth) {
        Config c = Config.get();
        if (c.sessionId.isEmpty()) { Chat.info("No session. Type /launch to start one."); return; }
        if (!c.tokenAddress.isEmpty()) {
            Chat.warn("This session already launched " + c.tokenAddress + ". /launch reset to start a new one.");
            return;
        }
        if (busy) { Chat.warn("Already launching."); return; }
        busy = true;
        polling = false;
        Chat.info("Launching on pons… (this takes a few seconds)");
        JsonObject body = new JsonObject();
        if (devBuyEth != null) body.addProperty("devBuyEth", devBuyEth);
        Api.post("/session/" + c.sessionId + "/launch", body).thenAccept(r -> {
            busy = false;
            if (r.has("error")) {
                Chat.error("Launch failed: " + str(r, "error"));
                Chat.info("Fix the issue and run /launch go again.");
                return;
            }
            // Saving the token address makes later launch calls refuse until reset clears it.
            c.tokenAddress = str(r, "token");
            c.save();
            Chat.ok("Token launched!  " + c.tokenName + " ($" + c.tokenSymbol + ")");
            if (r.has("devBuyEth")) {
                Chat.info("Dev buy: " + str(r, "devBuyEth") + " ETH → " + tokens(str(r, "tokensOut"))
                    + " " + c.tokenSymbol + " sent to " + str(r, "recipient"));
            }
            Chat.copyable("Token:", c.tokenAddress, ChatFormatting.WHITE);
            Chat.link("pons:", str(r, "url"));
            Chat.link("Explorer:", str(r, "explorer"));
            // If the recipient is the dev wallet, the bought tokens stay there — point that out and give a sweep command.
            boolean toDevWallet = str(r, "recipient").equalsIgnoreCase(c.devAddress);
            if (toDevWallet) {
                Chat.warn("Your " + c.tokenSymbol + " is in the dev wallet, not your own wallet.");
                Chat.command("Move it to your wallet now:", "/launch sweep <your 0x address>");
            } else {
                Chat.command("Get leftover ETH back:", "/launch sweep <your 0x address>");
            }
        });
    }

    public static void tokenStatus(String token) {
        Api.get("/token/" + token).thenAccept(r -> {
            if (r.has("error")) { Chat.error(str(r, "error")); return; }
            // progress is a fraction; for example 0.4567 becomes 45.67 and prints as "45.7%".
            double p = dbl(r, "progress") * 100;
            boolean g = bool(r, "graduated");
            Chat.info(String.format("Graduation: %.1f%%  (%s / %s ETH raised)%s",
                p, str(r, "raisedEth"), str(r, "thresholdEth"), g ? "  — graduated ✓" : ""));
            Chat.link("pons:", "https://www.ponsfamily.com/launchpad/" + token);
        });
    }

    /**
     * Takes one of three paths. With neither a session nor a key it stops. With only a key it uses
     * sweepWithKey. Otherwise it asks the server to sweep the session and may fall back to the
     * key.
     */
    public static void sweep(String to) {
        Config c = Config.get();
        if (c.sessionId.isEmpty() && c.lastPrivateKey.isEmpty()) { Chat.info("No session."); return; }
        Chat.info("Sweeping leftover ETH and tokens to " + to + "…");
        if (c.sessionId.isEmpty()) { sweepWithKey(to); return; }
        JsonObject b = new JsonObject();
        b.addProperty("to", to);
        Api.post("/session/" + c.sessionId + "/sweep", b).thenAccept(r -> {
            // If the server-side sweep fails, fall back to the locally stored private key.
            if (r.has("error") && !c.lastPrivateKey.isEmpty() && !str(r, "error").contains("nothing to sweep")) {
                sweepWithKey(to);
                return;
            }
            sweptResult(r);
        });
    }

    /**
     * Sends the stored key with the destination, and adds the token address only once a launch has
     * been recorded.
     */
    private static void sweepWithKey(String to) {
        Config c = Config.get();
        if (c.lastPrivateKey.isEmpty()) {
            Chat.error("No dev wallet key stored. Use /launch key on the machine that created it."); return;
        }
        JsonObject kb = new JsonObject();
        kb.addProperty("privateKey", c.lastPrivateKey);
        kb.addProperty("to", to);
        if (!c.tokenAddress.isEmpty()) kb.addProperty("token", c.tokenAddress);
        Api.post("/sweep", kb).thenAccept(LaunchFlow::sweptResult);
    }

    /**
     * The token and ETH parts are reported separately, and either may be missing. A reply with
     * neither and no error prints nothing.
     */
    private static void sweptResult(JsonObject r) {
        Config c = Config.get();
        if (r.has("error")) { Chat.error(str(r, "error")); return; }
        if (r.has("tokens") && r.get("tokens").isJsonObject()) {
            JsonObject t = r.getAsJsonObject("tokens");
            Chat.ok("Sent " + tokens(str(t, "amount")) + " " + c.tokenSymbol + ".");
            Chat.link("Tx:", "https://robinhoodchain.blockscout.com/tx/" + str(t, "hash"));
        }
        if (r.has("eth") && r.get("eth").isJsonObject()) {
            JsonObject e = r.getAsJsonObject("eth");
            Chat.ok("Sent " + str(e, "eth") + " ETH.");
            Chat.link("Tx:", "https://robinhoodchain.blockscout.com/tx/" + str(e, "hash"));
        }
    }

    /** Upload a local image file (or pass a URL straight through) and pre-fill the hosted URL in the launch form. */
    public static void image(String pathOrUrl) {
        // A null body means imageBody has already reported the problem in chat.
        JsonObject b = imageBody(pathOrUrl);
        if (b == null) return; // imageBody already chatted the error
        Chat.info("Uploading image…");
        Api.post("/image", b).thenAccept(r -> {
            if (r.has("error")) { Chat.error(str(r, "error")); return; }
            Chat.link("Image ready:", str(r, "url"));
            LaunchScreen.setDraftImage(str(r, "url"));
            Chat.info("It's pre-filled in the /launch form.");
        });
    }

    /** Build the /image request body for a URL (passed straight through) or a local file. */
    static JsonObject imageBody(String pathOrUrl) {
        // Strips one surrounding quote at each end, so a pasted "C:\pics\a.png" in quotes becomes
        // C:\pics\a.png.
        String s = pathOrUrl.trim().replaceAll("^[\"']|[\"']$", "");
        JsonObject b = new JsonObject();
        // Addresses starting with http, https or ipfs, in any case, are sent unchanged under
        // "image" with no file access.
        if (s.matches("(?i)^(https?://|ipfs://).*")) { b.addProperty("image", s); return b; }
        Path p = Path.of(s);
        if (!Files.isRegularFile(p)) { Chat.error("Image file not found: " + s); return null; }
        String name = p.getFileName().toString().toLowerCase();
        // The extension is checked on the lowercased name, so A.PNG passes, while the original
        // name is what gets sent.
        if (!name.matches(".*\\.(png|jpe?g|gif|webp)$")) { Chat.error("Image must be .png .jpg .gif or .webp"); return null; }
        try {
            byte[] bytes = Files.readAllBytes(p);
            // The limit is 4 × 1024 × 1024 = 4,194,304 bytes. The message uses whole megabytes, so
            // a 5.9 MB file shows as 5.
            if (bytes.length > 4 * 1024 * 1024) { Chat.error("Image is " + (bytes.length / 1024 / 1024) + " MB, max 4 MB"); return null; }
            b.addProperty("fileName", p.getFileName().toString());
            // Base64 makes the request body about a third larger than the file.
            b.addProperty("fileBase64", Base64.getEncoder().encodeToString(bytes));
            return b;
        } catch (IOException e) {
            Chat.error("Could not read image: " + e.getMessage());
            return null;
        }
    }

    /** Sell some of this session's token on the curve. body: { percent?, simulate? } */
    public static void sell(String percent, boolean simulate) {
        // Needs both a session and a launched token. A null percent is left out of the body, and
        // the progress message then says 100%.
        Config c = Config.get();
        if (c.sessionId.isEmpty() || c.tokenAddress.isEmpty()) {
            Chat.info("No launched token in this session."); return;
        }
        if (busy) { Chat.warn("Hold on, still working on the last request."); return; }
        JsonObject b = new JsonObject();
        if (percent != null) b.addProperty("percent", percent);
        if (simulate) b.addProperty("simulate", true);
        busy = true;
        Chat.info(simulate ? "Quoting sell…" : "Selling " + (percent == null ? "100" : percent) + "% of " + c.tokenSymbol + " on the curve…");
        Api.post("/session/" + c.sessionId + "/sell", b).thenAccept(r -> {
            busy = false;
            if (r.has("error")) { Chat.error("Sell failed: " + str(r, "error")); return; }
            // A quote only reports the expected return; nothing is sold and no transaction link is
            // shown.
            if (simulate) {
                Chat.ok("Selling " + tokens(str(r, "tokensIn")) + " " + c.tokenSymbol + " would return ≈ " + str(r, "quoteOutEth") + " ETH");
                return;
            }
            Chat.ok("Sold " + tokens(str(r, "tokensIn")) + " " + c.tokenSymbol + " for ≈ " + str(r, "quoteOutEth") + " ETH. Dev wallet now has " + str(r, "ethAfter") + " ETH.");
            Chat.link("Tx:", "https://robinhoodchain.blockscout.com/tx/" + str(r, "sellHash"));
        });
    }

    /** Reuse the dev wallet currently loaded for the next launch. */
    public static void reuse() {
        // Marks the loaded session for reuse; createSession clears this mark once a new session is
        // created.
        Config c = Config.get();
        if (c.sessionId.isEmpty()) {
            Chat.info("No session to reuse. Type /launch to start one.");
            return;
        }
        c.reuseSessionId = c.sessionId;
        c.save();
        Chat.ok("Next /launch will reuse dev wallet " + c.devAddress + ".");
        Chat.command("Open the form:", "/launch");
    }

    public static void reset() {
        Config c = Config.get();
        // The key is shown before clearing because the save below overwrites the only stored copy.
        if (!c.lastPrivateKey.isEmpty()) {
            Chat.warn("Last dev wallet (save this if it still holds anything):");
            Chat.copyable("Address:", c.devAddress, ChatFormatting.WHITE);
            Chat.copyable("Private key:", c.lastPrivateKey, ChatFormatting.LIGHT_PURPLE);
        }
        c.sessionId = ""; c.devAddress = ""; c.tokenAddress = ""; c.lastPrivateKey = "";
        c.reuseSessionId = "";
        c.tokenName = ""; c.tokenSymbol = "";
        c.save();
        // Stopping polling also makes any balance reply still in flight be ignored.
        polling = false;
        Chat.info("Session cleared. Type /launch to start a new one.");
    }

    /** Shows the stored dev wallet, as reset() does before clearing it. */
    public static void key() {
        // Prints nothing beyond a notice when no key is stored, even if an address remains.
        Config c = Config.get();
        if (c.lastPrivateKey.isEmpty()) { Chat.info("No dev wallet key stored."); return; }
        Chat.copyable("Address:", c.devAddress, ChatFormatting.WHITE);
        Chat.copyable("Private key:", c.lastPrivateKey, ChatFormatting.LIGHT_PURPLE);
    }

    /** 18-decimal raw amount → grouped whole-token string, for display. */
    private static String tokens(String raw) {
        // Example: "1500000000000000000000" moves 18 places to 1500 and formats as "1,500"
        // (grouping follows the default locale). Fractions are cut off. Non-numeric input,
        // including "", or values beyond the long range return the raw text.
        try {
            BigDecimal d = new BigDecimal(raw).movePointLeft(18);
            return NumberFormat.getIntegerInstance().format(d.setScale(0, RoundingMode.DOWN).longValueExact());
        }
        catch (Exception e) { return raw; }
    }
}
