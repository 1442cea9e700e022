package com.vallelia.modules.api;

import com.vallelia.data.EditorRecipeModel;

import net.minecraft.client.renderer.Rect2i;

/**
 * A handler for one recipe type. getRecipeTypeId and getActionName must not return null, because
 * registration lowercases both.
 */
public interface IRecipeTypeHandler {
    String getRecipeTypeId();
    String getDisplayName();
    String getActionName(); // short alias for the recipe type
    String getCategoryGroup(); // group to list this type under
    net.minecraft.world.item.ItemStack getIconStack();

    /**
     * The default returns null, meaning no custom texture.
     */
    default net.minecraft.resources.ResourceLocation getCustomIconTexture() {
        return null;
    }

    int getMaxInputs();
    
    // Screen area of an item input slot (index 0 to getMaxInputs()-1)
    Rect2i getInputSlotArea(int index, int baseX, int baseY, int stackWidth, int stackHeight);
    
    // Screen area of the item output slot
    Rect2i getOutputItemSlotArea(int baseX, int baseY, int stackWidth, int stackHeight);
    
    // Screen areas of the fluid input and output tanks
    Rect2i getFluidInputSlotArea(int index, int baseX, int baseY, int stackWidth, int stackHeight);
    Rect2i getFluidOutputSlotArea(int index, int baseX, int baseY, int stackWidth, int stackHeight);

    // Typed fluid tank support
    default TankType getFluidInputType(int idx) {
        return TankType.FLUID;
    }
    default TankType getFluidOutputType(int idx) {
        return TankType.FLUID;
    }
    default String getFluidInputLabel(int idx) {
        TankType type = getFluidInputType(idx);
        // Labels count from 1 while indices start at 0, so index 0 of a fluid tank gives the type
        // label plus " Input 1".
        return type.getLabel() + " Input " + (idx + 1);
    }
    default String getFluidOutputLabel(int idx) {
        TankType type = getFluidOutputType(idx);
        return type.getLabel() + " Output " + (idx + 1);
    }
    
    // Rendering side-panel inputs/outputs/text
    void renderStudio(StudioRenderContext context);
    
    // Sync widget visibility depending on what recipe type is active
    void updateWidgetVisibility(WidgetVisibilityContext visibilityContext);

    // Optional interaction handlers
    default boolean handleCustomClick(StudioClickContext ctx) { return false; }
    /**
     * Every default returns false, so a handler that does not override these takes no action.
     */
    default boolean handleCustomMouseDragged(int button, double dragX, double dragY) { return false; }
    default boolean handleCustomMouseScrolled(double mouseX, double mouseY, double delta) { return false; }
    default boolean handleCustomMouseReleased(double mouseX, double mouseY, int button) { return false; }
    default void renderCustomTooltips(StudioTooltipContext ctx) {}

    // Custom ingredient grid support
    default boolean hasCustomIngredients() { return false; }
    /**
     * These defaults match hasCustomIngredients() being false: there is no grid, and loading does
     * nothing.
     */
    default java.util.List<String> getCustomGrid() { return null; }
    default void loadCustomRecipe(EditorRecipeModel recipe) {}

    // Script generation handler
    void generateKubeJSScript(StringBuilder sb, EditorRecipeModel recipe, String kjsType, String fileNameOnly);
}
