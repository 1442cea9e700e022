/*
 * Describes the Osmium Compressor to the recipe editor: a chemical tank on the left, a single item
 * input, a progress arrow and one item output. The slot and tank getters set the layout that
 * renderStudio draws. updateWidgetVisibility places the amount box and the output-count widgets at
 * fixed card offsets of its own. When no positive chemical amount is set, renderStudio and
 * generateKubeJSScript both fall back to 200, so the preview and the written script agree. The
 * script is one ValleLia.mekanism line and is skipped when the item input is blank.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.modules.api.TankType;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.modules.mekanism.client.MekanismAnimationRenderer;
import com.vallelia.modules.mekanism.util.MekanismChemicalHelper;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MekanismCompressingRecipeHandler implements IRecipeTypeHandler {
    @Override public String getRecipeTypeId() { return "mekanism:compressing"; }
    @Override public String getDisplayName() { return "Osmium Compressor (Compressing)"; }
    @Override public String getActionName() { return "compressing"; }
    @Override public String getCategoryGroup() { return "Mekanism: Chemical & Gas Tier"; }

    @Override
    public int getMaxInputs() { return 1; } // 1 ItemStack; the chemical goes through the tank

    /**
     * Returns an anvil when the registry gives null or air for the Osmium Compressor id or the
     * lookup throws.
     */
    @Override
    public ItemStack getIconStack() {
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:osmium_compressor"));
            if (item != null && item != Items.AIR) {
                return new ItemStack(item);
            }
        } catch (Exception ignored) {}
        return new ItemStack(Items.ANVIL);
    }

    /**
     * Every index maps to the same slot, because there is only one item input; the card origin is
     * screenX + 4, topPos + 38, as in the other getters.
     */
    @Override
    public Rect2i getInputSlotArea(int index, int screenX, int topPos, int studioWidth, int imageHeight) {
        int cardX = screenX + 4;
        int cardY = topPos + 38;
        return new Rect2i(cardX + 66, cardY + 32, 20, 20);
    }

    /**
     * The output sits 54 px right of the input on the same row (66 to 120), leaving room for the
     * arrow between them.
     */
    @Override
    public Rect2i getOutputItemSlotArea(int screenX, int topPos, int studioWidth, int imageHeight) {
        int cardX = screenX + 4;
        int cardY = topPos + 38;
        return new Rect2i(cardX + 120, cardY + 32, 20, 20);
    }

    /**
     * Only index 0 has a tank, 16 px wide and 58 px tall, starting 12 px below the card top, so
     * its span of 12 to 70 covers the item slots' span of 32 to 52.
     */
    @Override
    public Rect2i getFluidInputSlotArea(int index, int screenX, int topPos, int studioWidth, int imageHeight) {
        if (index == 0) {
            int cardX = screenX + 4;
            int cardY = topPos + 38;
            return new Rect2i(cardX + 16, cardY + 12, 16, 58);
        }
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int index, int screenX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    /**
     * Reports CHEMICAL for every index, including indices for which getFluidInputSlotArea gives no
     * area.
     */
    @Override
    public TankType getFluidInputType(int index) {
        return TankType.CHEMICAL;
    }

    @Override
    public String getFluidInputLabel(int index) {
        return "Chemical Input";
    }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        // 1. Gas Tank
        Rect2i tank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // A null or blank fluid id counts as no chemical, and the tank is then drawn with an empty
        // id, amount 0 and colour 0.
        boolean hasGas = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String gasId = hasGas ? ctx.fluidId.trim() : "";
        int chemColor = hasGas ? MekanismChemicalHelper.getChemicalColor(gasId) : 0;
        // A chemical with no positive amount is shown as 200, the same default that
        // generateKubeJSScript writes.
        int amount = hasGas ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 200) : 0;
        MekanismAnimationRenderer.renderTank(g, tank.getX(), tank.getY(), tank.getWidth(), tank.getHeight(), gasId, amount, 1000, chemColor, 0xFF2288AA);
        // The unit label starts at +44, 2 px past the end of the amount box that
        // updateWidgetVisibility places at +4 with width 38, and its y of +77 falls inside that
        // box's 74 to 88 span.
        g.drawString(font, "§7mB", cardX + 44, cardY + 77, 0xFFAAAAAA);

        // 2. Input Slot
        Rect2i in0 = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, in0.getX(), in0.getY(), 0xFF992222);
        // Index 0 is read without a length check, so the context must supply at least one stack.
        if (!ctx.gridSlots[0].isEmpty()) {
            g.renderItem(ctx.gridSlots[0], in0.getX() + 2, in0.getY() + 2);
            g.renderItemDecorations(font, ctx.gridSlots[0], in0.getX() + 2, in0.getY() + 2);
        } else {
            g.drawString(font, "§8In", in0.getX() + 4, in0.getY() + 6, 0xFF888888);
        }

        // 3. Progress Arrow
        MekanismAnimationRenderer.renderMekanismArrow(g, cardX + 92, cardY + 38, 22);

        // 4. Output Slot
        Rect2i out = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, out.getX(), out.getY(), 0xFF224499);
        if (!ctx.outputSlot.isEmpty()) {
            g.renderItem(ctx.outputSlot, out.getX() + 2, out.getY() + 2);
            g.renderItemDecorations(font, ctx.outputSlot, out.getX() + 2, out.getY() + 2);
        } else {
            g.drawString(font, "§8Out", out.getX() + 1, out.getY() + 6, 0xFF888888);
        }
    }

    /**
     * These positions are fixed offsets from ctx.cardX and ctx.cardY and are not derived from the
     * slot getters, so moving the output slot means changing these numbers as well. The count row
     * at +56 lies 4 px under the output slot (32 + 20 = 52), and minus at 104 to 116, box at 117
     * to 143 and plus at 144 to 156 span across the slot's 120 to 140.
     */
    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        if (ctx.fluidAmountBox != null) {
            ctx.fluidAmountBox.setPosition(cardX + 4, cardY + 74);
            ctx.fluidAmountBox.setWidth(38);
            ctx.fluidAmountBox.setHeight(14);
            ctx.fluidAmountBox.setVisible(true);
        }

        if (ctx.countMinusButton != null) {
            ctx.countMinusButton.setPosition(cardX + 104, cardY + 56);
            ctx.countMinusButton.setWidth(12);
            ctx.countMinusButton.setHeight(14);
            ctx.countMinusButton.visible = true;
        }
        if (ctx.countBox != null) {
            ctx.countBox.setPosition(cardX + 117, cardY + 56);
            ctx.countBox.setWidth(26);
            ctx.countBox.setHeight(14);
            ctx.countBox.setVisible(true);
        }
        if (ctx.countPlusButton != null) {
            ctx.countPlusButton.setPosition(cardX + 144, cardY + 56);
            ctx.countPlusButton.setWidth(12);
            ctx.countPlusButton.setHeight(14);
            ctx.countPlusButton.visible = true;
        }
    }

    /**
     * Reads only the item id of slot 0, so no input count is written. A blank chemical becomes
     * mekanism:osmium, a non-positive amount becomes 200, a blank output becomes
     * mekanism:ingot_refined_obsidian and a non-positive count becomes 1. Example: input 'a',
     * nothing else set, id 'x' gives ValleLia.mekanism(event, 'compressing',
     * 'mekanism:ingot_refined_obsidian', 1).input('a').inputChemical('mekanism:osmium',
     * 200).id('x').register().
     */
    @Override
    public void generateKubeJSScript(StringBuilder sb, EditorRecipeModel model, String output, String id) {
        String in = model.getSlot(0);
        if (in == null || in.trim().isEmpty()) return;
        String gasId = model.getFluidId() != null && !model.getFluidId().trim().isEmpty() ? model.getFluidId().trim() : "mekanism:osmium";
        int gasAmt = model.getFluidAmount() > 0 ? model.getFluidAmount() : 200;
        String outItem = model.getOutputItem() != null && !model.getOutputItem().trim().isEmpty() ? model.getOutputItem().trim() : "mekanism:ingot_refined_obsidian";
        int outCount = model.getOutputCount() > 0 ? model.getOutputCount() : 1;

        sb.append(String.format("    ValleLia.mekanism(event, 'compressing', '%s', %d).input('%s').inputChemical('%s', %d).id('%s').register()\n\n",
            outItem, outCount, in.trim(), gasId, gasAmt, id));
    }
}
