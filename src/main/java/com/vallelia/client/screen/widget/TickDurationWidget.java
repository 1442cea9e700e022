package com.vallelia.client.screen.widget;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Widget untuk input durasi tick (processing time / craft time / timer / dll).
 *
 * Menyimpan nilai dalam ticks, menampilkan equivalent detik.
 */
public class TickDurationWidget {

    private final Font font;

    private final EditBox editBox;
    private int x, y;
    private boolean visible = true;
    private String label = "Time:";
    private int defaultTicks = 100;

    /** Callback: dipanggil setiap kali nilai ticks berubah */
    private Consumer<Integer> onDurationChanged;

    /**
     * @param font             Font for rendering
     * @param x                X Position on screen
     * @param y                Y Position on screen
     * @param defaultTicks     Default duration in ticks (20 ticks = 1 second)
     * @param onDurationChanged Callback when duration changes (in ticks)
     */
    public TickDurationWidget(Font font, int x, int y, int defaultTicks, Consumer<Integer> onDurationChanged) {
        this.font = font;
        this.x = x;
        this.y = y;
        // A default below 1 becomes 1, so getValue() never falls back to zero or a negative.
        this.defaultTicks = Math.max(1, defaultTicks);
        this.onDurationChanged = onDurationChanged;

        // Numeric input box
        this.editBox = new EditBox(font, x + 28, y, 32, 13, Component.literal(String.valueOf(this.defaultTicks)));
        // Six digits keep the value at most 999999, so parseInt cannot overflow.
        this.editBox.setMaxLength(6);
        this.editBox.setValue(String.valueOf(this.defaultTicks));
        // Empty or non-numeric text is ignored and the callback is not called. "0" or "-5" is
        // reported as 1.
        this.editBox.setResponder(text -> {
            try {
                int val = Math.max(1, Integer.parseInt(text.trim()));
                if (this.onDurationChanged != null) {
                    this.onDurationChanged.accept(val);
                }
            } catch (Exception ignored) {}
        });
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        this.editBox.setX(x + 28);
        this.editBox.setY(y);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        this.editBox.setVisible(visible);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Set the displayed tick value directly.
     * @param ticks Value in game ticks
     */
    public void setValue(int ticks) {
        int safeTicks = Math.max(1, ticks);
        this.editBox.setValue(String.valueOf(safeTicks));
        this.editBox.setHighlightPos(0);
    }

    /**
     * Get current tick value from the box.
     * @return Duration in ticks
     */
    public int getValue() {
        try {
            String txt = this.editBox.getValue().trim();
            // Text that fails to parse gives defaultTicks. Values below 1 are raised to 1.
            return Math.max(1, Integer.parseInt(txt));
        } catch (Exception e) {
            return this.defaultTicks;
        }
    }

    /**
     * Format tick duration as readable seconds string.
     * e.g., 200 ticks -> "(10s)", 15 ticks -> "(0.75s)"
     */
    public String getFormattedSeconds() {
        int ticks = getValue();
        // 20 ticks per second, so every value is a multiple of 0.05 s and two decimals are always
        // exact.
        float sec = ticks / 20.0f;
        // Whole seconds print without decimals: 200 ticks gives "(10s)". Locale.ROOT keeps '.' as
        // the separator.
        if (sec == (long) sec) {
            return String.format(java.util.Locale.ROOT, "(%ds)", (long) sec);
        } else if (Math.abs(sec * 10 - Math.round(sec * 10)) < 0.001f) {
            return String.format(java.util.Locale.ROOT, "(%.1fs)", sec);
        } else {
            return String.format(java.util.Locale.ROOT, "(%.2fs)", sec);
        }
    }

    public EditBox getEditBox() {
        return editBox;
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        // Label
        guiGraphics.drawString(font, "§7" + label, x, y + 3, 0xFFAAAAAA);

        // The edit box itself is not rendered here; only the seconds text beside it
        String secText = "§b" + getFormattedSeconds();
        // The seconds text starts 3 px after the box: x + 28 + 32 + 3 = x + 63.
        int secX = this.editBox.getX() + this.editBox.getWidth() + 3;
        guiGraphics.drawString(font, secText, secX, y + 3, 0xFF00E5FF);
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        if (!visible) return false;
        // The hit width mirrors render(): label gap, box, 3 px gap and the seconds text. The
        // height of 14 covers the 13 px box, with inclusive edges.
        int totalW = 28 + this.editBox.getWidth() + 3 + font.width(getFormattedSeconds());
        return mouseX >= x && mouseX <= x + totalW &&
               mouseY >= y && mouseY <= y + 14;
    }

    public boolean renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!visible) return false;
        if (isMouseOver(mouseX, mouseY)) {
            // The title is always "Processing Time", whatever label is set.
            java.util.List<Component> tooltip = java.util.List.of(
                Component.literal("§eProcessing Time"),
                Component.literal("§7Duration in ticks: §f" + getValue() + " ticks"),
                Component.literal("§7Seconds equivalent: §b" + getFormattedSeconds().replace("(", "").replace(")", "")),
                Component.literal("§8(20 ticks = 1 second)")
            );
            guiGraphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
            return true;
        }
        return false;
    }
}
