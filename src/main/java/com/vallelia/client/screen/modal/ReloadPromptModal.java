/*
 * Asks whether to reload after saved changes, drawing a centered amber card with a command hint
 * and two buttons over a dimmed overlay. The modal holds only its position and size plus three
 * callbacks (Reload & Exit, Later, and cancel), and clicks or keys choose which one runs. init
 * must run before render or mouseClicked, since both place the card and buttons from the x and y
 * it sets.
 */
package com.vallelia.client.screen.modal;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Modal peringatan tanpa EditBox.
 * Menyarankan untuk langsung reload dan keluar editor.
 *
 * Tombol: "⚡ Reload & Exit" | "Later" | Cancel (klik area luar)
 */
public class ReloadPromptModal {

    private final Font     font;
    private final Runnable onReloadAndExit;
    private final Runnable onDismiss;    // "Later" — keep editing
    private final Runnable onCancel;

    private int x, y;
    private int width, height;

    public ReloadPromptModal(Font font, Runnable onReloadAndExit, Runnable onDismiss, Runnable onCancel) {
        this.font             = font;
        this.onReloadAndExit  = onReloadAndExit;
        this.onDismiss        = onDismiss;
        this.onCancel         = onCancel;
        // The size is fixed; init only centers it, so a 400 by 240 screen gives x 85, y 61.
        this.width            = 230;
        this.height           = 118;
    }

    public void init(int screenWidth, int screenHeight, Font font) {
        this.x = (screenWidth - width) / 2;
        this.y = (screenHeight - height) / 2;
    }

    // ─── Render ──────────────────────────────────────────────────────────────

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Paired with popPose at the end so the z lift stays confined to this card; at 700 it sits
        // above the 600 used by NewFileModal when both draw in the same frame.
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 700); // above other modals

        // Overlay gelap
        guiGraphics.fill(0, 0, 4000, 4000, 0x88000000);

        // Card background — amber border
        guiGraphics.fill(x, y, x + width, y + height, 0xF012141E);
        guiGraphics.renderOutline(x, y, width, height, 0xFFF59E0B);

        // Header
        guiGraphics.drawString(font, "§e§l⚡ Apply Changes?", x + 10, y + 10, 0xFFFFFFFF);
        guiGraphics.drawString(font, "§fYou have saved changes in your files.", x + 12, y + 26, 0xFFE0E0E0);
        guiGraphics.drawString(font, "§7Reload now to apply them in-game?", x + 12, y + 38, 0xFFAAAAAA);

        // Command hint box
        int boxY = y + 52;
        guiGraphics.fill(x + 10, boxY, x + width - 10, boxY + 22, 0xFF181B26);
        guiGraphics.renderOutline(x + 10, boxY, width - 20, 22, 0xFF2A2E3D);
        guiGraphics.drawString(font, "§8Command: §b/kubejs reload server_scripts", x + 14, boxY + 4, 0xFF55FFFF);
        guiGraphics.drawString(font, "§8(or use §7/reload§8)", x + 14, boxY + 13, 0xFF777788);

        // ── Tombol Row ────────────────────────────────────────────────────────
        int btnH   = 20;
        // This puts the 20-high row at y+90, ending 8 above the card bottom; mouseClicked repeats
        // this geometry, so both must change together.
        int btnY   = y + height - btnH - 8;

        // "Later" (kiri)
        int laterW  = 60;
        int laterX  = x + 10;
        boolean laterHover = mouseX >= laterX && mouseX < laterX+laterW && mouseY >= btnY && mouseY < btnY+btnH;
        guiGraphics.fill(laterX, btnY, laterX + laterW, btnY + btnH,  laterHover ? 0xFF353849 : 0xFF222533);
        guiGraphics.renderOutline(laterX, btnY, laterW, btnH, laterHover ? 0xFF8888AA : 0xFF44485C);
        guiGraphics.drawCenteredString(font, "Later", laterX + laterW/2, btnY + 6, laterHover ? 0xFFFFFFFF : 0xFFCCCCCC);

        // "Reload & Exit" (kanan, primary)
        int reloadW = 142;
        // With the 230 width, Later spans x+10 to x+70 and Reload & Exit spans x+78 to x+220,
        // leaving an 8-wide gap that counts as a plain card click.
        int reloadX = x + width - reloadW - 10;
        boolean reloadHover = mouseX >= reloadX && mouseX < reloadX+reloadW && mouseY >= btnY && mouseY < btnY+btnH;
        guiGraphics.fill(reloadX, btnY, reloadX + reloadW, btnY + btnH,  reloadHover ? 0xFF2A5538 : 0xFF183B24);
        guiGraphics.renderOutline(reloadX, btnY, reloadW, btnH, reloadHover ? 0xFF00FF88 : 0xFF308850);
        guiGraphics.drawCenteredString(font, "§a§l⚡ Reload & Exit", reloadX + reloadW/2, btnY + 6, reloadHover ? 0xFF55FFAA : 0xFF00FF88);

        guiGraphics.pose().popPose();
    }

    // ─── Input handling ──────────────────────────────────────────────────────

    public boolean mouseClicked(double mx, double my, int button) {
        int btnH  = 20;
        int btnY  = y + height - btnH - 8;
        int laterW = 60, laterX = x + 10;
        int reloadW = 142, reloadX = x + width - reloadW - 10;

        if (mx >= laterX && mx < laterX + laterW && my >= btnY && my < btnY + btnH) {
            onDismiss.run();
            return true;
        }
        if (mx >= reloadX && mx < reloadX + reloadW && my >= btnY && my < btnY + btnH) {
            onReloadAndExit.run();
            return true;
        }
        // Klik luar → cancel
        if (mx < x || mx > x + width || my < y || my > y + height) {
            // The outside test uses strict comparisons, so a click exactly on the right or bottom
            // edge, such as mx equal to x + width, counts as inside and does nothing.
            onCancel.run();
            return true;
        }
        // A click inside the card that misses both buttons is consumed without running any
        // callback.
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape runs the Later callback rather than cancel, so cancel is reached only by clicking
        // outside; keys other than Escape and Enter return false to the caller.
        if (keyCode == 256) { onDismiss.run(); return true; } // ESC = Later
        if (keyCode == 257 || keyCode == 335) { onReloadAndExit.run(); return true; } // Enter = Reload
        return false;
    }
}
