/*
 * Immutable bundle of graphics, font, mouse position and the studio and card origins, handed to a
 * handler's renderCustomTooltips hook. It can also carry the editor screen.
 */
package com.vallelia.modules.api;

public class StudioTooltipContext {
    public final net.minecraft.client.gui.GuiGraphics guiGraphics;
    public final net.minecraft.client.gui.Font font;
    public final int mouseX;
    public final int mouseY;
    public final int studioX;
    public final int topPos;
    public final int cardX;
    public final int cardY;
    /**
     * Null when built with the eight-argument constructor, so handlers must check it before use.
     */
    public final com.vallelia.client.screen.KubeJSEditorScreen screen;

    /**
     * Omits the screen and delegates with null in its place.
     */
    public StudioTooltipContext(net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.client.gui.Font font, int mouseX, int mouseY, int studioX, int topPos, int cardX, int cardY) {
        this(guiGraphics, font, mouseX, mouseY, studioX, topPos, cardX, cardY, null);
    }

    public StudioTooltipContext(net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.client.gui.Font font, int mouseX, int mouseY, int studioX, int topPos, int cardX, int cardY, com.vallelia.client.screen.KubeJSEditorScreen screen) {
        this.guiGraphics = guiGraphics;
        this.font = font;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.studioX = studioX;
        this.topPos = topPos;
        this.cardX = cardX;
        this.cardY = cardY;
        this.screen = screen;
    }
}
