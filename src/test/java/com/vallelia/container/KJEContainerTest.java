/*
 * Round-trips recipe models through KJEEncoder and KJEDecoder on disk: a shaped crafting recipe, a
 * smelting recipe and a removal are written to one .kje file and read back as RecipeIR records in
 * the same order, each checked for its opcode and fields. A second test checks that unreadable or
 * absent files yield an empty list rather than an error.
 */
package com.vallelia.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallelia.data.EditorRecipeModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KJEContainerTest {

    @Test
    void recipesOfSeveralTypesSurviveTheContainerRoundTrip(@TempDir Path dir) {
        // The grid covers the slot syntax: "#" for a tag, "Nx " for a count, "|" between
        // alternatives, and empty strings for empty cells, all nine kept in place.
        EditorRecipeModel shaped = new EditorRecipeModel("vallelia:tag_pick", "crafting", true, false, "minecraft:diamond", 3,
                List.of("#c:ingots/iron", "2x minecraft:stick", "", "", "minecraft:redstone|minecraft:coal", "", "", "", ""), "", 0, 0f);
        EditorRecipeModel smelting = new EditorRecipeModel("vallelia:cooked", "smelting", false, false, "minecraft:iron_ingot", 1,
                List.of("minecraft:raw_iron"), "", 150, 0.7f);
        // A removal needs only its id; the fourth flag marks it removed, and it has no output or
        // inputs.
        EditorRecipeModel removal = new EditorRecipeModel("minecraft:stick", "crafting", true, true, "", 1, List.of(), "", 0, 0f);

        Path file = dir.resolve("kubejs/data/vallelia/default.kje");
        assertTrue(KJEEncoder.encodeToFile(file, List.of(shaped, smelting, removal)));
        assertTrue(Files.exists(file));

        List<RecipeIR> back = KJEDecoder.decodeFromFile(file);
        assertEquals(3, back.size());

        RecipeIR s = back.get(0);
        assertEquals("vallelia:tag_pick", s.id);
        assertEquals(KJEConstants.OP_VANILLA_SHAPED, s.opcode);
        assertEquals("minecraft:diamond", s.outputItem);
        assertEquals(3, s.outputCount);
        // The nine cells come back equal, empty ones included.
        assertEquals(shaped.getGrid(), s.inputs);

        RecipeIR c = back.get(1);
        assertEquals(KJEConstants.OP_VANILLA_SMELTING, c.opcode);
        assertEquals("minecraft:raw_iron", c.inputs.get(0));
        assertEquals(150, c.processingTime);
        assertEquals(0.7f, c.experience);

        RecipeIR r = back.get(2);
        assertEquals("minecraft:stick", r.id);
        assertTrue(r.isRemoved);
        assertEquals(KJEConstants.OP_RECIPE_REMOVAL, r.opcode);
    }

    @Test
    void aFileWithoutTheMagicHeaderDecodesToNothing(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("broken.kje");
        Files.writeString(file, "not a container");
        assertTrue(KJEDecoder.decodeFromFile(file).isEmpty());
        assertTrue(KJEDecoder.decodeFromFile(dir.resolve("missing.kje")).isEmpty());
    }
}
