// Stand-in for Brigadier's com.mojang.brigadier.tree.LiteralCommandNode: one word of the command tree, with its requirement, command and children.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public class LiteralCommandNode<S> {
    private final String literal;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, LiteralCommandNode<S>> children = new LinkedHashMap<>();

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        this.literal = literal;
        this.command = command;
        this.requirement = requirement;
    }

    public String getLiteral() { return literal; }

    public Command<S> getCommand() { return command; }

    public boolean canUse(S source) { return requirement.test(source); }

    public LiteralCommandNode<S> getChild(String name) { return children.get(name); }

    /** Adds a child; a child of the same name is merged into the one already there. */
    public void addChild(LiteralCommandNode<S> node) {
        LiteralCommandNode<S> existing = children.get(node.literal);
        if (existing == null) {
            children.put(node.literal, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        for (LiteralCommandNode<S> child : node.children.values()) existing.addChild(child);
    }
}
