/*
 * Describes the cutting-board recipe type to the editor. It lays out a bench panel centred in the
 * studio card with a tool slot, an input slot on a board texture and an output area past an
 * animated arrow. It also handles clicks and tooltips on the tool slot and writes a KubeJS
 * event.custom block. The handler owns the tool: toolRawString holds its text, and syncToolStack
 * turns that text into resolvedToolCandidates and toolStack, which rendering, clicks and tooltips
 * read. Every path that changes the text runs syncToolStack straight after.
 */
package com.vallelia.modules.farmersdelight.recipe;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioClickContext;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.modules.api.StudioTooltipContext;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.util.ItemTagHelper;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FarmersDelightCuttingHandler implements IRecipeTypeHandler {
    /**
     * Drawn once per frame beneath the input slot, stretched to its full 40x22 size.
     */
    private static final ResourceLocation CUTTING_BOARD_TEXTURE = ResourceLocation.fromNamespaceAndPath("vallelia", "textures/gui/cutting_board.png");
    /**
     * Bench width and height both centre the panel in the card and bound its fill and outline;
     * every slot offset below is measured from the bench's top-left corner.
     */
    public static final int BENCH_W = 144;
    public static final int BENCH_H = 64;

    /**
     * Tool spec text, kept trimmed, with empty meaning no tool chosen. The script writer reads a
     * leading "#" as a tag and "|" as separating alternatives, and uses #c:tools/knives when this
     * is empty.
     */
    private String toolRawString = "";
    /**
     * First resolved candidate, or EMPTY when nothing resolves. Middle-click and the single-item
     * tooltip use it, not the cycling display icon.
     */
    private ItemStack toolStack = ItemStack.EMPTY;
    private final List<ItemStack> resolvedToolCandidates = new ArrayList<>();
    /**
     * Holds a System.currentTimeMillis value, so the icon cycle follows wall-clock time rather
     * than frame rate or game ticks.
     */
    private long lastToolCycleTick = 0;
    private int toolCycleIndex = 0;

    public FarmersDelightCuttingHandler() {
        syncToolStack(); // Defaults to empty
    }

    @Override
    public String getRecipeTypeId() {
        return "farmersdelight:cutting";
    }

    @Override
    public String getDisplayName() {
        return "Cutting Board";
    }

    @Override
    public String getActionName() {
        return "cutting";
    }

    @Override
    public String getCategoryGroup() {
        return "Farmer's Delight";
    }

    /**
     * The item registry hands back AIR for an unknown id, which is why AIR counts as absent; that
     * case or any exception falls back to an oak slab icon.
     */
    @Override
    public ItemStack getIconStack() {
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("farmersdelight:cutting_board"));
            if (item != null && item != net.minecraft.world.item.Items.AIR) {
                return new ItemStack(item);
            }
        } catch (Exception ignored) {}
        return new ItemStack(net.minecraft.world.item.Items.OAK_SLAB);
    }

    @Override
    public int getMaxInputs() {
        // One ingredient slot; the script writer reads only slot 0.
        return 1;
    }

    /**
     * Centres the bench in the card. Example: cardW 202 gives (202 - 144) / 2 = 29, so the bench
     * starts 29 px right of the card edge.
     */
    private int getBenchX(int cardX, int cardW) {
        return cardX + (cardW - BENCH_W) / 2;
    }

    /**
     * The 20 px offset leaves room for the header text drawn at cardY + 6.
     */
    private int getBenchY(int cardY) {
        return cardY + 20;
    }

    /**
     * Rebuilds the card origin as studioX + 4, topPos + 38 and its width as at least 202, matching
     * the bench the renderer draws from ctx.cardX/cardY. Example: studioX 100, topPos 50,
     * studioWidth 200 gives card (104, 88) with width max(202, 192) = 202, bench at (133, 108),
     * and slot (149, 139).
     */
    @Override
    public Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        int cardW = Math.max(202, studioWidth - 8);

        int bX = getBenchX(cardX, cardW);
        int bY = getBenchY(cardY);

        // Same column as the tool slot (bX + 16); its top at bY + 31 sits 5 px below the tool
        // slot's bottom edge at bY + 26.
        return new Rect2i(bX + 16, bY + 31, 18, 18);
    }

    /**
     * The arrow starts at input x + 30 = bX + 46 and is 26 px wide, so it ends with its tip cap
     * around bX + 73; the 48x18 output area at bX + 78 clears it.
     */
    @Override
    public Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        int cardW = Math.max(202, studioWidth - 8);

        int bX = getBenchX(cardX, cardW);
        int bY = getBenchY(cardY);

        // Output slot area to the right of the arrow
        return new Rect2i(bX + 78, bY + 34, 48, 18);
    }

    // Custom getter for the tool slot.
    public Rect2i getToolSlotArea(int cardX, int cardY, int cardW) {
        // Unlike the interface getters, this takes card coordinates directly, so click and tooltip
        // code can pass the card origin from their context.
        int bX = getBenchX(cardX, cardW);
        int bY = getBenchY(cardY);
        return new Rect2i(bX + 16, bY + 8, 18, 18);
    }

    @Override
    public Rect2i getFluidInputSlotArea(int slotIndex, int studioX, int topPos, int studioWidth, int imageHeight) {
        // A zero-size rectangle at the origin contains no point, so no fluid slot can be hit or
        // drawn.
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int slotIndex, int studioX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    public String getToolRawString() {
        return toolRawString;
    }

    /**
     * Null becomes empty and the text is trimmed before resyncing, which also resets the icon
     * cycle to the first candidate.
     */
    public void setToolRawString(String toolStr) {
        this.toolRawString = toolStr != null ? toolStr.trim() : "";
        syncToolStack();
    }

    /**
     * Starts by clearing the candidates and the cycle index so that nothing from the previous text
     * survives. If the text is non-empty but resolves to no items, the slot shows nothing, though
     * toolRawString keeps the text for the script and tooltips.
     */
    private void syncToolStack() {
        resolvedToolCandidates.clear();
        toolCycleIndex = 0;
        if (toolRawString == null || toolRawString.trim().isEmpty()) {
            toolStack = ItemStack.EMPTY;
        } else {
            List<ItemStack> resolved = ItemTagHelper.resolveSlotItemStacks(toolRawString);
            if (!resolved.isEmpty()) {
                resolvedToolCandidates.addAll(resolved);
                toolStack = resolved.get(0);
            } else {
                toolStack = ItemStack.EMPTY;
            }
        }
    }

    /**
     * With zero or one candidate there is nothing to cycle. With more, each call moves the index
     * on by one at most, once 1200 ms have passed since the last move; with 3 candidates, index 2
     * wraps to (2 + 1) % 3 = 0. The cycle only advances while this is called during rendering, and
     * the Math.min clamp keeps the read in bounds.
     */
    private ItemStack getDisplayToolStack() {
        if (resolvedToolCandidates.isEmpty()) return toolStack;
        if (resolvedToolCandidates.size() == 1) return resolvedToolCandidates.get(0);
        
        long now = System.currentTimeMillis();
        if (now - lastToolCycleTick > 1200) { // Cycle tool icons every 1.2s
            lastToolCycleTick = now;
            toolCycleIndex = (toolCycleIndex + 1) % resolvedToolCandidates.size();
        }
        return resolvedToolCandidates.get(Math.min(toolCycleIndex, resolvedToolCandidates.size() - 1));
    }

    /**
     * Paints back to front: card and header, bench, tool slot with icon and badge, board texture,
     * input outline and item, then the arrow; later draws cover earlier ones.
     */
    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;
        int cardW = Math.max(202, ctx.studioWidth - 8);
        // The bottom button row starts 24 px above the image bottom and the card stops 4 px above
        // that. Example: topPos 50 and imageHeight 220 give buttons at 246 and a card bottom of
        // 242.
        int botButtonsY = ctx.topPos + ctx.imageHeight - 24;
        int cardBottom = botButtonsY - 4;
        int cardH = cardBottom - cardY;


        // Draw card background and header
        g.fill(cardX, cardY, cardX + cardW, cardBottom, 0xF213151F);
        g.renderOutline(cardX, cardY, cardW, cardH, 0xFF282D3D);
        // The § sequences are Minecraft legacy formatting codes (gold and bold for the title, gray
        // for the subtitle).
        g.drawString(font, "§6§lCutting Board", cardX + 8, cardY + 6, 0xFFFFAA33);
        g.drawString(font, "§7• Farmer's Delight", cardX + 96, cardY + 6, 0xFF94A3B8);

        int bX = getBenchX(cardX, cardW);
        int bY = getBenchY(cardY);

        // Dark inset bench panel
        g.fill(bX, bY, bX + BENCH_W, bY + BENCH_H, 0xFF141824);
        g.renderOutline(bX, bY, BENCH_W, BENCH_H, 0xFF283044);
        g.fill(bX + 1, bY + 1, bX + BENCH_W - 1, bY + 2, 0xFF1E2436); // inner shadow top


        // Tool slot above the input slot
        Rect2i toolR = getToolSlotArea(cardX, cardY, cardW);
        int tx = toolR.getX();
        int ty = toolR.getY();
        // Half-open bounds, so a pointer at tx + 18 is already outside the 18 px slot.
        boolean isToolHover = ctx.mouseX >= tx && ctx.mouseX < tx + 18 && ctx.mouseY >= ty && ctx.mouseY < ty + 18;

        g.fill(tx, ty, tx + 18, ty + 18, 0xFF10131B);
        g.renderOutline(tx, ty, 18, 18, isToolHover ? 0xFFFFD700 : 0xFF2E3748);

        ItemStack curTool = getDisplayToolStack();
        if (!curTool.isEmpty()) {
            g.renderItem(curTool, tx + 1, ty + 1);
            g.renderItemDecorations(font, curTool, tx + 1, ty + 1);
            // The badge appears only when several items resolve: cyan "#" when the text is a tag,
            // green "+" for an alternatives list.
            if (resolvedToolCandidates.size() > 1) {
                boolean isTag = ItemTagHelper.isTag(toolRawString);
                g.pose().pushPose();
                // Moving the badge to z 200 keeps it drawn over the item icon rendered just before
                // it; it is then shrunk to 65% to fit in the slot corner.
                g.pose().translate(tx + 11, ty + 1, 200.0f);
                g.pose().scale(0.65f, 0.65f, 1.0f);
                if (isTag) {
                    g.drawString(font, "#", 0, 0, 0xFF55FFFF, true);
                } else {
                    g.drawString(font, "+", 0, 0, 0xFF55FF55, true);
                }
                g.pose().popPose();
            }
        }

        // Mirror active input slot placement
        Rect2i inR = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        // Takes the slot position from getInputSlotArea, the same call that defines the clickable
        // input area, so the drawn slot and its hit box stay together.
        int ix = inR.getX();
        int iy = inR.getY();
        boolean isInputHover = ctx.mouseX >= ix && ctx.mouseX < ix + 18 && ctx.mouseY >= iy && ctx.mouseY < iy + 18;

        // Cutting board texture under the input slot
        int boardX = bX + 5;
        // The 40x22 board spans bX + 5 to bX + 45 across and bY + 33 to bY + 55 down, so the 18 px
        // input slot at bX + 16 sits over it. Blending lets the texture's transparency show, the
        // white shader colour stops a leftover tint, and blending is switched off afterwards so
        // later fills draw opaque.
        int boardY = bY + 33;
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        g.blit(CUTTING_BOARD_TEXTURE, boardX, boardY, 0.0F, 0.0F, 40, 22, 40, 22);
        RenderSystem.disableBlend();

        // A filled slot that is not hovered gets no outline; an empty one gets a faint outline so
        // it stays findable.
        if (isInputHover) {
            g.renderOutline(ix, iy, 18, 18, 0xFF38BDF8); // Sky blue highlight
        } else if (ctx.gridSlots[0].isEmpty()) {
            g.renderOutline(ix, iy, 18, 18, 0x22FFFFFF); // Faint outline
        }

        if (!ctx.gridSlots[0].isEmpty()) {
            // Ensure count = 1 visually to show 1x1 recipe layout
            ItemStack st = ctx.gridSlots[0].copy();
            // Works on a copy so that forcing the count to 1 leaves the stack in the editor's grid
            // slot untouched.
            st.setCount(1);
            g.renderItem(st, ix + 1, iy + 1);
            g.renderItemDecorations(font, st, ix + 1, iy + 1);
        }

        // Arrow showing which direction inputs flow to outputs (Input -> Output)
        int arrowX = ix + 30;
        // The arrow starts 30 px right of the input slot's left edge, which leaves a 12 px gap
        // after the slot.
        int arrowY = bY + 35;
        
        // Render animated arrow
        renderAnimatedArrow(g, arrowX, arrowY, 26, 16);
    }

    /**
     * Draws one 1 px column at a time. With width 26 the shaft is columns 0 to 18, each 7 px tall
     * around centerY. The head is columns 19 to 25, which start 13 px tall and lose a pixel top
     * and bottom per column, ending in a 1 px tip at d = 6. Columns up to the progress value are
     * white and the rest dark.
     */
    private void renderAnimatedArrow(GuiGraphics g, int x, int y, int width, int height) {
        int headWidth = 7;
        int shaftWidth = width - headWidth;
        int centerY = y + height / 2;

        long now = System.currentTimeMillis();
        float p = (now % 1400L) / 1400.0f;
        // p runs from 0 to just under 1 every 1400 ms, and prog from 0 to 28. Example: at 700 ms,
        // (int)(0.5 * 29) = 14 lights columns 0 to 14. Once prog reaches 25, about the last 193 ms
        // of each cycle, the whole arrow stays lit before it resets.
        int prog = (int) (p * (width + 3));

        // Draw pixel block-style arrow with outline
        for (int col = 0; col < width; col++) {
            int topY;
            int botY;

            if (col < shaftWidth) {
                topY = centerY - 3;
                botY = centerY + 3;
            } else {
                int d = col - shaftWidth;
                topY = centerY - 6 + d;
                botY = centerY + 6 - d;
            }

            // The check skips any column whose top would pass its bottom, which can only happen if
            // the head were wider than 7 columns.
            if (topY <= botY) {
                int colColor = col <= prog ? 0xFFFFFFFF : 0xFF282E3E;
                g.fill(x + col, topY, x + col + 1, botY + 1, colColor);
                // The one-pixel dark rows just above and below each column give the arrow its
                // outline.
                g.fill(x + col, topY - 1, x + col + 1, topY, 0xFF141824); // Dark top edge
                g.fill(x + col, botY + 1, x + col + 1, botY + 2, 0xFF141824); // Dark bottom edge
            }
        }

        // Cap the shaft start and the arrow tip
        g.fill(x - 1, centerY - 3, x, centerY + 4, 0xFF141824);
        // The shaft cap covers centerY - 3 to centerY + 3 inclusive, since fill's bottom bound is
        // exclusive; the tip cap is a 3 px column just past the last arrow column.
        g.fill(x + width, centerY - 1, x + width + 1, centerY + 2, 0xFF141824);
    }

    /**
     * Only hides widgets and never shows any. Each null check lets this run when the context lacks
     * that widget.
     */
    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        // Cutting board uses no fluids, cook time, xp, energy or chance
        if (ctx.fluidAmountBox != null) ctx.fluidAmountBox.setVisible(false);
        if (ctx.fluid2AmountBox != null) ctx.fluid2AmountBox.setVisible(false);
        if (ctx.outputFluidAmountBox != null) ctx.outputFluidAmountBox.setVisible(false);
        if (ctx.outputFluid2AmountBox != null) ctx.outputFluid2AmountBox.setVisible(false);
        
        if (ctx.cookTimeBox != null) ctx.cookTimeBox.setVisible(false);
        if (ctx.xpBox != null) ctx.xpBox.setVisible(false);
        if (ctx.energyBox != null) ctx.energyBox.setVisible(false);
        if (ctx.chanceBox != null) ctx.chanceBox.setVisible(false);

        // Output count controls hidden
        if (ctx.countMinusButton != null) ctx.countMinusButton.visible = false;
        if (ctx.countBox != null) ctx.countBox.setVisible(false);
        if (ctx.countPlusButton != null) ctx.countPlusButton.visible = false;
        
        if (ctx.secondaryCountMinusButton != null) ctx.secondaryCountMinusButton.visible = false;
        if (ctx.secondaryCountBox != null) ctx.secondaryCountBox.setVisible(false);
        if (ctx.secondaryCountPlusButton != null) ctx.secondaryCountPlusButton.visible = false;

        // Input count hidden
        if (ctx.inputCountMinusButton != null) ctx.inputCountMinusButton.visible = false;
        if (ctx.inputCountBox != null) ctx.inputCountBox.setVisible(false);
        if (ctx.inputCountPlusButton != null) ctx.inputCountPlusButton.visible = false;
    }

    /**
     * Only the tool slot is handled, and the method returns true when it has used the click. A
     * middle-click with no resolved tool, or a button other than 0, 1 or 2, falls through to false
     * so the caller can handle it. The card width uses the same max(202, studio width - 8) rule as
     * rendering.
     */
    @Override
    public boolean handleCustomClick(StudioClickContext ctx) {
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;
        int cardW = Math.max(202, ctx.screen.getStudioWidth() - 8);

        // 1. Check Tool Slot Click
        Rect2i toolR = getToolSlotArea(cardX, cardY, cardW);
        if (ctx.mouseX >= toolR.getX() && ctx.mouseX < toolR.getX() + 18 &&
                ctx.mouseY >= toolR.getY() && ctx.mouseY < toolR.getY() + 18) {

            // Opens recipes for toolStack, the first resolved candidate, even when the slot is
            // showing a different cycled icon.
            if (ctx.button == 2) { // Middle-click opens recipes for the tool
                if (!toolStack.isEmpty()) {
                    ctx.screen.openRecipeForStack(toolStack);
                    return true;
                }
            } else if (ctx.button == 1) { // Right-click to clear tool
                // Writes the field and resyncs directly, with the same effect as
                // setToolRawString("").
                toolRawString = "";
                syncToolStack();
                playClickSound();
                ctx.screen.showStatus(net.minecraft.network.chat.Component.literal("Cutting tool cleared!"), 0xFFFF6666);
                return true;
            } else if (ctx.button == 0) { // Left click for configuration
                // Let's check cursor item first if they are holding an item to set instantly
                net.minecraft.world.item.ItemStack carried = net.minecraft.client.Minecraft.getInstance().player != null
                        ? net.minecraft.client.Minecraft.getInstance().player.containerMenu.getCarried()
                        : net.minecraft.world.item.ItemStack.EMPTY;

                // The item held on the cursor of the player's open container replaces any tag or
                // alternatives with that item's registry id. The held stack itself is not changed
                // here, and with no player the cursor counts as empty, so the dialog opens
                // instead.
                if (!carried.isEmpty()) {
                    String carriedId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
                    toolRawString = carriedId;
                    syncToolStack();
                    playClickSound();
                    ctx.screen.showStatus(net.minecraft.network.chat.Component.literal("Cutting tool set: " + carried.getHoverName().getString()), 0xFF00FF88);
                    return true;
                }

                // Otherwise open config dialog
                ctx.screen.openCustomIngredientConfigModal(
                        1, // Single slot style configuration
                        toolRawString,
                        newStr -> {
                            // The edited text gets the same null-to-empty and trim treatment as
                            // setToolRawString before the resync.
                            toolRawString = newStr != null ? newStr.trim() : "";
                            syncToolStack();
                            ctx.screen.showStatus(net.minecraft.network.chat.Component.literal("Cutting tool updated!"), 0xFF00FF88);
                        }
                );
                playClickSound();
                return true;
            }
        }

        return false;
    }

    /**
     * Resolves the tool text again instead of reading the cached candidates. A tag gets its
     * normalised name, a match count, at most six names and an "...and N more" line, so 9 matches
     * show 6 names and "...and 3 more". An alternatives list shows every item, and a single item
     * gets the vanilla item tooltip. A non-empty text in the single-item branch that resolves to
     * nothing falls through to the empty-slot tooltip.
     */
    @Override
    public void renderCustomTooltips(StudioTooltipContext ctx) {
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;
        int cardW = 202 + 5;

        Rect2i toolR = getToolSlotArea(cardX, cardY, cardW);
        if (ctx.mouseX >= toolR.getX() && ctx.mouseX < toolR.getX() + 18 &&
                ctx.mouseY >= toolR.getY() && ctx.mouseY < toolR.getY() + 18) {

            if (toolRawString != null && !toolRawString.trim().isEmpty()) {
                java.util.List<net.minecraft.world.item.ItemStack> stacks = ItemTagHelper.resolveSlotItemStacks(toolRawString);
                
                if (ItemTagHelper.isTag(toolRawString)) {
                    java.util.List<net.minecraft.network.chat.Component> tip = new java.util.ArrayList<>();
                    tip.add(net.minecraft.network.chat.Component.literal("§b# Tag: §f" + ItemTagHelper.normalizeTag(toolRawString)));
                    tip.add(net.minecraft.network.chat.Component.literal("§7Matches §a" + stacks.size() + "§7 items:"));
                    int limit = Math.min(6, stacks.size());
                    for (int s = 0; s < limit; s++) {
                        tip.add(net.minecraft.network.chat.Component.literal("  §8• §7" + stacks.get(s).getHoverName().getString()));
                    }
                    if (stacks.size() > 6) {
                        tip.add(net.minecraft.network.chat.Component.literal("  §8...and " + (stacks.size() - 6) + " more"));
                    }
                    tip.add(net.minecraft.network.chat.Component.literal("§8[Click: Configure | Right-Click: Clear]"));
                    ctx.guiGraphics.renderComponentTooltip(ctx.font, tip, ctx.mouseX, ctx.mouseY);
                    return;
                } else if (ItemTagHelper.isMultiItem(toolRawString)) {
                    java.util.List<net.minecraft.network.chat.Component> tip = new java.util.ArrayList<>();
                    tip.add(net.minecraft.network.chat.Component.literal("§a📦 Alternative Items (" + stacks.size() + "):"));
                    for (var st : stacks) {
                        tip.add(net.minecraft.network.chat.Component.literal("  §8• §f" + st.getHoverName().getString()));
                    }
                    tip.add(net.minecraft.network.chat.Component.literal("§8[Click: Configure | Right-Click: Clear]"));
                    ctx.guiGraphics.renderComponentTooltip(ctx.font, tip, ctx.mouseX, ctx.mouseY);
                    return;
                } else {
                    if (!toolStack.isEmpty()) {
                        ctx.guiGraphics.renderTooltip(ctx.font, toolStack, ctx.mouseX, ctx.mouseY);
                        return;
                    }
                }
            }
            java.util.List<net.minecraft.network.chat.Component> tip = java.util.List.of(
                    net.minecraft.network.chat.Component.literal("§bTool Slot (Empty)"),
                    net.minecraft.network.chat.Component.literal("§7Click to configure Tag or Alternative Items"),
                    net.minecraft.network.chat.Component.literal("§8[Left Click: Config / Place | Right Click: Clear]")
            );
            ctx.guiGraphics.renderComponentTooltip(ctx.font, tip, ctx.mouseX, ctx.mouseY);
        }
    }

    /**
     * The tool is read from the model's transitional-item field. A null model or blank value
     * clears it, and the resync always runs so the display matches the loaded recipe.
     */
    @Override
    public void loadCustomRecipe(EditorRecipeModel model) {
        if (model != null) {
            String tool = model.getTransitionalItem();
            if (tool != null && !tool.trim().isEmpty()) {
                this.toolRawString = tool.trim();
            } else {
                this.toolRawString = "";
            }
        } else {
            this.toolRawString = "";
        }
        syncToolStack();
    }

    private void playClickSound() {
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String out, String id) {
        // A blank input slot means nothing at all is appended, so no partial recipe block is
        // written.
        String input = model.getSlotItem(0);
        if (input == null || input.trim().isEmpty()) {
            return;
        }

        // Extract plain string, removing count prefixes if present
        input = input.trim();
        // Strips a count prefix such as "2x minecraft:carrot" to "minecraft:carrot", keeping only
        // the text after the first "x ".
        if (input.contains("x ")) {
            input = input.split("x ", 2)[1].trim();
        }

        String tool = toolRawString != null && !toolRawString.trim().isEmpty() ? toolRawString.trim() : "#c:tools/knives";

        // The primary output treats a chance of 0 or below as 1.0. Secondary outputs that
        // deserialize to empty are dropped, and if no output is left, one oak planks at full
        // chance is used so the result array is never empty.
        java.util.List<com.vallelia.data.RecipeOutput> allOutputs = new java.util.ArrayList<>();
        if (model.getOutputItem() != null && !model.getOutputItem().trim().isEmpty()) {
            float pChance = model.getOutputChance() > 0.0f ? model.getOutputChance() : 1.0f;
            allOutputs.add(new com.vallelia.data.RecipeOutput(model.getOutputItem(), model.getOutputCount(), pChance));
        }
        if (model.getSecondaryOutputs() != null) {
            for (String sec : model.getSecondaryOutputs()) {
                if (sec != null && !sec.trim().isEmpty()) {
                    com.vallelia.data.RecipeOutput ro = com.vallelia.data.RecipeOutput.deserialize(sec);
                    if (!ro.isEmpty()) allOutputs.add(ro);
                }
            }
        }
        if (allOutputs.isEmpty()) allOutputs.add(new com.vallelia.data.RecipeOutput("minecraft:oak_planks", 1, 1.0f));

        js.append(String.format("    // Farmer's Delight Cutting Board: %s\n", id));
        js.append("    event.custom({\n");
        js.append("        type: 'farmersdelight:cutting',\n");
        
        // Ingredients
        js.append("        ingredients: [\n");
        // Three forms: "#tag" becomes { tag } without the "#". "a|#b" becomes a neoforge:compound
        // whose trimmed children are comma-separated, for example { item: 'a' }, { tag: 'b' }.
        // Anything else becomes a single { item }.
        if (input.startsWith("#")) {
            js.append(String.format("            { tag: '%s' }\n", input.substring(1)));
        } else if (input.contains("|")) {
            String[] parts = input.split("\\|");
            js.append("            { type: 'neoforge:compound', children: [\n");
            for (int pi = 0; pi < parts.length; pi++) {
                String p = parts[pi].trim();
                if (p.startsWith("#")) {
                    js.append(String.format("                { tag: '%s' }", p.substring(1)));
                } else {
                    js.append(String.format("                { item: '%s' }", p));
                }
                if (pi < parts.length - 1) js.append(",");
                js.append("\n");
            }
            js.append("            ] }\n");
        } else {
            js.append(String.format("            { item: '%s' }\n", input.trim()));
        }
        js.append("        ],\n");

        // Tool configuration
        js.append("        tool: ");
        // The tool uses the same three forms as the ingredient, with shallower indentation because
        // it sits directly after the "tool: " key.
        if (tool.startsWith("#")) {
            js.append(String.format("{ tag: '%s' },\n", tool.substring(1)));
        } else if (tool.contains("|")) {
            String[] parts = tool.split("\\|");
            js.append("{ type: 'neoforge:compound', children: [\n");
            for (int pi = 0; pi < parts.length; pi++) {
                String p = parts[pi].trim();
                if (p.startsWith("#")) {
                    js.append(String.format("            { tag: '%s' }", p.substring(1)));
                } else {
                    js.append(String.format("            { item: '%s' }", p));
                }
                if (pi < parts.length - 1) js.append(",");
                js.append("\n");
            }
            js.append("        ] },\n");
        } else {
            js.append(String.format("{ item: '%s' },\n", tool.trim()));
        }

        // Results
        js.append("        result: [\n");
        for (int i = 0; i < allOutputs.size(); i++) {
            com.vallelia.data.RecipeOutput ro = allOutputs.get(i);
            String itemStr = ro.getItem();
            int count = ro.getCount();
            float chance = ro.getChance();

            // Each result is written as { item: { id, count } }. A chance under 0.999 is added
            // with two decimals using Locale.ROOT, so 0.5 prints as "0.50" with a dot in any
            // locale; higher chances are left out as certain.
            js.append("            { item: { id: '").append(itemStr).append("', count: ").append(count).append(" }");
            if (chance < 0.999f) {
                js.append(String.format(java.util.Locale.ROOT, ", chance: %.2f", chance));
            }
            js.append(" }");
            if (i < allOutputs.size() - 1) js.append(",");
            js.append("\n");
        }
        js.append("        ]\n");
        // Closes event.custom and sets the recipe id, then adds a blank line to separate it from
        // the next recipe block.
        js.append(String.format("    }).id('%s')\n\n", id));
    }
}
