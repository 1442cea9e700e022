/*
 * Checks that ingredients land in the slot they are dropped on, whether through EditorDriver.drop
 * onto a slot area or through jeiDrop at a point, with the JEI and Create mod ids loaded. One test
 * edits a game recipe in place and checks the JSON KubeJS loads for it. Another covers a Create
 * filling recipe whose tank accepts both a water bucket and a fluid stack, read back from the .kje
 * container.
 */
package com.vallelia.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallelia.EditorDriver;
import com.vallelia.client.screen.KubeJSEditorScreen;
import com.vallelia.container.KJEDecoder;
import com.vallelia.container.RecipeIR;

import java.nio.file.Path;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JeiDragAndDropTest {
    EditorDriver d;
    KubeJSEditorScreen s;

    /**
     * Leaves each test in the new-recipe studio.
     */
    void open(Path dir) {
        d = new EditorDriver(dir, "kubejs", "jei", "create", "kubejs_create");
        s = d.openEditor();
        d.click(d.widget("Recipe"));
    }

    @Test
    void anItemLandsInTheGridSlotOrOutputItIsDroppedOn(@TempDir Path dir) {
        open(dir);
        assertTrue(d.drop(new ItemStack(Items.DIAMOND), s.getInputSlotArea(4)));
        assertTrue(d.drop(new ItemStack(Items.STICK), s.getOutputItemSlotArea()));
        // Only slot 4 holds an item; the other eight read as air.
        for (int i = 0; i < 9; i++) assertEquals(i == 4 ? Items.DIAMOND : Items.AIR, s.getGridSlot(i).getItem());
        assertEquals(Items.STICK, s.getOutputSlotItem().getItem());
        // jeiDrop returns false when the point has no drop target.
        assertFalse(d.jeiDrop(new ItemStack(Items.COAL), s.getLeftPos() + 10, s.getTopPos() + 100)); // the recipe list takes nothing
    }

    @Test
    void anItemDroppedOnAFilledSlotOfAGameRecipeIsWhatIsSavedAndLoaded(@TempDir Path dir) {
        d = new EditorDriver(dir);
        s = d.openEditor();
        d.click(s.getLeftPos() + 10, s.getTopPos() + 33); // the search box
        d.type("raw iron");
        d.click(s.getLeftPos() + 30, s.getTopPos() + 82 + 12); // the first row: the game's smelting of raw iron
        String id = "minecraft:iron_ingot_from_smelting_raw_iron";
        // Confirms the clicked row opened that exact game recipe before it is edited.
        assertEquals(id, d.editedRecipeId());
        assertTrue(d.drop(new ItemStack(Items.DIAMOND), s.getInputSlotArea(0)));
        d.click(d.widget("Save"));
        String json = d.loadedByKubeJS().get(id);
        assertTrue(json.contains("minecraft:diamond") && !json.contains("raw_iron"), json);
    }

    @Test
    void aBucketAndAFluidLandInTheTankOfAFillingRecipe(@TempDir Path dir) {
        open(dir);
        d.chooseType("create:filling");
        Rect2i tank = s.getFluidInputSlotArea(0);
        assertFalse(d.drop(new FluidStack(Fluids.WATER, 250), s.getInputSlotArea(0))); // a fluid has no item slot to go to
        assertTrue(d.drop(new ItemStack(Items.GLASS_BOTTLE), s.getInputSlotArea(0)) && d.drop(new ItemStack(Items.POTION), s.getOutputItemSlotArea()));
        // A water bucket on the tank is taken as water fluid, as the decoded record shows.
        assertTrue(d.drop(new ItemStack(Items.WATER_BUCKET), tank));
        d.click(s.getStudioLeft() + 6, s.getTopPos() + 24); // the recipe-id box
        d.type("custom:bottle");
        d.click(d.widget("Save"));
        Path kje = dir.resolve("kubejs/data/vallelia/kjs_editor_recipes.kje");
        // Index 0 is used because the filling recipe is the only one saved in this container.
        RecipeIR.FluidData fluid = KJEDecoder.decodeFromFile(kje).get(0).inputFluids.get(0);
        assertEquals("minecraft:water", fluid.fluid);

        // The fluid stack replaces the bucket's fluid, and its amount of 250 is kept.
        assertTrue(d.drop(new FluidStack(Fluids.WATER, 250), tank));
        d.click(d.widget("Save"));
        fluid = KJEDecoder.decodeFromFile(kje).get(0).inputFluids.get(0);
        assertEquals("minecraft:water", fluid.fluid);
        assertEquals(250, fluid.amount);
    }
}
