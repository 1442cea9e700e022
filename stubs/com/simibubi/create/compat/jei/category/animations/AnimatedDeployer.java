// Stand-in for Create's com.simibubi.create.compat.jei.category.animations.AnimatedDeployer: the animated deployer drawable; draws nothing.
package com.simibubi.create.compat.jei.category.animations;

public class AnimatedDeployer extends AnimatedKinetics {
}
