// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command, at which permission level, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final CommandSource source;
    private final Entity entity;
    private final int permissionLevel;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Entity entity, int permissionLevel) {
        this(source, entity, permissionLevel, false);
    }

    private CommandSourceStack(CommandSource source, Entity entity, int permissionLevel, boolean silent) {
        this.source = source;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /** The entity running the command; null for the server console. */
    public Entity getEntity() { return entity; }

    public CommandSourceStack withPermission(int level) {
        return level == permissionLevel ? this : new CommandSourceStack(source, entity, level, silent);
    }

    /** The same source, with its feedback (success and failure) no longer sent. */
    public CommandSourceStack withSuppressedOutput() {
        return silent ? this : new CommandSourceStack(source, entity, permissionLevel, true);
    }

    /**
     * allowLogging is ignored here; when it is true, the game also sends the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (source.acceptsSuccess() && !silent) source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure() && !silent) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
