/*
 * Checks that recipes reach KubeJS's recipe event in two ways: through the loader the server
 * generates from recipes saved and deleted over the network, and through scripts that call the
 * ValleLia builders directly. The recipe JSON is compared as exact strings, so key order and
 * number formatting matter. The network part also checks that only op players may save or delete.
 */
package com.vallelia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.vallelia.EditorDriver;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.network.DeleteRecipePayload;
import com.vallelia.network.NetworkHandler;
import com.vallelia.network.SaveRecipePayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KubeJSLoadingTest {

    /**
     * Maps each recipe added in the last recipe event from its id to its JSON text.
     * Collectors.toMap throws if two recipes share an id.
     */
    static Map<String, String> added(EditorDriver driver) {
        return driver.host.lastRecipeEvent.addedRecipes.stream().collect(Collectors.toMap(r -> r.id.toString(), r -> r.json.toString()));
    }

    @Test
    void theGeneratedLoaderRegistersTheSavedRecipesAndRemovesTheDeletedOne(@TempDir Path dir) throws Exception {
        EditorDriver driver = new EditorDriver(dir);
        // The nine slots form a 3x3 grid with the iron tag in slots 0 and 3, one column down the
        // left. The expected JSON trims the empty third row to give the pattern "A  ","A  ", and
        // the tag becomes key A as {"tag": ...}.
        EditorRecipeModel shaped = new EditorRecipeModel("custom:iron_sticks", "crafting", true, false, "minecraft:stick", 8,
                List.of("#c:ingots/iron", "", "", "#c:ingots/iron", "", "", "", "", ""), "", 0, 0f);
        // Smelting carries its cooking time, 300, and experience, 2.5, into the JSON's cookingtime
        // and experience fields.
        EditorRecipeModel smelting = new EditorRecipeModel("custom:coal_diamond", "smelting", false, false, "minecraft:diamond", 1,
                List.of("minecraft:coal"), "", 300, 2.5f);

        // The client connects as a non-op player, so both requests are refused and the config file
        // is never created.
        NetworkRegistry.connectClient(new ServerPlayer(driver.host.server, "Guest", 0));
        NetworkHandler.sendToServer(new SaveRecipePayload(shaped));
        NetworkHandler.sendToServer(new DeleteRecipePayload("minecraft:oak_planks"));
        // The file's absence is the only thing checked here; no message is asserted for the
        // refused requests.
        assertFalse(Files.exists(dir.resolve("config/vallelia_recipes.json")), "only ops may save or delete");

        // The client reconnects as the host's own player, who is allowed to save and delete, and
        // the messages arrive in the order the payloads were sent.
        NetworkRegistry.connectClient(driver.host.player);
        NetworkHandler.sendToServer(new SaveRecipePayload(shaped));
        NetworkHandler.sendToServer(new SaveRecipePayload(smelting));
        NetworkHandler.sendToServer(new DeleteRecipePayload("minecraft:oak_planks"));
        assertEquals(List.of("Recipe custom:iron_sticks saved", "Recipe custom:coal_diamond saved", "Recipe minecraft:oak_planks deleted"),
                driver.host.newMessages());

        // A reload runs the generated loader, which fills the recipe event checked below.
        driver.host.run("reload");

        assertEquals(Map.of(
                "custom:iron_sticks", "{\"type\":\"minecraft:crafting_shaped\",\"pattern\":[\"A  \",\"A  \"],\"key\":{\"A\":{\"tag\":\"c:ingots/iron\"}},\"result\":{\"id\":\"minecraft:stick\",\"count\":8}}",
                "custom:coal_diamond", "{\"type\":\"minecraft:smelting\",\"ingredient\":{\"item\":\"minecraft:coal\"},\"result\":{\"id\":\"minecraft:diamond\"},\"experience\":2.5,\"cookingtime\":300}"),
                added(driver));
        // The deleted game recipe appears as the only removal, while the two saved recipes appear
        // as additions.
        assertEquals(List.of("minecraft:oak_planks"), driver.host.lastRecipeEvent.removedRecipes.stream().map(r -> r.id.toString()).toList());
    }

    @Test
    void scriptsRegisterRecipesThroughTheValleLiaBuilders(@TempDir Path dir) throws Exception {
        EditorDriver driver = new EditorDriver(dir);
        // The script loads the ValleLia class through KubeJS's Java.loadClass and registers one
        // recipe each from the shaped, smelting and mekanism builders.
        Files.writeString(dir.resolve("kubejs/server_scripts/example.js"), String.join("\n",
                "const ValleLia = Java.loadClass('com.vallelia.api.ValleLia')",
                "ServerEvents.recipes(event => {",
                "  ValleLia.shaped(event, 'minecraft:diamond', 2).pattern(['AB', 'BA']).key('A', 'minecraft:coal').key('B', '#c:ingots/iron').id('custom:d').register()",
                "  ValleLia.smelting(event, 'minecraft:raw_iron', 'minecraft:iron_ingot', 0.7, 150).id('custom:s').register()",
                "  ValleLia.mekanism(event, 'enriching', 'minecraft:diamond', 2).input('minecraft:coal', 4).id('custom:m').register()",
                "})"));

        // Only the server scripts are reloaded here; the assertion below reads the recipe event
        // that reload fires.
        driver.host.run("kubejs reload server_scripts");

        // The shaped pattern keeps its two rows as given, with B written as a tag key. The
        // mekanism input and output carry their counts, 4 and 2, next to the item id.
        assertEquals(Map.of(
                "custom:d", "{\"type\":\"minecraft:crafting_shaped\",\"pattern\":[\"AB\",\"BA\"],\"key\":{\"A\":{\"item\":\"minecraft:coal\"},\"B\":{\"tag\":\"c:ingots/iron\"}},\"result\":{\"id\":\"minecraft:diamond\",\"count\":2}}",
                "custom:s", "{\"type\":\"minecraft:smelting\",\"ingredient\":{\"item\":\"minecraft:raw_iron\"},\"result\":{\"id\":\"minecraft:iron_ingot\"},\"experience\":0.7,\"cookingtime\":150}",
                "custom:m", "{\"type\":\"mekanism:enriching\",\"input\":{\"count\":4,\"item\":\"minecraft:coal\"},\"output\":{\"count\":2,\"id\":\"minecraft:diamond\"}}"), added(driver));
    }
}
