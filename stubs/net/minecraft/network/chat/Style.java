// Stands in for the game's Style: accepts what the mod sets; nothing is drawn.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style EMPTY = new Style();

    public Style withColor(ChatFormatting color) { return this; }
    public Style withUnderlined(Boolean underlined) { return this; }
    public Style withClickEvent(ClickEvent event) { return this; }
    public Style withHoverEvent(HoverEvent event) { return this; }
}
