/*
 * Keeps a static in-memory list of script file entries, each a file name with its own category
 * names, read lazily from config/vallelia_files.json under the game directory with Gson. Each
 * change rewrites the whole file. The create and delete operations follow the same order: load if
 * nothing has been read yet, change the shared list, clear links on any recipe models passed in,
 * then save. Every public method is synchronized on the class, so the list and the loaded flag
 * change under one lock. File and category names are compared ignoring case throughout.
 */
package com.vallelia.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manages the loading/saving of the logical category tree for script files.
 * The files themselves are physical .kje files, but we remember their logical categories
 * in JSON.
 */
public class KubeJSFileManager {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * One pretty-printing instance serves both load and save, so the stored JSON stays readable by
     * hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * One persisted entry. Gson fills it through the no-arg constructor and its fields, so either
     * field can arrive null from the JSON, and the getters cover that.
     */
    public static class ScriptFileData {
        private String fileName;
        private List<String> categories = new ArrayList<>();
        
        public ScriptFileData() {}
        
        /**
         * Copies the given list so later changes to the caller's list don't reach this entry. A
         * null list keeps the empty default.
         */
        public ScriptFileData(String fileName, List<String> categories) {
            this.fileName = fileName;
            if (categories != null) {
                this.categories = new ArrayList<>(categories);
            }
        }
        
        public String getFileName() {
            // Returns "" for a null name, so the manager's equalsIgnoreCase comparisons never run
            // on null.
            return fileName != null ? fileName : "";
        }
        public void setFileName(String fileName) { this.fileName = fileName; }
        
        public List<String> getCategories() {
            // Lazily replaces a null list, for example from "categories": null in the JSON. It
            // returns the live list, so callers can change the entry through it.
            if (categories == null) categories = new ArrayList<>();
            return categories;
        }
        
        public void setCategories(List<String> categories) {
            this.categories = categories != null ? new ArrayList<>(categories) : new ArrayList<>();
        }
        
        public void addCategory(String cat) {
            // Trims the name, skips it if blank, and ignores names already present in any letter
            // case, keeping the first spelling. With "Ores" stored, adding " ores " trims to
            // "ores", matches "Ores", and nothing is added.
            if (cat == null || cat.trim().isEmpty()) return;
            cat = cat.trim();
            for (String c : getCategories()) {
                if (c.equalsIgnoreCase(cat)) return;
            }
            getCategories().add(cat);
        }
        
        public void removeCategory(String cat) {
            if (cat == null) return;
            // Removes every entry equal to the trimmed name, ignoring case. The trim runs inside
            // the lambda, once per element.
            getCategories().removeIf(c -> c.equalsIgnoreCase(cat.trim()));
        }
    }

    /**
     * Shared state: the entry list and whether load has run. Both are only touched from
     * synchronized static methods.
     */
    private static final List<ScriptFileData> FILES = new ArrayList<>();
    /**
     * Set at the very start of load, so a missing or unreadable file still counts as loaded and
     * later calls do not read again.
     */
    private static boolean LOADED = false;

    /**
     * Resolves <game dir>/config/vallelia_files.json from the client's Minecraft instance and
     * creates the config folder if absent. Used when callers pass no game directory.
     */
    private static File getConfigFile() {
        File gameDir = net.minecraft.client.Minecraft.getInstance().gameDirectory;
        File configDir = new File(gameDir, "config");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        return new File(configDir, "vallelia_files.json");
    }

    public static synchronized void load(Path gameDir) {
        LOADED = true;
        FILES.clear();
        File file;
        if (gameDir != null) {
            file = gameDir.resolve("config").resolve("vallelia_files.json").toFile();
        } else {
            file = getConfigFile();
        }
        if (!file.exists()) return;
        
        try (FileReader reader = new FileReader(file)) {
            Type listType = new TypeToken<ArrayList<ScriptFileData>>(){}.getType();
            // Expects a JSON array of entries. Gson returns null for an empty file, which leaves
            // the list empty.
            List<ScriptFileData> list = GSON.fromJson(reader, listType);
            if (list != null) {
                for (ScriptFileData fd : list) {
                    // Migrate legacy .js names to .kje
                    if (fd.getFileName() != null && fd.getFileName().endsWith(".js")) {
                        // Drops the last three characters and appends ".kje", so "ores.js" becomes
                        // "ores.kje".
                        fd.setFileName(fd.getFileName().substring(0, fd.getFileName().length() - 3) + ".kje");
                    }
                    FILES.add(fd);
                }
            }
        } catch (Exception e) {
            // When Gson fails while parsing, no entry has been added yet, so the in-memory list
            // stays empty.
            LOGGER.error("Failed to load recipe file structure from json", e);
            // Keep the unreadable file aside so a later save does not overwrite its contents
            File backup = new File(file.getPath() + ".bak");
            // Any older backup is deleted first so the rename can take its name. If the rename
            // still fails, the next save writes over the unreadable file.
            if (backup.exists()) backup.delete();
            if (!file.renameTo(backup)) {
                LOGGER.error("Failed to move unreadable recipe file structure to {}", backup.getPath());
            }
        }
    }

