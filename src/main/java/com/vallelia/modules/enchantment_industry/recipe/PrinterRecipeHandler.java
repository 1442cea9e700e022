/*
 * Defines how the recipe editor shows and exports a Create: Enchantment Industry printing recipe:
 * a fixed ID, names and icon, a card with two item inputs, one fluid input and one item output,
 * and a KubeJS call chain. The area methods place every slot from one anchor (studioX + 4, topPos
 * + 38), and renderStudio draws its slots at those rectangles. Item slot 0 is the base item and
 * slot 1 the filter, both in the drawn grid and in the exported script. updateWidgetVisibility
 * shows the fluid amount and count controls and hides the editor widgets printing does not use.
 */
package com.vallelia.modules.enchantment_industry.recipe;

import com.vallelia.client.screen.CreateAnimationRenderer;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.modules.enchantment_industry.client.EnchantmentIndustryAnimationRenderer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PrinterRecipeHandler implements IRecipeTypeHandler {

    @Override
    public String getRecipeTypeId() { return "create_enchantment_industry:printing"; }

    @Override
    public String getDisplayName() { return "Printer (Printing)"; }

    @Override
    public String getActionName() { return "printing"; }

    @Override
    public String getCategoryGroup() { return "Create: Enchantment Industry"; }

    @Override
    public ItemStack getIconStack() {
        // If the printer item is not registered, the icon falls back to a writable book.
        ItemStack stack = getItemFromRegistry("create_enchantment_industry:printer");
        if (stack.isEmpty()) {
            stack = new ItemStack(Items.WRITABLE_BOOK);
        }
        return stack;
    }

    /**
     * A malformed ID makes the parse throw, which is caught, and an unknown ID can come back as
     * air, so both cases return ItemStack.EMPTY rather than an air stack.
     */
    private ItemStack getItemFromRegistry(String id) {
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
            if (item != null && item != Items.AIR) {
                return new ItemStack(item);
            }
        } catch (Exception ignored) {}
        return ItemStack.EMPTY;
    }

    /**
     * Two inputs: index 0 is the base item and index 1 the filter, the same indices read from
     * gridSlots and model.getSlot.
     */
    @Override
    public int getMaxInputs() { return 2; }

    @Override
    public Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        // Only index 1 gets the filter slot, and every other index falls through to the base item
        // slot. For example, studioX = 100 and topPos = 50 give a card at (104, 88), a filter slot
        // at (152, 112) and a base slot at (120, 174).
        if (idx == 1) {
            // Filter input (top)
            return new Rect2i(cardX + 48, cardY + 24, 18, 18);
        }
        // Base Item input (Bottom-left)
        return new Rect2i(cardX + 16, cardY + 86, 18, 18);
    }

    @Override
    public Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        // The output slot is 22 pixels square, larger than the 18-pixel input slots; with the same
        // anchor it sits at (244, 152).
        return new Rect2i(cardX + 140, cardY + 64, 22, 22);
    }

    @Override
    public Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        if (idx == 0) {
            // Fluid input
            return new Rect2i(cardX + 16, cardY + 50, 18, 18);
        }
        // An index other than 0 gets a zero-size rectangle, meaning there is no second fluid slot.
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // No fluid outputs
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics gui = ctx.guiGraphics;
        Font font = ctx.font;
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        // Base Background
        gui.fill(cardX, cardY, cardX + 180, cardY + 125, 0xF21C1E26);
        // The background and outline are 180 by 125 pixels, and the count controls placed in
        // updateWidgetVisibility end at x + 175, inside this width.
        gui.renderOutline(cardX, cardY, 180, 125, 0xFF3D4452);

        // Header Title
        gui.drawString(font, "§d§lPRINTER", cardX + 8, cardY + 8, 0xFFFF77FF);

        // Render Filter Slot
        Rect2i filterRect = getInputSlotArea(1, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // The slot frame is drawn before the item so the item is drawn over it, and the +1 offset
        // centres a 16-pixel item inside the 18-pixel frame.
        CreateAnimationRenderer.renderSlot(gui, filterRect.getX(), filterRect.getY());
        // gridSlots must hold at least two stacks, and an empty filter slot shows a label below
        // the slot instead.
        if (!ctx.gridSlots[1].isEmpty()) {
            gui.renderItem(ctx.gridSlots[1], filterRect.getX() + 1, filterRect.getY() + 1);
        } else {
            gui.drawString(font, "§8Filter", filterRect.getX() - 2, filterRect.getY() + 20, 0xFF9977AA);
        }

        // Render Fluid Input Slot
        Rect2i fRect = getFluidInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        CreateAnimationRenderer.renderSlot(gui, fRect.getX(), fRect.getY());
        // A null or whitespace-only fluid ID counts as no fluid, the same test
        // generateKubeJSScript uses before emitting inputFluid.
        if (ctx.fluidId != null && !ctx.fluidId.trim().isEmpty()) {
            renderFluidPreview(gui, fRect.getX() + 1, fRect.getY() + 1, ctx.fluidId);
        } else {
            gui.drawString(font, "§8Fluid", fRect.getX() + 22, fRect.getY() + 5, 0xFF5599DD);
        }

        // Render Base Item Slot
        Rect2i inRect = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        CreateAnimationRenderer.renderSlot(gui, inRect.getX(), inRect.getY());
        if (!ctx.gridSlots[0].isEmpty()) {
            gui.renderItem(ctx.gridSlots[0], inRect.getX() + 1, inRect.getY() + 1);
        } else {
            // With no base item, the label goes to the right of the slot, as it does for the fluid
            // slot.
            gui.drawString(font, "§8Item", inRect.getX() + 22, inRect.getY() + 5, 0xFF888888);
        }

        // Render Printer animation
        EnchantmentIndustryAnimationRenderer.renderPrinter(gui, cardX + 76, cardY + 36, ctx.fluidId, ctx.fluidAmount);

        // Down arrow towards the output
        CreateAnimationRenderer.renderDownArrow(gui, cardX + 118, cardY + 68);
    }

    /**
     * The colour is picked by substring, in order, so the first match wins: any ID containing
     * "hyper" is cyan even if it also contains "water". An ID with none of the words stays at the
     * default, and the colour fills a 16-pixel square.
     */
    private void renderFluidPreview(GuiGraphics gui, int x, int y, String fluidId) {
        int color = 0xFF55FF55; 
        if (fluidId.contains("hyper")) color = 0xFF00FFFF; 
        else if (fluidId.contains("ink") || fluidId.contains("black")) color = 0xFF222222;
        else if (fluidId.contains("lava")) color = 0xFFFF6600;
        else if (fluidId.contains("water")) color = 0xFF3388FF;
        
        gui.fill(x, y, x + 16, y + 16, color);
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        // Widgets are placed from the context card origin, not from the studioX/topPos anchor used
        // by the slot area methods.
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        // Position fluidAmountBox right above the fluid input slot
        if (ctx.fluidAmountBox != null) {
            // This puts the amount box 14 pixels tall at cardY + 36, ending at cardY + 50.
            ctx.fluidAmountBox.setPosition(cardX + 4, cardY + 36);
            ctx.fluidAmountBox.setWidth(38);
            ctx.fluidAmountBox.setHeight(14);
            ctx.fluidAmountBox.setVisible(true);
        }

        if (ctx.fluid2AmountBox != null) {
            // Only fluid index 0 has a slot, so the second input amount box stays hidden.
            ctx.fluid2AmountBox.setVisible(false);
        }

        // Hide output fluid boxes, printing has no fluid outputs
        if (ctx.outputFluidAmountBox != null) {
            ctx.outputFluidAmountBox.setVisible(false);
        }
        if (ctx.outputFluid2AmountBox != null) {
            ctx.outputFluid2AmountBox.setVisible(false);
        }

        // Hide default chance, cook time, XP and energy boxes
        if (ctx.chanceBox != null) ctx.chanceBox.setVisible(false);
        if (ctx.cookTimeBox != null) ctx.cookTimeBox.setVisible(false);
        if (ctx.xpBox != null) ctx.xpBox.setVisible(false);
        if (ctx.energyBox != null) ctx.energyBox.setVisible(false);

        // Move output count widgets above the result slot
        if (ctx.countMinusButton != null) {
            // The count row is laid out left to right with 2-pixel gaps: the minus button at 121
            // to 133, the box at 135 to 161, and plus at 163 to 175. The buttons use the visible
            // field, while the boxes use setVisible.
            ctx.countMinusButton.setPosition(cardX + 121, cardY + 46);
            ctx.countMinusButton.setWidth(12);
            ctx.countMinusButton.setHeight(14);
            ctx.countMinusButton.visible = true;
        }
        if (ctx.countBox != null) {
            ctx.countBox.setPosition(cardX + 135, cardY + 46);
            ctx.countBox.setWidth(26);
            ctx.countBox.setHeight(14);
            ctx.countBox.setVisible(true);
        }
        if (ctx.countPlusButton != null) {
            ctx.countPlusButton.setPosition(cardX + 163, cardY + 46);
            ctx.countPlusButton.setWidth(12);
            ctx.countPlusButton.setHeight(14);
            ctx.countPlusButton.visible = true;
        }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String outputStr, String recipeUniqueId) {
        // A missing base item or output falls back to a book and an enchanted book.
        String baseItem = model.getSlot(0);
        if (baseItem == null || baseItem.trim().isEmpty()) {
            baseItem = "minecraft:book";
        }
        String outItem = model.getOutputItem();
        if (outItem == null || outItem.trim().isEmpty()) {
            outItem = "minecraft:enchanted_book";
        }
        // A count of zero or below becomes 1, and .count is written only above 1, so a count of 3
        // adds ".count(3)" while 1 adds nothing.
        int outCount = model.getOutputCount() > 0 ? model.getOutputCount() : 1;

        js.append(String.format("    ValleLia.printing(event, '%s', '%s')\n", baseItem.trim(), outItem.trim()));
        if (outCount > 1) {
            js.append(String.format("        .count(%d)\n", outCount));
        }
        // The filter and fluid lines are optional, and the fluid amount is written exactly as
        // stored in the model.
        String filter = model.getSlot(1);
        if (filter != null && !filter.trim().isEmpty()) {
            js.append(String.format("        .filter('%s')\n", filter.trim()));
        }
        if (model.getFluidId() != null && !model.getFluidId().trim().isEmpty()) {
            js.append(String.format("        .inputFluid('%s', %d)\n", model.getFluidId().trim(), model.getFluidAmount()));
        }
        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        // register closes each chain, and the extra newline leaves a blank line before the next
        // recipe.
        js.append("        .register()\n\n");
    }
}
