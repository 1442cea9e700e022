/*
 * Shows a modal that lets the user choose a target script file (container) and a category within
 * it for one recipe, then reports that pair to onConfirm. The selection lives in selectedFile and
 * selectedCategory, where an empty string stands for the default file or for no category. render
 * draws both lists from KubeJSFileManager on every frame, and mouseClicked rebuilds the same lists
 * to hit-test them, so the two methods and mouseScrolled must share identical geometry. init must
 * run before render or any input so that x, y and the quick-add text box exist. The category list
 * can only be extended inline, through confirmNewCategory, once a custom file is selected.
 */
package com.vallelia.client.screen.modal;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.KubeJSFileManager;
import com.vallelia.util.EditorPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Has no closed state of its own: Cancel, Escape and Apply only call the supplied callbacks, and
 * the caller removes the modal.
 */
public class MoveToCategoryModal {
    private final Font font;
    private final EditorRecipeModel recipe;
    private final BiConsumer<String, String> onConfirm;
    private final Runnable onCancel;

    private String selectedFile;
    private String selectedCategory;
    private EditBox quickAddCatBox;
    private boolean isAddingCategory = false;

    private int x;
    private int y;
    private int width;
    private int height;

    private int fileScrollOffset = 0;
    private int catScrollOffset = 0;

    public MoveToCategoryModal(Font font, EditorRecipeModel recipe, BiConsumer<String, String> onConfirm, Runnable onCancel) {
        this.font = font;
        this.recipe = recipe;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        // A null recipe or null fields become "" so that the isEmpty checks in render and
        // mouseClicked can never hit null; "" matches the "Default (.js)" row at index 0.
        this.selectedFile = recipe != null && recipe.getScriptFile() != null ? recipe.getScriptFile() : "";
        this.selectedCategory = recipe != null && recipe.getScriptCategory() != null ? recipe.getScriptCategory() : "";
        this.width = 256;
        this.height = 210;
    }

