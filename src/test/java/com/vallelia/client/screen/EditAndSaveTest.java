/*
 * Drives the editor's studio as a player would: it loads or creates a recipe, changes counts,
 * tags, machine types, timings and fluids, presses Save, and then follows the recipe through the
 * server's config file, the .kje container and the JSON that KubeJS loads. Each test calls open
 * once before using d or s, and it may pass the mods the host should load. Screen positions are
 * computed from the screen's left, top and studio offsets, so they follow any change in the
 * layout's size.
 */
package com.vallelia.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallelia.EditorDriver;
import com.vallelia.data.EditorRecipeModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: a recipe is edited or made in the studio, saved with the Save button, written by the server and synced back. */
class EditAndSaveTest {
    /**
     * JUnit gives each test a fresh temporary directory, so each test starts without saved recipes
     * unless it writes a config itself.
     */
    @TempDir
    Path dir;
    EditorDriver d;
    KubeJSEditorScreen s;

    /**
     * Called with no mods, the driver loads kubejs and jei by default; the Create tests also pass
     * create and kubejs_create.
     */
    void open(String... mods) {
        d = new EditorDriver(dir, mods);
        s = d.openEditor();
    }

    /**
     * The list's first row begins 82 px below the top of the screen.
     */
    int listY() { return s.getTopPos() + 82; }

    int listX() { return s.getLeftPos() + 30; }

    @Test
    void aGameRecipeGetsANewCountAndATagThenIsSavedSyncedAndLoaded() throws Exception {
        open();
        d.click(s.getLeftPos() + 10, s.getTopPos() + 33);
        d.type("stick");
        // The first row after searching "stick" is the game's stick recipe.
        d.click(listX(), listY() + 12);
        assertEquals("minecraft:stick", d.editedRecipeId());

        Rect2i out = s.getOutputItemSlotArea(); // the count box sits under the output slot
        // The count box is found just under the output slot and retyped from 1 to 8.
        d.retype(out.getX() + 2, out.getY() + out.getHeight() + 8, "8");
        d.click(s.getInputSlotArea(0)); // an empty hand on a slot opens the ingredient modal
        // The ingredient modal is 320 by 220 px and centred on the whole screen, so its corner
        // comes from the screen's width and height rather than from the editor's left edge.
        int mx = (s.width - 320) / 2, my = (s.height - 220) / 2;
        d.click(mx + 60, my + 36); // "# Tag Mode" tab
        d.type("iron");
        d.click(mx + 30, my + 68 + 9); // the first tag found
        d.click(mx + 50, my + 220 - 26 + 9); // Apply
        // Slot 0 shows an iron ingot to stand for the chosen tag, while the saved model keeps the
        // tag text.
        assertEquals(Items.IRON_INGOT, s.getGridSlot(0).getItem());
        d.click(d.widget("Save"));

        assertEquals(List.of("Recipe minecraft:stick saved"), d.host.newMessages());
        EditorRecipeModel saved = d.savedRecipes().get(0);
        assertEquals(8, saved.getOutputCount());
        assertEquals("#c:ingots/iron", saved.getSlot(0));
        // The empty slots are filtered out, which leaves the new tag and the planks the game's
        // stick recipe already used.
        assertEquals(List.of("#c:ingots/iron", "minecraft:oak_planks"), d.inKje("minecraft:stick").inputs.stream().filter(i -> !i.isEmpty()).toList());
        d.click(listX(), listY() + 12); // the list's stick is now the synced, saved one
        assertEquals("8", d.box(out.getX() + 2, out.getY() + out.getHeight() + 8).getValue());
        assertEquals(Items.IRON_INGOT, s.getGridSlot(0).getItem());
        String json = d.loadedByKubeJS().get("minecraft:stick");
        assertTrue(json.contains("\"type\":\"minecraft:crafting_shaped\"") && json.contains("c:ingots/iron") && json.contains("\"count\":8"), json);
        // Saving over a game recipe also records that game recipe as removed, so KubeJS swaps the
        // game's version for the saved one.
        assertTrue(d.host.lastRecipeEvent.removedRecipes.stream().anyMatch(r -> r.id.toString().equals("minecraft:stick")));
    }

