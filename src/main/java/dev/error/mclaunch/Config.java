package dev.error.mclaunch;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Settings and the current session, kept in config/mclaunch.json so they survive a restart. */
public class Config {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("mclaunch.json");
    private static Config instance;

    public String backendUrl = "http://localhost:8787";
    public String apiKey = "";
    public String sessionId = "", devAddress = "", lastPrivateKey = "", tokenAddress = "", reuseSessionId = "";
    public String tokenName = "", tokenSymbol = "";

    /** Loads the file once; an absent or unreadable one gives the defaults, and absent keys keep theirs. */
    public static synchronized Config get() {
        if (instance != null) return instance;
        try { instance = GSON.fromJson(Files.readString(FILE), Config.class); } catch (Exception e) { }
        if (instance == null) instance = new Config();
        return instance;
    }

    public void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(this));
        } catch (IOException e) {
            Chat.error("Could not save " + FILE + ": " + e.getMessage());
        }
    }
}