    /**
     * Sets the centred origin and builds the quick-add box; until this runs quickAddCatBox is
     * null, which is why every use of it is null-checked.
     */
    public void init(int screenWidth, int screenHeight, Font font) {
        this.x = (screenWidth - width) / 2;
        this.y = (screenHeight - height) / 2;

        int cX = x + 126;
        int cY = y + 44;
        int cW = 118;

        // This position is provisional, because render moves the box to the add row and resizes it
        // to cW - 22 on each frame while adding.
        quickAddCatBox = new EditBox(font, cX + 2, cY + 98, cW - 24, 18, Component.literal("Category Name"));
        quickAddCatBox.setMaxLength(32);
        quickAddCatBox.setHint(Component.literal("Category name..."));
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.pose().pushPose();
        // Lifts everything to z 600 so the modal draws over the screen behind it; the 4000x4000
        // fill then dims the whole window.
        guiGraphics.pose().translate(0, 0, 600);

        guiGraphics.fill(0, 0, 4000, 4000, 0x88000000);
        guiGraphics.fill(x, y, x + width, y + height, 0xF0141622);
        guiGraphics.renderOutline(x, y, width, height, 0xFF00E5FF);

        guiGraphics.drawString(font, "§6§l📦 Move to Container & Category", x + 10, y + 8, 0xFFFFFFFF);

        String recipeTitle = recipe != null ? recipe.getId() : "Recipe";
        // Titles over 32 characters keep 30 and gain "..", so the line stays at 32 characters at
        // most.
        if (recipeTitle.length() > 32) {
            recipeTitle = recipeTitle.substring(0, 30) + "..";
        }
        guiGraphics.drawString(font, "§7Target: §f" + recipeTitle, x + 12, y + 20, 0xFFAAAAAA);

        // These box rectangles are repeated in mouseClicked and mouseScrolled; a change here must
        // be made in all three or clicks will land on the wrong rows.
        int fX = x + 10;
        int fY = y + 44;
        int fW = 110;
        int fH = 124;

        int cX = x + 126;
        int cY = y + 44;
        int cW = 118;
        int cH = 94;

        guiGraphics.drawString(font, "§bContainer (.kje)", fX + 2, y + 33, 0xFF00E5FF);
        guiGraphics.drawString(font, "§6Category", cX + 2, y + 33, 0xFFFFAA00);

        guiGraphics.fill(fX, fY, fX + fW, fY + fH, 0xFF10121C);
        guiGraphics.renderOutline(fX, fY, fW, fH, 0xFF2A2D3C);

        List<String> filesList = new ArrayList<>();
        // Index 0 is always the empty entry for the default file, followed by the managed files in
        // getFiles order.
        filesList.add("");
        for (var fd : KubeJSFileManager.getFiles()) {
            filesList.add(fd.getFileName());
        }

        guiGraphics.enableScissor(fX + 1, fY + 1, fX + fW - 1, fY + fH - 1);
        for (int i = 0; i < filesList.size(); i++) {
            String fName = filesList.get(i);
            // Rows are 18 px tall on a 20 px pitch, shifted up by the scroll offset; for example,
            // i = 2 with an offset of 16 gives fY + 2 + 40 - 16 = fY + 26.
            int rowY = fY + 2 + i * 20 - fileScrollOffset;
            // Skips rows that lie wholly outside the box; rows that are partly visible are drawn
            // and trimmed by the scissor.
            if (rowY + 18 < fY || rowY > fY + fH) continue;

            // Selection is matched case-insensitively, so a stored file name that differs from the
            // listed one only in case still highlights.
            boolean isSel = (fName.isEmpty() && selectedFile.isEmpty()) || fName.equalsIgnoreCase(selectedFile);
            boolean hover = mouseX >= fX + 2 && mouseX < fX + fW - 2 && mouseY >= rowY && mouseY < rowY + 18;

            int bg = isSel ? 0xFF224466 : (hover ? 0xFF242838 : 0xFF161824);
            int border = isSel ? 0xFF00E5FF : (hover ? 0xFF4A5068 : 0xFF222534);

            guiGraphics.fill(fX + 2, rowY, fX + fW - 2, rowY + 18, bg);
            guiGraphics.renderOutline(fX + 2, rowY, fW - 4, 18, border);

            String displayName = fName.isEmpty() ? "Default (.js)" : fName;
            // Names longer than 15 characters are cut to 13 plus "..", which keeps every row label
            // at 15 characters at most.
            if (displayName.length() > 15) displayName = displayName.substring(0, 13) + "..";
            guiGraphics.drawString(font, (isSel ? "§b§l" : "§f") + displayName, fX + 6, rowY + 5, isSel ? 0xFF55FFFF : 0xFFE0E0E0);
        }
        guiGraphics.disableScissor();

        guiGraphics.fill(cX, cY, cX + cW, cY + cH, 0xFF10121C);
        guiGraphics.renderOutline(cX, cY, cW, cH, 0xFF2A2D3C);

        List<String> catList = new ArrayList<>();
        catList.add("");
        // The default file has no categories, so it only ever offers "(Unassigned)".
        if (!selectedFile.isEmpty()) {
            catList.addAll(KubeJSFileManager.getCategoriesForFile(selectedFile));
        }

        guiGraphics.enableScissor(cX + 1, cY + 1, cX + cW - 1, cY + cH - 1);
        for (int i = 0; i < catList.size(); i++) {
            String cName = catList.get(i);
            int rowY = cY + 2 + i * 20 - catScrollOffset;
            if (rowY + 18 < cY || rowY > cY + cH) continue;

            boolean isSel = (cName.isEmpty() && selectedCategory.isEmpty()) || cName.equalsIgnoreCase(selectedCategory);
            boolean hover = mouseX >= cX + 2 && mouseX < cX + cW - 2 && mouseY >= rowY && mouseY < rowY + 18;

            int bg = isSel ? 0xFF4A3818 : (hover ? 0xFF242838 : 0xFF161824);
            int border = isSel ? 0xFFFFAA00 : (hover ? 0xFF4A5068 : 0xFF222534);

            guiGraphics.fill(cX + 2, rowY, cX + cW - 2, rowY + 18, bg);
            guiGraphics.renderOutline(cX + 2, rowY, cW - 4, 18, border);

            String displayName = cName.isEmpty() ? "(Unassigned)" : cName;
            if (displayName.length() > 15) displayName = displayName.substring(0, 13) + "..";
            guiGraphics.drawString(font, (isSel ? "§6§l" : "§7") + displayName, cX + 6, rowY + 5, isSel ? 0xFFFFAA00 : 0xFFCCCCCC);
        }
        guiGraphics.disableScissor();

        // The add row starts 4 px below the category box (cH is 94), so it never overlaps the
        // list's hit area in mouseClicked.
        int addY = cY + 98;
        // Three states: disabled for the default file, a "New category" button, or the text box
        // plus a 20 px confirm button while adding.
        if (selectedFile.isEmpty()) {
            guiGraphics.fill(cX, addY, cX + cW, addY + 18, 0xFF161820);
            guiGraphics.renderOutline(cX, addY, cW, 18, 0xFF242834);
            guiGraphics.drawCenteredString(font, "§8(Custom file only)", cX + cW / 2, addY + 5, 0xFF666677);
        } else if (!isAddingCategory) {
            boolean btnHover = mouseX >= cX && mouseX < cX + cW && mouseY >= addY && mouseY < addY + 18;
            guiGraphics.fill(cX, addY, cX + cW, addY + 18, btnHover ? 0xFF1E3C2C : 0xFF12241A);
            guiGraphics.renderOutline(cX, addY, cW, 18, btnHover ? 0xFF00FF88 : 0xFF22553A);
            guiGraphics.drawCenteredString(font, "§a➕ New category...", cX + cW / 2, addY + 5, btnHover ? 0xFF00FF88 : 0xFF55CC88);
        } else {
            if (quickAddCatBox != null) {
                quickAddCatBox.setX(cX);
                quickAddCatBox.setY(addY);
                quickAddCatBox.setWidth(cW - 22);
                quickAddCatBox.render(guiGraphics, mouseX, mouseY, partialTick);
            }
            int confirmX = cX + cW - 20;
            boolean confHover = mouseX >= confirmX && mouseX < confirmX + 20 && mouseY >= addY && mouseY < addY + 18;
            guiGraphics.fill(confirmX, addY, confirmX + 20, addY + 18, confHover ? 0xFF2A5538 : 0xFF163322);
            guiGraphics.renderOutline(confirmX, addY, 20, 18, confHover ? 0xFF00FF88 : 0xFF286640);
            guiGraphics.drawCenteredString(font, "§a✔", confirmX + 10, addY + 5, 0xFF00FF88);
        }

        int btnW = 84;
        int btnH = 20;
        int cancelX = x + 14;
        // For width 256 this puts Apply at x + 158, mirroring Cancel at x + 14; both sit at y +
        // 182.
        int applyX = x + width - 14 - btnW;
        int btnY = y + height - 28;

        boolean cancelHover = mouseX >= cancelX && mouseX < cancelX + btnW && mouseY >= btnY && mouseY < btnY + btnH;
        guiGraphics.fill(cancelX, btnY, cancelX + btnW, btnY + btnH, cancelHover ? 0xFF552222 : 0xFF2A1616);
        guiGraphics.renderOutline(cancelX, btnY, btnW, btnH, cancelHover ? 0xFFFF5555 : 0xFF552A2A);
        guiGraphics.drawCenteredString(font, "Cancel", cancelX + btnW / 2, btnY + 6, 0xFFFFAAAA);

        boolean applyHover = mouseX >= applyX && mouseX < applyX + btnW && mouseY >= btnY && mouseY < btnY + btnH;
        guiGraphics.fill(applyX, btnY, applyX + btnW, btnY + btnH, applyHover ? 0xFF225533 : 0xFF143320);
        guiGraphics.renderOutline(applyX, btnY, btnW, btnH, applyHover ? 0xFF00FF88 : 0xFF286640);
        guiGraphics.drawCenteredString(font, "§a✔ Apply & Move", applyX + btnW / 2, btnY + 6, 0xFF00FF88);

        guiGraphics.pose().popPose();
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int fX = x + 10;
        int fY = y + 44;
        int fW = 110;
        int fH = 124;

        int cX = x + 126;
        int cY = y + 44;
        int cW = 118;
        int cH = 94;
        int addY = cY + 98;

        // The add row is checked before the lists, but because it lies below the category box the
        // order only matters for returning early.
        if (!selectedFile.isEmpty()) {
            if (!isAddingCategory) {
                if (mouseX >= cX && mouseX < cX + cW && mouseY >= addY && mouseY < addY + 18) {
                    isAddingCategory = true;
                    if (quickAddCatBox != null) {
                        quickAddCatBox.setValue("");
                        quickAddCatBox.setFocused(true);
                    }
                    return true;
                }
            } else {
                // The text field covers cX to cX + cW - 22 and the confirm button starts at cX +
                // cW - 20. A click in the 2 px gap between them falls through and is swallowed by
                // the final return.
                if (quickAddCatBox != null && mouseX >= cX && mouseX < cX + cW - 22 && mouseY >= addY && mouseY < addY + 18) {
                    quickAddCatBox.mouseClicked(mouseX, mouseY, button);
                    return true;
                }
                int confirmX = cX + cW - 20;
                if (mouseX >= confirmX && mouseX < confirmX + 20 && mouseY >= addY && mouseY < addY + 18) {
                    confirmNewCategory();
                    return true;
                }
            }
        }

        // The list is rebuilt rather than cached, so a click always matches the rows drawn by the
        // latest render.
        if (mouseX >= fX && mouseX < fX + fW && mouseY >= fY && mouseY < fY + fH) {
            List<String> filesList = new ArrayList<>();
            filesList.add("");
            for (var fd : KubeJSFileManager.getFiles()) {
                filesList.add(fd.getFileName());
            }
            for (int i = 0; i < filesList.size(); i++) {
                int rowY = fY + 2 + i * 20 - fileScrollOffset;
                if (mouseY >= rowY && mouseY < rowY + 18) {
                    selectedFile = filesList.get(i);
                    // Categories belong to a file, so changing the file clears the category and
                    // leaves add mode.
                    selectedCategory = "";
                    isAddingCategory = false;
                    return true;
                }
            }
        }

        if (mouseX >= cX && mouseX < cX + cW && mouseY >= cY && mouseY < cY + cH) {
            List<String> catList = new ArrayList<>();
            catList.add("");
            if (!selectedFile.isEmpty()) {
                catList.addAll(KubeJSFileManager.getCategoriesForFile(selectedFile));
            }
            for (int i = 0; i < catList.size(); i++) {
                int rowY = cY + 2 + i * 20 - catScrollOffset;
                if (mouseY >= rowY && mouseY < rowY + 18) {
                    selectedCategory = catList.get(i);
                    return true;
                }
            }
        }

        int btnW = 84;
        int btnH = 20;
        int cancelX = x + 14;
        int applyX = x + width - 14 - btnW;
        int btnY = y + height - 28;

        if (mouseX >= cancelX && mouseX < cancelX + btnW && mouseY >= btnY && mouseY < btnY + btnH) {
            onCancel.run();
            return true;
        }

        if (mouseX >= applyX && mouseX < applyX + btnW && mouseY >= btnY && mouseY < btnY + btnH) {
            submit();
            return true;
        }

        // Returns true even when nothing was hit, so a click anywhere is consumed and never
        // reaches the screen underneath.
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int fX = x + 10;
        int fY = y + 44;
        int fW = 110;
        int fH = 124;
        if (mouseX >= fX && mouseX < fX + fW && mouseY >= fY && mouseY < fY + fH) {
            // Each scroll unit moves 16 px; a positive scrollY lowers the offset, and the result
            // is clamped at zero.
            fileScrollOffset = Math.max(0, fileScrollOffset - (int)(scrollY * 16));
            return true;
        }

        int cX = x + 126;
        int cY = y + 44;
        int cW = 118;
        int cH = 94;
        if (mouseX >= cX && mouseX < cX + cW && mouseY >= cY && mouseY < cY + cH) {
            catScrollOffset = Math.max(0, catScrollOffset - (int)(scrollY * 16));
            return true;
        }
        // Returns false outside both lists so the caller may handle the scroll itself.
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // GLFW key codes: 256 is Escape, and 257 and 335 are Enter and keypad Enter. While adding,
        // Escape leaves add mode only, so it takes a second Escape to cancel the modal.
        if (keyCode == 256) {
            if (isAddingCategory) {
                isAddingCategory = false;
                return true;
            }
            onCancel.run();
            return true;
        }
        if (keyCode == 257 || keyCode == 335) {
            if (isAddingCategory) {
                confirmNewCategory();
                return true;
            }
            submit();
            return true;
        }
        // Other keys reach the text box only in add mode; otherwise it is hidden and gets nothing.
        if (isAddingCategory && quickAddCatBox != null && quickAddCatBox.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        if (isAddingCategory && quickAddCatBox != null && quickAddCatBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        return false;
    }

    private void confirmNewCategory() {
        // Does nothing when the trimmed name is blank or the default file is selected, and in that
        // case add mode stays open.
        if (quickAddCatBox != null && !quickAddCatBox.getValue().trim().isEmpty() && !selectedFile.isEmpty()) {
            String newCat = quickAddCatBox.getValue().trim();
            // Create the category, select it and expand it in the file tree
            boolean created = KubeJSFileManager.createCategory(selectedFile, newCat, null);
            if (created) {
                selectedCategory = newCat;
                EditorPreferences.setScriptCategoryExpanded(selectedFile, newCat, true);
                EditorPreferences.setScriptFileExpanded(selectedFile, true);
            }
            quickAddCatBox.setValue("");
            isAddingCategory = false;
        }
    }

    private void submit() {
        // Commits a pending inline category first, so a name typed but not confirmed can still
        // become the category sent to onConfirm.
        if (isAddingCategory) {
            confirmNewCategory();
        }
        // Passes ("", "") when the user picks the default file with no category.
        onConfirm.accept(selectedFile, selectedCategory);
    }
}
