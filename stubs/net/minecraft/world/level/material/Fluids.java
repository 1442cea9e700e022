// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids: the vanilla fluids, registered under their vanilla ids.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Fluids {
    public static final Fluid EMPTY = register("empty");
    public static final Fluid FLOWING_WATER = register("flowing_water");
    public static final Fluid WATER = register("water");
    public static final Fluid FLOWING_LAVA = register("flowing_lava");
    public static final Fluid LAVA = register("lava");

    private static Fluid register(String id) {
        return Registry.register(BuiltInRegistries.FLUID, id, new Fluid());
    }

    private Fluids() {}
}
