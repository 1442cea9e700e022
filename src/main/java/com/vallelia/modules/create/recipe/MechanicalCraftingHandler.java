/*
 * Keeps an editable Mechanical Crafter recipe as a sparse set of grid cells, and draws it as a
 * blueprint you can pan and zoom. Clicks add, fill, clear or remove cells, while the cells must
 * stay 8-connected, fit inside a 9x9 box and number at most 81. Two maps with the same keys hold
 * each cell's item and its raw ingredient text. The recipe loads from and saves to a 9x9 row-major
 * string list, and becomes a script with a pattern and keys. Rendering, clicks, tooltips and
 * slot-area queries each work out the same card and canvas geometry again, so those offsets have
 * to change together.
 */
package com.vallelia.modules.create.recipe;

import com.vallelia.client.screen.CreateAnimationRenderer;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioClickContext;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.modules.api.StudioTooltipContext;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.util.ItemTagHelper;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Blueprint-style interactive pan & zoom grid for Create's Mechanical Crafter.
 * Supports up to 9x9 (81 connected crafters), with bridging arms between neighbours,
 * ghost slot connectors, and ItemTagHelper multi-item cycle preview support.
 */
public class MechanicalCraftingHandler implements IRecipeTypeHandler {

    /**
     * Distance in grid units from one cell centre to the next, before zoom. It is 2 larger than
     * SLOT_SIZE, so neighbouring slots have a gap of 2*zoom pixels, and the bridging arms are
     * drawn in that gap.
     */
    private static final float CELL_SIZE = 22.0f;
    /**
     * Side length of a slot in pixels before zoom; every hit test and draw uses SLOT_SIZE * zoom.
     */
    private static final float SLOT_SIZE = 20.0f;

    /**
     * Grid coordinate of one crafter cell. Cells added around (0,0) can have negative coordinates,
     * and the width and height only come from the min/max bounds.
     */
    public record SlotPos(int x, int y) {}

    // Map of active slots -> raw strings / item states
    private final Map<SlotPos, ItemStack> crafterSlots = new LinkedHashMap<>();
    /**
     * Raw ingredient text per cell: an item id, a tag, an alternatives string, or text with a
     * leading "Nx " count. When it is not blank, it wins over the stack for drawing, tooltips,
     * saving and export. Every write in this class puts or removes the same key in both maps, and
     * insertion order sets the index used by setSlotItemByIndex.
     */
    private final Map<SlotPos, String> crafterRawSlots = new LinkedHashMap<>();

    /**
     * Lazily cached crafter block model; it stays null while the registry lookup fails, so the
     * lookup runs again on each call.
     */
    private BlockState crafterBlockState = null;
    /**
     * Lazily cached icon stack; an empty or null value makes getCrafterBlockStack look it up
     * again.
     */
    private ItemStack crafterBlockStack = null;

    // 2D Pan & Zoom parameters for blueprint viewer
    private double panX = 0.0; // Centered coordinate pan offsets
    /**
     * Pan offsets in screen pixels. They are added after zoom scaling in getSlotScreenX/Y, and
     * dragging clamps them to ±400.
     */
    private double panY = 0.0;
    /**
     * Slot scale factor. Scrolling keeps it between 0.65 and 1.6, while loading and reset set it
     * straight to 0.75, 0.9 or 1.0.
     */
    private float zoom = 1.0f;

    /**
     * Canvas rectangle saved by renderStudio. handleCustomMouseScrolled reads it, and it stays
     * zero until the first render.
     */
    private int canvasX = 0;
    private int canvasY = 0;
    private int canvasW = 0;
    private int canvasH = 0;

    /**
     * Written to the script as acceptMirrored(). On load it comes from the model's heat
     * requirement string, and the toolbar toggles it.
     */
    private boolean acceptMirrored = false;

    // Warnings / status indicators
    private String statusWarning = "";
    /**
     * Time in milliseconds when statusWarning was set; renderStudio shows the banner for 2500 ms
     * after this.
     */
    private long warningTime = 0;

    /**
     * Seeds cell (0,0). With loadCustomRecipe seeding it again and removal refused at one cell,
     * the map always holds at least one crafter.
     */
    public MechanicalCraftingHandler() {
        // Seed with a clean 1x1 center cell
        crafterSlots.put(new SlotPos(0, 0), ItemStack.EMPTY);
        crafterRawSlots.put(new SlotPos(0, 0), "");
    }

    /**
     * Scans every key on each call; the grid is at most 81 cells, so there is no cached bounds
     * state to keep in sync.
     */
    public int getMinX() {
        if (crafterSlots.isEmpty()) return 0;
        int min = Integer.MAX_VALUE;
        for (SlotPos p : crafterSlots.keySet()) min = Math.min(min, p.x());
        return min;
    }

    public int getMaxX() {
        if (crafterSlots.isEmpty()) return 0;
        int max = Integer.MIN_VALUE;
        for (SlotPos p : crafterSlots.keySet()) max = Math.max(max, p.x());
        return max;
    }

    public int getMinY() {
        if (crafterSlots.isEmpty()) return 0;
        int min = Integer.MAX_VALUE;
        for (SlotPos p : crafterSlots.keySet()) min = Math.min(min, p.y());
        return min;
    }

    public int getMaxY() {
        if (crafterSlots.isEmpty()) return 0;
        int max = Integer.MIN_VALUE;
        for (SlotPos p : crafterSlots.keySet()) max = Math.max(max, p.y());
        return max;
    }

    /**
     * Inclusive span, so cells at x = -1 and x = 3 give a width of 5.
     */
    public int getGridWidth() {
        if (crafterSlots.isEmpty()) return 0;
        return getMaxX() - getMinX() + 1;
    }

    public int getGridHeight() {
        if (crafterSlots.isEmpty()) return 0;
        return getMaxY() - getMinY() + 1;
    }

    /**
     * A cell can be added only if it is free, fewer than 81 crafters exist, and the bounding box
     * with the new cell is still at most 9 wide and 9 high. For example, with cells from x=0 to
     * x=8 (width 9), x=-1 would make the width 10 and is rejected. Connectivity is not checked
     * here; getGhostCandidates only offers neighbours of existing cells.
     */
    public boolean canAddSlotAt(int nx, int ny) {
        if (crafterSlots.containsKey(new SlotPos(nx, ny))) return false;
        if (crafterSlots.size() >= 81) return false;
        if (crafterSlots.isEmpty()) return true;

        int newMinX = Math.min(getMinX(), nx);
        int newMaxX = Math.max(getMaxX(), nx);
        int newMinY = Math.min(getMinY(), ny);
        int newMaxY = Math.max(getMaxY(), ny);

        int newW = newMaxX - newMinX + 1;
        int newH = newMaxY - newMinY + 1;
        return newW <= 9 && newH <= 9;
    }

