// Stands in for the game's CommandBuildContext, which the command registration hands on.
package net.minecraft.commands;

public interface CommandBuildContext { }
