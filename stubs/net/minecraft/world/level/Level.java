// Stand-in for Minecraft's net.minecraft.world.level.Level: a world, with its recipes and registries.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;

public class Level {
    private final RecipeManager recipeManager;
    private final RegistryAccess registryAccess;

    public Level(RecipeManager recipeManager, RegistryAccess registryAccess) {
        this.recipeManager = recipeManager;
        this.registryAccess = registryAccess;
    }

    public RecipeManager getRecipeManager() { return recipeManager; }

    public RegistryAccess registryAccess() { return registryAccess; }
}
