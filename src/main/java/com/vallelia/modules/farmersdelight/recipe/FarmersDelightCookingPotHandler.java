/*
 * Provides the recipe-studio screen for cooking-pot recipes: it draws a fixed 164x74 bench centred
 * in a card, handles clicks and tooltips on it, lays out the studio's edit widgets, and writes the
 * recipe out as a script block. Every slot and graphic position is an offset from
 * getBenchX/getBenchY, so rendering, click handling, tooltips and widget layout all depend on
 * those two helpers. The optional serving container is the only recipe state the handler owns. It
 * is kept as a raw string plus a resolved candidate list, and every path that changes the string
 * calls syncContainerStack to rebuild the list. Script generation reads the inputs, output, time
 * and XP from the model passed in, but takes the container from this handler's current state, so
 * the container must be loaded or edited first.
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
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class FarmersDelightCookingPotHandler implements IRecipeTypeHandler {

    /**
     * Each texture is drawn with a texture size equal to its drawn size (17x15, 26x30, 9x14), so
     * the whole image appears once at 1:1 scale.
     */
    private static final ResourceLocation COOKING_POT_TEXTURE = ResourceLocation.fromNamespaceAndPath("vallelia", "textures/gui/cooking_pot.png");
    private static final ResourceLocation CAMPFIRE_TEXTURE = ResourceLocation.fromNamespaceAndPath("vallelia", "textures/gui/cooking_pot_campfire.png");
    private static final ResourceLocation LADLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("vallelia", "textures/gui/cooking_pot_ladle.png");
    
    /**
     * Bench panel size. getBenchX centres the panel in the card; with the minimum card width of
     * 202 the panel sits (202 - 164) / 2 = 19 px in from the card edge.
     */
    public static final int BENCH_W = 164;
    public static final int BENCH_H = 74;

    /**
     * The container as entered: an item id, a tag written with a leading "#", or another form
     * ItemTagHelper resolves. The setters trim it, and an empty string means the recipe has no
     * container.
     */
    private String containerRawString = "";
    /**
     * First resolved candidate, or EMPTY. It is used for the middle-click lookup and the
     * single-item tooltip, while the slot itself shows the cycling candidate.
     */
    private ItemStack containerStack = ItemStack.EMPTY;
    /**
     * Filled only by syncContainerStack. When it holds more than one stack, the container slot
     * cycles through them and shows a badge.
     */
    private final List<ItemStack> resolvedContainerCandidates = new ArrayList<>();
    /**
     * Wall-clock milliseconds of the last cycle step. Because it starts at 0, the first
     * getDisplayContainerStack call with several candidates advances at once.
     */
    private long lastCycleTick = 0L;
    private int cycleIndex = 0;

    /**
     * Brings the container fields into their empty state: a blank raw string clears the candidates
     * and sets EMPTY.
     */
    public FarmersDelightCookingPotHandler() {
        syncContainerStack();
    }

    @Override
    public String getRecipeTypeId() {
        return "farmersdelight:cooking";
    }

    @Override
    public String getDisplayName() {
        return "Cooking Pot";
    }

    @Override
    public String getActionName() {
        return "cooking";
    }

    @Override
    public String getCategoryGroup() {
        return "Farmer's Delight";
    }

    @Override
    public ItemStack getIconStack() {
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("farmersdelight:cooking_pot"));
            if (item != null && item != Items.AIR) {
                return new ItemStack(item);
            }
        } catch (Exception ignored) {}
        return new ItemStack(Items.CAULDRON);
    }

    @Override
    public int getMaxInputs() { return 6; }

    /**
     * Example: cardX 10 and cardW 202 give 10 + (202 - 164) / 2 = 29. Callers clamp cardW to at
     * least 202, so the offset never drops below 19.
     */
    public int getBenchX(int cardX, int cardW) { return cardX + (cardW - BENCH_W) / 2; }
    /**
     * The bench starts 22 px below the card top, which leaves room for the title row drawn at
     * cardY + 6.
     */
    public int getBenchY(int cardY) { return cardY + 22; }

    @Override
    public Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        int cardW = Math.max(202, studioWidth - 8);

        int bX = getBenchX(cardX, cardW);
        int bY = getBenchY(cardY);
        int inGridX = bX + 10;
        int inGridY = bY + 10;

        int col = idx % 3;
        int row = idx / 3;
        return new Rect2i(inGridX + col * 18, inGridY + row * 18, 18, 18);
    }

    @Override
    public Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        int cardW = Math.max(202, studioWidth - 8);

        int bX = getBenchX(cardX, cardW);
        int bY = getBenchY(cardY);
        return new Rect2i(bX + 128, bY + 46, 18, 18);
    }

    /**
     * Unlike the two interface slot methods, these three helpers take card coordinates directly.
     */
    public Rect2i getContainerSlotArea(int cardX, int cardY, int cardW) {
        int bX = getBenchX(cardX, cardW);
        int bY = getBenchY(cardY);
        return new Rect2i(bX + 96, bY + 46, 18, 18);
    }

    public Rect2i getCampfireArea(int cardX, int cardY, int cardW) {
        int bX = getBenchX(cardX, cardW);
        int bY = getBenchY(cardY);
        return new Rect2i(bX + 28, bY + 50, 17, 15);
    }

    public Rect2i getPotGraphicArea(int cardX, int cardY, int cardW) {
        int bX = getBenchX(cardX, cardW);
        int bY = getBenchY(cardY);
        return new Rect2i(bX + 124, bY + 8, 26, 30);
    }

    @Override
    public Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // Zero-sized rectangles. A hit test of the form x >= left && x < left + 0 can never pass,
        // so this handler has no fluid areas.
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    public String getContainerRawString() { return containerRawString; }

    /**
     * A null argument becomes an empty string. The resync rebuilds candidates and resets the cycle
     * index.
     */
    public void setContainerRawString(String containerStr) {
        this.containerRawString = containerStr != null ? containerStr.trim() : "";
        syncContainerStack();
    }

    /**
     * Clears candidates and resets cycleIndex before resolving, so an index from a longer earlier
     * list cannot carry over. A blank string ends with containerStack set to EMPTY.
     */
    private void syncContainerStack() {
        resolvedContainerCandidates.clear();
        cycleIndex = 0;
        if (containerRawString == null || containerRawString.trim().isEmpty()) {
            this.containerStack = ItemStack.EMPTY;
            return;
        }
        List<ItemStack> resolved = ItemTagHelper.resolveSlotItemStacks(containerRawString);
        if (!resolved.isEmpty()) {
            resolvedContainerCandidates.addAll(resolved);
            this.containerStack = resolved.get(0);
        } else {
            this.containerStack = ItemStack.EMPTY;
        }
    }

    /**
     * With no candidates it returns containerStack, which is EMPTY after a sync. It steps at most
     * once per 1200 ms, and only when render calls it, so the cycle pauses when nothing is drawn.
     * The Math.min keeps the index inside the list.
     */
    private ItemStack getDisplayContainerStack() {
        if (resolvedContainerCandidates.isEmpty()) return containerStack;
        if (resolvedContainerCandidates.size() == 1) return resolvedContainerCandidates.get(0);
        long now = System.currentTimeMillis();
        if (now - lastCycleTick > 1200) {
            lastCycleTick = now;
            cycleIndex = (cycleIndex + 1) % resolvedContainerCandidates.size();
        }
        return resolvedContainerCandidates.get(Math.min(cycleIndex, resolvedContainerCandidates.size() - 1));
    }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;
        int cardW = Math.max(202, ctx.studioWidth - 8);
        int botButtonsY = ctx.topPos + ctx.imageHeight - 24;
        int cardBottom = botButtonsY - 4;
        int cardH = cardBottom - cardY;

        g.fill(cardX, cardY, cardX + cardW, cardBottom, 0xF213151F);
        g.renderOutline(cardX, cardY, cardW, cardH, 0xFF282D3D);

        g.drawString(font, "§6§lCooking Pot", cardX + 8, cardY + 6, 0xFFFFAA33);
        g.drawString(font, "§7• Farmer's Delight", cardX + 88, cardY + 6, 0xFF94A3B8);

        int bX = getBenchX(cardX, cardW);
        int bY = getBenchY(cardY);

        // Draw workbench panel
        g.fill(bX, bY, bX + BENCH_W, bY + BENCH_H, 0xFF141824);
        g.renderOutline(bX, bY, BENCH_W, BENCH_H, 0xFF283044);
        // A 1 px lighter strip just inside the top outline of the bench.
        g.fill(bX + 1, bY + 1, bX + BENCH_W - 1, bY + 2, 0xFF1E2436);

        // 1. Render 3x2 Input Grid Slots
        int inGridX = bX + 10;
        int inGridY = bY + 10;
        // The hover outline takes precedence. Otherwise an empty slot gets a faint outline and a
        // filled slot a solid one.
        for (int i = 0; i < 6; i++) {
            int col = i % 3;
            int row = i / 3;
            int sx = inGridX + col * 18;
            int sy = inGridY + row * 18;
            boolean isHover = ctx.mouseX >= sx && ctx.mouseX < sx + 18 && ctx.mouseY >= sy && ctx.mouseY < sy + 18;

            g.fill(sx, sy, sx + 18, sy + 18, 0xFF10131B);
            if (isHover) {
                g.renderOutline(sx, sy, 18, 18, 0xFF38BDF8);
            } else {
                if (ctx.gridSlots[i].isEmpty()) {
                    g.renderOutline(sx, sy, 18, 18, 0x22FFFFFF);
                } else {
                    g.renderOutline(sx, sy, 18, 18, 0xFF283044);
                }
            }

            boolean rendered = false;
            // The raw slot string is preferred over the stack in gridSlots. The guard covers a
            // null array or one shorter than six.
            String rawStr = ctx.gridRawStrings != null && i < ctx.gridRawStrings.length ? ctx.gridRawStrings[i] : null;
            if (rawStr != null && !rawStr.trim().isEmpty()) {
                // Strips a count prefix by splitting at the first "x " only, so "2x
                // minecraft:carrot" resolves as "minecraft:carrot".
                if (rawStr.contains("x ")) {
                    rawStr = rawStr.split("x ", 2)[1].trim();
                }
                List<ItemStack> stacks = ItemTagHelper.resolveSlotItemStacks(rawStr);
                if (!stacks.isEmpty()) {
                    rendered = true;
                    if (stacks.size() > 1) {
                        // The index comes straight from the clock, so every multi-item slot
                        // changes in step every 1.2 s. For example, 3 candidates at 3700 ms give
                        // 3700 / 1200 = 3 and 3 % 3 = 0.
                        int cycleIdx = (int) ((System.currentTimeMillis() / 1200) % stacks.size());
                        // Copying before setCount(1) hides the count decoration and leaves the
                        // resolved list's stack unchanged.
                        ItemStack st = stacks.get(cycleIdx).copy();
                        st.setCount(1);
                        g.renderItem(st, sx + 1, sy + 1);
                        g.renderItemDecorations(font, st, sx + 1, sy + 1);

                        boolean isTag = ItemTagHelper.isTag(rawStr);
                        // The badge is raised to z 200 and scaled to 0.65 so it draws over the
                        // item icon: "#" marks a tag and "+" marks other multi-item entries.
                        g.pose().pushPose();
                        g.pose().translate(sx + 10, sy + 1, 200);
                        g.pose().scale(0.65f, 0.65f, 1.0f);
                        g.drawString(font, isTag ? "#" : "+", 0, 0, isTag ? 0xFF55FFFF : 0xFF55FF55, true);
                        g.pose().popPose();
                    } else {
                        ItemStack st = stacks.get(0).copy();
                        st.setCount(1);
                        g.renderItem(st, sx + 1, sy + 1);
                        g.renderItemDecorations(font, st, sx + 1, sy + 1);
                    }
                }
            }
            // Falls back to the slot's stack when the raw string is absent or resolves to nothing.
            if (!rendered && !ctx.gridSlots[i].isEmpty()) {
                ItemStack st = ctx.gridSlots[i].copy();
                st.setCount(1);
                g.renderItem(st, sx + 1, sy + 1);
                g.renderItemDecorations(font, st, sx + 1, sy + 1);
            }
        }

        // 2. Render Campfire / Heat Source (at x: 28, y: 50)
        Rect2i campArea = getCampfireArea(cardX, cardY, cardW);
        boolean isCampHover = ctx.mouseX >= campArea.getX() && ctx.mouseX < campArea.getX() + campArea.getWidth()
                && ctx.mouseY >= campArea.getY() && ctx.mouseY < campArea.getY() + campArea.getHeight();
        
        // The tint applies only to this blit. Colour is reset to white before blending is turned
        // off, otherwise later draws would inherit the tint.
        RenderSystem.enableBlend();
        if (isCampHover) {
            // Yellow tint on hover
            RenderSystem.setShaderColor(1.0f, 1.0f, 0.7f, 1.0f);
        } else {
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        g.blit(CAMPFIRE_TEXTURE, campArea.getX(), campArea.getY(), 0, 0, 17, 15, 17, 15);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();

        // 3. Render Animated Flowing Right Arrow (at x: inGridX + 54 + 4, y: bY + 22)
        int arrowX = inGridX + 54 + 4;
        int arrowY = bY + 22;
        renderAnimatedArrow(g, arrowX, arrowY, 22, 14);

        // 4. Render Cooking Pot Graphic (at x: bX + 124, y: bY + 8)
        Rect2i potArea = getPotGraphicArea(cardX, cardY, cardW);
        boolean isPotHover = ctx.mouseX >= potArea.getX() && ctx.mouseX < potArea.getX() + potArea.getWidth()
                && ctx.mouseY >= potArea.getY() && ctx.mouseY < potArea.getY() + potArea.getHeight();
        
        RenderSystem.enableBlend();
        if (isPotHover) {
            // Highlight on hover
            RenderSystem.setShaderColor(1.0f, 0.9f, 0.5f, 1.0f);
        } else {
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        g.blit(COOKING_POT_TEXTURE, potArea.getX(), potArea.getY(), 0, 0, 26, 30, 26, 30);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();

        // Previews the output item on the pot graphic, inset 5 px from the left and 9 px from the
        // top; the output slot also shows it further down.
        if (!ctx.outputSlot.isEmpty()) {
            // Render output stack item on top of pot
            g.renderItem(ctx.outputSlot, potArea.getX() + 5, potArea.getY() + 9);
            g.renderItemDecorations(font, ctx.outputSlot, potArea.getX() + 5, potArea.getY() + 9);
        }

        // 5. Downward arrow from the pot to the output slot
        int downArrowX = bX + 134; // centered over output slot
        int downArrowY = bY + 39;
        g.fill(downArrowX + 2, downArrowY, downArrowX + 4, downArrowY + 3, 0xFF94A3B8); // vertical line
        g.fill(downArrowX, downArrowY + 3, downArrowX + 6, downArrowY + 4, 0xFF94A3B8);
        g.fill(downArrowX + 1, downArrowY + 4, downArrowX + 5, downArrowY + 5, 0xFF94A3B8);
        g.fill(downArrowX + 2, downArrowY + 5, downArrowX + 4, downArrowY + 6, 0xFF94A3B8);

        // 6. Render Ladle Graphic (at x: bX + 116, y: bY + 48)
        int ladleX = bX + 116;
        int ladleY = bY + 48;
        RenderSystem.enableBlend();
        g.blit(LADLE_TEXTURE, ladleX, ladleY, 0, 0, 9, 14, 9, 14);
        RenderSystem.disableBlend();

        // 7. Container Slot (at x: bX + 96, y: bY + 46)
        Rect2i contR = getContainerSlotArea(cardX, cardY, cardW);
        int cx = contR.getX();
        int cy = contR.getY();
        boolean isContHover = ctx.mouseX >= cx && ctx.mouseX < cx + 18 && ctx.mouseY >= cy && ctx.mouseY < cy + 18;
        g.fill(cx, cy, cx + 18, cy + 18, 0xFF10131B);
        g.renderOutline(cx, cy, 18, 18, isContHover ? 0xFFFFD700 : 0xFF2E3748);

        // Unlike the grid, the container cycles through getDisplayContainerStack's stored index
        // and timer rather than the clock modulo.
        ItemStack curCont = getDisplayContainerStack();
        if (!curCont.isEmpty()) {
            g.renderItem(curCont, cx + 1, cy + 1);
            g.renderItemDecorations(font, curCont, cx + 1, cy + 1);
            // The badge shows only for more than one candidate, and tag detection uses the raw
            // string rather than the displayed stack.
            if (resolvedContainerCandidates.size() > 1) {
                boolean isTag = ItemTagHelper.isTag(containerRawString);
                g.pose().pushPose();
                g.pose().translate(cx + 11, cy + 1, 200);
                g.pose().scale(0.65f, 0.65f, 1.0f);
                g.drawString(font, isTag ? "#" : "+", 0, 0, isTag ? 0xFF55FFFF : 0xFF55FF55, true);
                g.pose().popPose();
            }
        }

        // 8. Output Meal Slot (at x: bX + 128, y: bY + 46)
        Rect2i outR = getOutputItemSlotArea(ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        int ox = outR.getX();
        int oy = outR.getY();
        boolean isOutHover = ctx.mouseX >= ox && ctx.mouseX < ox + 18 && ctx.mouseY >= oy && ctx.mouseY < oy + 18;

        g.fill(ox, oy, ox + 18, oy + 18, 0xFF10131B);
        g.renderOutline(ox, oy, 18, 18, isOutHover ? 0xFF38BDF8 : 0xFF43526E);

        if (!ctx.outputSlot.isEmpty()) {
            g.renderItem(ctx.outputSlot, ox + 1, oy + 1);
            g.renderItemDecorations(font, ctx.outputSlot, ox + 1, oy + 1);
        }

        // 9. Time and EXP inputs (rendered below the bench)
        int controlsY = bY + BENCH_H + 6;
        g.drawString(font, "§7Time:", bX + 2, controlsY + 3, 0xFFAAAAAA);
        g.drawString(font, "§aXP:", bX + 66, controlsY + 3, 0xFF55FF55);
    }

    /**
     * The first width - 6 columns form a 5 px tall shaft. The last six form the head, with heights
     * 11, 9, 7, 5, 3 and 1. Each column is lit white when its index is at most prog and dark
     * otherwise, and gets a one-pixel border above and below plus end caps.
     */
    private void renderAnimatedArrow(GuiGraphics g, int x, int y, int width, int height) {
        int headWidth = 6;
        int shaftWidth = width - headWidth;
        int centerY = y + height / 2;

        long now = System.currentTimeMillis();
        // p runs from 0 to 1 every 1400 ms. Because prog reaches width + 2, the arrow stays fully
        // lit for a short time before restarting. Example: width 22 at 700 ms gives p = 0.5 and
        // prog = (int) 12.5 = 12, so columns 0 to 12 are lit.
        float p = (float) ((now % 1400L) / 1400f);
        int prog = (int) (p * (width + 3));

        for (int col = 0; col < width; col++) {
            int topY, botY;
            if (col < shaftWidth) {
                topY = centerY - 2;
                botY = centerY + 2;
            } else {
                int d = col - shaftWidth;
                topY = centerY - 5 + d;
                botY = centerY + 5 - d;
            }

            // With a 6 px head, d is at most 5 and topY never passes botY. The check only matters
            // for other head sizes.
            if (topY <= botY) {
                int colColor = col <= prog ? 0xFFFFFFFF : 0xFF282E3E;
                g.fill(x + col, topY, x + col + 1, botY + 1, colColor);
                g.fill(x + col, topY - 1, x + col + 1, topY, 0xFF141824);
                g.fill(x + col, botY + 1, x + col + 1, botY + 2, 0xFF141824);
            }
        }
        g.fill(x - 1, centerY - 2, x, centerY + 3, 0xFF141824);
        g.fill(x + width, centerY - 1, x + width + 1, centerY + 2, 0xFF141824);
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        if (ctx.fluidAmountBox != null) ctx.fluidAmountBox.setVisible(false);
        if (ctx.fluid2AmountBox != null) ctx.fluid2AmountBox.setVisible(false);
        if (ctx.outputFluidAmountBox != null) ctx.outputFluidAmountBox.setVisible(false);
        if (ctx.outputFluid2AmountBox != null) ctx.outputFluid2AmountBox.setVisible(false);
        if (ctx.energyBox != null) ctx.energyBox.setVisible(false);
        if (ctx.chanceBox != null) ctx.chanceBox.setVisible(false);
        if (ctx.inputCountMinusButton != null) ctx.inputCountMinusButton.visible = false;
        if (ctx.inputCountBox != null) ctx.inputCountBox.setVisible(false);
        if (ctx.inputCountPlusButton != null) ctx.inputCountPlusButton.visible = false;
        if (ctx.secondaryCountMinusButton != null) ctx.secondaryCountMinusButton.visible = false;
        if (ctx.secondaryCountBox != null) ctx.secondaryCountBox.setVisible(false);
        if (ctx.secondaryCountPlusButton != null) ctx.secondaryCountPlusButton.visible = false;

        int cardX = ctx.cardX;
        int cardY = ctx.cardY;
        // Both branches yield 202, so layout here always uses a 202 px card and a bench 19 px in
        // from cardX.
        int cardW = Math.max(202, (ctx.studioX > 0 ? 202 : 202));
        int bX = getBenchX(cardX, cardW);
        int bY = getBenchY(cardY);
        int controlsY = bY + BENCH_H + 6;

        if (ctx.cookTimeBox != null) {
            ctx.cookTimeBox.setX(bX + 30);
            ctx.cookTimeBox.setY(controlsY);
            ctx.cookTimeBox.setWidth(32);
            ctx.cookTimeBox.setHeight(14);
            ctx.cookTimeBox.setVisible(true);
        }

        if (ctx.xpBox != null) {
            ctx.xpBox.setX(bX + 84);
            ctx.xpBox.setY(controlsY);
            ctx.xpBox.setWidth(38);
            ctx.xpBox.setHeight(14);
            ctx.xpBox.setVisible(true);
        }

        // Output count controls
        int cntX = bX + 138;
        if (ctx.countMinusButton != null) {
            ctx.countMinusButton.setX(cntX - 14);
            ctx.countMinusButton.setY(controlsY);
            ctx.countMinusButton.setWidth(12);
            ctx.countMinusButton.setHeight(14);
            ctx.countMinusButton.visible = true;
        }
        if (ctx.countBox != null) {
            ctx.countBox.setX(cntX);
            ctx.countBox.setY(controlsY);
            ctx.countBox.setWidth(20);
            ctx.countBox.setHeight(14);
            ctx.countBox.setVisible(true);
        }
        if (ctx.countPlusButton != null) {
            ctx.countPlusButton.setX(cntX + 22);
            ctx.countPlusButton.setY(controlsY);
            ctx.countPlusButton.setWidth(12);
            ctx.countPlusButton.setHeight(14);
            ctx.countPlusButton.visible = true;
        }
    }

    @Override
    public boolean handleCustomClick(StudioClickContext ctx) {
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;
        int cardW = Math.max(202, ctx.screen.getStudioWidth() - 8);

        // 1. Container Slot Click Handling
        Rect2i contR = getContainerSlotArea(cardX, cardY, cardW);
        if (ctx.mouseX >= contR.getX() && ctx.mouseX < contR.getX() + 18 && ctx.mouseY >= contR.getY() && ctx.mouseY < contR.getY() + 18) {
            if (ctx.button == 2) {
                if (!containerStack.isEmpty()) {
                    ctx.screen.openRecipeForStack(containerStack);
                    return true;
                }
            } else if (ctx.button == 1) {
                this.containerRawString = "";
                syncContainerStack();
                playClickSound();
                ctx.screen.showStatus(Component.literal("Meal container cleared!"), 0xFFFF6666);
                return true;
            } else if (ctx.button == 0) {
                // The carried stack is the one on the cursor in the player's open menu. Without a
                // player it is treated as empty.
                ItemStack carried = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.containerMenu.getCarried() : ItemStack.EMPTY;
                if (!carried.isEmpty()) {
                    // Only the item id is stored, so the carried stack's count and any other data
                    // are not kept.
                    String carriedId = BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
                    this.containerRawString = carriedId;
                    syncContainerStack();
                    playClickSound();
                    ctx.screen.showStatus(Component.literal("Meal container set: " + carried.getHoverName().getString()), 0xFF00FF88);
                    return true;
                } else {
                    // The callback runs later, when the modal confirms. It trims the new string
                    // and resyncs just as setContainerRawString does.
                    ctx.screen.openCustomIngredientConfigModal(1, this.containerRawString, newStr -> {
                        this.containerRawString = newStr != null ? newStr.trim() : "";
                        syncContainerStack();
                        ctx.screen.showStatus(Component.literal("Meal container updated!"), 0xFF00FF88);
                    });
                    playClickSound();
                    return true;
                }
            }
        }

        // 2. Pot Graphic Click Handling (sets the output item)
        Rect2i potR = getPotGraphicArea(cardX, cardY, cardW);
        if (ctx.mouseX >= potR.getX() && ctx.mouseX < potR.getX() + potR.getWidth() && ctx.mouseY >= potR.getY() && ctx.mouseY < potR.getY() + potR.getHeight()) {
            // Middle click opens the output's recipe, right click clears it, and left click with a
            // carried item sets it. Left click with an empty hand is not consumed.
            ItemStack curOut = ctx.screen.getOutputSlotItem();
            if (ctx.button == 2) {
                if (!curOut.isEmpty()) {
                    ctx.screen.openRecipeForStack(curOut);
                    return true;
                }
            } else if (ctx.button == 1) {
                ctx.screen.setOutputSlotItem(ItemStack.EMPTY);
                playClickSound();
                ctx.screen.showStatus(Component.literal("Output meal cleared!"), 0xFFFF6666);
                return true;
            } else if (ctx.button == 0) {
                ItemStack carried = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.containerMenu.getCarried() : ItemStack.EMPTY;
                if (!carried.isEmpty()) {
                    // copyWithCount takes the count from the screen's current output-count field
                    // and leaves the carried stack unchanged.
                    ctx.screen.setOutputSlotItem(carried.copyWithCount(ctx.screen.getOutputCount()));
                    playClickSound();
                    ctx.screen.showStatus(Component.literal("Output meal set to " + carried.getHoverName().getString()), 0xFF00FF88);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void renderCustomTooltips(StudioTooltipContext ctx) {
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;
        int cardW = 207;

        // Container Slot
        Rect2i contR = getContainerSlotArea(cardX, cardY, cardW);
        if (ctx.mouseX >= contR.getX() && ctx.mouseX < contR.getX() + 18 && ctx.mouseY >= contR.getY() && ctx.mouseY < contR.getY() + 18) {
            if (containerRawString != null && !containerRawString.trim().isEmpty()) {
                // For a tag it lists at most six names plus a remainder line; for example, 9
                // matches show six names and "...and 3 more".
                List<ItemStack> stacks = ItemTagHelper.resolveSlotItemStacks(containerRawString);
                if (ItemTagHelper.isTag(containerRawString)) {
                    List<Component> tip = new ArrayList<>();
                    tip.add(Component.literal("§b# Container Tag: §f" + ItemTagHelper.normalizeTag(containerRawString)));
                    tip.add(Component.literal("§7Matches §a" + stacks.size() + "§7 items:"));
                    int limit = Math.min(6, stacks.size());
                    for (int s = 0; s < limit; s++) tip.add(Component.literal("  §8• §7" + stacks.get(s).getHoverName().getString()));
                    if (stacks.size() > 6) tip.add(Component.literal("  §8...and " + (stacks.size() - 6) + " more"));
                    tip.add(Component.literal("§8[Click: Config | Right-Click: Clear]"));
                    ctx.guiGraphics.renderComponentTooltip(ctx.font, tip, ctx.mouseX, ctx.mouseY);
                    return;
                } else if (ItemTagHelper.isMultiItem(containerRawString)) {
                    List<Component> tip = new ArrayList<>();
                    tip.add(Component.literal("§a📦 Container Alternatives (" + stacks.size() + "):"));
                    for (ItemStack st : stacks) tip.add(Component.literal("  §8• §f" + st.getHoverName().getString()));
                    tip.add(Component.literal("§8[Click: Config | Right-Click: Clear]"));
                    ctx.guiGraphics.renderComponentTooltip(ctx.font, tip, ctx.mouseX, ctx.mouseY);
                    return;
                } else if (!containerStack.isEmpty()) {
                    ctx.guiGraphics.renderTooltip(ctx.font, containerStack, ctx.mouseX, ctx.mouseY);
                    return;
                }
            }
            ctx.guiGraphics.renderComponentTooltip(ctx.font, List.of(
                    Component.literal("§bContainer Slot (Optional)"),
                    Component.literal("§7Dish or container required to serve the meal"),
                    Component.literal("§8[Left Click: Config / Place | Right Click: Clear]")
            ), ctx.mouseX, ctx.mouseY);
            return;
        }

        // Campfire
        Rect2i campArea = getCampfireArea(cardX, cardY, cardW);
        if (ctx.mouseX >= campArea.getX() && ctx.mouseX < campArea.getX() + campArea.getWidth()
                && ctx.mouseY >= campArea.getY() && ctx.mouseY < campArea.getY() + campArea.getHeight()) {
            ctx.guiGraphics.renderComponentTooltip(ctx.font, List.of(
                    Component.literal("§6Heat Source: Campfire / Heat"),
                    Component.literal("§7Requires a heat source underneath to cook meals.")
            ), ctx.mouseX, ctx.mouseY);
            return;
        }

        // Pot
        Rect2i potArea = getPotGraphicArea(cardX, cardY, cardW);
        if (ctx.mouseX >= potArea.getX() && ctx.mouseX < potArea.getX() + potArea.getWidth()
                && ctx.mouseY >= potArea.getY() && ctx.mouseY < potArea.getY() + potArea.getHeight()) {
            // Guards a null screen so hovering still shows the help text instead of the output
            // tooltip.
            ItemStack curOut = ctx.screen != null ? ctx.screen.getOutputSlotItem() : ItemStack.EMPTY;
            if (!curOut.isEmpty()) {
                ctx.guiGraphics.renderTooltip(ctx.font, curOut, ctx.mouseX, ctx.mouseY);
                return;
            }
            ctx.guiGraphics.renderComponentTooltip(ctx.font, List.of(
                    Component.literal("§eCooking Pot (Meal Output)"),
                    Component.literal("§7Place cooked meal here or in slot below"),
                    Component.literal("§8[Left Click: Place | Right Click: Clear]")
            ), ctx.mouseX, ctx.mouseY);
            return;
        }
    }

    @Override
    public void loadCustomRecipe(EditorRecipeModel model) {
        if (model != null) {
            String cont = model.getTransitionalItem();
            if (cont != null && !cont.trim().isEmpty()) {
                this.containerRawString = cont.trim();
            } else {
                this.containerRawString = "";
            }
        } else {
            this.containerRawString = "";
        }
        syncContainerStack();
    }

    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String out, String id) {
        List<String> inputs = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            String slot = model.getSlotItem(i);
            if (slot != null && !slot.trim().isEmpty() && !slot.equalsIgnoreCase("minecraft:air")) {
                inputs.add(slot.trim());
            }
        }
        if (inputs.isEmpty()) return;

        String outItem = model.getOutputItem() != null && !model.getOutputItem().trim().isEmpty() ? model.getOutputItem().trim() : "farmersdelight:beef_stew";
        int outCount = Math.max(1, model.getOutputCount());

        String container = this.containerRawString != null && !this.containerRawString.trim().isEmpty() ? this.containerRawString.trim() : "";
        int cookTime = model.getCookingTime() > 0 ? model.getCookingTime() : 200;
        float exp = model.getExperience() > 0 ? model.getExperience() : 1.0f;

        js.append(String.format("    // Farmer's Delight Cooking Pot: %s\n", id));
        js.append("    event.custom({\n");
        js.append("        type: 'farmersdelight:cooking',\n");
        js.append("        ingredients: [\n");
        
        // Re-filters the collected inputs, caps them at six and strips a count prefix, so "2x
        // minecraft:onion" becomes "minecraft:onion".
        List<String> cleanInputs = new ArrayList<>();
        for (int i = 0; i < Math.min(6, inputs.size()); i++) {
            String in = inputs.get(i);
            if (in == null || in.trim().isEmpty() || in.equalsIgnoreCase("minecraft:air")) continue;
            String clean = in.trim();
            if (clean.contains("x ")) clean = clean.split("x ", 2)[1].trim();
            cleanInputs.add(clean);
        }

        for (int i = 0; i < cleanInputs.size(); i++) {
            String in = cleanInputs.get(i);
            // Chooses the ingredient form: "#name" becomes a tag, and "a|#b" becomes a compound
            // whose children are an item and a tag. Anything else is a plain item. Commas separate
            // entries, with none after the last.
            if (in.startsWith("#")) {
                js.append(String.format("            { tag: '%s' }", in.substring(1)));
            } else if (in.contains("|")) {
                String[] parts = in.split("\\|");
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
                js.append("            ] }");
            } else {
                js.append(String.format("            { item: '%s' }", in));
            }
            if (i < cleanInputs.size() - 1) js.append(",");
            js.append("\n");
        }
        js.append("        ],\n");
        js.append(String.format("        result: { id: '%s', count: %d },\n", outItem, outCount));
        if (!container.isEmpty()) {
            // A "#" container is written as a tag without a count; any other value is written as
            // an item id with count 1.
            if (container.startsWith("#")) {
                js.append(String.format("        container: { tag: '%s' },\n", container.substring(1)));
            } else {
                js.append(String.format("        container: { id: '%s', count: 1 },\n", container));
            }
        }
        js.append(String.format("        cookingtime: %d,\n", cookTime));
        // Locale.ROOT keeps "." as the decimal point whatever the default locale is, so 1.0 prints
        // as "1.00" and 0.35 as "0.35".
        js.append(String.format(Locale.ROOT, "        experience: %.2f\n", exp));
        // Closes the call and attaches the recipe id, followed by a blank line to separate it from
        // the next recipe.
        js.append(String.format("    }).id('%s')\n\n", id));
    }
}
