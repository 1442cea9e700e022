/*
 * Describes one crystallizing recipe type to the editor: a chemical tank feeding an item output
 * slot, with no item inputs. renderStudio draws the card from the slot rectangles this class
 * computes. updateWidgetVisibility places the amount box and count controls on the card, and
 * generateKubeJSScript turns the model into one script line. A blank chemical, amount, output item
 * or count falls back to a default, and the preview's default amount of 200 matches the script's.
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

public class MekanismCrystallizingRecipeHandler implements IRecipeTypeHandler {
    @Override public String getRecipeTypeId() { return "mekanism:crystallizing"; }
    @Override public String getDisplayName() { return "Chemical Crystallizer (Crystallizing)"; }
    @Override public String getActionName() { return "crystallizing"; }
    @Override public String getCategoryGroup() { return "Mekanism: Chemical & Gas Tier"; }
    /**
     * Returning 0 goes with the zero-size rectangle from getInputSlotArea, since the only input
     * here is the chemical tank.
     */
    @Override public int getMaxInputs() { return 0; }

    @Override
    public ItemStack getIconStack() {
        // Unknown ids resolve to air in the item registry, which the check rejects. That case, and
        // any exception from parsing or lookup, falls back to a diamond icon.
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:chemical_crystallizer"));
            if (item != null && item != Items.AIR) return new ItemStack(item);
        } catch (Exception ignored) {}
        return new ItemStack(Items.DIAMOND);
    }

    @Override public Rect2i getInputSlotArea(int index, int studioX, int topPos, int studioWidth, int imageHeight) { return new Rect2i(0, 0, 0, 0); }
    /**
     * The slot is offset from studioX + 4 and topPos + 38, so with studioX 0 and topPos 0 it is a
     * 20x20 slot at (138, 88).
     */
    @Override public Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        int cX = studioX + 4, cY = topPos + 38;
        return new Rect2i(cX + 134, cY + 50, 20, 20);
    }

    @Override public Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // Only tank index 0 exists, as a 16x56 column at offset (12, 50) from studioX/topPos; any
        // other index gets an empty rectangle.
        if (idx == 0) { int cX = studioX + 4, cY = topPos + 38; return new Rect2i(cX + 8, cY + 12, 16, 56); }
        return new Rect2i(0, 0, 0, 0);
    }

    @Override public Rect2i getFluidOutputSlotArea(int index, int studioX, int topPos, int studioWidth, int imageHeight) { return new Rect2i(0, 0, 0, 0); }
    @Override public TankType getFluidInputType(int idx) { return TankType.CHEMICAL; }
    @Override public String getFluidInputLabel(int idx) { return "Chemical Input"; }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cX = ctx.cardX, cY = ctx.cardY;

        // Reusing getFluidInputSlotArea keeps the drawn tank on the same rectangle that method
        // reports.
        Rect2i inTank = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // A blank or whitespace-only id counts as no chemical, and the tank is drawn with id "",
        // amount 0 and color 0. A set id with an amount of 0 or less is shown as 200, the same
        // default the script uses.
        boolean hasSlurry = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String slurryId = hasSlurry ? ctx.fluidId.trim() : "";
        int slurryColor = hasSlurry ? MekanismChemicalHelper.getChemicalColor(slurryId) : 0;
        int slurryAmt = hasSlurry ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 200) : 0;
        MekanismAnimationRenderer.renderTank(g, inTank.getX(), inTank.getY(), inTank.getWidth(), inTank.getHeight(), slurryId, slurryAmt, 1000, slurryColor, 0xFF992222);

        // The unit label sits just past the right edge of the amount box, which
        // updateWidgetVisibility places at cX + 2 with width 36.
        g.drawString(font, "§7mB", cX + 40, cY + 75, 0xFFAAAAAA);

        // The dark 128x38 panel is always drawn, but the chemical's formatted name is written
        // inside it only when an id is set.
        int panelX = cX + 28, panelY = cY + 10;
        int panelW = 128, panelH = 38;
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF050808);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF1A2228);

        if (hasSlurry) {
            String chemTitle = formatChemicalName(slurryId);
            g.drawString(font, "§b" + chemTitle, panelX + 8, panelY + 14, 0xFF00E5FF);
        }

        MekanismAnimationRenderer.renderMekanismArrow(g, cX + 40, cY + 56, 88);

        Rect2i out = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, out.getX(), out.getY(), 0xFF224499);
        // An empty output stack gets a gray "Out" placeholder instead of the item and its count
        // overlay.
        if (!ctx.outputSlot.isEmpty()) {
            g.renderItem(ctx.outputSlot, out.getX() + 2, out.getY() + 2);
            g.renderItemDecorations(font, ctx.outputSlot, out.getX() + 2, out.getY() + 2);
        } else {
            g.drawString(font, "§8Out", out.getX() + 1, out.getY() + 6, 0xFF888888);
        }
    }

    /**
     * Turns a resource id into a title by dropping everything up to the first colon, splitting on
     * underscores or spaces and capitalizing each word. For example, "mekanism:clean_iron_slurry"
     * becomes "Clean Iron Slurry", the same name as the script's default slurry.
     */
    private String formatChemicalName(String id) {
        if (id == null || id.isEmpty()) return "Clean Iron Slurry";
        String name = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        // Consecutive underscores produce empty words, which are skipped below, so "a__b" becomes
        // "A B". The space appended after the last word is removed by trim.
        String[] words = name.replace("_", " ").split(" ");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(" ");
            }
        }
        return sb.toString().trim();
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        // The amount box goes at (cX + 2, cY + 72). The minus button, count box and plus button
        // form a row at cY + 74 from cX + 112 to cX + 164: 12, 26 and 12 pixels wide with
        // one-pixel gaps.
        int cX = ctx.cardX, cY = ctx.cardY;
        if (ctx.fluidAmountBox != null) {
            ctx.fluidAmountBox.setPosition(cX + 2, cY + 72);
            ctx.fluidAmountBox.setWidth(36);
            ctx.fluidAmountBox.setHeight(14);
            ctx.fluidAmountBox.setVisible(true);
        }
        if (ctx.countMinusButton != null) {
            ctx.countMinusButton.setPosition(cX + 112, cY + 74);
            ctx.countMinusButton.setWidth(12);
            ctx.countMinusButton.setHeight(14);
            ctx.countMinusButton.visible = true;
        }
        if (ctx.countBox != null) {
            ctx.countBox.setPosition(cX + 125, cY + 74);
            ctx.countBox.setWidth(26);
            ctx.countBox.setHeight(14);
            ctx.countBox.setVisible(true);
        }
        if (ctx.countPlusButton != null) {
            ctx.countPlusButton.setPosition(cX + 152, cY + 74);
            ctx.countPlusButton.setWidth(12);
            ctx.countPlusButton.setHeight(14);
            ctx.countPlusButton.visible = true;
        }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String out, String id) {
        // Each field falls back when blank or not positive, and strings are trimmed before being
        // placed inside the quoted arguments. For example, an empty model with id "x" yields
        // ValleLia.mekanism(event, 'crystallizing', 'mekanism:crystal_iron',
        // 1).inputChemical('mekanism:clean_iron_slurry', 200).id('x').register().
        String slurry = (model.getFluidId() != null && !model.getFluidId().trim().isEmpty()) ? model.getFluidId().trim() : "mekanism:clean_iron_slurry";
        int slurryAmt = model.getFluidAmount() > 0 ? model.getFluidAmount() : 200;
        String outItem = (model.getOutputItem() != null && !model.getOutputItem().trim().isEmpty()) ? model.getOutputItem().trim() : "mekanism:crystal_iron";
        int outCount = model.getOutputCount() > 0 ? model.getOutputCount() : 1;
        js.append(String.format("    ValleLia.mekanism(event, 'crystallizing', '%s', %d).inputChemical('%s', %d).id('%s').register()\n\n", outItem, outCount, slurry, slurryAmt, id));
    }
}
