/*
 * Draws a modal dialog for choosing what one numbered slot accepts, either a single item tag or a
 * list of alternative item ids, and turns that choice into a string passed to the onApply
 * callback. The host screen forwards render, mouse and key events to it. render draws the whole
 * overlay and also recomputes maxListScroll, which the click, drag and wheel handlers read
 * afterwards. Each render, tooltip and input method recomputes its layout from x, y, width and
 * height, so the same offsets appear in several methods and must be changed together. Both modes
 * share one scroll offset and one search box, whose text filters either the tag list or the item
 * grid depending on the current mode.
 */
package com.vallelia.client.screen;

import com.vallelia.util.ItemTagHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Ingredient configuration modal overlay with two tabs:
 * 1. "# Tag Mode" - Scrollable list of all item tags + preview box of the items matching the selected tag.
 * 2. "📦 Items (OR-List)" - Searchable item grid for picking individual alternative items,
 *    shown as chips in a collapsible header.
 */
public class IngredientConfigModal {

    /**
     * Decides which state applyAndClose turns into a result: TAG yields the normalized selectedTag
     * and ITEMS yields selectedItems joined with '|'. Switching mode does not clear the other
     * mode's state.
     */
    public enum Mode {
        TAG, ITEMS
    }

    private final Font font;
    /**
     * Zero-based and used only for the title, where it is shown plus one, so index 0 appears as
     * "Slot #1".
     */
    private final int slotIndex;
    /**
     * Receives the configured slot string. Apply sends a normalized tag, '|'-joined item ids, or
     * an empty string when nothing is chosen. Clear Slot always sends an empty string. Every call
     * site checks for null first.
     */
    private final Consumer<String> onApply;
    /**
     * Run by the Cancel button, and by Escape when the search box does not consume the key. It may
     * be null.
     */
    private final Runnable onCancel;

    /**
     * Dialog bounds in scaled GUI pixels, set only in the constructor. Every hit test and draw
     * call derives its positions from these four values.
     */
    private int x, y, width, height;
    /**
     * Starts as TAG only when the initial string is a tag. Any other input, including null or
     * blank, starts in ITEMS.
     */
    private Mode currentMode;

    // Form state
    private String selectedTag = "";
    /**
     * Registry id strings in insertion order. Repeated ids from the initial string are kept, while
     * grid clicks only add an id that is not already present.
     */
    private final List<String> selectedItems = new ArrayList<>();

    // Search box
    private EditBox searchBox;

    // Filter caches
    private List<String> allTags = new ArrayList<>();
    /**
     * Filtered views of allTags and allItems, rebuilt by onSearchChanged. Drawing and the
     * index-based hit tests read these lists, so an index is only meaningful against the current
     * filter.
     */
    private List<String> filteredTags = new ArrayList<>();
    private List<Item> allItems = new ArrayList<>();
    private List<Item> filteredItems = new ArrayList<>();

    // Scrollbar tracking
    private int listScrollOffset = 0;
    /**
     * Largest valid listScrollOffset for whichever list was drawn last. It is written during
     * render and read by the click, drag and wheel handlers, so it trails filter or layout changes
     * by one frame.
     */
    private int maxListScroll = 0;
    /**
     * Set by a left click on a scrollbar and cleared in mouseReleased. While it is set,
     * mouseDragged moves the list and the thumb is drawn highlighted.
     */
    private boolean isDraggingScrollbar = false;
    /**
     * Controls the height of the alternatives header. Expanding it pushes the item grid down and
     * makes it shorter.
     */
    private boolean alternativesExpanded = false;

    /**
     * Returns the header height in ITEMS mode: 24 when collapsed, otherwise a 20-pixel label band
     * plus one 20-pixel row per line of chips, with at least one row and at most four. At width
     * 320, (320 - 32) / 20 gives 14 chips per row, so 15 items need ceil(15 / 14) = 2 rows and a
     * height of 60. The largest value it returns is 100.
     */
    private int getItemsSelectedHeight() {
        if (!alternativesExpanded) return 24;
        int maxChipCols = (this.width - 32) / 20;
        if (maxChipCols < 1) maxChipCols = 1;
        int rows = selectedItems.isEmpty() ? 1 : (selectedItems.size() + maxChipCols - 1) / maxChipCols;
        if (rows > 4) rows = 4;
        return 20 + rows * 20;
    }

    /**
     * Constructs the ingredient configuration modal.
     *
     * @param font              Font renderer
     * @param screenWidth       Screen width
     * @param screenHeight      Screen height
     * @param slotIndex         Grid slot index
     * @param initialSlotString Initial slot string (starts with # if tag)
     * @param onApply           Action called with final configured string on apply
     * @param onCancel          Action called when cancelled
     */
    public IngredientConfigModal(Font font, int screenWidth, int screenHeight, int slotIndex,
                                 String initialSlotString, Consumer<String> onApply, Runnable onCancel) {
        this.font = font;
        this.slotIndex = slotIndex;
        this.onApply = onApply;
        this.onCancel = onCancel;

        // The dialog is at most 320 by 220. On smaller screens it keeps 20 pixels of margin on
        // each side and 15 pixels top and bottom, then it is centered. On a 480 by 270 screen it
        // ends up 320 by 220 at (80, 25).
        this.width = Math.min(320, screenWidth - 40);
        this.height = Math.min(220, screenHeight - 30);
        this.x = (screenWidth - this.width) / 2;
        this.y = (screenHeight - this.height) / 2;

        // Determine initial mode
        if (ItemTagHelper.isTag(initialSlotString)) {
            this.currentMode = Mode.TAG;
            // The tag list highlight matches selectedTag with or without a leading '#', so either
            // form coming from normalizeTag is recognised.
            this.selectedTag = ItemTagHelper.normalizeTag(initialSlotString);
        } else if (ItemTagHelper.isMultiItem(initialSlotString)) {
            this.currentMode = Mode.ITEMS;
            // Splits on '|', escaped because split takes a regex. Each piece is trimmed and empty
            // pieces are dropped, so "a | b ||" yields [a, b].
            for (String s : initialSlotString.split("\\|")) {
                if (!s.trim().isEmpty()) selectedItems.add(s.trim());
            }
        } else {
            // Stores a single id as one entry. A null or blank string leaves the list empty.
            this.currentMode = Mode.ITEMS;
            if (initialSlotString != null && !initialSlotString.trim().isEmpty()) {
                this.selectedItems.add(initialSlotString.trim());
            }
        }

        // Runs after currentMode is set because initData picks the search hint from it.
        initData();
    }

