// Stand-in for Create's com.simibubi.create.compat.jei.category.animations.AnimatedMixer: the animated mixer drawable; draws nothing.
package com.simibubi.create.compat.jei.category.animations;

public class AnimatedMixer extends AnimatedKinetics {
}
