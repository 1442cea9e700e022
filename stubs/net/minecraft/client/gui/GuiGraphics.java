// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: the drawing surface of screens; draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public GuiGraphics(Minecraft minecraft) {
    }

    public PoseStack pose() { return pose; }

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public void flush() {}

    public void fill(int minX, int minY, int maxX, int maxY, int color) {}

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    public void enableScissor(int minX, int minY, int maxX, int maxY) {}

    public void disableScissor() {}

    // Returns the x where the text ends, as the game does (one more for the shadow).
    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text == null ? 0 : x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {}

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {}

    public void blit(ResourceLocation atlas, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite, float red, float green, float blue, float alpha) {}

    public void renderItem(ItemStack stack, int x, int y) {}

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {}

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {}

    public void renderComponentTooltip(Font font, List<Component> tooltip, int mouseX, int mouseY) {}
}
