// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: a tree of literal commands; execute walks a typed line word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the merged node; Brigadier returns the newly built one.
        return root.getChild(node.getLiteral());
    }

    /** Runs the command the words of the line name, if the source may use each node on the way. */
    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralCommandNode<S> node = root;
        int cursor = 0;
        for (String word : input.split(" ", -1)) {
            LiteralCommandNode<S> child = node.getChild(word);
            if (child == null || !child.canUse(source)) {
                throw new CommandSyntaxException(node == root ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command", input, cursor);
            }
            node = child;
            cursor += word.length() + 1;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
