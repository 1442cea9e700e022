/*
 * Shows a centered card where the user names a new container and then confirms or cancels. init
 * centers the card and builds the text box; render draws a dimmed overlay, the card, a filename
 * preview and two buttons; the input methods send each click or key to the box, to the cancel
 * callback or to submit. Until init runs the box is null, so render and input skip it and submit
 * does nothing. The confirm callback gets the trimmed text as typed, not the previewed name.
 */
package com.vallelia.client.screen.modal;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Modal Card kecil untuk memberi nama container baru.
 * Ultra-compact: hanya 1 EditBox + tombol Create/Cancel.
 *
 * Preview nama file memakai ekstensi .kje (akhiran .js dibuang).
 */
public class NewFileModal {

    private final Font font;
    private final Consumer<String> onConfirm;
    private final Runnable onCancel;

    private EditBox fileNameBox;

    private int x, y;
    private int width, height;

    public NewFileModal(Font font, Consumer<String> onConfirm, Runnable onCancel) {
        this.font       = font;
        this.onConfirm  = onConfirm;
        this.onCancel   = onCancel;
        this.width      = 180;
        this.height     = 95;
    }

    // ─── Init ────────────────────────────────────────────────────────────────

    public void init(int screenWidth, int screenHeight, Font font) {
        // Centers by integer division, so a 400 by 240 screen puts the 180 by 95 card at x 110, y
        // 72.
        this.x = (screenWidth - width) / 2;
        this.y = (screenHeight - height) / 2;

        // The box is built with the font passed to init, while the labels in render use the
        // constructor font.
        fileNameBox = new EditBox(font, x + 12, y + 36, width - 24, 18,
                Component.literal("File Name"));
        fileNameBox.setMaxLength(32);
        fileNameBox.setHint(Component.literal("e.g. vanilla, create_mod"));
        fileNameBox.setFocused(true);
    }

    // ─── Render ──────────────────────────────────────────────────────────────

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Paired with popPose at the end of render, so the z lift of 600 applies only to this card
        // and not to later drawing.
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 600);

        // Overlay gelap
        guiGraphics.fill(0, 0, 4000, 4000, 0x88000000);

        // Card background
        guiGraphics.fill(x, y, x + width, y + height, 0xF0141622);
        guiGraphics.renderOutline(x, y, width, height, 0xFF00E5FF);

        // Header
        guiGraphics.drawString(font, "§b§l📦 New Container", x + 10, y + 10, 0xFFFFFFFF);
        guiGraphics.drawString(font, "§7Enter container name:", x + 12, y + 24, 0xFFAAAAAA);

        // File name input
        if (fileNameBox != null) {
            fileNameBox.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // Preview nama file final (auto append .kje)
        String txt = fileNameBox != null ? fileNameBox.getValue().trim() : "";
        // The preview is for display only: "Vanilla.JS" is lowercased to "vanilla.js", loses ".js"
        // and is shown as "vanilla.kje", while a name already ending in ".kje" is shown unchanged.
        if (!txt.isEmpty()) {
            String preview = txt.toLowerCase();
            if (preview.endsWith(".js")) preview = preview.substring(0, preview.length()-3);
            if (!preview.endsWith(".kje")) preview = preview + ".kje";
            
            guiGraphics.drawString(font, "§8-> " + preview,
                    x + 12, y + 56, 0xFF8888AA);
        }

        // ── Tombol ─────────────────────────────────────────────────────────────
        int btnW = 68, btnH = 18;
        // mouseClicked repeats these rectangles, so any offset must change in both places; here
        // Cancel spans x+12 to x+80 and Create x+100 to x+168, both from y+69 to y+87.
        int cancelX = x + 12;
        int createX = x + width - 12 - btnW;
        int btnY    = y + height - 26;

        boolean cancelHov = mouseX >= cancelX && mouseX < cancelX + btnW && mouseY >= btnY && mouseY < btnY + btnH;
        guiGraphics.fill(cancelX, btnY, cancelX + btnW, btnY + btnH, cancelHov ? 0xFF552222 : 0xFF2A1616);
        guiGraphics.renderOutline(cancelX, btnY, btnW, btnH, cancelHov ? 0xFFFF5555 : 0xFF552A2A);
        guiGraphics.drawCenteredString(font, "Cancel", cancelX + btnW/2, btnY + 5, 0xFFFFAAAA);

        // Create is greyed out and never shows hover while the trimmed text is empty, which
        // matches the check in submit.
        boolean canCreate = fileNameBox != null && !fileNameBox.getValue().trim().isEmpty();
        boolean createHov = canCreate && mouseX >= createX && mouseX < createX + btnW && mouseY >= btnY && mouseY < btnY+btnH;
        guiGraphics.fill(createX, btnY, createX + btnW, btnY + btnH, canCreate ? (createHov ? 0xFF225533 : 0xFF143320) : 0xFF181A22);
        guiGraphics.renderOutline(createX, btnY, btnW, btnH, canCreate ? (createHov ? 0xFF00FF88 : 0xFF286640) : 0xFF2A2D3C);
        guiGraphics.drawCenteredString(font, "§aCreate", createX + btnW/2, btnY + 5, canCreate ? 0xFF00FF88 : 0xFF666677);

        guiGraphics.pose().popPose();
    }

    // ─── Input handling ──────────────────────────────────────────────────────

    public boolean mouseClicked(double mx, double my, int button) {
        // The box takes the click first, so clicking it moves the cursor without the button tests
        // below running.
        if (fileNameBox != null && fileNameBox.mouseClicked(mx, my, button)) return true;

        int btnW = 68, btnH = 18;
        int cancelX = x + 12;
        int createX = x + width - 12 - btnW;
        int btnY    = y + height - 26;

        if (mx >= cancelX && mx < cancelX + btnW && my >= btnY && my < btnY + btnH) {
            onCancel.run();
            return true;
        }
        if (mx >= createX && mx < createX + btnW && my >= btnY && my < btnY + btnH) {
            submit();
            return true;
        }
        // Every other click, inside or outside the card, is swallowed so nothing behind the modal
        // reacts.
        return true; // always consume
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape and Enter are caught before the box sees them; other keys go to the box, and
        // false tells the caller the key went unused.
        if (keyCode == 256) { onCancel.run(); return true; } // ESC
        if (keyCode == 257 || keyCode == 335) { submit(); return true; } // Enter
        if (fileNameBox != null && fileNameBox.keyPressed(keyCode, scanCode, modifiers)) return true;
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        if (fileNameBox != null && fileNameBox.charTyped(codePoint, modifiers)) return true;
        return false;
    }

    private void submit() {
        // Whitespace-only names are refused; the name passed on is trimmed but keeps its original
        // case and any extension.
        if (fileNameBox != null && !fileNameBox.getValue().trim().isEmpty()) {
            onConfirm.accept(fileNameBox.getValue().trim());
        }
    }
}
