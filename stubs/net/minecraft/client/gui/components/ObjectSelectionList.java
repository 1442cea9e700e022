// Stand-in for Minecraft's net.minecraft.client.gui.components.ObjectSelectionList (with AbstractSelectionList's part): a scrolling list of rows, one selected; clicks go to the row under the mouse.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget implements ContainerEventHandler {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private E selected;
    private E focused;
    private boolean dragging;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    @Override
    public List<E> children() { return children; }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        entry.list = this;
        return children.size() - 1;
    }

    public E getSelected() { return selected; }

    public void setSelected(E entry) { selected = entry; }

    public int getRowWidth() { return 220; }

    public int getRowLeft() { return getX() + width / 2 - getRowWidth() / 2 + 2; }

    protected int getScrollbarPosition() { return getX() + width / 2 + 124; }

    public double getScrollAmount() { return scrollAmount; }

    public void setScrollAmount(double scroll) {
        scrollAmount = Math.max(0, Math.min(getMaxScroll(), scroll));
    }

    public int getMaxScroll() { return Math.max(0, children.size() * itemHeight - (height - 4)); }

    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int half = getRowWidth() / 2;
        int center = getX() + width / 2;
        int rowY = (int) Math.floor(mouseY - getY()) + (int) scrollAmount - 4;
        int index = rowY / itemHeight;
        return mouseX < getScrollbarPosition() && mouseX >= center - half && mouseX <= center + half
                && rowY >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Unlike the game's list, rows get only left clicks here and the scrollbar cannot be
        // grabbed or dragged. A left click on no row returns false, where the game's list returns
        // true.
        if (!isValidClickButton(button) || !isMouseOver(mouseX, mouseY)) return false;
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null && entry.mouseClicked(mouseX, mouseY, button)) {
            setFocused(entry);
            setDragging(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return ContainerEventHandler.super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return ContainerEventHandler.super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return ContainerEventHandler.super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return ContainerEventHandler.super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean isDragging() { return dragging; }

    @Override
    public void setDragging(boolean dragging) { this.dragging = dragging; }

    @Override
    public E getFocused() { return focused; }

    @Override
    @SuppressWarnings("unchecked")
    public void setFocused(GuiEventListener listener) {
        focused = (E) listener;
    }

    // Lays the visible rows out and hands each its place, as the game does when drawing them.
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int left = getRowLeft();
        int rowWidth = getRowWidth() - 4;
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        for (int i = 0; i < children.size(); i++) {
            int top = getY() + 4 - (int) scrollAmount + i * itemHeight;
            if (top + itemHeight >= getY() && top <= getY() + height) {
                children.get(i).render(guiGraphics, i, top, left, rowWidth, itemHeight - 4, mouseX, mouseY, children.get(i) == hovered, partialTick);
            }
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        ObjectSelectionList<E> list;

        public abstract Component getNarration();

        public abstract void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return list != null && list.getEntryAtPosition(mouseX, mouseY) == this;
        }

        @Override
        public void setFocused(boolean focused) {}

        @Override
        public boolean isFocused() { return list != null && list.getFocused() == this; }
    }
}
