/*
 * Describes a chemical-to-chemical recipe type with no item slots: one input tank and one output
 * tank. Both tank rectangles come from the studio origin, and renderStudio draws through the same
 * getters so the preview matches the editor's areas. updateWidgetVisibility places one amount box
 * under each tank. Unlike the item-based handlers, generateKubeJSScript never returns early: every
 * blank field gets a default, so a line is always appended.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.modules.api.TankType;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.modules.mekanism.client.MekanismAnimationRenderer;
import com.vallelia.modules.mekanism.util.MekanismChemicalHelper;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MekanismIsotopicCentrifugeRecipeHandler implements IRecipeTypeHandler {
    @Override public String getRecipeTypeId() { return "mekanism:centrifuging"; }
    @Override public String getDisplayName() { return "Isotopic Centrifuge (Centrifuging)"; }
    @Override public String getActionName() { return "centrifuging"; }
    @Override public String getCategoryGroup() { return "Mekanism: Chemical & Gas Tier"; }
    @Override public int getMaxInputs() { return 0; } // No items, just gases!

    @Override
    public ItemStack getIconStack() {
        try {
            // Air from the registry (unknown id) or an exception from parse (malformed id) both
            // fall back to the bucket icon.
            Item icon = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:isotopic_centrifuge"));
            if (icon != null && icon != Items.AIR) return new ItemStack(icon);
        } catch (Exception ignored) {}
        return new ItemStack(Items.BUCKET);
    }

    /**
     * With no item inputs or outputs, both item slot getters return a zero-size rectangle for
     * every index.
     */
    @Override public net.minecraft.client.renderer.Rect2i getInputSlotArea(int index, int studioX, int topPos, int studioWidth, int imageHeight) { return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0); }
    @Override public net.minecraft.client.renderer.Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) { return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0); }
    
    @Override public net.minecraft.client.renderer.Rect2i getFluidInputSlotArea(int index, int studioX, int topPos, int studioWidth, int imageHeight) {
        if (index == 0) {
            // With studioX and topPos at 0, input tank 0 spans x 22 to 38 and y 50 to 108. Other
            // indexes get zero-size rectangles.
            int cX = studioX + 4; int cY = topPos + 38;
            return new net.minecraft.client.renderer.Rect2i(cX + 18, cY + 12, 16, 58); // Gas In
        }
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }
    @Override public net.minecraft.client.renderer.Rect2i getFluidOutputSlotArea(int index, int studioX, int topPos, int studioWidth, int imageHeight) {
        if (index == 0) {
            // Output tank 0 shares the input tank's height and row, 98 px further right, at x 120
            // to 136 when the origin is 0.
            int cX = studioX + 4; int cY = topPos + 38;
            return new net.minecraft.client.renderer.Rect2i(cX + 116, cY + 12, 16, 58); // Gas Out
        }
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }
    @Override public TankType getFluidInputType(int index) { return TankType.CHEMICAL; }
    @Override public TankType getFluidOutputType(int index) { return TankType.CHEMICAL; }
    @Override public String getFluidInputLabel(int index) { return "Chemical Input"; }
    @Override public String getFluidOutputLabel(int index) { return "Chemical Output"; }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        var g = ctx.guiGraphics;
        var font = ctx.font;
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        // Input Gas Tank
        var inTank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // A blank input id gives an empty tank with colour 0. A set id with a non-positive amount
        // previews 1, the same default the export uses.
        boolean hasIn = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String gasIn = hasIn ? ctx.fluidId.trim() : "";
        int gasInColor = hasIn ? MekanismChemicalHelper.getChemicalColor(gasIn) : 0;
        int gasInAmt = hasIn ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 1) : 0;
        MekanismAnimationRenderer.renderTank(g, inTank.getX(), inTank.getY(), inTank.getWidth(), inTank.getHeight(), gasIn, gasInAmt, 1000, gasInColor, 0xFF992222);
        // The input amount box runs from cardX + 10 to cardX + 48, so this label at cardX + 50
        // follows it.
        g.drawString(font, "§7mB", cX + 50, cY + 77, 0xFFAAAAAA);

        // Animated Mekanism Arrow
        MekanismAnimationRenderer.renderMekanismArrow(g, cX + 48, cY + 38, 54);

        // Output Gas Tank
        var outTank = getFluidOutputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // The output tank uses the output fluid fields with the same rules: blank means empty, and
        // a non-positive amount shows as 1.
        boolean hasOut = ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty();
        String gasOut = hasOut ? ctx.outputFluidId.trim() : "";
        int gasOutColor = hasOut ? MekanismChemicalHelper.getChemicalColor(gasOut) : 0;
        int gasOutAmt = hasOut ? (ctx.outputFluidAmount > 0 ? ctx.outputFluidAmount : 1) : 0;
        MekanismAnimationRenderer.renderTank(g, outTank.getX(), outTank.getY(), outTank.getWidth(), outTank.getHeight(), gasOut, gasOutAmt, 1000, gasOutColor, 0xFF224499);
        // The output amount box runs from cardX + 108 to cardX + 146, so this label at cardX + 148
        // follows it.
        g.drawString(font, "§7mB", cX + 148, cY + 77, 0xFFAAAAAA);
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        // Each box is positioned only when the context supplies it; a null one is skipped without
        // affecting the other.
        if (ctx.fluidAmountBox != null) {
            ctx.fluidAmountBox.setPosition(cX + 10, cY + 74);
            ctx.fluidAmountBox.setWidth(38);
            ctx.fluidAmountBox.setHeight(14);
            ctx.fluidAmountBox.setVisible(true);
        }
        if (ctx.outputFluidAmountBox != null) {
            ctx.outputFluidAmountBox.setPosition(cX + 108, cY + 74);
            ctx.outputFluidAmountBox.setWidth(38);
            ctx.outputFluidAmountBox.setHeight(14);
            ctx.outputFluidAmountBox.setVisible(true);
        }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel recipe, String outputJs, String recipeId) {
        // Defaults: input mekanism:uranium_hexafluoride and output mekanism:fissile_fuel, each at
        // amount 1 when the amount is not positive.
        String gasIn = (recipe.getFluidId() != null && !recipe.getFluidId().trim().isEmpty()) ? recipe.getFluidId().trim() : "mekanism:uranium_hexafluoride";
        int gasInAmt = recipe.getFluidAmount() > 0 ? recipe.getFluidAmount() : 1;
        String gasOut = (recipe.getOutputFluidId() != null && !recipe.getOutputFluidId().trim().isEmpty()) ? recipe.getOutputFluidId().trim() : "mekanism:fissile_fuel";
        int gasOutAmt = recipe.getOutputFluidAmount() > 0 ? recipe.getOutputFluidAmount() : 1;

        // The output-item argument is an empty string because the recipe yields only a chemical.
        // Example with every field blank: ValleLia.mekanism(event, 'centrifuging',
        // '').inputChemical('mekanism:uranium_hexafluoride',
        // 1).outputChemical('mekanism:fissile_fuel', 1).id(...).register().
        js.append(String.format("    ValleLia.mekanism(event, 'centrifuging', '').inputChemical('%s', %d).outputChemical('%s', %d).id('%s').register()\n\n",
                gasIn, gasInAmt, gasOut, gasOutAmt, recipeId));
    }
}
