// Stand-in for Minecraft's net.minecraft.client.gui.components.events.AbstractContainerEventHandler: keeps the focused child and the dragging flag.
package net.minecraft.client.gui.components.events;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focused;
    private boolean dragging;

    @Override
    public final boolean isDragging() { return dragging; }

    @Override
    public final void setDragging(boolean dragging) { this.dragging = dragging; }

    @Override
    public GuiEventListener getFocused() { return focused; }

    @Override
    public void setFocused(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }
}
