// Stands in for the game's MutableComponent: its text and what is appended; styles are applied and not drawn.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private String text;
    MutableComponent(String text) { this.text = text; }
    public MutableComponent withStyle(ChatFormatting format) { return this; }

    public MutableComponent withStyle(UnaryOperator<Style> style) {
        style.apply(Style.EMPTY);
        return this;
    }

    public MutableComponent append(Component sibling) {
        text += sibling.getString();
        return this;
    }

    public MutableComponent copy() { return new MutableComponent(text); }

    @Override
    public String getString() { return text; }
}
