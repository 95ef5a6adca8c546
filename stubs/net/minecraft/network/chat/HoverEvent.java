// Stands in for the game's HoverEvent: the tooltip text the mod's chat lines carry.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent { }
}
