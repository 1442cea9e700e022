package com.vallelia;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallelia.client.screen.KubeJSEditorScreen;
import com.vallelia.container.KJEDecoder;
import com.vallelia.container.RecipeIR;
import com.vallelia.data.EditorRecipeModel;

import example.ExampleHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Drives the example host and its open editor as a player does: commands, clicks, typing, keys, frames. */
public class EditorDriver {
    public final ExampleHost host;

    public EditorDriver(Path gameDir, String... mods) {
        // With no mods named, the host starts with KubeJS and JEI, the set most tests need.
        host = new ExampleHost(gameDir, List.of(mods.length == 0 ? new String[]{"kubejs", "jei"} : mods));
    }

    public KubeJSEditorScreen openEditor() {
        host.run("vallelia");
        KubeJSEditorScreen screen = (KubeJSEditorScreen) host.minecraft.screen;
        assertNotNull(screen);
        // One frame before returning, so the screen has drawn once, as in game, before the first
        // input.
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
        // A frame at the point first, as the game draws when the mouse arrives there, and one
        // after release so the click's result is drawn.
        frame(x, y);
        screen().mouseClicked(x, y, 0);
        screen().mouseReleased(x, y, 0);
        frame(x, y);
    }

    public void click(AbstractWidget widget) {
        // Half pixels are kept: a widget at x 100 and 21 wide is clicked at 110.5.
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    /** A click in the middle of the area, as on a slot. */
    public void click(Rect2i area) {
        click(area.getX() + area.getWidth() / 2.0, area.getY() + area.getHeight() / 2.0);
    }

    /** The visible widget whose label contains the text. */
    public AbstractWidget widget(String label) {
        for (GuiEventListener child : screen().children()) {
            // Only visible widgets count, the first in children() order wins, and the label need
            // only contain the text, so a short label can match a longer one.
            if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().contains(label)) return w;
        }
        throw new AssertionError("No visible widget labelled '" + label + "'");
    }

    /** The visible text box under the point. */
    public EditBox box(double x, double y) {
        for (GuiEventListener child : screen().children()) {
            if (child instanceof EditBox b && b.visible && b.isMouseOver(x, y)) return b;
        }
        throw new AssertionError("No visible text box at " + x + "," + y);
    }

    /** The id in the studio's recipe-id box, which shows the recipe being edited. */
    public String editedRecipeId() {
        // The id box is found by position: 5 px right of the studio's left edge and 22 px below
        // the screen's top.
        return box(screen().getStudioLeft() + 5, screen().getTopPos() + 22).getValue();
    }

    /** Presses at (x0, y0), moves to (x1, y1) with the button held, the game drawing between moves, and lets go there. */
    public void drag(double x0, double y0, double x1, double y1) {
        frame(x0, y0);
        screen().mouseClicked(x0, y0, 0);
        // Four equal steps, each with a quarter of the whole move as its delta: from x 0 to 40 the
        // moves land on 10, 20, 30 and 40 with dx 10.
        for (int i = 1; i <= 4; i++) {
            double x = x0 + (x1 - x0) * i / 4, y = y0 + (y1 - y0) * i / 4;
            screen().mouseDragged(x, y, 0, (x1 - x0) / 4, (y1 - y0) / 4);
            frame(x, y);
        }
        screen().mouseReleased(x1, y1, 0);
        frame(x1, y1);
    }

    /** Drops what is dragged from JEI's list at (x, y): the target there (as the plugin's ghost handler says) takes it. */
    public boolean jeiDrop(Object ingredient, double x, double y) {
        KubeJSEditorScreen s = screen();
        // orElseThrow fails the test if JEI has no ghost handler for this screen.
        var handler = host.jei.getGhostIngredientHandler(s).orElseThrow();
        var target = handler.getTargetsTyped(s, new mezz.jei.library.ingredients.TypedIngredient<>(ingredient), false).stream()
                .filter(t -> t.getArea().contains((int) x, (int) y)).findFirst();
        target.ifPresent(t -> t.accept(ingredient));
        handler.onComplete();
        frame(x, y);
        return target.isPresent();
    }

    /** Drops the ingredient (an Item as its stack) from JEI's list just inside the area's top-left corner: whether a target took it. */
    public boolean drop(Object ingredient, Rect2i area) {
        // A bare Item is wrapped in a one-item stack; the point 2 px in keeps the drop inside the
        // area's edge.
        return jeiDrop(ingredient instanceof Item item ? new ItemStack(item) : ingredient, area.getX() + 2, area.getY() + 2);
    }

    /** Turns the mouse wheel at (x, y): positive is up, negative down. */
    public void scroll(double x, double y, double amount) {
        frame(x, y);
        screen().mouseScrolled(x, y, 0, amount);
        frame(x, y);
    }

    /** Picks the studio's recipe type as a player does: "+ Type", its machine search, then the first machine listed. */
    public void chooseType(String search) {
        click(widget("+ Type"));
        KubeJSEditorScreen s = screen();
        // The type modal is 204 by 180, centred in the studio; the search box is 24 px down, and
        // the first machine sits 36 + 2 + 17 + 10 = 65 px down.
        int mx = s.getStudioLeft() + (s.getStudioWidth() - 204) / 2, my = s.getTopPos() + (s.getImageHeight() - 180) / 2;
        click(mx + 20, my + 24);
        type(search);
        click(mx + 20, my + 36 + 2 + 17 + 10); // under the first section's header
    }

    public void type(String text) {
        // One charTyped per character, then a single frame after the whole text.
        for (char c : text.toCharArray()) screen().charTyped(c, 0);
        frame(0, 0);
    }

    public void key(int keyCode) {
        screen().keyPressed(keyCode, 0, 0);
        frame(0, 0);
    }

    /** Replaces the text of the box at (x, y) as a player does: click it, End, backspace over it, type. */
    public void retype(int x, int y, String text) {
        click(x, y);
        // End puts the cursor after the text, so one backspace per character, counted from the
        // box's value after the click, empties it.
        key(269);
        for (int i = box(x, y).getValue().length(); i > 0; i--) key(259);
        type(text);
    }

    /** The recipes the server saved in config/vallelia_recipes.json. */
    public List<EditorRecipeModel> savedRecipes() throws IOException {
        return new Gson().fromJson(Files.readString(host.gameDir.resolve("config/vallelia_recipes.json")), new TypeToken<List<EditorRecipeModel>>() {}.getType());
    }

    /** The recipe with the id as the server wrote it in KubeJS's .kje container. */
    public RecipeIR inKje(String id) {
        return KJEDecoder.decodeFromFile(host.gameDir.resolve("kubejs/data/vallelia/kjs_editor_recipes.kje")).stream()
                .filter(r -> r.id.equals(id)).findFirst().orElseThrow(() -> new AssertionError(id + " not in the .kje"));
    }

    /** The recipes KubeJS loads after /reload: their JSON by id. */
    public Map<String, String> loadedByKubeJS() {
        host.run("reload");
        // toMap throws on a repeated id, so two loaded recipes with one id fail the caller.
        return host.lastRecipeEvent.addedRecipes.stream().collect(Collectors.toMap(r -> r.id.toString(), r -> r.json.toString()));
    }
}
