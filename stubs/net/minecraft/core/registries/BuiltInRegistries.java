// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the game's registries, filled with the vanilla constants.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Loading this class makes Blocks, Fluids, Items, Potions and RecipeType register their constants;
 * in the game, Bootstrap.bootStrap() fills these registries instead.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Fluid> FLUID = new MappedRegistry<>(Registries.FLUID, ResourceLocation.withDefaultNamespace("empty"));
    public static final Registry<Potion> POTION = new MappedRegistry<>(Registries.POTION, null);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = new MappedRegistry<>(Registries.RECIPE_TYPE, null);

    static {
        // as the game's bootstrap does: the vanilla constants register themselves
        Object[] bootstrap = {Blocks.AIR, Fluids.EMPTY, Items.AIR, Potions.WATER, RecipeType.CRAFTING};
    }

    private BuiltInRegistries() {}
}
