/*
 * Describes the Electrolytic Separator recipe to the editor: one fluid input tank, two chemical
 * output tanks and no item slots. Tank rectangles come from studioX/topPos. The amount labels and
 * amount text boxes are placed from cardX/cardY, with each box set just left of its "mB" label.
 * renderStudio and generateKubeJSScript use the same fallback amounts (2, 2 and 1), so an amount
 * that has not been set is drawn as the value the script will write. Every blank field in the
 * script falls back to a default, so a line is always appended.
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

/**
 * Handler for Mekanism: Electrolytic Separator (Separating)
 * Uses one fluid input tank and two chemical output tanks.
 */
public class MekanismSeparatingRecipeHandler implements IRecipeTypeHandler {

    @Override
    public String getRecipeTypeId() { return "mekanism:separating"; }

    @Override
    public String getDisplayName() { return "Electrolytic Separator (Separating)"; }

    @Override
    public String getActionName() { return "separating"; }

    @Override
    public String getCategoryGroup() { return "Mekanism: Fluid & Energy"; }

    /**
     * With zero item inputs, the item slot methods below return empty rectangles.
     */
    @Override
    public int getMaxInputs() { return 0; } // No general items needed

    @Override
    public ItemStack getIconStack() {
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:electrolytic_separator"));
            if (item != null && item != Items.AIR) return new ItemStack(item);
        } catch (Exception ignored) {}
        // The water bucket is shown when the separator item cannot be resolved, whether the lookup
        // fails or returns null or AIR.
        return new ItemStack(Items.WATER_BUCKET);
    }

    @Override
    public Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) { return new Rect2i(0, 0, 0, 0); }
    @Override
    public Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) { return new Rect2i(0, 0, 0, 0); }

    @Override
    public Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // Only index 0 has a tank: 18×58 at offset (16, 50) from studioX/topPos. For example,
        // studioX = 100 and topPos = 50 gives (116, 100).
        if (idx == 0) {
            return new Rect2i(studioX + 4 + 12, topPos + 38 + 12, 18, 58);
        }
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        int cX = studioX + 4;
        int cY = topPos + 38;
        // The two output tanks are 16 px wide and 58 px apart, at offsets 64 and 122 from the
        // origin; any other index gets an empty rectangle.
        if (idx == 0) return new Rect2i(cX + 64, cY + 12, 16, 58); // Output Tank 1
        if (idx == 1) return new Rect2i(cX + 122, cY + 12, 16, 58); // Output Tank 2
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public TankType getFluidInputType(int idx) {
        // Every input index is reported as a fluid tank, whatever idx is.
        return TankType.FLUID;
    }

    @Override
    public TankType getFluidOutputType(int idx) {
        // Every output index is reported as a chemical tank, whatever idx is.
        return TankType.CHEMICAL;
    }

    @Override
    public String getFluidInputLabel(int idx) { return "Fluid Input"; }

    @Override
    public String getFluidOutputLabel(int idx) {
        // Any index other than 0, out-of-range ones included, gets the right-hand label.
        return idx == 0 ? "Left Chemical Output" : "Right Chemical Output";
    }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        // 1. Input Fluid Tank
        Rect2i inTank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // A blank input id becomes an empty id with colour 0 and amount 0, so the tank is drawn
        // empty.
        boolean hasIn = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String inId = hasIn ? ctx.fluidId.trim() : "";
        int inColor = hasIn ? MekanismChemicalHelper.getChemicalColor(inId) : 0;
        // A set fluid with an amount of zero or less is drawn as 2, the same default the script
        // writes.
        int inAmt = hasIn ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 2) : 0;
        // The amount is drawn against a fixed capacity of 1000, with a red frame for the input.
        MekanismAnimationRenderer.renderTank(g, inTank.getX(), inTank.getY(), inTank.getWidth(), inTank.getHeight(), inId, inAmt, 1000, inColor, 0xFF992222);
        // The input amount box spans cX + 4 to cX + 36, so this label starts 2 px past its right
        // edge.
        g.drawString(font, "§7mB", cX + 38, cY + 77, 0xFFAAAAAA);

        // 2. Left Chemical Output Tank
        Rect2i leftOut = getFluidOutputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        boolean hasLeft = ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty();
        String leftId = hasLeft ? ctx.outputFluidId.trim() : "";
        int leftColor = hasLeft ? MekanismChemicalHelper.getChemicalColor(leftId) : 0;
        // The left output falls back to 2 and the right output to 1, matching the script defaults.
        int leftAmt = hasLeft ? (ctx.outputFluidAmount > 0 ? ctx.outputFluidAmount : 2) : 0;
        MekanismAnimationRenderer.renderTank(g, leftOut.getX(), leftOut.getY(), leftOut.getWidth(), leftOut.getHeight(), leftId, leftAmt, 1000, leftColor, 0xFF224499);
        // The left amount box ends at cX + 86, and the label follows at cX + 88.
        g.drawString(font, "§7mB", cX + 88, cY + 77, 0xFFAAAAAA);

        // 3. Center double Arrows
        MekanismAnimationRenderer.renderDoubleArrow(g, cX + 85, cY + 36, 30);

        // 4. Right Chemical Output Tank
        Rect2i rightOut = getFluidOutputSlotArea(1, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        boolean hasRight = ctx.outputFluid2Id != null && !ctx.outputFluid2Id.trim().isEmpty();
        String rightId = hasRight ? ctx.outputFluid2Id.trim() : "";
        int rightColor = hasRight ? MekanismChemicalHelper.getChemicalColor(rightId) : 0;
        int rightAmt = hasRight ? (ctx.outputFluid2Amount > 0 ? ctx.outputFluid2Amount : 1) : 0;
        MekanismAnimationRenderer.renderTank(g, rightOut.getX(), rightOut.getY(), rightOut.getWidth(), rightOut.getHeight(), rightId, rightAmt, 1000, rightColor, 0xFF224499);
        // The right amount box ends at cX + 144, and the label follows at cX + 146.
        g.drawString(font, "§7mB", cX + 146, cY + 77, 0xFFAAAAAA);
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        // Repositioning fluid amount text boxes under the respective tanks
        if (ctx.fluidAmountBox != null) {
            // All three boxes are 32 px wide at cY + 74, one under each tank, at x offsets 4, 54
            // and 112.
            ctx.fluidAmountBox.setPosition(cX + 4, cY + 74);
            ctx.fluidAmountBox.setWidth(32);
            ctx.fluidAmountBox.setHeight(14);
            ctx.fluidAmountBox.setVisible(true);
        }
        if (ctx.outputFluidAmountBox != null) {
            ctx.outputFluidAmountBox.setPosition(cX + 54, cY + 74);
            ctx.outputFluidAmountBox.setWidth(32);
            ctx.outputFluidAmountBox.setHeight(14);
            ctx.outputFluidAmountBox.setVisible(true);
        }
        if (ctx.outputFluid2AmountBox != null) {
            ctx.outputFluid2AmountBox.setPosition(cX + 112, cY + 74);
            ctx.outputFluid2AmountBox.setWidth(32);
            ctx.outputFluid2AmountBox.setHeight(14);
            ctx.outputFluid2AmountBox.setVisible(true);
        }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel m, String out, String id) {
        // Blank or non-positive fields become water × 2, hydrogen × 2 and oxygen × 1.
        String fluid = (m.getFluidId() == null || m.getFluidId().trim().isEmpty()) ? "minecraft:water" : m.getFluidId().trim();
        int fluidAmt = m.getFluidAmount() > 0 ? m.getFluidAmount() : 2;

        String gas1 = (m.getOutputFluidId() == null || m.getOutputFluidId().trim().isEmpty()) ? "mekanism:hydrogen" : m.getOutputFluidId().trim();
        int gas1Amt = m.getOutputFluidAmount() > 0 ? m.getOutputFluidAmount() : 2;

        String gas2 = (m.getOutputFluid2Id() == null || m.getOutputFluid2Id().trim().isEmpty()) ? "mekanism:oxygen" : m.getOutputFluid2Id().trim();
        int gas2Amt = m.getOutputFluid2Amount() > 0 ? m.getOutputFluid2Amount() : 1;

        // The result argument is left empty, and the second chemical is written as a secondary
        // output with a fixed chance of 1.0. With every field blank the line is
        // "ValleLia.mekanism(event, 'separating', '').inputFluid('minecraft:water',
        // 2).outputChemical('mekanism:hydrogen', 2).secondaryOutput('mekanism:oxygen', 1, 1.0)…".
        js.append(String.format("    ValleLia.mekanism(event, 'separating', '').inputFluid('%s', %d).outputChemical('%s', %d).secondaryOutput('%s', %d, 1.0).id('%s').register()\n\n",
                fluid, fluidAmt,
                gas1, gas1Amt,
                gas2, gas2Amt,
                id));
    }
}
