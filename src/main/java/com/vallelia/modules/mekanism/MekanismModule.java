/*
 * Registers the Mekanism recipe handlers with the editor's module system through IEditorModule.
 * The module reports the mod id and display name, and reports itself as active only when both the
 * base mod and its KubeJS add-on are present. The handler list is built once for each module
 * instance and is returned unchanged on every request.
 */
package com.vallelia.modules.mekanism;

import com.vallelia.modules.api.IEditorModule;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismChemicalConversionRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismChemicalInfusingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismCombiningRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismCompressingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismCrushingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismCrystallizingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismDissolutionRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismEnrichingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismInfusingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismInjectingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismIsotopicCentrifugeRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismNucleosynthesingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismOxidizingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismPaintingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismPigmentExtractingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismPigmentMixingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismPurifyingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismReactionRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismRotaryRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismSawingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismSeparatingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismSmeltingRecipeHandler;
import com.vallelia.modules.mekanism.recipe.MekanismWashingRecipeHandler;

import java.util.List;

import net.neoforged.fml.ModList;

public class MekanismModule implements IEditorModule {

    /**
     * All 23 handlers are created when the module object is constructed, whether or not the mods
     * are loaded. List.of makes the list immutable, so callers of getRecipeTypeHandlers cannot add
     * or remove entries.
     */
    private final List<IRecipeTypeHandler> handlers = List.of(
            new MekanismCrushingRecipeHandler(),
            new MekanismEnrichingRecipeHandler(),
            new MekanismSmeltingRecipeHandler(),
            new MekanismCombiningRecipeHandler(),
            new MekanismSawingRecipeHandler(),
            new MekanismInfusingRecipeHandler(),
            new MekanismCompressingRecipeHandler(),
            new MekanismPurifyingRecipeHandler(),
            new MekanismInjectingRecipeHandler(),
            new MekanismDissolutionRecipeHandler(),
            new MekanismCrystallizingRecipeHandler(),
            new MekanismWashingRecipeHandler(),
            new MekanismChemicalInfusingRecipeHandler(),
            new MekanismOxidizingRecipeHandler(),
            new MekanismSeparatingRecipeHandler(),
            new MekanismReactionRecipeHandler(),
            new MekanismRotaryRecipeHandler(),
            new MekanismPaintingRecipeHandler(),
            new MekanismPigmentExtractingRecipeHandler(),
            new MekanismPigmentMixingRecipeHandler(),
            new MekanismIsotopicCentrifugeRecipeHandler(),
            new MekanismNucleosynthesingRecipeHandler(),
            new MekanismChemicalConversionRecipeHandler()
    );

    @Override public String getModId() { return "mekanism"; }
    @Override public String getModName() { return "Mekanism"; }
    /**
     * Both checks must pass: with Mekanism present but kubejs_mekanism absent, this returns false.
     */
    @Override public boolean isModLoaded() { return ModList.get().isLoaded("mekanism") && ModList.get().isLoaded("kubejs_mekanism"); }
    /**
     * Hands out the same shared list on every call instead of building a new one.
     */
    @Override public List<IRecipeTypeHandler> getRecipeTypeHandlers() { return handlers; }
}
