// Stands in for the game's ChatFormatting: the colours the mod uses.
package net.minecraft;

public enum ChatFormatting { AQUA, DARK_AQUA, GOLD, GRAY, GREEN, LIGHT_PURPLE, RED, WHITE, YELLOW }
