// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server, with its op level.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        super(name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    /**
     * Fixed level here; the game checks the server's op list.
     */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /** The source of the commands this player types. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, permissionLevel);
    }
}
