package com.vallelia.client.screen;

import com.vallelia.client.screen.modal.NewFileModal;
import com.vallelia.data.EditorRecipeModel;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    // ── UI state ──────────────────────────────────────────────────────────────
    private EditorRecipeModel pendingDeleteRecipe = null;
    private boolean showAddCategoryMenu = false;
    private boolean showStepMachineModal = false;
    // Layout
    private int listWidth = 115;
    private int studioWidth = 215;

    private boolean isEditing = false;
    private boolean showCustomOnly = false;

    // Tabs

    private Button tabCategoriesBtn;
    private Button tabAllButton;
    private Button tabCustomButton;
    // Modals
    private NewFileModal newFileModal = null;
    private com.vallelia.client.screen.modal.NewCategoryModal newCategoryModal = null;
    private com.vallelia.client.screen.modal.MoveToCategoryModal moveToCategoryModal = null;
    private com.vallelia.client.screen.modal.ReloadPromptModal reloadPromptModal = null;
    // Drag and drop to category
    private boolean isDraggingKjsRecipe = false;
    private EditorRecipeModel draggedKjsRecipe = null;
    private boolean showCategoryTree = true;
    // Expanded Output Modal
    private boolean showOutputModal = false;
    // Salvage Pool Modal
    private boolean showSalvagePoolModal = false;

    // Ingredient Config Modal
    private IngredientConfigModal ingredientConfigModal = null;

    // Mekanism Chemical Picker Modal
    private boolean showChemicalPickerModal = false;
    private com.vallelia.modules.api.TankType chemicalPickerTankType = com.vallelia.modules.api.TankType.GAS;
    private net.minecraft.client.gui.components.EditBox chemicalPickerSearchBox;
    private int chemicalPickerScrollOffset = 0;
    private int chemicalPickerMaxScroll = 0;

    // Status feedback
    private net.minecraft.network.chat.Component statusMessage = null;
    private int statusColor = 0xFF55FF55;
    private long statusTime = 0;

    // Draws the window frame, the recipe list and either the studio or the empty state
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        renderModernWindow(guiGraphics);
        renderRecipeList(guiGraphics, mouseX, mouseY);
        if (isEditing)
            renderStudio(guiGraphics, mouseX, mouseY);
        else
            renderEmptyState(guiGraphics);
    }

    // renderLabels is intentionally empty
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Highlight Active Tab Button Visually
        net.minecraft.client.gui.components.Button activeTab = null;
        if (showCategoryTree && !showCustomOnly) {
            activeTab = this.tabCategoriesBtn;
        } else if (!showCategoryTree && !showCustomOnly) {
            activeTab = this.tabAllButton;
        } else if (showCustomOnly) {
            activeTab = this.tabCustomButton;
        }

        if (activeTab != null) {
            int tx = activeTab.getX();
            int ty = activeTab.getY();
            int tw = activeTab.getWidth();
            int th = activeTab.getHeight();
            // Accent underline
            guiGraphics.fill(tx + 2, ty + th - 2, tx + tw - 2, ty + th, 0xFF38BDF8); // #38BDF8 Cyan active accent
            guiGraphics.renderOutline(tx, ty, tw, th, 0xFF2563EB); // #2563EB Crisp outer highlight
        }

        if (isEditing && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal
                && !showChemicalPickerModal) {
            renderCategoryBlockIcons(guiGraphics);
        }

        if (isEditing && showAddCategoryMenu && pendingDeleteRecipe == null) {
            renderAddCategoryMenu(guiGraphics, mouseX, mouseY);
        }
        if (isEditing && showStepMachineModal && pendingDeleteRecipe == null && !showAddCategoryMenu) {
            renderStepMachineModal(guiGraphics, mouseX, mouseY);
        }
        if (isEditing && showChemicalPickerModal && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal) {
            renderChemicalPickerModal(guiGraphics, mouseX, mouseY);
        }
        if (isEditing && showOutputModal && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal) {
            renderOutputModal(guiGraphics, mouseX, mouseY);
        }
        if (isEditing && showSalvagePoolModal && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal) {
            renderSalvagePoolModal(guiGraphics, mouseX, mouseY);
        }
        if (pendingDeleteRecipe != null) {
            renderDeleteModal(guiGraphics, mouseX, mouseY, partialTick);
        }

        // Status feedback
        if (statusMessage != null && System.currentTimeMillis() - statusTime < 3500
                && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal) {
            int msgW = font.width(statusMessage);
            int msgX = leftPos + listWidth + (studioWidth - msgW) / 2;
            int msgY = topPos + imageHeight - 46;
            guiGraphics.fill(msgX - 8, msgY - 4, msgX + msgW + 8, msgY + 14, 0xF0101018);
            guiGraphics.renderOutline(msgX - 8, msgY - 4, msgW + 16, 18, statusColor);
            guiGraphics.drawString(font, statusMessage, msgX, msgY, statusColor);
        }

        // Render new UI modals
        if (reloadPromptModal != null) {
            reloadPromptModal.render(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }
        if (newFileModal != null) {
            newFileModal.render(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }
        if (newCategoryModal != null) {
            newCategoryModal.render(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }
        if (moveToCategoryModal != null) {
            moveToCategoryModal.render(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }
        if (ingredientConfigModal != null) {
            ingredientConfigModal.render(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }
        
        // Render KubeJS Drag Ghost
        if (isDraggingKjsRecipe && draggedKjsRecipe != null) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0, 0, 700);
            int ghostW = 90;
            int ghostH = 22;
            int ghostX = mouseX - ghostW / 2;
            int ghostY = mouseY - ghostH / 2;
            // draw ghost card
            guiGraphics.fill(ghostX, ghostY, ghostX + ghostW, ghostY + ghostH, 0xD0243048); // dark background
            guiGraphics.renderOutline(ghostX, ghostY, ghostW, ghostH, 0xFF00E5FF); // cyan border
            ItemStack ghostStack = getItemStackFromId(draggedKjsRecipe.getOutputItem(), draggedKjsRecipe.getOutputCount());
            if (!ghostStack.isEmpty()) {
                guiGraphics.renderItem(ghostStack, ghostX + 3, ghostY + 3);
            }
            String gTitle = getRecipeCardTitle(draggedKjsRecipe);
            if (gTitle.length() > 10) gTitle = gTitle.substring(0, 8) + "..";
            guiGraphics.drawString(font, gTitle, ghostX + 22, ghostY + 7, 0xFFFFFFFF);
            guiGraphics.pose().popPose();
        }

        renderTooltips(guiGraphics, mouseX, mouseY);
    }

    private void renderChemicalPickerModal(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int studioX = leftPos + listWidth + 4;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 500);

        // Semi-transparent overlay
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xDD090A10);

        int menuW = 196;
        int menuH = 180;
        int menuX = studioX + (studioWidth - menuW) / 2;
        int menuY = topPos + (imageHeight - menuH) / 2;

        guiGraphics.fill(menuX, menuY, menuX + menuW, menuY + menuH, 0xF012141E);
        guiGraphics.renderOutline(menuX, menuY, menuW, menuH, 0xFF00E5FF); // cyan

        String kindTitle = "Select " + (chemicalPickerTankType != null ? chemicalPickerTankType.getLabel() : "Chemical");
        guiGraphics.drawString(font, "§b§l" + kindTitle, menuX + 8, menuY + 6, 0xFFFFFFFF);

        // Close button hover
        boolean closeHover = mouseX >= menuX + menuW - 16 && mouseX < menuX + menuW - 4
                && mouseY >= menuY + 4 && mouseY < menuY + 16;
        guiGraphics.drawString(font, closeHover ? "§f✕" : "§7✕", menuX + menuW - 14, menuY + 6, 0xFFFFFFFF);

        // Chemical list
        int listX = menuX + 6;
        int listY = menuY + 36;
        int listW = menuW - 12;
        int listH = menuH - 42;

        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF141620);
        guiGraphics.renderOutline(listX, listY, listW, listH, 0xFF2A2D3C); // dark border

        // Filtering
        List<com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData> allChems = com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getAllChemicalsAndFluids();
        String query = chemicalPickerSearchBox != null ? chemicalPickerSearchBox.getValue().trim().toLowerCase() : "";
        List<com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData> filtered = new java.util.ArrayList<>();
        for (com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData c : allChems) {
            if (query.isEmpty() || c.id().toLowerCase().contains(query) || c.displayName().toLowerCase().contains(query)) {
                filtered.add(c);
            }
        }

        // Ensure scroll values match dynamic list limits (22 pixels per item)
        int totalHeight = filtered.size() * 22;
        chemicalPickerMaxScroll = Math.max(0, totalHeight - listH);
        chemicalPickerScrollOffset = Mth.clamp(chemicalPickerScrollOffset, 0, chemicalPickerMaxScroll);

        guiGraphics.enableScissor(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);
        for (int i = 0; i < filtered.size(); i++) {
            com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData c = filtered.get(i);
            int itemY = listY + 2 + i * 22 - chemicalPickerScrollOffset;
            if (itemY + 20 < listY || itemY > listY + listH) continue;

            boolean hovered = mouseX >= listX && mouseX < listX + listW
                    && mouseY >= listY && mouseY < listY + listH
                    && mouseY >= itemY && mouseY < itemY + 20;

            int bg = hovered ? 0xFF2A2E42 : 0xFF181A24;
            int border = hovered ? 0xFF00E5FF : 0xFF2C3040;
            guiGraphics.fill(listX + 2, itemY, listX + listW - (chemicalPickerMaxScroll > 0 ? 8 : 4), itemY + 20, bg);
            guiGraphics.renderOutline(listX + 2, itemY, listW - (chemicalPickerMaxScroll > 0 ? 8 : 4), 20, border);

            // Color box
            guiGraphics.fill(listX + 5, itemY + 3, listX + 17, itemY + 17, c.color() | 0xFF000000);
            guiGraphics.renderOutline(listX + 5, itemY + 3, 12, 14, 0xFFFFFFFF);

            // Label name
            guiGraphics.drawString(font, "§f" + c.displayName(), listX + 22, itemY + 2, hovered ? 0xFFFFFFFF : 0xFFe0e0e0);

            // Resource ID sub-line (dimmed and abbreviated if needed)
            String subId = c.id();
            if (subId.length() > 22) subId = subId.substring(0, 20) + "..";
            guiGraphics.drawString(font, "§8" + subId, listX + 22, itemY + 11, 0xFF888899);
        }
        guiGraphics.disableScissor();

        guiGraphics.pose().popPose();
    }

}
