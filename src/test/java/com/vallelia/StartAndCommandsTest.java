/*
 * Tests what the server side does at start and on commands: it rebuilds the KubeJS containers and
 * the loader script from the saved config, decides who may open the editor, passes clearcache and
 * recache on to the client's recipe cache, and runs the reloads behind the editor's reload button.
 * Each test builds an EditorDriver over a fresh temporary game directory. Any config must be
 * written before the driver is built, because building the driver alone already produces the
 * generated files.
 */
package com.vallelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.vallelia.client.screen.KubeJSEditorScreen;
import com.vallelia.client.screen.RecipeHelper;
import com.vallelia.container.KJEDecoder;
import com.vallelia.container.RecipeIR;
import com.vallelia.data.EditorRecipeModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.core.NonNullList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartAndCommandsTest {

    /**
     * The temporary directory starts empty, so the config folder is created before the recipes are
     * written to it as one Gson JSON array.
     */
    static void saveConfig(Path gameDir, EditorRecipeModel... recipes) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/vallelia_recipes.json"), new Gson().toJson(List.of(recipes)));
    }

    static EditorRecipeModel shapeless(String id, String output, String input) {
        // Builds a one-input crafting model that yields two of the output, with every remaining
        // argument empty, false or zero.
        return new EditorRecipeModel(id, "crafting", false, false, output, 2, List.of(input), "", 0, 0f);
    }

    @Test
    void startRegeneratesTheContainersAndTheLoaderFromTheSavedRecipes(@TempDir Path dir) throws Exception {
        // The second model sets both flags, has no output and uses a game id. It must end up only
        // in removed_recipes.kje and as an event.remove line in the loader, and never in the kept
        // container.
        saveConfig(dir, shapeless("custom:gems", "minecraft:diamond", "minecraft:coal"),
                new EditorRecipeModel("minecraft:stick", "crafting", true, true, "", 1, List.of(), "", 0, 0f));

        new EditorDriver(dir);

        List<RecipeIR> kept = KJEDecoder.decodeFromFile(dir.resolve("kubejs/data/vallelia/kjs_editor_recipes.kje"));
        // Only the custom recipe is kept; the stick entry is absent from this container.
        assertEquals(List.of("custom:gems"), kept.stream().map(r -> r.id).toList());
        assertEquals("minecraft:diamond", kept.get(0).outputItem);
        List<RecipeIR> removed = KJEDecoder.decodeFromFile(dir.resolve("kubejs/data/vallelia/removed_recipes.kje"));
        assertTrue(removed.get(0).isRemoved);
        String loader = Files.readString(dir.resolve("kubejs/server_scripts/vallelia/vallelia_loader.js"));
        assertTrue(loader.contains("event.remove({ id: 'minecraft:stick' })"));
        assertTrue(loader.contains("ValleLia.loadRecipes(event)"));
    }

    @Test
    void theOpenCommandSendsTheSavedRecipesToTheOpPlayersEditor(@TempDir Path dir) throws Exception {
        saveConfig(dir, shapeless("custom:gems", "minecraft:diamond", "minecraft:coal"));
        EditorDriver driver = new EditorDriver(dir);

        // The bare command and the "open" subcommand are both tried. The screen is reset to null
        // before each run, so the assertion shows that this command opened the editor.
        for (String command : List.of("vallelia", "/vallelia open")) {
            driver.host.minecraft.setScreen(null);
            driver.host.run(command);
            assertInstanceOf(KubeJSEditorScreen.class, driver.host.minecraft.screen);
        }
        driver.frame(0, 0);
        // Typing "diamond" in the list's search box and clicking the first row puts custom:gems in
        // the studio, which shows that the open payload carried the saved recipes.
        driver.click(driver.box(driver.screen().getLeftPos() + 10, driver.screen().getTopPos() + 30));
        driver.type("diamond");
        driver.click(driver.screen().getLeftPos() + 14, driver.screen().getTopPos() + 94);
        assertEquals("custom:gems", driver.editedRecipeId());

        // A console source is not a player, so the command only answers with a message, and it is
        // the first console message.
        driver.host.run(driver.host.server.createCommandSourceStack(), "vallelia");
        assertEquals("Only players can open the KubeJS Editor!",
                driver.host.server.getConsoleMessages().get(0).getString());

        driver.host.minecraft.setScreen(null);
        // A player without op rights is told the command is unknown or incomplete, and no editor
        // opens, so the screen stays null.
        ServerPlayer guest = new ServerPlayer(driver.host.server, "Guest", 0);
        driver.host.run(guest.createCommandSourceStack(), "vallelia");
        assertNull(driver.host.minecraft.screen);
        assertTrue(guest.getReceivedMessages().stream().map(Component::getString).anyMatch(m -> m.startsWith("Unknown or incomplete command")));
    }

    @Test
    void clearCacheAndRecacheReachTheClientsRecipeCache(@TempDir Path dir) {
        EditorDriver driver = new EditorDriver(dir);
        var host = driver.host;
        List<RecipeHolder<?>> recipes = new ArrayList<>(host.recipeManager.getRecipes());
        // This first fetch fills the client cache, and the next assertion compares against this
        // count.
        int before = RecipeHelper.fetchBaseGameRecipes(host.minecraft).size();
        recipes.add(new RecipeHolder<>(ResourceLocation.parse("minecraft:gold_from_iron"), new ShapelessRecipe("", CraftingBookCategory.MISC,
                new ItemStack(Items.GOLD_INGOT), NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.IRON_INGOT)))));
        host.recipeManager.replaceRecipes(recipes);
        // A recipe is added behind the cache's back, but the cached list is returned unchanged
        // until the cache is cleared.
        assertEquals(before, RecipeHelper.fetchBaseGameRecipes(host.minecraft).size(), "cached until cleared");

        host.run("vallelia clearcache");
        // After clearcache the next fetch builds the list again and sees the added recipe: before
        // + 1.
        assertEquals(before + 1, RecipeHelper.fetchBaseGameRecipes(host.minecraft).size());

        // Recache rebuilds at once, so taking the added recipe away afterwards still leaves before
        // + 1 in the cache.
        host.run("vallelia recache");
        host.recipeManager.replaceRecipes(recipes.subList(0, recipes.size() - 1));
        assertEquals(before + 1, RecipeHelper.fetchBaseGameRecipes(host.minecraft).size(), "rebuilt at recache");
    }

    @Test
    void reloadRegeneratesTheScriptsRunsBothReloadsAndTellsThePlayer(@TempDir Path dir) throws Exception {
        EditorDriver driver = new EditorDriver(dir);
        driver.openEditor();
        Path loader = dir.resolve("kubejs/server_scripts/vallelia/vallelia_loader.js");
        // The loader is deleted so that its presence afterwards proves the button wrote it again.
        Files.delete(loader);

        driver.click(driver.widget("⚡"));

        assertTrue(Files.exists(loader));
        // Three recipe events fire: one at start, one from kubejs reload server_scripts and one
        // from reload.
        assertEquals(3, driver.host.recipeEventsFired, "at start, then kubejs reload server_scripts and reload");
        assertEquals(List.of("§a[KubeJS Editor] Scripts & recipes reloaded successfully!"), driver.host.newMessages());
    }
}
