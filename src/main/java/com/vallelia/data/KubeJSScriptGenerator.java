package com.vallelia.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vallelia.container.KJEEncoder;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.util.EnergyHelper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KubeJSScriptGenerator {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final String REMOVALS_FILE = "removed_recipes.js";

    /**
     * Loads all saved custom recipe data objects from the central vallelia_recipes.json JSON file in the config folder.
     */
    public static List<EditorRecipeModel> loadCustomRecipes(Path gameDir) {
        if (gameDir == null) return new ArrayList<>();
        List<EditorRecipeModel> list = loadForUpdate(gameDir);
        return list != null ? list : new ArrayList<>();
    }

    /**
     * As loadCustomRecipes, but null when the file exists and can't be read, so that a save or delete
     * doesn't overwrite the recipes it holds.
     */
    private static List<EditorRecipeModel> loadForUpdate(Path gameDir) {
        Path configDir = gameDir.resolve("config");
        File jsonFile = configDir.resolve("vallelia_recipes.json").toFile();

        if (!jsonFile.exists()) return new ArrayList<>();

        try (FileReader reader = new FileReader(jsonFile)) {
            Type listType = new TypeToken<ArrayList<EditorRecipeModel>>() {}.getType();
            List<EditorRecipeModel> list = GSON.fromJson(reader, listType);
            return list != null ? list : new ArrayList<>();
        } catch (Exception e) {
            LOGGER.error("Failed to load custom recipes from json", e);
            return null;
        }
    }

    public static List<EditorRecipeModel> loadSavedRecipes(Path gameDir) {
        return loadCustomRecipes(gameDir);
    }

    public static boolean saveRecipe(Path gameDir, EditorRecipeModel recipe) {
        return saveAndGenerate(gameDir, recipe);
    }

    public static boolean deleteOrRemoveRecipe(Path gameDir, String recipeId) {
        return deleteAndGenerate(gameDir, recipeId);
    }

    /**
     * Saves or updates a recipe entry in the central json, then triggers script generation.
     */
    public static boolean saveAndGenerate(Path gameDir, EditorRecipeModel newOrUpdated) {
        if (gameDir == null || newOrUpdated == null) return false;

        List<EditorRecipeModel> all = loadForUpdate(gameDir);
        if (all == null) return false;
        all.removeIf(r -> r.getId().equalsIgnoreCase(newOrUpdated.getId()));
        all.add(newOrUpdated);

        boolean saved = saveRecipeData(gameDir, all);
        if (saved) {
            generateScripts(gameDir, all);
        }
        return saved;
    }

    /**
     * Marks a recipe as removed, or deletes it from the json if it's a custom-created one.
     * Triggers script regeneration.
     */
    public static boolean deleteAndGenerate(Path gameDir, String recipeId) {
        if (gameDir == null || recipeId == null) return false;

        List<EditorRecipeModel> all = loadForUpdate(gameDir);
        if (all == null) return false;
        EditorRecipeModel customRecipe = all.stream()
                .filter(r -> r.getId().equalsIgnoreCase(recipeId) && !r.isRemoved())
                .findFirst().orElse(null);

        if (customRecipe != null) {
            all.remove(customRecipe);
        } else {
            all.removeIf(r -> r.getId().equalsIgnoreCase(recipeId));
            EditorRecipeModel tombstone = new EditorRecipeModel();
            tombstone.setId(recipeId);
            tombstone.setRemoved(true);
            tombstone.setScriptFile(REMOVALS_FILE);
            all.add(tombstone);
        }

        boolean saved = saveRecipeData(gameDir, all);
        if (saved) {
            generateScripts(gameDir, all);
        }
        return saved;
    }

    private static boolean saveRecipeData(Path gameDir, List<EditorRecipeModel> recipes) {
        Path configDir = gameDir.resolve("config");
        File dir = configDir.toFile();
        if (!dir.exists()) dir.mkdirs();

        Path jsonPath = configDir.resolve("vallelia_recipes.json");
        try (FileWriter writer = new FileWriter(jsonPath.toFile())) {
            GSON.toJson(recipes, writer);
            return true;
        } catch (IOException e) {
            LOGGER.error("Failed to save recipe data to json", e);
            return false;
        }
    }

    /**
     * Generates encoded (.kje) container files into data/vallelia/ and
     * generates a minimal loader JS script in server_scripts/ that uses
     * ValleLia.loadRecipes().
     */
    public static boolean generateScripts(Path gameDir, List<EditorRecipeModel> customRecipes) {
        if (gameDir == null || customRecipes == null) return false;

        Path dataDir = gameDir.resolve("kubejs").resolve("data").resolve("vallelia");
        Path serverScriptsDir = gameDir.resolve("kubejs").resolve("server_scripts");
        Path valleLiaScriptsDir = serverScriptsDir.resolve("vallelia");

        try {
            if (!Files.exists(dataDir)) Files.createDirectories(dataDir);
            if (!Files.exists(valleLiaScriptsDir)) Files.createDirectories(valleLiaScriptsDir);
        } catch (Exception e) {
            // ignore
        }

        List<EditorRecipeModel> removals = customRecipes.stream().filter(EditorRecipeModel::isRemoved).toList();
        List<EditorRecipeModel> additions = customRecipes.stream().filter(r -> !r.isRemoved() && !r.isEmpty()).toList();

        // Group recipes by file
        Map<String, List<EditorRecipeModel>> fileMap = new LinkedHashMap<>();

        // Always include kjs_editor_recipes.kje even if empty, so it acts as the default container
        fileMap.put("kjs_editor_recipes", new ArrayList<>());

        // Add known files from central registry
        for (KubeJSFileManager.ScriptFileData fd : KubeJSFileManager.getFiles()) {
            String fName = fd.getFileName();
            if (fName != null && !fName.isEmpty()) {
                fName = cleanFileName(fName);
                if (!fName.equalsIgnoreCase("removed_recipes")) {
                    fileMap.putIfAbsent(fName, new ArrayList<>());
                }
            }
        }

        for (EditorRecipeModel r : additions) {
            String fName = r.getScriptFile();
            if (fName == null || fName.trim().isEmpty() || fName.contains("removed_recipes")) {
                fName = "kjs_editor_recipes";
            } else {
                fName = cleanFileName(fName);
                if (fName.isEmpty() || fName.equalsIgnoreCase("removed_recipes")) {
                    fName = "kjs_editor_recipes";
                }
            }
            fileMap.computeIfAbsent(fName, k -> new ArrayList<>()).add(r);
        }

        // Store removals inside the group
        if (!removals.isEmpty()) {
            fileMap.put("removed_recipes", removals);
        }

        // Compile and save each container file
        boolean allSuccess = true;
        for (Map.Entry<String, List<EditorRecipeModel>> entry : fileMap.entrySet()) {
            String baseName = entry.getKey();
            List<EditorRecipeModel> fileRecipes = entry.getValue();

            // Save the .kje container file if it has recipes; the default "kjs_editor_recipes" is always written,
            // other empty containers are deleted
            Path kjeFile = dataDir.resolve(baseName + ".kje");
            if (!fileRecipes.isEmpty()) {
                boolean success = KJEEncoder.encodeToFile(kjeFile, fileRecipes);
                if (!success) allSuccess = false;
            } else if (baseName.equals("kjs_editor_recipes")) {
                KJEEncoder.encodeToFile(kjeFile, fileRecipes);
            } else {
                try { Files.deleteIfExists(kjeFile); } catch (Exception ignored) {}
            }
        }

        // Delete container files that no longer belong to any group
        try (Stream<Path> stream = Files.list(dataDir)) {
            stream.filter(p -> {
                      String n = p.getFileName().toString();
                      return n.endsWith(".kje") && !fileMap.containsKey(n.substring(0, n.length() - 4));
                  })
                  .forEach(p -> {
                      try {
                          Files.deleteIfExists(p);
                      } catch (Exception ignored) {}
                  });
        } catch (Exception ignored) {}

        // Generate minimal loader JS script
        generateMinimalLoaderScript(valleLiaScriptsDir, removals, additions);

        // Clean up old individual .js files that are now superseded by .kje containers
        cleanUpOldJsFiles(serverScriptsDir, valleLiaScriptsDir);

        return allSuccess;
    }

    private static String escapeJs(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String cleanFileName(String name) {
        if (name == null) return "kjs_editor_recipes";
        String clean = name.trim();
        if (clean.endsWith(".js")) {
            clean = clean.substring(0, clean.length() - 3);
        }
        if (clean.endsWith(".kje")) {
            clean = clean.substring(0, clean.length() - 4);
        }
        // Sanitize name
        return clean.replaceAll("[^a-zA-Z0-9_\\-]", "_");
    }

    /**
     * Generates a single minimal `vallelia_loader.js` script in server_scripts
     * that removes deleted and overwritten recipes and uses ValleLia.loadRecipes(event).
     */
    private static void generateMinimalLoaderScript(Path valleLiaScriptsDir, List<EditorRecipeModel> removals,
            List<EditorRecipeModel> additions) {
        Path loaderPath = valleLiaScriptsDir.resolve("vallelia_loader.js");
        try {
            StringBuilder js = new StringBuilder();
            js.append("// Priority: 100\n");
            js.append("// ==========================================================\n");
            js.append("//  KubeJS Recipe Editor \u2014 Secure Container Loader\n");
            js.append("//  Do not edit manually. Managed by KubeJS Recipe Editor.\n");
            js.append("// ==========================================================\n");
            js.append("const ValleLia = Java.loadClass('com.vallelia.api.ValleLia')\n\n");
            js.append("ServerEvents.recipes(event => {\n");

            if (removals != null && !removals.isEmpty()) {
                js.append("    // --- RECIPE REMOVALS ---\n");
                for (EditorRecipeModel r : removals) {
                    if (r.getId() != null && !r.getId().trim().isEmpty()) {
                        js.append(String.format("    event.remove({ id: '%s' })\n", escapeJs(r.getId().trim())));
                    } else if (r.getOutputItem() != null && !r.getOutputItem().trim().isEmpty()) {
                        js.append(String.format("    event.remove({ output: '%s' })\n", escapeJs(r.getOutputItem().trim())));
                    }
                }
                js.append("\n");
            }

            if (additions != null && !additions.isEmpty()) {
                // Remove the originals of edited recipes and any existing recipe with the same id
                Set<String> toRemove = new LinkedHashSet<>();
                for (EditorRecipeModel r : additions) {
                    if (r.getOriginalRecipeId() != null && !r.getOriginalRecipeId().trim().isEmpty()) {
                        toRemove.add(r.getOriginalRecipeId().trim());
                    }
                    if (r.getId() != null && !r.getId().trim().isEmpty()) {
                        toRemove.add(r.getId().trim());
                    }
                }
                if (!toRemove.isEmpty()) {
                    js.append("    // --- OVERWRITTEN / REPLACED RECIPES REMOVAL ---\n");
                    for (String repId : toRemove) {
                        js.append(String.format("    event.remove({ id: '%s' })\n", escapeJs(repId)));
                    }
                    js.append("\n");
                }
            }

            js.append("    // --- LOAD CONTAINER RECIPES ---\n");
            js.append("    ValleLia.loadRecipes(event)\n");
            js.append("})\n");

            Files.writeString(loaderPath, js.toString());
        } catch (Exception e) {
            LOGGER.error("Failed to write vallelia_loader.js", e);
        }
    }

    private static void cleanUpOldJsFiles(Path serverScriptsDir, Path valleLiaScriptsDir) {
        try {
            // Delete old kjs_editor_recipes.js and removed_recipes.js in root
            File old1 = serverScriptsDir.resolve("kjs_editor_recipes.js").toFile();
            if (old1.exists()) old1.delete();

            File old2 = serverScriptsDir.resolve(REMOVALS_FILE).toFile();
            if (old2.exists()) old2.delete();

            // Delete any script files in server_scripts/vallelia except the loader
            if (valleLiaScriptsDir != null && Files.exists(valleLiaScriptsDir)) {
                try (Stream<Path> stream = Files.list(valleLiaScriptsDir)) {
                    stream.filter(p -> p.toString().endsWith(".js") && !p.getFileName().toString().equals("vallelia_loader.js"))
                          .forEach(p -> {
                              try {
                                  Files.deleteIfExists(p);
                              } catch (Exception ignored) {}
                          });
                }
            }
        } catch (Exception ignored) {}
    }

    private static boolean generateRemovalsScriptFile(Path serverScriptsDir, List<EditorRecipeModel> removals) {
        Path scriptPath = serverScriptsDir.resolve(REMOVALS_FILE);
        File file = scriptPath.toFile();

        if (removals == null || removals.isEmpty()) {
            if (file.exists()) {
                file.delete();
            }
            return true;
        }

        try {
            StringBuilder js = new StringBuilder();
            js.append("// Priority: 10\n");
            js.append("// Auto-generated by KubeJS Recipe Editor Mod\n");
            js.append(String.format("// File: %s\n", REMOVALS_FILE));
            js.append("// This file manages all removed game and mod recipes.\n");
            js.append("// WARNING: Do not edit manually if you want changes to persist through the in-game editor.\n\n");
            js.append("ServerEvents.recipes(event => {\n");

            js.append("    // --- RECIPE REMOVALS ---\n");
            for (EditorRecipeModel r : removals) {
                Set<String> rMods = getRequiredMods(r);
                if (r.getId() != null && !r.getId().trim().isEmpty()) {
                    String rId = r.getId().trim();
                    if (rId.contains(":")) {
                        String mod = rId.substring(0, rId.indexOf(':')).trim().toLowerCase(Locale.ROOT);
                        addModIfValid(rMods, mod);
                    }
                }

                if (rMods.isEmpty()) {
                    if (r.getId() != null && !r.getId().trim().isEmpty()) {
                        js.append(String.format("    event.remove({ id: '%s' })\n", r.getId().trim()));
                    } else if (r.getOutputItem() != null && !r.getOutputItem().trim().isEmpty()) {
                        js.append(String.format("    event.remove({ output: '%s' })\n", r.getOutputItem().trim()));
                    }
                } else {
                    StringBuilder cond = new StringBuilder();
                    for (String mod : rMods) {
                        if (cond.length() > 0) cond.append(" && ");
                        cond.append(String.format("Platform.isLoaded('%s')", mod));
                    }
                    if (r.getId() != null && !r.getId().trim().isEmpty()) {
                        js.append(String.format("    if (%s) event.remove({ id: '%s' })\n", cond, r.getId().trim()));
                    } else if (r.getOutputItem() != null && !r.getOutputItem().trim().isEmpty()) {
                        js.append(String.format("    if (%s) event.remove({ output: '%s' })\n", cond, r.getOutputItem().trim()));
                    }
                }
            }
            js.append("})\n");

            try (FileWriter writer = new FileWriter(file)) {
                writer.write(js.toString());
            }
            LOGGER.info("Successfully generated removals script at {}", scriptPath);
            return true;
        } catch (IOException e) {
            LOGGER.error("Failed to generate removals script file: {}", scriptPath, e);
            return false;
        }
    }

    private static boolean generateSingleScriptFile(Path serverScriptsDir, String fileName, List<EditorRecipeModel> recipes, boolean isDefault) {
        Path scriptPath = serverScriptsDir.resolve(fileName);

        try {
            StringBuilder js = new StringBuilder();
            js.append("// Priority: 0\n");
            js.append("// Auto-generated by KubeJS Recipe Editor Mod\n");
            js.append(String.format("// File: %s\n", fileName));
            js.append("// WARNING: Do not edit manually if you want changes to persist through the in-game editor.\n\n");
            js.append("ServerEvents.recipes(event => {\n");
            js.append("    var ValleLia = Java.loadClass('com.vallelia.api.ValleLia')\n");

            List<EditorRecipeModel> additions = recipes.stream().filter(r -> !r.isRemoved() && !r.isEmpty()).toList();
            if (!additions.isEmpty()) {
                // Order recipes by category
                Map<String, List<EditorRecipeModel>> catMap = new LinkedHashMap<>();
                for (EditorRecipeModel r : additions) {
                    String cat = r.getScriptCategory() != null ? r.getScriptCategory().trim() : "";
                    catMap.computeIfAbsent(cat, k -> new ArrayList<>()).add(r);
                }

                for (Map.Entry<String, List<EditorRecipeModel>> catEntry : catMap.entrySet()) {
                    String catName = catEntry.getKey();
                    List<EditorRecipeModel> catRecipes = catEntry.getValue();

                    if (!catName.isEmpty()) {
                        js.append("\n    // ==========================================\n");
                        js.append(String.format("    // CATEGORY: %s\n", catName));
                        js.append("    // ==========================================\n");
                    } else {
                        js.append("\n    // --- GENERAL RECIPES ---\n");
                    }

                    for (EditorRecipeModel r : catRecipes) {
                        generateRecipeCode(js, r);
                    }
                }
            } else {
                js.append("    // (No recipes assigned to this file yet)\n");
            }

            js.append("})\n");

            try (FileWriter writer = new FileWriter(scriptPath.toFile())) {
                writer.write(js.toString());
            }
            LOGGER.info("Successfully generated KubeJS script at {}", scriptPath);
            return true;
        } catch (IOException e) {
            LOGGER.error("Failed to write KubeJS script file: " + fileName, e);
            return false;
        }
    }

    public static Set<String> getRequiredMods(EditorRecipeModel r) {
        Set<String> mods = new LinkedHashSet<>();
        if (r == null) return mods;

        String type = r.getType() != null ? r.getType().toLowerCase().trim() : "";

        if (type.startsWith("create:") || type.equals("pressing") || type.equals("mixing") || type.equals("compacting") ||
            type.equals("crushing") || type.equals("milling") || type.equals("cutting") ||
            type.equals("splashing") || type.equals("filling") || type.equals("spout") ||
            type.equals("deploying") || type.equals("sequenced_assembly") || type.equals("haunting")) {
            mods.add("create");
        } else if (type.startsWith("createaddition:") || type.equals("rolling") || type.equals("charging")) {
            mods.add("create");
            mods.add("createaddition");
        } else if (type.startsWith("create_new_age:") || type.equals("energising") || type.equals("energizing")) {
            mods.add("create");
            mods.add("create_new_age");
        } else if (type.startsWith("create_enchantment_industry:")) {
            mods.add("create");
            mods.add("create_enchantment_industry");
        } else if (type.startsWith("mekanism:")) {
            mods.add("mekanism");
        } else if (type.contains(":")) {
            String mod = type.substring(0, type.indexOf(':')).trim();
            addModIfValid(mods, mod);
        }

        // Scan output item
        extractModFromId(mods, r.getOutputItem());

        // Scan fluid ids
        extractModFromId(mods, r.getFluidId());
        extractModFromId(mods, r.getFluid2Id());
        extractModFromId(mods, r.getOutputFluidId());
        extractModFromId(mods, r.getOutputFluid2Id());

        // Scan transitional item
        extractModFromId(mods, r.getTransitionalItem());

        // Scan grid slots (up to 9 to cover all ingredients)
        for (int i = 0; i < 9; i++) {
            extractModFromId(mods, r.getSlot(i));
        }

        // Scan sequence step ingredients (the part after the step type)
        if (r.getSequenceSteps() != null) {
            for (String step : r.getSequenceSteps()) {
                if (step != null && step.contains(":")) {
                    String afterFirst = step.substring(step.indexOf(':') + 1);
                    extractModFromId(mods, afterFirst);
                }
            }
        }

        // Scan secondary outputs for mod dependencies
        if (r.getSecondaryOutputs() != null) {
            for (String sec : r.getSecondaryOutputs()) {
                if (sec != null) {
                    RecipeOutput ro = RecipeOutput.deserialize(sec);
                    extractModFromId(mods, ro.getItem());
                }
            }
        }

        return mods;
    }

    private static void extractModFromId(Set<String> mods, String id) {
        if (id == null || id.isEmpty()) return;
        id = id.trim();
        if (id.contains(" ")) {
            id = id.substring(id.lastIndexOf(' ') + 1);
        }
        if (id.startsWith("#")) {
            id = id.substring(1);
        }
        if (id.contains(":")) {
            String mod = id.substring(0, id.indexOf(':')).trim().toLowerCase();
            addModIfValid(mods, mod);
        }
    }

    private static void addModIfValid(Set<String> mods, String mod) {
        if (mod == null || mod.isEmpty()) return;
        if (!mod.equals("minecraft") && !mod.equals("c") && !mod.equals("forge") && !mod.equals("neoforge") && !mod.equals("custom") && !mod.equals("tag") && !mod.equals("item") && !mod.equals("fluid")) {
            mods.add(mod);
        }
    }

    private static void generateRecipeCode(StringBuilder js, EditorRecipeModel r) {
        String outputStr = r.getOutputItem();
        if (r.getOutputCount() > 1) {
            outputStr = String.format("%dx %s", r.getOutputCount(), r.getOutputItem());
        }

        // Generate a unique recipe ID for KubeJS overwrite/removal
        String recipeUniqueId = r.getId();
        if (recipeUniqueId == null || recipeUniqueId.trim().isEmpty()) {
            String sanitized = r.getOutputItem().replace(':', '_');
            recipeUniqueId = "custom:" + sanitized + "_" + r.getType().replace(':', '_');
        }

        String type = r.getType().toLowerCase();

        // Write recipe-specific event logic to a temporary buffer
        StringBuilder recipeCode = new StringBuilder();

        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            modHandler.generateKubeJSScript(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("create:sequenced_assembly".equals(type) || "sequenced_assembly".equals(type)) {
            generateCreateSequencedAssembly(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("create:pressing".equals(type) || "pressing".equals(type)) {
            generateCreatePressing(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("create:mixing".equals(type) || "mixing".equals(type)) {
            generateCreateMixing(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("create:compacting".equals(type) || "compacting".equals(type)) {
            generateCreateCompacting(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("create:crushing".equals(type) || "crushing".equals(type)) {
            generateCreateCrushing(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("create:milling".equals(type) || "milling".equals(type)) {
            generateCreateMilling(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("create:cutting".equals(type) || "cutting".equals(type)) {
            generateCreateCutting(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("create:filling".equals(type) || "filling".equals(type) || "create:spout".equals(type)) {
            generateCreateFilling(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("create:splashing".equals(type) || "splashing".equals(type) || "create:fan".equals(type) || "create:haunting".equals(type) || "create:smoking".equals(type) || "create:blasting".equals(type)) {
            generateFanScript(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("create:deploying".equals(type) || "deploying".equals(type)) {
            generateCreateDeploying(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("createaddition:rolling".equals(type) || "rolling".equals(type)) {
            generateCreateAdditionRolling(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("createaddition:charging".equals(type) || "charging".equals(type)) {
            generateCreateAdditionCharging(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("create_new_age:energising".equals(type) || "create_new_age:energizing".equals(type) || "energising".equals(type) || "energizing".equals(type)) {
            generateCreateNewAgeEnergising(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("smelting".equals(type) || "blasting".equals(type) || "smoking".equals(type) || "minecraft:smelting".equals(type) || "minecraft:blasting".equals(type) || "minecraft:smoking".equals(type)) {
            String normType = type.startsWith("minecraft:") ? type.substring(10) : type;
            generateCooking(recipeCode, r, outputStr, recipeUniqueId, normType);
        } else if ("stonecutting".equals(type) || "minecraft:stonecutting".equals(type)) {
            generateStonecutting(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("smithing".equals(type) || "smithing_transform".equals(type) || "minecraft:smithing".equals(type) || "minecraft:smithing_transform".equals(type)) {
            generateSmithing(recipeCode, r, outputStr, recipeUniqueId);
        } else if ("campfire_cooking".equals(type) || "campfire".equals(type) || "minecraft:campfire_cooking".equals(type) || "minecraft:campfire".equals(type)) {
            generateCampfire(recipeCode, r, outputStr, recipeUniqueId);
        } else {
            // Vanilla Shaped/Shapeless crafting
            if (r.isShaped()) {
                generateShaped(recipeCode, r, outputStr, recipeUniqueId);
            } else {
                generateShapeless(recipeCode, r, outputStr, recipeUniqueId);
            }
        }

        String rawSnippet = recipeCode.toString();
        if (rawSnippet.trim().isEmpty()) return;

        // Wrap in Platform.isLoaded(...) gates if it uses extension mods
        Set<String> requiredMods = getRequiredMods(r);
        if (requiredMods.isEmpty()) {
            js.append(rawSnippet);
        } else {
            StringBuilder cond = new StringBuilder();
            for (String mod : requiredMods) {
                if (cond.length() > 0) cond.append(" && ");
                cond.append(String.format("Platform.isLoaded('%s')", mod));
            }
            js.append(String.format("    if (%s) {\n", cond));
            // Indent the raw snippet by 4 spaces
            String[] lines = rawSnippet.split("\n");
            for (String line : lines) {
                if (line.trim().isEmpty()) {
                    js.append("\n");
                } else {
                    js.append("    ").append(line).append("\n");
                }
            }
            js.append("    }\n\n");
        }
    }

    private static void generateCreateSequencedAssembly(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String transItem = r.getTransitionalItem();
        if (transItem == null || transItem.trim().isEmpty()) {
            transItem = inputItem;
        }

        float chance = r.getOutputChance() > 0 ? r.getOutputChance() : 1.0f;
        String outputItem = r.getOutputItem();
        if (outputItem == null || outputItem.trim().isEmpty()) return;
        int count = Math.max(1, r.getOutputCount());
        int loops = Math.max(1, r.getLoops());

        // Parse sequence steps
        List<String> steps = r.getSequenceSteps();
        if (steps == null || steps.isEmpty()) {
            steps = new ArrayList<>();
            steps.add("deploying:create:cogwheel");
        }

        // Generate code using the ValleLia static bridge
        js.append(String.format("    ValleLia.sequencedAssembly(event, '%s', '%s')\n", inputItem.trim(), outputItem.trim()));

        if (count > 1) {
            js.append(String.format("        .count(%d)\n", count));
        }
        if (loops > 1) {
            js.append(String.format("        .loops(%d)\n", loops));
        }
        if (!transItem.trim().equalsIgnoreCase(inputItem.trim())) {
            js.append(String.format("        .transitional('%s')\n", transItem.trim()));
        }

        for (String step : steps) {
            String[] parts = step.split(":", 2);
            String sType = parts[0].toLowerCase();
            String sIng = parts.length > 1 ? parts[1] : "";

            if ("deploying".equals(sType) || "deploy".equals(sType)) {
                String ingStr = !sIng.isEmpty() ? sIng.trim() : "create:cogwheel";
                js.append(String.format("        .addDeploy('%s')\n", ingStr));
            } else if ("spout".equals(sType) || "filling".equals(sType)) {
                String fluidStr = !sIng.isEmpty() ? sIng.trim() : "minecraft:water";
                int amount = 1000;
                int lastColon = fluidStr.lastIndexOf(':');
                if (lastColon != -1) {
                    try {
                        amount = Integer.parseInt(fluidStr.substring(lastColon + 1));
                        fluidStr = fluidStr.substring(0, lastColon);
                    } catch (NumberFormatException ignored) {}
                }
                if (fluidStr.endsWith("_bucket")) {
                    fluidStr = fluidStr.substring(0, fluidStr.length() - 7);
                }
                amount = Math.max(1, Math.min(1000, amount));
                js.append(String.format("        .addSpout('%s', %d)\n", fluidStr, amount));
            } else if ("cutting".equals(sType) || "saw".equals(sType)) {
                js.append("        .addSaw()\n");
            } else if ("energising".equals(sType) || "create_new_age:energising".equals(sType) || "energizing".equals(sType)) {
                int energyNeeded = 10000;
                if (!sIng.isEmpty()) {
                    try {
                        energyNeeded = EnergyHelper.parseEnergy(sIng, 10000);
                    } catch (Exception ignored) {}
                }
                js.append(String.format("        .addEnergise(%d)\n", energyNeeded));
            } else {
                js.append("        .addPress()\n");
            }
        }

        if (chance < 0.999f) {
            js.append(String.format(Locale.ROOT, "        .chance(%s)\n", chance));

            // Output secondary outputs via salvage
            if (r.getSecondaryOutputs() != null) {
                for (String sec : r.getSecondaryOutputs()) {
                    if (sec == null || sec.trim().isEmpty()) continue;
                    RecipeOutput ro = RecipeOutput.deserialize(sec);
                    if (!ro.isEmpty()) {
                        String itm = ro.isRandomScrap() ? "create:andesite_alloy" : ro.getItem();
                        float ch = ro.getChance() > 0 ? ro.getChance() : 0.1f;
                        js.append(String.format(Locale.ROOT, "        .salvage('%s', %s)\n", itm.trim(), ch));
                    }
                }
            }
        }

        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateCreateAdditionRolling(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String outputItem = r.getOutputItem();
        if (outputItem == null || outputItem.trim().isEmpty()) return;
        int count = Math.max(1, r.getOutputCount());

        js.append(String.format("    ValleLia.rolling(event, '%s', '%s')\n", inputItem.trim(), outputItem.trim()));
        if (count > 1) {
            js.append(String.format("        .count(%d)\n", count));
        }
        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateCreateAdditionCharging(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String outputItem = r.getOutputItem();
        if (outputItem == null || outputItem.trim().isEmpty()) return;
        int count = Math.max(1, r.getOutputCount());
        int energy = r.getEnergy() > 0 ? r.getEnergy() : 8000;
        int maxRate = r.getMaxChargeRate() > 0 ? r.getMaxChargeRate() : 400;

        js.append(String.format("    ValleLia.charging(event, '%s', '%s', %d, %d)\n", inputItem.trim(), outputItem.trim(), energy, maxRate));
        if (count > 1) {
            js.append(String.format("        .count(%d)\n", count));
        }
        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateCreateNewAgeEnergising(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String outputItem = r.getOutputItem();
        if (outputItem == null || outputItem.trim().isEmpty()) return;
        int count = Math.max(1, r.getOutputCount());
        long energy = r.getEnergy() > 0 ? Math.min(2000000000, r.getEnergy()) : 50000L;

        js.append(String.format("    ValleLia.energizing(event, '%s', '%s', %d)\n", inputItem.trim(), outputItem.trim(), energy));
        if (count > 1) {
            js.append(String.format("        .count(%d)\n", count));
        }
        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateCreatePressing(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int count = Math.max(1, r.getOutputCount());

        js.append(String.format("    ValleLia.pressing(event, '%s', '%s')\n", inputItem.trim(), outItem));
        if (count > 1) {
            js.append(String.format("        .output('%s', %d, 1.0)\n", outItem, count));
        }
        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateCreateCrushing(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int count = Math.max(1, r.getOutputCount());
        float chance = r.getOutputChance() > 0 ? r.getOutputChance() : 1.0f;

        js.append(String.format("    ValleLia.crushing(event, '%s', '%s')\n", inputItem.trim(), outItem));
        if (count > 1 || chance < 0.999f) {
            js.append(String.format(Locale.ROOT, "        .output('%s', %d, %s)\n", outItem, count, chance));
        }

        // Output secondary outputs
        if (r.getSecondaryOutputs() != null) {
            for (String sec : r.getSecondaryOutputs()) {
                if (sec == null || sec.trim().isEmpty()) continue;
                RecipeOutput ro = RecipeOutput.deserialize(sec);
                if (!ro.getItem().isEmpty()) {
                    js.append(String.format(Locale.ROOT, "        .output('%s', %d, %s)\n", ro.getItem(), ro.getCount(), ro.getChance()));
                }
            }
        }

        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateCreateMilling(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int count = Math.max(1, r.getOutputCount());
        float chance = r.getOutputChance() > 0 ? r.getOutputChance() : 1.0f;

        js.append(String.format("    ValleLia.milling(event, '%s', '%s')\n", inputItem.trim(), outItem));
        if (count > 1 || chance < 0.999f) {
            js.append(String.format(Locale.ROOT, "        .output('%s', %d, %s)\n", outItem, count, chance));
        }

        // Output secondary outputs
        if (r.getSecondaryOutputs() != null) {
            for (String sec : r.getSecondaryOutputs()) {
                if (sec == null || sec.trim().isEmpty()) continue;
                RecipeOutput ro = RecipeOutput.deserialize(sec);
                if (!ro.getItem().isEmpty()) {
                    js.append(String.format(Locale.ROOT, "        .output('%s', %d, %s)\n", ro.getItem(), ro.getCount(), ro.getChance()));
                }
            }
        }

        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateCreateCutting(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int count = Math.max(1, r.getOutputCount());

        js.append(String.format("    ValleLia.cutting(event, '%s', '%s')\n", inputItem.trim(), outItem));
        if (count > 1) {
            js.append(String.format("        .output('%s', %d, 1.0)\n", outItem, count));
        }
        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateCreateFilling(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String fluidId = r.getFluidId() != null && !r.getFluidId().trim().isEmpty() ? r.getFluidId().trim() : "minecraft:water";
        int amount = r.getFluidAmount() > 0 ? r.getFluidAmount() : 1000;
        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int count = Math.max(1, r.getOutputCount());

        js.append(String.format("    ValleLia.filling(event, '%s', '%s', %d, '%s')\n", inputItem.trim(), fluidId, amount, outItem));
        if (count > 1) {
            js.append(String.format("        .output('%s', %d, 1.0)\n", outItem, count));
        }
        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateFanScript(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String mode = r.getFanProcessingType() != null ? r.getFanProcessingType().toLowerCase() : "splashing";
        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int count = Math.max(1, r.getOutputCount());

        if ("smoking".equals(mode)) {
            js.append(String.format(Locale.ROOT, "    ValleLia.smoking(event, '%s', '%s', 0.35, 100).id('%s').register()\n\n", inputItem.trim(), outItem, recipeUniqueId));
        } else if ("blasting".equals(mode)) {
            js.append(String.format(Locale.ROOT, "    ValleLia.blasting(event, '%s', '%s', 0.7, 100).id('%s').register()\n\n", inputItem.trim(), outItem, recipeUniqueId));
        } else {
            // splashing or haunting
            String method = "haunting".equals(mode) ? "haunting" : "splashing";
            float chance = r.getOutputChance() > 0 ? r.getOutputChance() : 1.0f;
            js.append(String.format(Locale.ROOT, "    ValleLia.createProcessing(event, 'create:%s', '%s', %d, %s).input('%s')\n", method, outItem, count, String.format(Locale.ROOT, "%.2f", chance), inputItem.trim()));
            if (r.getSecondaryOutputs() != null) {
                for (String sec : r.getSecondaryOutputs()) {
                    if (sec == null || sec.trim().isEmpty()) continue;
                    RecipeOutput ro = RecipeOutput.deserialize(sec);
                    if (!ro.getItem().isEmpty()) {
                        js.append(String.format(Locale.ROOT, "        .output('%s', %d, %s)\n", ro.getItem(), ro.getCount(), ro.getChance()));
                    }
                }
            }
            js.append(String.format("        .id('%s')\n", recipeUniqueId));
            js.append("        .register()\n\n");
        }
    }

    private static void generateCreateDeploying(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String target = r.getSlot(0);
        String held = r.getSlot(1);
        if (target == null || target.trim().isEmpty() || held == null || held.trim().isEmpty()) return;

        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int count = Math.max(1, r.getOutputCount());

        js.append(String.format("    ValleLia.deploying(event, '%s', '%s', '%s')\n", target.trim(), held.trim(), outItem));
        if (count > 1) {
            js.append(String.format("        .output('%s', %d, 1.0)\n", outItem, count));
        }
        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateCreateMixing(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int count = Math.max(1, r.getOutputCount());
        float chance = r.getOutputChance() > 0 ? r.getOutputChance() : 1.0f;

        js.append(String.format(Locale.ROOT, "    ValleLia.mixing(event, '%s', %d, %s)\n", outItem, count, chance));

        // Output secondary outputs
        if (r.getSecondaryOutputs() != null) {
            for (String sec : r.getSecondaryOutputs()) {
                if (sec == null || sec.trim().isEmpty()) continue;
                RecipeOutput ro = RecipeOutput.deserialize(sec);
                if (!ro.getItem().isEmpty()) {
                    js.append(String.format(Locale.ROOT, "        .output('%s', %d, %s)\n", ro.getItem(), ro.getCount(), ro.getChance()));
                }
            }
        }

        // Output fluids
        if (r.getOutputFluidId() != null && !r.getOutputFluidId().trim().isEmpty()) {
            int amt = r.getOutputFluidAmount() > 0 ? Math.min(1000, r.getOutputFluidAmount()) : 1000;
            js.append(String.format("        .outputFluid('%s', %d)\n", r.getOutputFluidId().trim(), amt));
        }
        if (r.getOutputFluid2Id() != null && !r.getOutputFluid2Id().trim().isEmpty()) {
            int amt = r.getOutputFluid2Amount() > 0 ? Math.min(1000, r.getOutputFluid2Amount()) : 1000;
            js.append(String.format("        .outputFluid('%s', %d)\n", r.getOutputFluid2Id().trim(), amt));
        }

        // Inputs
        for (String s : r.getGrid()) {
            if (s != null && !s.trim().isEmpty()) {
                js.append(String.format("        .inputItem('%s')\n", s.trim()));
            }
        }
        if (r.getFluidId() != null && !r.getFluidId().trim().isEmpty()) {
            int amt = r.getFluidAmount() > 0 ? Math.min(1000, r.getFluidAmount()) : 1000;
            js.append(String.format("        .inputFluid('%s', %d)\n", r.getFluidId().trim(), amt));
        }
        if (r.getFluid2Id() != null && !r.getFluid2Id().trim().isEmpty()) {
            int amt = r.getFluid2Amount() > 0 ? Math.min(1000, r.getFluid2Amount()) : 1000;
            js.append(String.format("        .inputFluid('%s', %d)\n", r.getFluid2Id().trim(), amt));
        }

        if ("superheated".equalsIgnoreCase(r.getHeatRequirement())) {
            js.append("        .superheated()\n");
        } else if ("heated".equalsIgnoreCase(r.getHeatRequirement())) {
            js.append("        .heated()\n");
        }

        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateCreateCompacting(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int count = Math.max(1, r.getOutputCount());
        float chance = r.getOutputChance() > 0 ? r.getOutputChance() : 1.0f;

        js.append(String.format(Locale.ROOT, "    ValleLia.compacting(event, '%s', %d, %s)\n", outItem, count, chance));

        // Output secondary outputs
        if (r.getSecondaryOutputs() != null) {
            for (String sec : r.getSecondaryOutputs()) {
                if (sec == null || sec.trim().isEmpty()) continue;
                RecipeOutput ro = RecipeOutput.deserialize(sec);
                if (!ro.getItem().isEmpty()) {
                    js.append(String.format(Locale.ROOT, "        .output('%s', %d, %s)\n", ro.getItem(), ro.getCount(), ro.getChance()));
                }
            }
        }

        // Output fluids
        if (r.getOutputFluidId() != null && !r.getOutputFluidId().trim().isEmpty()) {
            int amt = r.getOutputFluidAmount() > 0 ? Math.min(1000, r.getOutputFluidAmount()) : 1000;
            js.append(String.format("        .outputFluid('%s', %d)\n", r.getOutputFluidId().trim(), amt));
        }
        if (r.getOutputFluid2Id() != null && !r.getOutputFluid2Id().trim().isEmpty()) {
            int amt = r.getOutputFluid2Amount() > 0 ? Math.min(1000, r.getOutputFluid2Amount()) : 1000;
            js.append(String.format("        .outputFluid('%s', %d)\n", r.getOutputFluid2Id().trim(), amt));
        }

        // Inputs
        for (String s : r.getGrid()) {
            if (s != null && !s.trim().isEmpty()) {
                js.append(String.format("        .inputItem('%s')\n", s.trim()));
            }
        }
        if (r.getFluidId() != null && !r.getFluidId().trim().isEmpty()) {
            int amt = r.getFluidAmount() > 0 ? Math.min(1000, r.getFluidAmount()) : 1000;
            js.append(String.format("        .inputFluid('%s', %d)\n", r.getFluidId().trim(), amt));
        }
        if (r.getFluid2Id() != null && !r.getFluid2Id().trim().isEmpty()) {
            int amt = r.getFluid2Amount() > 0 ? Math.min(1000, r.getFluid2Amount()) : 1000;
            js.append(String.format("        .inputFluid('%s', %d)\n", r.getFluid2Id().trim(), amt));
        }

        if ("superheated".equalsIgnoreCase(r.getHeatRequirement())) {
            js.append("        .superheated()\n");
        } else if ("heated".equalsIgnoreCase(r.getHeatRequirement())) {
            js.append("        .heated()\n");
        }

        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateCooking(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId, String type) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int time = r.getCookingTime() > 0 ? r.getCookingTime() : 200;
        float xp = r.getExperience() >= 0 ? r.getExperience() : 0.1f;

        if ("blasting".equals(type)) {
            js.append(String.format(Locale.ROOT, "    ValleLia.blasting(event, '%s', '%s', %s, %d).id('%s').register()\n\n", inputItem.trim(), outItem, xp, time, recipeUniqueId));
        } else if ("smoking".equals(type)) {
            js.append(String.format(Locale.ROOT, "    ValleLia.smoking(event, '%s', '%s', %s, %d).id('%s').register()\n\n", inputItem.trim(), outItem, xp, time, recipeUniqueId));
        } else {
            js.append(String.format(Locale.ROOT, "    ValleLia.smelting(event, '%s', '%s', %s, %d).id('%s').register()\n\n", inputItem.trim(), outItem, xp, time, recipeUniqueId));
        }
    }

    private static void generateStonecutting(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int count = Math.max(1, r.getOutputCount());

        js.append(String.format("    ValleLia.stonecutting(event, '%s', '%s', %d).id('%s').register()\n\n", inputItem.trim(), outItem, count, recipeUniqueId));
    }

    private static void generateSmithing(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String template = r.getSlot(0);
        String base = r.getSlot(1);
        String addition = r.getSlot(2);
        if (base == null || base.trim().isEmpty()) return;

        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        String t = template != null && !template.trim().isEmpty() ? template.trim() : "";
        String a = addition != null && !addition.trim().isEmpty() ? addition.trim() : "";

        js.append(String.format("    ValleLia.smithing(event, '%s', '%s', '%s', '%s').id('%s').register()\n\n", t, base.trim(), a, outItem, recipeUniqueId));
    }

    private static void generateCampfire(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String inputItem = r.getSlot(0);
        if (inputItem == null || inputItem.trim().isEmpty()) return;

        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int time = r.getCookingTime() > 0 ? r.getCookingTime() : 600;
        float xp = r.getExperience() >= 0 ? r.getExperience() : 0.1f;

        js.append(String.format(Locale.ROOT, "    ValleLia.campfire(event, '%s', '%s', %s, %d).id('%s').register()\n\n", inputItem.trim(), outItem, xp, time, recipeUniqueId));
    }

    private static void generateShaped(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        List<String> grid = r.getGrid();
        char[] mapKeys = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I'};

        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int count = Math.max(1, r.getOutputCount());

        StringBuilder row1 = new StringBuilder();
        StringBuilder row2 = new StringBuilder();
        StringBuilder row3 = new StringBuilder();

        Map<Character, String> keys = new LinkedHashMap<>();

        for (int i = 0; i < 9; i++) {
            String item = i < grid.size() ? grid.get(i) : "";
            char symbol = ' ';
            if (item != null && !item.trim().isEmpty()) {
                symbol = mapKeys[i];
                keys.put(symbol, item.trim());
            }

            if (i < 3) row1.append(symbol);
            else if (i < 6) row2.append(symbol);
            else row3.append(symbol);
        }

        js.append(String.format("    ValleLia.shaped(event, '%s', %d)\n", outItem, count));
        js.append(String.format("        .pattern(['%s', '%s', '%s'])\n", row1, row2, row3));
        for (Map.Entry<Character, String> e : keys.entrySet()) {
            js.append(String.format("        .key('%c', '%s')\n", e.getKey(), e.getValue()));
        }
        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }

    private static void generateShapeless(StringBuilder js, EditorRecipeModel r, String outputStr, String recipeUniqueId) {
        String outItem = r.getOutputItem() != null ? r.getOutputItem().trim() : "";
        int count = Math.max(1, r.getOutputCount());

        js.append(String.format("    ValleLia.shapeless(event, '%s', %d)\n", outItem, count));
        for (String s : r.getGrid()) {
            if (s != null && !s.trim().isEmpty()) {
                js.append(String.format("        .input('%s')\n", s.trim()));
            }
        }
        js.append(String.format("        .id('%s')\n", recipeUniqueId));
        js.append("        .register()\n\n");
    }
}
