// Stands in for the game and Fabric Loader: starts the mod, ticks, prints chat and takes typed lines.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Runs the mod without the game. It creates each client entrypoint listed in fabric.mod.json, and
 * command listeners then register with a null build context, unlike Fabric API, which passes a
 * real one. It then ticks every 50 ms on its own thread. Each typed line is queued for a later
 * tick, 100 ms after the one before; type runs commands or fills and presses widgets by number,
 * and show prints the current screen whenever it changes.
 */
public class Main {
    private static final CommandDispatcher<FabricClientCommandSource> COMMANDS = new CommandDispatcher<>();
    private static Screen shown;

    public static void main(String[] args) throws ReflectiveOperationException {
        start();
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(Main::tick, 0, 50, TimeUnit.MILLISECONDS);
        // A line is typed two ticks after the last; after the end of input, 3 s let replies arrive.
        new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> {
            Minecraft.getInstance().execute(() -> type(line));
            LockSupport.parkNanos(100_000_000);
        });
        LockSupport.parkNanos(3_000_000_000L);
        System.exit(0);
    }

    /** Calls the client entrypoints that fabric.mod.json names, then lets them register commands. */
    public static void start() throws ReflectiveOperationException {
        JsonElement mod = JsonParser.parseReader(new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json")));
        for (JsonElement entry : mod.getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(COMMANDS, null));
        Minecraft.getInstance().player = new LocalPlayer();
    }

    /** One game tick: queued tasks, then the end-of-tick event. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        mc.runAllTasks();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(mc));
        if (mc.screen != shown && (shown = mc.screen) != null) show();
    }

    /** "/..." runs a command; in a form, "N text" types into box N, "N" presses button N. */
    public static void type(String line) {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.screen;
        try {
            if (line.startsWith("/")) COMMANDS.execute(line.substring(1), new FabricClientCommandSource() { });
            else if (line.equals("esc")) screen.onClose();
            else {
                String[] parts = line.split(" ", 2);
                Object widget = screen.widgets.get(Integer.parseInt(parts[0]) - 1);
                if (widget instanceof Button button) button.onPress();
                else ((EditBox) widget).setValue(parts.length > 1 ? parts[1] : "");
                if (mc.screen == screen) show();
            }
        } catch (CommandSyntaxException e) {
            mc.player.sendSystemMessage(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            mc.player.sendSystemMessage(Component.literal("Type /launch, or in a form: N text, N or esc"));
        }
    }

    private static void show() {
        System.out.println("== " + shown.title.getString() + " ==");
        for (int i = 0; i < shown.widgets.size(); i++) System.out.println((i + 1) + " " + shown.widgets.get(i));
    }
}
