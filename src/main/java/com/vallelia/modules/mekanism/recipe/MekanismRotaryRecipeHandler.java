/*
 * Defines the rotary condensentrator recipe type, which runs in one of two directions chosen by a
 * processing-type string equal to "decondensentrating" or not. It has one tank on the left, one on
 * the right and no item slots. A click on the toggle region flips that string on the editor
 * screen. The preview reads the mode from the render context, the tank type and label getters read
 * it from the currently open screen, and the script reads it from the recipe model. In both modes,
 * fluidId holds the liquid and outputFluidId holds the gas; the mode only changes which side each
 * one is drawn on and the order of the script calls.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.client.screen.KubeJSEditorScreen;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioClickContext;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.modules.api.TankType;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.modules.mekanism.client.MekanismAnimationRenderer;
import com.vallelia.modules.mekanism.util.MekanismChemicalHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MekanismRotaryRecipeHandler implements IRecipeTypeHandler {

    /**
     * Reports decondensentrating mode only when the open screen is the KubeJS editor and its type
     * matches case-insensitively. Any other screen, no screen at all, or an exception all count as
     * condensentrating.
     */
    private boolean isScreenDecondensentrating() {
        try {
            Screen screen = Minecraft.getInstance().screen;
            if (!(screen instanceof KubeJSEditorScreen)) return false;
            KubeJSEditorScreen kjs = (KubeJSEditorScreen) screen;
            return "decondensentrating".equalsIgnoreCase(kjs.getFanProcessingType());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String getRecipeTypeId() { return "mekanism:rotary"; }

    @Override
    public String getDisplayName() { return "Rotary Condensentrator"; }

    @Override
    public String getActionName() { return "rotary"; }

    @Override
    public String getCategoryGroup() { return "Mekanism: Fluid & Energy"; }

    /**
     * Zero inputs: this machine takes no item.
     */
    @Override
    public int getMaxInputs() { return 0; }

    @Override
    public ItemStack getIconStack() {
        try {
            Item i = BuiltInRegistries.ITEM.get(
                ResourceLocation.parse("mekanism:rotary_condensentrator"));
            if (i != null && i != Items.AIR) return new ItemStack(i);
        } catch (Exception e) {}
        return new ItemStack(Items.BUCKET);
    }

    // ---- Layout Areas ----

    @Override
    public Rect2i getInputSlotArea(int i, int sX, int tP, int sW, int iH) {
        // Both item-slot areas are zero-size because the machine has no item slots.
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getOutputItemSlotArea(int sX, int topPos, int sW, int iH) {
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidInputSlotArea(int idx, int sX, int topPos, int sW, int iH) {
        int cX = sX + 4; int cY = topPos + 38;
        // Each direction has a single 18x56 tank; any index other than 0 gets a zero-size
        // rectangle.
        if (idx == 0) return new Rect2i(cX + 12, cY + 12, 18, 56);
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int idx, int sX, int topPos, int sW, int iH) {
        int cX = sX + 4; int cY = topPos + 38;
        if (idx == 0) return new Rect2i(cX + 144, cY + 12, 18, 56);
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public TankType getFluidInputType(int idx) {
        // The four type and label getters ignore idx and swap fluid and chemical according to the
        // current mode.
        return isScreenDecondensentrating() ? TankType.CHEMICAL : TankType.FLUID;
    }

    @Override
    public TankType getFluidOutputType(int idx) {
        return isScreenDecondensentrating() ? TankType.FLUID : TankType.CHEMICAL;
    }

    @Override
    public String getFluidInputLabel(int idx) {
        return isScreenDecondensentrating() ? "Chemical Input" : "Fluid Input";
    }

    @Override
    public String getFluidOutputLabel(int idx) {
        return isScreenDecondensentrating() ? "Fluid Output" : "Chemical Output";
    }

    @Override
    public boolean handleCustomClick(StudioClickContext ctx) {
        int cX = ctx.cardX; int cY = ctx.cardY;
        // 1. Mode toggle switch area: cX+60, cY+46 to cX+114, cY+78
        if (ctx.mouseX >= cX + 60 && ctx.mouseX <= cX + 114 && ctx.mouseY >= cY + 46 && ctx.mouseY <= cY + 78) {
            // Any value other than "decondensentrating", including null, counts as
            // condensentrating, so the first click on an unset mode switches to
            // decondensentrating.
            boolean cur = "decondensentrating".equalsIgnoreCase(ctx.screen.getFanProcessingType());
            boolean next = !cur;
            ctx.screen.setFanProcessingType(next ? "decondensentrating" : "condensentrating");
            ctx.screen.showStatus(Component.literal(next ? "Mode: Gas → Fluid (Decondensentrating)" : "Mode: Fluid → Gas (Condensentrating)"), 0xff00e5ff);
            return true;
        }
        return false;
    }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cX = ctx.cardX; int cY = ctx.cardY;

        // Rendering uses the context's mode value rather than querying the screen.
        boolean isDecondensentrating = "decondensentrating".equalsIgnoreCase(ctx.fanProcessingType);

        // 1. Mode Toggle Label
        String modeLabel = isDecondensentrating ? "§bGas → Fluid" : "§aFluid → Gas";
        g.drawCenteredString(font, modeLabel, cX + 87, cY + 8, 0xffffffff);

        // 2. Mekanism Arrow rendering
        if (isDecondensentrating) {
            // Gas to Fluid -> flipped arrow
            MekanismAnimationRenderer.renderMekanismLeftArrow(g, cX + 75, cY + 22, 24);
        } else {
            // Fluid to Gas -> standard arrow
            MekanismAnimationRenderer.renderMekanismArrow(g, cX + 75, cY + 22, 24);
        }

        // 3. Mode toggle switch
        MekanismAnimationRenderer.renderToggleSwitch(g, cX + 63, cY + 48, isDecondensentrating);
        g.drawCenteredString(font, isDecondensentrating ? "§bDe-Condens." : "§aCondensent.", cX + 87, cY + 65, 0xff888888);

        // 4. Input Tank (Left side)
        Rect2i leftTank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // Borders follow the content rather than the side: the gas side gets blue and the liquid
        // side red, so the colours swap along with the mode.
        int leftBorder = isDecondensentrating ? 0xff2288aa : 0xff992222;
        boolean hasLeft = isDecondensentrating ? (ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty()) : (ctx.fluidId != null && !ctx.fluidId.trim().isEmpty());
        String leftId = isDecondensentrating ? (hasLeft ? ctx.outputFluidId.trim() : "") : (hasLeft ? ctx.fluidId.trim() : "");
        // The liquid side always uses the fixed colour 0xff1a64ff, while the gas side takes its
        // colour from the chemical helper.
        int leftColor = hasLeft ? (isDecondensentrating ? MekanismChemicalHelper.getChemicalColor(leftId) : 0xff1a64ff) : 0;
        // A non-positive amount falls back to 1 here, the same default the script uses. For
        // example, a typed fluid amount of 0 draws 1 of the 1000 capacity.
        int leftAmt = hasLeft ? (isDecondensentrating ? (ctx.outputFluidAmount > 0 ? ctx.outputFluidAmount : 1) : (ctx.fluidAmount > 0 ? ctx.fluidAmount : 1)) : 0;
        MekanismAnimationRenderer.renderTank(
            g, leftTank.getX(), leftTank.getY(), leftTank.getWidth(), leftTank.getHeight(),
            leftId, leftAmt, 1000, leftColor, leftBorder);
        g.drawString(font, "§7mB", cX + 40, cY + 77, 0xffaaaaaa);

        // 5. Output Tank (Right side)
        Rect2i rightTank = getFluidOutputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        int rightBorder = isDecondensentrating ? 0xff992222 : 0xff2288aa;
        // The right tank mirrors the left one: in decondensentrating mode it shows fluidId, and
        // otherwise it shows outputFluidId.
        boolean hasRight = isDecondensentrating ? (ctx.fluidId != null && !ctx.fluidId.trim().isEmpty()) : (ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty());
        String rightId = isDecondensentrating ? (hasRight ? ctx.fluidId.trim() : "") : (hasRight ? ctx.outputFluidId.trim() : "");
        int rightColor = hasRight ? (isDecondensentrating ? 0xff1a64ff : MekanismChemicalHelper.getChemicalColor(rightId)) : 0;
        int rightAmt = hasRight ? (isDecondensentrating ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 1) : (ctx.outputFluidAmount > 0 ? ctx.outputFluidAmount : 1)) : 0;
        MekanismAnimationRenderer.renderTank(
            g, rightTank.getX(), rightTank.getY(), rightTank.getWidth(), rightTank.getHeight(),
            rightId, rightAmt, 1000, rightColor, rightBorder);
        g.drawString(font, "§7mB", cX + 170, cY + 77, 0xffaaaaaa);
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        int cX = ctx.cardX; int cY = ctx.cardY;
        // Only the two amount boxes are placed, one under each tank next to its "mB" label.
        if (ctx.fluidAmountBox != null) { ctx.fluidAmountBox.setPosition(cX + 4, cY + 74); ctx.fluidAmountBox.setWidth(34); ctx.fluidAmountBox.setHeight(14); ctx.fluidAmountBox.setVisible(true); }
        if (ctx.outputFluidAmountBox != null) { ctx.outputFluidAmountBox.setPosition(cX + 134, cY + 74); ctx.outputFluidAmountBox.setWidth(34); ctx.outputFluidAmountBox.setHeight(14); ctx.outputFluidAmountBox.setVisible(true); }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel m, String out, String id) {
        // A blank fluid id falls back to water and a blank gas id to water vapor, and non-positive
        // amounts fall back to 1.
        String fluid = (m.getFluidId() == null || m.getFluidId().trim().isEmpty()) ? "minecraft:water" : m.getFluidId().trim();
        int fluidAmt = m.getFluidAmount() > 0 ? m.getFluidAmount() : 1;

        String gas = (m.getOutputFluidId() == null || m.getOutputFluidId().trim().isEmpty()) ? "mekanism:water_vapor" : m.getOutputFluidId().trim();
        int gasAmt = m.getOutputFluidAmount() > 0 ? m.getOutputFluidAmount() : 1;

        // The direction comes from the model's stored processing type, not from the open screen.
        boolean isDecon = "decondensentrating".equalsIgnoreCase(m.getFanProcessingType());

        // For example, with every field blank and decondensentrating mode set, this writes
        // inputChemical('mekanism:water_vapor', 1).outputFluid('minecraft:water', 1). The other
        // mode writes the fluid as the input and the gas as the output.
        if (isDecon) {
            // Gas to Fluid
            js.append(String.format("    ValleLia.mekanism(event, 'rotary', '').inputChemical('%s', %d).outputFluid('%s', %d).id('%s').register()\n\n",
                gas, gasAmt, fluid, fluidAmt, id));
        } else {
            // Fluid to Gas
            js.append(String.format("    ValleLia.mekanism(event, 'rotary', '').inputFluid('%s', %d).outputChemical('%s', %d).id('%s').register()\n\n",
                fluid, fluidAmt, gas, gasAmt, id));
        }
    }
}
