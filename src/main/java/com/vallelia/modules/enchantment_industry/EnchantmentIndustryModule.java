package com.vallelia.modules.enchantment_industry;

import com.vallelia.modules.api.IEditorModule;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.enchantment_industry.recipe.GrindingRecipeHandler;
import com.vallelia.modules.enchantment_industry.recipe.PrinterRecipeHandler;

import java.util.List;

import net.neoforged.fml.ModList;

/**
 * Module for Create: Enchantment Industry.
 *
 * <p>This module provides handlers for:
 * <ul>
 *   <li>Printing recipes</li>
 *   <li>Grinding recipes</li>
 * </ul>
 *
 * <p>Requires Create, KubeJS Create and Create: Enchantment Industry to be loaded.
 */
public class EnchantmentIndustryModule implements IEditorModule {

    /**
     * Handlers are built once with the module, even when the mods are absent. The immutable list
     * is returned as is on every call.
     */
    private final List<IRecipeTypeHandler> handlers = List.of(
        new PrinterRecipeHandler(),
        new GrindingRecipeHandler()
    );

    @Override
    public String getModId() {
        return "create_enchantment_industry";
    }

    @Override
    public String getModName() {
        return "Create: Enchantment Industry";
    }

    @Override
    public boolean isModLoaded() {
        // Create and KubeJS Create are required as well, so this is stricter than checking the id
        // from getModId alone.
        return  ModList.get().isLoaded("create") && 
                ModList.get().isLoaded("kubejs_create") && 
                ModList.get().isLoaded("create_enchantment_industry");
    }

    @Override
    public List<IRecipeTypeHandler> getRecipeTypeHandlers() {
        return handlers;
    }
}
