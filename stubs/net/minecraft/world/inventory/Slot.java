// Stand-in for Minecraft's net.minecraft.world.inventory.Slot: one place of a menu, holding an item stack.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public abstract class Slot {
    public abstract ItemStack getItem();

    public boolean hasItem() { return !getItem().isEmpty(); }
}
