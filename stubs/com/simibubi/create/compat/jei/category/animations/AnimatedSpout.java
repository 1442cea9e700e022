// Stand-in for Create's com.simibubi.create.compat.jei.category.animations.AnimatedSpout: the animated spout drawable, with the fluids it pours; draws nothing.
package com.simibubi.create.compat.jei.category.animations;

import java.util.List;

import net.neoforged.neoforge.fluids.FluidStack;

public class AnimatedSpout extends AnimatedKinetics {
    private List<FluidStack> fluids = List.of();

    public AnimatedSpout withFluids(List<FluidStack> fluids) {
        this.fluids = fluids;
        return this;
    }
}
