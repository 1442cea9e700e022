/*
 * Describes the Crusher to the recipe editor: one item input and one item output on the same row,
 * with a progress arrow between them and no fluid or chemical tanks. renderStudio and
 * updateWidgetVisibility both take positions from the slot getters, so moving the output slot also
 * moves its count widgets. Stacks are drawn without renderItemDecorations, so no count overlay
 * appears on them. generateKubeJSScript writes one ValleLia.mekanism line, or nothing when the
 * input is blank.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.modules.mekanism.client.MekanismAnimationRenderer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MekanismCrushingRecipeHandler implements IRecipeTypeHandler {
    @Override public String getRecipeTypeId() { return "mekanism:crushing"; }
    @Override public String getDisplayName() { return "Crusher (Crushing)"; }
    @Override public String getActionName() { return "crushing"; }
    @Override public String getCategoryGroup() { return "Mekanism: Processing"; }

    @Override
    public int getMaxInputs() { return 1; }

    /**
     * Returns gravel when the registry gives null or air for the Crusher id or the lookup throws.
     */
    @Override
    public ItemStack getIconStack() {
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:crusher"));
            if (item != null && item != Items.AIR) {
                return new ItemStack(item);
            }
        } catch (Exception ignored) {}
        return new ItemStack(Items.GRAVEL);
    }

    /**
     * Every index gives the same slot, and both slots sit at cardY + 38 from a card origin of
     * screenX + 4, topPos + 38. Example: screenX 0 and topPos 0 put the input at (50, 76) and the
     * output at (110, 76).
     */
    @Override
    public Rect2i getInputSlotArea(int index, int screenX, int topPos, int studioWidth, int imageHeight) {
        int cardX = screenX + 4;
        int cardY = topPos + 38;
        return new Rect2i(cardX + 46, cardY + 38, 20, 20);
    }

    @Override
    public Rect2i getOutputItemSlotArea(int screenX, int topPos, int studioWidth, int imageHeight) {
        int cardX = screenX + 4;
        int cardY = topPos + 38;
        return new Rect2i(cardX + 106, cardY + 38, 20, 20);
    }

    /**
     * Both fluid getters return an empty rectangle for any index, since this machine has no tanks.
     */
    @Override
    public Rect2i getFluidInputSlotArea(int index, int screenX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int index, int screenX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        // 1. Input Slot
        Rect2i in0 = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, in0.getX(), in0.getY(), 0xFF992222);
        // Index 0 is read without a length check, so the context must supply at least one stack;
        // only the item itself is drawn, with no count overlay.
        if (!ctx.gridSlots[0].isEmpty()) {
            g.renderItem(ctx.gridSlots[0], in0.getX() + 2, in0.getY() + 2);
        } else {
            g.drawString(font, "§8In", in0.getX() + 4, in0.getY() + 6, 0xFF888888);
        }

        // 2. Progress Arrow
        MekanismAnimationRenderer.renderMekanismArrow(g, cardX + 72, cardY + 44, 28);

        // 3. Output Slot
        Rect2i out0 = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, out0.getX(), out0.getY(), 0xFF224499);
        if (!ctx.outputSlot.isEmpty()) {
            g.renderItem(ctx.outputSlot, out0.getX() + 2, out0.getY() + 2);
        } else {
            g.drawString(font, "§8Out", out0.getX() + 2, out0.getY() + 6, 0xFF888888);
        }
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        // Passing cardX - 4 and cardY - 38 cancels the getter's card offsets and gives the same
        // output rectangle that renderStudio draws. Example: with the output at (110, 76), the row
        // sits at y 99, 3 px below the slot, with minus at 93, box at 107 and plus at 135, each 2
        // px apart.
        Rect2i out0 = getOutputItemSlotArea(cardX - 4, cardY - 38, 0, 0);
        if (ctx.countMinusButton != null) {
            ctx.countMinusButton.setPosition(out0.getX() - 17, out0.getY() + 23);
            ctx.countMinusButton.setWidth(12);
            ctx.countMinusButton.setHeight(14);
            ctx.countMinusButton.visible = true;
        }
        if (ctx.countBox != null) {
            ctx.countBox.setPosition(out0.getX() - 3, out0.getY() + 23);
            ctx.countBox.setWidth(26);
            ctx.countBox.setHeight(14);
            ctx.countBox.setVisible(true);
        }
        if (ctx.countPlusButton != null) {
            ctx.countPlusButton.setPosition(out0.getX() + 25, out0.getY() + 23);
            ctx.countPlusButton.setWidth(12);
            ctx.countPlusButton.setHeight(14);
            ctx.countPlusButton.visible = true;
        }
    }

    /**
     * Reads only the item id of slot 0, so the input carries no count. A blank output becomes
     * mekanism:dust_iron and a non-positive count becomes 2, so leaving the output empty yields
     * two iron dust. Example: input 'a', nothing else set, id 'x' gives ValleLia.mekanism(event,
     * 'crushing', 'mekanism:dust_iron', 2).input('a').id('x').register().
     */
    @Override
    public void generateKubeJSScript(StringBuilder sb, EditorRecipeModel model, String output, String id) {
        String in = model.getSlot(0);
        if (in == null || in.trim().isEmpty()) return;
        String outItem = model.getOutputItem() != null && !model.getOutputItem().trim().isEmpty() ? model.getOutputItem().trim() : "mekanism:dust_iron";
        int outCount = model.getOutputCount() > 0 ? model.getOutputCount() : 2;

        sb.append(String.format("    ValleLia.mekanism(event, 'crushing', '%s', %d).input('%s').id('%s').register()\n\n",
            outItem, outCount, in.trim(), id));
    }
}
