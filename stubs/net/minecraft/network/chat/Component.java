// Stands in for the game's chat Component: plain text only.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }
    String getString();
}