    @Test
    void aSaveLeavesAnUnreadableRecipeFileAsItWas() throws Exception {
        Path recipes = dir.resolve("config/vallelia_recipes.json");
        Files.createDirectories(recipes.getParent());
        // The config is cut off in the middle of its JSON, so it cannot be parsed.
        Files.writeString(recipes, "[{\"id\": \"custom:gems\""); // cut short, as by a crash while it was written
        open();
        d.click(s.getLeftPos() + 10, s.getTopPos() + 33);
        d.type("stick");
        d.click(listX(), listY() + 12);
        d.click(d.widget("Save"));
        // The save sends no reply and leaves the unreadable file byte for byte as it was.
        assertEquals(List.of(), d.host.newMessages());
        assertEquals("[{\"id\": \"custom:gems\"", Files.readString(recipes));
    }

    @Test
    void aNewSmeltingRecipeKeepsItsCookTimeAndExperience() throws Exception {
        open();
        d.click(d.widget("Recipe")); // a new crafting recipe, then "+ Type": its machine search finds the Furnace
        d.click(d.widget("+ Type"));
        // The machine modal is 204 by 180 px and centred inside the studio; its search box is at
        // (+20, +24).
        int mx = s.getStudioLeft() + (s.getStudioWidth() - 204) / 2, my = s.getTopPos() + (s.getImageHeight() - 180) / 2;
        d.click(mx + 20, my + 24);
        d.type("smelt");
        // The y offset 36 + 2 + 17 + 10 = 65 points at the first machine under the first section's
        // header.
        d.click(mx + 20, my + 36 + 2 + 17 + 10); // the first machine under its section's header
        assertEquals("smelting", s.getRecipeType());
        // drop returns true only when a ghost target at the slot took the item.
        assertTrue(d.drop(Items.COBBLESTONE, s.getInputSlotArea(0)));
        assertTrue(d.drop(Items.STONE, s.getOutputItemSlotArea()));
        int cardX = s.getStudioLeft() + 4, bottom = s.getTopPos() + s.getImageHeight();
        // The tick box sits 44 px above the bottom of the screen; 160 ticks end up both in the
        // model and in the container's processingTime.
        d.retype(cardX + 8 + 28 + 4, bottom - 44 + 4, "160"); // the duration widget's tick box
        d.retype(cardX + 80 + 4, s.getTopPos() + 38 + 42 + 4, "0.5"); // the XP box
        d.retype(s.getStudioLeft() + 6, s.getTopPos() + 24, "custom:stone");
        d.click(d.widget("Save"));

        assertEquals(List.of("Recipe custom:stone saved"), d.host.newMessages());
        EditorRecipeModel saved = d.savedRecipes().get(0);
        assertEquals("smelting", saved.getType());
        assertEquals(160, saved.getCookingTime());
        assertEquals(0.5f, saved.getExperience());
        assertEquals(160, d.inKje("custom:stone").processingTime);
        String json = d.loadedByKubeJS().get("custom:stone");
        assertTrue(json.contains("\"type\":\"minecraft:smelting\"") && json.contains("160") && json.contains("0.5") && json.contains("minecraft:cobblestone"), json);
    }

    @Test
    void aNewSequencedAssemblyIsSavedWhenCreateIsLoaded() throws Exception {
        // The two Create items are registered before the host starts, so the editor can find them.
        Item mechanism = Registry.register(BuiltInRegistries.ITEM, "create:precision_mechanism", new Item());
        Registry.register(BuiltInRegistries.ITEM, "create:cogwheel", new Item());
        open("kubejs", "jei", "create", "kubejs_create");
        d.click(listX(), listY() + 10); // fold the Vanilla section, unfold Create's, and scroll to its end
        d.click(listX(), listY() + 24 + 10);
        // Seven wheel steps down scroll the list by 122 px in all.
        for (int i = 0; i < 7; i++) d.scroll(listX(), listY() + 50, -1);
        // The rows are 20 px high below a 46 px header, so the tenth machine sits at 46 + 9 * 20 -
        // 122 + 9 = 113 px below listY.
        d.click(listX(), listY() + 46 + 9 * 20 - 122 + 9); // its tenth machine, at the bottom: 122 px scrolled
        d.click(d.widget("Recipe"));
        assertEquals("create:sequenced_assembly", s.getRecipeType());
        assertTrue(d.drop(Items.GOLD_INGOT, s.getInputSlotArea(0)));
        assertTrue(d.drop(mechanism, s.getOutputItemSlotArea()));
        d.retype(s.getStudioLeft() + 4 + 104 + 4, s.getTopPos() + 40 + 2 + 4, "3"); // the loops box
        d.retype(s.getStudioLeft() + 6, s.getTopPos() + 24, "custom:mechanism");
        d.click(d.widget("Save"));

        assertEquals(List.of("Recipe custom:mechanism saved"), d.host.newMessages());
        EditorRecipeModel saved = d.savedRecipes().get(0);
        assertEquals("create:sequenced_assembly", saved.getType());
        // The test never sets these two sequence steps, yet the saved model holds them, and the
        // loaded JSON is checked below for the cogwheel.
        assertEquals(List.of("deploying:create:cogwheel", "pressing:"), saved.getSequenceSteps());
        assertEquals(3, d.inKje("custom:mechanism").loops);
        String json = d.loadedByKubeJS().get("custom:mechanism");
        assertTrue(json.contains("\"type\":\"create:sequenced_assembly\"") && json.contains("\"loops\":3") && json.contains("create:precision_mechanism")
                && json.contains("create:cogwheel"), json);
    }

