package com.vallelia.modules.api;

import java.util.List;

/**
 * Interface representing a dependency or add-on mod module for the Editor.
 */
public interface IEditorModule {
    /**
     * @return The mod ID that this module provides support for (e.g. "create", "mekanism").
     */
    String getModId();

    /**
     * @return The human-readable name of the module.
     */
    String getModName();

    /**
     * @return Whether the corresponding dependency mod is loaded in the game.
     */
    boolean isModLoaded();

    /**
     * @return The list of recipe type handlers that this module registers.
     */
    List<IRecipeTypeHandler> getRecipeTypeHandlers();
}
