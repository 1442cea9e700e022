// Stand-in for the game that loads the mod (Minecraft with NeoForge, KubeJS and JEI): the example host, started by the README's start command.
package example;

import com.google.gson.JsonObject;
import com.vallelia.KubeJSEditorMod;
import com.vallelia.compat.jei.KubeJSEditorJEIPlugin;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import dev.latvian.mods.kubejs.server.ServerScriptManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.library.load.registration.GuiHandlerRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ExampleHost {
    public final Path gameDir;
    public final MinecraftServer server = new MinecraftServer();
    public final RecipeManager recipeManager = new RecipeManager();
    public final GuiHandlerRegistration jei = new GuiHandlerRegistration();
    public final ServerPlayer player;
    public final Minecraft minecraft;
    public RecipesKubeEvent lastRecipeEvent;
    public int recipeEventsFired;
    private int shownServerMessages;
    private int shownClientMessages;

    /** Loads the mod as NeoForge does, fills the game's recipes, logs one op player in and fires the KubeJS recipe event. */
    public ExampleHost(Path gameDir, Collection<String> loadedMods) {
        this.gameDir = gameDir.toAbsolutePath();
        FMLPaths.loadAbsolutePaths(this.gameDir);
        ModList.setLoadedMods(loadedMods);
        NetworkRegistry.reset();
        minecraft = new Minecraft(this.gameDir.toFile());

        IEventBus modBus = BusBuilder.builder().build();
        new KubeJSEditorMod(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        var dispatcher = server.getCommands().getDispatcher();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // Unlike the game's /reload, which reloads every data pack and rebuilds the recipes, this
        // only fires the recipe event again over the four recipes set below.
        dispatcher.register(Commands.literal("reload").requires(s -> s.hasPermission(2)).executes(c -> fireRecipeEvent()));
        dispatcher.register(Commands.literal("kubejs").then(Commands.literal("reload")
                .then(Commands.literal("server_scripts").requires(s -> s.hasPermission(2)).executes(c -> fireRecipeEvent()))));
        new KubeJSEditorJEIPlugin().registerGuiHandlers(jei);

        // Tags are bound by hand here, where the game fills them from data packs.
        bindItemTag("c:ingots/iron", Items.IRON_INGOT);
        bindItemTag("minecraft:planks", Items.OAK_PLANKS);
        recipeManager.replaceRecipes(List.of(
                new RecipeHolder<>(ResourceLocation.parse("minecraft:stick"), new ShapedRecipe("sticks", CraftingBookCategory.MISC,
                        ShapedRecipePattern.of(Map.of('#', Ingredient.of(Items.OAK_PLANKS)), "#", "#"), new ItemStack(Items.STICK, 4))),
                new RecipeHolder<>(ResourceLocation.parse("minecraft:oak_planks"), new ShapelessRecipe("planks", CraftingBookCategory.BUILDING,
                        new ItemStack(Items.OAK_PLANKS, 4), NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.OAK_LOG)))),
                new RecipeHolder<>(ResourceLocation.parse("minecraft:iron_ingot_from_smelting_raw_iron"), new SmeltingRecipe("iron_ingot",
                        CookingBookCategory.MISC, Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT), 0.7f, 200)),
                new RecipeHolder<>(ResourceLocation.parse("minecraft:iron_ingot_from_blasting_raw_iron"), new BlastingRecipe("iron_ingot",
                        CookingBookCategory.MISC, Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT), 0.7f, 100))));

        player = new ServerPlayer(server, "Dev", 2);
        NetworkRegistry.connectClient(player);
        minecraft.level = new ClientLevel(recipeManager, new RegistryAccess.ImmutableRegistryAccess(
                List.of(BuiltInRegistries.ITEM, BuiltInRegistries.FLUID, BuiltInRegistries.BLOCK, BuiltInRegistries.POTION)));
        minecraft.player = new LocalPlayer(minecraft.level, "Dev");
        fireRecipeEvent();
    }

    private static void bindItemTag(String tag, Item... items) {
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).bindTags(Map.of(TagKey.create(Registries.ITEM, ResourceLocation.parse(tag)),
                Arrays.stream(items).map(i -> (Holder<Item>) i.builtInRegistryHolder()).toList()));
    }

    /** KubeJS's server recipe event over the game's recipes, as at start, /reload and /kubejs reload server_scripts. */
    public int fireRecipeEvent() {
        Map<ResourceLocation, KubeRecipe> originals = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : recipeManager.getRecipes()) {
            JsonObject json = new JsonObject();
            // Each original recipe's JSON here holds only its type and result item id, with no
            // count or ingredients, unlike the full recipe JSON KubeJS works with.
            json.addProperty("type", BuiltInRegistries.RECIPE_TYPE.getKey(holder.value().getType()).toString());
            JsonObject result = new JsonObject();
            result.addProperty("id", BuiltInRegistries.ITEM.getKey(holder.value().getResultItem(minecraft.level == null ? null : minecraft.level.registryAccess()).getItem()).toString());
            json.add("result", result);
            originals.put(holder.id(), new KubeRecipe(holder.id(), json));
        }
        recipeEventsFired++;
        try {
            // Added and removed recipes are only recorded in the event and printed. Unlike KubeJS,
            // nothing is applied to recipeManager, so each firing starts again from the same
            // recipes.
            lastRecipeEvent = new ServerScriptManager(gameDir).runRecipeEvent(originals);
            System.out.println(lastRecipeEvent.summary());
            return 1;
        } catch (Exception e) {
            System.out.println("[KubeJS] server script error: " + e.getMessage());
            return 0;
        }
    }

    /** Runs one command line as the player, then returns what the player was told since the last command. */
    public List<String> run(String command) {
        return run(player.createCommandSourceStack(), command);
    }

    public List<String> run(CommandSourceStack source, String command) {
        server.getCommands().performPrefixedCommand(source, command);
        return newMessages();
    }

    /** What the player (on the server and on its client) was told since the last call. */
    public List<String> newMessages() {
        List<Component> onServer = player.getReceivedMessages();
        List<Component> onClient = minecraft.player.getReceivedMessages();
        List<String> fresh = new ArrayList<>();
        onServer.subList(shownServerMessages, onServer.size()).forEach(m -> fresh.add(m.getString()));
        onClient.subList(shownClientMessages, onClient.size()).forEach(m -> fresh.add(m.getString()));
        shownServerMessages = onServer.size();
        shownClientMessages = onClient.size();
        return fresh;
    }

    /** java example.ExampleHost GAME_DIR MOD_ID,MOD_ID… : then one command a line on standard input. */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        List<String> mods = Arrays.asList((args.length > 1 ? args[1] : "kubejs,jei").split(","));
        ExampleHost host = new ExampleHost(gameDir, mods);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            host.run(line).forEach(m -> System.out.println("[chat] " + m));
            System.out.println("[screen] " + (host.minecraft.screen == null ? "none" : host.minecraft.screen.getClass().getSimpleName()));
        }
    }
}
