/*
 * Keeps a set of string keys for editor sections that are expanded and stores it as a
 * pretty-printed JSON string array under the game directory's config folder. Every query and
 * setter calls load first, and load does its work only once. It reads the file, or seeds three
 * default keys and writes them when there is no file. Each setter changes the set and then
 * rewrites the whole file through save. Script files and categories share the same set, using keys
 * that start with "kjs_file::" or "kjs_cat::" and are built from trimmed, lower-cased names.
 */
package com.vallelia.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;

public class EditorPreferences {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Set<String> EXPANDED_SECTIONS = new HashSet<>();
    private static boolean LOADED = false;
    
    /**
     * Creates the config folder on demand so that save can write the file on the first run.
     */
    private static File getConfigFile() {
        File gameDir = Minecraft.getInstance().gameDirectory;
        File configDir = new File(gameDir, "config");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        return new File(configDir, "kubejs_editor_preferences.json");
    }
    
    public static void load() {
        if (LOADED) return;
        // The flag is set before reading, so a load whose read fails is not retried on later
        // queries.
        LOADED = true;
        EXPANDED_SECTIONS.clear();
        
        File file = getConfigFile();
        // The default key "kjs_file::" with nothing after it is the key isScriptFileExpanded
        // builds for a null or blank file name. The defaults are written at once, so the next
        // start reads them back from disk.
        if (!file.exists()) {
            // Default: everything collapsed except key sections
            EXPANDED_SECTIONS.add("Vanilla Minecraft");
            EXPANDED_SECTIONS.add("Vanilla");
            EXPANDED_SECTIONS.add("kjs_file::");
            save();
            return;
        }
        
        try (FileReader reader = new FileReader(file)) {
            Type type = new TypeToken<Set<String>>(){}.getType();
            Set<String> set = GSON.fromJson(reader, type);
            // Gson returns null for an empty file, so an empty file leaves every section collapsed
            // rather than restoring the defaults.
            if (set != null) {
                EXPANDED_SECTIONS.addAll(set);
            }
        } catch (Exception e) {
            // Fallback defaults on error
            EXPANDED_SECTIONS.add("Vanilla Minecraft");
            EXPANDED_SECTIONS.add("Vanilla");
            EXPANDED_SECTIONS.add("kjs_file::");
        }
    }
    
    public static void save() {
        File file = getConfigFile();
        // Overwrites the file with the current set. A failed write leaves memory and disk out of
        // step until a later save succeeds.
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(EXPANDED_SECTIONS, writer);
        } catch (Exception e) {
            // Silently ignore save exceptions
        }
    }
    
    public static boolean isSectionExpanded(String title) {
        if (!LOADED) load();
        // Null titles are never stored, so they always read as collapsed.
        if (title == null) return false;
        return EXPANDED_SECTIONS.contains(title);
    }
    
    public static void setSectionExpanded(String title, boolean expanded) {
        if (!LOADED) load();
        if (title == null) return;
        
        if (expanded) {
            EXPANDED_SECTIONS.add(title);
        } else {
            EXPANDED_SECTIONS.remove(title);
        }
        save();
    }
    
    // --- Script file and category keys ---
    public static boolean isScriptFileExpanded(String fileName) {
        if (!LOADED) load();
        // For example, " Main.JS " gives the key "kjs_file::main.js", so file lookups ignore case
        // and surrounding spaces.
        String f = fileName != null ? fileName.trim().toLowerCase() : "";
        return EXPANDED_SECTIONS.contains("kjs_file::" + f);
    }
    
    public static void setScriptFileExpanded(String fileName, boolean expanded) {
        if (!LOADED) load();
        String f = fileName != null ? fileName.trim().toLowerCase() : "";
        String key = "kjs_file::" + f;
        if (expanded) {
            EXPANDED_SECTIONS.add(key);
        } else {
            EXPANDED_SECTIONS.remove(key);
        }
        save();
    }
    
    public static boolean isScriptCategoryExpanded(String fileName, String categoryName) {
        if (!LOADED) load();
        String f = fileName != null ? fileName.trim().toLowerCase() : "";
        String c = categoryName != null ? categoryName.trim().toLowerCase() : "";
        // For example, file "Main.js" with category " Shaped" gives the key
        // "kjs_cat::main.js::shaped".
        return EXPANDED_SECTIONS.contains("kjs_cat::" + f + "::" + c);
    }
    
    public static void setScriptCategoryExpanded(String fileName, String categoryName, boolean expanded) {
        if (!LOADED) load();
        String f = fileName != null ? fileName.trim().toLowerCase() : "";
        String c = categoryName != null ? categoryName.trim().toLowerCase() : "";
        String key = "kjs_cat::" + f + "::" + c;
        if (expanded) {
            EXPANDED_SECTIONS.add(key);
        } else {
            EXPANDED_SECTIONS.remove(key);
        }
        save();
    }
}
