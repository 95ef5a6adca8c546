// Stands in for the game's Screen: a title and its widgets, with no rendering.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * Draws nothing, and init ignores the height it is given, unlike the game's Screen, which keeps
 * both width and height.
 */
public class Screen {
    public final Component title;
    public final List<Object> widgets = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font = new Font();
    protected int width;
    protected Screen(Component title) { this.title = title; }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        widgets.clear();
        init();
    }

    protected void init() { }

    protected <T> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void onClose() { minecraft.setScreen(null); }
    public void removed() { }
}
