// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a named player with an inventory; keeps the chat messages it gets.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final List<Component> messages = new ArrayList<>();

    public Player(String name) {
        this.name = name;
    }

    public Component getName() { return Component.literal(name); }

    public Inventory getInventory() { return inventory; }

    @Override
    public void sendSystemMessage(Component message) { messages.add(message); }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    /** Shows a message in chat (or above the hotbar); kept with the others. */
    public void displayClientMessage(Component message, boolean overlay) { messages.add(message); }

    /** The messages this player got so far, in order, for the host to print. */
    public List<Component> getReceivedMessages() { return Collections.unmodifiableList(messages); }
}
