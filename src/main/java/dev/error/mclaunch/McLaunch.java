/*
 * Hooks the mod into the client: a tick listener polls LaunchFlow every client tick, and one
 * /launch command tree sends each subcommand's text to a LaunchFlow method through run, except
 * bare /launch, which opens LaunchScreen on the client's executor.
 */
package dev.error.mclaunch;

import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

/** Client entrypoint: registers the /launch commands and the tick that drives the funding watch. */
public class McLaunch implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Registered once at start-up; the listener ignores the client it is given and calls the
        // static LaunchFlow.onTick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> LaunchFlow.onTick());
        // Subcommands with an optional value go through optional(); sweep needs one word, and
        // image takes the rest of the line so a path with spaces arrives whole. sell and quote
        // share LaunchFlow.sell, quote passing true.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(literal("launch")
            .executes(ctx -> run(() -> Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreen(new LaunchScreen()))))
            .then(optional("go", "eth", LaunchFlow::launch))
            .then(optional("preview", "eth", LaunchFlow::preview))
            .then(literal("status").executes(ctx -> run(LaunchFlow::status)))
            .then(literal("sweep").then(argument("address", word())
                .executes(ctx -> run(() -> LaunchFlow.sweep(getString(ctx, "address"))))))
            .then(literal("image").then(argument("pathOrUrl", greedyString())
                .executes(ctx -> run(() -> LaunchFlow.image(getString(ctx, "pathOrUrl"))))))
            .then(optional("sell", "percent", percent -> LaunchFlow.sell(percent, false)))
            .then(optional("quote", "percent", percent -> LaunchFlow.sell(percent, true)))
            .then(literal("reuse").executes(ctx -> run(LaunchFlow::reuse)))
            .then(literal("reset").executes(ctx -> run(LaunchFlow::reset)))
            .then(literal("key").executes(ctx -> run(LaunchFlow::key)))));
    }

    /** "/launch name" gives the flow null; "/launch name value" gives it the value. */
    private static LiteralArgumentBuilder<FabricClientCommandSource> optional(String name, String arg, Consumer<String> flow) {
        // The value is passed on as text, unchecked; turning "0.5" or "50" into a number is left
        // to the flow.
        return literal(name).executes(ctx -> run(() -> flow.accept(null)))
            .then(argument(arg, word()).executes(ctx -> run(() -> flow.accept(getString(ctx, arg)))));
    }

    /**
     * Reports SINGLE_SUCCESS whatever the flow did, so any feedback has to come from the flow
     * itself; an exception from flow.run still reaches the dispatcher.
     */
    private static int run(Runnable flow) {
        flow.run();
        return Command.SINGLE_SUCCESS;
    }
}
