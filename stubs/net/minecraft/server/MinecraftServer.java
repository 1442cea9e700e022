// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the server, with its commands; as a command source it is the console and keeps what it is told.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class MinecraftServer implements CommandSource {
    private final Commands commands = new Commands();
    private final List<Component> consoleMessages = new ArrayList<>();

    public Commands getCommands() { return commands; }

    /** The console's command source, at the operator level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    @Override
    public void sendSystemMessage(Component message) { consoleMessages.add(message); }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    /** What the console was told so far, in order, for the host to print. */
    public List<Component> getConsoleMessages() { return Collections.unmodifiableList(consoleMessages); }
}
