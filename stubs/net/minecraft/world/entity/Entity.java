// Stand-in for Minecraft's net.minecraft.world.entity.Entity: a thing in the world; as a command source it ignores feedback.
package net.minecraft.world.entity;

import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;

public class Entity implements CommandSource {
    @Override
    public void sendSystemMessage(Component message) {}

    @Override
    public boolean acceptsSuccess() { return false; }

    @Override
    public boolean acceptsFailure() { return false; }
}
