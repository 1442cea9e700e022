/*
 * Registers Create's mechanical crafting as an editor module. It reports the "create" id and name,
 * checks via ModList whether that mod is loaded, and exposes a single handler.
 */
package com.vallelia.modules.create;

import com.vallelia.modules.api.IEditorModule;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.create.recipe.MechanicalCraftingHandler;

import java.util.List;

import net.neoforged.fml.ModList;

/**
 * Module for Create's Mechanical Crafting.
 *
 * <p>Provides recipe editing for:
 * <ul>
 *   <li>Mechanical Crafting</li>
 * </ul>
 */
public class CreateMechanicalCraftingModule implements IEditorModule {

    /**
     * Created once per module, so every getRecipeTypeHandlers call hands out this same instance.
     */
    private final MechanicalCraftingHandler handler = new MechanicalCraftingHandler();

    @Override
    public String getModId() {
        return "create";
    }

    @Override
    public String getModName() {
        return "Create";
    }

    @Override
    public boolean isModLoaded() {
        return ModList.get().isLoaded("create");
    }

    @Override
    public List<IRecipeTypeHandler> getRecipeTypeHandlers() {
        // Each call builds a new immutable one-element list that wraps the shared handler.
        return List.of(handler);
    }
}
