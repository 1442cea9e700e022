// Stand-in for Create's com.simibubi.create.compat.jei.category.animations.AnimatedCrafter: the animated crafter drawable; draws nothing.
package com.simibubi.create.compat.jei.category.animations;

public class AnimatedCrafter extends AnimatedKinetics {
}
