// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager: the recipes the game loaded, by id.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    /** Puts in the given recipes in place of the ones held, as the game does when recipes are (re)loaded or synced. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byName.clear();
        for (RecipeHolder<?> holder : recipes) {
            if (byName.putIfAbsent(holder.id(), holder) != null) throw new IllegalStateException("Duplicate recipe ignored with ID " + holder.id());
        }
    }

    public Collection<RecipeHolder<?>> getRecipes() { return Collections.unmodifiableCollection(byName.values()); }
}
