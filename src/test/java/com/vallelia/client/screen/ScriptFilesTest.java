/*
 * Exercises the Containers view end to end: two crafting recipes are seeded into the recipes JSON,
 * then a container and a category are made by typing names, recipes are moved by the move modal
 * and by dragging, and both are deleted again. Every step is checked on disk, through
 * vallelia_files.json for the tree, the preferences file for which nodes are shown open, the
 * recipes JSON for categories and the .kje files for where recipes are encoded.
 */
package com.vallelia.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.vallelia.EditorDriver;
import com.vallelia.container.KJEDecoder;
import com.vallelia.data.EditorRecipeModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptFilesTest {

    /**
     * Builds a plain crafting recipe with one oak log input and a count of 1.
     */
    static EditorRecipeModel crafting(String id, String out) {
        return new EditorRecipeModel(id, "crafting", false, false, out, 1, List.of("minecraft:oak_log"), "", 0, 0f);
    }

    static List<String> idsIn(Path kje) {
        return KJEDecoder.decodeFromFile(kje).stream().map(r -> r.id).toList();
    }

    @Test
    void containersAndCategoriesAreMadeFilledByModalAndDragAndDeleted(@TempDir Path dir) throws Exception {
        Path recipes = dir.resolve("config/vallelia_recipes.json"), files = dir.resolve("config/vallelia_files.json"),
                prefs = dir.resolve("config/kubejs_editor_preferences.json"), ores = dir.resolve("kubejs/data/vallelia/ores.kje");
        // The seed file is written before the driver starts, so the editor opens with both recipes
        // already under default.kje.
        Files.createDirectories(recipes.getParent());
        Files.writeString(recipes,
                new Gson().toJson(List.of(crafting("vallelia:a", "minecraft:stick"), crafting("vallelia:b", "minecraft:diamond"))));
        EditorDriver d = new EditorDriver(dir);
        KubeJSEditorScreen s = d.openEditor();
        d.click(d.widget("Containers"));
        int x = s.getLeftPos() + 30, del = s.getLeftPos() + 100, row = s.getTopPos() + 84; // the tree's first row: default.kje

        d.click(d.widget("+ Container"));
        d.type("Ores");
        // Key 257 submits the typed name.
        d.key(257);
        assertTrue(Files.readString(files).contains("\"ores.kje\""));
        assertTrue(Files.readString(prefs).contains("kjs_file::ores.kje")); // the new container is shown open
        String tree = Files.readString(files);
        for (String refused : List.of(".kje", "Default.KJE", "removed_recipes", "ORES")) { // sanitises to nothing, reserved, taken
            d.click(d.widget("+ Container"));
            d.type(refused);
            d.key(257);
        }
        // The tree file is unchanged, so none of the four refused names made a container.
        assertEquals(tree, Files.readString(files));

        d.click(del - 10, row + 72 + 9); // [+] on the ores.kje header, under default.kje and its two recipes
        d.type("Iron");
        d.key(257);
        // The category keeps its typed case in the tree file, while the open-node key uses the
        // lower-cased name.
        assertTrue(Files.readString(files).contains("\"Iron\"") && Files.readString(prefs).contains("kjs_cat::ores.kje::iron"));

        d.click(x, row + 20 + 12); // recipe a, then the studio's container button and the move modal
        d.click(d.widget("📦 D"));
        int mx = (s.width - 256) / 2, my = (s.height - 210) / 2;
        d.click(mx + 30, my + 46 + 20 + 9); // second container row: ores.kje
        d.click(mx + 150, my + 46 + 20 + 9); // second category row: Iron
        d.key(257);

        d.drag(x, row + 20 + 12, x, row + 46 + 9); // recipe b, now first under default.kje, onto the ores.kje header
        // Sorted because order inside the file is not part of the check; the default container is
        // written to kjs_editor_recipes.kje, which is now empty.
        assertEquals(List.of("vallelia:a", "vallelia:b"), idsIn(ores).stream().sorted().toList());
        assertTrue(idsIn(dir.resolve("kubejs/data/vallelia/kjs_editor_recipes.kje")).isEmpty());
        assertTrue(Files.readString(recipes).contains("\"Iron\"")); // recipe a's category

        d.click(del + 5, row + 34 + 20 + 9); // ✕ on the Iron header (default.kje now shows "(No recipes)")
        assertFalse(Files.readString(files).contains("Iron") || Files.readString(recipes).contains("Iron"));
        d.click(del + 5, row + 34 + 9); // ✕ on the ores.kje header
        assertFalse(Files.readString(files).contains("ores.kje") || Files.readString(recipes).contains("ores.kje"));
        // Deleting the container removes its file and sends its recipes back to the default
        // container's file.
        assertFalse(Files.exists(ores));
        assertEquals(List.of("vallelia:a", "vallelia:b"), idsIn(dir.resolve("kubejs/data/vallelia/kjs_editor_recipes.kje")).stream().sorted().toList());
    }
}
