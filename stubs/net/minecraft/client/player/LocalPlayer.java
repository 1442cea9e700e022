// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's own player, with its connection and open menu.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    /**
     * Unlike the game, where the connection is passed in, this builds its own connection around
     * the level.
     */
    public LocalPlayer(ClientLevel level, String name) {
        super(name);
        this.connection = new ClientPacketListener(level);
        this.inventoryMenu = new InventoryMenu(getInventory(), true, this);
        this.containerMenu = inventoryMenu;
    }
}
