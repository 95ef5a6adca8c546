// Stands in for the game's Button: a label and what pressing it does.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Keeps only the label and the press action: bounds ignores its arguments, unlike the game's
 * Button, which takes that position and size.
 */
public class Button {
    private final Component message;
    private final OnPress onPress;

    private Button(Component message, OnPress onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }
    public void onPress() { onPress.onPress(this); }

    @Override
    public String toString() { return "[" + message.getString() + "]"; }

    public interface OnPress { void onPress(Button button); }

    public record Builder(Component message, OnPress onPress) {
        public Builder bounds(int x, int y, int width, int height) { return this; }
        public Button build() { return new Button(message, onPress); }
    }
}
