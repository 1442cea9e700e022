// Stand-in for Minecraft's net.minecraft.world.item.alchemy.PotionContents: the potion a stack holds.
package net.minecraft.world.item.alchemy;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PotionContents(Optional<Holder<Potion>> potion) {
    /** The colour of a potion without effects (the stand-in potions have none). */
    public static final int BASE_POTION_COLOR = -13083194;

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion));
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    /**
     * Ignores the potion; the game mixes its effects' colours.
     */
    public static int getColor(Holder<Potion> potion) { return BASE_POTION_COLOR; }
}
