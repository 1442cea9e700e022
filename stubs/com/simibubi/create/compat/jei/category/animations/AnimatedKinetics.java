// Stand-in for Create's com.simibubi.create.compat.jei.category.animations.AnimatedKinetics: base of the animated machine drawables; drawing does nothing here.
package com.simibubi.create.compat.jei.category.animations;

import net.minecraft.client.gui.GuiGraphics;

public abstract class AnimatedKinetics {
    public void draw(GuiGraphics graphics, int xOffset, int yOffset) {
    }
}
