/*
 * Describes the pigment mixing recipe: there are no item slots, two pigment input tanks on the
 * left and right, and one pigment output tank between them, each with its own amount box.
 * renderStudio reads three id and amount pairs from the context (fluid, fluid2 and output), draws
 * the tanks at the areas from the getters, and points arrows from both sides toward the middle.
 * The export reads the same three pairs from the model and never skips a recipe: any missing
 * values are filled with fixed default pigments and amounts.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;

public class MekanismPigmentMixingRecipeHandler implements IRecipeTypeHandler {

    @Override
    public String getRecipeTypeId() {
        return "mekanism:pigment_mixing";
    }

    @Override
    public String getDisplayName() {
        return "Pigment Mixer (Mixing)";
    }

    @Override
    public String getActionName() {
        return "pigment_mixing";
    }

    @Override
    public String getCategoryGroup() {
        return "Mekanism: Pigment";
    }

    @Override
    public int getMaxInputs() {
        // There are no item inputs; every ingredient is a chemical tank.
        return 0;
    }

    @Override
    public net.minecraft.world.item.ItemStack getIconStack() {
        try {
            net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("mekanism:pigment_mixer"));
            if (item != null && item != net.minecraft.world.item.Items.AIR) {
                return new net.minecraft.world.item.ItemStack(item);
            }
        } catch (Exception ignored) {}
        // Falls back to magenta dye when the mixer id does not parse or resolves to air.
        return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.MAGENTA_DYE);
    }

    @Override
    public net.minecraft.client.renderer.Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }

    @Override
    public net.minecraft.client.renderer.Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }

    /**
     * The three tanks share one row, each 16x64 at topPos+48: left input at studioX+14, output at
     * studioX+76 and right input at studioX+138, which leaves a 46-pixel gap between neighbours.
     */
    @Override
    public net.minecraft.client.renderer.Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        int cX = 4;
        int cY = 38;
        if (idx == 0) {
            return new net.minecraft.client.renderer.Rect2i(studioX + cX + 10, topPos + cY + 10, 16, 64);
        } else if (idx == 1) {
            return new net.minecraft.client.renderer.Rect2i(studioX + cX + 134, topPos + cY + 10, 16, 64);
        }
        // Indices past 1 get a zero-size area.
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }

    @Override
    public net.minecraft.client.renderer.Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // There is only one output tank; every other index gets a zero-size area.
        if (idx == 0) {
            int cX = 4;
            int cY = 38;
            return new net.minecraft.client.renderer.Rect2i(studioX + cX + 72, topPos + cY + 10, 16, 64);
        }
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }

    /**
     * Both inputs and the output are pigment tanks for every idx.
     */
    @Override
    public com.vallelia.modules.api.TankType getFluidInputType(int idx) {
        return com.vallelia.modules.api.TankType.PIGMENT;
    }

    @Override
    public com.vallelia.modules.api.TankType getFluidOutputType(int idx) {
        return com.vallelia.modules.api.TankType.PIGMENT;
    }

    @Override
    public String getFluidInputLabel(int idx) {
        // Index 0 is the left tank; any other index, not just 1, is labelled as the right one.
        return idx == 0 ? "Left Pigment Input" : "Right Pigment Input";
    }

    @Override
    public String getFluidOutputLabel(int idx) {
        return "Pigment Output";
    }

    @Override
    public void renderStudio(com.vallelia.modules.api.StudioRenderContext ctx) {
        net.minecraft.client.gui.GuiGraphics g = ctx.guiGraphics;
        net.minecraft.client.gui.Font font = ctx.font;
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        // Left Tank
        net.minecraft.client.renderer.Rect2i leftTank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // The left tank reads the primary fluid fields of the context, the right tank reads fluid2
        // and the middle tank reads the output fields.
        boolean hasLeft = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String pig1Id = hasLeft ? ctx.fluidId.trim() : "";
        int pig1Color = hasLeft ? com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getChemicalColor(pig1Id) : 0;
        // A named pigment with no positive amount is previewed at 256 (512 for the output), the
        // same amounts the export falls back to; with no id the amount is 0.
        int pig1Amt = hasLeft ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 256) : 0;
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderTank(g, leftTank.getX(), leftTank.getY(), leftTank.getWidth(), leftTank.getHeight(), 
                pig1Id, pig1Amt, 1000, pig1Color, 0xFF992222); // Red border

        // Arrow Left -> Output
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderMekanismArrow(g, cX + 28, cY + 34, 42);

        // Output Tank
        net.minecraft.client.renderer.Rect2i outTank = getFluidOutputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        boolean hasOut = ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty();
        String pigOutId = hasOut ? ctx.outputFluidId.trim() : "";
        int pigOutColor = hasOut ? com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getChemicalColor(pigOutId) : 0;
        int pigOutAmt = hasOut ? (ctx.outputFluidAmount > 0 ? ctx.outputFluidAmount : 512) : 0;
        // All three tanks use a capacity of 1000; the output tank is outlined in blue, while both
        // input tanks are outlined in red.
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderTank(g, outTank.getX(), outTank.getY(), outTank.getWidth(), outTank.getHeight(), 
                pigOutId, pigOutAmt, 1000, pigOutColor, 0xFF224499);

        // Arrow Right -> Output
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderMekanismLeftArrow(g, cX + 90, cY + 34, 42);

        // Right Tank
        net.minecraft.client.renderer.Rect2i rightTank = getFluidInputSlotArea(1, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        boolean hasRight = ctx.fluid2Id != null && !ctx.fluid2Id.trim().isEmpty();
        String pig2Id = hasRight ? ctx.fluid2Id.trim() : "";
        int pig2Color = hasRight ? com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getChemicalColor(pig2Id) : 0;
        int pig2Amt = hasRight ? (ctx.fluid2Amount > 0 ? ctx.fluid2Amount : 256) : 0;
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderTank(g, rightTank.getX(), rightTank.getY(), rightTank.getWidth(), rightTank.getHeight(), 
                pig2Id, pig2Amt, 1000, pig2Color, 0xFF992222);
    }

    @Override
    public void updateWidgetVisibility(com.vallelia.modules.api.WidgetVisibilityContext ctx) {
        int cX = ctx.cardX;
        int cY = ctx.cardY;
        // The three amount boxes sit 60 pixels apart on card row 77, each 36x14, in the order left
        // input, output, right input; each one is placed only if the context has it.
        if (ctx.fluidAmountBox != null) { ctx.fluidAmountBox.setPosition(cX + 2, cY + 77); ctx.fluidAmountBox.setWidth(36); ctx.fluidAmountBox.setHeight(14); ctx.fluidAmountBox.setVisible(true); }
        if (ctx.outputFluidAmountBox != null) { ctx.outputFluidAmountBox.setPosition(cX + 62, cY + 77); ctx.outputFluidAmountBox.setWidth(36); ctx.outputFluidAmountBox.setHeight(14); ctx.outputFluidAmountBox.setVisible(true); }
        if (ctx.fluid2AmountBox != null) { ctx.fluid2AmountBox.setPosition(cX + 122, cY + 77); ctx.fluid2AmountBox.setWidth(36); ctx.fluid2AmountBox.setHeight(14); ctx.fluid2AmountBox.setVisible(true); }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String out, String id) {
        // Each pigment falls back to a fixed default when its id is blank: mekanism:red on the
        // left, mekanism:yellow on the right and mekanism:orange for the output.
        String pig1 = model.getFluidId() != null && !model.getFluidId().trim().isEmpty() ? model.getFluidId().trim() : "mekanism:red";
        int pig1Amt = model.getFluidAmount() > 0 ? model.getFluidAmount() : 256;
        String pig2 = model.getFluid2Id() != null && !model.getFluid2Id().trim().isEmpty() ? model.getFluid2Id().trim() : "mekanism:yellow";
        int pig2Amt = model.getFluid2Amount() > 0 ? model.getFluid2Amount() : 256;
        String pigOut = model.getOutputFluidId() != null && !model.getOutputFluidId().trim().isEmpty() ? model.getOutputFluidId().trim() : "mekanism:orange";
        // With an empty model the line becomes inputChemical('mekanism:red',
        // 256).inputChemical('mekanism:yellow', 256).outputChemical('mekanism:orange', 512).
        int pigOutAmt = model.getOutputFluidAmount() > 0 ? model.getOutputFluidAmount() : 512;

        // The left pigment is always written first and the right second, so the order of the two
        // inputChemical calls follows the tank positions.
        js.append(String.format("    ValleLia.mekanism(event, 'pigment_mixing', '').inputChemical('%s', %d).inputChemical('%s', %d).outputChemical('%s', %d).id('%s').register()\n\n",
            pig1, pig1Amt, pig2, pig2Amt, pigOut, pigOutAmt, id));
    }
}
