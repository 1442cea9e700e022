/*
 * Drives the recipe editor end to end for each mod module's recipe types, with those mods loaded.
 * Each recipe is built the same way: choose the type, fill its slots by drag-and-drop, put an iron
 * ingot in the output and save it under an id. The test then checks the ids in the saved container
 * file and the JSON that KubeJS loads for each recipe. The driver and screen fields are shared by
 * make and the test, so they must be set before make runs. Last, one saved recipe goes through its
 * handler's script export, and the reloaded result is checked.
 */
package com.vallelia.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallelia.EditorDriver;
import com.vallelia.client.screen.KubeJSEditorScreen;
import com.vallelia.container.KJEDecoder;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.create.recipe.MechanicalCraftingHandler;
import com.vallelia.modules.farmersdelight.recipe.FarmersDelightCuttingHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import mekanism.api.chemical.ChemicalStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModuleRecipeTypesTest {
    /**
     * Both fields are assigned in the test before the first make call, because make dereferences
     * them.
     */
    EditorDriver d;
    KubeJSEditorScreen s;

    /** A new recipe of the type picked in "+ Type", its ingredients dropped from JEI, an iron ingot out, saved under the id. */
    void make(String type, String id, Runnable ingredients) {
        d.click(d.widget("Recipe"));
        d.chooseType(type);
        // This is checked before the ingredients callback runs, because that callback asks the
        // screen for slot areas under the chosen type.
        assertEquals(type, s.getRecipeType());
        ingredients.run();
        assertTrue(d.drop(Items.IRON_INGOT, s.getOutputItemSlotArea()));
        d.click(s.getStudioLeft() + 6, s.getTopPos() + 24); // the recipe-id box
        d.type(id);
        d.click(d.widget("Save"));
        // The message list is compared as a whole, so any extra message since the last check fails
        // the save, not only a missing confirmation.
        assertEquals(List.of("Recipe " + id + " saved"), d.host.newMessages());
    }

    @Test
    void eachModuleTypeIsOfferedEditedSavedAndLoadedAsItsModsRecipe(@TempDir Path dir) throws Exception {
        // Registered before the driver starts, so the knife's id is in the item registry when the
        // cut recipe's tool is loaded and matched.
        Item knife = Registry.register(BuiltInRegistries.ITEM, "farmersdelight:iron_knife", new Item());
        // Create and Mekanism come with their KubeJS bridge mods, so their recipe types are
        // offered and loaded.
        d = new EditorDriver(dir, "kubejs", "jei", "create", "kubejs_create", "mekanism", "kubejs_mekanism", "farmersdelight",
                "create_enchantment_industry");
        s = d.openEditor();
        make("mekanism:enriching", "custom:enriched", () -> assertTrue(d.drop(Items.RAW_IRON, s.getInputSlotArea(0))));
        make("mekanism:reaction", "custom:reacted", () -> assertTrue(d.drop(Items.COAL, s.getInputSlotArea(0)) && d.drop(Items.WATER_BUCKET, s.getFluidInputSlotArea(0))
                && d.drop(new ChemicalStack(ResourceLocation.parse("mekanism:hydrogen"), 200), s.getFluidInputSlotArea(1))
                && d.drop(new ChemicalStack(ResourceLocation.parse("mekanism:ethene"), 100), s.getFluidOutputSlotArea(0))));
        make("mekanism:sawing", "custom:sawn", () -> {
            assertTrue(d.drop(Items.OAK_LOG, s.getInputSlotArea(0)) && d.drop(Items.STICK, s.getInputSlotArea(1))); // the bonus slot
            // The 25 typed here comes back after loading as a secondary_chance of 0.25.
            d.click(s.getStudioLeft() + 4 + 76 + 74 + 20, s.getTopPos() + 38 + 10 + 54 + 4); // the bonus chance box: End, erase, 25
            d.key(269);
            for (int i = 0; i < 3; i++) d.key(259);
            d.type("25");
        });
        make("farmersdelight:cooking", "custom:stew", () -> {
            assertTrue(d.drop(Items.RAW_IRON, s.getInputSlotArea(0)) && d.drop(Items.COAL, s.getInputSlotArea(1)));
            Rect2i out = s.getOutputItemSlotArea();
            // Dropped at a raw point 30 left of and 2 below the output slot's corner; the loaded
            // recipe must then hold glass_bottle under container.
            assertTrue(d.jeiDrop(new ItemStack(Items.GLASS_BOTTLE), out.getX() - 30, out.getY() + 2)); // the meal's container, left of it
        });
        make("farmersdelight:cutting", "custom:cut", () -> {
            // The tool slot area is asked of the handler with the studio origin offset by 4 and
            // 38, and a width of at least 202. For example, a studio width of 180 gives max(202,
            // 172) = 202.
            assertTrue(d.drop(Items.OAK_LOG, s.getInputSlotArea(0)) && d.drop(knife, ((FarmersDelightCuttingHandler) EditorModuleManager.getHandler("farmersdelight:cutting"))
                    .getToolSlotArea(s.getStudioLeft() + 4, s.getTopPos() + 38, Math.max(202, s.getStudioWidth() - 8))));
            d.click(d.widget("OUT (")); // its results are set in the output modal, opened by the button over its result slot
            assertTrue(d.drop(Items.IRON_INGOT, s.getOutputModalItemSlotArea(0)));
            // The modal is 250 by 220, centred in the image. Done is therefore 215 in from its
            // left edge (250 - 64 + 29) and 205 down from its top (220 - 24 + 9).
            d.click(s.getLeftPos() + (s.getImageWidth() - 250) / 2 + 250 - 64 + 29, s.getTopPos() + (s.getImageHeight() - 220) / 2 + 220 - 24 + 9); // Done
        });
        make("create:mechanical_crafting", "custom:crafted", () -> assertTrue(d.drop(Items.IRON_BLOCK,
                ((MechanicalCraftingHandler) EditorModuleManager.getHandler("create:mechanical_crafting"))
                        .getSlotArea(0, s.getStudioLeft(), s.getTopPos(), s.getStudioWidth(), s.getImageHeight()))));
        make("create_enchantment_industry:printing", "custom:printed", () -> {
            assertTrue(d.drop(Items.WRITABLE_BOOK, s.getInputSlotArea(0)) && d.drop(Items.PAINTING, s.getInputSlotArea(1)) // the filter
                    && d.drop(Items.WATER_BUCKET, s.getFluidInputSlotArea(0)));
        });
        make("create_enchantment_industry:grinding", "custom:ground", () -> assertTrue(d.drop(Items.DIAMOND, s.getInputSlotArea(0))
                && d.drop(new FluidStack(Fluids.LAVA, 250), s.getFluidOutputSlotArea(0))));

        Path kje = dir.resolve("kubejs/data/vallelia/kjs_editor_recipes.kje");
        // A set comparison ignores order and duplicates, but a missing or extra id fails.
        assertEquals(Set.of("custom:enriched", "custom:reacted", "custom:sawn", "custom:stew", "custom:cut", "custom:crafted", "custom:printed", "custom:ground"),
                KJEDecoder.decodeFromFile(kje).stream().map(r -> r.id).collect(Collectors.toSet()));
        // Maps each recipe id to the JSON text KubeJS loaded for it; it is looked up by id below.
        Map<String, String> loaded = d.loadedByKubeJS();
        assertTrue(loaded.get("custom:enriched").matches(".*\"type\":\"mekanism:enriching\".*minecraft:raw_iron.*"), loaded.toString());
        // The three lookaheads let the keys appear in any order. The [^}]* part keeps each
        // expected id inside that key's own braces.
        assertTrue(loaded.get("custom:reacted").matches("(?=.*\"fluid_input\":\\{[^}]*minecraft:water)(?=.*\"chemical_input\":\\{[^}]*mekanism:hydrogen)"
                + "(?=.*\"chemical_output\":\\{[^}]*mekanism:ethene).*\"type\":\"mekanism:reaction\".*"), loaded.toString());
        assertTrue(loaded.get("custom:sawn").matches(".*\"type\":\"mekanism:sawing\".*\"secondary_output\":\\{\"id\":\"minecraft:stick\".*\"secondary_chance\":0.25.*"), loaded.toString());
        assertTrue(loaded.get("custom:stew").matches(".*\"type\":\"farmersdelight:cooking\".*minecraft:coal.*\"container\":\\{[^}]*minecraft:glass_bottle.*"), loaded.toString());
        assertTrue(loaded.get("custom:cut").matches(".*\"type\":\"farmersdelight:cutting\".*\"tool\":\\{\"item\":\"farmersdelight:iron_knife\"}.*minecraft:iron_ingot.*"), loaded.toString());
        assertTrue(loaded.get("custom:crafted").matches(".*\"type\":\"create:mechanical_crafting\".*minecraft:iron_block.*"), loaded.toString());
        assertTrue(loaded.get("custom:printed").matches(".*\"type\":\"create_enchantment_industry:printing\".*writable_book.*\"fluid\":\"minecraft:water\".*"), loaded.toString());
        // The lava amount must be exactly the 250 put in the fluid output slot.
        assertTrue(loaded.get("custom:ground").matches(".*\"type\":\"create_enchantment_industry:grinding\".*minecraft:diamond.*\\{\"id\":\"minecraft:lava\",\"amount\":250}.*"), loaded.toString());

        // the printer's exported script keeps the filter and the fluid the editor holds
        EditorRecipeModel printed = d.savedRecipes().stream().filter(r -> r.getId().equals("custom:printed")).findFirst().orElseThrow();
        // The script is opened here, the handler appends its recipe body, and the closing "})" is
        // appended when the file is written.
        StringBuilder js = new StringBuilder("const ValleLia = Java.loadClass('com.vallelia.api.ValleLia')\nServerEvents.recipes(event => {\n");
        // The exported copy is given a new id, custom:exported, so it can be looked up apart from
        // custom:printed.
        EditorModuleManager.getHandler("create_enchantment_industry:printing").generateKubeJSScript(js, printed, "", "custom:exported");
        Files.writeString(dir.resolve("kubejs/server_scripts/exported.js"), js.append("})"));
        // KubeJS only runs the new file after this reload, so the second loadedByKubeJS call is
        // what sees custom:exported.
        d.host.run("kubejs reload server_scripts");
        String exported = d.loadedByKubeJS().get("custom:exported");
        // An amount of 1000 is expected here, which is the amount the editor holds for the water
        // bucket dropped into the fluid slot.
        assertTrue(exported.matches(".*writable_book.*minecraft:painting.*\"fluid\":\"minecraft:water\",\"amount\":1000.*"), exported);
    }
}
