/*
 * Describes the Mekanism washing recipe type to the editor. The machine has no item slots, only a
 * fluid input, a chemical input and a chemical output, each shown as a tank. The slot-area methods
 * fix the tank rectangles, and renderStudio reuses them to draw the tanks plus an arrow.
 * updateWidgetVisibility places the three amount boxes. generateKubeJSScript turns the edited
 * model into one registration call, filling any blank id or nonpositive amount with a default.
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

public class MekanismWashingRecipeHandler implements IRecipeTypeHandler {

    @Override
    public String getRecipeTypeId() {
        return "mekanism:washing";
    }

    @Override
    public String getDisplayName() {
        return "Chemical Washer (Washing)";
    }

    @Override
    public String getActionName() {
        return "washing";
    }

    @Override
    public String getCategoryGroup() {
        return "Mekanism: Chemical & Gas Tier";
    }

    @Override
    public int getMaxInputs() {
        // Zero item inputs; matching this, both item slot-area methods below return zero-sized
        // rectangles.
        return 0;
    }

    @Override
    public ItemStack getIconStack() {
        // A lookup that yields air or throws, for example on an unparseable id, falls through to
        // the water bucket icon.
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:chemical_washer"));
            if (item != null && item != Items.AIR) {
                return new ItemStack(item);
            }
        } catch (Exception ignored) {}
        return new ItemStack(Items.WATER_BUCKET);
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
        // Tanks are laid out from studioX and topPos, not from the card origin. With studioX 100
        // and topPos 50, tank 0 sits at (112, 102) and tank 1 at (128, 102), each 14 wide and 68
        // tall. Any other index gets an empty rectangle.
        int cX = studioX + 4;
        int cY = topPos + 38;
        if (idx == 0) return new Rect2i(cX + 8, cY + 14, 14, 68);
        if (idx == 1) return new Rect2i(cX + 24, cY + 14, 14, 68);
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // The single output tank shares the inputs' top edge at topPos + 52 and sits at studioX +
        // 116. Indices other than 0 get an empty rectangle.
        if (idx == 0) return new Rect2i(studioX + 4 + 112, topPos + 38 + 14, 14, 68);
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public TankType getFluidInputType(int idx) {
        // Index 0 is the plain fluid tank; every other index, including out-of-range ones, reports
        // CHEMICAL.
        return idx == 0 ? TankType.FLUID : TankType.CHEMICAL;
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
        // Tank positions come from the slot-area methods above, so changing those rectangles moves
        // the drawn tanks with them. Only the arrow is placed from the card origin (cardX, cardY).
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        // Input tanks (water, slurry)
        Rect2i waterTank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        Rect2i slurryTank = getFluidInputSlotArea(1, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        
        // A null or blank id draws an empty tank: id "", amount 0, color 0. With an id but an
        // amount of 0 or less, the tank is given 1000, the same value passed as capacity.
        boolean hasWater = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String fluidId = hasWater ? ctx.fluidId.trim() : "";
        int fluidColor = hasWater ? MekanismChemicalHelper.getChemicalColor(fluidId) : 0;
        int fluidAmt = hasWater ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 1000) : 0;
        MekanismAnimationRenderer.renderTank(g, waterTank.getX(), waterTank.getY(), waterTank.getWidth(), waterTank.getHeight(), fluidId, fluidAmt, 1000, fluidColor, 0xFF992222);

        // The second input follows the same rules, reading fluid2Id and fluid2Amount.
        boolean hasSlurry = ctx.fluid2Id != null && !ctx.fluid2Id.trim().isEmpty();
        String slurryId = hasSlurry ? ctx.fluid2Id.trim() : "";
        int slurryColor = hasSlurry ? MekanismChemicalHelper.getChemicalColor(slurryId) : 0;
        int slurryAmt = hasSlurry ? (ctx.fluid2Amount > 0 ? ctx.fluid2Amount : 1000) : 0;
        MekanismAnimationRenderer.renderTank(g, slurryTank.getX(), slurryTank.getY(), slurryTank.getWidth(), slurryTank.getHeight(), slurryId, slurryAmt, 1000, slurryColor, 0xFF992222);

        // Animated Mekanism arrow between the input tanks and the output tank
        MekanismAnimationRenderer.renderMekanismArrow(g, cX + 42, cY + 46, 66);

        // Output tank
        Rect2i outTank = getFluidOutputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // The output tank follows the same rules. The preview leaves a blank tank empty, whereas
        // generateKubeJSScript substitutes a default id for it.
        boolean hasClean = ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty();
        String cleanId = hasClean ? ctx.outputFluidId.trim() : "";
        int cleanColor = hasClean ? MekanismChemicalHelper.getChemicalColor(cleanId) : 0;
        int cleanAmt = hasClean ? (ctx.outputFluidAmount > 0 ? ctx.outputFluidAmount : 1000) : 0;
        MekanismAnimationRenderer.renderTank(g, outTank.getX(), outTank.getY(), outTank.getWidth(), outTank.getHeight(), cleanId, cleanAmt, 1000, cleanColor, 0xFF224499);
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        // All three boxes share the row at cardY + 86 and are 36 wide and 14 tall. Their left
        // edges sit 2, 40 and 106 past cardX, so the first two span 2–38 and 40–76 without
        // overlapping. A null box is skipped; every box that is present is made visible.
        int cX = ctx.cardX;
        int cY = ctx.cardY;
        if (ctx.fluidAmountBox != null) { ctx.fluidAmountBox.setPosition(cX + 2, cY + 86); ctx.fluidAmountBox.setWidth(36); ctx.fluidAmountBox.setHeight(14); ctx.fluidAmountBox.setVisible(true); }
        if (ctx.fluid2AmountBox != null) { ctx.fluid2AmountBox.setPosition(cX + 40, cY + 86); ctx.fluid2AmountBox.setWidth(36); ctx.fluid2AmountBox.setHeight(14); ctx.fluid2AmountBox.setVisible(true); }
        if (ctx.outputFluidAmountBox != null) { ctx.outputFluidAmountBox.setPosition(cX + 106, cY + 86); ctx.outputFluidAmountBox.setWidth(36); ctx.outputFluidAmountBox.setHeight(14); ctx.outputFluidAmountBox.setVisible(true); }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel m, String out, String id) {
        // Null or blank ids fall back to water, dirty iron slurry and clean iron slurry, and any
        // amount of 0 or less becomes 1000. For an empty model and id 'x:y', the line reads
        // ValleLia.mekanism(event, 'washing', '').inputFluid('minecraft:water',
        // 1000).inputChemical('mekanism:dirty_iron_slurry',
        // 1000).outputChemical('mekanism:clean_iron_slurry', 1000).id('x:y').register(), followed
        // by a blank line. Values are placed between single quotes as given.
        String fluid = m.getFluidId() == null || m.getFluidId().trim().isEmpty() ? "minecraft:water" : m.getFluidId().trim();
        int fluidAmt = m.getFluidAmount() > 0 ? m.getFluidAmount() : 1000;
        String slurry = m.getFluid2Id() == null || m.getFluid2Id().trim().isEmpty() ? "mekanism:dirty_iron_slurry" : m.getFluid2Id().trim();
        int slurryAmt = m.getFluid2Amount() > 0 ? m.getFluid2Amount() : 1000;
        String clean = m.getOutputFluidId() == null || m.getOutputFluidId().trim().isEmpty() ? "mekanism:clean_iron_slurry" : m.getOutputFluidId().trim();
        int cleanAmt = m.getOutputFluidAmount() > 0 ? m.getOutputFluidAmount() : 1000;
        js.append(String.format("    ValleLia.mekanism(event, 'washing', '').inputFluid('%s', %d).inputChemical('%s', %d).outputChemical('%s', %d).id('%s').register()\n\n", fluid, fluidAmt, slurry, slurryAmt, clean, cleanAmt, id));
    }
}
