// Stands in for the game's Font, which EditBox takes; nothing is drawn.
package net.minecraft.client.gui;

public class Font { }
