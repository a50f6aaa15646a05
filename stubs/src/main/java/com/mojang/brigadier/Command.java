// Stand-in for Mojang Brigadier's com.mojang.brigadier.Command.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command does when its node is reached; returns a result count. */
@FunctionalInterface
public interface Command<S> {
    /**
     * Brigadier's SINGLE_SUCCESS constant is absent here.
     */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
