/*
 * Describes the purifying recipe: an item and a chemical go in, and an item with a count comes
 * out. The chemical tank is on the left, the input item in the middle and the output slot on the
 * right, and renderStudio places each of them with the area getters. The tank reads the context's
 * primary fluid id and amount, and the output count is edited through a minus, box and plus group
 * that updateWidgetVisibility lays out. The export skips recipes with no input item and otherwise
 * fills in the chemical, the output item and the count with fixed defaults.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;

public class MekanismPurifyingRecipeHandler implements IRecipeTypeHandler {

    @Override
    public String getRecipeTypeId() {
        return "mekanism:purifying";
    }

    @Override
    public String getDisplayName() {
        return "Purification Chamber (Purifying)";
    }

    @Override
    public String getActionName() {
        return "purifying";
    }

    @Override
    public String getCategoryGroup() {
        return "Mekanism: Chemical & Gas Tier";
    }

    @Override
    public int getMaxInputs() {
        // There is one item input; the chemical is carried through the fluid fields instead.
        return 1;
    }

    @Override
    public net.minecraft.world.item.ItemStack getIconStack() {
        try {
            net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("mekanism:purification_chamber"));
            if (item != null && item != net.minecraft.world.item.Items.AIR) {
                return new net.minecraft.world.item.ItemStack(item);
            }
        } catch (Exception ignored) {}
        // Shows a glass bottle when the chamber id cannot be parsed or resolves to air.
        return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.GLASS_BOTTLE);
    }

    /**
     * Every idx gets the same 20x20 slot at (studioX+70, topPos+70).
     */
    @Override
    public net.minecraft.client.renderer.Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        int cX = 4;
        int cY = 38;
        return new net.minecraft.client.renderer.Rect2i(studioX + cX + 66, topPos + cY + 32, 20, 20);
    }

    @Override
    public net.minecraft.client.renderer.Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        int cX = 4;
        int cY = 38;
        // The output slot is on the same row at studioX+124, which leaves a 34-pixel gap after the
        // input slot's right edge at 90.
        return new net.minecraft.client.renderer.Rect2i(studioX + cX + 120, topPos + cY + 32, 20, 20);
    }

    @Override
    public net.minecraft.client.renderer.Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // There is a single chemical tank, 16x58 at (studioX+20, topPos+50); other indices get a
        // zero-size area.
        if (idx == 0) {
            int cX = 4;
            int cY = 38;
            return new net.minecraft.client.renderer.Rect2i(studioX + cX + 16, topPos + cY + 12, 16, 58);
        }
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }

    @Override
    public net.minecraft.client.renderer.Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // A zero-size area, because the recipe has no chemical output.
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }

    @Override
    public com.vallelia.modules.api.TankType getFluidInputType(int idx) {
        // The input tank is a general chemical tank, not a pigment one, for every idx.
        return com.vallelia.modules.api.TankType.CHEMICAL;
    }

    @Override
    public String getFluidInputLabel(int idx) {
        return "Chemical Input";
    }

    @Override
    public void renderStudio(com.vallelia.modules.api.StudioRenderContext ctx) {
        net.minecraft.client.gui.GuiGraphics g = ctx.guiGraphics;
        net.minecraft.client.gui.Font font = ctx.font;
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        // Gas Tank
        net.minecraft.client.renderer.Rect2i tank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // A blank or null id leaves the tank with no chemical and an amount of 0; a named chemical
        // with no positive amount is previewed at 200, the same default the export uses.
        boolean hasGas = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String gasId = hasGas ? ctx.fluidId.trim() : "";
        int gasColor = hasGas ? com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getChemicalColor(gasId) : 0;
        int gasAmt = hasGas ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 200) : 0;
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderTank(g, tank.getX(), tank.getY(), tank.getWidth(), tank.getHeight(), 
                gasId, gasAmt, 1000, gasColor, 0xFF2288AA);
        
        // Unit label next to the amount box
        g.drawString(font, "§7mB", cX + 44, cY + 77, 0xFFAAAAAA);

        // Input Slot
        net.minecraft.client.renderer.Rect2i in = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderSlot(g, in.getX(), in.getY(), 0xFF992222); // Red border
        // Decorations are drawn as well, so the input stack's count overlay shows.
        if (!ctx.gridSlots[0].isEmpty()) {
            g.renderItem(ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
            g.renderItemDecorations(font, ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
        } else {
            g.drawString(font, "§8In", in.getX() + 4, in.getY() + 6, 0xFF888888);
        }

        // Arrow
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderMekanismArrow(g, cX + 92, cY + 38, 22);

        // Output Slot
        net.minecraft.client.renderer.Rect2i out = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderSlot(g, out.getX(), out.getY(), 0xFF224499); // Blue border
        // The output stack is drawn with its count overlay, or a grey "Out" placeholder appears
        // when it is empty.
        if (!ctx.outputSlot.isEmpty()) {
            g.renderItem(ctx.outputSlot, out.getX() + 2, out.getY() + 2);
            g.renderItemDecorations(font, ctx.outputSlot, out.getX() + 2, out.getY() + 2);
        } else {
            g.drawString(font, "§8Out", out.getX() + 1, out.getY() + 6, 0xFF888888);
        }
    }

    @Override
    public void updateWidgetVisibility(com.vallelia.modules.api.WidgetVisibilityContext ctx) {
        int cX = ctx.cardX;
        int cY = ctx.cardY;
        // The amount box sits under the tank at card (4, 74) and is 38 wide, so it ends at x 42,
        // just before the mB label drawn at x 44.
        if (ctx.fluidAmountBox != null) { ctx.fluidAmountBox.setPosition(cX + 4, cY + 74); ctx.fluidAmountBox.setWidth(38); ctx.fluidAmountBox.setHeight(14); ctx.fluidAmountBox.setVisible(true); }
        // The minus button, count box and plus button form a row at card y 56, 12, 26 and 12
        // pixels wide at x 104, 117 and 144, leaving a one-pixel gap between each; the buttons are
        // shown through their visible field, the boxes through setVisible.
        if (ctx.countMinusButton != null) { ctx.countMinusButton.setPosition(cX + 104, cY + 56); ctx.countMinusButton.setWidth(12); ctx.countMinusButton.setHeight(14); ctx.countMinusButton.visible = true; }
        if (ctx.countBox != null) { ctx.countBox.setPosition(cX + 117, cY + 56); ctx.countBox.setWidth(26); ctx.countBox.setHeight(14); ctx.countBox.setVisible(true); }
        if (ctx.countPlusButton != null) { ctx.countPlusButton.setPosition(cX + 144, cY + 56); ctx.countPlusButton.setWidth(12); ctx.countPlusButton.setHeight(14); ctx.countPlusButton.visible = true; }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String out, String id) {
        String base = model.getSlot(0);
        // With no input item nothing is written for this recipe.
        if (base == null || base.trim().isEmpty()) return;
        // The defaults are mekanism:oxygen at 200 for the chemical and mekanism:clump_iron with
        // count 3 for the output; amounts and counts are kept only when positive.
        String gas = model.getFluidId() != null && !model.getFluidId().trim().isEmpty() ? model.getFluidId().trim() : "mekanism:oxygen";
        int gasAmount = model.getFluidAmount() > 0 ? model.getFluidAmount() : 200;
        String outItem = model.getOutputItem() != null && !model.getOutputItem().trim().isEmpty() ? model.getOutputItem().trim() : "mekanism:clump_iron";
        int outCount = model.getOutputCount() > 0 ? model.getOutputCount() : 3;
        // The output item and count go into the mekanism(...) call itself, and the input item and
        // chemical are chained after it. For example, a model with only an input set exports
        // ('purifying', 'mekanism:clump_iron', 3) followed by inputChemical('mekanism:oxygen',
        // 200).
        js.append(String.format("    ValleLia.mekanism(event, 'purifying', '%s', %d).input('%s').inputChemical('%s', %d).id('%s').register()\n\n",
            outItem, outCount, base.trim(), gas, gasAmount, id));
    }
}
