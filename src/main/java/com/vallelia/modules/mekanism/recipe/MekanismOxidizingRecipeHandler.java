/*
 * Describes the chemical oxidizing recipe type to the recipe editor: one item goes in and only a
 * chemical tank comes out, so the item-output and fluid-input areas are 0x0 rectangles.
 * renderStudio draws the input slot, the arrow and the output tank at the rectangles the slot-area
 * methods compute. updateWidgetVisibility shows only the output amount box. generateKubeJSScript
 * writes one registration line, and the output amount defaults to 100 in both the preview and the
 * script.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.modules.api.IRecipeTypeHandler;

import net.minecraft.world.item.ItemStack;

public class MekanismOxidizingRecipeHandler implements IRecipeTypeHandler {
    @Override public String getRecipeTypeId() { return "mekanism:oxidizing"; }
    @Override public String getDisplayName() { return "Chemical Oxidizer (Oxidizing)"; }
    @Override public String getActionName() { return "oxidizing"; }
    @Override public String getCategoryGroup() { return "Mekanism: Chemical & Gas Tier"; }
    @Override public int getMaxInputs() { return 1; }
    /**
     * Works the same way as the other handlers' icon lookup. It falls back to an amethyst shard
     * when the id resolves to air or the lookup throws.
     */
    @Override public ItemStack getIconStack() {
        try {
            net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("mekanism:chemical_oxidizer"));
            return (item != null && item != net.minecraft.world.item.Items.AIR) ? new net.minecraft.world.item.ItemStack(item) : new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.AMETHYST_SHARD);
        } catch (Exception e) { return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.AMETHYST_SHARD); }
    }
    
    /**
     * Every index gets one 20x20 slot. With sx=100 and tp=50, it sits at (126, 118).
     */
    @Override public net.minecraft.client.renderer.Rect2i getInputSlotArea(int idx, int sx, int tp, int sw, int ih) {
        return new net.minecraft.client.renderer.Rect2i(sx + 4 + 22, tp + 38 + 30, 20, 20);
    }
    @Override public net.minecraft.client.renderer.Rect2i getOutputItemSlotArea(int sx, int tp, int sw, int ih) {
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }

    /**
     * Index 0 is the single 18x56 chemical output tank; any other index gets 0x0.
     */
    @Override public net.minecraft.client.renderer.Rect2i getFluidOutputSlotArea(int idx, int sx, int tp, int sw, int ih) {
        if (idx == 0) return new net.minecraft.client.renderer.Rect2i(sx + 4 + 116, tp + 38 + 12, 18, 56);
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }
    @Override
    public com.vallelia.modules.api.TankType getFluidOutputType(int index) { return com.vallelia.modules.api.TankType.CHEMICAL; }
    @Override
    public String getFluidOutputLabel(int index) { return "Chemical / Fluid Output"; }
    @Override public net.minecraft.client.renderer.Rect2i getFluidInputSlotArea(int i, int sx, int tp, int sw, int ih) { return new net.minecraft.client.renderer.Rect2i(0,0,0,0); }

    @Override
    public void renderStudio(com.vallelia.modules.api.StudioRenderContext ctx) {
        net.minecraft.client.gui.GuiGraphics g = ctx.guiGraphics;
        net.minecraft.client.gui.Font font = ctx.font;
        int cX = ctx.cardX; int cY = ctx.cardY;

        //Input Slot 
        net.minecraft.client.renderer.Rect2i in = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderSlot(g, in.getX(), in.getY(), 0xFF992222);
        // Only the item is drawn, with no count overlay, which matches the script writing the
        // input without a count.
        if (!ctx.gridSlots[0].isEmpty()) { g.renderItem(ctx.gridSlots[0], in.getX()+2, in.getY()+2); }
        else g.drawString(font, "§8In", in.getX()+4, in.getY()+6, 0xFF888888);

        //Machine Arrow 
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderMekanismArrow(g, cX + 48, cY + 34, 62);

        //Gas Tank 
        net.minecraft.client.renderer.Rect2i outTank = getFluidOutputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        boolean hasOut = ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty();
        String gasId = hasOut ? ctx.outputFluidId.trim() : "";
        int gasColor = hasOut ? com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getChemicalColor(gasId) : 0;
        // A set id with an amount of 0 or below is previewed at 100, the same default the script
        // writes. With no id, the tank stays empty with colour 0.
        int gasAmt = hasOut ? (ctx.outputFluidAmount > 0 ? ctx.outputFluidAmount : 100) : 0;

        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderTank(g, outTank.getX(), outTank.getY(), outTank.getWidth(), outTank.getHeight(), gasId, gasAmt, 1000, gasColor, 0xFF224499);
        g.drawString(font, "§7mB", cX + 144, cY + 77, 0xFFAAAAAA);
        // The chemical name label appears only when an id is set, starting 10 pixels left of the
        // tank and 18 pixels below its bottom edge.
        if (hasOut) com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.drawChemLabel(g, font, outTank.getX() - 10, outTank.getY() + outTank.getHeight() + 18, gasId, gasColor);
    }

    @Override
    public void updateWidgetVisibility(com.vallelia.modules.api.WidgetVisibilityContext ctx) {
        int cX = ctx.cardX; int cY = ctx.cardY;
        // The box starts at cX+104 and is 38 wide, so it ends at cX+142, just left of the mB label
        // drawn at cX+144.
        if (ctx.outputFluidAmountBox != null) { ctx.outputFluidAmountBox.setPosition(cX + 104, cY + 74); ctx.outputFluidAmountBox.setWidth(38); ctx.outputFluidAmountBox.setHeight(14); ctx.outputFluidAmountBox.setVisible(true); }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, com.vallelia.data.EditorRecipeModel m, String out, String id) {
        String input = m.getSlot(0);
        // A blank input slot returns before anything is appended.
        if (input == null || input.trim().isEmpty()) return;
        String gasOut = (m.getOutputFluidId() != null && !m.getOutputFluidId().trim().isEmpty()) ? m.getOutputFluidId().trim() : "mekanism:sulfur_dioxide";
        int gasAmount = m.getOutputFluidAmount() > 0 ? m.getOutputFluidAmount() : 100;
        
        // The output item is passed as an empty string, and no duration is set. For example, input
        // minecraft:sulfur with nothing else set and id y gives ValleLia.mekanism(event,
        // 'oxidizing', '').input('minecraft:sulfur').outputChemical('mekanism:sulfur_dioxide',
        // 100).id('y').register().
        js.append(String.format("    ValleLia.mekanism(event, 'oxidizing', '').input('%s').outputChemical('%s', %d).id('%s').register()\n\n", input.trim(), gasOut, gasAmount, id));
    }
}
