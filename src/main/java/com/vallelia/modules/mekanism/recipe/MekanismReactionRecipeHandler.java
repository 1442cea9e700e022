/*
 * Defines the editor's pressurized reaction recipe type: fixed identity strings, slot and tank
 * rectangles, a preview drawing, widget placement and KubeJS script output. Every layout method
 * offsets from an origin at (sX + 4, topPos + 38), and renderStudio calls those methods with the
 * context's studio position, so the drawn tanks and slots land on the rectangles this handler
 * reports. Input tank 0 holds a fluid and tank 1 a gas, with one optional item input; the outputs
 * are one item slot and one chemical tank. Both the preview and the generated script replace a
 * blank id or a non-positive amount with a default, and for tank amounts that default is 100 in
 * both.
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

public class MekanismReactionRecipeHandler implements IRecipeTypeHandler {

    @Override
    public String getRecipeTypeId() { return "mekanism:reaction"; }

    @Override
    public String getDisplayName() { return "Pressurized Reaction Chamber (Reaction)"; }

    @Override
    public String getActionName() { return "reaction"; }

    @Override
    public String getCategoryGroup() { return "Mekanism: Chemical & Gas Tier"; }

    @Override
    public int getMaxInputs() { return 1; }

    @Override
    public ItemStack getIconStack() {
        // Looks up the chamber block's item by id, and shows a cauldron when that lookup fails.
        try {
            Item i = BuiltInRegistries.ITEM.get(
                ResourceLocation.parse("mekanism:pressurized_reaction_chamber"));
            // The default item registry returns air for an unknown id, so air means the item is
            // not registered, and the code falls back to the cauldron below.
            if (i != null && i != Items.AIR) return new ItemStack(i);
        } catch (Exception e) {}
        return new ItemStack(Items.CAULDRON);
    }

    // ---- Layout Areas ----

    @Override
    public Rect2i getInputSlotArea(int idx, int sX, int topPos, int sW, int iH) {
        // The idx argument is ignored because getMaxInputs allows one item. For example, sX = 10
        // and topPos = 20 give an origin of (14, 58), so the slot is a 20x20 square at (84, 80).
        int cX = sX + 4; int cY = topPos + 38;
        return new Rect2i(cX + 70, cY + 22, 20, 20);
    }

    @Override
    public Rect2i getOutputItemSlotArea(int sX, int topPos, int sW, int iH) {
        int cX = sX + 4; int cY = topPos + 38;
        return new Rect2i(cX + 120, cY + 16, 20, 20);
    }

    @Override
    public Rect2i getFluidInputSlotArea(int idx, int sX, int topPos, int sW, int iH) {
        int cX = sX + 4; int cY = topPos + 38;
        // Both input tanks are 14x58 and sit 44 pixels apart; any index above 1 gets a zero-size
        // rectangle.
        if (idx == 0) return new Rect2i(cX + 4, cY + 12, 14, 58);
        if (idx == 1) return new Rect2i(cX + 48, cY + 12, 14, 58);
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int idx, int sX, int topPos, int sW, int iH) {
        int cX = sX + 4; int cY = topPos + 38;
        if (idx == 0) return new Rect2i(cX + 162, cY + 12, 14, 58);
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public TankType getFluidInputType(int idx) {
        // Only index 0 is a fluid tank; every other index is treated as gas.
        return idx == 0 ? TankType.FLUID : TankType.GAS;
    }

    @Override
    public TankType getFluidOutputType(int idx) {
        return TankType.CHEMICAL;
    }

    @Override
    public String getFluidInputLabel(int idx) {
        return idx == 0 ? "Fluid Input" : "Chemical Input";
    }

    @Override
    public String getFluidOutputLabel(int idx) {
        return "Chemical Output";
    }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cX = ctx.cardX; int cY = ctx.cardY;

        // 1. Fluid Input Tank
        Rect2i fluidTank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // A null or whitespace-only id shows an empty tank with id "", amount 0 and colour 0.
        // Otherwise the tank uses the trimmed id's chemical colour and the typed amount, or 100
        // when that amount is zero or negative. For example, an amount of 0 for "minecraft:water"
        // draws 100 of the 1000 capacity.
        boolean hasFluid = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String fluidId = hasFluid ? ctx.fluidId.trim() : "";
        int fluidColor = hasFluid ? MekanismChemicalHelper.getChemicalColor(fluidId) : 0;
        int fluidAmt = hasFluid ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 100) : 0;
        // The tank is drawn against a fixed capacity of 1000 with a red border.
        MekanismAnimationRenderer.renderTank(
            g, fluidTank.getX(), fluidTank.getY(), fluidTank.getWidth(), fluidTank.getHeight(),
            fluidId, fluidAmt, 1000, fluidColor, 0xff992222);
        // The "mB" unit label sits just right of the fluid amount box that updateWidgetVisibility
        // places at cY + 74.
        g.drawString(font, "§7mB", cX + 37, cY + 77, 0xffaaaaaa);

        // 2. Gas Input Tank
        Rect2i gasTank = getFluidInputSlotArea(1, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // The gas tank follows the same rule as the fluid tank, but reads the second fluid fields
        // and uses a blue border.
        boolean hasGas = ctx.fluid2Id != null && !ctx.fluid2Id.trim().isEmpty();
        String gasId = hasGas ? ctx.fluid2Id.trim() : "";
        int gasColor = hasGas ? MekanismChemicalHelper.getChemicalColor(gasId) : 0;
        int gasAmt = hasGas ? (ctx.fluid2Amount > 0 ? ctx.fluid2Amount : 100) : 0;
        MekanismAnimationRenderer.renderTank(
            g, gasTank.getX(), gasTank.getY(), gasTank.getWidth(), gasTank.getHeight(),
            gasId, gasAmt, 1000, gasColor, 0xff2288aa);
        g.drawString(font, "§7mB", cX + 81, cY + 77, 0xffaaaaaa);

        // 3. Item Slot
        Rect2i in = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, in.getX(), in.getY(), 0xff992222);
        // When the first grid slot is empty, a dark "In" placeholder is drawn in its place. This
        // line expects gridSlots to have at least one element.
        if (!ctx.gridSlots[0].isEmpty()) {
            g.renderItem(ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
            g.renderItemDecorations(font, ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
        } else g.drawString(font, "§8In", in.getX() + 4, in.getY() + 6, 0xff888888);

        // Mekanism Arrow rendering
        MekanismAnimationRenderer.renderMekanismArrow(g, cX + 94, cY + 26, 16);

        // 4. Item Output Slot
        Rect2i out = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, out.getX(), out.getY(), 0xff224499);
        if (!ctx.outputSlot.isEmpty()) {
            g.renderItem(ctx.outputSlot, out.getX() + 2, out.getY() + 2);
            g.renderItemDecorations(font, ctx.outputSlot, out.getX() + 2, out.getY() + 2);
        } else g.drawString(font, "§8Out", out.getX() + 1, out.getY() + 6, 0xff888888);

        // 5. Chemical Output Gas Tank
        Rect2i outGasTank = getFluidOutputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // The output tank follows the same blank-id and default-amount rule, using the output
        // fluid fields.
        boolean hasOutGas = ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty();
        String outGasId = hasOutGas ? ctx.outputFluidId.trim() : "";
        int outGasColor = hasOutGas ? MekanismChemicalHelper.getChemicalColor(outGasId) : 0;
        int outGasAmt = hasOutGas ? (ctx.outputFluidAmount > 0 ? ctx.outputFluidAmount : 100) : 0;
        MekanismAnimationRenderer.renderTank(
            g, outGasTank.getX(), outGasTank.getY(), outGasTank.getWidth(), outGasTank.getHeight(),
            outGasId, outGasAmt, 1000, outGasColor, 0xff224499);
        g.drawString(font, "§7mB", cX + 173, cY + 77, 0xffaaaaaa);
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        int cX = ctx.cardX; int cY = ctx.cardY;
        // Positions the two input amount boxes under their tanks, the count controls (minus, box,
        // plus) above the output item slot, and the output amount box under the output tank. Each
        // widget is null-checked and skipped when absent.
        if (ctx.fluidAmountBox != null) { ctx.fluidAmountBox.setPosition(cX + 2, cY + 74); ctx.fluidAmountBox.setWidth(34); ctx.fluidAmountBox.setHeight(14); ctx.fluidAmountBox.setVisible(true); }
        if (ctx.fluid2AmountBox != null) { ctx.fluid2AmountBox.setPosition(cX + 46, cY + 74); ctx.fluid2AmountBox.setWidth(34); ctx.fluid2AmountBox.setHeight(14); ctx.fluid2AmountBox.setVisible(true); }
        if (ctx.countMinusButton != null) { ctx.countMinusButton.setPosition(cX + 114, cY + 40); ctx.countMinusButton.setWidth(10); ctx.countMinusButton.setHeight(13); ctx.countMinusButton.visible = true; }
        if (ctx.countBox != null) { ctx.countBox.setPosition(cX + 125, cY + 40); ctx.countBox.setWidth(18); ctx.countBox.setHeight(13); ctx.countBox.setVisible(true); }
        if (ctx.countPlusButton != null) { ctx.countPlusButton.setPosition(cX + 144, cY + 40); ctx.countPlusButton.setWidth(10); ctx.countPlusButton.setHeight(13); ctx.countPlusButton.visible = true; }
        if (ctx.outputFluidAmountBox != null) { ctx.outputFluidAmountBox.setPosition(cX + 138, cY + 74); ctx.outputFluidAmountBox.setWidth(34); ctx.outputFluidAmountBox.setHeight(14); ctx.outputFluidAmountBox.setVisible(true); }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel m, String out, String id) {
        // Blank ids fall back to water, hydrogen, substrate and ethene. Non-positive amounts fall
        // back to 100, and a non-positive output count falls back to 1.
        String fluid = (m.getFluidId() == null || m.getFluidId().trim().isEmpty()) ? "minecraft:water" : m.getFluidId().trim();
        int fluidAmt = m.getFluidAmount() > 0 ? m.getFluidAmount() : 100;
        String gasIn = (m.getFluid2Id() == null || m.getFluid2Id().trim().isEmpty()) ? "mekanism:hydrogen" : m.getFluid2Id().trim();
        int gasInAmt = m.getFluid2Amount() > 0 ? m.getFluid2Amount() : 100;
        // The item input is optional and is written only when it is not blank.
        String itemIn = m.getSlot(0);

        String outItem = (m.getOutputItem() == null || m.getOutputItem().trim().isEmpty()) ? "mekanism:substrate" : m.getOutputItem().trim();
        int outCount = m.getOutputCount() > 0 ? m.getOutputCount() : 1;
        String gasOut = (m.getOutputFluidId() == null || m.getOutputFluidId().trim().isEmpty()) ? "mekanism:ethene" : m.getOutputFluidId().trim();
        int gasOutAmt = m.getOutputFluidAmount() > 0 ? m.getOutputFluidAmount() : 100;

        // With every field blank, this writes ValleLia.mekanism(event, 'reaction',
        // 'mekanism:substrate', 1).inputFluid('minecraft:water',
        // 100).inputChemical('mekanism:hydrogen', 100).
        js.append(String.format("    ValleLia.mekanism(event, 'reaction', '%s', %d).inputFluid('%s', %d).inputChemical('%s', %d)",
            outItem, outCount, fluid, fluidAmt, gasIn, gasInAmt));

        if (itemIn != null && !itemIn.trim().isEmpty()) {
            js.append(String.format(".input('%s')", itemIn.trim()));
        }

        js.append(String.format(".outputChemical('%s', %d)", gasOut, gasOutAmt));
        // The duration is always 100. The line ends with two newlines so each recipe is followed
        // by a blank line.
        js.append(String.format(".duration(100).id('%s').register()\n\n", id));
    }
}
