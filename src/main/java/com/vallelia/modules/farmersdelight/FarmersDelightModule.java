/*
 * Plugs Farmer's Delight support into the editor: it reports the mod id and name, asks NeoForge's
 * ModList whether that mod is loaded, and supplies a cutting-board handler and a cooking-pot
 * handler.
 */
package com.vallelia.modules.farmersdelight;

import com.vallelia.modules.api.IEditorModule;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.farmersdelight.recipe.FarmersDelightCookingPotHandler;
import com.vallelia.modules.farmersdelight.recipe.FarmersDelightCuttingHandler;

import java.util.List;

import net.neoforged.fml.ModList;

/**
 * Editor module providing Farmer's Delight recipe handlers.
 */
public class FarmersDelightModule implements IEditorModule {
    private final FarmersDelightCuttingHandler cuttingHandler = new FarmersDelightCuttingHandler();
    private final FarmersDelightCookingPotHandler cookingPotHandler = new FarmersDelightCookingPotHandler();

    @Override
    public String getModId() {
        return "farmersdelight";
    }

    @Override
    public String getModName() {
        return "Farmer's Delight";
    }

    @Override
    public boolean isModLoaded() {
        return ModList.get().isLoaded("farmersdelight");
    }

    @Override
    public List<IRecipeTypeHandler> getRecipeTypeHandlers() {
        // Both handlers are built once with the module, so every call returns the same two objects
        // in this order, and any state they hold carries over between calls.
        return List.of(cuttingHandler, cookingPotHandler);
    }
}
