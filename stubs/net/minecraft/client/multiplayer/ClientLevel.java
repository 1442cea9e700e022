// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's world, with its recipes and registries.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(RecipeManager recipeManager, RegistryAccess registryAccess) {
        super(recipeManager, registryAccess);
    }
}