    @Test
    void aMixingRecipeGetsItsOutputFluidFromThePickersSearch() throws Exception {
        open("kubejs", "jei", "create", "kubejs_create");
        d.click(d.widget("Recipe"));
        d.chooseType("create:mixing");
        assertTrue(d.drop(Items.COBBLESTONE, s.getInputSlotArea(0)));
        d.click(d.widget("OUT ("));
        // The output modal is 250 by 220 px and centred on the editor, and its Fluid 1 slot opens
        // the fluid picker.
        int ox = s.getLeftPos() + (s.getImageWidth() - 250) / 2, oy = s.getTopPos() + (s.getImageHeight() - 220) / 2;
        d.click(ox + 8 + 9, oy + 138 + 12 + 9); // the output modal's Fluid 1 slot opens the picker
        int px = s.getStudioLeft() + (s.getStudioWidth() - 196) / 2, py = s.getTopPos() + (s.getImageHeight() - 180) / 2;
        d.click(px + 20, py + 18 + 7); // its search box
        // The full id is typed because a search for "lava" alone lists Flowing Lava first.
        d.type("minecraft:lava"); // "lava" alone lists Flowing Lava first
        d.click(px + 20, py + 36 + 2 + 10); // the first fluid listed
        // The Done button is 64 px in from the modal's right edge, so clicking at x + 29 hits its
        // middle.
        d.click(ox + 250 - 64 + 29, oy + 220 - 24 + 9); // Done
        d.retype(s.getStudioLeft() + 6, s.getTopPos() + 24, "custom:lava");
        d.click(d.widget("Save"));

        assertEquals(List.of("Recipe custom:lava saved"), d.host.newMessages());
        assertEquals("minecraft:lava", d.savedRecipes().get(0).getOutputFluidId());
        assertEquals("minecraft:lava", d.inKje("custom:lava").outputFluids.get(0).fluid);
        String json = d.loadedByKubeJS().get("custom:lava");
        assertTrue(json.contains("\"type\":\"create:mixing\"") && json.contains("minecraft:lava") && json.contains("minecraft:cobblestone"), json);
    }

    @Test
    void aSaveWithoutOutputOrIngredientSendsNothing() throws Exception {
        open();
        d.click(d.widget("Recipe"));
        // This first save has neither output nor ingredient, and the save after it has only an
        // output. Neither sends anything, so there is no message and no config file.
        d.click(d.widget("Save"));
        assertTrue(d.drop(Items.STONE, s.getOutputItemSlotArea()));
        d.click(d.widget("Save"));
        assertEquals(List.of(), d.host.newMessages());
        assertFalse(Files.exists(dir.resolve("config/vallelia_recipes.json")));

        assertTrue(d.drop(Items.COBBLESTONE, s.getInputSlotArea(4)));
        d.click(d.widget("Save"));
        // The id box was left empty, and the saved id is built from the output item and the type:
        // minecraft:stone and crafting give custom:minecraft_stone_crafting.
        assertEquals(List.of("Recipe custom:minecraft_stone_crafting saved"), d.host.newMessages());
    }
}
