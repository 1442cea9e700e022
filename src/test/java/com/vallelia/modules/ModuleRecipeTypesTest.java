package com.vallelia.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallelia.EditorDriver;
import com.vallelia.client.screen.KubeJSEditorScreen;
import com.vallelia.container.KJEDecoder;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.create.recipe.MechanicalCraftingHandler;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModuleRecipeTypesTest {
    EditorDriver d;
    KubeJSEditorScreen s;

    boolean drop(Item item, Rect2i area) {
        return d.jeiDrop(new ItemStack(item), area.getX() + 2, area.getY() + 2);
    }

    /** A new recipe of the type picked in "+ Type", its ingredients dropped from JEI, an iron ingot out, saved under the id. */
    void make(String type, String id, Runnable ingredients) {
        d.click(d.widget("Recipe"));
        d.chooseType(type);
        assertEquals(type, s.getRecipeType());
        ingredients.run();
        assertTrue(drop(Items.IRON_INGOT, s.getOutputItemSlotArea()));
        d.click(s.getStudioLeft() + 6, s.getTopPos() + 24); // the recipe-id box
        d.type(id);
        d.click(d.widget("Save"));
        assertEquals(List.of("Recipe " + id + " saved"), d.host.newMessages());
    }

    @Test
    void eachModuleTypeIsOfferedEditedSavedAndLoadedAsItsModsRecipe(@TempDir Path dir) {
        d = new EditorDriver(dir, "kubejs", "jei", "create", "kubejs_create", "mekanism", "kubejs_mekanism", "farmersdelight",
                "create_enchantment_industry");
        s = d.openEditor();
        make("mekanism:enriching", "custom:enriched", () -> assertTrue(drop(Items.RAW_IRON, s.getInputSlotArea(0))));
        make("farmersdelight:cooking", "custom:stew", () -> {
            assertTrue(drop(Items.RAW_IRON, s.getInputSlotArea(0)) && drop(Items.COAL, s.getInputSlotArea(1)));
            Rect2i out = s.getOutputItemSlotArea();
            assertTrue(d.jeiDrop(new ItemStack(Items.GLASS_BOTTLE), out.getX() - 30, out.getY() + 2)); // the meal's container, left of it
        });
        make("create:mechanical_crafting", "custom:crafted", () -> assertTrue(drop(Items.IRON_BLOCK,
                ((MechanicalCraftingHandler) EditorModuleManager.getHandler("create:mechanical_crafting"))
                        .getSlotArea(0, s.getStudioLeft(), s.getTopPos(), s.getStudioWidth(), s.getImageHeight()))));
        make("create_enchantment_industry:printing", "custom:printed", () -> {
            assertTrue(drop(Items.WRITABLE_BOOK, s.getInputSlotArea(0)) && drop(Items.WATER_BUCKET, s.getFluidInputSlotArea(0)));
        });

        Path kje = dir.resolve("kubejs/data/vallelia/kjs_editor_recipes.kje");
        assertEquals(Set.of("custom:enriched", "custom:stew", "custom:crafted", "custom:printed"),
                KJEDecoder.decodeFromFile(kje).stream().map(r -> r.id).collect(Collectors.toSet()));
        d.host.run("reload");
        Map<String, String> loaded = d.host.lastRecipeEvent.addedRecipes.stream().collect(Collectors.toMap(r -> r.id.toString(), r -> r.json.toString()));
        assertTrue(loaded.get("custom:enriched").matches(".*\"type\":\"mekanism:enriching\".*minecraft:raw_iron.*"), loaded.toString());
        assertTrue(loaded.get("custom:stew").matches(".*\"type\":\"farmersdelight:cooking\".*minecraft:coal.*\"container\":\\{[^}]*minecraft:glass_bottle.*"), loaded.toString());
        assertTrue(loaded.get("custom:crafted").matches(".*\"type\":\"create:mechanical_crafting\".*minecraft:iron_block.*"), loaded.toString());
        assertTrue(loaded.get("custom:printed").matches(".*\"type\":\"create_enchantment_industry:printing\".*writable_book.*\"fluid\":\"minecraft:water\".*"), loaded.toString());
    }
}
