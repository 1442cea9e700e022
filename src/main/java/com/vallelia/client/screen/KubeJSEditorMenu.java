package com.vallelia.client.screen;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Menu behind {@link KubeJSEditorScreen}. The editor is client-only and keeps its own ghost slots,
 * so the menu has no type, no slots and nothing to move.
 */
public class KubeJSEditorMenu extends AbstractContainerMenu {

    public KubeJSEditorMenu(int containerId, Inventory playerInventory) {
        // No menu type is given: the editor keeps its own ghost slots, so nothing here looks the
        // type up.
        super(null, containerId);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots, shift-click has nothing to move and always yields an empty stack.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always valid, since the menu holds nothing tied to a block or to distance.
        return true;
    }
}
