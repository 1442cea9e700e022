// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection, which knows the synced recipes and registries.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;

public class ClientPacketListener {
    private final ClientLevel level;

    public ClientPacketListener(ClientLevel level) {
        this.level = level;
    }

    public RecipeManager getRecipeManager() { return level.getRecipeManager(); }

    public RegistryAccess registryAccess() { return level.registryAccess(); }
}
