// Stand-in for Mojang Brigadier's com.mojang.brigadier.CommandDispatcher.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/**
 * The command tree and its runner. A line is split at spaces; from the root each word must match a usable literal
 * child or parse as a usable argument child (literals tried first, then arguments in order, backtracking on
 * failure); the command of the node the line ends on runs.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> target = parse(root, reader, source, arguments);
        if (target == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        }
        return target.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Returns the node with a command where the whole rest of the line is consumed, or null. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            return node.getCommand() != null && node != root ? node : null;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                return null;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> attempt = new LinkedHashMap<>(arguments);
            try {
                if (child.isLiteral()) {
                    if (!reader.readUnquotedString().equals(child.getName())) {
                        continue;
                    }
                } else {
                    attempt.put(child.getName(), child.getType().parse(reader));
                }
                CommandNode<S> found = parse(child, reader, source, attempt);
                if (found != null) {
                    arguments.clear();
                    arguments.putAll(attempt);
                    return found;
                }
            } catch (CommandSyntaxException e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        reader.setCursor(start);
        if (firstError != null) {
            throw firstError;
        }
        return null;
    }
}