    /**
     * Replaces the file's contents with the whole list. Unlike getConfigFile, this does not create
     * the config folder under a given game directory. Write errors are only logged, so memory and
     * disk can differ afterwards.
     */
    public static synchronized void save(Path gameDir) {
        File file;
        if (gameDir != null) {
            file = gameDir.resolve("config").resolve("vallelia_files.json").toFile();
        } else {
            file = getConfigFile();
        }
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(FILES, writer);
        } catch (Exception e) {
            LOGGER.error("Failed to save recipe file structure to json", e);
        }
    }

    /**
     * On first use, loads from the client's default location. The returned list is new, but the
     * entries in it are the same objects as in the shared list, so editing one changes the stored
     * data until the next save writes it.
     */
    public static synchronized List<ScriptFileData> getFiles() {
        if (!LOADED) {
            load(null);
        }
        return new ArrayList<>(FILES);
    }

    public static synchronized String sanitizeFileName(String name) {
        if (name == null || name.trim().isEmpty()) return "";
        // Example: " My Recipes.JS" trims and lowercases to "my recipes.js", the space becomes
        // "_", the ".js" is stripped and ".kje" is added, giving "my_recipes.kje". A bare ".kje"
        // strips to "" and is rejected.
        name = name.trim().toLowerCase().replaceAll("[^a-z0-9_.-]", "_");
        // Remove existing .js or .kje extension if present before adding .kje
        if (name.endsWith(".kje")) {
            name = name.substring(0, name.length() - 4);
        } else if (name.endsWith(".js")) {
            name = name.substring(0, name.length() - 3);
        }
        if (name.isEmpty()) return "";
        return name + ".kje";
    }

    public static synchronized boolean createFile(String rawName, Path gameDir) {
        if (!LOADED) load(gameDir);
        String clean = sanitizeFileName(rawName);
        // Refuses empty results and a fixed set of reserved names, compared ignoring case.
        if (clean.isEmpty() || clean.equalsIgnoreCase("default.kje") || clean.equalsIgnoreCase("kjs_editor_recipes.js") || clean.equalsIgnoreCase("kjs_editor_recipes.kje") || clean.equalsIgnoreCase("removed_recipes.js") || clean.equalsIgnoreCase("removed_recipes.kje")) return false;
        
        for (ScriptFileData f : FILES) {
            // Stored names may be mixed case from the JSON, so the duplicate check ignores case:
            // "Ores.kje" blocks "ores.kje".
            if (f.getFileName().equalsIgnoreCase(clean)) return false;
        }
        
        FILES.add(new ScriptFileData(clean, new ArrayList<>()));
        // Returns true once the entry is in memory, even if the save only logged an error.
        save(gameDir);
        return true;
    }

    public static synchronized boolean deleteFile(String fileName, Path gameDir, List<EditorRecipeModel> recipes) {
        if (!LOADED) load(gameDir);
        // The name is matched as given, not sanitized, and is also joined unchanged into the
        // script paths below.
        if (fileName == null || fileName.isEmpty()) return false;
        
        // Drops every entry with that name, ignoring case.
        boolean removed = FILES.removeIf(f -> f.getFileName().equalsIgnoreCase(fileName));
        if (removed) {
            // Unlink any recipes that were assigned to this file
            if (recipes != null) {
                for (EditorRecipeModel r : recipes) {
                    if (fileName.equalsIgnoreCase(r.getScriptFile())) {
                        // Clearing both the file and the category detaches the recipe completely.
                        r.setScriptFile("");
                        r.setScriptCategory("");
                    }
                }
            }
            
            // Delete the actual physical script files
            try {
                // Deletes from both the vallelia subfolder and the top-level server_scripts
                // folder. Failures are ignored, so the return value reflects only the JSON entry.
                File gDir = gameDir != null ? gameDir.toFile() : net.minecraft.client.Minecraft.getInstance().gameDirectory;
                File targetScript = new File(gDir, "kubejs/server_scripts/vallelia/" + fileName);
                if (targetScript.exists()) targetScript.delete();
                
                // Fallback for old structure
                File oldScript = new File(gDir, "kubejs/server_scripts/" + fileName);
                if (oldScript.exists()) oldScript.delete();
            } catch (Exception e) {
                // Ignore physical deletion errors
            }
            
            // Saves only when an entry was removed, so an unknown name changes nothing on disk.
            save(gameDir);
        }
        return removed;
    }

    public static synchronized boolean createCategory(String fileName, String catName, Path gameDir) {
        if (!LOADED) load(gameDir);
        if (fileName == null || catName == null || catName.trim().isEmpty()) return false;
        
        for (ScriptFileData f : FILES) {
            if (f.getFileName().equalsIgnoreCase(fileName)) {
                // Only the first matching entry gets the category. Because addCategory ignores
                // duplicates, true is returned and the file is saved even when nothing was added.
                f.addCategory(catName.trim());
                save(gameDir);
                return true;
            }
        }
        return false;
    }

    public static synchronized boolean deleteCategory(String fileName, String catName, Path gameDir, List<EditorRecipeModel> recipes) {
        if (!LOADED) load(gameDir);
        if (fileName == null || catName == null) return false;
        
        for (ScriptFileData f : FILES) {
            if (f.getFileName().equalsIgnoreCase(fileName)) {
                // Returns true whenever the file entry exists, whether or not that category was in
                // it.
                f.removeCategory(catName);
                // Unlink any recipes sitting in this category
                if (recipes != null) {
                    for (EditorRecipeModel r : recipes) {
                        if (fileName.equalsIgnoreCase(r.getScriptFile()) && catName.equalsIgnoreCase(r.getScriptCategory())) {
                            // Recipes keep their file and lose only the category. The match
                            // ignores case.
                            r.setScriptCategory("");
                        }
                    }
                }
                save(gameDir);
                return true;
            }
        }
        return false;
    }

    public static synchronized List<String> getCategoriesForFile(String fileName) {
        if (!LOADED) load(null);
        // Misses return the immutable Collections.emptyList, while a hit returns a fresh mutable
        // copy, so callers can't count on adding to the result.
        if (fileName == null || fileName.isEmpty()) return Collections.emptyList();
        
        for (ScriptFileData f : FILES) {
            if (f.getFileName().equalsIgnoreCase(fileName)) {
                return new ArrayList<>(f.getCategories());
            }
        }
        return Collections.emptyList();
    }
}
