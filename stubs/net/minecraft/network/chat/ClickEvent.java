// Stands in for the game's ClickEvent: the three actions the mod's chat lines carry.
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record CopyToClipboard(String value) implements ClickEvent { }
    record OpenUrl(URI uri) implements ClickEvent { }
    record SuggestCommand(String command) implements ClickEvent { }
}
