/*
 * Describes a two-gas-in, one-gas-out infusing recipe for the studio editor, with no item slots.
 * The layout is a left input tank, a middle output tank and a right input tank. renderStudio draws
 * each tank at the rectangle from getFluidInputSlotArea or getFluidOutputSlotArea, then points one
 * arrow from each side toward the middle. updateWidgetVisibility centres an amount box under each
 * tank. generateKubeJSScript writes one registration line, filling unset ids and amounts with
 * defaults that differ from the preview's placeholder amount of 1.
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

public class MekanismChemicalInfusingRecipeHandler implements IRecipeTypeHandler {

    @Override
    public String getRecipeTypeId() {
        return "mekanism:chemical_infusing";
    }

    @Override
    public String getDisplayName() {
        return "Chemical Infuser (Infusing)";
    }

    @Override
    public String getActionName() {
        return "chemical_infusing";
    }

    @Override
    public String getCategoryGroup() {
        return "Mekanism: Chemical & Gas Tier";
    }

    @Override
    public int getMaxInputs() {
        // Zero item inputs, because both ingredients arrive through the two gas tanks.
        return 0;
    }

    @Override
    public ItemStack getIconStack() {
        try {
            // An unknown id resolves to AIR, and a malformed one throws and is swallowed. Either
            // way the icon falls back to a glass bottle.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:chemical_infuser"));
            if (item != null && item != net.minecraft.world.item.Items.AIR) {
                return new ItemStack(item);
            }
        } catch (Exception ignored) {}
        return new ItemStack(Items.GLASS_BOTTLE);
    }

    @Override
    public Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // Studio-to-card offsets, the same ones renderStudio's cardX and cardY correspond to.
        int cX = studioX + 4;
        int cY = topPos + 38;
        // All three tanks are 16x64 at card y 10. Left sits at x 10, output at 72 and right at
        // 134, so the output is centred between them.
        if (idx == 0) return new Rect2i(cX + 10, cY + 10, 16, 64); // left tank
        if (idx == 1) return new Rect2i(cX + 134, cY + 10, 16, 64); // right tank
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        if (idx == 0) return new Rect2i(studioX + 4 + 72, topPos + 38 + 10, 16, 64); // output tank
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public TankType getFluidInputType(int idx) {
        // Every input and output index is GAS, whatever idx is passed.
        return TankType.GAS;
    }

    @Override
    public TankType getFluidOutputType(int idx) {
        return TankType.GAS;
    }

    @Override
    public String getFluidInputLabel(int idx) {
        // Any index other than 0 is labelled as the right input.
        return idx == 0 ? "Left Gas Input" : "Right Gas Input";
    }

    @Override
    public String getFluidOutputLabel(int idx) {
        return "Gas Output";
    }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        // Left input tank
        Rect2i leftTank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        boolean hasLeft = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String leftId = hasLeft ? ctx.fluidId.trim() : "";
        int leftColor = hasLeft ? MekanismChemicalHelper.getChemicalColor(leftId) : 0;
        // An unset amount previews as 1, just enough to tint the tank. The script instead writes
        // 500 for inputs and 1000 for output.
        int leftAmt = hasLeft ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 1) : 0;
        MekanismAnimationRenderer.renderTank(g, leftTank.getX(), leftTank.getY(), leftTank.getWidth(), leftTank.getHeight(), leftId, leftAmt, 1000, leftColor, 0xFF992222);

        // Right input tank
        Rect2i rightTank = getFluidInputSlotArea(1, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        boolean hasRight = ctx.fluid2Id != null && !ctx.fluid2Id.trim().isEmpty();
        String rightId = hasRight ? ctx.fluid2Id.trim() : "";
        int rightColor = hasRight ? MekanismChemicalHelper.getChemicalColor(rightId) : 0;
        int rightAmt = hasRight ? (ctx.fluid2Amount > 0 ? ctx.fluid2Amount : 1) : 0;
        MekanismAnimationRenderer.renderTank(g, rightTank.getX(), rightTank.getY(), rightTank.getWidth(), rightTank.getHeight(), rightId, rightAmt, 1000, rightColor, 0xFFAA8822);

        // Output tank
        Rect2i outTank = getFluidOutputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        boolean hasOut = ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty();
        String outId = hasOut ? ctx.outputFluidId.trim() : "";
        int outColor = hasOut ? MekanismChemicalHelper.getChemicalColor(outId) : 0;
        int outAmt = hasOut ? (ctx.outputFluidAmount > 0 ? ctx.outputFluidAmount : 1) : 0;
        MekanismAnimationRenderer.renderTank(g, outTank.getX(), outTank.getY(), outTank.getWidth(), outTank.getHeight(), outId, outAmt, 1000, outColor, 0xFF224499);

        // Progress arrows from both input tanks toward the output tank
        MekanismAnimationRenderer.renderMekanismArrow(g, cX + 28, cY + 34, 42);
        MekanismAnimationRenderer.renderMekanismLeftArrow(g, cX + 90, cY + 34, 42);

    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        int cX = ctx.cardX;
        int cY = ctx.cardY;
        // Each 36-wide box is centred under its tank. The left box spans 2 to 38 around a tank
        // centre of 18, the output box 62 to 98 around 80, and the right box 122 to 158 around
        // 142.
        if (ctx.fluidAmountBox != null) {
            // fluidAmountBox holds the left input's amount, matching ctx.fluidAmount used for the
            // left tank.
            ctx.fluidAmountBox.setPosition(cX + 2, cY + 77);
            ctx.fluidAmountBox.setWidth(36); ctx.fluidAmountBox.setHeight(14); ctx.fluidAmountBox.setVisible(true);
        }
        if (ctx.outputFluidAmountBox != null) {
            ctx.outputFluidAmountBox.setPosition(cX + 62, cY + 77);
            ctx.outputFluidAmountBox.setWidth(36); ctx.outputFluidAmountBox.setHeight(14); ctx.outputFluidAmountBox.setVisible(true);
        }
        if (ctx.fluid2AmountBox != null) {
            ctx.fluid2AmountBox.setPosition(cX + 122, cY + 77);
            ctx.fluid2AmountBox.setWidth(36); ctx.fluid2AmountBox.setHeight(14); ctx.fluid2AmountBox.setVisible(true);
        }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String out, String id) {
        // Any gas left unset falls back to a default. Hydrogen and sulfur dioxide go in at 500
        // each, and sulfur trioxide comes out at 1000, so a bare card still produces a complete
        // recipe.
        String gas1 = model.getFluidId() != null && !model.getFluidId().trim().isEmpty()
                ? model.getFluidId().trim() : "mekanism:hydrogen";
        int gas1Amt = model.getFluidAmount() > 0 ? model.getFluidAmount() : 500;
        String gas2 = model.getFluid2Id() != null && !model.getFluid2Id().trim().isEmpty()
                ? model.getFluid2Id().trim() : "mekanism:sulfur_dioxide";
        int gas2Amt = model.getFluid2Amount() > 0 ? model.getFluid2Amount() : 500;
        String gasOut = model.getOutputFluidId() != null && !model.getOutputFluidId().trim().isEmpty()
                ? model.getOutputFluidId().trim() : "mekanism:sulfur_trioxide";
        int outAmt = model.getOutputFluidAmount() > 0 ? model.getOutputFluidAmount() : 1000;

        // The left gas is written as the first inputChemical and the right gas as the second, so
        // swapping the tanks swaps their order in the script.
        js.append(String.format("    ValleLia.mekanism(event, 'chemical_infusing', '').inputChemical('%s', %d).inputChemical('%s', %d).outputChemical('%s', %d).id('%s').register()\n\n", gas1, gas1Amt, gas2, gas2Amt, gasOut, outAmt, id));
    }
}
