package dev.error.mclaunch;

import java.net.URI;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

/** Chat output helpers — a consistent "[launch]" prefix, colored text, and clickable addresses/links. */
public class Chat {
    private static final MutableComponent PREFIX = Component.literal("[launch] ").withStyle(ChatFormatting.DARK_AQUA);

    /**
     * Messages sent while no player exists, such as at the title screen, are dropped when the
     * queued task runs.
     */
    public static void send(Component msg) {
        // API callbacks complete on other threads; hop to the game thread for chat.
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            // PREFIX is copied because append() mutates the component. Appending to the shared
            // instance would pile every message onto the prefix.
            if (mc.player != null) mc.player.sendSystemMessage(PREFIX.copy().append(msg));
        });
    }

    public static void info(String s) { send(Component.literal(s).withStyle(ChatFormatting.GRAY)); }
    public static void ok(String s) { send(Component.literal(s).withStyle(ChatFormatting.GREEN)); }
    public static void warn(String s) { send(Component.literal(s).withStyle(ChatFormatting.GOLD)); }
    public static void error(String s) { send(Component.literal(s).withStyle(ChatFormatting.RED)); }

    /** "Label value" where value is clickable → copies it to the clipboard. */
    public static void copyable(String label, String value, ChatFormatting color) {
        // Clicking copies the bare value without the label, so addresses and keys paste cleanly.
        MutableComponent v = Component.literal(value).withStyle(s -> s
            .withColor(color).withUnderlined(true)
            .withClickEvent(new ClickEvent.CopyToClipboard(value))
            .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to copy"))));
        send(Component.literal(label + " ").withStyle(ChatFormatting.GRAY).append(v));
    }

    /** "Label url" where the url is clickable → opens in the browser. */
    public static void link(String label, String url) {
        // URI.create throws on a malformed url before anything is queued for chat.
        MutableComponent v = Component.literal(url).withStyle(s -> s
            .withColor(ChatFormatting.AQUA).withUnderlined(true)
            .withClickEvent(new ClickEvent.OpenUrl(URI.create(url)))
            .withHoverEvent(new HoverEvent.ShowText(Component.literal("Open in browser"))));
        send(Component.literal(label + " ").withStyle(ChatFormatting.GRAY).append(v));
    }

    /** A clickable suggested command. */
    public static void command(String label, String cmd) {
        // SuggestCommand only fills the chat box and does not run the command. Placeholders such
        // as "<your 0x address>" can then be edited first.
        MutableComponent v = Component.literal(cmd).withStyle(s -> s
            .withColor(ChatFormatting.YELLOW)
            .withClickEvent(new ClickEvent.SuggestCommand(cmd))
            .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to fill in"))));
        send(Component.literal(label + " ").withStyle(ChatFormatting.GRAY).append(v));
    }
}
