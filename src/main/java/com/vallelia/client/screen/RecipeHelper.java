/*
 * Builds, on the client, the list of recipe entries an editor screen shows, as EditorRecipeModel
 * objects. fetchBaseGameRecipes walks every recipe the recipe manager holds and sorts each one by
 * Java class, registry type key, id substrings and reflective probing into a family-specific
 * converter. It caches the list in a static field until invalidateCache clears it.
 * fetchAllGameRecipes merges that cached list with caller-supplied custom entries, letting custom
 * ones replace or hide base ones by id or original id. The extract helpers share
 * extractFluidFromObject, assignFluid, extractItemStackFromObject and extractAllOutputsFromRecipe,
 * which pass results back through AtomicReference and AtomicInteger holders.
 */
package com.vallelia.client.screen;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.mekanism.util.MekanismChemicalHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Has only static members. Its one piece of mutable state is the cached base list, which is read
 * and written inside the two synchronized methods, so both use the class object as their lock.
 */
public class RecipeHelper {

    /**
     * Null means the list has not been built yet. An empty list is a real cached result, because
     * the early exits in fetchBaseGameRecipes store an empty list too. From then on every call
     * returns that empty list until invalidateCache runs.
     */
    private static List<EditorRecipeModel> CACHED_BASE_RECIPES = null;

    /**
     * Drops the cached list so the next fetchBaseGameRecipes call scans the recipe manager again.
     * Recipes that change after the cache was filled are not seen until this runs.
     */
    public static synchronized void invalidateCache() {
        CACHED_BASE_RECIPES = null;
    }

