/*
 * Describes the pigment painting recipe type to the recipe editor: one item and one pigment tank
 * go in, and one item comes out. The slot-area methods compute rectangles from the studio origin,
 * and renderStudio draws at those rectangles. updateWidgetVisibility reuses the output rectangle
 * to hang the count controls below the output slot. generateKubeJSScript turns the model into one
 * registration line, and the pigment amount defaults to 256 in both the preview and the script.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.modules.api.IRecipeTypeHandler;

import net.minecraft.world.item.ItemStack;

public class MekanismPaintingRecipeHandler implements IRecipeTypeHandler {
    @Override public String getRecipeTypeId() { return "mekanism:painting"; }
    @Override public String getDisplayName() { return "Painting Machine (Painting)"; }
    @Override public String getActionName() { return "painting"; }
    @Override public String getCategoryGroup() { return "Mekanism: Pigment"; }
    @Override public int getMaxInputs() { return 1; }
    /**
     * Falls back to a vanilla painting when the machine id resolves to air or the lookup throws.
     */
    @Override public ItemStack getIconStack() {
        try {
            net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("mekanism:painting_machine"));
            return (item != null && item != net.minecraft.world.item.Items.AIR) ? new net.minecraft.world.item.ItemStack(item) : new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.PAINTING);
        } catch (Exception e) { return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.PAINTING); }
    }
    
    /**
     * Every index gets one 20x20 slot. With sx=100 and tp=50, it is at (148, 126).
     */
    @Override public net.minecraft.client.renderer.Rect2i getInputSlotArea(int idx, int sx, int tp, int sw, int ih) {
        return new net.minecraft.client.renderer.Rect2i(sx + 4 + 44, tp + 38 + 38, 20, 20);
    }
    /**
     * The output slot is 22x22, larger than the input, and its top is 2 pixels higher (36 against
     * 38).
     */
    @Override public net.minecraft.client.renderer.Rect2i getOutputItemSlotArea(int sx, int tp, int sw, int ih) {
        return new net.minecraft.client.renderer.Rect2i(sx + 4 + 104, tp + 38 + 36, 22, 22);
    }

    /**
     * Only index 0 has a tank, 16x68. Any other input index, and every output index, gets a 0x0
     * rectangle.
     */
    @Override public net.minecraft.client.renderer.Rect2i getFluidInputSlotArea(int idx, int sx, int tp, int sw, int ih) {
        if (idx == 0) return new net.minecraft.client.renderer.Rect2i(sx + 4 + 8, tp + 38 + 10, 16, 68);
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }
    @Override public net.minecraft.client.renderer.Rect2i getFluidOutputSlotArea(int idx, int sx, int tp, int sw, int ih) { return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0); }
    @Override
    public com.vallelia.modules.api.TankType getFluidInputType(int index) { return com.vallelia.modules.api.TankType.PIGMENT; }
    @Override
    public String getFluidInputLabel(int index) { return "Pigment Input"; }

    @Override
    public void renderStudio(com.vallelia.modules.api.StudioRenderContext ctx) {
        net.minecraft.client.gui.GuiGraphics g = ctx.guiGraphics;
        net.minecraft.client.gui.Font font = ctx.font;
        int cX = ctx.cardX; int cY = ctx.cardY;

        //Pigment Tank 
        net.minecraft.client.renderer.Rect2i pigTank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        boolean hasPig = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String pigId = hasPig ? ctx.fluidId.trim() : "";
        int pigColor = hasPig ? com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getChemicalColor(pigId) : 0;
        // A set id with an amount of 0 or below previews as 256, the same default the script
        // writes. With no id, the tank stays empty with colour 0.
        int pigAmt = hasPig ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 256) : 0;

        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderTank(g, pigTank.getX(), pigTank.getY(), pigTank.getWidth(), pigTank.getHeight(), pigId, pigAmt, 1000, pigColor, 0xFF882299);

        //Input Slot 
        net.minecraft.client.renderer.Rect2i in = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderSlot(g, in.getX(), in.getY(), 0xFF992222);
        if (!ctx.gridSlots[0].isEmpty()) { g.renderItem(ctx.gridSlots[0], in.getX()+2, in.getY()+2); }
        else g.drawString(font, "§8In", in.getX()+4, in.getY()+6, 0xFF888888);

        //Machine Arrow 
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderMekanismArrow(g, cX + 68, cY + 44, 32);

        //Output Slot 
        net.minecraft.client.renderer.Rect2i out = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderSlotLarge(g, out.getX(), out.getY(), 0xFF224499);
        // The 3-pixel inset centres a 16-pixel item in the 22-pixel large slot, since (22-16)/2 =
        // 3. No count overlay is drawn.
        if (!ctx.outputSlot.isEmpty()) { g.renderItem(ctx.outputSlot, out.getX()+3, out.getY()+3); }
        else g.drawString(font, "§8Out", out.getX()+1, out.getY()+7, 0xFF888888);
    }

    @Override
    public void updateWidgetVisibility(com.vallelia.modules.api.WidgetVisibilityContext ctx) {
        int cX = ctx.cardX; int cY = ctx.cardY;
        if (ctx.fluidAmountBox != null) { ctx.fluidAmountBox.setPosition(cX + 2, cY + 80); ctx.fluidAmountBox.setWidth(38); ctx.fluidAmountBox.setHeight(14); ctx.fluidAmountBox.setVisible(true); }
        // Passing cX-4 and cY-38 cancels the +4 and +38 offsets inside getOutputItemSlotArea,
        // which puts the output slot in card coordinates at (cX+104, cY+36). The count row then
        // sits 23 pixels below the slot top, just under its 22-pixel height.
        net.minecraft.client.renderer.Rect2i out = getOutputItemSlotArea(cX - 4, cY - 38, 0, 0);
        // Minus, box and plus run left to right from out.x-17 to out.x+37 with 2-pixel gaps. That
        // span centres on out.x+10, roughly over the slot's centre at out.x+11. A null widget is
        // skipped.
        if (ctx.countMinusButton != null) { ctx.countMinusButton.setPosition(out.getX() - 17, out.getY() + 23); ctx.countMinusButton.setWidth(12); ctx.countMinusButton.setHeight(14); ctx.countMinusButton.visible = true; }
        if (ctx.countBox != null) { ctx.countBox.setPosition(out.getX() - 3, out.getY() + 23); ctx.countBox.setWidth(26); ctx.countBox.setHeight(14); ctx.countBox.setVisible(true); }
        if (ctx.countPlusButton != null) { ctx.countPlusButton.setPosition(out.getX() + 25, out.getY() + 23); ctx.countPlusButton.setWidth(12); ctx.countPlusButton.setHeight(14); ctx.countPlusButton.visible = true; }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, com.vallelia.data.EditorRecipeModel m, String out, String id) {
        String input = m.getSlot(0);
        // A blank input slot returns before anything is appended.
        if (input == null || input.trim().isEmpty()) return;
        
        // The fallbacks are pigment mekanism:yellow at 256 and output minecraft:yellow_wool with
        // count 1. For example, input minecraft:white_wool with nothing else set and id z gives
        // ValleLia.mekanism(event, 'painting', 'minecraft:yellow_wool',
        // 1).input('minecraft:white_wool').inputChemical('mekanism:yellow',
        // 256).id('z').register().
        String pigment = (m.getFluidId() != null && !m.getFluidId().trim().isEmpty()) ? m.getFluidId().trim() : "mekanism:yellow";
        int pigAmt = m.getFluidAmount() > 0 ? m.getFluidAmount() : 256;
        String outItem = (m.getOutputItem() != null && !m.getOutputItem().trim().isEmpty()) ? m.getOutputItem().trim() : "minecraft:yellow_wool";
        int outCount = m.getOutputCount() > 0 ? m.getOutputCount() : 1;
        
        // The input is written without a count, and no duration is set.
        js.append(String.format("    ValleLia.mekanism(event, 'painting', '%s', %d).input('%s').inputChemical('%s', %d).id('%s').register()\n\n", outItem, outCount, input.trim(), pigment, pigAmt, id));
    }
}
