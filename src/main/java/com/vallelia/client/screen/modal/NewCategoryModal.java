/*
 * Asks for the name of a new category in a named script file and hands the trimmed name to
 * onConfirm; it creates nothing itself. init centres the dialog and creates and focuses the text
 * box, and render, mouseClicked, keyPressed and charTyped must all follow it. Cancel and Escape
 * call onCancel. Create and Enter go through submit, which ignores blank names.
 */
package com.vallelia.client.screen.modal;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class NewCategoryModal {
    private final Font font;
    private final String targetFileName;
    private final Consumer<String> onConfirm;
    private final Runnable onCancel;

    private EditBox categoryNameBox;

    private int x;
    private int y;
    private int width;
    private int height;

    public NewCategoryModal(Font font, String targetFileName, Consumer<String> onConfirm, Runnable onCancel) {
        this.font = font;
        // The fallback name is only used in the header line that render draws.
        this.targetFileName = targetFileName != null ? targetFileName : "vanilla.js";
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.width = 190;
        this.height = 100;
    }

    public void init(int screenWidth, int screenHeight, Font font) {
        this.x = (screenWidth - width) / 2;
        this.y = (screenHeight - height) / 2;

        // The box is focused at once so typing works without a click first.
        categoryNameBox = new EditBox(font, x + 12, y + 40, width - 24, 18, Component.literal("Category Name"));
        categoryNameBox.setMaxLength(36);
        categoryNameBox.setHint(Component.literal("e.g. Wood Recipes, Ores"));
        categoryNameBox.setFocused(true);
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 600);

        guiGraphics.fill(0, 0, 4000, 4000, 0x88000000);
        guiGraphics.fill(x, y, x + width, y + height, 0xF0141622);
        guiGraphics.renderOutline(x, y, width, height, 0xFFFFAA00);

        guiGraphics.drawString(font, "§6§l📂 New Category", x + 10, y + 10, 0xFFFFFFFF);
        guiGraphics.drawString(font, "§7In Container: §b" + targetFileName, x + 12, y + 24, 0xFFE0E0E0);

        if (categoryNameBox != null) {
            categoryNameBox.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // The button geometry is repeated in mouseClicked; both copies must stay equal.
        int btnW = 72;
        int btnH = 18;
        int cancelX = x + 12;
        int createX = x + width - 12 - btnW;
        int btnY = y + height - 26;

        boolean cancelHover = mouseX >= cancelX && mouseX < cancelX + btnW && mouseY >= btnY && mouseY < btnY + btnH;
        guiGraphics.fill(cancelX, btnY, cancelX + btnW, btnY + btnH, cancelHover ? 0xFF552222 : 0xFF2A1616);
        guiGraphics.renderOutline(cancelX, btnY, btnW, btnH, cancelHover ? 0xFFFF5555 : 0xFF552A2A);
        guiGraphics.drawCenteredString(font, "Cancel", cancelX + btnW / 2, btnY + 5, 0xFFFFAAAA);

        // Create is greyed out and shows no hover while the trimmed name is blank, matching the
        // check in submit.
        boolean canCreate = categoryNameBox != null && !categoryNameBox.getValue().trim().isEmpty();
        boolean createHover = canCreate && mouseX >= createX && mouseX < createX + btnW && mouseY >= btnY && mouseY < btnY + btnH;
        guiGraphics.fill(createX, btnY, createX + btnW, btnY + btnH, canCreate ? (createHover ? 0xFF554418 : 0xFF382C10) : 0xFF181A22);
        guiGraphics.renderOutline(createX, btnY, btnW, btnH, canCreate ? (createHover ? 0xFFFFD700 : 0xFFFFAA00) : 0xFF2A2D3C);
        guiGraphics.drawCenteredString(font, "§6Create", createX + btnW / 2, btnY + 5, canCreate ? 0xFFFFAA00 : 0xFF666677);

        guiGraphics.pose().popPose();
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The text box gets the first chance at a click, so clicks inside it place the cursor
        // rather than reaching the buttons.
        if (categoryNameBox != null && categoryNameBox.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        int btnW = 72;
        int btnH = 18;
        int cancelX = x + 12;
        int createX = x + width - 12 - btnW;
        int btnY = y + height - 26;

        if (mouseX >= cancelX && mouseX < cancelX + btnW && mouseY >= btnY && mouseY < btnY + btnH) {
            onCancel.run();
            return true;
        }
        if (mouseX >= createX && mouseX < createX + btnW && mouseY >= btnY && mouseY < btnY + btnH) {
            submit();
            return true;
        }
        // Every click is consumed, keeping input from reaching the screen behind the modal.
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // GLFW codes: 256 is Escape, and 257 and 335 are Enter and keypad Enter.
        if (keyCode == 256) {
            onCancel.run();
            return true;
        }
        if (keyCode == 257 || keyCode == 335) {
            submit();
            return true;
        }
        if (categoryNameBox != null && categoryNameBox.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        if (categoryNameBox != null && categoryNameBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        return false;
    }

    private void submit() {
        // A blank name makes no callback, so the modal stays open; the name is trimmed once for
        // the check and again for the value passed on.
        if (categoryNameBox != null && !categoryNameBox.getValue().trim().isEmpty()) {
            onConfirm.accept(categoryNameBox.getValue().trim());
        }
    }
}
