// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe: a recipe's type, ingredients and result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface Recipe<I extends RecipeInput> {
    ItemStack getResultItem(HolderLookup.Provider registries);

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    RecipeType<?> getType();
}