    /**
     * Fills both caches once per modal: all tags from ItemTagHelper, and every registered item
     * except air. The filtered views start as full copies, and then the search box is built.
     */
    private void initData() {
        // Load tags and items from the registries
        this.allTags = ItemTagHelper.getAllItemTags();
        this.filteredTags = new ArrayList<>(allTags);

        this.allItems = new ArrayList<>();
        // Walks the item registry in its iteration order, which is the order the grid shows when
        // no filter is applied.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item != Items.AIR) {
                allItems.add(item);
            }
        }
        this.filteredItems = new ArrayList<>(allItems);

        // Search box underneath the tabs
        int boxY = this.y + 48;
        // The box spans the dialog width minus 12-pixel margins. It sits between the tabs, which
        // end at y + 44, and the content area, which starts at y + 68.
        int boxW = this.width - 24;
        this.searchBox = new EditBox(font, x + 12, boxY, boxW, 16, Component.literal("Search"));
        // Every text change refilters through onSearchChanged, which also resets the scroll
        // offset.
        this.searchBox.setResponder(this::onSearchChanged);
        this.searchBox.setHint(Component.literal(currentMode == Mode.TAG ? "Search tags (e.g. #c:ingots, #planks)..." : "Search items..."));
        // Focused from the start so typing filters immediately. mouseClicked later moves focus to
        // or away from the box.
        this.searchBox.setFocused(true);
    }

    /**
     * Normalizes the query (lowercased, trimmed, one leading '#' removed) and rebuilds the
     * filtered list for the current mode only. The other mode's list stays as it was until setMode
     * calls back here with an empty query. Typing "#C:Ingots" in TAG mode keeps every tag whose
     * lowercase name contains "c:ingots".
     */
    private void onSearchChanged(String query) {
        String q = query != null ? query.toLowerCase().trim() : "";
        // Lets users type a tag in the displayed '#name' form, since the list draws the '#' in
        // front of each stored tag string.
        if (q.startsWith("#")) {
            q = q.substring(1); // search item content after #
        }

        // The offset is reset because a shorter list could leave the old offset past its end until
        // the next render recomputes maxListScroll.
        this.listScrollOffset = 0; // reset scroll on filter change

        if (currentMode == Mode.TAG) {
            if (q.isEmpty()) {
                this.filteredTags = new ArrayList<>(allTags);
            } else {
                this.filteredTags = new ArrayList<>();
                for (String t : allTags) {
                    if (t.toLowerCase().contains(q)) {
                        filteredTags.add(t);
                    }
                }
            }
        } else {
            if (q.isEmpty()) {
                this.filteredItems = new ArrayList<>(allItems);
            } else {
                this.filteredItems = new ArrayList<>();
                for (Item itm : allItems) {
                    // An item matches on its registry id or on the display name of a fresh stack.
                    // This builds one ItemStack per registered item on every text change.
                    String id = BuiltInRegistries.ITEM.getKey(itm).toString().toLowerCase();
                    String name = new ItemStack(itm).getHoverName().getString().toLowerCase();
                    if (id.contains(q) || name.contains(q)) {
                        filteredItems.add(itm);
                    }
                }
            }
        }
    }

    /**
     * Switching tabs clears the search text and the scroll offset and refilters for the new mode,
     * while the selections of both modes are kept. currentMode is assigned before setValue, so the
     * box's responder, if it fires, filters for the new mode.
     */
    public void setMode(Mode mode) {
        if (this.currentMode == mode) return;
        this.currentMode = mode;
        this.listScrollOffset = 0;
        if (searchBox != null) {
            searchBox.setValue("");
            searchBox.setHint(Component.literal(mode == Mode.TAG ? "Search tags (e.g. #c:ingots, #planks)..." : "Search items..."));
        }
        // Refilters explicitly so the new mode's list is rebuilt from the full cache whatever the
        // box's responder did.
        onSearchChanged("");
    }

    /**
     * Draws the overlay back to front: backdrop, frame, title, tabs, search box, mode body,
     * buttons, and tooltips last so they cover everything else. The mode bodies recompute
     * maxListScroll here, and the input handlers rely on that value.
     */
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
        gui.pose().pushPose();
        // Moves drawing to depth 500 so the modal lies in front of content drawn at lower depth.
        // The popPose at the end restores the transform.
        gui.pose().translate(0, 0, 500);

        // Dark modal dim backdrop
        gui.fillGradient(0, 0, Minecraft.getInstance().getWindow().getGuiScaledWidth(),
                Minecraft.getInstance().getWindow().getGuiScaledHeight(), 0xAA000000, 0xAA000000);

        // Dialog box border
        gui.fill(x, y, x + width, y + height, 0xF5181920);
        gui.renderOutline(x, y, width, height, 0xFF00E5FF);

        // Header Title
        gui.fill(x, y, x + width, y + 24, 0xFF12131A);
        gui.renderOutline(x, y, width, 24, 0xFF2A2D3A);
        // The § codes in the text switch Minecraft formatting, such as colour and bold, for the
        // characters that follow.
        gui.drawString(font, "§b§lSlot #" + (slotIndex + 1) + " - Ingredient Configuration", x + 10, y + 8, 0xFFFFFFFF);

        // Hover interactive double-tabs
        int tabW = 100;
        int tabH = 16;
        int tabY = y + 28;

        // TAG tab button
        boolean isTagHover = mouseX >= x + 12 && mouseX < x + 12 + tabW && mouseY >= tabY && mouseY < tabY + tabH;
        // The active tab always uses its solid colour, so the hover colour only shows on the
        // inactive tab.
        int tagBg = currentMode == Mode.TAG ? 0xFF0099FF : (isTagHover ? 0xFF2A3A4E : 0xFF1C222E);
        gui.fill(x + 12, tabY, x + 12 + tabW, tabY + tabH, tagBg);
        gui.renderOutline(x + 12, tabY, tabW, tabH, currentMode == Mode.TAG ? 0xFF55FFFF : 0xFF3D4A5E);
        gui.drawCenteredString(font, (currentMode == Mode.TAG ? "§f§l" : "§7") + "# Tag Mode", x + 12 + tabW / 2, tabY + 4, 0xFFFFFFFF);

        // ITEMS tab button
        boolean isItemsHover = mouseX >= x + 16 + tabW && mouseX < x + 16 + tabW * 2 && mouseY >= tabY && mouseY < tabY + tabH;
        // The second tab starts 4 pixels after the first, at x + 16 + tabW. mouseClicked uses the
        // same bounds.
        int itemsBg = currentMode == Mode.ITEMS ? 0xFF00AA66 : (isItemsHover ? 0xFF203E30 : 0xFF182A22);
        gui.fill(x + 16 + tabW, tabY, x + 16 + tabW * 2, tabY + tabH, itemsBg);
        gui.renderOutline(x + 16 + tabW, tabY, tabW, tabH, currentMode == Mode.ITEMS ? 0xFF55FF99 : 0xFF2A4838);
        gui.drawCenteredString(font, (currentMode == Mode.ITEMS ? "§f§l" : "§7") + "📦 Items (OR-List)", x + 16 + tabW + tabW / 2, tabY + 4, 0xFFFFFFFF);

        // Render Search Box
        if (searchBox != null) {
            searchBox.render(gui, mouseX, mouseY, partialTicks);
        }

        // Layout-specific render body
        if (currentMode == Mode.TAG) {
            renderTagMode(gui, mouseX, mouseY);
        } else {
            renderItemsMode(gui, mouseX, mouseY);
        }

        // Render buttons
        renderBottomButtons(gui, mouseX, mouseY);

        // Render hover tooltips on top of everything
        renderTooltips(gui, mouseX, mouseY);

        gui.pose().popPose();
    }

    /**
     * Draws at most one tooltip per frame, repeating the mode bodies' layout math to find what is
     * under the cursor. In ITEMS mode it checks the toggle, then the header chips, then the grid,
     * and stops at the first hit.
     */
    private void renderTooltips(GuiGraphics gui, int mouseX, int mouseY) {
        if (currentMode == Mode.TAG) {
            int contentY = y + 68;
            int contentH = height - 100;
            int halfW = (width - 30) / 2;
            int listX = x + 12;

            // Preview grid start x
            int prevX = listX + halfW + 6;
            // Only the preview grid below the two title lines, starting at contentY + 28, is
            // tested.
            if (mouseX >= prevX && mouseX < prevX + halfW && mouseY >= contentY + 28 && mouseY < contentY + contentH) {
                // Looked up again each frame, as in renderTagMode, so the tooltip refers to the
                // same list that is drawn.
                List<ItemStack> matching = ItemTagHelper.getItemsForTag(selectedTag);
                // Uses the same column count as the preview grid. With halfW 145, (145 - 8) / 18
                // gives 7 columns.
                int cols = (halfW - 8) / 18;
                if (cols < 1) cols = 1;

                for (int i = 0; i < matching.size(); i++) {
                    int row = i / cols;
                    int col = i % cols;
                    int stX = prevX + 4 + col * 18;
                    int stY = contentY + 28 + row * 18;
                    // Stops at the first row that starts below the box, as the draw loop does.
                    if (stY > contentY + contentH) break;

                    if (mouseX >= stX && mouseX < stX + 18 && mouseY >= stY && mouseY < stY + 18) {
                        gui.renderTooltip(font, matching.get(i), mouseX, mouseY);
                        break;
                    }
                }
            }
        } else {
            // Header toggler and chips
            int selY = y + 68;
            int selH = getItemsSelectedHeight();

            // The toggle button sits 28 pixels in from the right edge, inside the header outline.
            int toggleX = x + width - 28;
            int toggleY = selY + 4;
            int toggleW = 14;
            int toggleH = 15;

            // Render toggler icon tooltip
            if (mouseX >= toggleX && mouseX < toggleX + toggleW && mouseY >= toggleY && mouseY < toggleY + toggleH) {
                gui.renderTooltip(font, Component.literal(alternativesExpanded ? "§eCollapse Alternatives (§f^§e)" : "§eExpand Alternatives (§fv§e)"), mouseX, mouseY);
                // Returning here keeps chip and grid tooltips from drawing over the toggle
                // tooltip.
                return;
            }

            if (!alternativesExpanded) {
                // Collapsed chips start at x + 110, to the right of the "Alternatives (n):" label.
                int chipStartX = x + 110;
                for (int i = 0; i < selectedItems.size(); i++) {
                    int chipX = chipStartX + i * 20;
                    // A chip that would come within 4 pixels of the toggle is neither drawn nor
                    // hit-tested. At width 320 this leaves room for nine chips, because 110 + 8 *
                    // 20 + 18 = 288 = 292 - 4.
                    if (chipX + 18 > toggleX - 4) break;

                    if (mouseX >= chipX && mouseX < chipX + 18 && mouseY >= selY + 2 && mouseY < selY + 20) {
                        String itemId = selectedItems.get(i);
                        try {
                            // Ids that fail to parse, or that resolve to air, get no tooltip. The
                            // parse exception is swallowed, so a malformed id only loses its
                            // tooltip.
                            Item itm = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
                            if (itm != null && itm != Items.AIR) {
                                gui.renderTooltip(font, new ItemStack(itm), mouseX, mouseY);
                                return;
                            }
                        } catch (Exception ignored) {}
                    }
                }
            } else {
                int maxChipCols = (width - 32) / 20;
                if (maxChipCols < 1) maxChipCols = 1;
                for (int i = 0; i < selectedItems.size(); i++) {
                    int r = i / maxChipCols;
                    int c = i % maxChipCols;
                    // Only the first four rows of chips are laid out, matching the cap in
                    // getItemsSelectedHeight. Later items stay selected but have no chip.
                    if (r >= 4) break;

                    int chipX = x + 16 + c * 20;
                    int chipY = selY + 20 + r * 20;

                    if (mouseX >= chipX && mouseX < chipX + 18 && mouseY >= chipY && mouseY < chipY + 18) {
                        String itemId = selectedItems.get(i);
                        try {
                            Item itm = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
                            if (itm != null && itm != Items.AIR) {
                                gui.renderTooltip(font, new ItemStack(itm), mouseX, mouseY);
                                return;
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }

            // Alternative items search list hover tooltip
            int listY = selY + selH + 4;
            // The grid fills the space between the header, plus a 4-pixel gap, and the 30-pixel
            // button strip at the bottom.
            int listH = height - (listY - y) - 30;

            if (mouseX >= x + 12 && mouseX < x + width - 12 && mouseY >= listY && mouseY < listY + listH) {
                // Same grid layout as renderItemsMode
                int gridCols = (width - 40) / 18;
                if (gridCols < 1) gridCols = 1;
                // Converts the cursor to a grid cell in scrolled content coordinates. With listY
                // 120, cursor y 150 and offset 36, (150 - 120 - 2 + 36) / 18 = 3, which is the
                // fourth row. x + 15 equals listX + 3 in renderItemsMode, and (width - 40) / 18
                // equals its gridCols.
                int row = (mouseY - listY - 2 + listScrollOffset) / 18;
                int col = (mouseX - (x + 15)) / 18;
                if (col >= 0 && col < gridCols && row >= 0) {
                    int idx = row * gridCols + col;
                    if (idx >= 0 && idx < filteredItems.size()) {
                        Item itm = filteredItems.get(idx);
                        gui.renderTooltip(font, new ItemStack(itm), mouseX, mouseY);
                    }
                }
            }
        }
    }

    /**
     * The left half is a scrollable tag list with its own scrollbar, and the right half previews
     * the items in selectedTag. Each half is (width - 30) / 2 wide, with a 6-pixel gap between
     * them.
     */
    private void renderTagMode(GuiGraphics gui, int mouseX, int mouseY) {
        int contentY = y + 68;
        int contentH = height - 100;
        int halfW = (width - 30) / 2;
        int listX = x + 12;

        // Custom scrollbar parameters
        int barW = 6;
        // The scrollbar lives inside the list's right edge, so rows and the scissor stop one pixel
        // short of barX.
        int barX = listX + halfW - barW - 1;
        int barY = contentY + 1;
        int barH = contentH - 2;

        // 1. Render the list box (minus scrollbar width)
        gui.fill(listX, contentY, listX + halfW, contentY + contentH, 0xFF14151C);
        gui.renderOutline(listX, contentY, halfW, contentH, 0xFF282A36);

        gui.enableScissor(listX + 1, contentY + 1, barX - 1, contentY + contentH - 1);

        int itemH = 18;
        int totalH = filteredTags.size() * itemH;
        // The scroll range is how far the full list overhangs the box. Fifty tags give 900 pixels,
        // and with contentH at 120 (dialog height 220 minus 100) the offset can reach 780.
        maxListScroll = Math.max(0, totalH - contentH);

        for (int i = 0; i < filteredTags.size(); i++) {
            String tag = filteredTags.get(i);
            int itemY = contentY + i * itemH - listScrollOffset;
            // Skips rows lying wholly outside the box. Partly visible rows are drawn and then
            // clipped by the scissor.
            if (itemY + itemH < contentY || itemY > contentY + contentH) continue;

            // selectedTag may carry a leading '#', as set on click, or may lack it, so both forms
            // are compared, ignoring case.
            boolean isSelected = ("#" + tag).equalsIgnoreCase(selectedTag) || tag.equalsIgnoreCase(selectedTag);
            boolean hover = mouseX >= listX && mouseX < barX && mouseY >= itemY && mouseY < itemY + itemH;

            int bg = isSelected ? 0xFF005588 : (hover ? 0xFF22283A : 0xFF161822);
            gui.fill(listX + 1, itemY, barX - 1, itemY + itemH - 1, bg);
            if (isSelected) {
                gui.renderOutline(listX + 1, itemY, barX - listX - 2, itemH - 1, 0xFF00E5FF);
            }

            String displayTag = "#" + tag;
            // Names longer than 22 characters, counting the '#', are cut to their first 20
            // characters plus '..' so they fit the column.
            if (displayTag.length() > 22) displayTag = displayTag.substring(0, 20) + "..";
            gui.drawString(font, (isSelected ? "§b§l" : "§f") + displayTag, listX + 4, itemY + 5, 0xFFFFFFFF);
        }
        gui.disableScissor();

        // 2. Render interactive Scrollbar
        if (maxListScroll > 0) {
            gui.fill(barX, barY, barX + barW, barY + barH, 0xFF181A26);
            gui.renderOutline(barX, barY, barW, barH, 0xFF2C3044);

            // Thumb length is the visible fraction of the list, with a minimum of 14 pixels: 120 /
            // 900 * 118 gives 15. The thumb's top moves through barH - thumbH as the offset goes
            // from 0 to maxListScroll.
            int thumbH = Math.max(14, (int) ((float) contentH / totalH * barH));
            int thumbY = barY + (int) ((float) listScrollOffset / maxListScroll * (barH - thumbH));

            // The thumb stays highlighted during a drag even when the cursor leaves the bar.
            boolean thumbHover = (isDraggingScrollbar || (mouseX >= barX - 1 && mouseX <= barX + barW + 1 && mouseY >= barY && mouseY <= barY + barH));
            gui.fill(barX + 1, thumbY, barX + barW - 1, thumbY + thumbH, thumbHover ? 0xFF00E5FF : 0xFF0099CC);
        }

        // 3. Render dynamic item preview box
        int prevX = listX + halfW + 6;
        gui.fill(prevX, contentY, prevX + halfW, contentY + contentH, 0xFF14151C);
        gui.renderOutline(prevX, contentY, halfW, contentH, 0xFF282A36);

        String tagTitle = (selectedTag != null && !selectedTag.isEmpty()) ? selectedTag : "No tag selected";
        if (tagTitle.length() > 20) tagTitle = tagTitle.substring(0, 18) + "..";
        gui.drawString(font, "§e" + tagTitle, prevX + 4, contentY + 4, 0xFFFFFFFF);

        // Queried every frame rather than cached, so the preview follows selectedTag as soon as a
        // row is clicked.
        List<ItemStack> matching = ItemTagHelper.getItemsForTag(selectedTag);
        gui.drawString(font, "§7Matching items: §a" + matching.size(), prevX + 4, contentY + 16, 0xFF888888);

        // Scissor for item grid
        gui.enableScissor(prevX, contentY + 28, prevX + halfW, contentY + contentH);
        // The preview does not scroll. Items past the bottom of the box end the loop, and the
        // scissor clips the last partial row.
        int cols = (halfW - 8) / 18;
        if (cols < 1) cols = 1;

        for (int i = 0; i < matching.size(); i++) {
            int row = i / cols;
            int col = i % cols;
            int stX = prevX + 4 + col * 18;
            int stY = contentY + 28 + row * 18;
            if (stY > contentY + contentH) break;

            ItemStack st = matching.get(i);
            gui.renderItem(st, stX, stY);
        }
        gui.disableScissor();
    }

    /**
     * Draws the alternatives header (label, expand toggle and removable chips) above a scrollable
     * grid of the filtered items. The height from getItemsSelectedHeight decides where the grid
     * starts and how tall it is.
     */
    private void renderItemsMode(GuiGraphics gui, int mouseX, int mouseY) {
        int selY = y + 68;
        int selH = getItemsSelectedHeight();

        // Expandable header
        int listY = selY + selH + 4;
        // With the header collapsed, the grid starts at y + 96 and, for a dialog height of 220, is
        // 220 - 96 - 30 = 94 pixels tall.
        int listH = height - (listY - y) - 30;

        gui.fill(x + 12, selY, x + width - 12, selY + selH, 0xFF12141C);
        gui.renderOutline(x + 12, selY, width - 24, selH, 0xFF2A3040);

        gui.drawString(font, "§aAlternatives (" + selectedItems.size() + "):", x + 16, selY + 8, 0xFFFFFFFF);

        // Render toggler chevron
        int toggleX = x + width - 28;
        int toggleY = selY + 4;
        int toggleW = 14;
        int toggleH = 15;

        boolean toggleHover = mouseX >= toggleX && mouseX < toggleX + toggleW && mouseY >= toggleY && mouseY < toggleY + toggleH;
        gui.fill(toggleX, toggleY, toggleX + toggleW, toggleY + toggleH, toggleHover ? 0xFF2F3648 : 0xFF1E222E);
        gui.renderOutline(toggleX, toggleY, toggleW, toggleH, toggleHover ? 0xFF00E5FF : 0xFF3D4A60);
        // Shows '^' when expanded and 'v' when collapsed, matching the tooltip text.
        gui.drawCenteredString(font, alternativesExpanded ? "§e^" : "§7v", toggleX + toggleW / 2, toggleY + 3, 0xFFFFFFFF);

        if (!alternativesExpanded) {
            int chipStartX = x + 110;
            for (int i = 0; i < selectedItems.size(); i++) {
                int chipX = chipStartX + i * 20;
                if (chipX + 18 > toggleX - 4) break;

                String itemId = selectedItems.get(i);
                ItemStack st = ItemStack.EMPTY;
                try {
                    // Ids that are unparsable or unknown still get an empty chip frame, so they
                    // stay visible and can be clicked away.
                    Item itm = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
                    if (itm != null && itm != Items.AIR) {
                        st = new ItemStack(itm);
                    }
                } catch (Exception ignored) {}

                gui.fill(chipX, selY + 2, chipX + 18, selY + 20, 0xFF222838);
                gui.renderOutline(chipX, selY + 2, 18, 18, 0xFF3D4A60);
                if (!st.isEmpty()) {
                    gui.renderItem(st, chipX + 1, selY + 3);
                }

                boolean isHoverChip = mouseX >= chipX && mouseX < chipX + 18 && mouseY >= selY + 2 && mouseY < selY + 20;
                // The red overlay and ✕ show that clicking the chip removes it. The removal itself
                // happens in mouseClicked.
                if (isHoverChip) {
                    gui.fill(chipX, selY + 2, chipX + 18, selY + 20, 0x88FF2222);
                    gui.drawCenteredString(font, "§c✕", chipX + 9, selY + 6, 0xFFFFFFFF);
                }
            }
        } else {
            int maxChipCols = (width - 32) / 20;
            if (maxChipCols < 1) maxChipCols = 1;

            for (int i = 0; i < selectedItems.size(); i++) {
                int r = i / maxChipCols;
                int c = i % maxChipCols;
                // The four-row cutoff is applied alike here, in renderTooltips and in
                // mouseClicked.
                if (r >= 4) break;

                int chipX = x + 16 + c * 20;
                int chipY = selY + 20 + r * 20;

                String itemId = selectedItems.get(i);
                ItemStack st = ItemStack.EMPTY;
                try {
                    Item itm = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
                    if (itm != null && itm != Items.AIR) {
                        st = new ItemStack(itm);
                    }
                } catch (Exception ignored) {}

                gui.fill(chipX, chipY, chipX + 18, chipY + 18, 0xFF222838);
                gui.renderOutline(chipX, chipY, 18, 18, 0xFF3D4A60);
                if (!st.isEmpty()) {
                    gui.renderItem(st, chipX + 1, chipY + 1);
                }

                boolean isHoverChip = mouseX >= chipX && mouseX < chipX + 18 && mouseY >= chipY && mouseY < chipY + 18;
                if (isHoverChip) {
                    gui.fill(chipX, chipY, chipX + 18, chipY + 18, 0x88FF2222);
                    gui.drawCenteredString(font, "§c✕", chipX + 9, chipY + 5, 0xFFFFFFFF);
                }
            }
        }


        // 2. Render Browser grid
        int listX = x + 12;
        int listW = width - 24;

        // Custom scrollbar parameters
        int barW = 6;
        // The scrollbar sits 2 pixels in from the box's right edge. The scissor and the grid's
        // click area both end before barX.
        int barX = listX + listW - barW - 2;
        int barY = listY + 1;
        int barH = listH - 2;

        gui.fill(listX, listY, listX + listW, listY + listH, 0xFF14151C);
        gui.renderOutline(listX, listY, listW, listH, 0xFF282A36);

        gui.enableScissor(listX + 1, listY + 1, barX - 1, listY + listH - 1);

        // Counts the columns that fit left of the scrollbar. At width 320, (296 - 6 - 10) / 18
        // gives 15.
        int gridCols = (listW - barW - 10) / 18;
        if (gridCols < 1) gridCols = 1;
        // Rows are rounded up so a partial last row counts toward the scroll range. For example,
        // 100 items in 15 columns give 7 rows, or 126 pixels, and a maxListScroll of 126 - 94 = 32
        // with the header collapsed.
        int totalRows = (int) Math.ceil((double) filteredItems.size() / gridCols);
        int totalH = totalRows * 18;
        maxListScroll = Math.max(0, totalH - listH);

        for (int i = 0; i < filteredItems.size(); i++) {
            int row = i / gridCols;
            int col = i % gridCols;
            int stX = listX + 3 + col * 18;
            int stY = listY + 2 + row * 18 - listScrollOffset;

            // Cells wholly outside the box are skipped. The scissor clips cells that are partly
            // visible.
            if (stY + 18 < listY || stY > listY + listH) continue;

            Item itm = filteredItems.get(i);
            String itmId = BuiltInRegistries.ITEM.getKey(itm).toString();
            // Matches by exact registry id string, so a selected id written in any other form is
            // not marked in the grid.
            boolean isSelected = selectedItems.contains(itmId);

            if (isSelected) {
                // Selected cells get a green fill and outline. The hover tint is drawn only on
                // cells that are not selected.
                gui.fill(stX - 1, stY - 1, stX + 17, stY + 17, 0x8800FF88);
                gui.renderOutline(stX - 1, stY - 1, 18, 18, 0xFF00FF88);
            } else if (mouseX >= stX && mouseX < stX + 16 && mouseY >= stY && mouseY < stY + 16) {
                gui.fill(stX - 1, stY - 1, stX + 17, stY + 17, 0x4400E5FF);
            }

            gui.renderItem(new ItemStack(itm), stX, stY);
        }
        gui.disableScissor();

        // Render Scrollbar
        if (maxListScroll > 0) {
            gui.fill(barX, barY, barX + barW, barY + barH, 0xFF181A26);
            gui.renderOutline(barX, barY, barW, barH, 0xFF2C3044);

            // Uses the same proportional thumb as the tag list, measured against this grid's
            // height.
            int thumbH = Math.max(14, (int) ((float) listH / totalH * barH));
            int thumbY = barY + (int) ((float) listScrollOffset / maxListScroll * (barH - thumbH));

            boolean thumbHover = (isDraggingScrollbar || (mouseX >= barX - 1 && mouseX <= barX + barW + 1 && mouseY >= barY && mouseY <= barY + barH));
            gui.fill(barX + 1, thumbY, barX + barW - 1, thumbY + thumbH, thumbHover ? 0xFF55FFAA : 0xFF00AA66);
        }
    }

    /**
     * Draws Apply, Clear Slot and Cancel in a strip 26 pixels above the dialog's bottom edge.
     * mouseClicked repeats these positions and widths for its own hit tests, so both places change
     * together.
     */
    private void renderBottomButtons(GuiGraphics gui, int mouseX, int mouseY) {
        int btnY = y + height - 26;

        // Apply
        int btn1X = x + 12;
        int btn1W = 75;
        boolean b1Hover = mouseX >= btn1X && mouseX < btn1X + btn1W && mouseY >= btnY && mouseY < btnY + 18;
        gui.fill(btn1X, btnY, btn1X + btn1W, btnY + 18, b1Hover ? 0xFF00CC88 : 0xFF009966);
        gui.renderOutline(btn1X, btnY, btn1W, 18, 0xFF55FFAA);
        gui.drawCenteredString(font, "§f§lApply", btn1X + btn1W / 2, btnY + 5, 0xFFFFFFFF);

        // Clear
        int btn2X = btn1X + btn1W + 6;
        int btn2W = 85;
        boolean b2Hover = mouseX >= btn2X && mouseX < btn2X + btn2W && mouseY >= btnY && mouseY < btnY + 18;
        gui.fill(btn2X, btnY, btn2X + btn2W, btnY + 18, b2Hover ? 0xFFCC3333 : 0xFF992222);
        gui.renderOutline(btn2X, btnY, btn2W, 18, 0xFFFF7777);
        gui.drawCenteredString(font, "§f§lClear Slot", btn2X + btn2W / 2, btnY + 5, 0xFFFFFFFF);

        // Cancel
        int btn3X = x + width - 68;
        // Cancel is aligned from the right edge rather than placed after the other two buttons.
        int btn3W = 56;
        boolean b3Hover = mouseX >= btn3X && mouseX < btn3X + btn3W && mouseY >= btnY && mouseY < btnY + 18;
        gui.fill(btn3X, btnY, btn3X + btn3W, btnY + 18, b3Hover ? 0xFF4A4D5A : 0xFF353842);
        gui.renderOutline(btn3X, btnY, btn3W, 18, 0xFF6D7182);
        gui.drawCenteredString(font, "Cancel", btn3X + btn3W / 2, btnY + 5, 0xFFCCCCCC);
    }

    /**
     * Checks left clicks against targets in a fixed order: tabs, search box, the current mode's
     * body (scrollbar, rows, toggle, chips, grid), then the bottom buttons. The first hit wins. A
     * left click that hits nothing is still reported as handled, so it does not pass through the
     * modal.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Other mouse buttons return false so the host can handle them.
        if (button != 0) return false;

        // 1. Double-Tab toggle clicks
        int tabW = 100;
        int tabH = 16;
        int tabY = y + 28;

        if (mouseX >= x + 12 && mouseX < x + 12 + tabW && mouseY >= tabY && mouseY < tabY + tabH) {
            setMode(Mode.TAG);
            return true;
        }
        if (mouseX >= x + 16 + tabW && mouseX < x + 16 + tabW * 2 && mouseY >= tabY && mouseY < tabY + tabH) {
            setMode(Mode.ITEMS);
            return true;
        }

        // 2. Search box interaction
        if (searchBox != null) {
            boolean isInsideBox = mouseX >= searchBox.getX() && mouseX < searchBox.getX() + searchBox.getWidth()
                    && mouseY >= searchBox.getY() && mouseY < searchBox.getY() + searchBox.getHeight();
            // A left click that gets this far focuses the box when it lands inside and unfocuses
            // it otherwise. Focus decides whether keyPressed and charTyped feed the box.
            searchBox.setFocused(isInsideBox);
            if (isInsideBox && searchBox.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }

        // 3. Layout-specific click events
        if (currentMode == Mode.TAG) {
            int contentY = y + 68;
            int contentH = height - 100;
            int halfW = (width - 30) / 2;
            int listX = x + 12;

            int barW = 6;
            int barX = listX + halfW - barW - 1;
            int barY = contentY + 1;
            int barH = contentH - 2;

            // Scrollbar click detect
            if (maxListScroll > 0 && mouseX >= barX - 2 && mouseX <= barX + barW + 2 && mouseY >= barY && mouseY <= barY + barH) {
                // The hit zone reaches 2 pixels past each side of the drawn bar. A click jumps the
                // list to the matching position and starts a drag.
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY, barY, barH);
                return true;
            }

            if (mouseX >= listX && mouseX < barX && mouseY >= contentY && mouseY < contentY + contentH) {
                int itemH = 18;
                // Computes the row in scrolled content coordinates. With offset 36, a click 50
                // pixels below contentY picks (50 + 36) / 18 = 4, which is the fifth filtered tag.
                int clickedIdx = (int) ((mouseY - contentY + listScrollOffset) / itemH);
                if (clickedIdx >= 0 && clickedIdx < filteredTags.size()) {
                    String t = filteredTags.get(clickedIdx);
                    // Picking a tag stores it with a leading '#' and clears the item list, and
                    // adding a grid item clears the tag. This keeps both selections from being
                    // filled after either kind of pick.
                    this.selectedTag = "#" + t;
                    this.selectedItems.clear();
                    return true;
                }
            }
        } else {
            // Items Mode header toggle check
            int selY = y + 68;
            int selH = getItemsSelectedHeight();
            int toggleX = x + width - 28;
            int toggleY = selY + 4;
            int toggleW = 14;
            int toggleH = 15;

            if (mouseX >= toggleX && mouseX < toggleX + toggleW && mouseY >= toggleY && mouseY < toggleY + toggleH) {
                // Toggling changes the header height, which moves the grid. The scroll range
                // catches up on the next render.
                alternativesExpanded = !alternativesExpanded;
                return true;
            }

            // Scrollbar mouse check inside the Grid
            int listY = selY + selH + 4;
            int listH = height - (listY - y) - 30;
            int listX = x + 12;
            int listW = width - 24;

            int barW = 6;
            int barX = listX + listW - barW - 2;
            int barY = listY + 1;
            int barH = listH - 2;

            if (maxListScroll > 0 && mouseX >= barX - 2 && mouseX <= barX + barW + 2 && mouseY >= barY && mouseY <= barY + barH) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY, barY, barH);
                return true;
            }

            // Header Chips un-select
            if (!alternativesExpanded) {
                int chipStartX = x + 110;
                for (int i = 0; i < selectedItems.size(); i++) {
                    int chipX = chipStartX + i * 20;
                    if (chipX + 18 > toggleX - 4) break;
                    if (mouseX >= chipX && mouseX < chipX + 18 && mouseY >= selY + 2 && mouseY < selY + 20) {
                        // Removes by position. The break condition above matches the drawing, so
                        // only visible chips can be hit.
                        selectedItems.remove(i);
                        return true;
                    }
                }
            } else {
                int maxChipCols = (width - 32) / 20;
                if (maxChipCols < 1) maxChipCols = 1;

                for (int i = 0; i < selectedItems.size(); i++) {
                    int r = i / maxChipCols;
                    int c = i % maxChipCols;
                    if (r >= 4) break;

                    int chipX = x + 16 + c * 20;
                    int chipY = selY + 20 + r * 20;

                    if (mouseX >= chipX && mouseX < chipX + 18 && mouseY >= chipY && mouseY < chipY + 18) {
                        selectedItems.remove(i);
                        return true;
                    }
                }
            }

            // Grid item click
            int gridCols = (listW - barW - 10) / 18;
            if (gridCols < 1) gridCols = 1;

            if (mouseX >= listX && mouseX < barX && mouseY >= listY && mouseY < listY + listH) {
                // Uses the same cell mapping as the tooltip code. The area ends at barX, and
                // scrollbar clicks were already handled above.
                int row = (int) ((mouseY - listY - 2.0 + listScrollOffset) / 18.0);
                int col = (int) ((mouseX - (listX + 3)) / 18.0);
                if (col >= 0 && col < gridCols && row >= 0) {
                    int idx = row * gridCols + col;
                    if (idx >= 0 && idx < filteredItems.size()) {
                        Item itm = filteredItems.get(idx);
                        String id = BuiltInRegistries.ITEM.getKey(itm).toString();
                        // Clicking a selected item removes it; clicking any other item appends its
                        // id.
                        if (selectedItems.contains(id)) {
                            selectedItems.remove(id);
                        } else {
                            selectedItems.add(id);
                            this.selectedTag = ""; // Un-select tag mode if item mode selected
                        }
                        return true;
                    }
                }
            }
        }

        // 4. Bottom buttons
        int btnY = y + height - 26;

        // Apply
        int btn1X = x + 12;
        int btn1W = 75;
        if (mouseX >= btn1X && mouseX < btn1X + btn1W && mouseY >= btnY && mouseY < btnY + 18) {
            applyAndClose();
            return true;
        }

        // Clear
        int btn2X = btn1X + btn1W + 6;
        int btn2W = 85;
        if (mouseX >= btn2X && mouseX < btn2X + btn2W && mouseY >= btnY && mouseY < btnY + 18) {
            // Clear Slot bypasses applyAndClose and reports an empty string whatever is currently
            // selected.
            if (onApply != null) onApply.accept("");
            return true;
        }

        // Cancel
        int btn3X = x + width - 68;
        int btn3W = 56;
        if (mouseX >= btn3X && mouseX < btn3X + btn3W && mouseY >= btnY && mouseY < btnY + 18) {
            if (onCancel != null) onCancel.run();
            return true;
        }

        return true;
    }

    /**
     * Maps the cursor's position along the bar to a proportional offset. Halfway down a 118-pixel
     * bar with maxListScroll 780 gives round(0.5 * 780) = 390. Positions above or below the bar
     * clamp to 0 or to maxListScroll. A bar of zero height, or a list with nothing to scroll,
     * leaves the offset unchanged.
     */
    private void updateScrollFromMouse(double mouseY, int barY, int barH) {
        if (maxListScroll > 0 && barH > 0) {
            double ratio = (mouseY - barY) / (double) barH;
            listScrollOffset = (int) Math.max(0, Math.min(maxListScroll, Math.round(ratio * maxListScroll)));
        }
    }

    /**
     * While a scrollbar drag is active, this recomputes the current mode's bar bounds with the
     * same formulas as render and mouseClicked and follows the cursor's y. Otherwise it returns
     * false so the host can route the drag elsewhere.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDraggingScrollbar) {
            if (currentMode == Mode.TAG) {
                int contentY = y + 68;
                int contentH = height - 100;
                updateScrollFromMouse(mouseY, contentY + 1, contentH - 2);
            } else {
                // Same list bounds as renderItemsMode
                int listY = y + 68 + getItemsSelectedHeight() + 4;
                int listH = height - (listY - y) - 30;
                updateScrollFromMouse(mouseY, listY + 1, listH - 2);
            }
            return true;
        }
        return false;
    }

    /**
     * Releasing any button ends a scrollbar drag. It returns false, so the host still receives the
     * release.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        isDraggingScrollbar = false;
        return false;
    }

    /**
     * Builds the result from the current mode only, and passes an empty string when that mode has
     * nothing chosen. For example, ITEMS with [a, b] gives "a|b". It only calls onApply; nothing
     * here hides or resets the modal.
     */
    private void applyAndClose() {
        String result = "";
        if (currentMode == Mode.TAG) {
            if (selectedTag != null && !selectedTag.trim().isEmpty()) {
                result = ItemTagHelper.normalizeTag(selectedTag);
            }
        } else {
            if (!selectedItems.isEmpty()) {
                result = String.join("|", selectedItems);
            }
        }

        if (onApply != null) {
            onApply.accept(result);
        }
    }

    /**
     * Wheel scrolling works wherever the cursor is and moves the current list by 18 pixels, one
     * row, per notch. A positive scrollY, wheel up, lowers the offset. The bounds come from the
     * last render's maxListScroll.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxListScroll > 0) {
            listScrollOffset = (int) Math.max(0, Math.min(maxListScroll, listScrollOffset - scrollY * 18));
            return true;
        }
        return false;
    }

    /**
     * A focused search box sees keys first, so any key it handles never reaches the Escape and
     * Enter shortcuts below.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (searchBox != null && searchBox.isFocused()) {
            if (searchBox.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }

        if (keyCode == 256) { // ESC
            if (onCancel != null) onCancel.run();
            return true;
        }
        if (keyCode == 257 || keyCode == 335) { // ENTER / NUMPAD ENTER
            applyAndClose();
            return true;
        }

        return false;
    }

    /**
     * Characters go only to a focused search box. Typing after clicking elsewhere in the dialog
     * does nothing.
     */
    public boolean charTyped(char codePoint, int modifiers) {
        if (searchBox != null && searchBox.isFocused()) {
            return searchBox.charTyped(codePoint, modifiers);
        }
        return false;
    }
}
