// Stand-in for Minecraft's net.minecraft.world.item.crafting.StonecutterRecipe: one ingredient cut into a result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class StonecutterRecipe implements Recipe<RecipeInput> {
    final String group;
    final Ingredient ingredient;
    final ItemStack result;

    public StonecutterRecipe(String group, Ingredient ingredient, ItemStack result) {
        this.group = group;
        this.ingredient = ingredient;
        this.result = result;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }

    @Override
    public NonNullList<Ingredient> getIngredients() { return NonNullList.of(Ingredient.EMPTY, ingredient); }

    @Override
    public RecipeType<?> getType() { return RecipeType.STONECUTTING; }
}
