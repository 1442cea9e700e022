/*
 * Describes the Precision Sawmill sawing recipe to the editor. It supplies fixed ids and labels,
 * an icon looked up in the item registry, rectangles for the item slots, a drawn studio card,
 * positions for the count and chance widgets, and one KubeJS line per recipe. The slot rectangles
 * come from studioX/topPos, while the arrow, backdrop and widgets are placed from cardX/cardY.
 * updateWidgetVisibility repeats the backdrop offsets used in renderStudio, so moving one means
 * moving the other. No state is kept between calls; each method works only from the context it is
 * given.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.modules.mekanism.client.MekanismAnimationRenderer;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Handler for Mekanism: Precision Sawmill (Sawing)
 * Uses general item-based input/output UI.
 */
public class MekanismSawingRecipeHandler implements IRecipeTypeHandler {

    @Override
    public String getRecipeTypeId() { return "mekanism:sawing"; }

    @Override
    public String getDisplayName() { return "Precision Sawmill (Sawing)"; }

    @Override
    public String getActionName() { return "sawing"; }

    @Override
    public String getCategoryGroup() { return "Mekanism: Processing"; }

    /**
     * Index 1 is the bonus item, and generateKubeJSScript writes it as a secondary output rather
     * than a second ingredient.
     */
    @Override
    public int getMaxInputs() { return 2; } // Main input + bonus slot

