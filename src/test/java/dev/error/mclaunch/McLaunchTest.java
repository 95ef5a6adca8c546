/*
 * Drives the mod as a player would, with one backend, one host and the single cached Config shared
 * by every test: type feeds each line to the host and ticks once, and await keeps ticking until
 * chat holds a text, dropping chat through that line so each later await sees only newer lines.
 * Every test begins with /launch reset, and the helpers form, fund and launch build on one another
 * to bring a session to each stage before a test checks it.
 */
package dev.error.mclaunch;

import static org.junit.jupiter.api.Assertions.*;

import backend.Backend;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.main.Main;

/** Each job as a player runs it in the example host, against the backend stand-in; then the rules they rest on. */
class McLaunchTest {
    static final String MY_WALLET = "0x" + "1".repeat(40);
    static List<String> chat;
    static Config config;

    /** The backend's URL is read from config/mclaunch.json. */
    @BeforeAll
    static void start() throws Exception {
        int port = Backend.start(0).getAddress().getPort();
        Files.createDirectories(Path.of("config"));
        // Written before the host starts and before Config.get first runs, because Config reads
        // the file once and caches the result.
        Files.writeString(Path.of("config/mclaunch.json"), "{\"backendUrl\": \"http://localhost:" + port + "/\"}");
        Main.start();
        chat = Minecraft.getInstance().player.chat;
        // The instance the mod itself uses, so tests read and change its fields directly.
        config = Config.get();
    }

    @BeforeEach
    void reset() {
        type("/launch reset");
        await("Session cleared");
    }

    static void type(String... lines) {
        for (String line : lines) {
            Main.type(line);
            Main.tick();
        }
    }

    /** Ticks until a chat line holds text; returns it and drops the chat up to it. */
    static String await(String text) {
        // At most 400 ticks with a 10 ms pause after each, about four seconds, before failing.
        for (int tick = 0; tick < 400; tick++, LockSupport.parkNanos(10_000_000)) {
            Main.tick();
            // Scans from the oldest line, so the first match wins; a text expected twice needs two
            // awaits.
            for (int i = 0; i < chat.size(); i++) {
                if (!chat.get(i).contains(text)) continue;
                String line = chat.get(i);
                chat.subList(0, i + 1).clear();
                return line;
            }
        }
        return fail("no chat line with " + text + " in " + chat);
    }

    static void form() {
        type("/launch", "1 Coin", "2 CN", "4");
        await("Dev wallet ready for Coin ($CN)");
    }

    static void fund(String eth) {
        // Credits the dev wallet through the backend's /fund; join waits for the reply. The single
        // quotes and bare key pass because JsonParser.parseString reads leniently.
        Api.post("/fund", JsonParser.parseString("{address: '" + config.devAddress + "', eth: " + eth + "}").getAsJsonObject()).join();
    }

    static void launch() {
        form();
        fund("1");
        type("/launch go 0.5");
        await("Token launched!  Coin ($CN)");
    }

    @Test
    void formCreatesDevWallet() {
        // The later awaits succeed only if the name typed before esc came back as a draft, since
        // the backend rejects a blank name.
        type("/launch", "1 Coin", "esc", "/launch", "2 CN", "3 https://img/coin.png", "4");
        await("Token image: https://img/coin.png");
        assertEquals("[launch] Address: " + config.devAddress, await("Address: 0x"));
    }

    @Test
    void fundingWatchSaysFunded() {
        form();
        fund("0.01");
        await("Funded ✓  0.01 ETH in the dev wallet.");
    }

    @Test
    void statusShowsSessionThenToken() {
        launch();
        type("/launch status");
        await("status: launched");
        // 0.5 ETH raised of the 4 ETH threshold: 0.5 / 4 = 0.125, shown as 12.5%.
        await("Graduation: 12.5%  (0.5 / 4 ETH raised)");
    }

    @Test
    void previewSimulates() {
        form();
        fund("1");
        type("/launch preview 0.5");
        await("dev buy 0.5 ETH");
        await("Wallet has 1 ETH — enough ✓");
    }

    @Test
    void goLaunchesWithDevBuy() {
        launch();
        await("Dev buy: 0.5 ETH");
        assertEquals("[launch] Token: " + config.tokenAddress, await("Token: 0x"));
    }

    @Test
    void sweepSendsTokensAndEth() {
        launch();
        type("/launch sweep " + MY_WALLET);
        await("CN.");
        // The wallet held 1 ETH and spent 0.001 fee, 0.0005 gas and the 0.5 dev buy, leaving 1 -
        // 0.5015 = 0.4985.
        await("Sent 0.4985 ETH.");
    }

