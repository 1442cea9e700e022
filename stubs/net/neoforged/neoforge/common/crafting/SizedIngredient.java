// Stand-in for NeoForge's net.neoforged.neoforge.common.crafting.SizedIngredient: an ingredient with a count.
package net.neoforged.neoforge.common.crafting;

import net.minecraft.world.item.crafting.Ingredient;

public final class SizedIngredient {
    private final Ingredient ingredient;
    private final int count;

    public SizedIngredient(Ingredient ingredient, int count) {
        if (count <= 0) throw new IllegalArgumentException("Size must be positive");
        this.ingredient = ingredient;
        this.count = count;
    }

    public Ingredient ingredient() { return ingredient; }

    public int count() { return count; }
}
