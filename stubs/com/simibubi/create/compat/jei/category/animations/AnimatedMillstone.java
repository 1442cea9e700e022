// Stand-in for Create's com.simibubi.create.compat.jei.category.animations.AnimatedMillstone: the animated millstone drawable; draws nothing.
package com.simibubi.create.compat.jei.category.animations;

public class AnimatedMillstone extends AnimatedKinetics {
}
