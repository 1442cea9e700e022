// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text field that edits its text as the game's does.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        setHighlightPos(cursorPos);
        onValueChange(text);
    }

    public String getValue() { return value; }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() - (start - end);
        if (room <= 0) return;
        String typed = filterText(text);
        if (room < typed.length()) typed = typed.substring(0, room);
        String next = new StringBuilder(value).replace(start, end, typed).toString();
        if (!filter.test(next)) return;
        value = next;
        setCursorPosition(start + typed.length());
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    private static String filterText(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) if (isAllowedChatCharacter(c)) sb.append(c);
        return sb.toString();
    }

    private static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    // Deletes count characters from the cursor (negative: backwards), or the selection if there is one.
    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int other = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(other, cursorPos);
        int end = Math.max(other, cursorPos);
        if (start == end) return;
        String next = new StringBuilder(value).delete(start, end).toString();
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start, false);
        onValueChange(value);
    }

    public void moveCursor(int delta, boolean select) {
        moveCursorTo(cursorPos + delta, select);
    }

    public void moveCursorTo(int pos, boolean select) {
        setCursorPosition(pos);
        if (!select) setHighlightPos(cursorPos);
    }

    public void moveCursorToStart(boolean select) { moveCursorTo(0, select); }

    public void moveCursorToEnd(boolean select) { moveCursorTo(value.length(), select); }

    public void setCursorPosition(int pos) { cursorPos = Math.max(0, Math.min(value.length(), pos)); }

    public void setHighlightPos(int pos) { highlightPos = Math.max(0, Math.min(value.length(), pos)); }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isVisible() || !isFocused()) return false;
        boolean shift = Screen.hasShiftDown();
        // Unlike the game's field, this stub handles no select-all, copy, cut or paste shortcuts,
        // and no Ctrl word moves or word deletes.
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> moveCursor(1, shift);
            case 263 -> moveCursor(-1, shift);
            case 268 -> moveCursorToStart(shift);
            case 269 -> moveCursorToEnd(shift);
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isVisible() || !isFocused() || !isAllowedChatCharacter(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    // A click puts the cursor under the mouse.
    @Override
    public void onClick(double mouseX, double mouseY) {
        // The 4 px inset is always subtracted, and the text is measured from its first character.
        // The game's field subtracts the inset only when bordered and counts its horizontal
        // scroll, so clicks on a scrolled field land elsewhere here.
        int offset = (int) Math.floor(mouseX) - getX() - 4;
        moveCursorTo(font.plainSubstrByWidth(value, offset).length(), Screen.hasShiftDown());
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}
}
