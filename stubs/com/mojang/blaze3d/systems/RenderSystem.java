// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: GL render state; here nothing is drawn, so each call does nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void enableDepthTest() {
    }
}