    /**
     * Produces one or more models per recipe by trying branches in a fixed order: mechanical
     * crafting, crafting, the four cooking classes, cooking in general, stonecutting, then a
     * non-smithing branch and finally smithing. The non-smithing branch covers sequenced assembly,
     * create-family machines, mekanism, cutting board and cooking pot recipes, and a generic
     * fallback. Each recipe lands in the first branch that matches, so moving a branch changes how
     * overlapping recipes are labelled. The crafting branch can add a second, compacting model for
     * the same recipe.
     */
    public static synchronized List<EditorRecipeModel> fetchBaseGameRecipes(Minecraft mc) {
        // Returns the cached list itself, not a copy. Anything a caller adds to or removes from it
        // stays in the cache until invalidateCache.
        if (CACHED_BASE_RECIPES != null) return CACHED_BASE_RECIPES;
        List<EditorRecipeModel> list = new ArrayList<>();
        // Holds lower-cased ids so that two holders whose ids differ only in letter case count as
        // one recipe; the first one met is kept.
        Set<String> seenBaseIds = new HashSet<>();

        // With no client instance there is nothing to read. An empty list is cached, so later
        // calls also get an empty list until the cache is invalidated.
        if (mc == null) {
            CACHED_BASE_RECIPES = list;
            return list;
        }

        // Prefers the recipe manager of the network connection and falls back to the one held by
        // the client level when there is no connection.
        net.minecraft.world.item.crafting.RecipeManager recipeManager = null;
        if (mc.getConnection() != null) {
            recipeManager = mc.getConnection().getRecipeManager();
        } else if (mc.level != null) {
            recipeManager = mc.level.getRecipeManager();
        }

        // With neither a connection nor a level, for example before joining a world, the empty
        // result is cached just like the null-client case above.
        if (recipeManager == null) {
            CACHED_BASE_RECIPES = list;
            return list;
        }

        // Each holder pairs a recipe with its registry id. The id string, not the recipe object,
        // is what the dedupe set, the namespace filter and many of the type heuristics below work
        // on.
        Collection<net.minecraft.world.item.crafting.RecipeHolder<?>> recipes = recipeManager.getRecipes();
        for (net.minecraft.world.item.crafting.RecipeHolder<?> holder : recipes) {
            net.minecraft.world.item.crafting.Recipe<?> recipe = holder.value();
            String id = holder.id().toString();
            // Recipes in these three id namespaces are left out, so the base list holds only
            // recipes under other namespaces. The check is a case-sensitive prefix match on the
            // full id.
            if (id.startsWith("vallelia:") || id.startsWith("custom:") || id.startsWith("kubejs:")) continue;
            // Set.add returns false when the lower-cased id is already present. For example,
            // "Mod:Thing" after "mod:thing" is skipped.
            if (!seenBaseIds.add(id.toLowerCase())) continue;

            String recipeClzName = recipe.getClass().getName();
            // Skips vanilla special crafting classes by name. Their output is worked out from the
            // actual inputs, so they have no fixed grid and result to show. The package prefix is
            // required, so a class from another package whose name contains one of these words is
            // still processed.
            if (recipeClzName.startsWith("net.minecraft.world.item.crafting.") && (
                    recipeClzName.contains("ArmorDye") ||
                            recipeClzName.contains("BookCloning") ||
                            recipeClzName.contains("Firework") ||
                            recipeClzName.contains("MapCloning") ||
                            recipeClzName.contains("MapExtending") ||
                            recipeClzName.contains("RepairItem") ||
                            recipeClzName.contains("ShieldDecoration") ||
                            recipeClzName.contains("ShulkerBoxColoring") ||
                            recipeClzName.contains("SuspiciousStew") ||
                            recipeClzName.contains("TippedArrow") ||
                            recipeClzName.contains("DecoratedPot"))) {
                continue;
            }

            // Wraps all per-recipe work. The catch at the end of the loop body discards the recipe
            // that threw and carries on with the next one, so one unreadable recipe never empties
            // the whole list.
            try {
                // Registry access is needed by getResultItem. It comes from the level first and
                // otherwise from the connection, and it can be null if neither exists; in that
                // case the result lookup inside the try may throw and drop the recipe.
                HolderLookup.Provider provider = mc.level != null ? mc.level.registryAccess() : (mc.getConnection() != null ? mc.getConnection().registryAccess() : null);
                
                // Stays empty when the recipe type has no registry key, because the exception from
                // toString on a missing key is swallowed. With an empty key, every typeKey
                // substring test below fails and the decision rests on class names and ids.
                String typeKey = "";
                try {
                    typeKey = net.minecraft.core.registries.BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType()).toString();
                } catch (Exception e) {}
                
                // A recipe counts as mechanical crafting if its type key, class name or id says
                // so. This is tested before the crafting branch, so a mechanical recipe that also
                // implements CraftingRecipe is not filed as ordinary crafting.
                boolean isMechCrafting = "create:mechanical_crafting".equalsIgnoreCase(typeKey) ||
                                         recipe.getClass().getName().contains("MechanicalCraftingRecipe") ||
                                         id.contains("mechanical_crafting");

                if (isMechCrafting) {
                    // A recipe with no result item produces no model at all.
                    ItemStack result = recipe.getResultItem(provider);
                    if (result.isEmpty()) continue;
                    String outputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                    int count = result.getCount();

                    // Starts from a 3 by 3 shape for recipes that are not ShapedRecipe. Their flat
                    // ingredient list is then laid out three per row in the top-left corner of the
                    // large grid.
                    int w = 3, h = 3;
                    NonNullList<Ingredient> ingredients = NonNullList.create();
                    if (recipe instanceof net.minecraft.world.item.crafting.ShapedRecipe shaped) {
                        w = shaped.getWidth();
                        h = shaped.getHeight();
                        ingredients = shaped.getIngredients();
                    } else {
                        ingredients = recipe.getIngredients();
                    }
                    // Mechanical crafting uses a 9 by 9 grid of 81 strings, with an empty string
                    // for an empty cell. A source index of r*w+c is moved to r*9+c. For example,
                    // with w=5 the cell at row 1, column 4 is ingredient 9 and goes to slot 13.
                    // Widths or heights above 9 are cut off by the Math.min bounds.
                    List<String> grid = new ArrayList<>(81);
                    for (int i = 0; i < 81; i++) grid.add("");
                    for (int r = 0; r < Math.min(9, h); r++) {
                        for (int c = 0; c < Math.min(9, w); c++) {
                            int srcIdx = r * w + c;
                            int destIdx = r * 9 + c;
                            // Guards against an ingredient list shorter than width times height,
                            // which would otherwise throw. The missing cells stay empty strings.
                            if (srcIdx < ingredients.size()) {
                                Ingredient ing = ingredients.get(srcIdx);
                                grid.set(destIdx, com.vallelia.util.ItemTagHelper.serializeIngredient(ing));
                            }
                        }
                    }

                    // Read by reflection because acceptsMirrored is not on the base Recipe
                    // interface. If the method is missing or returns something other than a
                    // Boolean, mirrored stays false and the model gets "none".
                    boolean mirrored = false;
                    try {
                        java.lang.reflect.Method m = recipe.getClass().getMethod("acceptsMirrored");
                        Object res = m.invoke(recipe);
                        if (res instanceof Boolean b) {
                            mirrored = b;
                        }
                    } catch (Exception e) {}

                    // The mechanical model is always marked shaped. It uses a processing time of
                    // 100 and puts "mirrored" or "none" in the slot where the other branches put
                    // the heat value. The remaining arguments are the same fixed defaults the
                    // other branches pass.
                    EditorRecipeModel model = new EditorRecipeModel(
                            id, "create:mechanical_crafting", true, false, outputId, count, grid,
                            id, 100, 0.0f, mirrored ? "mirrored" : "none", new ArrayList<>(), 
                            "", 1, 1.0f, new ArrayList<>(),
                            "", 1000, "", 1000, "", 1000, "", 1000,
                            "none", 8000, 400
                    );
                    list.add(model);
                    // Stops here so the same recipe is not handled again by the crafting branch
                    // below.
                    continue;
                }

                if (recipe instanceof net.minecraft.world.item.crafting.CraftingRecipe craftingRecipe) {
                    ItemStack result = craftingRecipe.getResultItem(provider);
                    if (result.isEmpty()) continue;
                    String outputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                    int count = result.getCount();
                    // Recorded so the editor model keeps the shaped and shapeless distinction; for
                    // ShapedRecipe only the ingredient positions are also preserved.
                    boolean shaped = craftingRecipe instanceof net.minecraft.world.item.crafting.ShapedRecipe;

                    // A 3 by 3 grid stored row by row as nine strings.
                    List<String> grid = new ArrayList<>();
                    for (int i = 0; i < 9; i++) grid.add("");

                    // Re-indexes from the recipe's own width into a fixed width of 3. For example,
                    // a 2 by 2 recipe's ingredient 2 (row 1, column 0) goes to slot 3, and
                    // ingredient 3 goes to slot 4.
                    if (craftingRecipe instanceof net.minecraft.world.item.crafting.ShapedRecipe shapedRecipe) {
                        NonNullList<Ingredient> ingredients = shapedRecipe.getIngredients();
                        int w = shapedRecipe.getWidth();
                        int h = shapedRecipe.getHeight();
                        for (int r = 0; r < h; r++) {
                            for (int c = 0; c < w; c++) {
                                int srcIdx = r * w + c;
                                int destIdx = r * 3 + c;
                                if (srcIdx < ingredients.size()) {
                                    Ingredient ing = ingredients.get(srcIdx);
                                    grid.set(destIdx, com.vallelia.util.ItemTagHelper.serializeIngredient(ing));
                                }
                            }
                        }
                    } else {
                        // Shapeless ingredients have no position, so they fill slots 0 onward in
                        // list order, stopping at nine.
                        NonNullList<Ingredient> ingredients = craftingRecipe.getIngredients();
                        for (int i = 0; i < Math.min(9, ingredients.size()); i++) {
                            Ingredient ing = ingredients.get(i);
                            grid.set(i, com.vallelia.util.ItemTagHelper.serializeIngredient(ing));
                        }
                    }

                    // The crafting model uses time 0, no experience and the shared default values
                    // for fluids, fan mode, energy and rate.
                    EditorRecipeModel model = new EditorRecipeModel(
                            id, "crafting", shaped, false, outputId, count, grid,
                            id, 0, 0.0f, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(),
                            "", 1000, "", 1000, "", 1000, "", 1000,
                            "none", 8000, 400
                    );
                    list.add(model);

                    // Associate Create compacting mapping for packing/compressing recipes
                    boolean isPackingRecipe = false;
                    // Counts non-empty cells and checks that they all hold the same serialized
                    // ingredient, compared without regard to case. An ordinary crafting recipe
                    // that passes this test also gets a compacting model.
                    int nonAirCount = 0;
                    String firstIng = "";
                    boolean allSame = true;
                    for (String ingItem : grid) {
                        if (!ingItem.isEmpty()) {
                            nonAirCount++;
                            if (firstIng.isEmpty()) {
                                firstIng = ingItem;
                            } else {
                                if (!firstIng.equalsIgnoreCase(ingItem)) {
                                    allSame = false;
                                }
                            }
                        }
                    }
                    // Only exactly 4 or exactly 9 identical cells qualify. A 2 by 2 of one
                    // ingredient gives 4, and a full 3 by 3 of one ingredient gives 9, so both
                    // pass. Eight identical cells, or 9 cells with one different, do not.
                    if (allSame && (nonAirCount == 4 || nonAirCount == 9) && !firstIng.isEmpty()) {
                        isPackingRecipe = true;
                    }

                    if (isPackingRecipe) {
                        // The extra model's id is "create:compacting/" plus the recipe id with ':'
                        // replaced by '_'. For example "minecraft:iron_block" becomes
                        // "create:compacting/minecraft_iron_block". The original id stays in the
                        // original-id slot, so both models point back to the same base recipe.
                        EditorRecipeModel compModel = new EditorRecipeModel(
                                "create:compacting/" + id.replace(':', '_'), "create:compacting", false, false, outputId, count, grid,
                                id, 100, 0.0f, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(),
                                "", 1000, "", 1000, "", 1000, "", 1000,
                                "splashing", 8000, 400
                        );
                        list.add(compModel);
                    }
                } else if (recipe instanceof net.minecraft.world.item.crafting.SmeltingRecipe smeltingRecipe) {
                    ItemStack result = smeltingRecipe.getResultItem(provider);
                    if (result.isEmpty()) continue;
                    String outputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                    int count = result.getCount();
                    // Cooking time and experience come straight from the recipe and fill the slots
                    // that crafting leaves at 0 and 0.0.
                    int cookTime = smeltingRecipe.getCookingTime();
                    float xp = smeltingRecipe.getExperience();

                    List<String> grid = new ArrayList<>();
                    for (int i = 0; i < 9; i++) grid.add("");
                    NonNullList<Ingredient> ingredients = smeltingRecipe.getIngredients();
                    // A cooking recipe has a single input, so only the first ingredient is
                    // written, into slot 0; the other eight slots stay empty.
                    if (!ingredients.isEmpty()) {
                        grid.set(0, com.vallelia.util.ItemTagHelper.serializeIngredient(ingredients.get(0)));
                    }

                    EditorRecipeModel model = new EditorRecipeModel(
                            id, "smelting", false, false, outputId, count, grid,
                            id, cookTime, xp, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(),
                            "", 1000, "", 1000, "", 1000, "", 1000,
                            "none", 8000, 400
                    );
                    list.add(model);
                } else if (recipe instanceof net.minecraft.world.item.crafting.BlastingRecipe blastingRecipe) {
                    ItemStack result = blastingRecipe.getResultItem(provider);
                    if (result.isEmpty()) continue;
                    String outputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                    int count = result.getCount();
                    int cookTime = blastingRecipe.getCookingTime();
                    float xp = blastingRecipe.getExperience();

                    List<String> grid = new ArrayList<>();
                    for (int i = 0; i < 9; i++) grid.add("");
                    NonNullList<Ingredient> ingredients = blastingRecipe.getIngredients();
                    if (!ingredients.isEmpty()) {
                        grid.set(0, com.vallelia.util.ItemTagHelper.serializeIngredient(ingredients.get(0)));
                    }

                    EditorRecipeModel model = new EditorRecipeModel(
                            id, "blasting", false, false, outputId, count, grid,
                            id, cookTime, xp, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(),
                            "", 1000, "", 1000, "", 1000, "", 1000,
                            "none", 8000, 400
                    );
                    list.add(model);
                } else if (recipe instanceof net.minecraft.world.item.crafting.SmokingRecipe smokingRecipe) {
                    ItemStack result = smokingRecipe.getResultItem(provider);
                    if (result.isEmpty()) continue;
                    String outputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                    int count = result.getCount();
                    int cookTime = smokingRecipe.getCookingTime();
                    float xp = smokingRecipe.getExperience();

                    List<String> grid = new ArrayList<>();
                    for (int i = 0; i < 9; i++) grid.add("");
                    NonNullList<Ingredient> ingredients = smokingRecipe.getIngredients();
                    if (!ingredients.isEmpty()) {
                        grid.set(0, com.vallelia.util.ItemTagHelper.serializeIngredient(ingredients.get(0)));
                    }

                    EditorRecipeModel model = new EditorRecipeModel(
                            id, "smoking", false, false, outputId, count, grid,
                            id, cookTime, xp, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(),
                            "", 1000, "", 1000, "", 1000, "", 1000,
                            "none", 8000, 400
                    );
                    list.add(model);
                } else if (recipe instanceof net.minecraft.world.item.crafting.CampfireCookingRecipe campfireRecipe) {
                    ItemStack result = campfireRecipe.getResultItem(provider);
                    if (result.isEmpty()) continue;
                    String outputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                    int count = result.getCount();
                    int cookTime = campfireRecipe.getCookingTime();
                    float xp = campfireRecipe.getExperience();

                    List<String> grid = new ArrayList<>();
                    for (int i = 0; i < 9; i++) grid.add("");
                    NonNullList<Ingredient> ingredients = campfireRecipe.getIngredients();
                    if (!ingredients.isEmpty()) {
                        grid.set(0, com.vallelia.util.ItemTagHelper.serializeIngredient(ingredients.get(0)));
                    }

                    EditorRecipeModel model = new EditorRecipeModel(
                            id, "campfire_cooking", false, false, outputId, count, grid,
                            id, cookTime, xp, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(),
                            "", 1000, "", 1000, "", 1000, "", 1000,
                            "none", 8000, 400
                    );
                    list.add(model);
                } else if (recipe instanceof net.minecraft.world.item.crafting.AbstractCookingRecipe cookingRecipe) {
                    ItemStack result = cookingRecipe.getResultItem(provider);
                    if (result.isEmpty()) continue;
                    String outputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                    int count = result.getCount();
                    int cookTime = cookingRecipe.getCookingTime();
                    float xp = cookingRecipe.getExperience();

                    List<String> grid = new ArrayList<>();
                    for (int i = 0; i < 9; i++) grid.add("");
                    NonNullList<Ingredient> ingredients = cookingRecipe.getIngredients();
                    if (!ingredients.isEmpty()) {
                        grid.set(0, com.vallelia.util.ItemTagHelper.serializeIngredient(ingredients.get(0)));
                    }

                    // Such recipes are given the smelting type string unless one of the two checks
                    // below matches.
                    String rType = "smelting";
                    if (recipe instanceof net.minecraft.world.item.crafting.BlastingRecipe) rType = "blasting";
                    else if (recipe instanceof net.minecraft.world.item.crafting.SmokingRecipe) rType = "smoking";

                    EditorRecipeModel model = new EditorRecipeModel(
                            id, rType, false, false, outputId, count, grid,
                            id, cookTime, xp, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(),
                            "", 1000, "", 1000, "", 1000, "", 1000,
                            "none", 8000, 400
                    );
                    list.add(model);
                } else if (recipe instanceof net.minecraft.world.item.crafting.StonecutterRecipe stonecutterRecipe) {
                    ItemStack result = stonecutterRecipe.getResultItem(provider);
                    if (result.isEmpty()) continue;
                    String outputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                    int count = result.getCount();

                    List<String> grid = new ArrayList<>();
                    for (int i = 0; i < 9; i++) grid.add("");
                    NonNullList<Ingredient> ingredients = stonecutterRecipe.getIngredients();
                    if (!ingredients.isEmpty()) {
                        grid.set(0, com.vallelia.util.ItemTagHelper.serializeIngredient(ingredients.get(0)));
                    }

                    EditorRecipeModel model = new EditorRecipeModel(
                            id, "stonecutting", false, false, outputId, count, grid,
                            id, 0, 0.0f, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(),
                            "", 1000, "", 1000, "", 1000, "", 1000,
                            "none", 8000, 400
                    );
                    list.add(model);
                } else if (!(recipe instanceof net.minecraft.world.item.crafting.SmithingRecipe) && !typeKey.contains("smithing") && !id.contains("smithing")) {
                    // Sequenced assembly is tested before the broader create test below, so such
                    // recipes never reach the create-family machine logic.
                    if (typeKey.contains("sequenced_assembly") || id.contains("sequenced_assembly") || recipe.getClass().getSimpleName().contains("SequencedAssembly")) {
                        EditorRecipeModel model = extractSequencedAssemblyRecipe(recipe, id, provider);
                        if (model != null) {
                            list.add(model);
                        }
                        continue;
                    }
                    
                    // Parse Create, Create Addition, Create: New Age and Enchantment Industry recipes
                    if (typeKey.contains("create:") || id.contains("create:") ||
                        typeKey.contains("createaddition:") || id.contains("createaddition:") ||
                        typeKey.contains("create_new_age:") || id.contains("create_new_age:") ||
                        typeKey.contains("create_enchantment_industry:") || id.contains("create_enchantment_industry:") ||
                        typeKey.contains("enchantment_industry") || id.contains("enchantment_industry")) {
                        
                        // Defaults for the create-family model. With no result found, outputId
                        // stays empty, and the model is only built later if an output fluid turns
                        // up.
                        String outputId = "";
                        int count = 1;
                        float mainChance = 1.0f;
                        List<String> secOutputs = new ArrayList<>();

                        // The vanilla result is used first. The reflective output scan just below
                        // can replace it.
                        ItemStack result = recipe.getResultItem(provider);
                        if (result != null && !result.isEmpty()) {
                            outputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                            count = result.getCount();
                        }

                        // When reflective output lists are found, the first usable entry becomes
                        // the main output with its chance, and each later one is serialized as a
                        // secondary output. This replaces the vanilla result read above.
                        List<ParsedOutput> extracted = extractAllOutputsFromRecipe(recipe);
                        if (!extracted.isEmpty()) {
                            for (int ci = 0; ci < extracted.size(); ci++) {
                                ParsedOutput parsed = extracted.get(ci);
                                ItemStack outStk = parsed.stack();
                                float ch = parsed.chance();
                                // Values above 1 and up to 100 are treated as percentages. For
                                // example 25 becomes 0.25, while 0.5 and 1.0 stay as they are;
                                // values above 100 are left unchanged.
                                if (ch > 1.0f && ch <= 100.0f) ch /= 100.0f;
                                
                                if (!outStk.isEmpty()) {
                                    String itmId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(outStk.getItem()).toString();
                                    int cnt = outStk.getCount();
                                    if (ci == 0) {
                                        outputId = itmId;
                                        count = cnt;
                                        mainChance = ch;
                                    } else {
                                        secOutputs.add(new com.vallelia.data.RecipeOutput(itmId, cnt, ch).serialize());
                                    }
                                }
                            }
                        }

                        // Up to nine ingredients fill slots 0 onward in list order.
                        List<String> grid = new ArrayList<>();
                        for (int i = 0; i < 9; i++) grid.add("");
                        NonNullList<Ingredient> ingredients = recipe.getIngredients();
                        for (int i = 0; i < Math.min(9, ingredients.size()); i++) {
                            Ingredient ing = ingredients.get(i);
                            grid.set(i, com.vallelia.util.ItemTagHelper.serializeIngredient(ing));
                        }

                        // Holds both the simple and the qualified class name in lower case, so
                        // substring tests can match either.
                        String recipeClz = recipe.getClass().getSimpleName().toLowerCase() + " " + recipe.getClass().getName().toLowerCase();
                        // Joins type key, id and class names, so the last group of tests below can
                        // match a keyword found in any of them.
                        String fullCreateKey = (typeKey + " " + id + " " + recipeClz).toLowerCase();

                        // Starting values for the fields set by the chain below. A recipe that no
                        // test matches is labelled pressing with the splashing fan mode.
                        String detectedType = "create:pressing";
                        String fanType = "splashing";
                        String heatReq = "none";
                        int energy = 8000;
                        int maxRate = 400;
                        
                        // The first group of tests looks only at the type key, in a fixed order,
                        // so a key containing two keywords gets the earlier one. For example
                        // "create:item_application" contains "application" and becomes deploying.
                        if ("create:compacting".equalsIgnoreCase(typeKey) || "compacting".equalsIgnoreCase(typeKey) || typeKey.contains("compacting") || typeKey.contains("packing")) {
                            detectedType = "create:compacting";
                        } else if ("create:mixing".equalsIgnoreCase(typeKey) || "mixing".equalsIgnoreCase(typeKey) || typeKey.contains("mixing")) {
                            detectedType = "create:mixing";
                        } else if ("create:pressing".equalsIgnoreCase(typeKey) || "pressing".equalsIgnoreCase(typeKey) || typeKey.contains("pressing")) {
                            detectedType = "create:pressing";
                        } else if ("create:milling".equalsIgnoreCase(typeKey) || "milling".equalsIgnoreCase(typeKey) || typeKey.contains("milling")) {
                            detectedType = "create:milling";
                        } else if ("create:crushing".equalsIgnoreCase(typeKey) || "crushing".equalsIgnoreCase(typeKey) || typeKey.contains("crushing")) {
                            detectedType = "create:crushing";
                        } else if ("create:cutting".equalsIgnoreCase(typeKey) || "cutting".equalsIgnoreCase(typeKey) || typeKey.contains("cutting") || typeKey.contains("saw")) {
                            detectedType = "create:cutting";
                        } else if ("create:sandpaper_polishing".equalsIgnoreCase(typeKey) || typeKey.contains("sandpaper") || typeKey.contains("polishing")) {
                            detectedType = "create:sandpaper_polishing";
                        } else if ("create:deploying".equalsIgnoreCase(typeKey) || typeKey.contains("deploying") || typeKey.contains("application") || typeKey.contains("manual_application")) {
                            detectedType = "create:deploying";
                        } else if ("create:filling".equalsIgnoreCase(typeKey) || typeKey.contains("filling") || typeKey.contains("spout")) {
                            detectedType = "create:filling";
                        } else if ("create:emptying".equalsIgnoreCase(typeKey) || typeKey.contains("emptying") || typeKey.contains("drain")) {
                            detectedType = "create:emptying";
                        } else if ("create_enchantment_industry:printing".equalsIgnoreCase(typeKey) || typeKey.contains("printing")) {
                            detectedType = "create_enchantment_industry:printing";
                        } else if ("create_enchantment_industry:grinding".equalsIgnoreCase(typeKey) || typeKey.contains("grinding")) {
                            detectedType = "create_enchantment_industry:grinding";
                        } else if ("createaddition:rolling".equalsIgnoreCase(typeKey) || typeKey.contains("rolling")) {
                            detectedType = "createaddition:rolling";
                        } else if ("createaddition:charging".equalsIgnoreCase(typeKey) || typeKey.contains("charging") || typeKey.contains("tesla")) {
                            detectedType = "createaddition:charging";
                        } else if ("create_new_age:energising".equalsIgnoreCase(typeKey) || typeKey.contains("energising") || typeKey.contains("energizing")) {
                            detectedType = "create_new_age:energising";
                        } else if ("create:splashing".equalsIgnoreCase(typeKey) || typeKey.contains("splashing")) {
                            detectedType = "create:splashing";
                            fanType = "splashing";
                        } else if ("create:haunting".equalsIgnoreCase(typeKey) || typeKey.contains("haunting")) {
                            detectedType = "create:splashing";
                            fanType = "haunting";
                        } else if (typeKey.contains("smoking") || typeKey.contains("fan_smoking")) {
                            detectedType = "create:splashing";
                            fanType = "smoking";
                        } else if (typeKey.contains("blasting") || typeKey.contains("fan_blasting")) {
                            detectedType = "create:splashing";
                            fanType = "blasting";
                        } else if (id.contains("compacting") || id.contains("compact") || id.contains("packing") || id.contains("pack") || recipeClz.contains("compacting") || recipeClz.contains("packing")) {
                            detectedType = "create:compacting";
                        } else if (id.contains("mixing") || id.contains("mixer") || recipeClz.contains("mixingrecipe") || recipeClz.contains("mixer")) {
                            detectedType = "create:mixing";
                        } else if (fullCreateKey.contains("printing") || fullCreateKey.contains("printer")) {
                            detectedType = "create_enchantment_industry:printing";
                        } else if (fullCreateKey.contains("grinding") || fullCreateKey.contains("grindstone")) {
                            detectedType = "create_enchantment_industry:grinding";
                        } else if (fullCreateKey.contains("cutting") || fullCreateKey.contains("saw") || fullCreateKey.contains("woodcutting") || fullCreateKey.contains("stonecutting")) {
                            detectedType = "create:cutting";
                        } else if (fullCreateKey.contains("deploy") || fullCreateKey.contains("application") || fullCreateKey.contains("manual_application")) {
                            detectedType = "create:deploying";
                        } else if (fullCreateKey.contains("sandpaper") || fullCreateKey.contains("polish")) {
                            detectedType = "create:sandpaper_polishing";
                        } else if (fullCreateKey.contains("crushing") || fullCreateKey.contains("crusher") || (fullCreateKey.contains("crush") && !fullCreateKey.contains("mekanism"))) {
                            detectedType = "create:crushing";
                        } else if (fullCreateKey.contains("milling") || fullCreateKey.contains("mill")) {
                            detectedType = "create:milling";
                        } else if (fullCreateKey.contains("filling") || fullCreateKey.contains("spout") || fullCreateKey.contains("fill")) {
                            detectedType = "create:filling";
                        } else if (fullCreateKey.contains("emptying") || fullCreateKey.contains("drain") || fullCreateKey.contains("empty")) {
                            detectedType = "create:emptying";
                        } else if (fullCreateKey.contains("createaddition:rolling") || (fullCreateKey.contains("rolling") && fullCreateKey.contains("createaddition"))) {
                            detectedType = "createaddition:rolling";
                        } else if (fullCreateKey.contains("createaddition:charging") || (fullCreateKey.contains("charging") && fullCreateKey.contains("createaddition")) || fullCreateKey.contains("tesla")) {
                            detectedType = "createaddition:charging";
                        } else if (fullCreateKey.contains("energising") || fullCreateKey.contains("energizing") || fullCreateKey.contains("create_new_age")) {
                            detectedType = "create_new_age:energising";
                        } else if (fullCreateKey.contains("splashing")) {
                            detectedType = "create:splashing";
                            fanType = "splashing";
                        } else if (fullCreateKey.contains("haunting")) {
                            detectedType = "create:splashing";
                            fanType = "haunting";
                        } else if (fullCreateKey.contains("smoking") || fullCreateKey.contains("fan_smoking")) {
                            detectedType = "create:splashing";
                            fanType = "smoking";
                        } else if (fullCreateKey.contains("blasting") || fullCreateKey.contains("fan_blasting")) {
                            detectedType = "create:splashing";
                            fanType = "blasting";
                        } else if (fullCreateKey.contains("pressing") || fullCreateKey.contains("press")) {
                            detectedType = "create:pressing";
                        }

                        // The atomic holders are mutable out-parameters that let
                        // extractFluidFromObject write ids and amounts back to this method. Ids
                        // start empty and amounts start at 1000.
                        java.util.concurrent.atomic.AtomicReference<String> fluidIdRef = new java.util.concurrent.atomic.AtomicReference<>("");
                        java.util.concurrent.atomic.AtomicInteger fluidAmountRef = new java.util.concurrent.atomic.AtomicInteger(1000);
                        java.util.concurrent.atomic.AtomicReference<String> fluid2IdRef = new java.util.concurrent.atomic.AtomicReference<>("");
                        java.util.concurrent.atomic.AtomicInteger fluid2AmountRef = new java.util.concurrent.atomic.AtomicInteger(1000);
                        java.util.concurrent.atomic.AtomicReference<String> outFluidIdRef = new java.util.concurrent.atomic.AtomicReference<>("");
                        java.util.concurrent.atomic.AtomicInteger outFluidAmountRef = new java.util.concurrent.atomic.AtomicInteger(1000);
                        java.util.concurrent.atomic.AtomicReference<String> outFluid2IdRef = new java.util.concurrent.atomic.AtomicReference<>("");
                        java.util.concurrent.atomic.AtomicInteger outFluid2AmountRef = new java.util.concurrent.atomic.AtomicInteger(1000);
                        
                        // Stays 100 unless a time-like getter returns a positive number.
                        int procTime = 100;
                        // Invokes every public no-argument method and reads the result according
                        // to the method name. This is how fields that differ between recipe
                        // classes are found without compile-time types. A method that throws is
                        // skipped.
                        for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                            if (m.getParameterCount() == 0) {
                                String mName = m.getName().toLowerCase();
                                // These methods are skipped because their results are not recipe
                                // data.
                                if (mName.equals("getclass") || mName.equals("hashcode") || mName.equals("tostring") || mName.equals("getid") || mName.equals("gettype") || mName.equals("gettoastsymbol")) continue;
                                try {
                                    Object res = m.invoke(recipe);
                                    if (res != null) {
                                        // Any name containing "time" qualifies. A later method
                                        // with a positive number overwrites an earlier one, so
                                        // with several matches the value depends on method order.
                                        if ((mName.contains("duration") || mName.contains("processingtime") || mName.contains("cooktime") || mName.contains("time")) && res instanceof Number n && n.intValue() > 0) {
                                            procTime = n.intValue();
                                        }
                                        // "superheated" is checked first because it also contains
                                        // "heated"; testing in the other order would mislabel
                                        // superheated recipes as heated.
                                        if (mName.contains("heat")) {
                                            String hStr = res.toString().toLowerCase();
                                            if (hStr.contains("superheated")) heatReq = "superheated";
                                            else if (hStr.contains("heated")) heatReq = "heated";
                                        }
                                        // Energy and rate are taken from any numeric getter whose
                                        // name contains the word; a later match overwrites an
                                        // earlier one.
                                        if (mName.contains("energy") && res instanceof Number n) {
                                            energy = n.intValue();
                                        }
                                        if (mName.contains("rate") && res instanceof Number n) {
                                            maxRate = n.intValue();
                                        }
                                        
                                        // Every non-null result is also offered to the fluid
                                        // extractor. The method name decides whether a fluid found
                                        // there goes to the input or the output slots.
                                        extractFluidFromObject(res, mName, fluidIdRef, fluidAmountRef, fluid2IdRef, fluid2AmountRef, outFluidIdRef, outFluidAmountRef, outFluid2IdRef, outFluid2AmountRef);
                                    }
                                } catch (Exception ignored) {}
                            }
                        }

                        // A printing recipe with no item output takes the first or second grid
                        // ingredient as its output. If both are empty it uses the enchanted book
                        // item id.
                        if (detectedType.equals("create_enchantment_industry:printing") && outputId.isEmpty()) {
                            if (!grid.get(0).isEmpty()) {
                                outputId = grid.get(0);
                            } else if (!grid.get(1).isEmpty()) {
                                outputId = grid.get(1);
                            } else {
                                outputId = "minecraft:enchanted_book";
                            }
                        }
                        
                        // A grinding recipe with neither an item nor a fluid output gets a fixed
                        // output fluid id with a fixed amount of 27.
                        if (detectedType.equals("create_enchantment_industry:grinding") && outputId.isEmpty() && outFluidIdRef.get().isEmpty()) {
                            outFluidIdRef.set("create_enchantment_industry:experience");
                            outFluidAmountRef.set(27);
                        }

                        // Nothing is added when neither an item nor an output fluid was found.
                        if (!outputId.isEmpty() || !outFluidIdRef.get().isEmpty()) {
                            EditorRecipeModel model = new EditorRecipeModel(
                                    id, detectedType, false, false, outputId, count, grid,
                                    id, procTime, 0.0f, heatReq, secOutputs, "", 1, mainChance, new ArrayList<>(),
                                    fluidIdRef.get(), fluidAmountRef.get(), fluid2IdRef.get(), fluid2AmountRef.get(),
                                    outFluidIdRef.get(), outFluidAmountRef.get(), outFluid2IdRef.get(), outFluid2AmountRef.get(),
                                    fanType, energy, maxRate
                            );
                            list.add(model);
                        }
                        continue;
                    }

                    // Parse any Mekanism recipes
                    if (typeKey.contains("mekanism:") || id.contains("mekanism:") || recipe.getClass().getName().toLowerCase().contains("mekanism")) {
                        // A mekanism type key, id or class name sends the recipe to
                        // extractMekanismRecipes, which adds zero, one or two models.
                        extractMekanismRecipes(recipe, id, typeKey, provider, list);
                        continue;
                    }

                    // Farmer's Delight cutting board recipes (Slice and Dice recipes are not treated as such)
                    if (!id.startsWith("sliceanddice:") && !typeKey.contains("sliceanddice") &&
                               (typeKey.equals("farmersdelight:cutting") ||
                               (id.startsWith("farmersdelight:") && (typeKey.contains("cutting") || id.contains("cutting/") || id.contains("salvaging/"))) ||
                               recipe.getClass().getName().contains("CuttingBoardRecipe"))) {
                        // Handles ids outside the sliceanddice namespace whose type is the cutting
                        // type, or which sit under the farmersdelight namespace and mention
                        // cutting or salvaging, or whose class name contains CuttingBoardRecipe.
                        extractFarmersDelightCuttingRecipe(recipe, id, provider, list);
                        continue;
                    } else if (typeKey.equals("farmersdelight:cooking") ||
                               (id.startsWith("farmersdelight:") && (typeKey.contains("cooking") || id.contains("cooking/"))) ||
                               recipe.getClass().getName().contains("CookingPotRecipe")) {
                        // The cooking pot is matched the same way by type key, id path or class
                        // name. Because the cutting test runs first, a farmersdelight recipe that
                        // matches both is treated as cutting.
                        extractFarmersDelightCookingRecipe(recipe, id, provider, list);
                        continue;
                    }

                    // General fallback for any other modded recipe
                    ItemStack result = recipe.getResultItem(provider);
                    // When the vanilla result is empty, the first public no-argument method named
                    // like result or output that returns a non-empty ItemStack supplies it.
                    if (result == null || result.isEmpty()) {
                        for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                            if (m.getParameterCount() == 0 && (m.getName().toLowerCase().contains("result") || m.getName().toLowerCase().contains("output"))) {
                                try {
                                    Object rRes = m.invoke(recipe);
                                    if (rRes instanceof ItemStack s && !s.isEmpty()) {
                                        result = s;
                                        break;
                                    }
                                } catch (Exception ignored) {}
                            }
                        }
                    }

                    // Recipes still lacking a result item are dropped here without a model.
                    if (result != null && !result.isEmpty()) {
                        String outputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                        int count = result.getCount();

                        List<String> grid = new ArrayList<>();
                        for (int i = 0; i < 9; i++) grid.add("");
                        NonNullList<Ingredient> ingredients = recipe.getIngredients();
                        for (int i = 0; i < Math.min(9, ingredients.size()); i++) {
                            grid.set(i, com.vallelia.util.ItemTagHelper.serializeIngredient(ingredients.get(i)));
                        }

                        // The registry type key is kept as the model type, so the editor shows the
                        // recipe under its real type; only an unregistered type falls back to
                        // "crafting".
                        String detectedType = typeKey.isEmpty() ? "crafting" : typeKey;

                        EditorRecipeModel model = new EditorRecipeModel(
                                id, detectedType, false, false, outputId, count, grid,
                                id, 0, 0.0f, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(),
                                "", 1000, "", 1000, "", 1000, "", 1000,
                                "none", 8000, 400
                        );
                        list.add(model);
                    }
                } else if (typeKey.contains("trim") || id.contains("trim") || recipe.getClass().getSimpleName().toLowerCase().contains("trim")) {
                    // Trim recipes are skipped
                } else {
                    // Reached only for smithing recipes that are not trim recipes. Slot 0 holds
                    // the template, slot 1 the base and slot 2 the addition, found in three passes
                    // from most to least specific.
                    ItemStack result = recipe.getResultItem(provider);
                    if (result.isEmpty()) {
                        for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                            if (m.getParameterCount() == 0 && (m.getName().toLowerCase().contains("result") || m.getName().toLowerCase().contains("output"))) {
                                try {
                                    Object rRes = m.invoke(recipe);
                                    if (rRes instanceof ItemStack s && !s.isEmpty()) {
                                        result = s;
                                        break;
                                    }
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                    // A smithing recipe with no result from either source is dropped.
                    if (result.isEmpty()) continue;
                    String outputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                    int count = result.getCount();

                    // Parse slots 0, 1, 2 (Template, Base, Addition)
                    List<String> grid = new ArrayList<>();
                    // Only the first three slots are used, but the grid keeps nine entries like
                    // every other model.
                    for (int i = 0; i < 9; i++) grid.add("");
                    
                    // Fill via reflective zero-argument methods
                    for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                        // First pass: public no-argument methods returning an Ingredient, or an
                        // Optional holding one, are sorted into slots by name. The template test
                        // runs before base and addition, and a later matching method overwrites
                        // the same slot.
                        if (m.getParameterCount() == 0) {
                            String mName = m.getName().toLowerCase();
                            try {
                                Object res = m.invoke(recipe);
                                if (res != null) {
                                    Ingredient ing = null;
                                    if (res instanceof Ingredient i) ing = i;
                                    else if (res instanceof java.util.Optional<?> opt && opt.isPresent() && opt.get() instanceof Ingredient i) ing = i;
                                    
                                    if (ing != null && !ing.isEmpty()) {
                                        String serialized = com.vallelia.util.ItemTagHelper.serializeIngredient(ing);
                                        if (!serialized.isEmpty()) {
                                            // Names containing "add" or "material" also count as
                                            // the addition; any other name is ignored.
                                            if (mName.contains("template") || mName.contains("tmpl")) {
                                                grid.set(0, serialized);
                                            } else if (mName.contains("base") || mName.contains("target")) {
                                                grid.set(1, serialized);
                                            } else if (mName.contains("addition") || mName.contains("add") || mName.contains("material")) {
                                                grid.set(2, serialized);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {}
                        }
                    }

                    // Field-based fallback
                    for (java.lang.reflect.Field f : recipe.getClass().getDeclaredFields()) {
                        // Second pass: declared fields fill only slots the methods left empty, so
                        // method results win over field values.
                        f.setAccessible(true);
                        String fName = f.getName().toLowerCase();
                        try {
                            Object val = f.get(recipe);
                            if (val != null) {
                                Ingredient ing = null;
                                if (val instanceof Ingredient i) ing = i;
                                else if (val instanceof java.util.Optional<?> opt && opt.isPresent() && opt.get() instanceof Ingredient i) ing = i;
                                
                                if (ing != null && !ing.isEmpty()) {
                                    String serialized = com.vallelia.util.ItemTagHelper.serializeIngredient(ing);
                                    if (!serialized.isEmpty()) {
                                        if (fName.contains("template") && grid.get(0).isEmpty()) grid.set(0, serialized);
                                        else if (fName.contains("base") && grid.get(1).isEmpty()) grid.set(1, serialized);
                                        else if (fName.contains("addition") && grid.get(2).isEmpty()) grid.set(2, serialized);
                                    }
                                }
                            }
                        } catch (Exception ignored) {}
                    }

                    // Third pass: the first three entries of getIngredients fill any slot still
                    // empty. This relies on those entries being in template, base, addition order.
                    NonNullList<net.minecraft.world.item.crafting.Ingredient> ingredients = recipe.getIngredients();
                    for (int i = 0; i < Math.min(3, ingredients.size()); i++) {
                        if (grid.get(i).isEmpty()) {
                            grid.set(i, com.vallelia.util.ItemTagHelper.serializeIngredient(ingredients.get(i)));
                        }
                    }

                    // Smithing models use the plain "smithing" type with time 0 and the shared
                    // defaults.
                    EditorRecipeModel model = new EditorRecipeModel(
                            id, "smithing", false, false, outputId, count, grid,
                            id, 0, 0.0f, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(),
                            "", 1000, "", 1000, "", 1000, "", 1000,
                            "none", 8000, 400
                    );
                    list.add(model);
                }
            } catch (Exception ignored) {}
        }
        // The list is cached even if the loop produced nothing.
        CACHED_BASE_RECIPES = list;
        return list;
    }

    /**
     * Returns custom entries first, then every base recipe that is not removed, overridden or
     * duplicated by a custom entry. The result is a new list on each call, though the base entries
     * are the same objects held in the cache.
     */
    public static List<EditorRecipeModel> fetchAllGameRecipes(Minecraft mc, List<EditorRecipeModel> customRecipes) {
        List<EditorRecipeModel> list = new ArrayList<>();
        Set<String> seenIds = new HashSet<>();
        Set<String> overriddenBaseIds = new HashSet<>();
        
        // A null custom list yields only the de-duplicated base recipes.
        if (customRecipes != null) {
            for (EditorRecipeModel cr : customRecipes) {
                // Removed and empty entries are not shown. Their ids are not added to the seen
                // set, but the stream checks below still let them suppress base recipes.
                if (cr.isRemoved()) continue;
                if (cr.isEmpty()) continue;
                // Entries whose required mods are missing are hidden the same way, by skipping
                // them here.
                if (!isRecipeModuleLoaded(cr)) continue;
                
                // Ids are lower-cased so every later comparison ignores case.
                String crId = cr.getId() != null ? cr.getId().toLowerCase() : "";
                if (!crId.isEmpty()) {
                    seenIds.add(crId);
                }
                
                // An original id records which base recipe this custom entry replaces. Collecting
                // them lets the base loop drop that recipe.
                String origId = cr.getOriginalRecipeId() != null ? cr.getOriginalRecipeId().toLowerCase() : "";
                if (!origId.isEmpty()) {
                    overriddenBaseIds.add(origId);
                }
                list.add(cr);
            }
        }

        // This reads or builds the shared cache, so its contents here reflect the last time the
        // cache was filled.
        List<EditorRecipeModel> base = fetchBaseGameRecipes(mc);
        for (EditorRecipeModel r : base) {
            String rId = r.getId() != null ? r.getId().toLowerCase() : "";
            if (rId.isEmpty()) continue;
            
            if (customRecipes != null) {
                // A custom entry marked removed, matching by its own id or its original id, hides
                // the base recipe. It is needed because removed entries were skipped above and
                // never reached seenIds or overriddenBaseIds.
                boolean isRemoved = customRecipes.stream().anyMatch(cr -> (cr.getId().equalsIgnoreCase(r.getId()) || (cr.getOriginalRecipeId() != null && cr.getOriginalRecipeId().equalsIgnoreCase(r.getId()))) && cr.isRemoved());
                if (isRemoved) continue;
                
                // Base recipes replaced by a shown custom entry, or sharing its id, are dropped.
                if (overriddenBaseIds.contains(rId)) continue;
                if (seenIds.contains(rId)) continue;
                
                // This also catches custom entries filtered out above for being empty or needing
                // an unloaded mod: any custom entry with the same id or original id still hides
                // the base recipe.
                boolean alreadyCustom = customRecipes.stream().anyMatch(cr -> cr.getId().equalsIgnoreCase(r.getId()) || (cr.getOriginalRecipeId() != null && !cr.getOriginalRecipeId().isEmpty() && cr.getOriginalRecipeId().equalsIgnoreCase(r.getId())));
                if (alreadyCustom) continue;
            }
            
            // Dedupes base entries among themselves by lower-cased id.
            if (!seenIds.add(rId)) continue;
            
            list.add(r);
        }
        return list;
    }

    /**
     * Builds one cutting-board model. Slot 0 holds the input, the tool is stored in the tool slot,
     * and the outputs come from reflective result lists with the vanilla result as a fallback.
     */
    private static void extractFarmersDelightCuttingRecipe(net.minecraft.world.item.crafting.Recipe<?> recipe, String id, HolderLookup.Provider provider, List<EditorRecipeModel> list) {
        // Ids in the sliceanddice namespace are rejected here as well as at the caller's check.
        if (id == null || id.startsWith("sliceanddice:")) return;
        
        // The getTool method is tried first. The loop stops at the first getTool found even if it
        // does not return an Ingredient, and then the "tool" field anywhere up the class chain is
        // read.
        String toolStr = "";
        try {
            for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                if (m.getName().equalsIgnoreCase("getTool") && m.getParameterCount() == 0) {
                    Object res = m.invoke(recipe);
                    if (res instanceof Ingredient ing) {
                        toolStr = com.vallelia.util.ItemTagHelper.serializeIngredient(ing);
                    }
                    break;
                }
            }
            if (toolStr.isEmpty()) {
                java.lang.reflect.Field tf = findField(recipe.getClass(), "tool");
                if (tf != null) {
                    tf.setAccessible(true);
                    Object val = tf.get(recipe);
                    if (val instanceof Ingredient ing) {
                        toolStr = com.vallelia.util.ItemTagHelper.serializeIngredient(ing);
                    }
                }
            }
        } catch (Exception ignored) {}

        // Only the first ingredient is used as the input.
        List<String> grid = new ArrayList<>();
        for (int i = 0; i < 9; i++) grid.add("");
        try {
            NonNullList<Ingredient> ings = recipe.getIngredients();
            if (!ings.isEmpty()) {
                grid.set(0, com.vallelia.util.ItemTagHelper.serializeIngredient(ings.get(0)));
            }
        } catch (Exception ignored) {}

        String mainOutputId = "";
        int mainCount = 1;
        float mainChance = 1.0f;
        List<String> secOutputs = new ArrayList<>();

        // Chances here are kept as read, with no percentage rescaling, unlike the create-family
        // path.
        List<ParsedOutput> extractedOutputs = extractAllOutputsFromRecipe(recipe);
        if (!extractedOutputs.isEmpty()) {
            for (int i = 0; i < extractedOutputs.size(); i++) {
                ParsedOutput po = extractedOutputs.get(i);
                ItemStack outStk = po.stack();
                float ch = po.chance();
                if (!outStk.isEmpty()) {
                    String itmId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(outStk.getItem()).toString();
                    int cnt = outStk.getCount();
                    if (i == 0) {
                        mainOutputId = itmId;
                        mainCount = cnt;
                        mainChance = ch;
                    } else {
                        secOutputs.add(new com.vallelia.data.RecipeOutput(itmId, cnt, ch).serialize());
                    }
                }
            }
        } else {
            // Used only when no output list was found by reflection.
            try {
                ItemStack res = recipe.getResultItem(provider);
                if (res != null && !res.isEmpty()) {
                    mainOutputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(res.getItem()).toString();
                    mainCount = res.getCount();
                }
            } catch (Exception ignored) {}
        }

        // A model is added when either an output or an input is known, so a cutting recipe with an
        // unreadable result still appears with its input.
        if (!mainOutputId.isEmpty() || !grid.get(0).isEmpty()) {
            // Energy and rate are 0 here instead of the 8000 and 400 most other models use.
            EditorRecipeModel model = new EditorRecipeModel(
                    id, "farmersdelight:cutting", false, false, mainOutputId, mainCount, grid,
                    id, 0, 0.0f, "none", secOutputs,
                    toolStr, 1, mainChance, new ArrayList<>(),
                    "", 1000, "", 1000, "", 1000, "", 1000,
                    "none", 0, 0
            );
            list.add(model);
        }
    }

    /**
     * Builds one cooking-pot model: up to six ingredients, a serving container, a cook time,
     * experience and the result item.
     */
    private static void extractFarmersDelightCookingRecipe(net.minecraft.world.item.crafting.Recipe<?> recipe, String id, HolderLookup.Provider provider, List<EditorRecipeModel> list) {
        if (id == null) return;
        
        // The container comes from whichever of the two getter names is present and returns a
        // non-empty stack. Otherwise it stays empty here and may be filled from the result's
        // remainder below.
        String containerStr = "";
        try {
            for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                if ((m.getName().equalsIgnoreCase("getOutputContainer") || m.getName().equalsIgnoreCase("getContainerOverride")) && m.getParameterCount() == 0) {
                    Object res = m.invoke(recipe);
                    if (res instanceof ItemStack s && !s.isEmpty()) {
                        containerStr = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
                        break;
                    }
                }
            }
        } catch (Exception ignored) {}

        // At most six ingredients are copied, into slots 0 to 5.
        List<String> grid = new ArrayList<>();
        for (int i = 0; i < 9; i++) grid.add("");
        try {
            NonNullList<Ingredient> ings = recipe.getIngredients();
            for (int i = 0; i < Math.min(6, ings.size()); i++) {
                grid.set(i, com.vallelia.util.ItemTagHelper.serializeIngredient(ings.get(i)));
            }
        } catch (Exception ignored) {}

        // Stays 200 unless getCookTime returns a positive Integer.
        int cookTime = 200;
        try {
            for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                if (m.getName().equalsIgnoreCase("getCookTime") && m.getParameterCount() == 0) {
                    Object res = m.invoke(recipe);
                    if (res instanceof Integer i && i > 0) {
                        cookTime = i;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {}

        // Stays 1.0 unless getExperience returns a Float.
        float exp = 1.0f;
        try {
            for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                if (m.getName().equalsIgnoreCase("getExperience") && m.getParameterCount() == 0) {
                    Object res = m.invoke(recipe);
                    if (res instanceof Float f) {
                        exp = f;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {}

        // If no container was found above, the result's crafting remainder is used. For example, a
        // result that leaves a bowl behind gives the bowl's id.
        String mainOutputId = "";
        int mainCount = 1;
        try {
            ItemStack res = recipe.getResultItem(provider);
            if (res != null && !res.isEmpty()) {
                mainOutputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(res.getItem()).toString();
                mainCount = res.getCount();
                if (containerStr.isEmpty()) {
                    ItemStack remainder = res.getCraftingRemainingItem();
                    if (!remainder.isEmpty()) {
                        containerStr = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(remainder.getItem()).toString();
                    }
                }
            }
        } catch (Exception ignored) {}

        // Built when an output or a first ingredient exists, with energy and rate 0 like the
        // cutting model.
        if (!mainOutputId.isEmpty() || !grid.get(0).isEmpty()) {
            EditorRecipeModel model = new EditorRecipeModel(
                    id, "farmersdelight:cooking", false, false, mainOutputId, mainCount, grid,
                    id, cookTime, exp, "none", new ArrayList<>(),
                    containerStr, 1, 1.0f, new ArrayList<>(),
                    "", 1000, "", 1000, "", 1000, "", 1000,
                    "none", 0, 0
            );
            list.add(model);
        }
    }

    /**
     * Picks a mekanism type from keywords, then reads inputs and outputs by reflection. Rotary
     * recipes can add two models; any other type adds one. Any exception anywhere drops the recipe
     * silently.
     */
    private static void extractMekanismRecipes(net.minecraft.world.item.crafting.Recipe<?> recipe, String id, String typeKey, HolderLookup.Provider provider, List<EditorRecipeModel> outList) {
        try {
            // Check className and typeKey
            String className = (recipe.getClass().getName() + " " + recipe.getClass().getSimpleName()).toLowerCase();
            // A null type key becomes empty, so only class-name keywords can decide.
            String tk = typeKey != null ? typeKey.toLowerCase() : "";

            // The tests run in order and the first match wins; unmatched recipes are labelled
            // enriching. Order matters because names overlap. An item-to-chemical class counts as
            // chemical conversion only when it does not mention oxidizing. "reaction" is tested
            // before separating, washing and the rest.
            String detectedType = "mekanism:enriching";
            if (tk.contains("chemical_conversion") || (className.contains("itemtochemical") && !className.contains("oxidiz")) || className.contains("chemicalconversion")) {
                detectedType = "mekanism:chemical_conversion";
            } else if (tk.contains("oxidizing") || className.contains("oxidizing") || className.contains("oxidizer")) {
                detectedType = "mekanism:oxidizing";
            } else if (tk.contains("chemical_infusing") || className.contains("chemicalinfusing") || className.contains("chemical_infusing")) {
                detectedType = "mekanism:chemical_infusing";
            } else if (tk.contains("metallurgic_infusing") || className.contains("metallurgicinfus") || className.contains("metallurgic_infus")) {
                detectedType = "mekanism:metallurgic_infusing";
            } else if (tk.contains("reaction") || className.contains("pressurizedreaction") || className.contains("reaction")) {
                detectedType = "mekanism:reaction";
            } else if (tk.contains("separating") || className.contains("separator") || className.contains("separating")) {
                detectedType = "mekanism:separating";
            } else if (tk.contains("washing") || className.contains("washer") || className.contains("washing")) {
                detectedType = "mekanism:washing";
            } else if (tk.contains("dissolution") || className.contains("dissolution")) {
                detectedType = "mekanism:dissolution";
            } else if (tk.contains("crystallizing") || className.contains("crystallizer") || className.contains("crystallizing")) {
                detectedType = "mekanism:crystallizing";
            } else if (tk.contains("rotary") || className.contains("rotary")) {
                detectedType = "mekanism:rotary";
            } else if (tk.contains("pigment_mixing") || className.contains("pigmentmix")) {
                detectedType = "mekanism:pigment_mixing";
            } else if (tk.contains("pigment_extracting") || className.contains("pigmentextract")) {
                detectedType = "mekanism:pigment_extracting";
            } else if (tk.contains("painting") || className.contains("painting")) {
                detectedType = "mekanism:painting";
            } else if (tk.contains("centrifug") || className.contains("centrifug")) {
                detectedType = "mekanism:centrifuging";
            } else if (tk.contains("nucleosynthesizing") || className.contains("nucleosynth")) {
                detectedType = "mekanism:nucleosynthesizing";
            } else if (tk.contains("compressing") || className.contains("compressor") || className.contains("compressing")) {
                detectedType = "mekanism:compressing";
            } else if (tk.contains("purifying") || className.contains("purification") || className.contains("purifying")) {
                detectedType = "mekanism:purifying";
            } else if (tk.contains("injecting") || className.contains("injection") || className.contains("injecting")) {
                detectedType = "mekanism:injecting";
            } else if (tk.contains("combining") || className.contains("combiner") || className.contains("combining")) {
                detectedType = "mekanism:combining";
            } else if (tk.contains("sawing") || className.contains("sawmill") || className.contains("sawing")) {
                detectedType = "mekanism:sawing";
            } else if (tk.contains("crushing") || className.contains("crusher") || className.contains("crushing")) {
                detectedType = "mekanism:crushing";
            } else if (tk.contains("smelting") || className.contains("smelting")) {
                detectedType = "mekanism:smelting";
            } else if (tk.contains("enriching") || className.contains("enriching")) {
                detectedType = "mekanism:enriching";
            } else {
                detectedType = "mekanism:enriching"; // Default if not recognized
            }

            // Rotary recipes can work in both directions, so they are handled on their own and may
            // produce a fluid-to-gas model, a gas-to-fluid model, or both.
            if ("mekanism:rotary".equals(detectedType)) {
                // The rotary id holders start empty and the amounts start at 1, not the 1000 used
                // elsewhere.
                java.util.concurrent.atomic.AtomicReference<String> fluidInId = new java.util.concurrent.atomic.AtomicReference<>("");
                java.util.concurrent.atomic.AtomicInteger fluidInAmount = new java.util.concurrent.atomic.AtomicInteger(1);
                java.util.concurrent.atomic.AtomicReference<String> gasOutId = new java.util.concurrent.atomic.AtomicReference<>("");
                java.util.concurrent.atomic.AtomicInteger gasOutAmount = new java.util.concurrent.atomic.AtomicInteger(1);
                java.util.concurrent.atomic.AtomicReference<String> gasInId = new java.util.concurrent.atomic.AtomicReference<>("");
                java.util.concurrent.atomic.AtomicInteger gasInAmount = new java.util.concurrent.atomic.AtomicInteger(1);
                java.util.concurrent.atomic.AtomicReference<String> fluidOutId = new java.util.concurrent.atomic.AtomicReference<>("");
                java.util.concurrent.atomic.AtomicInteger fluidOutAmount = new java.util.concurrent.atomic.AtomicInteger(1);

                // Each flag marks that a direction exists. A flag can come from a boolean getter
                // or from finding the matching input or output.
                boolean hasFluidToGas = false;
                boolean hasGasToFluid = false;

                for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                    if (m.getParameterCount() == 0) {
                        String mName = m.getName().toLowerCase();
                        try {
                            Object res = m.invoke(recipe);
                            if (res != null) {
                                // Boolean getters with these names set the flags directly. A later
                                // method can still set a flag to true by finding data.
                                if (mName.contains("hasfluid") || mName.contains("fluidtogas") || mName.contains("fluidtochemical")) {
                                    if (res instanceof Boolean b) hasFluidToGas = b;
                                }
                                if (mName.contains("hasgas") || mName.contains("gastofluid") || mName.contains("chemicaltofluid")) {
                                    if (res instanceof Boolean b) hasGasToFluid = b;
                                }

                                // Chemical or gas getters go to MekanismChemicalHelper. An output
                                // marks fluid to gas and an input marks gas to fluid; other names
                                // are ignored.
                                if (mName.contains("chemical") || mName.contains("gas")) {
                                    MekanismChemicalHelper.ChemicalData chem = MekanismChemicalHelper.extractChemical(res);
                                    if (chem != null && !chem.id().isEmpty()) {
                                        if (mName.contains("output") || mName.contains("result")) {
                                            gasOutId.set(chem.id());
                                            gasOutAmount.set(chem.amount());
                                            hasFluidToGas = true;
                                        } else if (mName.contains("input")) {
                                            gasInId.set(chem.id());
                                            gasInAmount.set(chem.amount());
                                            hasGasToFluid = true;
                                        }
                                    }
                                } else if (mName.contains("fluid")) {
                                    // Throwaway holders soak up the slots of the shared fluid
                                    // extractor that this branch does not need.
                                    java.util.concurrent.atomic.AtomicReference<String> dummy = new java.util.concurrent.atomic.AtomicReference<>("");
                                    java.util.concurrent.atomic.AtomicInteger dummyAmt = new java.util.concurrent.atomic.AtomicInteger(1000);
                                    if (mName.contains("output") || mName.contains("result")) {
                                        // The fixed name "output" makes assignFluid route the
                                        // fluid to the output slot, which here is the rotary fluid
                                        // output.
                                        extractFluidFromObject(res, "output", dummy, dummyAmt, dummy, dummyAmt, fluidOutId, fluidOutAmount, dummy, dummyAmt);
                                        if (!fluidOutId.get().isEmpty()) hasGasToFluid = true;
                                    } else if (mName.contains("input")) {
                                        extractFluidFromObject(res, "input", fluidInId, fluidInAmount, dummy, dummyAmt, dummy, dummyAmt, dummy, dummyAmt);
                                        if (!fluidInId.get().isEmpty()) hasFluidToGas = true;
                                    }
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                }

                // Fills a missing side of a direction from the other direction's data, so each
                // model emitted below has both ids. For example, gas to fluid with no gas input
                // but a known gas output reuses that gas.
                if (hasGasToFluid && gasInId.get().isEmpty() && !gasOutId.get().isEmpty()) {
                    gasInId.set(gasOutId.get());
                    gasInAmount.set(gasOutAmount.get());
                }
                if (hasGasToFluid && fluidOutId.get().isEmpty() && !fluidInId.get().isEmpty()) {
                    fluidOutId.set(fluidInId.get());
                    fluidOutAmount.set(fluidInAmount.get());
                }
                if (hasFluidToGas && fluidInId.get().isEmpty() && !fluidOutId.get().isEmpty()) {
                    fluidInId.set(fluidOutId.get());
                    fluidInAmount.set(fluidOutAmount.get());
                }
                if (hasFluidToGas && gasOutId.get().isEmpty() && !gasInId.get().isEmpty()) {
                    gasOutId.set(gasInId.get());
                    gasOutAmount.set(gasInAmount.get());
                }

                // With no flag set at all, a direction is inferred when both of its ends were
                // found.
                if (!hasFluidToGas && !hasGasToFluid) {
                    if (!fluidInId.get().isEmpty() && !gasOutId.get().isEmpty()) hasFluidToGas = true;
                    if (!gasInId.get().isEmpty() && !fluidOutId.get().isEmpty()) hasGasToFluid = true;
                }

                // The fluid-to-gas model keeps the recipe id, leaves the item fields empty and
                // carries "condensentrating" in the mode slot.
                if (hasFluidToGas) {
                    List<String> emptyGrid = new ArrayList<>();
                    for (int i = 0; i < 9; i++) emptyGrid.add("");
                    outList.add(new EditorRecipeModel(
                            id, "mekanism:rotary", false, false, "", 1, emptyGrid,
                            id, 200, 0.0f, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(),
                            fluidInId.get(), fluidInAmount.get(), "", 1000, gasOutId.get(), gasOutAmount.get(), "", 1000, "condensentrating", 8000, 400
                    ));
                }
                if (hasGasToFluid) {
                    List<String> emptyGrid = new ArrayList<>();
                    for (int i = 0; i < 9; i++) emptyGrid.add("");
                    // The reverse model gets a distinct id by appending "_decondensentrating"
                    // unless the id already contains that word. For example "mekanism:rotary/x"
                    // becomes "mekanism:rotary/x_decondensentrating".
                    String deconId = id.contains("decondensentrating") ? id : id + "_decondensentrating";
                    outList.add(new EditorRecipeModel(
                            deconId, "mekanism:rotary", false, false, "", 1, emptyGrid,
                            id, 200, 0.0f, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(),
                            fluidOutId.get(), fluidOutAmount.get(), "", 1000, gasInId.get(), gasInAmount.get(), "", 1000, "decondensentrating", 8000, 400
                    ));
                }
                // Rotary handling ends here; none of the generic code below runs for it.
                return;
            }

            // Holders for the generic mekanism model. Amounts default to 1000 and chance to 1.0.
            java.util.concurrent.atomic.AtomicReference<String> outputId = new java.util.concurrent.atomic.AtomicReference<>("");
            java.util.concurrent.atomic.AtomicInteger count = new java.util.concurrent.atomic.AtomicInteger(1);
            java.util.concurrent.atomic.AtomicReference<Float> chance = new java.util.concurrent.atomic.AtomicReference<>(1.0f);
            List<String> grid = new ArrayList<>();
            for (int i = 0; i < 9; i++) grid.add("");
            
            java.util.concurrent.atomic.AtomicReference<String> fluidId = new java.util.concurrent.atomic.AtomicReference<>("");
            java.util.concurrent.atomic.AtomicInteger fluidAmount = new java.util.concurrent.atomic.AtomicInteger(1000);
            java.util.concurrent.atomic.AtomicReference<String> fluid2Id = new java.util.concurrent.atomic.AtomicReference<>("");
            java.util.concurrent.atomic.AtomicInteger fluid2Amount = new java.util.concurrent.atomic.AtomicInteger(1000);
            java.util.concurrent.atomic.AtomicReference<String> outputFluidId = new java.util.concurrent.atomic.AtomicReference<>("");
            java.util.concurrent.atomic.AtomicInteger outputFluidAmount = new java.util.concurrent.atomic.AtomicInteger(1000);
            java.util.concurrent.atomic.AtomicReference<String> outputFluid2Id = new java.util.concurrent.atomic.AtomicReference<>("");
            java.util.concurrent.atomic.AtomicInteger outputFluid2Amount = new java.util.concurrent.atomic.AtomicInteger(1000);
            java.util.concurrent.atomic.AtomicReference<String> toolItem = new java.util.concurrent.atomic.AtomicReference<>("");

            // The vanilla result provides the first guess for the output. A later getter named
            // like output or result does not replace it, because extractItemStackFromObject only
            // sets the output while it is empty.
            try {
                ItemStack result = recipe.getResultItem(provider);
                if (result != null && !result.isEmpty()) {
                    outputId.set(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString());
                    count.set(result.getCount());
                }
            } catch (Exception ignored) {}

            // Up to nine vanilla ingredients fill the grid before the reflective scan, which may
            // overwrite slots 0 and 1.
            try {
                NonNullList<Ingredient> ings = recipe.getIngredients();
                for (int i = 0; i < Math.min(9, ings.size()); i++) {
                    grid.set(i, com.vallelia.util.ItemTagHelper.serializeIngredient(ings.get(i)));
                }
            } catch (Exception ignored) {}

            // Every public no-argument getter is invoked once. Its result first goes to the item
            // extractor and then to the chemical and fluid routing for the detected type.
            for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                if (m.getParameterCount() == 0) {
                    String mName = m.getName().toLowerCase();
                    // Skips methods whose results are not recipe data, including the serializer
                    // and group.
                    if (mName.equals("getclass") || mName.equals("hashcode") || mName.equals("tostring") || mName.equals("getid") || mName.equals("gettype") || mName.equals("gettoastsymbol") || mName.equals("getserializer") || mName.equals("getgroup")) continue;
                    try {
                        Object res = m.invoke(recipe);
                        if (res == null) continue;

                        // Tool getters are handled here alone; continue keeps their value out of
                        // item and chemical extraction.
                        if (mName.contains("tool")) {
                            if (res instanceof Ingredient ing) {
                                String ser = com.vallelia.util.ItemTagHelper.serializeIngredient(ing);
                                if (!ser.isEmpty()) toolItem.set(ser);
                            } else if (res instanceof ItemStack stk && !stk.isEmpty()) {
                                toolItem.set(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stk.getItem()).toString());
                            }
                            continue;
                        }

                        // Runs for every result, whatever the type, so item inputs and outputs are
                        // picked up alongside chemicals.
                        extractItemStackFromObject(res, mName, grid, outputId, count, chance);

                        // For reaction recipes, a chemical from an output or result getter becomes
                        // the output. Any other chemical becomes the second input, and a plain
                        // fluid is forced into the first input slot.
                        if ("mekanism:reaction".equals(detectedType)) {
                            if (mName.contains("chemical") || mName.contains("gas")) {
                                MekanismChemicalHelper.ChemicalData chem = MekanismChemicalHelper.extractChemical(res);
                                if (chem != null && !chem.id().isEmpty()) {
                                    if (mName.contains("output") || mName.contains("result")) {
                                        outputFluidId.set(chem.id());
                                        outputFluidAmount.set(chem.amount());
                                    } else {
                                        fluid2Id.set(chem.id());
                                        fluid2Amount.set(chem.amount());
                                    }
                                }
                            } else if (mName.contains("fluid")) {
                                java.util.concurrent.atomic.AtomicReference<String> dummy = new java.util.concurrent.atomic.AtomicReference<>("");
                                java.util.concurrent.atomic.AtomicInteger dummyAmt = new java.util.concurrent.atomic.AtomicInteger(1000);
                                extractFluidFromObject(res, "input", fluidId, fluidAmount, dummy, dummyAmt, dummy, dummyAmt, dummy, dummyAmt);
                            }
                        } else if ("mekanism:centrifuging".equals(detectedType)) {
                            // For centrifuging, one chemical goes in and one comes out, routed
                            // only by whether the name says output or result.
                            if (mName.contains("chemical") || mName.contains("gas") || mName.contains("input") || mName.contains("output") || mName.contains("result")) {
                                MekanismChemicalHelper.ChemicalData chem = MekanismChemicalHelper.extractChemical(res);
                                if (chem != null && !chem.id().isEmpty()) {
                                    if (mName.contains("output") || mName.contains("result")) {
                                        outputFluidId.set(chem.id());
                                        outputFluidAmount.set(chem.amount());
                                    } else {
                                        fluidId.set(chem.id());
                                        fluidAmount.set(chem.amount());
                                    }
                                }
                            }
                        } else if ("mekanism:nucleosynthesizing".equals(detectedType)) {
                            // For nucleosynthesizing, only a chemical input is recorded; output or
                            // result names are not told apart.
                            if (mName.contains("chemical") || mName.contains("gas")) {
                                MekanismChemicalHelper.ChemicalData chem = MekanismChemicalHelper.extractChemical(res);
                                if (chem != null && !chem.id().isEmpty()) {
                                    fluidId.set(chem.id());
                                    fluidAmount.set(chem.amount());
                                }
                            }
                        } else {
                            // For all other types the chemical amount is read first and rescaled
                            // for some types, then routed by type and method name.
                            MekanismChemicalHelper.ChemicalData chem = MekanismChemicalHelper.extractChemical(res);
                            if (chem != null) {
                                int amount = chem.amount();
                                // Small amounts from 1 to 10 are multiplied for these types. For
                                // example 5 becomes 1000 for injecting, purifying, compressing or
                                // crystallizing, and 500 for dissolution. Zero, negative or larger
                                // amounts are kept.
                                if ("mekanism:injecting".equals(detectedType) || "mekanism:purifying".equals(detectedType) || "mekanism:compressing".equals(detectedType)) {
                                    if (amount > 0 && amount <= 10) {
                                        amount *= 200;
                                    }
                                } else if ("mekanism:dissolution".equals(detectedType)) {
                                    if (amount > 0 && amount <= 10) {
                                        amount *= 100;
                                    }
                                } else if ("mekanism:crystallizing".equals(detectedType)) {
                                    if (amount > 0 && amount <= 10) {
                                        amount *= 200;
                                    }
                                }

                                // Oxidizing and conversion only record a chemical output, taken
                                // from getters named output, result, raw or definition.
                                if ("mekanism:oxidizing".equals(detectedType) || "mekanism:chemical_conversion".equals(detectedType)) {
                                    if (mName.contains("output") || mName.contains("result") || mName.contains("raw") || mName.contains("definition")) {
                                        outputFluidId.set(chem.id());
                                        outputFluidAmount.set(amount);
                                    }
                                } else if ("mekanism:pigment_extracting".equals(detectedType)) {
                                    if (mName.contains("output") || mName.contains("result") || mName.contains("raw") || mName.contains("definition")) {
                                        outputFluidId.set(chem.id());
                                        outputFluidAmount.set(amount);
                                    }
                                } else if ("mekanism:washing".equals(detectedType)) {
                                    // For washing, a non-output chemical goes to the second input
                                    // slot and an output chemical goes to the first output slot.
                                    if (!mName.contains("output") && !mName.contains("result")) {
                                        fluid2Id.set(chem.id());
                                        fluid2Amount.set(amount);
                                    } else {
                                        outputFluidId.set(chem.id());
                                        outputFluidAmount.set(amount);
                                    }
                                } else if ("mekanism:dissolution".equals(detectedType)) {
                                    // For dissolution, slurry getters count as output even without
                                    // the word output.
                                    if (!mName.contains("output") && !mName.contains("result") && !mName.contains("slurry")) {
                                        fluidId.set(chem.id());
                                        fluidAmount.set(amount);
                                    } else {
                                        outputFluidId.set(chem.id());
                                        outputFluidAmount.set(amount <= 10 ? amount * 1000 : amount);
                                    }
                                } else if ("mekanism:crystallizing".equals(detectedType) || "mekanism:injecting".equals(detectedType) || "mekanism:purifying".equals(detectedType) || "mekanism:compressing".equals(detectedType) || "mekanism:metallurgic_infusing".equals(detectedType)) {
                                    // These types take one chemical as an input. A later chemical
                                    // getter overwrites an earlier one.
                                    fluidId.set(chem.id());
                                    fluidAmount.set(amount);
                                } else if ("mekanism:separating".equals(detectedType)) {
                                    // Separating fills two outputs: names with left or right pick
                                    // the slot directly, and other chemicals fill whichever output
                                    // slot is still empty, first slot first.
                                    if (mName.contains("left")) {
                                        outputFluidId.set(chem.id());
                                        outputFluidAmount.set(amount);
                                    } else if (mName.contains("right")) {
                                        outputFluid2Id.set(chem.id());
                                        outputFluid2Amount.set(amount);
                                    } else if (outputFluidId.get().isEmpty()) {
                                        outputFluidId.set(chem.id());
                                        outputFluidAmount.set(amount);
                                    } else if (outputFluid2Id.get().isEmpty()) {
                                        outputFluid2Id.set(chem.id());
                                        outputFluid2Amount.set(amount);
                                    }
                                } else {
                                    // For remaining types, explicit left or chemical input names
                                    // go to the first input. A second plain input goes to the
                                    // second input slot because the first is already taken.
                                    // Outputs fill the two output slots the same way.
                                    if (mName.contains("leftinput") || mName.contains("chemicalinput") || mName.contains("slurryinput") || mName.contains("gasinput") || (mName.contains("input") && fluidId.get().isEmpty())) {
                                        fluidId.set(chem.id());
                                        fluidAmount.set(amount);
                                    } else if (mName.contains("rightinput") || mName.contains("extra") || (mName.contains("input") && !fluidId.get().isEmpty())) {
                                        fluid2Id.set(chem.id());
                                        fluid2Amount.set(amount);
                                    } else if (mName.contains("leftoutput") || mName.contains("chemicaloutput") || mName.contains("slurryoutput") || mName.contains("gasoutput") || (mName.contains("output") && outputFluidId.get().isEmpty()) || (mName.contains("result") && outputFluidId.get().isEmpty())) {
                                        outputFluidId.set(chem.id());
                                        outputFluidAmount.set(amount);
                                    } else if (mName.contains("rightoutput") || ((mName.contains("output") || mName.contains("result")) && !outputFluidId.get().isEmpty())) {
                                        outputFluid2Id.set(chem.id());
                                        outputFluid2Amount.set(amount);
                                    }
                                }
                            }

                            // Washing and separating force any plain fluid into the first input
                            // slot through the fixed name "input", so it never lands in the second
                            // input or output slots their chemicals use. Other types route fluids
                            // by the method name.
                            if (!"mekanism:washing".equals(detectedType) && !"mekanism:separating".equals(detectedType)) {
                                extractFluidFromObject(res, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outputFluidId, outputFluidAmount, outputFluid2Id, outputFluid2Amount);
                            } else {
                                java.util.concurrent.atomic.AtomicReference<String> dummy = new java.util.concurrent.atomic.AtomicReference<>("");
                                java.util.concurrent.atomic.AtomicInteger dummyAmt = new java.util.concurrent.atomic.AtomicInteger(1000);
                                extractFluidFromObject(res, "input", fluidId, fluidAmount, dummy, dummyAmt, dummy, dummyAmt, dummy, dummyAmt);
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }
            
            List<String> secOutputs = new ArrayList<>();
            if (detectedType.contains("cutting")) {
                if (toolItem.get().isEmpty()) {
                    try {
                        java.lang.reflect.Field tf = findField(recipe.getClass(), "tool");
                        if (tf != null) {
                            tf.setAccessible(true);
                            Object tVal = tf.get(recipe);
                            if (tVal instanceof Ingredient tIng) {
                                toolItem.set(com.vallelia.util.ItemTagHelper.serializeIngredient(tIng));
                            }
                        }
                    } catch (Exception ignored) {}
                }
                List<ParsedOutput> extractedOutputs = extractAllOutputsFromRecipe(recipe);
                for (int i = 0; i < extractedOutputs.size(); i++) {
                    ParsedOutput po = extractedOutputs.get(i);
                    ItemStack outStk = po.stack();
                    float ch = po.chance();
                    if (!outStk.isEmpty()) {
                        String itmId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(outStk.getItem()).toString();
                        int cnt = outStk.getCount();
                        if (i == 0) {
                            outputId.set(itmId);
                            count.set(cnt);
                            chance.set(ch);
                        } else {
                            secOutputs.add(new com.vallelia.data.RecipeOutput(itmId, cnt, ch).serialize());
                        }
                    }
                }
            }

            // A single model with a fixed time of 200 and the shared energy and rate defaults.
            // Fields that were never found stay empty or 1000.
            EditorRecipeModel model = new EditorRecipeModel(
                    id, detectedType, false, false, outputId.get(), count.get(), grid,
                    id, 200, 0.0f, "none", secOutputs,
                    toolItem.get(), 1, chance.get(), new ArrayList<>(),
                    fluidId.get(), fluidAmount.get(), fluid2Id.get(), fluid2Amount.get(),
                    outputFluidId.get(), outputFluidAmount.get(), outputFluid2Id.get(), outputFluid2Amount.get(),
                    "none", 8000, 400
            );
            outList.add(model);
        } catch (Exception ignored) {}
    }

    /**
     * Finds a fluid in an arbitrary object and writes it through assignFluid. It tries a
     * FluidStack, a bare Fluid, potion data in fields, collections and arrays recursively, amount
     * and fluid getters, and finally registry ids found in toString. It stops at the first source
     * that yields a usable id.
     */
    private static void extractFluidFromObject(Object obj, String mName, java.util.concurrent.atomic.AtomicReference<String> fluidId, java.util.concurrent.atomic.AtomicInteger fluidAmount, java.util.concurrent.atomic.AtomicReference<String> fluid2Id, java.util.concurrent.atomic.AtomicInteger fluid2Amount, java.util.concurrent.atomic.AtomicReference<String> outFluidId, java.util.concurrent.atomic.AtomicInteger outFluidAmount, java.util.concurrent.atomic.AtomicReference<String> outFluid2Id, java.util.concurrent.atomic.AtomicInteger outFluid2Amount) {
        if (obj == null) return;
        mName = mName.toLowerCase();
        Class<?> clz = obj.getClass();
        String cName = clz.getName().toLowerCase();
        // Chemical-like classes are left alone so their values are not taken for fluids. Those are
        // read through MekanismChemicalHelper by the callers.
        if (cName.contains("chemical") || cName.contains("gas") || cName.contains("slurry") || cName.contains("infuse") || cName.contains("pigment")) return;

        // An empty stack falls through to the later checks instead of returning.
        if (obj instanceof FluidStack fs) {
            if (!fs.isEmpty()) {
                try {
                    // A fluid carrying potion contents is recorded as "potion:" plus the potion
                    // key with the stack's amount, instead of as the plain fluid id.
                    PotionContents pc = fs.get(DataComponents.POTION_CONTENTS);
                    if (pc != null && pc.potion().isPresent()) {
                        String potKey = pc.potion().get().unwrapKey().map(k -> k.location().toString()).orElse("");
                        if (!potKey.isEmpty()) {
                            assignFluid("potion:" + potKey, fs.getAmount(), mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
                            return;
                        }
                    }
                } catch (Exception ignored) {}

                String fKey = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(fs.getFluid()).toString();
                int amt = fs.getAmount();
                assignFluid(fKey, amt, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
                return;
            }
        }

        // A bare Fluid has no amount, so 1000 is used.
        if (obj instanceof net.minecraft.world.level.material.Fluid f) {
            if (f != net.minecraft.world.level.material.Fluids.EMPTY) {
                String fKey = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(f).toString();
                assignFluid(fKey, 1000, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
                return;
            }
        }

        // Walks declared fields up the class chain and stops at the first potion reference found
        // as a Holder, a Potion or PotionContents. Such a potion is recorded with a fixed amount
        // of 25.
        Class<?> curClz = clz;
        while (curClz != null && curClz != Object.class) {
            for (java.lang.reflect.Field f : curClz.getDeclaredFields()) {
                try {
                    f.setAccessible(true);
                    Object val = f.get(obj);
                    if (val == null) continue;
                    if (val instanceof net.minecraft.core.Holder<?> h && h.value() instanceof net.minecraft.world.item.alchemy.Potion) {
                        String potKey = h.unwrapKey().map(k -> k.location().toString()).orElse("");
                        if (!potKey.isEmpty()) {
                            assignFluid("potion:" + potKey, 25, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
                            return;
                        }
                    } else if (val instanceof net.minecraft.world.item.alchemy.Potion p) {
                        String potKey = net.minecraft.core.registries.BuiltInRegistries.POTION.getKey(p).toString();
                        if (!potKey.isEmpty()) {
                            assignFluid("potion:" + potKey, 25, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
                            return;
                        }
                    } else if (val instanceof net.minecraft.world.item.alchemy.PotionContents pc && pc.potion().isPresent()) {
                        String potKey = pc.potion().get().unwrapKey().map(k -> k.location().toString()).orElse("");
                        if (!potKey.isEmpty()) {
                            assignFluid("potion:" + potKey, 25, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
                            return;
                        }
                    }
                } catch (Exception ignored) {}
            }
            curClz = curClz.getSuperclass();
        }

        // Each element is examined with the same method name. assignFluid keeps at most two
        // distinct fluids per direction, so extra elements are ignored.
        if (obj instanceof Iterable<?> iter) {
            for (Object sub : iter) {
                extractFluidFromObject(sub, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
            }
            return;
        }
        // Primitive arrays cannot be cast to Object[] and are left to the later checks.
        if (obj.getClass().isArray() && !obj.getClass().getComponentType().isPrimitive()) {
            Object[] arr = (Object[]) obj;
            for (Object sub : arr) {
                extractFluidFromObject(sub, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
            }
            return;
        }

        try {
            // The amount starts at 1000 and is replaced by the first positive number from getters
            // with these names. It is used only if a fluid is found by the sub-method or toString
            // checks below.
            int amount = 1000;
            for (String amtName : List.of("getRequiredAmount", "getAmount", "amount", "count", "getStored")) {
                try {
                    for (java.lang.reflect.Method am : clz.getMethods()) {
                        if (am.getName().equalsIgnoreCase(amtName) && am.getParameterCount() == 0) {
                            Object aRes = am.invoke(obj);
                            if (aRes instanceof Number n && n.intValue() > 0) {
                                // Large values are capped before narrowing to int. For example
                                // 5,000,000 becomes 1,000,000, and a long above the int range
                                // cannot overflow into a negative number.
                                amount = (int) Math.min(1000000L, n.longValue());
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }

            // Tries getters that commonly hold or expose fluids, in this order, and returns at the
            // first one that gives a usable fluid.
            for (String subMethod : List.of("getRepresentations", "getMatchingFluidStacks", "getMatchingStacks", "getFluids", "getStacks", "getFluid", "getFluidHolder", "fluid", "holder", "ingredient")) {
                try {
                    for (java.lang.reflect.Method sm : clz.getMethods()) {
                        if (sm.getName().equalsIgnoreCase(subMethod) && sm.getParameterCount() == 0) {
                            Object sRes = sm.invoke(obj);
                            // A getter that returns the object itself is skipped so the recursion
                            // cannot loop on it.
                            if (sRes == null || sRes == obj) continue;
                            if (sRes instanceof FluidStack fluidStack && !fluidStack.isEmpty()) {
                                String fKey = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(fluidStack.getFluid()).toString();
                                // A FluidStack's own positive amount wins over the amount read
                                // from the wrapper.
                                int actualAmt = fluidStack.getAmount() > 0 ? fluidStack.getAmount() : amount;
                                assignFluid(fKey, actualAmt, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
                                return;
                            } else if (sRes instanceof net.minecraft.world.level.material.Fluid f && f != net.minecraft.world.level.material.Fluids.EMPTY) {
                                String fKey = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(f).toString();
                                assignFluid(fKey, amount, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
                                return;
                            } else if (sRes instanceof net.minecraft.core.Holder<?> h && h.unwrapKey().isPresent()) {
                                String fKey = h.unwrapKey().get().location().toString();
                                net.minecraft.resources.ResourceLocation rLoc = net.minecraft.resources.ResourceLocation.tryParse(fKey);
                                if (rLoc != null && net.minecraft.core.registries.BuiltInRegistries.FLUID.containsKey(rLoc)) {
                                    assignFluid(fKey, amount, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
                                    return;
                                }
                            } else if (sRes instanceof Iterable<?> || sRes.getClass().isArray()) {
                                extractFluidFromObject(sRes, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
                                return;
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }

            // Last resort: every namespace:path substring in toString that names a registered
            // fluid is tried, and the first one wins. For example, text holding "minecraft:lava"
            // yields that fluid with the amount found above.
            String str = obj.toString();
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("([a-z0-9_.-]+:[a-z0-9_.-]+)").matcher(str);
            while (matcher.find()) {
                String cand = matcher.group(1);
                net.minecraft.resources.ResourceLocation candLoc = net.minecraft.resources.ResourceLocation.tryParse(cand);
                if (candLoc != null && net.minecraft.core.registries.BuiltInRegistries.FLUID.containsKey(candLoc)) {
                    assignFluid(cand, amount, mName, fluidId, fluidAmount, fluid2Id, fluid2Amount, outFluidId, outFluidAmount, outFluid2Id, outFluid2Amount);
                    return;
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Writes one fluid into the first free matching slot. Output or result names fill the output
     * pair and any other name fills the input pair. A second distinct fluid takes the second slot,
     * and a third one, or a repeat, is dropped.
     */
    private static void assignFluid(String fKey, int amt, String mName, java.util.concurrent.atomic.AtomicReference<String> fluidId, java.util.concurrent.atomic.AtomicInteger fluidAmount, java.util.concurrent.atomic.AtomicReference<String> fluid2Id, java.util.concurrent.atomic.AtomicInteger fluid2Amount, java.util.concurrent.atomic.AtomicReference<String> outFluidId, java.util.concurrent.atomic.AtomicInteger outFluidAmount, java.util.concurrent.atomic.AtomicReference<String> outFluid2Id, java.util.concurrent.atomic.AtomicInteger outFluid2Amount) {
        // Empty ids, the empty fluid and flowing variants are never recorded.
        if (fKey == null || fKey.isEmpty() || fKey.equals("minecraft:empty") || fKey.endsWith("_flowing")) return;
        if (!fKey.startsWith("potion:")) {
            // Non-potion ids must exist in the fluid registry; "potion:" keys skip this check.
            net.minecraft.resources.ResourceLocation rLoc = net.minecraft.resources.ResourceLocation.tryParse(fKey);
            if (rLoc == null || !net.minecraft.core.registries.BuiltInRegistries.FLUID.containsKey(rLoc)) return;
        }
        // A non-positive amount becomes 1000.
        if (amt <= 0) amt = 1000;

        mName = mName.toLowerCase();
        // For example, with the name "getoutputs", water then lava fill output slots one and two.
        // A later water is ignored because it matches the first slot, ignoring case.
        if (mName.contains("output") || mName.contains("result")) {
            if (outFluidId.get().isEmpty()) {
                outFluidId.set(fKey);
                outFluidAmount.set(amt);
            } else if (!outFluidId.get().equalsIgnoreCase(fKey) && outFluid2Id.get().isEmpty()) {
                outFluid2Id.set(fKey);
                outFluid2Amount.set(amt);
            }
        } else {
            if (fluidId.get().isEmpty()) {
                fluidId.set(fKey);
                fluidAmount.set(amt);
            } else if (!fluidId.get().equalsIgnoreCase(fKey) && fluid2Id.get().isEmpty()) {
                fluid2Id.set(fKey);
                fluid2Amount.set(amt);
            }
        }
    }

    /**
     * Routes items, sized ingredients and ingredients from an arbitrary object into the grid and
     * the output holders by keywords in the method name. Anything else is searched recursively
     * through its getters, and the getter names are appended to the routing name.
     */
    private static void extractItemStackFromObject(Object obj, String mName, List<String> grid, java.util.concurrent.atomic.AtomicReference<String> outId, java.util.concurrent.atomic.AtomicInteger outCount, java.util.concurrent.atomic.AtomicReference<Float> outChance) {
        if (obj == null) return;
        mName = mName.toLowerCase();

        // A number from a chance-named getter becomes the output chance as is, without percentage
        // rescaling.
        if (mName.contains("chance") && obj instanceof Number n) {
            outChance.set(n.floatValue());
            return;
        }

        // A count above 1 is written as a prefix in the grid string. For example, three iron
        // ingots give "3x minecraft:iron_ingot", while a single item is just its id.
        if (obj instanceof ItemStack stack && !stack.isEmpty()) {
            String itemId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            int cnt = stack.getCount();
            String formatted = (cnt > 1 ? cnt + "x " : "") + itemId;

            // Secondary names are tested before output names. Only the first output seen is kept,
            // and extra or right names go to slot 1 while main, input or item names go to slot 0;
            // any other name is dropped.
            if (mName.contains("secondary") || mName.contains("bonus") || mName.contains("byproduct")) {
                grid.set(1, formatted);
            } else if (mName.contains("output") || mName.contains("result") || mName.contains("mainoutput")) {
                if (outId.get().isEmpty()) {
                    outId.set(itemId);
                    outCount.set(cnt);
                }
            } else if (mName.contains("extra") || mName.contains("right")) {
                grid.set(1, formatted);
            } else if (mName.contains("main") || mName.contains("input") || mName.contains("item")) {
                grid.set(0, formatted);
            }
            return;
        }

        // Sized ingredients carry their own count and use the same "Nx " prefix. Anything not
        // marked extra, right or secondary overwrites slot 0.
        if (obj instanceof SizedIngredient sized) {
            int cnt = sized.count();
            String serialized = com.vallelia.util.ItemTagHelper.serializeIngredient(sized.ingredient());
            if (!serialized.isEmpty()) {
                String formatted = (cnt > 1 ? cnt + "x " : "") + serialized;
                if (mName.contains("extra") || mName.contains("right") || mName.contains("secondary")) {
                    grid.set(1, formatted);
                } else {
                    grid.set(0, formatted);
                }
            }
            return;
        }

        // A plain ingredient fills slot 0 only if it is empty, so it never replaces a sized or
        // item input written earlier. Slot 1 is overwritten freely.
        if (obj instanceof Ingredient ing) {
            String serialized = com.vallelia.util.ItemTagHelper.serializeIngredient(ing);
            if (!serialized.isEmpty()) {
                if (mName.contains("extra") || mName.contains("right") || mName.contains("secondary")) {
                    grid.set(1, serialized);
                } else {
                    if (grid.get(0).isEmpty()) grid.set(0, serialized);
                }
            }
            return;
        }

        // Each element is routed under the same method name, so in a list of inputs each one
        // overwrites the last and the final element ends up in the slot.
        if (obj instanceof Iterable<?> iter) {
            for (Object sub : iter) {
                extractItemStackFromObject(sub, mName, grid, outId, outCount, outChance);
            }
            return;
        }

        try {
            // The first positive count from these getters is the count applied to an ItemStack
            // found inside this object.
            int ingCount = 1;
            for (String countMethod : List.of("getAmount", "getCount", "amount", "count", "getRequiredAmount")) {
                try {
                    java.lang.reflect.Method cm = obj.getClass().getMethod(countMethod);
                    if (cm.getParameterCount() == 0) {
                        Object cRes = cm.invoke(obj);
                        if (cRes instanceof Number n && n.intValue() > 0) {
                            ingCount = n.intValue();
                            break;
                        }
                    }
                } catch (Exception ignored) {}
            }

            // Searches getters whose names suggest items, stacks, inputs, outputs, chances or
            // ingredients, and feeds each result back into this method.
            for (java.lang.reflect.Method subM : obj.getClass().getMethods()) {
                if (subM.getParameterCount() == 0) {
                    String subName = subM.getName().toLowerCase();
                    if (subName.equals("getclass") || subName.equals("hashcode") || subName.equals("tostring")) continue;
                    if (subName.contains("item") || subName.contains("representation") || subName.contains("stack") ||
                        subName.contains("output") || subName.contains("input") || subName.contains("chance") ||
                        subName.contains("raw") || subName.contains("ingredient")) {
                        try {
                            Object subRes = subM.invoke(obj);
                            if (subRes != null && subRes != obj) {
                                // Applies the wrapper's count to the inner stack. copyWithCount
                                // leaves the original stack unchanged.
                                if (ingCount > 1 && subRes instanceof ItemStack s && !s.isEmpty()) {
                                    subRes = s.copyWithCount(ingCount);
                                }
                                // Appending the getter name keeps the parent's routing words. For
                                // example, "getinput" plus "getitems" becomes "getinput_getitems",
                                // which still contains "input".
                                extractItemStackFromObject(subRes, mName + "_" + subName, grid, outId, outCount, outChance);
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Builds one sequenced assembly model: output, loop count, transitional item, starting input
     * and a step list read from the sub-recipes. It returns null if anything outside the inner try
     * blocks throws.
     */
    private static EditorRecipeModel extractSequencedAssemblyRecipe(net.minecraft.world.item.crafting.Recipe<?> recipe, String id, HolderLookup.Provider provider) {
        try {
            ItemStack result = recipe.getResultItem(provider);
            String outputId = "";
            int count = 1;
            float chance = 1.0f;
            if (!result.isEmpty()) {
                outputId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                count = result.getCount();
            }

            // Loops default to 5 when neither getLoops nor a "loops" field can be read.
            int loops = 5;
            String transItem = "";
            String inputItem = "";
            List<String> sequenceSteps = new ArrayList<>();

            try {
                java.lang.reflect.Method getLoopsMethod = recipe.getClass().getMethod("getLoops");
                loops = (Integer) getLoopsMethod.invoke(recipe);
            } catch (Exception e) {
                try {
                    java.lang.reflect.Field loopsField = findField(recipe.getClass(), "loops");
                    if (loopsField != null) {
                        loopsField.setAccessible(true);
                        loops = loopsField.getInt(recipe);
                    }
                } catch (Exception ignored) {}
            }

            // The transitional item is read through getTransitionalItem or, if that call throws, a
            // field of that name. It stays empty unless a non-empty ItemStack is found.
            try {
                java.lang.reflect.Method getTransMethod = recipe.getClass().getMethod("getTransitionalItem");
                Object transObj = getTransMethod.invoke(recipe);
                if (transObj instanceof ItemStack stack && !stack.isEmpty()) {
                    transItem = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                }
            } catch (Exception e) {
                try {
                    java.lang.reflect.Field transField = findField(recipe.getClass(), "transitionalItem");
                    if (transField != null) {
                        transField.setAccessible(true);
                        Object transObj = transField.get(recipe);
                        if (transObj instanceof ItemStack stack && !stack.isEmpty()) {
                            transItem = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                        }
                    }
                } catch (Exception ignored) {}
            }

            // The input is searched in order: getIngredient, an "ingredient" field, the first
            // vanilla ingredient, any starting or input getter, the first step's first ingredient,
            // and finally the transitional item. Each later source runs only while the input is
            // still empty.
            try {
                java.lang.reflect.Method m = recipe.getClass().getMethod("getIngredient");
                Object ingObj = m.invoke(recipe);
                if (ingObj instanceof Ingredient ing) {
                    inputItem = com.vallelia.util.ItemTagHelper.serializeIngredient(ing);
                }
            } catch (Exception ignored) {}

            if (inputItem.isEmpty()) {
                try {
                    java.lang.reflect.Field f = findField(recipe.getClass(), "ingredient");
                    if (f != null) {
                        f.setAccessible(true);
                        Object ingObj = f.get(recipe);
                        if (ingObj instanceof Ingredient ing) {
                            inputItem = com.vallelia.util.ItemTagHelper.serializeIngredient(ing);
                        }
                    }
                } catch (Exception ignored) {}
            }

            if (inputItem.isEmpty()) {
                try {
                    NonNullList<Ingredient> ingredients = recipe.getIngredients();
                    if (!ingredients.isEmpty()) {
                        inputItem = com.vallelia.util.ItemTagHelper.serializeIngredient(ingredients.get(0));
                    }
                } catch (Exception ignored) {}
            }

            if (inputItem.isEmpty()) {
                try {
                    for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                        if ((m.getName().toLowerCase().contains("starting") || m.getName().toLowerCase().contains("input")) && m.getParameterCount() == 0) {
                            Object res = m.invoke(recipe);
                            if (res instanceof ItemStack stk && !stk.isEmpty()) {
                                inputItem = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stk.getItem()).toString();
                                break;
                            } else if (res instanceof Ingredient ing) {
                                inputItem = com.vallelia.util.ItemTagHelper.serializeIngredient(ing);
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }

            // Output entries found by reflection are weighted against each other below.
            List<String> secOutputs = new ArrayList<>();
            List<ParsedOutput> extractedOutputs = extractAllOutputsFromRecipe(recipe);
            // A positive getOutputChance value, rescaled from a percentage when between 1 and 100,
            // overrides the weighted chance of the main output.
            Float methodOutputChance = null;
            try {
                java.lang.reflect.Method getChanceM = recipe.getClass().getMethod("getOutputChance");
                Object chRes = getChanceM.invoke(recipe);
                if (chRes instanceof Number n) {
                    float val = n.floatValue();
                    if (val > 1.0f && val <= 100.0f) val /= 100.0f;
                    if (val > 0.0f) {
                        methodOutputChance = val;
                    }
                }
            } catch (Exception ignored) {}

            // Each raw chance is divided by the sum of all chances, each counted as at least
            // 0.001. For example, weights 120 and 8 give 0.9375 for the main output and 0.0625 for
            // the secondary one. Two entries of 1.0 give 0.5 each.
            if (!extractedOutputs.isEmpty()) {
                float totalWeight = 0.0f;
                for (ParsedOutput po : extractedOutputs) {
                    totalWeight += Math.max(0.001f, po.chance());
                }
                if (totalWeight <= 0.0f) totalWeight = 1.0f;

                for (int i = 0; i < extractedOutputs.size(); i++) {
                    ParsedOutput po = extractedOutputs.get(i);
                    ItemStack outStk = po.stack();
                    float rawCh = po.chance();
                    float normCh = rawCh / totalWeight;
                    if (!outStk.isEmpty()) {
                        String itmId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(outStk.getItem()).toString();
                        int cnt = outStk.getCount();
                        if (i == 0) {
                            outputId = itmId;
                            count = cnt;
                            chance = methodOutputChance != null ? methodOutputChance : normCh;
                        } else {
                            secOutputs.add(new com.vallelia.data.RecipeOutput(itmId, cnt, normCh).serialize());
                        }
                    }
                }
            } else if (methodOutputChance != null) {
                chance = methodOutputChance;
            }

            // Steps come from the first getter with one of three names, or, when none exists, from
            // a "sequence" or "steps" field. Only a List result is used.
            try {
                java.lang.reflect.Method getStepsMethod = null;
                for (java.lang.reflect.Method m : recipe.getClass().getMethods()) {
                    if (m.getName().equalsIgnoreCase("getSequenceSubRecipes") || m.getName().equalsIgnoreCase("getRecipeSteps") || m.getName().equalsIgnoreCase("getSteps")) {
                        getStepsMethod = m;
                        break;
                    }
                }

                List<?> stepObjects = null;
                if (getStepsMethod != null) {
                    Object res = getStepsMethod.invoke(recipe);
                    if (res instanceof List<?> l) stepObjects = l;
                } else {
                    java.lang.reflect.Field seqField = findField(recipe.getClass(), "sequence");
                    if (seqField == null) seqField = findField(recipe.getClass(), "steps");
                    if (seqField != null) {
                        seqField.setAccessible(true);
                        Object res = seqField.get(recipe);
                        if (res instanceof List<?> l) stepObjects = l;
                    }
                }

                if (stepObjects != null) {
                    // A step is either a recipe itself or a wrapper whose getRecipe returns one;
                    // anything else is skipped.
                    for (Object stepObj : stepObjects) {
                        net.minecraft.world.item.crafting.Recipe<?> inner = null;
                        if (stepObj instanceof net.minecraft.world.item.crafting.Recipe<?> r) {
                            inner = r;
                        } else {
                            try {
                                java.lang.reflect.Method getRecMethod = stepObj.getClass().getMethod("getRecipe");
                                Object recObj = getRecMethod.invoke(stepObj);
                                if (recObj instanceof net.minecraft.world.item.crafting.Recipe<?> r) {
                                    inner = r;
                                }
                            } catch (Exception ignored) {}
                        }

                        if (inner != null) {
                            String innerClassName = inner.getClass().getSimpleName().toLowerCase();
                            String innerType = "";
                            try {
                                innerType = net.minecraft.core.registries.BuiltInRegistries.RECIPE_TYPE.getKey(inner.getType()).toString().toLowerCase();
                            } catch (Exception ignored) {}

                            // While no input is known, the first item of the step's first
                            // ingredient is taken as the starting input.
                            if (inputItem.isEmpty()) {
                                NonNullList<Ingredient> inIngs = inner.getIngredients();
                                if (!inIngs.isEmpty()) {
                                    net.minecraft.world.item.ItemStack[] baseItems = inIngs.get(0).getItems();
                                    if (baseItems.length > 0 && !baseItems[0].isEmpty()) {
                                        inputItem = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(baseItems[0].getItem()).toString();
                                    }
                                }
                            }

                            // A deploying step records the first item of the step's second
                            // ingredient. For example "deploying:create:cogwheel"; the id after
                            // the colon stays empty when there is no second ingredient.
                            if (innerClassName.contains("deploy") || innerType.contains("deploy")) {
                                NonNullList<Ingredient> innerIngs = inner.getIngredients();
                                String heldItemId = "";
                                if (innerIngs.size() > 1) {
                                    net.minecraft.world.item.ItemStack[] heldItems = innerIngs.get(1).getItems();
                                    if (heldItems.length > 0 && !heldItems[0].isEmpty()) {
                                        heldItemId = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(heldItems[0].getItem()).toString();
                                    }
                                }
                                sequenceSteps.add("deploying:" + heldItemId);
                            } else if (innerClassName.contains("fill") || innerClassName.contains("spout") || innerType.contains("fill") || innerType.contains("spout")) {
                                // Spout steps need a fluid id and amount, found in three passes
                                // that stop at the first hit: named fluid getters, then every
                                // getter, then every field up the class chain.
                                java.util.concurrent.atomic.AtomicReference<String> sFluidId = new java.util.concurrent.atomic.AtomicReference<>("");
                                java.util.concurrent.atomic.AtomicInteger sFluidAmt = new java.util.concurrent.atomic.AtomicInteger(1000);
                                java.util.concurrent.atomic.AtomicReference<String> dummy2 = new java.util.concurrent.atomic.AtomicReference<>("");
                                java.util.concurrent.atomic.AtomicInteger dummyAmt2 = new java.util.concurrent.atomic.AtomicInteger(1000);
                                
                                // Each named getter that exists is tried in order; getMethod
                                // throws for missing ones, and the catch moves on to the next
                                // name.
                                for (String fMethodName : List.of("getRequiredFluid", "getFluidIngredients", "getMatchingFluidStacks", "getFluid", "getIngredient", "getFluidIngredient")) {
                                    try {
                                        java.lang.reflect.Method fm = inner.getClass().getMethod(fMethodName);
                                        if (fm.getParameterCount() == 0) {
                                            Object fRes = fm.invoke(inner);
                                            if (fRes != null) {
                                                extractFluidFromObject(fRes, "input", sFluidId, sFluidAmt, dummy2, dummyAmt2, dummy2, dummyAmt2, dummy2, dummyAmt2);
                                                if (!sFluidId.get().isEmpty()) {
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception ignored) {}
                                }
                                
                                // Second pass over all public getters, skipping the usual non-data
                                // methods.
                                if (sFluidId.get().isEmpty()) {
                                    for (java.lang.reflect.Method m : inner.getClass().getMethods()) {
                                        if (m.getParameterCount() == 0) {
                                            String mName = m.getName().toLowerCase();
                                            if (mName.equals("getclass") || mName.equals("hashcode") || mName.equals("tostring") || mName.equals("getid")) continue;
                                            try {
                                                Object res = m.invoke(inner);
                                                if (res != null) {
                                                    extractFluidFromObject(res, "input", sFluidId, sFluidAmt, dummy2, dummyAmt2, dummy2, dummyAmt2, dummy2, dummyAmt2);
                                                    if (!sFluidId.get().isEmpty()) break;
                                                }
                                            } catch (Exception ignored) {}
                                        }
                                    }
                                }
                                
                                // Third pass over declared fields. The extra break after the inner
                                // loop stops the climb up the class chain once a fluid is found.
                                if (sFluidId.get().isEmpty()) {
                                    Class<?> cur = inner.getClass();
                                    while (cur != null && cur != Object.class) {
                                        for (java.lang.reflect.Field f : cur.getDeclaredFields()) {
                                            try {
                                                f.setAccessible(true);
                                                Object res = f.get(inner);
                                                if (res != null) {
                                                    extractFluidFromObject(res, "input", sFluidId, sFluidAmt, dummy2, dummyAmt2, dummy2, dummyAmt2, dummy2, dummyAmt2);
                                                    if (!sFluidId.get().isEmpty()) break;
                                                }
                                            } catch (Exception ignored) {}
                                        }
                                        if (!sFluidId.get().isEmpty()) break;
                                        cur = cur.getSuperclass();
                                    }
                                }

                                String fluidContainer = sFluidId.get();
                                // A non-positive amount becomes 1000.
                                int fluidAmount = sFluidAmt.get() > 0 ? sFluidAmt.get() : 1000;

                                // With no fluid found, the step's second ingredient item is used
                                // in its place.
                                if (fluidContainer.isEmpty()) {
                                    NonNullList<Ingredient> innerIngs = inner.getIngredients();
                                    if (innerIngs.size() > 1) {
                                        net.minecraft.world.item.ItemStack[] fluidItems = innerIngs.get(1).getItems();
                                        if (fluidItems.length > 0 && !fluidItems[0].isEmpty()) {
                                            fluidContainer = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(fluidItems[0].getItem()).toString();
                                        }
                                    }
                                }
                                // With nothing found at all, the step defaults to the water fluid
                                // id.
                                if (fluidContainer.isEmpty()) {
                                    fluidContainer = "minecraft:water";
                                }

                                // A bucket item id loses its 7-character "_bucket" suffix. For
                                // example "minecraft:water_bucket" becomes "minecraft:water". The
                                // step then reads like "spout:minecraft:water:250".
                                if (fluidContainer.endsWith("_bucket")) {
                                    fluidContainer = fluidContainer.substring(0, fluidContainer.length() - 7);
                                }

                                sequenceSteps.add("spout:" + fluidContainer + ":" + fluidAmount);
                            } else if (innerClassName.contains("roll") || innerType.contains("roll")) {
                                // Rolling, charging and cutting steps carry no data after the
                                // colon.
                                sequenceSteps.add("rolling:");
                            } else if (innerClassName.contains("charg") || innerType.contains("charg") || innerClassName.contains("electr")) {
                                sequenceSteps.add("charging:");
                            } else if (innerClassName.contains("cut") || innerType.contains("cut") || innerClassName.contains("saw")) {
                                sequenceSteps.add("cutting:");
                            } else {
                                // Any step no keyword matches is recorded as pressing.
                                sequenceSteps.add("pressing:");
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

            // The transitional item is the last fallback for the input.
            if (inputItem.isEmpty() && !transItem.isEmpty()) {
                inputItem = transItem;
            }

            List<String> grid = new ArrayList<>();
            for (int i = 0; i < 9; i++) grid.add("");
            if (!inputItem.isEmpty()) {
                grid.set(0, inputItem);
            }

            // With no readable steps, a fixed two-step sequence of deploying a cogwheel and then
            // pressing is used, so the model never has an empty sequence.
            if (sequenceSteps.isEmpty()) {
                sequenceSteps.add("deploying:create:cogwheel");
                sequenceSteps.add("pressing:");
            }

            // With no output found, the output is set to the input so the model still has an item
            // to show.
            if (outputId.isEmpty() && !inputItem.isEmpty()) {
                outputId = inputItem;
            }

            // This constructor takes sixteen arguments. The transitional item goes where other
            // models put the tool or container, the loop count where they pass 1, and the step
            // list where they pass an empty list.
            return new EditorRecipeModel(
                    id, "create:sequenced_assembly", false, false, outputId, count, grid,
                    id, 0, 0.0f, "none", secOutputs, transItem, loops, chance, sequenceSteps
            );
        } catch (Exception ignored) {}
        // Reached only when the outer try caught an exception; the caller then adds nothing.
        return null;
    }

    /**
     * Looks up a declared field of any visibility on the class and then on each superclass,
     * nearest class first, and returns null if none has that name. It does not make the field
     * accessible; callers do that.
     */
    private static java.lang.reflect.Field findField(Class<?> clazz, String fieldName) {
        Class<?> current = clazz;
        while (current != null && current != Object.class) {
            try {
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * One possible output: the stack and its chance or weight as read, with 1.0 when none was
     * found.
     */
    private record ParsedOutput(ItemStack stack, float chance) {}

    /**
     * Searches an object for its output list in tiers: known field names, known getter names,
     * recursion into param, data or recipe fields, then any result-like field, then any
     * result-like declared method. The first tier that yields anything is returned, so outputs
     * from different tiers are never mixed.
     */
    private static List<ParsedOutput> extractAllOutputsFromRecipe(Object root) {
        List<ParsedOutput> results = new ArrayList<>();
        if (root == null) return results;

        // Known output field names are tried in this order, found anywhere up the class chain.
        for (String fieldName : List.of("resultPool", "rollableResults", "results", "outputs", "outputPool", "result")) {
            try {
                java.lang.reflect.Field f = findField(root.getClass(), fieldName);
                if (f == null) continue;
                f.setAccessible(true);
                Object val = f.get(root);
                if (val == null) continue;
                collectOutputsFromObject(val, results);
                if (!results.isEmpty()) return results;
            } catch (Exception ignored) {}
        }

        // Getters are matched by name ignoring case; a getter returning the object itself is
        // skipped.
        for (String methodName : List.of("getResultPool", "getRollableResults", "getResults", "getOutputs", "getProcessingOutputs", "rollableResults", "resultPool", "results")) {
            try {
                for (java.lang.reflect.Method m : root.getClass().getMethods()) {
                    if (m.getName().equalsIgnoreCase(methodName) && m.getParameterCount() == 0) {
                        Object res = m.invoke(root);
                        if (res != null && res != root) {
                            collectOutputsFromObject(res, results);
                            if (!results.isEmpty()) return results;
                        }
                    }
                }
            } catch (Exception ignored) {}
        }

        // Wrapper objects held in fields named like param, data or recipe are searched with this
        // whole method, and the first non-empty result is returned.
        try {
            for (java.lang.reflect.Field pf : root.getClass().getDeclaredFields()) {
                String pfn = pf.getName().toLowerCase();
                if (pfn.contains("param") || pfn.contains("data") || pfn.contains("recipe")) {
                    pf.setAccessible(true);
                    Object params = pf.get(root);
                    if (params != null && params != root) {
                        List<ParsedOutput> paramsOutputs = extractAllOutputsFromRecipe(params);
                        if (!paramsOutputs.isEmpty()) return paramsOutputs;
                    }
                }
            }
        } catch (Exception ignored) {}

        // Fields for transitional, incomplete or intermediate items are excluded, so a sequenced
        // assembly's in-progress item is not taken as its output.
        for (Class<?> cur = root.getClass(); cur != null && cur != Object.class; cur = cur.getSuperclass()) {
            for (java.lang.reflect.Field f : cur.getDeclaredFields()) {
                String fn = f.getName().toLowerCase();
                if (fn.contains("trans") || fn.contains("incomplet") || fn.contains("intermed")) continue;
                if (fn.contains("result") || fn.contains("pool") || fn.contains("output") || fn.contains("roll")) {
                    try {
                        f.setAccessible(true);
                        Object val = f.get(root);
                        if (val == null || val == root) continue;
                        collectOutputsFromObject(val, results);
                        if (!results.isEmpty()) return results;
                    } catch (Exception ignored) {}
                }
            }
        }

        // Declared methods of any visibility are tried, but names with "itemstack" are skipped
        // along with the same intermediate names.
        for (Class<?> cur = root.getClass(); cur != null && cur != Object.class; cur = cur.getSuperclass()) {
            for (java.lang.reflect.Method m : cur.getDeclaredMethods()) {
                if (m.getParameterCount() == 0) {
                    String mn = m.getName().toLowerCase();
                    if (mn.contains("trans") || mn.contains("incomplet") || mn.contains("intermed")) continue;
                    if (mn.contains("itemstack")) continue;
                    if (mn.contains("result") || mn.contains("output") || mn.contains("pool") || mn.contains("roll")) {
                        try {
                            m.setAccessible(true);
                            Object res = m.invoke(root);
                            if (res == null || res == root) continue;
                            collectOutputsFromObject(res, results);
                            if (!results.isEmpty()) return results;
                        } catch (Exception ignored) {}
                    }
                }
            }
        }

        return results;
    }

    /**
     * Turns a collection, an array (primitive ones included, through java.lang.reflect.Array) or a
     * single object into parsed outputs. Empty stacks and null elements are dropped.
     */
    private static void collectOutputsFromObject(Object obj, List<ParsedOutput> list) {
        if (obj == null) return;
        if (obj instanceof Iterable<?> iter) {
            for (Object el : iter) {
                if (el != null) {
                    ParsedOutput po = parseOutputObject(el);
                    if (!po.stack().isEmpty()) {
                        list.add(po);
                    }
                }
            }
        } else if (obj.getClass().isArray()) {
            int len = java.lang.reflect.Array.getLength(obj);
            for (int i = 0; i < len; i++) {
                Object el = java.lang.reflect.Array.get(obj, i);
                if (el != null) {
                    ParsedOutput po = parseOutputObject(el);
                    if (!po.stack().isEmpty()) {
                        list.add(po);
                    }
                }
            }
        } else {
            ParsedOutput po = parseOutputObject(obj);
            if (!po.stack().isEmpty()) {
                list.add(po);
            }
        }
    }

    /**
     * Converts one output-like object into a stack and a chance. Items, stacks and item holders
     * get chance 1.0 directly; other objects are searched for a chance and a stack through
     * declared methods and then fields, up the class chain.
     */
    private static ParsedOutput parseOutputObject(Object outObj) {
        if (outObj == null) return new ParsedOutput(ItemStack.EMPTY, 1.0f);
        if (outObj instanceof ItemStack stack) return new ParsedOutput(stack, 1.0f);
        if (outObj instanceof net.minecraft.world.item.Item item) return new ParsedOutput(new ItemStack(item), 1.0f);
        if (outObj instanceof net.minecraft.core.Holder<?> h && h.value() instanceof net.minecraft.world.item.Item item) {
            return new ParsedOutput(new ItemStack(item), 1.0f);
        }

        // 1.0 also serves as the not-found marker. A chance found to be exactly 1.0 therefore lets
        // the search go on into superclasses and then fields, where another number can replace it.
        float ch = 1.0f;
        ItemStack stack = ItemStack.EMPTY;

        for (Class<?> cur = outObj.getClass(); cur != null && cur != Object.class; cur = cur.getSuperclass()) {
            for (java.lang.reflect.Method m : cur.getDeclaredMethods()) {
                if (m.getParameterCount() == 0) {
                    String mn = m.getName().toLowerCase();
                    if (mn.contains("chance") || mn.contains("prob") || mn.contains("weight") || mn.equals("getsecond") || mn.equals("getvalue") || mn.equals("getweight")) {
                        try {
                            m.setAccessible(true);
                            Object res = m.invoke(outObj);
                            if (res instanceof Number n) {
                                ch = n.floatValue();
                                break;
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }
            if (ch != 1.0f) break;
        }

        if (ch == 1.0f) {
            for (Class<?> cur = outObj.getClass(); cur != null && cur != Object.class; cur = cur.getSuperclass()) {
                for (java.lang.reflect.Field f : cur.getDeclaredFields()) {
                    String fn = f.getName().toLowerCase();
                    if (fn.contains("chance") || fn.contains("prob") || fn.contains("weight") || fn.equals("second") || fn.equals("value")) {
                        try {
                            f.setAccessible(true);
                            Object res = f.get(outObj);
                            if (res instanceof Number n) {
                                ch = n.floatValue();
                                break;
                            }
                        } catch (Exception ignored) {}
                    }
                }
                if (ch != 1.0f) break;
            }
        }

        // Names containing "roll" are excluded so that a rolling-chance getter is not mistaken for
        // the stack. Pair-style getfirst and getkey getters also count as the stack.
        for (Class<?> cur = outObj.getClass(); cur != null && cur != Object.class; cur = cur.getSuperclass()) {
            for (java.lang.reflect.Method m : cur.getDeclaredMethods()) {
                if (m.getParameterCount() == 0) {
                    String mn = m.getName().toLowerCase();
                    if (!mn.contains("roll") && (mn.contains("stack") || mn.contains("item") || mn.contains("result") || mn.contains("output") || mn.equals("getfirst") || mn.equals("getkey"))) {
                        try {
                            m.setAccessible(true);
                            Object res = m.invoke(outObj);
                            if (res instanceof ItemStack s && !s.isEmpty()) {
                                stack = s;
                                break;
                            } else if (res instanceof net.minecraft.world.item.Item item) {
                                stack = new ItemStack(item);
                                break;
                            } else if (res instanceof net.minecraft.core.Holder<?> h && h.value() instanceof net.minecraft.world.item.Item item) {
                                stack = new ItemStack(item);
                                break;
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }
            if (!stack.isEmpty()) break;
        }

        if (stack.isEmpty()) {
            for (Class<?> cur = outObj.getClass(); cur != null && cur != Object.class; cur = cur.getSuperclass()) {
                for (java.lang.reflect.Field f : cur.getDeclaredFields()) {
                    String fn = f.getName().toLowerCase();
                    if (!fn.contains("roll") && (fn.contains("stack") || fn.contains("item") || fn.contains("result") || fn.contains("output") || fn.equals("first") || fn.equals("key"))) {
                        try {
                            f.setAccessible(true);
                            Object res = f.get(outObj);
                            if (res instanceof ItemStack s && !s.isEmpty()) {
                                stack = s;
                                break;
                            } else if (res instanceof net.minecraft.world.item.Item item) {
                                stack = new ItemStack(item);
                                break;
                            } else if (res instanceof net.minecraft.core.Holder<?> h && h.value() instanceof net.minecraft.world.item.Item item) {
                                stack = new ItemStack(item);
                                break;
                            }
                        } catch (Exception ignored) {}
                    }
                }
                if (!stack.isEmpty()) break;
            }
        }

        // A bare registry id is turned into a stack when it names a registered item.
        if (stack.isEmpty() && outObj instanceof net.minecraft.resources.ResourceLocation rl) {
            if (net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(rl)) {
                stack = new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl));
            }
        }

        return new ParsedOutput(stack, ch);
    }

    /**
     * Returns false when the mods a model's type needs are not loaded, or when the output item's
     * namespace is neither minecraft, custom nor a loaded mod id. A null model is never loaded.
     */
    public static boolean isRecipeModuleLoaded(EditorRecipeModel r) {
        if (r == null) return false;
        String type = r.getType() != null ? r.getType().toLowerCase().trim() : "";

        // Create-family types need both "create" and "kubejs_create". The addon families below
        // each add their own mod id to that pair, and mekanism types need "mekanism" and
        // "kubejs_mekanism". Bare type names such as "pressing" count as create-family. Any other
        // type passes this stage.
        if (type.startsWith("create:") || type.equals("pressing") || type.equals("mixing") || type.equals("compacting")
                || type.equals("crushing") || type.equals("milling") || type.equals("cutting") || type.equals("splashing")
                || type.equals("filling") || type.equals("spout") || type.equals("deploying") || type.equals("sequenced_assembly")
                || type.equals("haunting")) {
            if (!net.neoforged.fml.ModList.get().isLoaded("create") || !net.neoforged.fml.ModList.get().isLoaded("kubejs_create")) {
                return false;
            }
        } else if (type.startsWith("createaddition:") || type.equals("rolling") || type.equals("charging")) {
            if (!net.neoforged.fml.ModList.get().isLoaded("create") || !net.neoforged.fml.ModList.get().isLoaded("kubejs_create") || !net.neoforged.fml.ModList.get().isLoaded("createaddition")) {
                return false;
            }
        } else if (type.startsWith("create_new_age:") || type.equals("energising") || type.equals("energizing")) {
            if (!net.neoforged.fml.ModList.get().isLoaded("create") || !net.neoforged.fml.ModList.get().isLoaded("kubejs_create") || !net.neoforged.fml.ModList.get().isLoaded("create_new_age")) {
                return false;
            }
        } else if (type.startsWith("create_enchantment_industry:")) {
            if (!net.neoforged.fml.ModList.get().isLoaded("create") || !net.neoforged.fml.ModList.get().isLoaded("kubejs_create") || !net.neoforged.fml.ModList.get().isLoaded("create_enchantment_industry")) {
                return false;
            }
        } else if (type.startsWith("mekanism:")) {
            if (!net.neoforged.fml.ModList.get().isLoaded("mekanism") || !net.neoforged.fml.ModList.get().isLoaded("kubejs_mekanism")) {
                return false;
            }
        }

        // Only outputs containing ':' are checked. For example, "somemod:gear" requires a loaded
        // mod with id "somemod", while an output with no namespace passes.
        if (r.getOutputItem() != null && !r.getOutputItem().trim().isEmpty()) {
            String outId = r.getOutputItem().trim();
            if (outId.contains(":")) {
                String mod = outId.substring(0, outId.indexOf(':')).trim().toLowerCase();
                if (!mod.equals("minecraft") && !mod.equals("custom") && !net.neoforged.fml.ModList.get().isLoaded(mod)) {
                    return false;
                }
            }
        }
        return true;
    }
}