    @Test
    void imageUploadFillsForm() throws Exception {
        type("/launch image " + Files.write(Path.of("coin.png"), new byte[] {1}).toAbsolutePath());
        // 22 is the length of "[launch] Image ready: ", so what remains is the URL.
        String url = await("Image ready: ").substring(22);
        type("/launch");
        // Widget 2 is the image box, third after name and symbol in LaunchScreen.init.
        assertEquals(url, ((EditBox) Minecraft.getInstance().screen.widgets.get(2)).getValue());
        type("esc");
    }

    @Test
    void sellAndQuote() {
        launch();
        type("/launch quote 50");
        await("would return ≈ 0.");
        type("/launch sell");
        // Selling every token gives back exactly the 0.5 ETH raised, since curve(0.5) plus the
        // tokens bought is exactly 1e27, so ethOut = 0.5 - 1 + 1 = 0.5, and 0.4985 + 0.5 = 0.9985;
        // the quote before it moved nothing.
        await("Dev wallet now has 0.9985 ETH.");
    }

    @Test
    void reuseKeepsDevWallet() {
        form();
        String address = config.devAddress;
        type("/launch reuse");
        await("Next /launch will reuse dev wallet " + address);
        form();
        assertEquals(address, config.devAddress);
    }

    @Test
    void resetShowsKeyFirst() {
        form();
        String key = config.lastPrivateKey;
        type("/launch reset");
        await("Private key: " + key);
        await("Session cleared");
        assertEquals("", config.sessionId);
    }

    @Test
    void keyShowsStoredWallet() {
        type("/launch key");
        await("No dev wallet key stored.");
        form();
        type("/launch key");
        await("Private key: " + config.lastPrivateKey);
    }

    @Test
    void sessionIsSaved() throws Exception {
        form();
        String saved = Files.readString(Path.of("config/mclaunch.json"));
        assertTrue(saved.contains(config.lastPrivateKey) && saved.contains(config.backendUrl));
    }

    @Test
    void apiRepliesAlwaysCarryErrors() throws Exception {
        // Answers every request with status 418 and a body equal to the X-Api-Key header, or {}
        // when none is sent, so each assert below chooses the body Api gets.
        HttpServer odd = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        odd.createContext("/", ex -> {
            byte[] body = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("X-Api-Key"), "{}").getBytes();
            ex.sendResponseHeaders(418, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        odd.start();
        String backend = config.backendUrl;
        config.backendUrl = "http://localhost:" + odd.getAddress().getPort();
        try {
            assertEquals("{\"error\":\"HTTP 418\"}", Api.get("/").join().toString());
            config.apiKey = "{key: 1}";
            // A JSON body keeps its fields and gains the error beside them.
            assertEquals("{\"key\":1,\"error\":\"HTTP 418\"}", Api.get("/").join().toString());
            config.apiKey = "k";
            // The body k is not a JSON object, so only a generic error remains.
            assertEquals("bad response (HTTP 418)", Api.get("/").join().get("error").getAsString());
            odd.stop(0);
            assertTrue(Api.get("/").join().get("error").getAsString().startsWith("backend unreachable"));
        } finally {
            // The Config instance is shared, so both fields go back for later tests.
            config.backendUrl = backend;
            config.apiKey = "";
        }
    }

    @Test
    void imageBodyChecksWhatItSends() throws Exception {
        assertEquals("HTTPS://img/a.png", LaunchFlow.imageBody("'HTTPS://img/a.png'").get("image").getAsString());
        Path png = Files.write(Path.of("a.PNG"), new byte[] {1});
        assertEquals("a.PNG", LaunchFlow.imageBody("\"" + png.toAbsolutePath() + "\"").get("fileName").getAsString());
        assertNull(LaunchFlow.imageBody("missing.png"));
        await("Image file not found: missing.png");
        assertNull(LaunchFlow.imageBody(Files.write(Path.of("a.txt"), new byte[1]).toString()));
        await("Image must be .png .jpg .gif or .webp");
        assertNull(LaunchFlow.imageBody(Files.write(Path.of("big.png"), new byte[4 * 1024 * 1024 + 1]).toString()));
        await("Image is 4 MB, max 4 MB");
    }

    @Test
    void guardsSayWhyNothingHappens() {
        type("/launch go");
        await("No session. Type /launch to start one.");
        type("/launch", "1", "4");
        await("token name and symbol are required");
        form();
        type("/launch sweep " + MY_WALLET);
        await("nothing to sweep");
        fund("1");
        type("/launch go");
        await("Token launched!");
        type("/launch go");
        await("This session already launched " + config.tokenAddress);
    }

    @Test
    void sweepFallsBackToStoredKey() {
        form();
        fund("1");
        // An id the backend does not know; the sweep still succeeds, and with no launch it sends
        // the whole 1 ETH.
        config.sessionId = "gone";
        type("/launch sweep " + MY_WALLET);
        await("Sent 1 ETH.");
    }
}
