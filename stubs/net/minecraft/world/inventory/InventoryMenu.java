// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: the player's own inventory menu, and the block atlas id.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
        // Ignores its arguments and adds none of the game's crafting, armour, inventory or offhand
        // slots.
        super(null, 0);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return true; }
}
