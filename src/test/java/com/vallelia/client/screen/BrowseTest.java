package com.vallelia.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.vallelia.EditorDriver;
import com.vallelia.data.EditorRecipeModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: the recipe list of the editor, as a player browses it (rows are read by clicking them into the studio). */
class BrowseTest {
    static final String STICK = "minecraft:stick", PLANKS = "minecraft:oak_planks",
            SMELT = "minecraft:iron_ingot_from_smelting_raw_iron", BLAST = "minecraft:iron_ingot_from_blasting_raw_iron";

    EditorDriver d;
    KubeJSEditorScreen s;
    int x, listY; // x: inside the list; listY: the list's first row, under the search box, tabs and action buttons (renderRecipeList)

    @BeforeEach
    void openWithThreeCustomRecipes(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/vallelia_recipes.json"), new Gson().toJson(List.of(
                new EditorRecipeModel("custom:gems", "crafting", false, false, "minecraft:diamond", 2, List.of("minecraft:coal"), "", 0, 0f),
                new EditorRecipeModel("custom:gold", "smelting", false, false, "minecraft:iron_ingot", 1, List.of("minecraft:raw_iron"), "", 200, 1f),
                new EditorRecipeModel("custom:dust", "crafting", false, false, "minecraft:redstone", 1, List.of("minecraft:stone"), "", 0, 0f))));
        d = new EditorDriver(dir);
        s = d.openEditor();
        x = s.getLeftPos() + 30;
        listY = s.getTopPos() + 82;
    }

    /** The ids of the rows shown from y0 to the list's bottom: each row is clicked and the studio's id box read. */
    List<String> rows(int y0) {
        List<String> ids = new ArrayList<>();
        // Rows are 26 px high and clicked 12 px in; a repeated id means the click found no new
        // row, so the list is taken as ended.
        for (int y = y0 + 12; y < listY + s.getImageHeight() - 88; y += 26) {
            d.click(x, y);
            if (ids.contains(d.editedRecipeId())) break;
            ids.add(d.editedRecipeId());
        }
        return ids;
    }

    @Test
    void theTabsTheMachineFilterAndScrollingShowTheGameAndCustomRecipes() {
        d.click(x, listY + 2 + 22 + 20 + 9); // Tree tab: the Vanilla section's second machine, the Furnace
        assertEquals(List.of("custom:gold", SMELT), rows(listY + 22)); // under the "◀ Back" header
        assertEquals("smelting", s.getRecipeType());

        d.click(x, listY + 10); // ◀ Back to the tree, then the All tab: the custom recipes, then the game's
        d.click(d.widget("All"));
        assertEquals(List.of("custom:gems", "custom:gold", "custom:dust", STICK, PLANKS, SMELT), rows(listY));
        d.scroll(x, listY + 50, -1);
        d.scroll(x, listY + 50, -1); // 2 x 18 px: the seventh row comes into view at the bottom
        // The seventh row's top is 6 * 26 = 156 px below listY, raised 36 px by the two scrolls;
        // +12 reaches its middle.
        d.click(x, listY + 6 * 26 - 36 + 12);
        assertEquals(BLAST, d.editedRecipeId());

        d.click(d.widget("Containers")); // the saved custom recipes only, under the default.kje header
        assertEquals(List.of("custom:gems", "custom:gold", "custom:dust"), rows(listY + 20));
    }

    @Test
    void theArrowsStepThroughTheVariantsOfOneOutputInItsMachine() {
        d.click(d.widget("All"));
        d.click(x, listY + 26 + 12); // custom:gold smelts iron ingots, as the game's SMELT does; BLAST is another machine
        d.click(d.widget("▶"));
        assertEquals(SMELT, d.editedRecipeId());
        // With only two variants, a second ▶ wraps back to the first.
        d.click(d.widget("▶"));
        assertEquals("custom:gold", d.editedRecipeId());
        d.click(d.widget("◀"));
        assertEquals(SMELT, d.editedRecipeId());
    }

    @Test
    void theSearchNarrowsByOutputOrByInput() {
        d.click(s.getLeftPos() + 10, s.getTopPos() + 33);
        d.type("planks");
        assertEquals(List.of(PLANKS), rows(listY));
        d.click(d.widget("Out"));
        assertEquals(List.of(STICK, PLANKS), rows(listY)); // the stick is made of planks
        d.click(s.getLeftPos() + 10, s.getTopPos() + 33);
        d.key(269); // End, then back over "planks"
        // Six backspaces, one per letter of "planks".
        for (int i = 0; i < 6; i++) d.key(259);
        d.type("raw iron");
        assertEquals(List.of("custom:gold", SMELT, BLAST), rows(listY));
    }
}
