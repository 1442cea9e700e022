// Stand-in for Create's com.simibubi.create.compat.jei.category.animations.AnimatedPress: the animated mechanical press drawable (flat or over a basin); draws nothing.
package com.simibubi.create.compat.jei.category.animations;

public class AnimatedPress extends AnimatedKinetics {
    private final boolean basin;

    public AnimatedPress(boolean basin) {
        this.basin = basin;
    }
}
