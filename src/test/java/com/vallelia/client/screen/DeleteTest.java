package com.vallelia.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.vallelia.EditorDriver;
import com.vallelia.container.KJEDecoder;
import com.vallelia.container.RecipeIR;
import com.vallelia.data.EditorRecipeModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: the studio's Delete button asks first; "Yes, Delete" drops a custom recipe or removes a game one. */
class DeleteTest {
    Path dir;
    EditorDriver d;
    KubeJSEditorScreen s;

    @BeforeEach
    void openOnTheAllTab(@TempDir Path dir) throws Exception {
        this.dir = dir;
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/vallelia_recipes.json"), new Gson().toJson(List.of(
                new EditorRecipeModel("custom:gems", "crafting", false, false, "minecraft:diamond", 2, List.of("minecraft:coal"), "", 0, 0f))));
        d = new EditorDriver(dir);
        s = d.openEditor();
        d.click(d.widget("All"));
    }

    /** Loads the list's row into the studio, presses Delete, checks nothing went yet, then confirms. */
    void deleteRow(int row, String id) throws Exception {
        // Rows are 26 px apart from 82 px below the top, clicked 12 px into the row.
        d.click(s.getLeftPos() + 30, s.getTopPos() + 82 + row * 26 + 12);
        assertEquals(id, d.editedRecipeId());
        // Read before Delete, to show the first click changes nothing.
        String json = Files.readString(dir.resolve("config/vallelia_recipes.json"));
        d.click(d.widget("Delete"));
        // No message and an unchanged file: Delete alone only opens the confirmation.
        assertEquals(List.of(), d.host.newMessages());
        assertEquals(json, Files.readString(dir.resolve("config/vallelia_recipes.json")));
        d.click(d.widget("Yes, Delete"));
        assertEquals(List.of("Recipe " + id + " deleted"), d.host.newMessages());
    }

    List<RecipeIR> kje(String name) {
        return KJEDecoder.decodeFromFile(dir.resolve("kubejs/data/vallelia/" + name));
    }

    @Test
    void aCustomRecipeIsDroppedFromTheSavedRecipes() throws Exception {
        deleteRow(0, "custom:gems");
        // The config keeps an empty array rather than being removed.
        assertEquals("[]", Files.readString(dir.resolve("config/vallelia_recipes.json")));
        assertEquals(List.of(), kje("kjs_editor_recipes.kje"));
        d.click(s.getLeftPos() + 30, s.getTopPos() + 82 + 12); // the list's first row is now the game's stick
        assertEquals("minecraft:stick", d.editedRecipeId());
    }

    @Test
    void aGameRecipeBecomesARemovalThatKubeJSApplies() throws Exception {
        deleteRow(1, "minecraft:stick");
        // A game recipe is not in the config to drop, so it becomes an entry in
        // removed_recipes.kje.
        RecipeIR removal = kje("removed_recipes.kje").get(0);
        assertEquals("minecraft:stick", removal.id);
        assertTrue(removal.isRemoved);
        d.key(256); // ESC: the reload prompt stays open over the editor, as after a save
        assertEquals(s, d.host.minecraft.screen);
        s.keyPressed(257, 0, 0); // Enter: reload and exit (no frame follows: the editor is closed)
        assertEquals(null, d.host.minecraft.screen);
        assertEquals(List.of("§a[KubeJS Editor] Scripts & recipes reloaded successfully!"), d.host.newMessages());
        // The reload actually applied the removal to the stick.
        assertEquals(List.of("minecraft:stick"), d.host.lastRecipeEvent.removedRecipes.stream().map(r -> r.id.toString()).toList());
    }

    @Test
    void aRemovedGameRecipeSavedAnewLoadsAndLeavesNoRemovalContainer() throws Exception {
        deleteRow(1, "minecraft:stick");
        d.click(s.getLeftPos() + 30, s.getTopPos() + 82 + 26 + 12); // oak planks, saved again as a stick recipe
        d.retype(s.getStudioLeft() + 6, s.getTopPos() + 24, "minecraft:stick");
        d.click(d.widget("Save")); // the save replaces the removal, the only one
        assertEquals(List.of("Recipe minecraft:stick saved"), d.host.newMessages());
        // With its only removal gone, the container file is deleted instead of left empty.
        assertFalse(Files.exists(dir.resolve("kubejs/data/vallelia/removed_recipes.kje")));
        assertTrue(d.loadedByKubeJS().containsKey("minecraft:stick"));
    }
}
