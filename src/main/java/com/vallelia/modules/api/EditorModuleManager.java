/*
 * Keeps a static registry of editor modules and a lowercase-keyed map from recipe type ids and
 * short action aliases to handlers. init registers four built-in modules once, and registerModule
 * can also be called directly. getHandler first routes fixed aliases to specific type ids, then
 * returns null for a set of vanilla and Create names, and only then falls back to the map.
 */
package com.vallelia.modules.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditorModuleManager {

    private static final List<IEditorModule> MODULES = new ArrayList<>();
    private static final Map<String, IRecipeTypeHandler> HANDLERS = new HashMap<>();
    /**
     * Guards init so repeated calls register nothing twice.
     */
    private static boolean initialized = false;

    public static synchronized void init() {
        if (initialized) return;
        initialized = true;

        // Register built-in and standard mod modules
        registerModule(new com.vallelia.modules.enchantment_industry.EnchantmentIndustryModule());
        registerModule(new com.vallelia.modules.mekanism.MekanismModule());
        registerModule(new com.vallelia.modules.create.CreateMechanicalCraftingModule());
        registerModule(new com.vallelia.modules.farmersdelight.FarmersDelightModule());
    }

    public static synchronized void registerModule(IEditorModule module) {
        if (module == null) return;
        // The module is listed even when its mod is absent, but its handlers are mapped only when
        // isModLoaded is true.
        MODULES.add(module);

        if (module.isModLoaded()) {
            for (IRecipeTypeHandler handler : module.getRecipeTypeHandlers()) {
                String typeId = handler.getRecipeTypeId().toLowerCase();
                // A later handler with the same type id replaces the earlier one. It also replaces
                // any handler stored under that key as an alias.
                HANDLERS.put(typeId, handler);
                
                // Register shorthand for action if not already taken
                String action = handler.getActionName().toLowerCase();
                if (!action.isEmpty()) {
                    // putIfAbsent keeps the first handler to claim an alias, so registration order
                    // decides who owns a shared alias.
                    HANDLERS.putIfAbsent(action, handler);
                }
            }
        }
    }

    /**
     * Gets the appropriate recipe type handler for a given type identifier or alias.
     */
    public static IRecipeTypeHandler getHandler(String recipeType) {
        if (recipeType == null) return null;
        // Example: " Cutting_Board " becomes "cutting_board" and resolves to the handler under
        // farmersdelight:cutting, or to null if that module's mod isn't loaded.
        String key = recipeType.toLowerCase().trim();

        // Check for Create Mechanical Crafting
        if (key.equals("create:mechanical_crafting") || key.equals("mechanical_crafting")) {
            return HANDLERS.get("create:mechanical_crafting");
        }

        // Check for Farmers Delight Cutting
        if (key.equals("farmersdelight:cutting") || key.equals("cutting") || key.equals("fd_cutting") || key.equals("cutting_board")) {
            return HANDLERS.get("farmersdelight:cutting");
        }

        // Check for Farmers Delight Cooking Pot
        if (key.equals("farmersdelight:cooking") || key.equals("cooking") || key.equals("fd_cooking") || key.equals("cooking_pot") || key.equals("farmersdelight:cooking_pot")) {
            return HANDLERS.get("farmersdelight:cooking");
        }

        // Vanilla and Create types have no module handler
        if (key.startsWith("create:") || key.startsWith("minecraft:") || key.equals("crafting") || 
            key.equals("smelting") || key.equals("blasting") || key.equals("smoking") || 
            key.equals("campfire_cooking") || key.equals("smithing") || key.equals("stonecutting") ||
            key.equals("milling") || key.equals("crushing") || key.equals("pressing") || 
            key.equals("splashing") || key.equals("filling") || key.equals("spout") || 
            key.equals("deploying") || key.equals("compacting") || key.equals("mixing") || 
            key.equals("rolling") || key.equals("charging") || key.equals("energising") || 
            key.equals("energizing") || key.equals("sequenced_assembly")) {
            // This check runs after the alias routes, so create:mechanical_crafting still reaches
            // its handler. Any other create: or minecraft: id returns null, even if a handler was
            // registered for it.
            return null;
        }

        return HANDLERS.get(key);
    }

    public static List<IEditorModule> getModules() {
        return Collections.unmodifiableList(MODULES);
    }

    public static Collection<IRecipeTypeHandler> getAllHandlers() {
        // A handler is stored under both its type id and its alias, so collecting by identity
        // returns each handler once.
        Set<IRecipeTypeHandler> unique = Collections.newSetFromMap(new IdentityHashMap<>());
        unique.addAll(HANDLERS.values());
        return Collections.unmodifiableCollection(unique);
    }
}
