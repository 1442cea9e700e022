/*
 * Drives the recipe studio through EditorDriver as a player would, with clicks, drops, wheel
 * scrolls and typing, for shapeless, stonecutter, smithing, crushing and charging recipes. Each
 * recipe is then checked at three stages: the saved EditorRecipeModel, its record in the KJE
 * container through inKje, and the JSON that loadedByKubeJS returns. Every test calls open first,
 * since d and s stay null until it runs.
 */
package com.vallelia.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallelia.EditorDriver;
import com.vallelia.data.EditorRecipeModel;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5, the studio's other recipe types: each is made as a player does, saved, written by the server and loaded by KubeJS. */
class RecipeTypesTest {
    /**
     * JUnit gives each test method its own empty directory, so recipes saved by one test never
     * reach another.
     */
    @TempDir
    Path dir;
    EditorDriver d;
    KubeJSEditorScreen s;

    /**
     * The mod ids go straight to EditorDriver; only the crushing test passes any, so that its
     * Create and Create Additions types are offered.
     */
    void open(String... mods) {
        d = new EditorDriver(dir, mods);
        s = d.openEditor();
    }

    void save(String id) {
        d.retype(s.getStudioLeft() + 6, s.getTopPos() + 24, id);
        d.click(d.widget("Save"));
        // Exactly one new message must appear; any extra message, such as a second save or an
        // error, fails the test here.
        assertEquals(List.of("Recipe " + id + " saved"), d.host.newMessages());
    }

    EditorRecipeModel saved(String id) throws Exception {
        // Fails with an AssertionError naming the id when no saved recipe matches, rather than
        // with a bare NoSuchElementException.
        return d.savedRecipes().stream().filter(r -> r.getId().equals(id)).findFirst().orElseThrow(() -> new AssertionError(id + " not saved"));
    }

    @Test
    void aShapelessSlotTakesACountThenAnAlternativeFromTheIngredientModal() throws Exception {
        open();
        d.click(d.widget("Recipe"));
        d.click(d.widget("Shaped")); // the toggle turns it shapeless
        Rect2i slot = s.getInputSlotArea(4);
        assertTrue(d.drop(Items.COBBLESTONE, slot));
        d.scroll(slot.getX() + 9, slot.getY() + 9, 1); // the wheel over the slot: "2x minecraft:cobblestone"
        d.click(slot); // an empty hand opens the ingredient modal on its item list, holding the slot's "2x" entry
        // The ingredient modal is 320 by 220 px and centred on the whole screen: on a 640 by 360
        // screen it starts at (160, 70), and the clicks below are offsets from that corner.
        int mx = (s.width - 320) / 2, my = (s.height - 220) / 2;
        d.type("gravel");
        d.click(mx + 12 + 3 + 8, my + 96 + 2 + 8); // the first item found joins as an alternative
        d.click(mx + 50, my + 220 - 26 + 9); // Apply
        assertTrue(d.drop(Items.STONE, s.getOutputItemSlotArea()));
        save("custom:mixed");

        EditorRecipeModel m = saved("custom:mixed");
        assertFalse(m.isShaped());
        // The slot text keeps the count as an "Nx " prefix and joins alternatives with "|".
        assertEquals("2x minecraft:cobblestone|minecraft:gravel", m.getSlot(4));
        assertEquals("2x minecraft:cobblestone|minecraft:gravel", d.inKje("custom:mixed").inputs.get(4));
        String either = "[{\"item\":\"minecraft:cobblestone\"},{\"item\":\"minecraft:gravel\"}]";
        // In the loaded JSON the two alternatives become one ingredient array, the 2x count does
        // not appear, and no pattern or key is written because the recipe is shapeless.
        assertEquals("{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":[" + either + "],\"result\":{\"id\":\"minecraft:stone\"}}",
                d.loadedByKubeJS().get("custom:mixed"));
    }

