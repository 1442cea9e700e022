// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: a fluid type.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

public class Fluid {
    public Holder<Fluid> builtInRegistryHolder() { return BuiltInRegistries.FLUID.wrapAsHolder(this); }

    public boolean isSame(Fluid other) { return this == other; }

    @Override
    public String toString() { return BuiltInRegistries.FLUID.getKey(this).toString(); }
}
