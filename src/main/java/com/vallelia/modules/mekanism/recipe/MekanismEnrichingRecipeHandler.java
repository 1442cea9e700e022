/*
 * Describes an enriching recipe type: one item in and one item out, with no tanks. renderStudio
 * draws the input slot, an arrow and the output slot. updateWidgetVisibility derives the count
 * controls' position from getOutputItemSlotArea, so moving the output slot moves the controls with
 * it. generateKubeJSScript emits a line only when the input slot is set.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.modules.mekanism.client.MekanismAnimationRenderer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MekanismEnrichingRecipeHandler implements IRecipeTypeHandler {
    @Override public String getRecipeTypeId() { return "mekanism:enriching"; }
    @Override public String getDisplayName() { return "Enrichment Chamber (Enriching)"; }
    @Override public String getActionName() { return "enriching"; }
    @Override public String getCategoryGroup() { return "Mekanism: Processing"; }
    @Override public int getMaxInputs() { return 1; }

    @Override
    public ItemStack getIconStack() {
        try {
            // Unknown ids resolve to air in the item registry, which the check rejects. That case,
            // and any exception, falls back to a redstone icon.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:enrichment_chamber"));
            if (item != null && item != Items.AIR) return new ItemStack(item);
        } catch (Exception ignored) {}
        return new ItemStack(Items.REDSTONE);
    }

    @Override
    public Rect2i getInputSlotArea(int index, int studioX, int topPos, int studioWidth, int imageHeight) {
        // The index is ignored, so every index maps to one 20x20 slot at offset (50, 76) from
        // studioX/topPos, level with the output slot 60 pixels to its right.
        return new Rect2i(studioX + 4 + 46, topPos + 38 + 38, 20, 20);
    }

    @Override
    public Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(studioX + 4 + 106, topPos + 38 + 38, 20, 20);
    }

    @Override public Rect2i getFluidInputSlotArea(int index, int studioX, int topPos, int studioWidth, int imageHeight) { return new Rect2i(0, 0, 0, 0); }
    @Override public Rect2i getFluidOutputSlotArea(int index, int studioX, int topPos, int studioWidth, int imageHeight) { return new Rect2i(0, 0, 0, 0); }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cX = ctx.cardX, cY = ctx.cardY;

        Rect2i in = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, in.getX(), in.getY(), 0xFF992222);
        // Only the item is drawn, without renderItemDecorations, so no count overlay appears. An
        // empty stack shows the "In" placeholder.
        if (!ctx.gridSlots[0].isEmpty()) g.renderItem(ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
        else g.drawString(font, "§8In", in.getX() + 4, in.getY() + 6, 0xFF888888);

        MekanismAnimationRenderer.renderMekanismArrow(g, cX + 72, cY + 44, 28);

        Rect2i out = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, out.getX(), out.getY(), 0xFF224499);
        // The output slot follows the same pattern as the input slot, with an "Out" placeholder.
        if (!ctx.outputSlot.isEmpty()) g.renderItem(ctx.outputSlot, out.getX() + 2, out.getY() + 2);
        else g.drawString(font, "§8Out", out.getX() + 2, out.getY() + 6, 0xFF888888);
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        int cX = ctx.cardX, cY = ctx.cardY;
        // Undo the card offsets that getOutputItemSlotArea adds, so the area is relative to the card
        Rect2i out = getOutputItemSlotArea(cX - 4, cY - 38, 0, 0);
        // With the card at (cX, cY) the slot lands at (cX + 106, cY + 38), and the row sits 23
        // pixels below the slot's top. The minus button is at cX + 89, the box at cX + 103 and the
        // plus button at cX + 131, with 2-pixel gaps, which centers the 54-pixel row under the
        // 20-pixel slot.
        if (ctx.countMinusButton != null) {
            ctx.countMinusButton.setPosition(out.getX() - 17, out.getY() + 23);
            ctx.countMinusButton.setWidth(12);
            ctx.countMinusButton.setHeight(14);
            ctx.countMinusButton.visible = true;
        }
        if (ctx.countBox != null) {
            ctx.countBox.setPosition(out.getX() - 3, out.getY() + 23);
            ctx.countBox.setWidth(26);
            ctx.countBox.setHeight(14);
            ctx.countBox.setVisible(true);
        }
        if (ctx.countPlusButton != null) {
            ctx.countPlusButton.setPosition(out.getX() + 25, out.getY() + 23);
            ctx.countPlusButton.setWidth(12);
            ctx.countPlusButton.setHeight(14);
            ctx.countPlusButton.visible = true;
        }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String out, String id) {
        String input = model.getSlot(0);
        // Nothing is appended when slot 0 is null or blank. Otherwise the output defaults to
        // mekanism:enriched_redstone with count 1. For example, slot "minecraft:redstone" on an
        // otherwise empty model with id "x" gives ValleLia.mekanism(event, 'enriching',
        // 'mekanism:enriched_redstone', 1).input('minecraft:redstone').id('x').register().
        if (input != null && !input.trim().isEmpty()) {
            String outItem = (model.getOutputItem() != null && !model.getOutputItem().trim().isEmpty()) ? model.getOutputItem().trim() : "mekanism:enriched_redstone";
            int outCount = model.getOutputCount() > 0 ? model.getOutputCount() : 1;
            js.append(String.format("    ValleLia.mekanism(event, 'enriching', '%s', %d).input('%s').id('%s').register()\n\n", outItem, outCount, input.trim(), id));
        }
    }
}
