// Stands in for Brigadier's StringArgumentType: one word, or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

import java.util.Map;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }
    public static StringArgumentType word() { return new StringArgumentType(false); }
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public Map.Entry<String, String> parse(String input) {
        // Any text before a space; Brigadier's word() allows only letters, digits and _-.+
        String[] parts = greedy ? new String[] {input} : input.split(" ", 2);
        return Map.entry(parts[0], parts.length > 1 ? parts[1] : "");
    }
}
