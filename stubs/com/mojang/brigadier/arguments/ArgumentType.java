// Stands in for Brigadier's ArgumentType.
package com.mojang.brigadier.arguments;

import java.util.Map;

public interface ArgumentType<T> {
    /** The value read from the start of input, with what is left after it. */
    Map.Entry<T, String> parse(String input);
}
