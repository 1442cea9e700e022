// Stand-in for Create's com.simibubi.create.compat.jei.category.animations.AnimatedCrushingWheels: the animated crushing wheels drawable; draws nothing.
package com.simibubi.create.compat.jei.category.animations;

public class AnimatedCrushingWheels extends AnimatedKinetics {
}
