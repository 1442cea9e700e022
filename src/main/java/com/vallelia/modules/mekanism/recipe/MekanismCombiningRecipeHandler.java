/*
 * Describes the Combiner recipe to the recipe editor: an item input on top, a second item input
 * below it and one item output to the right, with no fluid or chemical tanks. The slot getters
 * hold the layout, and both renderStudio and updateWidgetVisibility call them, so moving a slot
 * there also moves its drawn frame, its empty-slot label and its count widgets. renderStudio reads
 * the stacks from the render context on each call. generateKubeJSScript reads the saved model and
 * writes one ValleLia.mekanism line, or nothing when the top input is blank.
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

public class MekanismCombiningRecipeHandler implements IRecipeTypeHandler {
    @Override public String getRecipeTypeId() { return "mekanism:combining"; }
    @Override public String getDisplayName() { return "Combiner (Combining)"; }
    @Override public String getActionName() { return "combining"; }
    @Override public String getCategoryGroup() { return "Mekanism: Processing"; }

    @Override
    public int getMaxInputs() { return 2; } // Primary Input (Top) + Extra Input (Bottom)

    /**
     * If the registry gives null or air for the Combiner id, or the lookup throws, cobblestone is
     * returned instead, so the category always gets a non-air icon.
     */
    @Override
    public ItemStack getIconStack() {
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:combiner"));
            if (item != null && item != Items.AIR) {
                return new ItemStack(item);
            }
        } catch (Exception ignored) {}
        return new ItemStack(Items.COBBLESTONE);
    }

    /**
     * Positions are offsets from a card origin 4 px right of screenX and 38 px below topPos;
     * studioWidth and imageHeight do not affect the result, and any index other than 1 maps to the
     * top slot. Example: screenX 100 and topPos 20 give a card at (104, 58), the top slot at (148,
     * 78) and the bottom slot at (148, 116), leaving an 18 px gap between them for the small
     * arrow.
     */
    @Override
    public Rect2i getInputSlotArea(int index, int screenX, int topPos, int studioWidth, int imageHeight) {
        int cardX = screenX + 4;
        int cardY = topPos + 38;
        if (index == 1) {
            return new Rect2i(cardX + 44, cardY + 58, 20, 20); // Extra Input (Bottom)
        }
        return new Rect2i(cardX + 44, cardY + 20, 20, 20); // Primary Input (Top)
    }

    /**
     * The output row at cardY + 38 is exactly midway between the top input at +20 and the bottom
     * input at +58.
     */
    @Override
    public Rect2i getOutputItemSlotArea(int screenX, int topPos, int studioWidth, int imageHeight) {
        int cardX = screenX + 4;
        int cardY = topPos + 38;
        return new Rect2i(cardX + 106, cardY + 38, 20, 20);
    }

    /**
     * Returns an empty rectangle for every index because this machine has no fluid or chemical
     * tanks.
     */
    @Override
    public Rect2i getFluidInputSlotArea(int index, int screenX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int index, int screenX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    /**
     * Slot frames come from the getters fed with studioX and topPos, while the progress arrow is
     * placed from ctx.cardX and ctx.cardY; the two line up only when the context's card origin
     * equals studioX + 4, topPos + 38.
     */
    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        // 1. Input Slot (Top)
        Rect2i in0 = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, in0.getX(), in0.getY(), 0xFF992222);
        // Index 0 is read without a length check, so the context must supply at least one stack;
        // items are drawn 2 px inside the 20 px frame, and renderItemDecorations adds the count
        // overlay.
        if (!ctx.gridSlots[0].isEmpty()) {
            g.renderItem(ctx.gridSlots[0], in0.getX() + 2, in0.getY() + 2);
            g.renderItemDecorations(font, ctx.gridSlots[0], in0.getX() + 2, in0.getY() + 2);
        } else {
            g.drawString(font, "§8In", in0.getX() + 4, in0.getY() + 6, 0xFF888888);
        }

        // 2. Extra Input Slot (Bottom)
        MekanismAnimationRenderer.renderUpArrow(g, in0.getX() + 7, in0.getY() + 22); // Small arrow below the primary input
        Rect2i in1 = getInputSlotArea(1, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, in1.getX(), in1.getY(), 0xFFAA8822);
        // The length check lets a context with a single grid slot still render, showing the Bind
        // prompt here.
        if (ctx.gridSlots.length > 1 && !ctx.gridSlots[1].isEmpty()) {
            g.renderItem(ctx.gridSlots[1], in1.getX() + 2, in1.getY() + 2);
            g.renderItemDecorations(font, ctx.gridSlots[1], in1.getX() + 2, in1.getY() + 2);
        } else {
            g.drawString(font, "§eBind", in1.getX() + 1, in1.getY() + 6, 0xFFEEAA22);
        }

        // 3. Progress Arrow
        MekanismAnimationRenderer.renderMekanismArrow(g, cardX + 70, cardY + 44, 32);

        // 4. Output Slot
        Rect2i out0 = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, out0.getX(), out0.getY(), 0xFF224499);
        if (!ctx.outputSlot.isEmpty()) {
            g.renderItem(ctx.outputSlot, out0.getX() + 2, out0.getY() + 2);
            g.renderItemDecorations(font, ctx.outputSlot, out0.getX() + 2, out0.getY() + 2);
        } else {
            g.drawString(font, "§8Out", out0.getX() + 1, out0.getY() + 6, 0xFF888888);
        }
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        // The widget context carries the card origin, so subtracting 4 and 38 cancels the getter's
        // own offsets and gives the same rectangles renderStudio draws. Example: cardX 104 and
        // cardY 58 put the top slot at (148, 78) and its count row at y 62, with minus at 131, box
        // at 145 and plus at 173, each 2 px apart and ending 2 px above the slot.
        Rect2i in0 = getInputSlotArea(0, cardX - 4, cardY - 38, 0, 0);
        if (ctx.inputCountMinusButton != null) {
            ctx.inputCountMinusButton.setPosition(in0.getX() - 17, in0.getY() - 16);
            ctx.inputCountMinusButton.setWidth(12);
            ctx.inputCountMinusButton.setHeight(14);
            ctx.inputCountMinusButton.visible = true;
        }
        if (ctx.inputCountBox != null) {
            ctx.inputCountBox.setPosition(in0.getX() - 3, in0.getY() - 16);
            ctx.inputCountBox.setWidth(26);
            ctx.inputCountBox.setHeight(14);
            ctx.inputCountBox.setVisible(true);
        }
        if (ctx.inputCountPlusButton != null) {
            ctx.inputCountPlusButton.setPosition(in0.getX() + 25, in0.getY() - 16);
            ctx.inputCountPlusButton.setWidth(12);
            ctx.inputCountPlusButton.setHeight(14);
            ctx.inputCountPlusButton.visible = true;
        }

        // The secondary count row starts 22 px below the bottom slot's top, 2 px under its 20 px
        // frame.
        Rect2i in1 = getInputSlotArea(1, cardX - 4, cardY - 38, 0, 0);
        if (ctx.secondaryCountMinusButton != null) {
            ctx.secondaryCountMinusButton.setPosition(in1.getX() - 17, in1.getY() + 22);
            ctx.secondaryCountMinusButton.setWidth(12);
            ctx.secondaryCountMinusButton.setHeight(14);
            ctx.secondaryCountMinusButton.visible = true;
        }
        if (ctx.secondaryCountBox != null) {
            ctx.secondaryCountBox.setPosition(in1.getX() - 3, in1.getY() + 22);
            ctx.secondaryCountBox.setWidth(26);
            ctx.secondaryCountBox.setHeight(14);
            ctx.secondaryCountBox.setVisible(true);
        }
        if (ctx.secondaryCountPlusButton != null) {
            ctx.secondaryCountPlusButton.setPosition(in1.getX() + 25, in1.getY() + 22);
            ctx.secondaryCountPlusButton.setWidth(12);
            ctx.secondaryCountPlusButton.setHeight(14);
            ctx.secondaryCountPlusButton.visible = true;
        }

        // The output count row starts 23 px below the output slot's top, one pixel lower than the
        // secondary row.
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
     * Builds one chained call in this order: output item and count, the top input with its count,
     * an optional inputExtra for the bottom slot, then the id. A blank output becomes
     * minecraft:diamond_ore and a count of zero or less becomes 1; input counts are written as
     * stored. Example: slots 'a' x2 and 'b' x1, output 'c' x1, id 'x' give
     * ValleLia.mekanism(event, 'combining', 'c', 1).input('a', 2).inputExtra('b',
     * 1).id('x').register().
     */
    @Override
    public void generateKubeJSScript(StringBuilder sb, EditorRecipeModel model, String output, String id) {
        String in1 = model.getSlotItem(0);
        int in1c = model.getSlotCount(0);
        String in2 = model.getSlotItem(1);
        int in2c = model.getSlotCount(1);

        if (in1 == null || in1.trim().isEmpty()) return;
        String outItem = model.getOutputItem() != null && !model.getOutputItem().trim().isEmpty() ? model.getOutputItem().trim() : "minecraft:diamond_ore";
        int outCount = model.getOutputCount() > 0 ? model.getOutputCount() : 1;

        sb.append(String.format("    ValleLia.mekanism(event, 'combining', '%s', %d).input('%s', %d)", outItem, outCount, in1.trim(), in1c));
        // When the bottom slot is null or blank, the inputExtra call is left out entirely instead
        // of being written with an empty id.
        if (in2 != null && !in2.trim().isEmpty()) {
            sb.append(String.format(".inputExtra('%s', %d)", in2.trim(), in2c));
        }
        sb.append(String.format(".id('%s').register()\n\n", id));
    }
}
