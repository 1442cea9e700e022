// Stand-in for Minecraft's net.minecraft.world.item.crafting.SmithingRecipe: a smithing table recipe.
package net.minecraft.world.item.crafting;

public interface SmithingRecipe extends Recipe<RecipeInput> {
    @Override
    default RecipeType<?> getType() { return RecipeType.SMITHING; }
}
