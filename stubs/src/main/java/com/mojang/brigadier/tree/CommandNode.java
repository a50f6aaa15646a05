// Stand-in for Mojang Brigadier's com.mojang.brigadier.tree.CommandNode.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

/** A node of the command tree: a literal word or a typed argument, who may use it, what runs there, children. */
public class CommandNode<S> {
    private final String name;
    @Nullable
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    @Nullable
    private final Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, @Nullable ArgumentType<?> type, Predicate<S> requirement, @Nullable Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    /** Null for a literal. */
    @Nullable
    public ArgumentType<?> getType() {
        return type;
    }

    public boolean isLiteral() {
        return type == null;
    }

    @Nullable
    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children;
    }

    @Nullable
    public CommandNode<S> getChild(String name) {
        for (CommandNode<S> child : children) {
            if (child.name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    /** Adds a child; a literal or argument with the same name is merged into the existing one. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = getChild(node.name);
        // Merges only when both are literals or both are arguments, unlike Brigadier, which merges
        // any child of the same name; here a literal and an argument may share a name.
        if (existing != null && existing.isLiteral() == node.isLiteral()) {
            for (CommandNode<S> grandchild : node.children) {
                existing.addChild(grandchild);
            }
            if (node.command != null) {
                // Takes the new node's requirement as well as its command, while Brigadier's merge
                // sets only the command and keeps the existing requirement.
                children.set(children.indexOf(existing), existing.withCommand(node.command, node.requirement));
            }
            return;
        }
        children.add(node);
        children.sort((a, b) -> Boolean.compare(b.isLiteral(), a.isLiteral()));
    }

    private CommandNode<S> withCommand(Command<S> newCommand, Predicate<S> newRequirement) {
        CommandNode<S> copy = new CommandNode<>(name, type, newRequirement, newCommand);
        copy.children.addAll(children);
        return copy;
    }
}
