// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: a fluid type.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

public class Fluid {
    private FluidType fluidType;

    public Holder<Fluid> builtInRegistryHolder() { return BuiltInRegistries.FLUID.wrapAsHolder(this); }

    /** NeoForge's extension: the fluid's type, named fluid_type.<namespace>.<path> after its registry id. */
    public FluidType getFluidType() {
        if (fluidType == null) {
            ResourceLocation id = BuiltInRegistries.FLUID.getKey(this);
            fluidType = new FluidType("fluid_type." + id.getNamespace() + "." + id.getPath());
        }
        return fluidType;
    }

    @Override
    public String toString() { return BuiltInRegistries.FLUID.getKey(this).toString(); }
}