    /**
     * Reads the block by its namespaced id. A null or air result is treated as not found, so the
     * caller falls back to the procedural slot drawing.
     */
    private BlockState getCrafterBlockState() {
        if (crafterBlockState == null) {
            try {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("create:mechanical_crafter"));
                if (block != null && block != Blocks.AIR) {
                    crafterBlockState = block.defaultBlockState();
                }
            } catch (Exception ignored) {}
        }
        return crafterBlockState;
    }

    /**
     * Tries the item registry first and then the block's item form. If both fail it returns EMPTY,
     * and getIconStack then shows a crafting table.
     */
    private ItemStack getCrafterBlockStack() {
        if (crafterBlockStack == null || crafterBlockStack.isEmpty()) {
            try {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("create:mechanical_crafter"));
                if (item != null && item != Items.AIR) {
                    crafterBlockStack = new ItemStack(item);
                } else {
                    Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("create:mechanical_crafter"));
                    if (block != null && block != Blocks.AIR) {
                        crafterBlockStack = new ItemStack(block);
                    }
                }
            } catch (Exception ignored) {}
        }
        return crafterBlockStack != null ? crafterBlockStack : ItemStack.EMPTY;
    }

    // ===== Standard Compatibility Methods =====

    public List<SlotPos> getActiveSlotList() {
        // A fresh copy in map insertion order, so index i here is the same cell that
        // setSlotItemByIndex and getSlotAreaByIndex use for i.
        return new ArrayList<>(crafterSlots.keySet());
    }

    public int getActiveSlotCount() {
        return crafterSlots.size();
    }

    /**
     * Same value as getActiveSlotCount, since only active cells are stored.
     */
    public int getTotalSlotCount() {
        return crafterSlots.size();
    }

    /**
     * Only a range check on the index; there are no inactive stored cells.
     */
    public boolean isSlotActive(int idx) {
        return idx >= 0 && idx < crafterSlots.size();
    }

    public void setSlotItem(int idx, ItemStack stack) {
        setSlotItemByIndex(idx, stack);
    }

    public Rect2i getSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        return getSlotAreaByIndex(idx, studioX, topPos, studioWidth, imageHeight);
    }

    /**
     * Resolves the index through insertion order. Adding or removing cells therefore shifts which
     * cell an index points to.
     */
    public void setSlotItemByIndex(int idx, ItemStack stack) {
        List<SlotPos> list = getActiveSlotList();
        if (idx >= 0 && idx < list.size()) {
            SlotPos pos = list.get(idx);
            // A null stack is stored as EMPTY, so the map never holds null values from this path.
            crafterSlots.put(pos, stack != null ? stack : ItemStack.EMPTY);
            if (stack != null && !stack.isEmpty()) {
                // The raw text becomes just the registry id, so any earlier tag or alternatives
                // text for this cell is replaced, and the stack's count is not in the raw text.
                crafterRawSlots.put(pos, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            } else {
                crafterRawSlots.put(pos, "");
            }
            playClickSound();
        }
    }

    /**
     * An out-of-range index gives a zero-size rectangle instead of throwing.
     */
    public Rect2i getSlotAreaByIndex(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        List<SlotPos> list = getActiveSlotList();
        if (idx >= 0 && idx < list.size()) {
            return getSlotArea(list.get(idx), studioX, topPos, studioWidth, imageHeight);
        }
        return new Rect2i(0, 0, 0, 0);
    }

    /**
     * Works out the screen rectangle of a cell from the screen arguments, not from the canvas
     * fields. It repeats the card and canvas offsets used by renderStudio and handleCustomClick.
     */
    public Rect2i getSlotArea(SlotPos pos, int studioX, int topPos, int studioWidth, int imageHeight) {
        if (!crafterSlots.containsKey(pos)) return new Rect2i(0, 0, 0, 0);
        
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        int botButtonsY = topPos + imageHeight - 24;
        int cardBottom = botButtonsY - 4;
        
        // These locals hide the canvas fields of the same name, so this query leaves the stored
        // canvas untouched.
        int canvasX = cardX + 4;
        int canvasY = cardY + 22;
        int canvasW = 146;
        // The canvas is at least 50 pixels tall, even when the card is shorter.
        int canvasH = Math.max(50, cardBottom - canvasY - 2);
        
        int originX = getOriginX(canvasX, canvasW);
        int originY = getOriginY(canvasY, canvasH);
        
        float sSize = SLOT_SIZE * zoom;
        float sx = getSlotScreenX(pos.x(), originX);
        float sy = getSlotScreenY(pos.y(), originY);
        
        // A slot is only left out when it lies wholly outside the canvas; a slot that is partly
        // visible still returns its full, unclipped rectangle.
        if (sx + sSize < canvasX || sx > canvasX + canvasW || sy + sSize < canvasY || sy > canvasY + canvasH) {
            return new Rect2i(0, 0, 0, 0);
        }
        
        return new Rect2i(Math.round(sx), Math.round(sy), Math.round(sSize), Math.round(sSize));
    }

    // ===== Contract interfaces =====

    @Override
    public String getRecipeTypeId() { return "create:mechanical_crafting"; }

    @Override
    public String getDisplayName() { return "Mechanical Crafter"; }

    @Override
    public String getActionName() { return "Mechanical Crafting"; }

    @Override
    public String getCategoryGroup() { return "Create"; }

    @Override
    public ItemStack getIconStack() {
        ItemStack stack = getCrafterBlockStack();
        return !stack.isEmpty() ? stack : new ItemStack(Items.CRAFTING_TABLE);
    }

    /**
     * Zero inputs because ingredients live in the crafter grid; the standard input slot areas
     * below are all zero-size.
     */
    @Override
    public int getMaxInputs() { return 0; }

    @Override
    public Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    /**
     * Must match the output frame that renderToolbar draws at cardX+165, cardY+24 with a 22 pixel
     * size.
     */
    @Override
    public Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        return new Rect2i(cardX + 165, cardY + 24, 22, 22);
    }

    @Override
    public Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    /**
     * True when any cell has non-blank raw text or a non-empty stack; a grid of empty crafters
     * counts as having no ingredients.
     */
    @Override
    public boolean hasCustomIngredients() {
        for (String raw : crafterRawSlots.values()) {
            if (raw != null && !raw.trim().isEmpty()) return true;
        }
        for (ItemStack st : crafterSlots.values()) {
            if (st != null && !st.isEmpty()) return true;
        }
        return false;
    }

    /**
     * Always returns 81 entries in a row-major 9x9 window whose top-left is the current minimum
     * cell. Saving therefore shifts the layout to (0,0), which is where loadCustomRecipe puts
     * index 0.
     */
    @Override
    public List<String> getCustomGrid() {
        int minX = getMinX();
        int minY = getMinY();
        
        List<String> grid = new ArrayList<>(81);
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // Cells inside the window that are not crafters, or that are empty, become "", so
                // empty crafters are not kept across a save and load.
                SlotPos pos = new SlotPos(minX + c, minY + r);
                if (crafterSlots.containsKey(pos)) {
                    String raw = crafterRawSlots.get(pos);
                    // Raw text is saved exactly as entered (trimmed), including any "Nx " prefix
                    // that was loaded.
                    if (raw != null && !raw.trim().isEmpty()) {
                        grid.add(raw.trim());
                    } else {
                        ItemStack st = crafterSlots.get(pos);
                        if (st != null && !st.isEmpty()) {
                            String id = BuiltInRegistries.ITEM.getKey(st.getItem()).toString();
                            int count = st.getCount();
                            // Without raw text, a count prefix is written only above 1, for
                            // example "3x minecraft:stone"; a count of 1 gives just the id.
                            grid.add(count > 1 ? count + "x " + id : id);
                        } else grid.add("");
                    }
                } else {
                    grid.add("");
                }
            }
        }
        return grid;
    }

    @Override
    public void loadCustomRecipe(EditorRecipeModel model) {
        // Both maps are cleared first, so nothing from the old layout survives, not even on the
        // empty-model path.
        crafterSlots.clear();
        crafterRawSlots.clear();

        // A null or empty model resets to the single empty centre cell with default pan, zoom and
        // mirroring; the Clear button uses this path by passing null.
        if (model == null || model.getGrid() == null || model.getGrid().isEmpty()) {
            // Restore clean 1x1 center block
            crafterSlots.put(new SlotPos(0, 0), ItemStack.EMPTY);
            crafterRawSlots.put(new SlotPos(0, 0), "");
            acceptMirrored = false;
            panX = 0.0;
            panY = 0.0;
            zoom = 1.0f;
            return;
        }

        // Mirroring flag loading dynamically from heatRequirement mapping
        acceptMirrored = model.getHeatRequirement() != null && 
                         (model.getHeatRequirement().equalsIgnoreCase("mirrored") || model.getHeatRequirement().equalsIgnoreCase("true"));

        // Only the first 81 entries are read. Entry i goes to column i % 9 and row i / 9, so i =
        // 10 becomes cell (1,1).
        List<String> grid = model.getGrid();
        boolean anyFound = false;

        int limit = Math.min(81, grid.size());
        for (int i = 0; i < limit; i++) {
            String raw = grid.get(i);
            // Blank entries create no crafter, so only the filled cells of the saved grid come
            // back as crafters.
            if (raw == null || raw.trim().isEmpty()) continue;

            String clean = raw.trim();
            int count = 1;
            // A "Nx " prefix is split off once. "3x minecraft:iron_ingot" gives count 3 and id
            // minecraft:iron_ingot. If the number does not parse, the count stays 1 but the text
            // after the prefix is still used.
            if (clean.contains("x ")) {
                String[] parts = clean.split("x ", 2);
                try { count = Integer.parseInt(parts[0].trim()); } catch (Exception ignored) {}
                clean = parts[1].trim();
            }

            // The text without the prefix is resolved, but the raw map below keeps the whole
            // trimmed string with its prefix.
            List<ItemStack> resolved = ItemTagHelper.resolveSlotItemStacks(clean);
            int c = i % 9;
            int r = i / 9;
            SlotPos pos = new SlotPos(c, r);

            crafterRawSlots.put(pos, raw.trim());
            if (!resolved.isEmpty()) {
                // Only the first resolved stack is stored, with the parsed count; if nothing
                // resolves, the cell stays a crafter with an empty stack.
                crafterSlots.put(pos, resolved.get(0).copyWithCount(count));
            } else {
                crafterSlots.put(pos, ItemStack.EMPTY);
            }
            anyFound = true;
        }

        // If every entry was blank, the single centre cell comes back so the map is never empty.
        if (!anyFound) {
            crafterSlots.put(new SlotPos(0, 0), ItemStack.EMPTY);
            crafterRawSlots.put(new SlotPos(0, 0), "");
        }

        // Adjust panning to center layout and adjust zoom to fit sizing
        int midX = (getMinX() + getMaxX()) / 2;
        // Integer division truncates toward zero, so cells from x=0 to x=4 give midX = 2 and panX
        // = -44. Pan is not multiplied by zoom here.
        int midY = (getMinY() + getMaxY()) / 2;
        panX = -(midX * CELL_SIZE);
        panY = -(midY * CELL_SIZE);

        // Scale out if size > 3x3 to prevent UI overflow
        int maxDim = Math.max(getGridWidth(), getGridHeight());
        if (maxDim > 5) {
            zoom = 0.75f;
        } else if (maxDim > 3) {
            zoom = 0.90f;
        } else {
            zoom = 1.0f;
        }
    }

    /**
     * Hides every fluid, chance, time, xp, energy and input-count widget. It then places the
     * output count controls in one row at cardY+48, just below the 22 pixel output slot that
     * starts at cardY+24.
     */
    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        if (ctx.fluidAmountBox != null) ctx.fluidAmountBox.setVisible(false);
        if (ctx.fluid2AmountBox != null) ctx.fluid2AmountBox.setVisible(false);
        if (ctx.outputFluidAmountBox != null) ctx.outputFluidAmountBox.setVisible(false);
        if (ctx.outputFluid2AmountBox != null) ctx.outputFluid2AmountBox.setVisible(false);
        if (ctx.chanceBox != null) ctx.chanceBox.setVisible(false);
        if (ctx.cookTimeBox != null) ctx.cookTimeBox.setVisible(false);
        if (ctx.xpBox != null) ctx.xpBox.setVisible(false);
        if (ctx.energyBox != null) ctx.energyBox.setVisible(false);

        if (ctx.inputCountMinusButton != null) ctx.inputCountMinusButton.visible = false;
        if (ctx.inputCountBox != null) ctx.inputCountBox.setVisible(false);
        if (ctx.inputCountPlusButton != null) ctx.inputCountPlusButton.visible = false;
        if (ctx.secondaryCountMinusButton != null) ctx.secondaryCountMinusButton.visible = false;
        if (ctx.secondaryCountBox != null) ctx.secondaryCountBox.setVisible(false);
        if (ctx.secondaryCountPlusButton != null) ctx.secondaryCountPlusButton.visible = false;

        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        // Minus button at x 155–166, text box at 167–185 and plus button at 186–197 (offsets from
        // cardX), all 12 pixels high.
        if (ctx.countMinusButton != null) {
            ctx.countMinusButton.setPosition(cardX + 155, cardY + 48);
            ctx.countMinusButton.setWidth(11);
            ctx.countMinusButton.setHeight(12);
            ctx.countMinusButton.visible = true;
        }
        if (ctx.countBox != null) {
            ctx.countBox.setPosition(cardX + 167, cardY + 48);
            ctx.countBox.setWidth(18);
            ctx.countBox.setHeight(12);
            ctx.countBox.setVisible(true);
        }
        if (ctx.countPlusButton != null) {
            ctx.countPlusButton.setPosition(cardX + 186, cardY + 48);
            ctx.countPlusButton.setWidth(11);
            ctx.countPlusButton.setHeight(12);
            ctx.countPlusButton.visible = true;
        }
    }

    // ===== Internal Blueprint dynamic screen offset helpers =====

    private int getOriginX(int canvasX, int canvasW) {
        // The origin is the canvas centre; cell (0,0) is drawn centred on it before pan is
        // applied.
        return canvasX + canvasW / 2;
    }

    private int getOriginY(int canvasY, int canvasH) {
        return canvasY + canvasH / 2;
    }

    /**
     * The slot's left edge is the origin, plus pan, plus x times the zoomed pitch, minus half a
     * zoomed slot. At zoom 1 with no pan, x=1 gives originX + 22 - 10 = originX + 12.
     */
    private float getSlotScreenX(int x, int originX) {
        return (float) (originX + panX + x * CELL_SIZE * zoom - (SLOT_SIZE * zoom) / 2.0f);
    }

    private float getSlotScreenY(int y, int originY) {
        return (float) (originY + panY + y * CELL_SIZE * zoom - (SLOT_SIZE * zoom) / 2.0f);
    }

    /**
     * Draws in layers: card, grid, then inside a scissor the bridges, the block models, the
     * recessed slots, hover and badges, the items and the ghost cells; after that the toolbar and
     * the warning banner. It also saves the canvas rectangle into the fields that the scroll
     * handler reads.
     */
    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;

        int cardX = ctx.cardX;
        int cardY = ctx.cardY;
        // The card ends 28 pixels above the bottom of the image, leaving room for the screen's
        // bottom button row.
        int botButtonsY = ctx.topPos + ctx.imageHeight - 24;
        int cardBottom = botButtonsY - 4;
        int cardH = cardBottom - cardY;

        // Card background styling
        g.fill(cardX, cardY, cardX + 202, cardBottom, 0xF2181615);
        g.renderOutline(cardX, cardY, 202, cardH, 0xFF4A3821);

        // Render blueprint title header
        g.drawString(font, "§6§lMechanical Crafter", cardX + 6, cardY + 4, 0xFFFFAA33);
        
        // Dynamic dimensions indicator
        int activeCount = crafterSlots.size();
        int w = getGridWidth();
        int h = getGridHeight();
        String stats = String.format("§7Crafters: §e%d§7/81 §8| §7Size: §a%dx%d", activeCount, w, h);
        g.drawString(font, stats, cardX + 6, cardY + 13, 0xFFAAAAAA);

        // Blueprint sub-canvas
        canvasX = cardX + 4;
        // Same canvas geometry as getSlotArea and handleCustomClick; if one changes, the others
        // must change with it or hit tests will stop matching the drawing.
        canvasY = cardY + 22;
        canvasW = 146;
        canvasH = Math.max(50, cardBottom - canvasY - 2);

        int originX = getOriginX(canvasX, canvasW);
        int originY = getOriginY(canvasY, canvasH);

        // Draw engineering grid background
        g.fill(canvasX, canvasY, canvasX + canvasW, canvasY + canvasH, 0xFF141312);
        // The grid lines are drawn before the scissor is set, but they stay inside the canvas
        // because renderBlueprintGrid limits its own loops.
        renderBlueprintGrid(g, canvasX, canvasY, canvasW, canvasH, originX, originY);
        
        // Subtle viewport border outline
        g.renderOutline(canvasX, canvasY, canvasW, canvasH, 0xFF5C4325);

        try {
            // The scissor is inset by one pixel so the viewport outline is not drawn over. The
            // finally block always turns it off, even when something inside throws.
            g.enableScissor(canvasX + 1, canvasY + 1, canvasX + canvasW - 1, canvasY + canvasH - 1);

            float sSize = SLOT_SIZE * zoom;

            // 1. Draw bridging arms between adjacent active crafters
            renderConnectingBrackets(g, originX, originY, sSize);

            // 2. Draw actual Create Mechanical Crafter blocks
            BlockState crafterState = getCrafterBlockState();
            // Every stored cell is drawn. The culling test just below skips cells that are wholly
            // outside the canvas, and the scissor clips cells that are partly visible.
            for (Map.Entry<SlotPos, ItemStack> entry : crafterSlots.entrySet()) {
                SlotPos pos = entry.getKey();
                ItemStack stack = entry.getValue();

                float sx = getSlotScreenX(pos.x(), originX);
                float sy = getSlotScreenY(pos.y(), originY);

                // Viewport culling
                if (sx + sSize < canvasX || sx > canvasX + canvasW || sy + sSize < canvasY || sy > canvasY + canvasH) continue;

                // Stays false when no block state is available or when model rendering throws, and
                // the procedural slot is drawn instead.
                boolean renderedModel = false;
                if (crafterState != null) {
                    PoseStack ms = g.pose();
                    ms.pushPose();
                    try {
                        // The model sits at z 30, below the item layer at 150 and the badges at
                        // 190 and 200.
                        ms.translate(sx + sSize / 2.0f, sy + sSize / 2.0f, 30.0f);
                        float bScale = sSize * 0.98f;
                        ms.scale(bScale, bScale, bScale);
                        // The GUI's y axis points down; this 180° turn about X stands the block
                        // upright. The -0.5 translate that follows centres the unit cube on the
                        // slot.
                        ms.mulPose(Axis.XP.rotationDegrees(180.0f));
                        ms.translate(-0.5f, -0.5f, -0.5f);

                        RenderSystem.enableDepthTest();
                        RenderSystem.disableCull();
                        // With depth test on and face culling off, all faces of the rotated model
                        // render.
                        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                                crafterState, ms, g.bufferSource(), 15728880, OverlayTexture.NO_OVERLAY
                        );
                        // Flushing draws the buffered block while the scissor and pose are still
                        // in place, before the finally block restores culling and pops the pose.
                        g.flush();
                        renderedModel = true;
                    } catch (Throwable t) {
                        renderedModel = false;
                    } finally {
                        RenderSystem.enableCull();
                        ms.popPose();
                    }
                }

                if (!renderedModel) {
                    CreateAnimationRenderer.renderProceduralCrafterSlot(g, sx, sy, sSize);
                }

                // 2b. Draw standard recessed slot background (fill + 4 distinct edges)
                int ix = Math.round(sx);
                int iy = Math.round(sy);
                int is = Math.round(sSize);
                // The inset grows with zoom but is at least 1. At zoom 1 the slot is 20 pixels,
                // the pad is round(1.6) = 2, and the recessed area is 16x16.
                int pad = Math.max(1, Math.round(sSize * 0.08f));
                int slotX = ix + pad;
                int slotY = iy + pad;
                int slotW = is - pad * 2;
                int slotH = is - pad * 2;

                g.fill(slotX, slotY, slotX + slotW, slotY + slotH, 0x66000000);
                // Dark top and left edges with light bottom and right edges give the slot its
                // sunken look.
                g.fill(slotX, slotY, slotX + slotW, slotY + 1, 0x88000000);
                g.fill(slotX, slotY, slotX + 1, slotY + slotH, 0x88000000);
                g.fill(slotX, slotY + slotH - 1, slotX + slotW, slotY + slotH, 0x33FFFFFF);
                g.fill(slotX + slotW - 1, slotY, slotX + slotW, slotY + slotH, 0x33FFFFFF);
                g.renderOutline(slotX, slotY, slotW, slotH, 0x55000000);

                // 2c. Highlight hover overlay & Delete "x" badge indicator (strictly non-destructive connectivity checks)
                boolean isHovered = ctx.mouseX >= sx && ctx.mouseX <= sx + sSize &&
                                    ctx.mouseY >= sy && ctx.mouseY <= sy + sSize &&
                                    ctx.mouseX >= canvasX && ctx.mouseX <= canvasX + canvasW &&
                                    ctx.mouseY >= canvasY && ctx.mouseY <= canvasY + canvasH;
                // Hover also requires the mouse inside the canvas, so a slot clipped by the
                // scissor cannot light up from outside the viewport.
                if (isHovered) {
                    g.fill(slotX, slotY, slotX + slotW, slotY + slotH, 0x35FFAA33);

                    // The delete badge only appears when there is more than one crafter, matching
                    // the check in handleCustomClick and in the tooltips.
                    if (crafterSlots.size() > 1) {
                        // The badge is 9 pixels up to zoom 1 and grows with zoom above that (14.4
                        // at 1.6). It sits in the slot's top-right corner, in the same square the
                        // click handler tests.
                        float badgeSize = Math.max(9.0f, 9.0f * zoom);
                        float bx = sx + sSize - badgeSize;
                        float by = sy;
                        boolean isHoveringBadge = ctx.mouseX >= bx && ctx.mouseX <= bx + badgeSize &&
                                                  ctx.mouseY >= by && ctx.mouseY <= by + badgeSize;
                        // The connectivity check runs on every frame for the hovered cell only, so
                        // the badge can turn grey before the user clicks.
                        boolean canRemove = canSafelyRemove(pos);
                        
                        int badgeBg = !canRemove ? 0xFF555555 : (isHoveringBadge ? 0xFFFF3333 : 0xFFCC2222);
                        int badgeBorder = !canRemove ? 0xFF333333 : (isHoveringBadge ? 0xFFFF8888 : 0xFF771111);

                        PoseStack badgeMs = g.pose();
                        badgeMs.pushPose();
                        // z 200 puts the badge above the item drawn later at z 150 and the tag
                        // marker at 190.
                        badgeMs.translate(0.0f, 0.0f, 200.0f);
                        g.fill(Math.round(bx), Math.round(by), Math.round(bx + badgeSize), Math.round(by + badgeSize), badgeBg);
                        g.renderOutline(Math.round(bx), Math.round(by), Math.round(badgeSize), Math.round(badgeSize), badgeBorder);
                        g.drawCenteredString(font, "x", Math.round(bx + badgeSize / 2.0f), Math.round(by + (badgeSize - 8.0f) / 2.0f), 0xFFFFFFFF);
                        badgeMs.popPose();
                    }
                }

                // 3. Render items inside the slot with full alternating/tag cycle preview parity
                String raw = crafterRawSlots.get(pos);
                // Raw text wins over the stack. An empty raw string falls back to the stored stack
                // alone, and nothing is drawn if both are empty.
                List<ItemStack> resolvedStacks = (raw != null && !raw.isEmpty()) ?
                        ItemTagHelper.resolveSlotItemStacks(raw) :
                        (stack != null && !stack.isEmpty() ? Collections.singletonList(stack) : Collections.emptyList());

                if (!resolvedStacks.isEmpty()) {
                    // Every cell with alternatives uses the same wall clock, so they all switch
                    // together every 1200 ms. For example, with 3 choices at 7300 ms, 7300/1200 =
                    // 6 and 6 % 3 = 0, so the first is shown.
                    int cycleIdx = (int) ((System.currentTimeMillis() / 1200L) % resolvedStacks.size());
                    ItemStack displayStack = resolvedStacks.get(cycleIdx);

                    PoseStack itemMs = g.pose();
                    itemMs.pushPose();
                    itemMs.translate(sx + sSize / 2.0f, sy + sSize / 2.0f, 150.0f);
                    // Items are drawn at 16 pixels and scaled to 85% of the slot; at zoom 1 that
                    // is 20/16*0.85 ≈ 1.06. Drawing at (-8,-8) centres the item on the translated
                    // point.
                    float itemScale = sSize / 16.0f * 0.85f;
                    itemMs.scale(itemScale, itemScale, itemScale);
                    g.renderItem(displayStack, -8, -8);
                    g.renderItemDecorations(font, displayStack, -8, -8);
                    itemMs.popPose();

                    // Slot-corner tag # or + alternatives marker
                    if (resolvedStacks.size() > 1 || ItemTagHelper.isTag(raw)) {
                        // "#" marks a tag and "+" marks an alternatives list with more than one
                        // stack.
                        boolean isTag = ItemTagHelper.isTag(raw);
                        PoseStack badgeMs = g.pose();
                        badgeMs.pushPose();
                        badgeMs.translate(sx + 2.0f, sy + 2.0f, 190.0f);
                        badgeMs.scale(0.7f, 0.7f, 1.0f);
                        g.drawString(font, isTag ? "#" : "+", 0, 0, isTag ? 0xFF55FFFF : 0xFF55FF55, true);
                        badgeMs.popPose();
                    }
                }
            }

            // 4. Draw pulsing ghost slots on the free cells around the crafters
            renderGhostSlots(ctx, originX, originY, canvasX, canvasY, canvasW, canvasH);

            // Flushes the buffered items and text while the scissor is still on, so nothing spills
            // outside the canvas.
            g.flush();
        } finally {
            g.disableScissor();
        }

        // Render right-aligned interactive toolbar
        renderToolbar(ctx);

        // Temporary status alert
        if (!statusWarning.isEmpty() && System.currentTimeMillis() - warningTime < 2500) {
            int bannerW = font.width(statusWarning) + 14;
            // The banner is centred on the canvas near its bottom, drawn after the scissor ends,
            // and sized to the warning text plus 14 pixels of padding.
            int bx = canvasX + (canvasW - bannerW) / 2;
            int by = canvasY + canvasH - 20;
            g.fill(bx, by, bx + bannerW, by + 16, 0xEE330505);
            g.renderOutline(bx, by, bannerW, 16, 0xFFFF4444);
            g.drawString(font, statusWarning, bx + 7, by + 4, 0xFFFFEEEE);
        }
    }

    /**
     * Draws one faint line per zoomed cell pitch, lined up with the origin plus pan so the lines
     * move with panning and zooming.
     */
    private void renderBlueprintGrid(GuiGraphics g, int cx, int cy, int cw, int ch, int originX, int originY) {
        float step = CELL_SIZE * zoom;
        
        // Java float % keeps the sign of the dividend. The loops that follow move the start into
        // (cx, cx+step], so the first line is the first grid line inside the canvas.
        float startX = (float) (originX + panX) % step;
        while (startX < cx) startX += step;
        while (startX > cx + step) startX -= step;

        float startY = (float) (originY + panY) % step;
        while (startY < cy) startY += step;
        while (startY > cy + step) startY -= step;

        // Draw light grid intersection lines
        for (float x = startX; x < cx + cw; x += step) {
            // The line colour has a low alpha, so the lines are only faintly visible.
            g.fill((int) x, cy, (int) x + 1, cy + ch, 0x147C6240);
        }
        for (float y = startY; y < cy + ch; y += step) {
            g.fill(cx, (int) y, cx + cw, (int) y + 1, 0x147C6240);
        }
    }

    /**
     * Each bridge comes only from the right and bottom neighbour of each cell, so each adjacent
     * pair gets one bridge. Diagonal neighbours count as connected but get no bridge.
     */
    private void renderConnectingBrackets(GuiGraphics g, int originX, int originY, float sSize) {
        for (SlotPos p : crafterSlots.keySet()) {
            float sx = getSlotScreenX(p.x(), originX);
            float sy = getSlotScreenY(p.y(), originY);

            // Right neighbor bridge
            SlotPos rightPos = new SlotPos(p.x() + 1, p.y());
            if (crafterSlots.containsKey(rightPos)) {
                float nextX = getSlotScreenX(rightPos.x(), originX);
                int bx = Math.round(sx + sSize);
                // The gap width is round(2 * zoom): 1 pixel at zoom 0.65 and 3 at 1.6. It stays
                // positive across the allowed zoom range, so the bw > 0 check only skips a
                // degenerate gap.
                int bw = Math.round(nextX - (sx + sSize));
                // The bridge is 6 pixels thick and centred on the slot's middle. The three fills
                // layer a dark rim, a mid band and a light core.
                int by = Math.round(sy + sSize / 2.0f - 3);
                if (bw > 0) {
                    g.fill(bx, by, bx + bw, by + 6, 0xFF4A3821);
                    g.fill(bx, by + 1, bx + bw, by + 5, 0xFFB88E4C);
                    g.fill(bx, by + 2, bx + bw, by + 4, 0xFFFFD898);
                }
            }

            // Bottom neighbor bridge
            SlotPos bottomPos = new SlotPos(p.x(), p.y() + 1);
            if (crafterSlots.containsKey(bottomPos)) {
                float nextY = getSlotScreenY(bottomPos.y(), originY);
                int by = Math.round(sy + sSize);
                int bh = Math.round(nextY - (sy + sSize));
                int bx = Math.round(sx + sSize / 2.0f - 3);
                if (bh > 0) {
                    g.fill(bx, by, bx + 6, by + bh, 0xFF4A3821);
                    g.fill(bx + 1, by, bx + 5, by + bh, 0xFFB88E4C);
                    g.fill(bx + 2, by, bx + 4, by + bh, 0xFFFFD898);
                }
            }
        }
    }

    /**
     * Shows every free cell that getGhostCandidates allows as a pulsing outline with a "+", and a
     * filled highlight when hovered. The same candidate set decides what a left-click in
     * handleCustomClick will attach.
     */
    private void renderGhostSlots(StudioRenderContext ctx, int originX, int originY, int cx, int cy, int cw, int ch) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;

        Set<SlotPos> candidates = getGhostCandidates();
        // The sine pulse ranges from 0.5 to 1.0 over about 1.5 s (2π * 240 ms). That gives an
        // alpha of 95 to 190, so the 40–255 clamp never takes effect.
        float pulse = (float) Math.sin(System.currentTimeMillis() / 240.0) * 0.25f + 0.75f;
        int alpha = Math.min(255, Math.max(40, (int) (pulse * 190.0f)));
        // The pulsing alpha goes into the top byte over a fixed RGB value, giving an ARGB colour
        // for both the outline and the "+".
        int color = (alpha << 24) | 0xB88E4C; // Yellow/gold ghost glow

        for (SlotPos pos : candidates) {
            float sx = getSlotScreenX(pos.x(), originX);
            float sy = getSlotScreenY(pos.y(), originY);
            float sSize = SLOT_SIZE * zoom;

            // Same cull-if-wholly-outside test as the active slots; the outer scissor clips the
            // rest.
            if (sx + sSize < cx || sx > cx + cw || sy + sSize < cy || sy > cy + ch) continue;

            boolean hovered = ctx.mouseX >= sx && ctx.mouseX <= sx + sSize &&
                              ctx.mouseY >= sy && ctx.mouseY <= sy + sSize &&
                              ctx.mouseX >= cx && ctx.mouseX <= cx + cw &&
                              ctx.mouseY >= cy && ctx.mouseY <= cy + ch;

            if (hovered) {
                g.fill(Math.round(sx), Math.round(sy), Math.round(sx + sSize), Math.round(sy + sSize), 0x45FFAA33);
                g.renderOutline(Math.round(sx), Math.round(sy), Math.round(sSize), Math.round(sSize), 0xFFFFAA33);
                g.drawCenteredString(font, "§e+", Math.round(sx + sSize / 2.0f), Math.round(sy + sSize / 2.0f - 4.0f), 0xFFFFFFFF);
            } else {
                g.renderOutline(Math.round(sx), Math.round(sy), Math.round(sSize), Math.round(sSize), color);
                g.drawCenteredString(font, "+", Math.round(sx + sSize / 2.0f), Math.round(sy + sSize / 2.0f - 4.0f), color);
            }
        }
    }

    /**
     * Button positions here (x cardX+155, width 42, y +64, +79, +94, height 13) must match
     * handleCustomClick and renderCustomTooltips, which repeat them for hit testing.
     */
    private void renderToolbar(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;
        
        // Output slot frame
        g.drawString(font, "§6Output", cardX + 162, cardY + 14, 0xFFFFAA33);
        int outX = cardX + 165;
        int outY = cardY + 24;
        // A two-ring frame around the 22x22 output slot area that getOutputItemSlotArea reports.
        g.renderOutline(outX - 1, outY - 1, 24, 24, 0xFFB88E4C);
        g.renderOutline(outX, outY, 22, 22, 0xFF5C4325);

        // Toolbar buttons
        int btnW = 42;
        int btnX = cardX + 155;
        
        // Button 1: Reset Pan & Zoom
        int btn1Y = cardY + 64;
        // The inclusive <= bounds make the hover area one pixel wider and taller than the filled
        // button, the same as the click test.
        boolean btn1Hover = ctx.mouseX >= btnX && ctx.mouseX <= btnX + btnW && ctx.mouseY >= btn1Y && ctx.mouseY <= btn1Y + 13;
        g.fill(btnX, btn1Y, btnX + btnW, btn1Y + 13, btn1Hover ? 0xFF4A3821 : 0xFF241E18);
        g.renderOutline(btnX, btn1Y, btnW, 13, btn1Hover ? 0xFFFFAA33 : 0xFF7A5826);
        g.drawCenteredString(font, "⟲ Reset", btnX + btnW / 2, btn1Y + 3, btn1Hover ? 0xFFFFFFFF : 0xFFCCCCCC);

        // Button 2: Toggle Mirrored recipes
        int btn2Y = cardY + 79;
        boolean btn2Hover = ctx.mouseX >= btnX && ctx.mouseX <= btnX + btnW && ctx.mouseY >= btn2Y && ctx.mouseY <= btn2Y + 13;
        // Green tones when mirroring is on, brown when off; hovering brightens either set.
        int mBg = acceptMirrored ? (btn2Hover ? 0xFF1B4021 : 0xFF143018) : (btn2Hover ? 0xFF4A3821 : 0xFF241E18);
        int mBorder = acceptMirrored ? (btn2Hover ? 0xFF55FF55 : 0xFF33AA33) : (btn2Hover ? 0xFFFFAA33 : 0xFF7A5826);
        g.fill(btnX, btn2Y, btnX + btnW, btn2Y + 13, mBg);
        g.renderOutline(btnX, btn2Y, btnW, 13, mBorder);
        String mLabel = acceptMirrored ? "§a✔ Mirror" : "§7Mirror";
        g.drawCenteredString(font, mLabel, btnX + btnW / 2, btn2Y + 3, 0xFFFFFFFF);

        // Button 3: Clear Recipe
        int btn3Y = cardY + 94;
        boolean btn3Hover = ctx.mouseX >= btnX && ctx.mouseX <= btnX + btnW && ctx.mouseY >= btn3Y && ctx.mouseY <= btn3Y + 13;
        g.fill(btnX, btn3Y, btnX + btnW, btn3Y + 13, btn3Hover ? 0xFF441818 : 0xFF241E18);
        g.renderOutline(btnX, btn3Y, btnW, 13, btn3Hover ? 0xFFFF5555 : 0xFF7A5826);
        g.drawCenteredString(font, "🗑 Clear", btnX + btnW / 2, btn3Y + 3, btn3Hover ? 0xFFFF8888 : 0xFFCCCCCC);

        // Informational zoom indicator readouts
        g.drawString(font, String.format("§7Zoom: §b%d%%", Math.round(zoom * 100.0f)), btnX + 1, cardY + 110, 0xFFCCCCCC);
        g.drawString(font, "§8RMB: Pan", btnX + 1, cardY + 120, 0xFF777777);
        g.drawString(font, "§8Wheel: Zoom", btnX + 1, cardY + 130, 0xFF777777);
    }

    /**
     * Checks the toolbar first, then the canvas. Within the canvas, a left-click on a ghost cell
     * comes before the active cells, and on an active cell the delete badge comes before either
     * button. Returns true when the click was used.
     */
    @Override
    public boolean handleCustomClick(StudioClickContext ctx) {
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        // Toolbar interactive actions
        int btnW = 42;
        int btnX = cardX + 155;
        
        // Reset zoom & panning
        int btn1Y = cardY + 64;
        if (ctx.mouseX >= btnX && ctx.mouseX <= btnX + btnW && ctx.mouseY >= btn1Y && ctx.mouseY <= btn1Y + 13) {
            // Same centring as at the end of loadCustomRecipe, but the zoom always goes back to
            // 1.0 here instead of the size-based tier.
            int midX = (getMinX() + getMaxX()) / 2;
            int midY = (getMinY() + getMaxY()) / 2;
            panX = -(midX * CELL_SIZE);
            panY = -(midY * CELL_SIZE);
            zoom = 1.0f;
            playClickSound();
            return true;
        }

        // Toggle Mirrored layout
        int btn2Y = cardY + 79;
        if (ctx.mouseX >= btnX && ctx.mouseX <= btnX + btnW && ctx.mouseY >= btn2Y && ctx.mouseY <= btn2Y + 13) {
            acceptMirrored = !acceptMirrored;
            playClickSound();
            return true;
        }

        // Clear layout
        int btn3Y = cardY + 94;
        if (ctx.mouseX >= btnX && ctx.mouseX <= btnX + btnW && ctx.mouseY >= btn3Y && ctx.mouseY <= btn3Y + 13) {
            // Passing null takes the reset branch of loadCustomRecipe: one empty centre cell,
            // mirroring off, pan and zoom back to default.
            loadCustomRecipe(null);
            playClickSound();
            return true;
        }

        // Bounds configuration matching renderStudio
        int botButtonsY = ctx.topPos + ctx.screen.getImageHeight() - 24;
        // The image height comes from the screen here, while renderStudio gets it from its
        // context; both must give the same canvas for clicks to land on drawn slots.
        int cardBottom = botButtonsY - 4;
        int canvasX = cardX + 4;
        int canvasY = cardY + 22;
        int canvasW = 146;
        int canvasH = Math.max(50, cardBottom - canvasY - 2);

        // Clicks outside the canvas are not handled, so the screen can pass them on to its other
        // widgets.
        if (ctx.mouseX < canvasX || ctx.mouseX > canvasX + canvasW || ctx.mouseY < canvasY || ctx.mouseY > canvasY + canvasH) {
            return false;
        }

        int originX = getOriginX(canvasX, canvasW);
        int originY = getOriginY(canvasY, canvasH);
        // Hit tests below use the full zoomed slot square, not the smaller recessed area drawn
        // inside it.
        float sSize = SLOT_SIZE * zoom;

        // 1. Left-click on a ghost slot attaches a new crafter
        if (ctx.button == 0) {
            // Ghost cells never overlap active cells because canAddSlotAt rejects occupied
            // positions, so checking ghosts first cannot hide an active slot.
            Set<SlotPos> ghosts = getGhostCandidates();
            for (SlotPos gPos : ghosts) {
                float sx = getSlotScreenX(gPos.x(), originX);
                float sy = getSlotScreenY(gPos.y(), originY);
                // The new cell starts empty and is added last in map order, so it gets the highest
                // index.
                if (ctx.mouseX >= sx && ctx.mouseX <= sx + sSize &&
                    ctx.mouseY >= sy && ctx.mouseY <= sy + sSize) {
                    // Place Mechanical Crafter cell
                    crafterSlots.put(gPos, ItemStack.EMPTY);
                    crafterRawSlots.put(gPos, "");
                    playClickSound();
                    return true;
                }
            }
        }

        // 2. Iterate active Mechanical Crafter slots
        for (Map.Entry<SlotPos, ItemStack> entry : new ArrayList<>(crafterSlots.entrySet())) {
            // The loop walks over a snapshot of the entries, so the put and remove calls inside it
            // do not disturb the iteration.
            SlotPos pos = entry.getKey();
            ItemStack curItem = entry.getValue();

            float sx = getSlotScreenX(pos.x(), originX);
            float sy = getSlotScreenY(pos.y(), originY);

            if (ctx.mouseX >= sx && ctx.mouseX <= sx + sSize && ctx.mouseY >= sy && ctx.mouseY <= sy + sSize) {
                // Intercept delete/remove if clicking the 'x' badge (strictly non-destructive connectivity check)
                if (crafterSlots.size() > 1) {
                    // Same badge square as in renderStudio, so the badge the user sees is the area
                    // that takes the click.
                    float badgeSize = Math.max(9.0f, 9.0f * zoom);
                    float bx = sx + sSize - badgeSize;
                    float by = sy;
                    // The badge check does not look at the mouse button, so a right-click on the
                    // badge removes the crafter instead of clearing it.
                    boolean clickedBadge = ctx.mouseX >= bx && ctx.mouseX <= bx + badgeSize &&
                                           ctx.mouseY >= by && ctx.mouseY <= by + badgeSize;
                    if (clickedBadge) {
                        // Removal is allowed only when the remaining cells stay 8-connected.
                        // Otherwise the click is still used and a 2.5 s warning banner appears
                        // with an error sound.
                        if (canSafelyRemove(pos)) {
                            crafterSlots.remove(pos);
                            crafterRawSlots.remove(pos);
                            playClickSound();
                            return true;
                        } else {
                            showWarning("Crafters must stay connected!");
                            playErrorSound();
                            return true;
                        }
                    }
                }

                // Right-Click clears crafter slot value
                if (ctx.button == 1) {
                    // Right-click empties the cell but keeps the crafter in place.
                    crafterSlots.put(pos, ItemStack.EMPTY);
                    crafterRawSlots.put(pos, "");
                    playClickSound();
                    return true;
                }

                // Left-Click places the carried item or opens the ingredient modal
                if (ctx.button == 0) {
                    // The item held on the mouse comes from the player's open container menu; with
                    // no player it counts as empty and the modal path runs.
                    ItemStack carried = Minecraft.getInstance().player != null
                            ? Minecraft.getInstance().player.containerMenu.getCarried()
                            : ItemStack.EMPTY;

                    if (!carried.isEmpty()) {
                        // Drop carried item
                        String itemId = BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
                        // Only one copy of the carried item is placed, and the raw text becomes
                        // its plain registry id, replacing any tag or alternatives text.
                        crafterSlots.put(pos, carried.copyWithCount(1));
                        crafterRawSlots.put(pos, itemId);
                        playClickSound();
                        return true;
                    } else {
                        // Launch config modal to specify tag / alternative ingredients
                        String curRaw = crafterRawSlots.getOrDefault(pos, "");
                        // With no raw text, the modal starts from the stack's registry id so the
                        // user can edit the current item.
                        if (curRaw.isEmpty() && curItem != null && !curItem.isEmpty()) {
                            curRaw = BuiltInRegistries.ITEM.getKey(curItem.getItem()).toString();
                        }

                        // The callback runs later, when the modal returns text. It writes to the
                        // pos it captured, resolves the text again and stores the first resolved
                        // stack, or EMPTY if nothing resolves.
                        ctx.screen.openCustomIngredientConfigModal(curRaw, newStr -> {
                            // Blank modal input clears the cell in both maps.
                            if (newStr != null && !newStr.trim().isEmpty()) {
                                crafterRawSlots.put(pos, newStr.trim());
                                List<ItemStack> resolved = ItemTagHelper.resolveSlotItemStacks(newStr.trim());
                                crafterSlots.put(pos, !resolved.isEmpty() ? resolved.get(0) : ItemStack.EMPTY);
                            } else {
                                crafterRawSlots.put(pos, "");
                                crafterSlots.put(pos, ItemStack.EMPTY);
                            }
                            playClickSound();
                        });
                        
                        // Plays a click when the modal opens; the callback plays another when it
                        // applies.
                        playClickSound();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Right-button dragging pans without checking the canvas, because the drag deltas carry no
     * position. Each axis is clamped to ±400 pixels.
     */
    @Override
    public boolean handleCustomMouseDragged(int button, double dragX, double dragY) {
        if (button == 1) { // Right-click drag panning viewer
            panX = Mth.clamp(panX + dragX, -400.0, 400.0);
            panY = Mth.clamp(panY + dragY, -400.0, 400.0);
            return true;
        }
        return false;
    }

    /**
     * Before the first render the canvas fields are zero, so the bounds check is skipped and any
     * scroll changes the zoom.
     */
    @Override
    public boolean handleCustomMouseScrolled(double mouseX, double mouseY, double delta) {
        if (canvasW > 0 && canvasH > 0) {
            if (mouseX < canvasX || mouseX > canvasX + canvasW || mouseY < canvasY || mouseY > canvasY + canvasH) {
                return false;
            }
        }
        float oldZoom = zoom;
        // Each wheel step changes the zoom by 0.08 whatever the size of delta, clamped to
        // 0.65–1.6. For example, 1.0 goes to 1.08 on one step up.
        zoom = Mth.clamp(zoom + (delta > 0 ? 0.08f : -0.08f), 0.65f, 1.6f);
        // Returns false when the clamp left the zoom unchanged, such as scrolling up at 1.6, so
        // the event can be handled elsewhere.
        return Math.abs(zoom - oldZoom) > 0.001f;
    }

    /**
     * Picks at most one tooltip, in this order: toolbar buttons, header, an active cell (its badge
     * first), then a ghost cell. Each match returns at once.
     */
    @Override
    public void renderCustomTooltips(StudioTooltipContext ctx) {
        int cardX = ctx.cardX;
        int cardY = ctx.cardY;

        // Toolbar button tooltips
        int btnW = 42;
        // Same button rectangles as renderToolbar and handleCustomClick.
        int btnX = cardX + 155;
        
        int btn1Y = cardY + 64;
        if (ctx.mouseX >= btnX && ctx.mouseX <= btnX + btnW && ctx.mouseY >= btn1Y && ctx.mouseY <= btn1Y + 13) {
            ctx.guiGraphics.renderTooltip(ctx.font, Component.literal("Center crafters & reset zoom"), ctx.mouseX, ctx.mouseY);
            return;
        }

        int btn2Y = cardY + 79;
        if (ctx.mouseX >= btnX && ctx.mouseX <= btnX + btnW && ctx.mouseY >= btn2Y && ctx.mouseY <= btn2Y + 13) {
            ctx.guiGraphics.renderTooltip(ctx.font, Component.literal("Accept Mirrored: Allows in-world crafting flipped horizontally."), ctx.mouseX, ctx.mouseY);
            return;
        }

        int btn3Y = cardY + 94;
        if (ctx.mouseX >= btnX && ctx.mouseX <= btnX + btnW && ctx.mouseY >= btn3Y && ctx.mouseY <= btn3Y + 13) {
            ctx.guiGraphics.renderTooltip(ctx.font, Component.literal("Clear recipe & reset to center"), ctx.mouseX, ctx.mouseY);
            return;
        }

        // Header area title
        if (ctx.mouseX >= cardX + 6 && ctx.mouseX <= cardX + 150 && ctx.mouseY >= cardY + 4 && ctx.mouseY <= cardY + 21) {
            ctx.guiGraphics.renderTooltip(ctx.font, Component.literal("§6Mechanical Crafter Grid §7(Max 9x9 / 81 crafters)"), ctx.mouseX, ctx.mouseY);
            return;
        }

        int canvasX = cardX + 4;
        int canvasY = cardY + 22;
        int canvasW = 146;
        // The canvas height is fixed at 125 here instead of being worked out from the image height
        // as in renderStudio and handleCustomClick.
        int canvasH = 125;

        if (ctx.mouseX >= canvasX && ctx.mouseX <= canvasX + canvasW && ctx.mouseY >= canvasY && ctx.mouseY <= canvasY + canvasH) {
            int originX = getOriginX(canvasX, canvasW);
            int originY = getOriginY(canvasY, canvasH);
            float sSize = SLOT_SIZE * zoom;

            // 1. Check active slots
            for (Map.Entry<SlotPos, ItemStack> entry : crafterSlots.entrySet()) {
                SlotPos pos = entry.getKey();
                ItemStack stack = entry.getValue();

                float sx = getSlotScreenX(pos.x(), originX);
                float sy = getSlotScreenY(pos.y(), originY);

                // Hit-tests the full zoomed slot square, with no check for the scissor clip that
                // the drawing uses.
                if (ctx.mouseX >= sx && ctx.mouseX <= sx + sSize && ctx.mouseY >= sy && ctx.mouseY <= sy + sSize) {
                    // Check delete badge button area hover!
                    if (crafterSlots.size() > 1) {
                        float badgeSize = Math.max(9.0f, 9.0f * zoom);
                        float bx = sx + sSize - badgeSize;
                        float by = sy;
                        // The badge tooltip calls the same connectivity check as the click, so it
                        // names the result that a click would have.
                        if (ctx.mouseX >= bx && ctx.mouseX <= bx + badgeSize && ctx.mouseY >= by && ctx.mouseY <= by + badgeSize) {
                            boolean canRemove = canSafelyRemove(pos);
                            ctx.guiGraphics.renderTooltip(ctx.font,
                                    Component.literal(canRemove ? "§cRemove Mechanical Crafter" : "§7Cannot remove: crafters must stay connected"),
                                    ctx.mouseX, ctx.mouseY);
                            return;
                        }
                    }

                    // Slot item tooltip, cycling info and tags
                    String raw = crafterRawSlots.get(pos);
                    // The same raw-first resolution as in renderStudio, so the tooltip lists what
                    // the slot cycles through.
                    List<ItemStack> resolvedStacks = (raw != null && !raw.isEmpty()) ?
                            ItemTagHelper.resolveSlotItemStacks(raw) :
                            (stack != null && !stack.isEmpty() ? Collections.singletonList(stack) : Collections.emptyList());

                    if (!resolvedStacks.isEmpty()) {
                        List<Component> tips = new ArrayList<>();
                        // A tag lists at most 8 matching names and then a count of the rest; 11
                        // matches give 8 names and "...and 3 more". Alternatives that are not a
                        // tag are all listed with no limit.
                        if (ItemTagHelper.isTag(raw)) {
                            tips.add(Component.literal("§bTag: §f" + ItemTagHelper.normalizeTag(raw)));
                            tips.add(Component.literal("§8Matching items:"));
                            int limit = Math.min(8, resolvedStacks.size());
                            for (int si = 0; si < limit; si++) {
                                tips.add(Component.literal("  §7• " + resolvedStacks.get(si).getHoverName().getString()));
                            }
                            if (resolvedStacks.size() > 8) {
                                tips.add(Component.literal("  §8...and " + (resolvedStacks.size() - 8) + " more"));
                            }
                        } else if (resolvedStacks.size() > 1) {
                            tips.add(Component.literal("§aAlternative Ingredients (" + resolvedStacks.size() + "):"));
                            for (ItemStack is : resolvedStacks) {
                                tips.add(Component.literal("  §7• " + is.getHoverName().getString()));
                            }
                        } else {
                            tips.add(resolvedStacks.get(0).getHoverName());
                        }

                        // The same usage hints follow all three ingredient forms; the remove hint
                        // only appears when a badge is shown.
                        tips.add(Component.literal("§8----------------"));
                        tips.add(Component.literal("§e• Left-click (empty hand): §fChange Tag / Alternatives"));
                        tips.add(Component.literal("§7• Right-click: §cClear item"));
                        
                        if (crafterSlots.size() > 1) {
                            tips.add(Component.literal("§7• Click [x]: §4Remove crafter"));
                        }

                        ctx.guiGraphics.renderComponentTooltip(ctx.font, tips, ctx.mouseX, ctx.mouseY);
                    } else {
                        // Empty cells show placement help instead of ingredient details.
                        List<Component> tips = new ArrayList<>();
                        tips.add(Component.literal("§6Mechanical Crafter Slot §8(Empty)"));
                        tips.add(Component.literal("§e• Left-click: §fPick Tag or Alternatives"));
                        tips.add(Component.literal("§7• Drag from JEI or LMB: §fPlace item"));
                        tips.add(Component.literal("§7• Right-click: §cClear item"));
                        if (crafterSlots.size() > 1) {
                            tips.add(Component.literal("§7• Click [x]: §4Remove crafter"));
                        }
                        ctx.guiGraphics.renderComponentTooltip(ctx.font, tips, ctx.mouseX, ctx.mouseY);
                    }
                    return;
                }
            }

            // 2. Check ghosts
            Set<SlotPos> ghosts = getGhostCandidates();
            for (SlotPos pos : ghosts) {
                float sx = getSlotScreenX(pos.x(), originX);
                float sy = getSlotScreenY(pos.y(), originY);
                // Ghost cells are only checked when no active cell matched; the two never overlap.
                if (ctx.mouseX >= sx && ctx.mouseX <= sx + sSize && ctx.mouseY >= sy && ctx.mouseY <= sy + sSize) {
                    ctx.guiGraphics.renderTooltip(ctx.font, Component.literal("§e+ Attach Mechanical Crafter"), ctx.mouseX, ctx.mouseY);
                    return;
                }
            }
        }
    }

    /**
     * Collects each free neighbour, diagonals included, of every active cell that canAddSlotAt
     * allows. The HashSet removes duplicates when neighbours share a candidate, and once 81
     * crafters exist the result is empty.
     */
    private Set<SlotPos> getGhostCandidates() {
        Set<SlotPos> ghosts = new HashSet<>();
        // With no cells, only the centre is offered, so a grid could be started again from (0,0).
        if (crafterSlots.isEmpty()) {
            ghosts.add(new SlotPos(0, 0));
            return ghosts;
        }
        for (SlotPos p : crafterSlots.keySet()) {
            // Check 8 neighbors around each crafter block
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (dx == 0 && dy == 0) continue;
                    int nx = p.x() + dx;
                    int ny = p.y() + dy;
                    if (canAddSlotAt(nx, ny)) {
                        ghosts.add(new SlotPos(nx, ny));
                    }
                }
            }
        }
        return ghosts;
    }

    /**
     * A breadth-first search over 8-way neighbours that skips removePos. Removal is allowed only
     * if the search reaches every other cell. For example, in a straight row (0,0),(1,0),(2,0),
     * removing (1,0) leaves (0,0) and (2,0) out of reach, so it is refused, while removing (2,0)
     * is allowed.
     */
    private boolean canSafelyRemove(SlotPos removePos) {
        // The last crafter can never be removed, which keeps the map non-empty.
        if (crafterSlots.size() <= 1) return false;

        // The search starts from the first cell in map order that is not the one being removed.
        SlotPos start = null;
        for (SlotPos p : crafterSlots.keySet()) {
            if (!p.equals(removePos)) {
                start = p;
                break;
            }
        }
        if (start == null) return true;

        Set<SlotPos> visited = new HashSet<>();
        Queue<SlotPos> queue = new ArrayDeque<>();
        queue.add(start);
        visited.add(start);

        while (!queue.isEmpty()) {
            SlotPos curr = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (dx == 0 && dy == 0) continue;
                    SlotPos neighbor = new SlotPos(curr.x() + dx, curr.y() + dy);
                    // The cell being removed acts as a wall, so paths cannot pass through it.
                    if (!neighbor.equals(removePos) && crafterSlots.containsKey(neighbor)) {
                        if (visited.add(neighbor)) {
                            queue.add(neighbor);
                        }
                    }
                }
            }
        }

        // If BFS visits all remaining blocks, the grid configuration remains a continuous block!
        return visited.size() == crafterSlots.size() - 1;
    }

    /**
     * Only the latest message is kept, and renderStudio hides it 2500 ms after this timestamp.
     */
    private void showWarning(String msg) {
        this.statusWarning = msg;
        this.warningTime = System.currentTimeMillis();
    }

    private void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    private void playErrorSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0F));
    }

    /**
     * Writes one chained script call to js: the output and count, then one pattern row per
     * bounding-box row, then one key per distinct ingredient text, and acceptMirrored() if it is
     * set. Cells that are empty or not crafters become spaces in the pattern.
     */
    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String outputStr, String recipeUniqueId) {
        String outItem = model.getOutputItem() != null ? model.getOutputItem().trim() : "";
        // The output count is at least 1 even when the model holds zero or a negative value.
        int count = Math.max(1, model.getOutputCount());

        int minX = getMinX();
        int maxX = getMaxX();
        int minY = getMinY();
        int maxY = getMaxY();

        // Insertion order keeps the key lines in the same order in which the letters were first
        // given out.
        Map<Character, String> keys = new LinkedHashMap<>();
        List<String> patternLines = new ArrayList<>();
        // Letters are handed out from 'A' upward in first-seen, row-major order.
        char nextKey = 'A';

        for (int y = minY; y <= maxY; y++) {
            StringBuilder rowBuilder = new StringBuilder();
            for (int x = minX; x <= maxX; x++) {
                SlotPos p = new SlotPos(x, y);
                String raw = crafterRawSlots.get(p);
                ItemStack stack = crafterSlots.get(p);
                
                // A cell counts as filled if it has raw text or a non-empty stack, the same rule
                // hasCustomIngredients uses.
                boolean hasItem = (raw != null && !raw.trim().isEmpty()) || (stack != null && !stack.isEmpty());
                
                if (hasItem) {
                    // Raw text is used as is, including any "Nx " prefix; otherwise the stack's
                    // registry id is used and its count is dropped.
                    String cleanVal = (raw != null && !raw.trim().isEmpty()) ? raw.trim() : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                    
                    // Look for matching key
                    Character existingKey = null;
                    // A linear search over existing keys, so equal ingredient text in any cell
                    // reuses one letter. For example, a row of stone, stone and an empty cell
                    // becomes "AA ".
                    for (Map.Entry<Character, String> e : keys.entrySet()) {
                        if (e.getValue().equals(cleanVal)) {
                            existingKey = e.getKey();
                            break;
                        }
                    }
                    
                    if (existingKey == null) {
                        existingKey = nextKey;
                        nextKey++;
                        keys.put(existingKey, cleanVal);
                    }
                    rowBuilder.append(existingKey);
                } else {
                    // A space keeps empty or non-crafter cells in the pattern so that each row is
                    // as wide as the bounding box.
                    rowBuilder.append(' ');
                }
            }
            patternLines.add(rowBuilder.toString());
        }

        // Print KubeJS configuration
        js.append(String.format("    ValleLia.mechanicalCrafting(event, '%s', %d)\n", outItem, count));
        js.append("        .pattern([\n");
        for (int p = 0; p < patternLines.size(); p++) {
            String line = patternLines.get(p);
            // Every pattern line but the last gets a trailing comma to form an array literal.
            String comma = (p < patternLines.size() - 1) ? "," : "";
            js.append(String.format("            '%s'%s\n", line, comma));
        }
        js.append("        ])\n");
        
        for (Map.Entry<Character, String> e : keys.entrySet()) {
            // Turning the ingredient text into script syntax (tag, item or alternatives) is left
            // to ItemTagHelper; this method only adds the key letter around it.
            String formatted = ItemTagHelper.formatIngredientForKubeJS(e.getValue());
            js.append(String.format("        .key('%c', %s)\n", e.getKey(), formatted));
        }

        // Mirroring is added as a last chained call only when it is on.
        if (acceptMirrored) {
            js.append("        .acceptMirrored()\n");
        }
    }
}