    @Test
    void stonecutterCutsAreAddedToTheInputsCatalogAndASmithingRecipeTakesItsThreeSlots() throws Exception {
        open();
        d.click(d.widget("Recipe"));
        d.chooseType("Stonecutter");
        assertTrue(d.drop(Items.STONE, s.getInputSlotArea(0)));
        assertTrue(d.drop(Items.COBBLESTONE, s.getStonecutterCutSlotArea(0))); // the catalog's "+" slot: a cut, saved at once
        // The id is built from the input and output item ids with ":" turned into "_":
        // minecraft:stone and minecraft:cobblestone give
        // custom:minecraft_stone_to_minecraft_cobblestone.
        assertEquals(List.of("Recipe custom:minecraft_stone_to_minecraft_cobblestone saved"), d.host.newMessages());
        d.click(s.getStonecutterCutSlotArea(1)); // "+" with an empty hand: an empty cut, given its output by a drop
        assertTrue(d.drop(Items.GRAVEL, s.getStonecutterCutSlotArea(1)));
        Rect2i cut = s.getStonecutterCutSlotArea(1);
        d.scroll(cut.getX() + 9, cut.getY() + 9, 1); // the wheel over a cut: 2 gravel, saved when the cut is opened
        d.click(cut);
        // Both the gravel drop and the opening of the scrolled cut save, so the same id is
        // reported twice; the cut was made empty, and its id ends in cut_2 rather than naming the
        // gravel.
        assertEquals(List.of("Recipe custom:minecraft_stone_to_cut_2 saved", "Recipe custom:minecraft_stone_to_cut_2 saved"), d.host.newMessages());
        assertEquals(2, s.getStonecutterCutCount());
        assertEquals(2, d.inKje("custom:minecraft_stone_to_cut_2").outputCount);

        d.click(d.widget("Recipe"));
        d.chooseType("Smithing");
        assertTrue(d.drop(Items.AMETHYST_SHARD, s.getInputSlotArea(0))); // template, base, addition
        assertTrue(d.drop(Items.DIAMOND, s.getInputSlotArea(1)));
        assertTrue(d.drop(Items.NETHER_STAR, s.getInputSlotArea(2)));
        assertTrue(d.drop(Items.IRON_BLOCK, s.getOutputItemSlotArea()));
        save("custom:smith");

        assertEquals("smithing", saved("custom:smith").getType());
        Map<String, String> loaded = d.loadedByKubeJS();
        assertEquals("{\"type\":\"minecraft:stonecutting\",\"ingredient\":{\"item\":\"minecraft:stone\"},\"result\":{\"id\":\"minecraft:cobblestone\"}}",
                loaded.get("custom:minecraft_stone_to_minecraft_cobblestone"));
        // A count of 1 is left out of the result, as in the cobblestone cut, while 2 is written as
        // "count":2.
        assertEquals("{\"type\":\"minecraft:stonecutting\",\"ingredient\":{\"item\":\"minecraft:stone\"},\"result\":{\"id\":\"minecraft:gravel\",\"count\":2}}",
                loaded.get("custom:minecraft_stone_to_cut_2"));
        assertEquals("{\"type\":\"minecraft:smithing_transform\",\"template\":{\"item\":\"minecraft:amethyst_shard\"},\"base\":{\"item\":\"minecraft:diamond\"},"
                + "\"addition\":{\"item\":\"minecraft:nether_star\"},\"result\":{\"id\":\"minecraft:iron_block\"}}", loaded.get("custom:smith"));
    }

    @Test
    void crushingGetsChanceOutputsFromTheOutputModalAndChargingItsEnergy() throws Exception {
        open("kubejs", "jei", "create", "kubejs_create", "createaddition");
        d.click(d.widget("Recipe"));
        d.chooseType("Crushing");
        assertTrue(d.drop(Items.RAW_IRON, s.getInputSlotArea(0)));
        d.click(d.widget("OUT ("));
        // The output modal is 250 by 220 px and centred on the editor image, not the screen: with
        // a 400 by 260 image at (100, 50) its corner is (175, 70).
        int ox = s.getLeftPos() + (s.getImageWidth() - 250) / 2, oy = s.getTopPos() + (s.getImageHeight() - 220) / 2;
        assertTrue(d.drop(Items.IRON_INGOT, s.getOutputModalItemSlotArea(0)));
        d.click(ox + 6 + 56 + 5, oy + 22 + 5 + 7); // the first row's count "+": 2
        d.click(ox + 6 + 50, oy + 220 - 24 + 9); // "+ Add Output"
        assertTrue(d.drop(Items.GRAVEL, s.getOutputModalItemSlotArea(1)));
        // Each output row sits 26 px below the one above it, so row two's controls are at 22 + 26;
        // its chance "-" is 12 px right of the count "+".
        for (int i = 0; i < 5; i++) d.click(ox + 6 + 68 + 5, oy + 22 + 26 + 5 + 7); // the second row's chance "-": 75%
        d.click(ox + 250 - 64 + 29, oy + 220 - 24 + 9); // Done
        save("custom:crushed");

        EditorRecipeModel m = saved("custom:crushed");
        assertEquals(2, m.getOutputCount());
        // The model stores a secondary output as "item%percent", while the container holds the
        // chance as a fraction, 75 becoming 0.75.
        assertEquals(List.of("minecraft:gravel%75"), m.getSecondaryOutputs());
        assertEquals(0.75f, d.inKje("custom:crushed").secondaryOutputs.get(0).chance);

        d.click(d.widget("Recipe"));
        d.chooseType("Tesla"); // Create Additions' charging
        assertTrue(d.drop(Items.IRON_INGOT, s.getInputSlotArea(0)));
        assertTrue(d.drop(Items.IRON_BLOCK, s.getOutputItemSlotArea()));
        int cardX = s.getStudioLeft() + 4, cardY = s.getTopPos() + 38;
        d.retype(cardX + 104 + 4, cardY + 10 + 4, "25k"); // the energy box
        d.retype(cardX + 104 + 4, cardY + 30 + 4, "900"); // the max charge rate box
        save("custom:charged");

        // The "25k" typed into the energy box was read as 25 * 1000 = 25000.
        assertEquals(25000, saved("custom:charged").getEnergy());
        assertEquals(900, d.inKje("custom:charged").maxChargeRate);
        Map<String, String> loaded = d.loadedByKubeJS();
        String crushed = loaded.get("custom:crushed");
        // Only the results part is compared, since the crushing JSON holds other keys; each result
        // carries both "id" and "item", with a count only above one and a chance only when set.
        assertTrue(crushed.contains("\"results\":[{\"id\":\"minecraft:iron_ingot\",\"item\":\"minecraft:iron_ingot\",\"count\":2},"
                + "{\"id\":\"minecraft:gravel\",\"item\":\"minecraft:gravel\",\"chance\":0.75}]"), crushed);
        assertEquals("{\"type\":\"createaddition:charging\",\"ingredients\":[{\"item\":\"minecraft:iron_ingot\"}],\"results\":[{\"id\":\"minecraft:iron_block\"}],"
                + "\"energy\":25000,\"max_charge_rate\":900}", loaded.get("custom:charged"));
    }
}
