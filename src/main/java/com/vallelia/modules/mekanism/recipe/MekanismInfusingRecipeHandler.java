/*
 * Defines one recipe type for the recipe editor: a single item plus an infusion chemical that
 * produces one item stack. Slot and tank rectangles are computed from the studio origin, and
 * renderStudio calls those same getters, so the drawn slots line up with the areas reported to the
 * editor. updateWidgetVisibility places the amount and count widgets around that drawing.
 * generateKubeJSScript turns an EditorRecipeModel into one registration line and fills blank
 * fields with defaults.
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

public class MekanismInfusingRecipeHandler implements IRecipeTypeHandler {
    @Override public String getRecipeTypeId() { return "mekanism:metallurgic_infusing"; }
    @Override public String getDisplayName() { return "Metallurgic Infuser (Infusing)"; }
    @Override public String getActionName() { return "metallurgic_infusing"; }
    @Override public String getCategoryGroup() { return "Mekanism: Metallurgic"; }
    @Override public int getMaxInputs() { return 1; }

    @Override
    public ItemStack getIconStack() {
        try {
            // The item registry returns air for an unknown id, and a malformed id makes parse
            // throw; in both cases the method falls through to the redstone icon.
            Item icon = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:metallurgic_infuser"));
            if (icon != null && icon != Items.AIR) return new ItemStack(icon);
        } catch (Exception ignored) {}
        return new ItemStack(Items.REDSTONE);
    }

    @Override public net.minecraft.client.renderer.Rect2i getInputSlotArea(int index, int studioX, int topPos, int studioWidth, int imageHeight) {
        // The card origin is 4 px right of studioX and 38 px below topPos. The index is ignored,
        // so every index gets the same 20 px square, which fits the single input allowed by
        // getMaxInputs.
        int cX = studioX + 4; int cY = topPos + 38;
        return new net.minecraft.client.renderer.Rect2i(cX + 66, cY + 32, 20, 20); // x=70, y=70
    }
    @Override public net.minecraft.client.renderer.Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        int cX = studioX + 4; int cY = topPos + 38;
        return new net.minecraft.client.renderer.Rect2i(cX + 120, cY + 32, 20, 20); // x=124, y=70
    }
    
    @Override public net.minecraft.client.renderer.Rect2i getFluidInputSlotArea(int index, int studioX, int topPos, int studioWidth, int imageHeight) {
        // Only tank 0 exists: with studioX and topPos both 0 it spans x 20 to 36 and y 50 to 108.
        // Any other index gets a zero-size rectangle.
        if (index == 0) {
            int cX = studioX + 4; int cY = topPos + 38;
            return new net.minecraft.client.renderer.Rect2i(cX + 16, cY + 12, 16, 58);
        }
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }
    /**
     * This recipe has no chemical output, so every index reports a zero-size rectangle.
     */
    @Override public net.minecraft.client.renderer.Rect2i getFluidOutputSlotArea(int index, int studioX, int topPos, int studioWidth, int imageHeight) { return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0); }
    @Override public TankType getFluidInputType(int index) { return TankType.INFUSION; }
    @Override public String getFluidInputLabel(int index) { return "Infusion Chemical Input"; }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        var g = ctx.guiGraphics;
        var font = ctx.font;
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        // A null or whitespace-only id counts as no chemical, so the tank gets an empty id, colour
        // 0 and amount 0, and no colour lookup is made.
        boolean hasChem = ctx.fluidId != null && !ctx.fluidId.trim().isEmpty();
        String chemId = hasChem ? ctx.fluidId.trim() : "";
        int chemColor = hasChem ? MekanismChemicalHelper.getChemicalColor(chemId) : 0;
        // A zero or negative amount falls back to 10, the same fallback generateKubeJSScript
        // writes, so an unset amount previews as 10 mB.
        int chemAmt = hasChem ? (ctx.fluidAmount > 0 ? ctx.fluidAmount : 10) : 0;

        var fRect = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderTank(g, fRect.getX(), fRect.getY(), fRect.getWidth(), fRect.getHeight(), chemId, chemAmt, 1000, chemColor, 0xFFAA8822);
        // The amount box starts at cardX + 4 and is 38 px wide, ending at cardX + 42, so this
        // label at cardX + 44 sits just right of it.
        g.drawString(font, "§7mB", cX + 44, cY + 77, 0xFFAAAAAA);

        // Item Input Slot (x=70, y=70)
        var in = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, in.getX(), in.getY(), 0xFF992222);
        // The context must supply at least one grid slot. The item is drawn 2 px inside the 20 px
        // slot, which centres a 16 px item icon.
        if (!ctx.gridSlots[0].isEmpty()) {
            g.renderItem(ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
            g.renderItemDecorations(font, ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
        } else {
            g.drawString(font, "§8In", in.getX() + 4, in.getY() + 6, 0xFF888888);
        }

        // Animated Mekanism Arrow
        MekanismAnimationRenderer.renderMekanismArrow(g, cX + 92, cY + 38, 22);

        // Item Output Slot (x=124, y=70)
        var out = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, out.getX(), out.getY(), 0xFF224499);
        if (!ctx.outputSlot.isEmpty()) {
            g.renderItem(ctx.outputSlot, out.getX() + 2, out.getY() + 2);
            g.renderItemDecorations(font, ctx.outputSlot, out.getX() + 2, out.getY() + 2);
        } else {
            g.drawString(font, "§8Out", out.getX() + 1, out.getY() + 6, 0xFF888888);
        }
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        if (ctx.fluidAmountBox != null) {
            ctx.fluidAmountBox.setPosition(cX + 4, cY + 74);
            ctx.fluidAmountBox.setWidth(38);
            ctx.fluidAmountBox.setHeight(14);
            ctx.fluidAmountBox.setVisible(true);
        }

        // Offsets from cardX: the minus button is 12 px wide at 104, the count box 26 px at 117,
        // and the plus button 12 px at 144. All are 14 px tall at cardY + 56, with one pixel
        // between neighbours.
        if (ctx.countMinusButton != null) {
            ctx.countMinusButton.setPosition(cX + 104, cY + 56);
            ctx.countMinusButton.setWidth(12);
            ctx.countMinusButton.setHeight(14);
            ctx.countMinusButton.visible = true;
        }
        if (ctx.countBox != null) {
            ctx.countBox.setPosition(cX + 117, cY + 56);
            ctx.countBox.setWidth(26);
            ctx.countBox.setHeight(14);
            ctx.countBox.setVisible(true);
        }
        if (ctx.countPlusButton != null) {
            ctx.countPlusButton.setPosition(cX + 144, cY + 56);
            ctx.countPlusButton.setWidth(12);
            ctx.countPlusButton.setHeight(14);
            ctx.countPlusButton.visible = true;
        }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel recipe, String outputJs, String recipeId) {
        // With no base item nothing is appended, so a recipe whose first slot is empty produces no
        // script line.
        String base = recipe.getSlot(0);
        if (base == null || base.trim().isEmpty()) return;
        // Other blank or non-positive fields fall back to defaults instead of stopping the export:
        // chemical mekanism:redstone, amount 10, output mekanism:alloy_infused, count 1.
        String chem = (recipe.getFluidId() != null && !recipe.getFluidId().trim().isEmpty()) ? recipe.getFluidId().trim() : "mekanism:redstone";
        int chemAmt = recipe.getFluidAmount() > 0 ? recipe.getFluidAmount() : 10;
        String out = (recipe.getOutputItem() != null && !recipe.getOutputItem().trim().isEmpty()) ? recipe.getOutputItem().trim() : "mekanism:alloy_infused";
        int outCount = recipe.getOutputCount() > 0 ? recipe.getOutputCount() : 1;

        // Example: slot 0 'minecraft:iron_ingot' with every other field blank gives
        // ValleLia.mekanism(event, 'metallurgic_infusing', 'mekanism:alloy_infused',
        // 1).input('minecraft:iron_ingot').inputChemical('mekanism:redstone',
        // 10).id(...).register(). It is indented four spaces and followed by a blank line.
        js.append(String.format("    ValleLia.mekanism(event, 'metallurgic_infusing', '%s', %d).input('%s').inputChemical('%s', %d).id('%s').register()\n\n",
                out, outCount, base.trim(), chem, chemAmt, recipeId));
    }
}
