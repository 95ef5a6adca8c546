// Stands in for Brigadier's LiteralArgumentBuilder: one fixed word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) { this.literal = literal; }
    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    @Override
    protected LiteralArgumentBuilder<S> getThis() { return this; }

    /**
     * Real Brigadier matches in the LiteralCommandNode from build(); this stub matches here.
     */
    @Override
    protected String match(String input, Map<String, Object> arguments) {
        Map.Entry<String, String> word = StringArgumentType.word().parse(input);
        return word.getKey().equals(literal) ? word.getValue() : null;
    }
}
