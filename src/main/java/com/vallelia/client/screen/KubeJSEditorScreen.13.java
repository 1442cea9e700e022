package com.vallelia.client.screen;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.RecipeOutput;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private EditorRecipeModel pendingDeleteRecipe = null;
    private boolean showAddCategoryMenu = false;
    private boolean showStepMachineModal = false;

    private int listWidth = 115;

    // ── State ─────────────────────────────────────────────────────────────────

    private boolean isEditing = false;
    private boolean showOutputModal = false;

    // OUTPUT MODAL
    private final List<RecipeOutput> currentOutputs = new ArrayList<>();


    // SALVAGE POOL MODAL STATE
    private boolean showSalvagePoolModal = false;
    private int salvagePoolScrollOffset = 0;
    private final List<RecipeOutput> salvagePoolOutputs = new ArrayList<>();

    // Current recipe type id, e.g. "crafting" or "create:mixing"
    private String recipeType = "crafting";

    // ── Machine-specific fields ───────────────────────────────────────────────
    private float outputChance = 1.0f; // chance of the main output
    private String fanProcessingType = "splashing";

    // Fluid outputs for Mixing/Compacting/etc.
    private String outputFluidId = "";
    private String outputFluid2Id = "";


    /** Draw the salvage pool multi-output modal with flexible item slots. */
    private void renderSalvagePoolModal(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int studioX = leftPos + listWidth + 4;
        int menuW = 240;
        int menuH = 210;
        int menuX = leftPos + (imageWidth - menuW) / 2;
        int menuY = topPos + (imageHeight - menuH) / 2;

        // Draw above the rest of the screen
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0F, 0.0F, 400.0F);

        // Dark background fade
        guiGraphics.fill(0, 0, width, height, 0x70000000);

        // Modal box
        guiGraphics.fill(menuX, menuY, menuX + menuW, menuY + menuH, 0xF4141620);
        guiGraphics.renderOutline(menuX, menuY, menuW, menuH, 0xFFFFAA00);

        // Title bar background
        guiGraphics.fill(menuX + 1, menuY + 1, menuX + menuW - 1, menuY + 18, 0xFF302210);
        guiGraphics.drawString(font, "§6§l🎲 Salvage Pool", menuX + 8, menuY + 5, 0xFFFFAA00);

        // Title close button
        boolean closeHover = mouseX >= menuX + menuW - 18 && mouseX < menuX + menuW - 2
                && mouseY >= menuY + 4 && mouseY < menuY + 18;
        guiGraphics.fill(menuX + menuW - 18, menuY + 4, menuX + menuW - 4, menuY + 17,
                closeHover ? 0xFF662222 : 0xFF331818);
        guiGraphics.renderOutline(menuX + menuW - 18, menuY + 4, 14, 13, closeHover ? 0xFFFF4444 : 0xFF663333);
        guiGraphics.drawCenteredString(font, "§c✕", menuX + menuW - 11, menuY + 5, 0xFFFF5555);

        // ── Status Bar (Limit | Used | Remaining) ────────────────────────────
        int maxLimit = Math.max(0, Math.min(100, 100 - Math.round(this.outputChance * 100)));
        int usedLimit = 0;
        for (RecipeOutput ro : salvagePoolOutputs) {
            usedLimit += ro.getChancePercent();
        }
        int remainLimit = maxLimit - usedLimit;

        int statusBg = remainLimit < 0 ? 0xFF3A1818 : 0xFF1C1E2A;
        int statusBorder = remainLimit < 0 ? 0xFFFF4444 : 0xFF353450;
        guiGraphics.fill(menuX + 6, menuY + 20, menuX + menuW - 6, menuY + 36, statusBg);
        guiGraphics.renderOutline(menuX + 6, menuY + 20, menuW - 12, 16, statusBorder);

        String limitText = "§7Limit: §e" + maxLimit + "% §7| Used: §a" + usedLimit + "% §7| Remaining: " +
                (remainLimit < 0 ? "§c" + remainLimit + "%" : "§b" + remainLimit + "%");
        guiGraphics.drawString(font, limitText, menuX + 10, menuY + 24, 0xFFFFFFFF);

        // ── Auto-Distribute Button ──────────────────────────────────────────
        int diceBtnX = menuX + 6;
        int diceBtnY = menuY + 39;
        int diceBtnW = menuW - 12;
        int diceBtnH = 16;
        boolean diceHover = mouseX >= diceBtnX && mouseX < diceBtnX + diceBtnW
                && mouseY >= diceBtnY && mouseY < diceBtnY + diceBtnH;
        guiGraphics.fill(diceBtnX, diceBtnY, diceBtnX + diceBtnW, diceBtnY + diceBtnH,
                diceHover ? 0xFF5A4418 : 0xFF3A2D12);
        guiGraphics.renderOutline(diceBtnX, diceBtnY, diceBtnW, diceBtnH, diceHover ? 0xFFFFD700 : 0xFFFFAA00);
        guiGraphics.drawCenteredString(font, "§6🎲 Auto-Distribute Pool", diceBtnX + diceBtnW / 2, diceBtnY + 4,
                diceHover ? 0xFFFFFFFF : 0xFFFFAA00);

        // ── Scrollable List Viewport ────────────────────────────────────────
        int listX = menuX + 6;
        int listY = menuY + 58;
        int listW = menuW - 12;
        int listH = 124;

        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF12131C);
        guiGraphics.renderOutline(listX, listY, listW, listH, 0xFF2A2D3C);

        int totalContentH = salvagePoolOutputs.size() * 26 + 4;
        int maxScroll = Math.max(0, totalContentH - listH);
        salvagePoolScrollOffset = Mth.clamp(salvagePoolScrollOffset, 0, maxScroll);

        guiGraphics.enableScissor(listX, listY + 1, listX + listW, listY + listH - 1);
        for (int i = 0; i < salvagePoolOutputs.size(); i++) {
            RecipeOutput ro = salvagePoolOutputs.get(i);
            int rowY = listY + 2 + i * 26 - salvagePoolScrollOffset;
            if (rowY + 24 < listY || rowY > listY + listH)
                continue;

            boolean rowHover = mouseX >= listX + 2 && mouseX < listX + listW - 2
                    && mouseY >= rowY && mouseY < rowY + 24;
            int bg = rowHover ? 0xFF242838 : 0xFF1A1C28;
            int border = rowHover ? 0xFFFFAA00 : 0xFF2D3244;
            guiGraphics.fill(listX + 2, rowY, listX + listW - 4, rowY + 24, bg);
            guiGraphics.renderOutline(listX + 2, rowY, listW - 6, 24, border);

            // Item slot border
            int slotX = listX + 4;
            int slotY = rowY + 3;
            boolean slotHover = mouseX >= slotX && mouseX < slotX + 18
                    && mouseY >= slotY && mouseY < slotY + 18;
            guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 18,
                    slotHover ? 0xFF4A3818 : 0xFF12131A);
            guiGraphics.renderOutline(slotX, slotY, 18, 18, slotHover ? 0xFFFFAA00 : 0xFF4A4A62);

            // Render ItemStack inside slot
            ItemStack stack = !ro.isEmpty() ? getItemStackFromId(ro.getItem(), ro.getCount()) : ItemStack.EMPTY;
            if (!stack.isEmpty()) {
                guiGraphics.renderItem(stack, slotX + 1, slotY + 1);
            } else {
                guiGraphics.drawCenteredString(font, "§8+", slotX + 9, slotY + 5, 0xFF666677);
            }

            // Count controls
            int countMinusX = listX + 24;
            int countMinusY = rowY + 5;
            boolean countMinusHover = mouseX >= countMinusX && mouseX < countMinusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(countMinusX, countMinusY, countMinusX + 10, countMinusY + 14,
                    countMinusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(countMinusX, countMinusY, 10, 14,
                    countMinusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "-", countMinusX + 5, countMinusY + 3, 0xFFFFFFFF);

            String countStr = String.valueOf(ro.getCount()) + "x";
            guiGraphics.drawCenteredString(font, "§e" + countStr, countMinusX + 20, countMinusY + 3, 0xFFFFFF55);

            int countPlusX = countMinusX + 31;
            boolean countPlusHover = mouseX >= countPlusX && mouseX < countPlusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(countPlusX, countMinusY, countPlusX + 10, countMinusY + 14,
                    countPlusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(countPlusX, countMinusY, 10, 14,
                    countPlusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "+", countPlusX + 5, countMinusY + 3, 0xFFFFFFFF);

            // Chance controls
            int chMinusX = countPlusX + 13;
            boolean chMinusHover = mouseX >= chMinusX && mouseX < chMinusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(chMinusX, countMinusY, chMinusX + 10, countMinusY + 14,
                    chMinusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(chMinusX, countMinusY, 10, 14,
                    chMinusHover ? 0xFFFFAA00 : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "-", chMinusX + 5, countMinusY + 3, 0xFFFFFFFF);

            int pct = ro.getChancePercent();
            String pctStr = pct + "%";
            int pctColor = 0xFFFFAA00;
            guiGraphics.drawCenteredString(font, pctStr, chMinusX + 23, countMinusY + 3, pctColor);

            int chPlusX = chMinusX + 37;
            boolean chPlusHover = mouseX >= chPlusX && mouseX < chPlusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(chPlusX, countMinusY, chPlusX + 10, countMinusY + 14,
                    chPlusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(chPlusX, countMinusY, 10, 14,
                    chPlusHover ? 0xFFFFAA00 : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "+", chPlusX + 5, countMinusY + 3, 0xFFFFFFFF);

            // Item name text
            String name = !stack.isEmpty() ? stack.getHoverName().getString()
                    : (!ro.isEmpty() ? ro.getItem() : "Empty Slot");
            int maxNameW = listW - 146;
            if (font.width(name) > maxNameW) {
                name = font.plainSubstrByWidth(name, Math.max(0, maxNameW - 6)) + "..";
            }
            guiGraphics.drawString(font, !ro.isEmpty() ? "§f" + name : "§8Empty Slot", chPlusX + 13, countMinusY + 3,
                    !ro.isEmpty() ? 0xFFFFFFFF : 0xFF888899);

            // Delete button
            int delX = listX + listW - 16;
            int delY = countMinusY;
            boolean delHover = mouseX >= delX && mouseX < delX + 12
                    && mouseY >= delY && mouseY < delY + 14;
            guiGraphics.fill(delX, delY, delX + 12, delY + 14,
                    delHover ? 0xFF662222 : 0xFF331818);
            guiGraphics.renderOutline(delX, delY, 12, 14, delHover ? 0xFFFF4444 : 0xFF663333);
            guiGraphics.drawCenteredString(font, "§c✕", delX + 6, delY + 3, 0xFFFF5555);
        }
        guiGraphics.disableScissor();

        // ── Bottom Add Button ───────────────────────────────────────────────
        int addBtnX = menuX + 6;
        int addBtnY = menuY + menuH - 24;
        int addBtnW = 100;
        int addBtnH = 18;
        boolean canAdd = salvagePoolOutputs.size() < 12;
        boolean addHover = canAdd && mouseX >= addBtnX && mouseX < addBtnX + addBtnW
                && mouseY >= addBtnY && mouseY < addBtnY + addBtnH;
        guiGraphics.fill(addBtnX, addBtnY, addBtnX + addBtnW, addBtnY + addBtnH,
                canAdd ? (addHover ? 0xFF2E4868 : 0xFF1C2C40) : 0xFF161820);
        guiGraphics.renderOutline(addBtnX, addBtnY, addBtnW, addBtnH,
                canAdd ? (addHover ? 0xFF00E5FF : 0xFF2A4868) : 0xFF222530);
        guiGraphics.drawCenteredString(font, canAdd ? "§a+ Add Item" : "§8Max 12 Items", addBtnX + addBtnW / 2,
                addBtnY + 5, canAdd ? 0xFF00FF88 : 0xFF666677);

        int doneBtnX = menuX + menuW - 64;
        int doneBtnY = menuY + menuH - 24;
        int doneBtnW = 58;
        int doneBtnH = 18;
        boolean doneHover = mouseX >= doneBtnX && mouseX < doneBtnX + doneBtnW
                && mouseY >= doneBtnY && mouseY < doneBtnY + doneBtnH;
        guiGraphics.fill(doneBtnX, doneBtnY, doneBtnX + doneBtnW, doneBtnY + doneBtnH,
                doneHover ? 0xFF285538 : 0xFF1A3824);
        guiGraphics.renderOutline(doneBtnX, doneBtnY, doneBtnW, doneBtnH, doneHover ? 0xFF00FF88 : 0xFF28603A);
        guiGraphics.drawCenteredString(font, "§a✔ Done", doneBtnX + doneBtnW / 2, doneBtnY + 5, 0xFF00FF88);

        guiGraphics.pose().popPose();
    }

    private boolean handleSalvagePoolModalClick(double mouseX, double mouseY, int button) {
        int studioX = leftPos + listWidth + 4;
        int menuW = 240;
        int menuH = 210;
        int menuX = leftPos + (imageWidth - menuW) / 2;
        int menuY = topPos + (imageHeight - menuH) / 2;

        // Close title button
        if (mouseX >= menuX + menuW - 18 && mouseX < menuX + menuW - 2
                && mouseY >= menuY + 4 && mouseY < menuY + 18) {
            showSalvagePoolModal = false;
            updateWidgetVisibility();
            return true;
        }

        // Auto-Distribute button
        int diceBtnX = menuX + 6;
        int diceBtnY = menuY + 39;
        int diceBtnW = menuW - 12;
        int diceBtnH = 16;
        if (mouseX >= diceBtnX && mouseX < diceBtnX + diceBtnW
                && mouseY >= diceBtnY && mouseY < diceBtnY + diceBtnH) {
            distributeSalvagePoolChances();
            return true;
        }

        // Bottom add button
        int addBtnX = menuX + 6;
        int addBtnY = menuY + menuH - 24;
        int addBtnW = 100;
        int addBtnH = 18;
        if (mouseX >= addBtnX && mouseX < addBtnX + addBtnW
                && mouseY >= addBtnY && mouseY < addBtnY + addBtnH) {
            if (salvagePoolOutputs.size() < 12) {
                int maxLimit = Math.max(0, Math.min(100, 100 - Math.round(this.outputChance * 100)));
                int usedLimit = 0;
                for (RecipeOutput ro : salvagePoolOutputs)
                    usedLimit += ro.getChancePercent();
                int remainLimit = Math.max(1, maxLimit - usedLimit);
                salvagePoolOutputs.add(new RecipeOutput("", 1, remainLimit / 100.0f));
                showStatus(Component.literal("Salvage slot " + salvagePoolOutputs.size() + " added!"), 0xFF00FF88);
            }
            return true;
        }

        // Bottom done button
        int doneBtnX = menuX + menuW - 64;
        int doneBtnY = menuY + menuH - 24;
        int doneBtnW = 58;
        int doneBtnH = 18;
        if (mouseX >= doneBtnX && mouseX < doneBtnX + doneBtnW
                && mouseY >= doneBtnY && mouseY < doneBtnY + doneBtnH) {
            showSalvagePoolModal = false;
            updateWidgetVisibility();
            return true;
        }

        // List items
        int listX = menuX + 6;
        int listY = menuY + 58;
        int listW = menuW - 12;
        int listH = 124;
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int maxLimit = Math.max(0, Math.min(100, 100 - Math.round(this.outputChance * 100)));
            for (int i = 0; i < salvagePoolOutputs.size(); i++) {
                RecipeOutput ro = salvagePoolOutputs.get(i);
                int rowY = listY + 2 + i * 26 - salvagePoolScrollOffset;
                if (rowY + 24 < listY || rowY > listY + listH)
                    continue;

                // Item Slot
                int slotX = listX + 4;
                int slotY = rowY + 3;
                if (mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18) {
                    if (button == 2) {
                        if (!ro.isEmpty()) {
                            ItemStack stack = getItemStackFromId(ro.getItem(), ro.getCount());
                            openRecipeForStack(stack);
                            return true;
                        }
                    } else if (button == 1) {
                        ro.setItem("");
                        showStatus(Component.literal("Slot " + (i + 1) + " cleared!"), 0xFFFF6666);
                        return true;
                    } else if (button == 0) {
                        ItemStack carried = minecraft != null && minecraft.player != null
                                ? minecraft.player.containerMenu.getCarried()
                                : ItemStack.EMPTY;
                        if (!carried.isEmpty()) {
                            String id = BuiltInRegistries.ITEM.getKey(carried.getItem())
                                    .toString();
                            ro.setItem(id);
                            ro.setCount(carried.getCount() > 0 ? carried.getCount() : ro.getCount());
                            showStatus(Component.literal("Slot " + (i + 1) + " -> " + carried.getHoverName().getString()), 0xFF00FF88);
                            return true;
                        }
                    }
                }

                // Count -
                int countMinusX = listX + 24;
                int countMinusY = rowY + 5;
                if (mouseX >= countMinusX && mouseX < countMinusX + 10 && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 10 : 1;
                    ro.setCount(Math.max(1, ro.getCount() - delta));
                    return true;
                }
                // Count +
                int countPlusX = countMinusX + 31;
                if (mouseX >= countPlusX && mouseX < countPlusX + 10 && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 10 : 1;
                    ro.setCount(Math.min(64, ro.getCount() + delta));
                    return true;
                }
                // Chance -
                int chMinusX = countPlusX + 13;
                if (mouseX >= chMinusX && mouseX < chMinusX + 10 && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 10 : 1;
                    ro.setChancePercent(Math.max(1, ro.getChancePercent() - delta));
                    return true;
                }
                // Chance +
                int chPlusX = chMinusX + 37;
                if (mouseX >= chPlusX && mouseX < chPlusX + 10 && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 10 : 1;
                    int otherSum = 0;
                    for (int j = 0; j < salvagePoolOutputs.size(); j++) {
                        if (j != i)
                            otherSum += salvagePoolOutputs.get(j).getChancePercent();
                    }
                    int maxAllowed = Math.max(1, maxLimit - otherSum);
                    ro.setChancePercent(Math.min(maxAllowed, ro.getChancePercent() + delta));
                    return true;
                }
                // Delete
                int delX = listX + listW - 16;
                int delY = countMinusY;
                if (mouseX >= delX && mouseX < delX + 12 && mouseY >= delY && mouseY < delY + 14) {
                    salvagePoolOutputs.remove(i);
                    showStatus(Component.literal("Salvage item removed!"), 0xFFFF6666);
                    return true;
                }
            }
        }

        return true;
    }


    public boolean isMultiOutputMachine() {
        if (recipeType == null) return false;
        String t = recipeType.toLowerCase();
        // Fan processing only yields multiple outputs when it is not smoking or blasting
        if (t.contains("create:splashing") || "splashing".equals(t) ||
             t.contains("create:fan") || "fan".equals(t) || t.contains("create:haunting") || "haunting".equals(t))
            return !("smoking".equalsIgnoreCase(this.fanProcessingType) || "blasting".equalsIgnoreCase(this.fanProcessingType));
        return t.contains("create:crushing") || "crushing".equals(t) ||
               t.contains("create:milling") || "milling".equals(t) ||
               t.contains("create:mixing") || "mixing".equals(t) ||
               t.contains("create:compacting") || "compacting".equals(t) ||
               t.contains("farmersdelight:cutting") || "cutting".equals(t) ||
               t.contains("cutting_board");
    }

    public boolean hasFluidOutputSupport() {
        if (recipeType == null) return false;
        String t = recipeType.toLowerCase();
        return t.contains("create:mixing") || "mixing".equals(t) ||
               t.contains("create:compacting") || "compacting".equals(t) ||
               (outputFluidId != null && !outputFluidId.isEmpty()) ||
               (outputFluid2Id != null && !outputFluid2Id.isEmpty());
    }

    public List<RecipeOutput> getCurrentOutputs() { return currentOutputs; }

    /** Opens the output modal unless a delete prompt or another modal is open. */
    public void openOutputModalDirectly() {
        if (pendingDeleteRecipe != null || showAddCategoryMenu || showStepMachineModal) return;
        showOutputModal = true;
        syncOutputModalBoxes();
    }

    /** Adds an empty output slot if the current recipe type allows more outputs. */
    public void addOutputSlotDirectly() {
        if (currentOutputs.size() < getMaxOutputsForCurrentType()) {
            currentOutputs.add(new RecipeOutput("", 1, 1.0f));
            syncOutputModalBoxes();
        }
    }


    // ══════════════════════════════════════════════════════════════════════════
    //  SALVAGE POOL ACCESSORS
    // ══════════════════════════════════════════════════════════════════════════

    public boolean isShowingSalvagePoolModal() {
        return isEditing && showSalvagePoolModal && pendingDeleteRecipe == null;
    }

    public int getSalvagePoolItemSlotCount() {
        return salvagePoolOutputs.size();
    }

    public Rect2i getSalvagePoolItemSlotArea(int idx) {
        if (!isShowingSalvagePoolModal() || idx < 0 || idx >= salvagePoolOutputs.size()) {
            return new Rect2i(0, 0, 0, 0);
        }
        int menuW = 240;
        int menuH = 210;
        int menuX = leftPos + (imageWidth - menuW) / 2;
        int menuY = topPos + (imageHeight - menuH) / 2;
        int listX = menuX + 6;
        int listY = menuY + 58;
        int listH = 124;
        int rowY = listY + 2 + idx * 26 - salvagePoolScrollOffset;
        if (rowY + 24 < listY || rowY > listY + listH) {
            return new Rect2i(0, 0, 0, 0);
        }
        return new Rect2i(listX + 4, rowY + 3, 18, 18);
    }
}
