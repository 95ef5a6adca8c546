// Stands in for Brigadier's ArgumentBuilder: a node of the command tree, matched from the left.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    protected abstract T getThis();

    /** Takes this node's part from input and returns the rest, or null when it does not match. */
    protected abstract String match(String input, Map<String, Object> arguments);

    public int run(String rest, Map<String, Object> arguments) throws CommandSyntaxException {
        if (rest.isEmpty()) {
            if (command == null) throw new CommandSyntaxException("Incomplete command");
            return command.run(new CommandContext<>(arguments));
        }
        for (ArgumentBuilder<S, ?> child : children) {
            String left = child.match(rest, arguments);
            if (left != null) return child.run(left, arguments);
        }
        throw new CommandSyntaxException("Unknown command: " + rest);
    }
}
