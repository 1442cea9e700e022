// Stand-in for Create's com.simibubi.create.compat.jei.category.animations.AnimatedBlazeBurner: the animated blaze burner drawable at a heat level; draws nothing.
package com.simibubi.create.compat.jei.category.animations;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

public class AnimatedBlazeBurner extends AnimatedKinetics {
    private BlazeBurnerBlock.HeatLevel heatLevel;

    public AnimatedBlazeBurner withHeat(BlazeBurnerBlock.HeatLevel heatLevel) {
        this.heatLevel = heatLevel;
        return this;
    }
}