    @Override
    public ItemStack getIconStack() {
        // Any exception from parsing or lookup, and a null or AIR result for an unknown id, all
        // lead to the stonecutter icon.
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:precision_sawmill"));
            if (item != null && item != Items.AIR) return new ItemStack(item);
        } catch (Exception ignored) {}
        return new ItemStack(Items.STONECUTTER);
    }

    @Override
    public Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // Both slot methods use the same origin (studioX + 4, topPos + 38). With studioX = 100 and
        // topPos = 50 the origin is (104, 88), the main input is at (128, 118) and the bonus slot
        // is at (253, 104). Only idx 1 gets the bonus rectangle; every other index, out-of-range
        // ones included, gets the main input rectangle.
        int cX = studioX + 4;
        int cY = topPos + 38;
        if (idx == 1) return new Rect2i(cX + 149, cY + 16, 20, 20); // Bonus slot
        return new Rect2i(cX + 24, cY + 30, 20, 20); // Main input
    }

    @Override
    public Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        // With the same example origin (104, 88), the output lands at (201, 104), on the same row
        // as the bonus slot.
        int cX = studioX + 4;
        int cY = topPos + 38;
        return new Rect2i(cX + 97, cY + 16, 20, 20); // Primary output
    }

    /**
     * Sawing has no fluid tanks, so both fluid areas are empty rectangles.
     */
    @Override
    public Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) { return new Rect2i(0, 0, 0, 0); }
    @Override
    public Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) { return new Rect2i(0, 0, 0, 0); }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        // 1. Primary Input Slot
        Rect2i in = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // The frame is drawn from the rectangle's top-left corner, and the item is inset by 2 px
        // so a 16 px icon sits centred in the 20 px slot.
        MekanismAnimationRenderer.renderSlot(g, in.getX(), in.getY(), 0xFF992222); // Red border
        // gridSlots[0] is read with no length check, so the context must hold at least one slot.
        // An empty stack shows the grey "In" placeholder instead.
        if (!ctx.gridSlots[0].isEmpty()) {
            g.renderItem(ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
            g.renderItemDecorations(font, ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
        } else {
            g.drawString(font, "§8In", in.getX() + 4, in.getY() + 6, 0xFF888888);
        }

        // 2. Directional Mekanism Arrow
        MekanismAnimationRenderer.renderMekanismArrow(g, cX + 48, cY + 36, 26);

        // 3. Center Factory Model/Screen Backdrop
        int boxX = cX + 76;
        // This 116×74 box at card offset (76, 10) is the area where updateWidgetVisibility places
        // both count steppers and the chance box.
        int boxY = cY + 10;
        int boxW = 116;
        int boxH = 74;
        g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFF141820); // Dark backdrop
        g.renderOutline(boxX, boxY, boxW, boxH, 0xFF224499); // Edge line

        // 4. Primary Output & Bonus Slots
        Rect2i out = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // The output frame uses the blue border so it looks different from the red input frame.
        MekanismAnimationRenderer.renderSlot(g, out.getX(), out.getY(), 0xFF224499); // Blue border
        if (!ctx.outputSlot.isEmpty()) {
            g.renderItem(ctx.outputSlot, out.getX() + 2, out.getY() + 2);
            g.renderItemDecorations(font, ctx.outputSlot, out.getX() + 2, out.getY() + 2);
        } else {
            g.drawString(font, "§8Out", out.getX() + 2, out.getY() + 6, 0xFF888888);
        }
        // The label sits at boxY + 57, below the stepper row at boxY + 38 to + 52, and lines up
        // with the primary count box at boxX + 19.
        g.drawString(font, "§b100%", boxX + 19, boxY + 57, 0xFF55CCFF);

        // The bonus slot is taken from input index 1, so it moves whenever getInputSlotArea
        // changes.
        Rect2i sec = getInputSlotArea(1, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, sec.getX(), sec.getY(), 0xFFAA8822); // Amber border
        // The length check covers a context that holds only one grid slot; a missing or empty
        // bonus stack shows the amber "Bonus" label.
        if (ctx.gridSlots.length > 1 && !ctx.gridSlots[1].isEmpty()) {
            g.renderItem(ctx.gridSlots[1], sec.getX() + 2, sec.getY() + 2);
            g.renderItemDecorations(font, ctx.gridSlots[1], sec.getX() + 2, sec.getY() + 2);
        } else {
            g.drawString(font, "§eBonus", sec.getX() - 2, sec.getY() + 6, 0xFFEEAA22);
        }
        // The "%" is drawn at boxX + 64, just left of the chance box, which starts at boxX + 74.
        g.drawString(font, "§7%", boxX + 64, boxY + 57, 0xFFAAAAAA);
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        // The widget origin matches the backdrop box in renderStudio. The primary stepper takes x
        // offsets 6–56 (minus, 24 px box, plus) and the secondary stepper takes 58–108, both at
        // boxY + 38, so they fit inside the 116 px box.
        int cX = ctx.cardX;
        int cY = ctx.cardY;
        int boxX = cX + 76;
        int boxY = cY + 10;

        // Each widget is null-checked, so any widget the context lacks is skipped and the rest are
        // still placed.
        if (ctx.countMinusButton != null) {
            ctx.countMinusButton.setPosition(boxX + 6, boxY + 38);
            ctx.countMinusButton.setWidth(12);
            ctx.countMinusButton.setHeight(14);
            ctx.countMinusButton.visible = true;
        }
        if (ctx.countBox != null) {
            ctx.countBox.setPosition(boxX + 19, boxY + 38);
            ctx.countBox.setWidth(24);
            ctx.countBox.setHeight(14);
            ctx.countBox.setVisible(true);
        }
        if (ctx.countPlusButton != null) {
            ctx.countPlusButton.setPosition(boxX + 44, boxY + 38);
            ctx.countPlusButton.setWidth(12);
            ctx.countPlusButton.setHeight(14);
            ctx.countPlusButton.visible = true;
        }

        if (ctx.secondaryCountMinusButton != null) {
            ctx.secondaryCountMinusButton.setPosition(boxX + 58, boxY + 38);
            ctx.secondaryCountMinusButton.setWidth(12);
            ctx.secondaryCountMinusButton.setHeight(14);
            ctx.secondaryCountMinusButton.visible = true;
        }
        if (ctx.secondaryCountBox != null) {
            ctx.secondaryCountBox.setPosition(boxX + 71, boxY + 38);
            ctx.secondaryCountBox.setWidth(24);
            ctx.secondaryCountBox.setHeight(14);
            ctx.secondaryCountBox.setVisible(true);
        }
        if (ctx.secondaryCountPlusButton != null) {
            ctx.secondaryCountPlusButton.setPosition(boxX + 96, boxY + 38);
            ctx.secondaryCountPlusButton.setWidth(12);
            ctx.secondaryCountPlusButton.setHeight(14);
            ctx.secondaryCountPlusButton.visible = true;
        }
        // The chance box sits on its own row at boxY + 54, under the secondary stepper.
        if (ctx.chanceBox != null) {
            ctx.chanceBox.setPosition(boxX + 74, boxY + 54);
            ctx.chanceBox.setWidth(28);
            ctx.chanceBox.setHeight(14);
            ctx.chanceBox.setVisible(true);
        }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel m, String out, String id) {
        // A blank main input appends nothing, so no recipe line is written.
        String input = m.getSlotItem(0);
        if (input == null || input.trim().isEmpty()) return;
        // A blank output becomes oak planks, and a count of zero or less becomes 6.
        String main = (m.getOutputItem() == null || m.getOutputItem().trim().isEmpty()) ? "minecraft:oak_planks" : m.getOutputItem().trim();
        int mainCount = m.getOutputCount() > 0 ? m.getOutputCount() : 6;

        String sec = m.getSlotItem(1);
        int secCount = m.getSlotCount(1);
        boolean hasSec = sec != null && !sec.trim().isEmpty();
        // A bonus count of zero or less is written as 1, and a chance of zero or less becomes 0.8.
        float chance = m.getOutputChance() > 0 ? m.getOutputChance() : 0.8f;

        // For example, input "minecraft:oak_log" with a blank output, bonus "minecraft:stick" with
        // count 0 and chance 0 gives "ValleLia.mekanism(event, 'sawing', 'minecraft:oak_planks',
        // 6).input('minecraft:oak_log').secondaryOutput('minecraft:stick', 1, 0.8)".
        js.append(String.format("    ValleLia.mekanism(event, 'sawing', '%s', %d).input('%s')", main, mainCount, input.trim()));
        if (hasSec) {
            // The float chance is printed in its toString form, for example 0.8f becomes "0.8".
            js.append(String.format(Locale.ROOT, ".secondaryOutput('%s', %d, %s)", sec.trim(), secCount > 0 ? secCount : 1, chance));
        }
        // The id and register call close the chain, and the blank line separates it from the next
        // recipe.
        js.append(String.format(".id('%s').register()\n\n", id));
    }
}
