// Stand-in for Create's com.simibubi.create.compat.jei.category.animations.AnimatedSaw: the animated saw drawable; draws nothing.
package com.simibubi.create.compat.jei.category.animations;

public class AnimatedSaw extends AnimatedKinetics {
}
