// Stand-in for Minecraft's net.minecraft.commands.Commands: the server's command dispatcher; runs a typed command line and reports errors to its source.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line (with or without its leading '/'), telling the source what went wrong. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage()));
            int at = Math.min(e.getInput().length(), e.getCursor());
            MutableComponent context = Component.empty().withStyle(ChatFormatting.GRAY);
            if (at > 10) context.append("...");
            context.append(e.getInput().substring(Math.max(0, at - 10), at));
            if (at < e.getInput().length()) context.append(Component.literal(e.getInput().substring(at)).withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
            // Unlike the game, this context line has no click action that suggests the command
            // back to the player.
            source.sendFailure(context.append(Component.literal("<--[HERE]").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC)));
        } catch (Exception e) {
            // The game also logs the exception and shows its message on hover; here only fixed
            // text is sent.
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}
