// Stand-in for Mojang Brigadier's com.mojang.brigadier.arguments.ArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one argument value from the command line. */
@FunctionalInterface
public interface ArgumentType<T> {
    /**
     * Brigadier's suggestion and example methods are absent here.
     */
    T parse(StringReader reader) throws CommandSyntaxException;
}
