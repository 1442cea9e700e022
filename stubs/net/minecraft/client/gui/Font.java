// Stand-in for Minecraft's net.minecraft.client.gui.Font: measures text at a fixed 6 px per character (formatting codes take none).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') i++;
            else width += CHAR_WIDTH;
        }
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    // The longest start of text that fits in maxWidth.
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') {
                i++;
                continue;
            }
            width += CHAR_WIDTH;
            if (width > maxWidth) return text.substring(0, i);
        }
        return text;
    }
}
