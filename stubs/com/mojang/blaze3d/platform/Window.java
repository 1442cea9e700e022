// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: the game window, of a fixed size at GUI scale 1.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
