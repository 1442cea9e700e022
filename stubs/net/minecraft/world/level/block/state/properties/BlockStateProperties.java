// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties: the block state properties the code sets.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final Property<Direction.Axis> AXIS = new Property<>("axis");

    private BlockStateProperties() {}
}
