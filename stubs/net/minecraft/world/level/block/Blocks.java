// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the code names.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block CAMPFIRE = register("campfire", new Block());
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block());

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }

    private Blocks() {}
}
