// Stand-in for Minecraft's net.minecraft.commands.CommandSource: who receives the feedback of a command (a player, the server console).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);

    boolean acceptsSuccess();

    boolean acceptsFailure();
}
