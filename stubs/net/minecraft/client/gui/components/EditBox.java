// Stands in for the game's EditBox: a hint and a value, shown as text.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox {
    private Component hint;
    private String value = "";
    public EditBox(Font font, int x, int y, int width, int height, Component message) { hint = message; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setValue(String value) { this.value = value; }
    public String getValue() { return value; }

    @Override
    public String toString() { return hint.getString() + ": " + value; }
}
