/*
 * Immutable bundle of a click's mouse position and button, the studio and card origins, and the
 * editor screen. It is handed to a recipe handler's custom click hook so the handler can hit-test
 * its own areas.
 */
package com.vallelia.modules.api;

public class StudioClickContext {
    public final double mouseX;
    public final double mouseY;
    public final int button;
    public final int studioX;
    public final int topPos;
    public final int cardX;
    public final int cardY;
    public final com.vallelia.client.screen.KubeJSEditorScreen screen;

    public StudioClickContext(double mouseX, double mouseY, int button, int studioX, int topPos, int cardX, int cardY, com.vallelia.client.screen.KubeJSEditorScreen screen) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.button = button;
        this.studioX = studioX;
        this.topPos = topPos;
        this.cardX = cardX;
        this.cardY = cardY;
        this.screen = screen;
    }
}
