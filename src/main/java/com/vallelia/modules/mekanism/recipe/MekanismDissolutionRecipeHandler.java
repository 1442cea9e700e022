/*
 * Describes a dissolution recipe type: one item slot and an input chemical tank feed an output
 * chemical tank, with no item output. renderStudio draws both tanks, the item slot and an arrow
 * from the rectangles this class computes. updateWidgetVisibility places an amount box under each
 * tank, and generateKubeJSScript writes one script line, but only when the item slot is filled.
 * Preview amounts default to 100 for input and 1000 for output, the same defaults the script uses.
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

public class MekanismDissolutionRecipeHandler implements IRecipeTypeHandler {
    @Override public String getRecipeTypeId() { return "mekanism:dissolution"; }
    @Override public String getDisplayName() { return "Chemical Dissolution Chamber (Dissolution)"; }
    @Override public String getActionName() { return "dissolution"; }
    @Override public String getCategoryGroup() { return "Mekanism: Chemical & Gas Tier"; }
    /**
     * The single item input is read as ctx.gridSlots[0] when rendering and as model slot 0 when
     * generating the script.
     */
    @Override public int getMaxInputs() { return 1; }

    @Override
    public ItemStack getIconStack() {
        // Unknown ids resolve to air in the item registry, which the check rejects. That case, and
        // any exception, falls back to a bucket icon.
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:chemical_dissolution_chamber"));
            if (item != null && item != Items.AIR) return new ItemStack(item);
        } catch (Exception ignored) {}
        return new ItemStack(Items.BUCKET);
    }

    @Override
    public Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // The index is ignored, so every index maps to the same 20x20 slot at offset (42, 70) from
        // studioX/topPos.
        int cX = studioX + 4, cY = topPos + 38;
        return new Rect2i(cX + 38, cY + 32, 20, 20);
    }

    @Override
    public Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        // The product is a chemical, so there is no item output slot
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // Input tank index 0 is a 16x58 column at offset (16, 50) from studioX/topPos; other
        // indices get an empty rectangle.
        if (idx == 0) { int cX = studioX + 4, cY = topPos + 38; return new Rect2i(cX + 12, cY + 12, 16, 58); }
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // The output tank has the same size at offset (126, 50), so the two tanks sit 110 pixels
        // apart.
        if (idx == 0) { int cX = studioX + 4, cY = topPos + 38; return new Rect2i(cX + 122, cY + 12, 16, 58); }
        return new Rect2i(0, 0, 0, 0);
    }

    @Override public TankType getFluidInputType(int idx) { return TankType.CHEMICAL; }
    @Override public TankType getFluidOutputType(int idx) { return TankType.CHEMICAL; }
    @Override public String getFluidInputLabel(int idx) { return "Chemical Input"; }
    @Override public String getFluidOutputLabel(int idx) { return "Chemical Output"; }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cX = ctx.cardX, cY = ctx.cardY;

        Rect2i chemInTank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // A blank input id draws an empty tank with id "", amount 0 and color 0. With an id set
        // but no positive amount, the tank shows 100.
        boolean hasChemIn = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String chemInId = hasChemIn ? ctx.fluidId.trim() : "";
        int chemInColor = hasChemIn ? MekanismChemicalHelper.getChemicalColor(chemInId) : 0;
        int chemInAmt = hasChemIn ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 100) : 0;
        MekanismAnimationRenderer.renderTank(g, chemInTank.getX(), chemInTank.getY(), chemInTank.getWidth(), chemInTank.getHeight(), chemInId, chemInAmt, 1000, chemInColor, 0xFF992222);
        g.drawString(font, "§7mB", cX + 42, cY + 77, 0xFFAAAAAA);

        Rect2i in = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, in.getX(), in.getY(), 0xFF992222);
        // gridSlots needs at least one element. An empty stack gets the "In" placeholder instead
        // of the item and its count overlay.
        if (!ctx.gridSlots[0].isEmpty()) {
            g.renderItem(ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
            g.renderItemDecorations(font, ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
        } else {
            g.drawString(font, "§8In", in.getX() + 4, in.getY() + 6, 0xFF888888);
        }

        MekanismAnimationRenderer.renderMekanismArrow(g, cX + 66, cY + 38, 48);

        Rect2i chemOutTank = getFluidOutputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // The output tank follows the same rule from outputFluidId and outputFluidAmount, with
        // 1000 as the default amount.
        boolean hasChemOut = ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty();
        String chemOutId = hasChemOut ? ctx.outputFluidId.trim() : "";
        int chemOutColor = hasChemOut ? MekanismChemicalHelper.getChemicalColor(chemOutId) : 0;
        int chemOutAmt = hasChemOut ? (ctx.outputFluidAmount > 0 ? ctx.outputFluidAmount : 1000) : 0;
        MekanismAnimationRenderer.renderTank(g, chemOutTank.getX(), chemOutTank.getY(), chemOutTank.getWidth(), chemOutTank.getHeight(), chemOutId, chemOutAmt, 1000, chemOutColor, 0xFF224499);
        g.drawString(font, "§7mB", cX + 144, cY + 77, 0xFFAAAAAA);
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        // Two 38-wide boxes sit at cY + 74: the input amount at cX + 2 and the output amount at cX
        // + 104. Each ends two pixels before the "mB" labels drawn at cX + 42 and cX + 144.
        int cX = ctx.cardX, cY = ctx.cardY;
        if (ctx.fluidAmountBox != null) {
            ctx.fluidAmountBox.setPosition(cX + 2, cY + 74);
            ctx.fluidAmountBox.setWidth(38);
            ctx.fluidAmountBox.setHeight(14);
            ctx.fluidAmountBox.setVisible(true);
        }
        if (ctx.outputFluidAmountBox != null) {
            ctx.outputFluidAmountBox.setPosition(cX + 104, cY + 74);
            ctx.outputFluidAmountBox.setWidth(38);
            ctx.outputFluidAmountBox.setHeight(14);
            ctx.outputFluidAmountBox.setVisible(true);
        }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String out, String id) {
        // Nothing is appended when slot 0 is null or blank. Otherwise the acid defaults to
        // mekanism:sulfuric_acid at 100, and the output to mekanism:dirty_lead_slurry at 1000.
        String input = model.getSlot(0);
        if (input != null && !input.trim().isEmpty()) {
            String acid = (model.getFluidId() != null && !model.getFluidId().trim().isEmpty()) ? model.getFluidId().trim() : "mekanism:sulfuric_acid";
            int acidAmt = model.getFluidAmount() > 0 ? model.getFluidAmount() : 100;
            String gasOut = (model.getOutputFluidId() != null && !model.getOutputFluidId().trim().isEmpty()) ? model.getOutputFluidId().trim() : "mekanism:dirty_lead_slurry";
            int gasOutAmt = model.getOutputFluidAmount() > 0 ? model.getOutputFluidAmount() : 1000;
            // The item-output argument is '' because the product is given through outputChemical.
            // For example, slot "minecraft:stone" on an otherwise empty model with id "x" gives
            // ...input('minecraft:stone').inputChemical('mekanism:sulfuric_acid',
            // 100).outputChemical('mekanism:dirty_lead_slurry', 1000).id('x').register().
            js.append(String.format("    ValleLia.mekanism(event, 'dissolution', '').input('%s').inputChemical('%s', %d).outputChemical('%s', %d).id('%s').register()\n\n", input.trim(), acid, acidAmt, gasOut, gasOutAmt, id));
        }
    }
}
