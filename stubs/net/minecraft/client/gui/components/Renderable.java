// Stand-in for Minecraft's net.minecraft.client.gui.components.Renderable: something a screen renders each frame.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}
