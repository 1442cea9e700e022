/*
 * Describes the mechanical grindstone's grinding recipe type to the recipe studio: its id, names,
 * icon, slot layout, card drawing, editor widgets and script output. The slot-area methods are the
 * single source of slot positions, and renderStudio calls them to place what it draws. The widget
 * offsets in updateWidgetVisibility are set by hand to line up with those same slot columns, so
 * the two must change together. Script generation builds an ordered JSON map from the model and
 * emits it through a generic custom-recipe call.
 */
package com.vallelia.modules.enchantment_industry.recipe;

import com.google.gson.Gson;
import com.vallelia.client.screen.CreateAnimationRenderer;
import com.vallelia.container.RecipeAdapterRegistry;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.modules.enchantment_industry.client.EnchantmentIndustryAnimationRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class GrindingRecipeHandler implements IRecipeTypeHandler {

    @Override
    public String getRecipeTypeId() { return "create_enchantment_industry:grinding"; }

    @Override
    public String getDisplayName() { return "Mechanical Grindstone (Grinding)"; }

    @Override
    public String getActionName() { return "grinding"; }

    @Override
    public String getCategoryGroup() { return "Create: Enchantment Industry"; }

    @Override
    public ItemStack getIconStack() {
        // The registry is tried first so the mod's own grindstone is the icon when that item
        // exists; the vanilla grindstone is used only when the lookup comes back empty.
        ItemStack stack = getItemFromRegistry("create_enchantment_industry:mechanical_grindstone");
        if (stack.isEmpty()) {
            stack = new ItemStack(Items.GRINDSTONE);
        }
        return stack;
    }

    private ItemStack getItemFromRegistry(String id) {
        try {
            // A malformed id makes ResourceLocation.parse throw, which is caught and yields EMPTY.
            // An id missing from the default item registry resolves to air, which is also reported
            // as EMPTY, so callers need only test isEmpty.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
            if (item != null && item != Items.AIR) {
                return new ItemStack(item);
            }
        } catch (Exception ignored) {}
        return ItemStack.EMPTY;
    }

    @Override
    public int getMaxInputs() { return 1; }

    @Override
    public Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // The card origin comes from studioX + 4 and topPos + 38, not from the context. For
        // example, studioX = 100 and topPos = 50 give a card at (104, 88) and an input rect at
        // (120, 132), 20 by 20.
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        return new Rect2i(cardX + 16, cardY + 44, 20, 20); // Left feeding side of the grinding wheel
    }

    @Override
    public Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        // The output column at card x + 116..136 is the column that the count box spans in
        // updateWidgetVisibility.
        return new Rect2i(cardX + 116, cardY + 36, 20, 20);
    }

    /**
     * Every index gets a zero-size rectangle at the origin, which marks the slot as absent.
     */
    @Override
    public Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // Grindstone doesn't support fluid inputs
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        // Only index 0 has a real area; any other index gets the same zero-size rect as the fluid
        // input.
        if (idx == 0) {
            return new Rect2i(cardX + 153, cardY + 36, 20, 20); // far right fluid output slot
        }
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics gui = ctx.guiGraphics;
        Font font = ctx.font;
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        // Base Background and Frame
        gui.fill(cardX, cardY, cardX + 180, cardY + 125, 0xF21C1E26);
        gui.renderOutline(cardX, cardY, 180, 125, 0xFF3D4452);

        // Header Title
        gui.drawString(font, "§a§lMECHANICAL GRINDSTONE", cardX + 8, cardY + 8, 0xFF77FF77);

        // Feeding slot (Input on the left of the grinding wheel)
        Rect2i inRect = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        CreateAnimationRenderer.renderSlot(gui, inRect.getX(), inRect.getY());
        // gridSlots[0] is read directly, so the context must supply at least one non-null stack.
        // The 16-pixel icon is drawn 2 pixels in to centre it in the 20-pixel slot.
        if (!ctx.gridSlots[0].isEmpty()) {
            gui.renderItem(ctx.gridSlots[0], inRect.getX() + 2, inRect.getY() + 2);
        } else {
            gui.drawString(font, "§8Item", inRect.getX() + 2, inRect.getY() + 6, 0xFF888888);
        }
        gui.drawString(font, "§7Input", inRect.getX() - 1, inRect.getY() + 24, 0xFF888888);

        // Grindstone animation in the center
        EnchantmentIndustryAnimationRenderer.renderGrindstone(gui, cardX + 54, cardY + 28);

        // Arrow showing output direction
        CreateAnimationRenderer.renderArrow(gui, cardX + 84, cardY + 44);

        // Primary Item Output slot
        Rect2i outRect = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        gui.drawString(font, "§eItem Out", outRect.getX() - 3, outRect.getY() - 12, 0xFFFFDD55);
        CreateAnimationRenderer.renderSlot(gui, outRect.getX(), outRect.getY());
        if (!ctx.outputSlot.isEmpty()) {
            gui.renderItem(ctx.outputSlot, outRect.getX() + 2, outRect.getY() + 2);
            // Decorations draw the stack-size overlay, so a count set in the count box shows on
            // the preview.
            gui.renderItemDecorations(font, ctx.outputSlot, outRect.getX() + 2, outRect.getY() + 2);
        } else {
            gui.drawString(font, "§8Item", outRect.getX() + 2, outRect.getY() + 6, 0xFF888888);
        }
        // The label sits at slot y + 40, which is card y + 76, just under the count widgets that
        // occupy card y + 58..72.
        gui.drawString(font, "§7Count", outRect.getX() - 2, outRect.getY() + 40, 0xFFAAAAAA);

        // Fluid output slot
        Rect2i fOutRect = getFluidOutputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        gui.drawString(font, "§bFluid Out", fOutRect.getX() - 4, fOutRect.getY() - 12, 0xFF55FFFF);
        CreateAnimationRenderer.renderSlot(gui, fOutRect.getX(), fOutRect.getY());
        // A null, empty or whitespace-only fluid id counts as no fluid, the same test the script
        // generator uses.
        if (ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty()) {
            renderFluidPreview(gui, fOutRect.getX() + 1, fOutRect.getY() + 1, ctx.outputFluidId);
        } else {
            gui.drawString(font, "§3Fluid", fOutRect.getX() + 1, fOutRect.getY() + 6, 0xFF33AAAA);
        }
        gui.drawString(font, "§7mB", fOutRect.getX() + 5, fOutRect.getY() + 40, 0xFFAAAAAA);
    }

    private void renderFluidPreview(GuiGraphics gui, int x, int y, String fluidId) {
        // The colour is picked by substring in the order hyper, lava, water, and the first match
        // wins, so an id containing both "hyper" and "lava" is cyan. Any other id stays green. The
        // 18-pixel fill starts one pixel in and covers the inside of the 20-pixel slot.
        int color = 0xFF55FF55;
        if (fluidId.contains("hyper")) color = 0xFF00FFFF; 
        else if (fluidId.contains("lava")) color = 0xFFFF6600;
        else if (fluidId.contains("water")) color = 0xFF3388FF;
        gui.fill(x, y, x + 18, y + 18, color);
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        // Each widget may be null and is then skipped. The boxes hidden here belong to fields this
        // recipe type does not use.
        if (ctx.fluidAmountBox != null) ctx.fluidAmountBox.setVisible(false);
        if (ctx.fluid2AmountBox != null) ctx.fluid2AmountBox.setVisible(false);
        if (ctx.outputFluid2AmountBox != null) ctx.outputFluid2AmountBox.setVisible(false);
        if (ctx.chanceBox != null) ctx.chanceBox.setVisible(false);
        if (ctx.cookTimeBox != null) ctx.cookTimeBox.setVisible(false);
        if (ctx.xpBox != null) ctx.xpBox.setVisible(false);
        if (ctx.energyBox != null) ctx.energyBox.setVisible(false);

        // Repositioning count widgets under the item output slot
        if (ctx.countMinusButton != null) {
            // The minus button spans card x + 104..115, the box 116..136 (the output slot's
            // column) and the plus button 137..148. Row y + 58 sits just under the slot's bottom
            // edge at + 56.
            ctx.countMinusButton.setPosition(cardX + 104, cardY + 58);
            ctx.countMinusButton.setWidth(11);
            ctx.countMinusButton.setHeight(14);
            ctx.countMinusButton.visible = true;
        }
        if (ctx.countBox != null) {
            ctx.countBox.setPosition(cardX + 116, cardY + 58);
            ctx.countBox.setWidth(20);
            ctx.countBox.setHeight(14);
            ctx.countBox.setVisible(true);
        }
        if (ctx.countPlusButton != null) {
            ctx.countPlusButton.setPosition(cardX + 137, cardY + 58);
            ctx.countPlusButton.setWidth(11);
            ctx.countPlusButton.setHeight(14);
            ctx.countPlusButton.visible = true;
        }

        // Move fluid output amount textbox to line up under output slot
        if (ctx.outputFluidAmountBox != null) {
            // The box spans card x + 149..177, covering the fluid output slot's column at
            // 153..173.
            ctx.outputFluidAmountBox.setPosition(cardX + 149, cardY + 58);
            ctx.outputFluidAmountBox.setWidth(28);
            ctx.outputFluidAmountBox.setHeight(14);
            ctx.outputFluidAmountBox.setVisible(true);
        }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String outputStr, String recipeUniqueId) {
        String inputItem = model.getSlot(0);
        // A blank input slot appends nothing, so the recipe is left out of the script entirely.
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        // LinkedHashMap keeps insertion order, so Gson writes type, ingredients and results in
        // that order.
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "create_enchantment_industry:grinding");
        json.put("ingredients", List.of(
            RecipeAdapterRegistry.formatIngredient(inputItem.trim())
        ));

        List<Map<String, Object>> results = new ArrayList<>();
        // The air test compares the untrimmed value without regard to case. Each item result
        // carries both "id" and "item" with the same trimmed value, and "count" is written only
        // when the count is above 1.
        if (model.getOutputItem() != null && !model.getOutputItem().trim().isEmpty() && !"minecraft:air".equalsIgnoreCase(model.getOutputItem())) {
            Map<String, Object> itemRes = new LinkedHashMap<>();
            itemRes.put("id", model.getOutputItem().trim());
            itemRes.put("item", model.getOutputItem().trim());
            if (model.getOutputCount() > 1) itemRes.put("count", model.getOutputCount());
            results.add(itemRes);
        }
        if (model.getOutputFluidId() != null && !model.getOutputFluidId().trim().isEmpty()) {
            Map<String, Object> fluidRes = new LinkedHashMap<>();
            fluidRes.put("id", model.getOutputFluidId().trim());
            // A zero or negative amount falls back to 1000; an amount of 0 writes "amount":1000.
            int amt = model.getOutputFluidAmount() > 0 ? model.getOutputFluidAmount() : 1000;
            fluidRes.put("amount", amt);
            results.add(fluidRes);
        }
        // When neither an item nor a fluid result is present, the results key is left out rather
        // than written as an empty list.
        if (!results.isEmpty()) {
            json.put("results", results);
        }

        // Each recipe becomes one indented line followed by a blank line, with the unique id in
        // single quotes and the map as inline JSON, e.g. ValleLia.custom(event, 'my_id',
        // {"type":...}).
        js.append(String.format("    ValleLia.custom(event, '%s', %s)\n\n", recipeUniqueId, new Gson().toJson(json)));
    }
}
