/*
 * Describes the antiprotonic nucleosynthesizing recipe type to the recipe editor: one item and one
 * chemical tank go in, and one item comes out. The slot-area methods compute rectangles from the
 * studio origin, and renderStudio draws the tank and slots at those same rectangles.
 * updateWidgetVisibility places the amount and count editors relative to the card.
 * generateKubeJSScript turns the edited model into one registration line, and the chemical amount
 * falls back to 1 in both the preview and the script.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.modules.api.IRecipeTypeHandler;

import net.minecraft.world.item.ItemStack;

public class MekanismNucleosynthesingRecipeHandler implements IRecipeTypeHandler {
    @Override public String getRecipeTypeId() { return "mekanism:nucleosynthesizing"; }
    @Override public String getDisplayName() { return "Antiprotonic Nucleosynthesizer"; }
    @Override public String getActionName() { return "nucleosynthesizing"; }
    @Override public String getCategoryGroup() { return "Mekanism: Chemical & Gas Tier"; }
    @Override public int getMaxInputs() { return 1; }
    /**
     * Looks the machine item up by id. A key missing from the item registry resolves to air, so
     * that case and any exception from parsing or lookup both fall back to a nether star, which
     * keeps the icon non-empty when the item is not registered.
     */
    @Override public ItemStack getIconStack() {
        try {
            net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("mekanism:antiprotonic_nucleosynthesizer"));
            return (item != null && item != net.minecraft.world.item.Items.AIR) ? new net.minecraft.world.item.ItemStack(item) : new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.NETHER_STAR);
        } catch (Exception e) { return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.NETHER_STAR); }
    }
    
    /**
     * Every index gets the same 20x20 box, and the size arguments are not read. With sx=100 and
     * tp=50, the slot is at (170, 110).
     */
    @Override public net.minecraft.client.renderer.Rect2i getInputSlotArea(int idx, int sx, int tp, int sw, int ih) {
        return new net.minecraft.client.renderer.Rect2i(sx + 4 + 66, tp + 38 + 22, 20, 20);
    }
    /**
     * The output sits on the same row as the input, 78 pixels further right (144 against 66).
     */
    @Override public net.minecraft.client.renderer.Rect2i getOutputItemSlotArea(int sx, int tp, int sw, int ih) {
        return new net.minecraft.client.renderer.Rect2i(sx + 4 + 144, tp + 38 + 22, 20, 20);
    }

    /**
     * Only chemical index 0 has a 16x58 tank; any other index gets a 0x0 rectangle.
     * getFluidOutputSlotArea always returns 0x0, because there is no output tank.
     */
    @Override public net.minecraft.client.renderer.Rect2i getFluidInputSlotArea(int idx, int sx, int tp, int sw, int ih) {
        if (idx == 0) return new net.minecraft.client.renderer.Rect2i(sx + 4 + 12, tp + 38 + 12, 16, 58);
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }
    @Override public net.minecraft.client.renderer.Rect2i getFluidOutputSlotArea(int idx, int sx, int tp, int sw, int ih) {
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }
    @Override
    public com.vallelia.modules.api.TankType getFluidInputType(int index) { return com.vallelia.modules.api.TankType.CHEMICAL; }
    @Override
    public String getFluidInputLabel(int index) { return "Chemical Input"; }

    @Override
    public void renderStudio(com.vallelia.modules.api.StudioRenderContext ctx) {
        net.minecraft.client.gui.GuiGraphics g = ctx.guiGraphics;
        net.minecraft.client.gui.Font font = ctx.font;
        int cX = ctx.cardX; int cY = ctx.cardY;

        //Antimatter tank 
        net.minecraft.client.renderer.Rect2i antiTank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // A null or blank id leaves the tank empty with colour 0. A set id with an amount of 0 or
        // below is drawn as 1 mB against the 1000 scale, so the chemical still shows. For example,
        // an amount of 0 becomes 1, while 250 stays 250.
        boolean hasAnti = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String antiId = hasAnti ? ctx.fluidId.trim() : "";
        int antiColor = hasAnti ? com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getChemicalColor(antiId) : 0;
        int antiAmt = hasAnti ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 1) : 0;

        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderTank(g, antiTank.getX(), antiTank.getY(), antiTank.getWidth(), antiTank.getHeight(), antiId, antiAmt, 1000, antiColor, 0xFF882299);
        // § starts a Minecraft formatting code. The unit label at cX+40 sits just right of the
        // amount box, which updateWidgetVisibility spans from cX+6 to cX+38.
        g.drawString(font, "§7mB", cX + 40, cY + 77, 0xFFAAAAAA);

        //Input Slot 
        net.minecraft.client.renderer.Rect2i in = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderSlot(g, in.getX(), in.getY(), 0xFF992222);
        // gridSlots must hold a non-null stack at index 0. The item is inset by 2 to centre a
        // 16-pixel item in the 20-pixel slot, and renderItemDecorations adds the count overlay.
        if (!ctx.gridSlots[0].isEmpty()) { g.renderItem(ctx.gridSlots[0], in.getX()+2, in.getY()+2); g.renderItemDecorations(font, ctx.gridSlots[0], in.getX()+2, in.getY()+2); }
        else g.drawString(font, "§8In", in.getX()+4, in.getY()+6, 0xFF888888);

        //Machine Arrow 
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderMekanismArrow(g, cX + 104, cY + 26, 22);

        //Output Slot 
        net.minecraft.client.renderer.Rect2i out = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderSlot(g, out.getX(), out.getY(), 0xFF224499);
        if (!ctx.outputSlot.isEmpty()) { g.renderItem(ctx.outputSlot, out.getX()+2, out.getY()+2); g.renderItemDecorations(font, ctx.outputSlot, out.getX()+2, out.getY()+2); }
        else g.drawString(font, "§8Out", out.getX()+1, out.getY()+6, 0xFF888888);
    }

    @Override
    public void updateWidgetVisibility(com.vallelia.modules.api.WidgetVisibilityContext ctx) {
        int cX = ctx.cardX; int cY = ctx.cardY;
        // Positions are card-relative, and a null widget is skipped. Each row runs minus, box,
        // plus with 1-pixel gaps: the input controls span cX+54 to cX+96 and the output controls
        // span cX+132 to cX+174, both at cY+48.
        if (ctx.fluidAmountBox != null) { ctx.fluidAmountBox.setPosition(cX + 6, cY + 74); ctx.fluidAmountBox.setWidth(32); ctx.fluidAmountBox.setHeight(14); ctx.fluidAmountBox.setVisible(true); }
        if (ctx.inputCountMinusButton != null) { ctx.inputCountMinusButton.setPosition(cX + 54, cY + 48); ctx.inputCountMinusButton.setWidth(10); ctx.inputCountMinusButton.setHeight(13); ctx.inputCountMinusButton.visible = true; }
        if (ctx.inputCountBox != null) { ctx.inputCountBox.setPosition(cX + 65, cY + 48); ctx.inputCountBox.setWidth(20); ctx.inputCountBox.setHeight(13); ctx.inputCountBox.setVisible(true); }
        if (ctx.inputCountPlusButton != null) { ctx.inputCountPlusButton.setPosition(cX + 86, cY + 48); ctx.inputCountPlusButton.setWidth(10); ctx.inputCountPlusButton.setHeight(13); ctx.inputCountPlusButton.visible = true; }
        if (ctx.countMinusButton != null) { ctx.countMinusButton.setPosition(cX + 132, cY + 48); ctx.countMinusButton.setWidth(10); ctx.countMinusButton.setHeight(13); ctx.countMinusButton.visible = true; }
        if (ctx.countBox != null) { ctx.countBox.setPosition(cX + 143, cY + 48); ctx.countBox.setWidth(20); ctx.countBox.setHeight(13); ctx.countBox.setVisible(true); }
        if (ctx.countPlusButton != null) { ctx.countPlusButton.setPosition(cX + 164, cY + 48); ctx.countPlusButton.setWidth(10); ctx.countPlusButton.setHeight(13); ctx.countPlusButton.visible = true; }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, com.vallelia.data.EditorRecipeModel m, String out, String id) {
        String inputItem = m.getSlotItem(0);
        // A count of 0 or below becomes 1. A blank input item returns before anything is appended,
        // so the recipe is left out of the script.
        int inputCount = Math.max(1, m.getSlotCount(0));
        if (inputItem == null || inputItem.trim().isEmpty()) return;
        
        // Blank ids and non-positive amounts fall back to antimatter, 1, a nether star and 1. For
        // example, input minecraft:diamond with count 2, nothing else set and id x gives
        // ValleLia.mekanism(event, 'nucleosynthesizing', 'minecraft:nether_star',
        // 1).input('minecraft:diamond', 2).inputChemical('mekanism:antimatter',
        // 1).duration(100).id('x').register().
        String anti = (m.getFluidId() != null && !m.getFluidId().trim().isEmpty()) ? m.getFluidId().trim() : "mekanism:antimatter";
        int antiAmt = m.getFluidAmount() > 0 ? m.getFluidAmount() : 1;
        String outItem = (m.getOutputItem() != null && !m.getOutputItem().trim().isEmpty()) ? m.getOutputItem().trim() : "minecraft:nether_star";
        int outCount = m.getOutputCount() > 0 ? m.getOutputCount() : 1;
        
        // The duration is always 100 whatever the model holds, and each line is followed by a
        // blank line.
        js.append(String.format("    ValleLia.mekanism(event, 'nucleosynthesizing', '%s', %d).input('%s', %d).inputChemical('%s', %d).duration(100).id('%s').register()\n\n", outItem, outCount, inputItem.trim(), inputCount, anti, antiAmt, id));
    }
}
