package com.vallelia;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.vallelia.client.screen.KubeJSEditorScreen;

import example.ExampleHost;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;

/** Drives the example host and its open editor as a player does: commands, clicks, typing, keys, frames. */
public class EditorDriver {
    public final ExampleHost host;

    public EditorDriver(Path gameDir, String... mods) {
        host = new ExampleHost(gameDir, List.of(mods.length == 0 ? new String[]{"kubejs", "jei"} : mods));
    }

    public KubeJSEditorScreen openEditor() {
        host.run("vallelia");
        KubeJSEditorScreen screen = (KubeJSEditorScreen) host.minecraft.screen;
        assertNotNull(screen);
        frame(0, 0);
        return screen;
    }

    public KubeJSEditorScreen screen() {
        return (KubeJSEditorScreen) host.minecraft.screen;
    }

    /** One rendered frame with the mouse at (x, y), as the game draws between events. */
    public void frame(double x, double y) {
        screen().render(new GuiGraphics(host.minecraft), (int) x, (int) y, 0);
    }

    public void click(double x, double y) {
        frame(x, y);
        screen().mouseClicked(x, y, 0);
        screen().mouseReleased(x, y, 0);
        frame(x, y);
    }

    public void click(AbstractWidget widget) {
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    /** The visible widget whose label contains the text. */
    public AbstractWidget widget(String label) {
        for (GuiEventListener child : screen().children()) {
            if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().contains(label)) return w;
        }
        throw new AssertionError("No visible widget labelled '" + label + "'");
    }

    public void type(String text) {
        for (char c : text.toCharArray()) screen().charTyped(c, 0);
        frame(0, 0);
    }

    public void key(int keyCode) {
        screen().keyPressed(keyCode, 0, 0);
        frame(0, 0);
    }
}
