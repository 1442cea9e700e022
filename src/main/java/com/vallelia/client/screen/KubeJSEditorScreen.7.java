package com.vallelia.client.screen;
import com.vallelia.client.screen.widget.TickDurationWidget;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.RecipeOutput;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.api.IRecipeTypeHandler;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    // Recipe Browser Data
    private final List<EditorRecipeModel> customRecipes = new ArrayList<>();
    private final List<EditorRecipeModel> allGameRecipes = new ArrayList<>();
    private final List<EditorRecipeModel> filteredRecipes = new ArrayList<>();

    private String currentCategory = "crafting";
    private final List<EditorRecipeModel> activeCategoryVariants = new ArrayList<>();
    private int currentVariantIndex = 0;

    private EditorRecipeModel pendingDeleteRecipe = null;

    private boolean hasCraftingVariants = false;
    private boolean hasSmeltingVariants = false;
    private boolean hasBlastingVariants = false;
    private boolean hasSmokingVariants = false;
    private boolean hasStonecuttingVariants = false;
    private boolean hasSmithingVariants = false;
    private boolean hasCampfireVariants = false;
    private boolean hasCreatePressVariants = false;
    private boolean hasCreateMixerVariants = false;
    private boolean hasCreateCompactingVariants = false;
    private boolean hasCreateCrushingVariants = false;
    private boolean hasCreateMillingVariants = false;
    private boolean hasCreateCuttingVariants = false;
    private boolean hasCreateFanVariants = false;
    private boolean hasCreateFillingVariants = false;
    private boolean hasCreateDeployerVariants = false;
    private boolean hasCreateSequencedVariants = false;
    private boolean hasCreateAdditionRollingVariants = false;
    private boolean hasCreateAdditionChargingVariants = false;
    private boolean hasCreateNewAgeEnergisingVariants = false;

    private boolean isCreatingNew = false;
    private boolean showAddCategoryMenu = false;
    private boolean showStepMachineModal = false;
    private boolean isEditing = false;
    private boolean showCustomOnly = false;
    private int scrollOffset = 0;
    private int maxScroll = 0;

    private EditBox searchBox;
    private EditBox recipeIdBox;
    private EditBox countBox;
    private TickDurationWidget durationWidget;
    private EditBox cookTimeBox;
    private EditBox xpBox;
    private EditBox loopsBox;
    private EditBox chanceBox;
    private EditBox energyBox;
    private EditBox maxChargeRateBox;
    private EditBox fluidAmountBox;
    private EditBox fluid2AmountBox;
    private EditBox outputFluidAmountBox;
    private EditBox outputFluid2AmountBox;

    private boolean showCategoryTree = true;
    private String activeFilterType = null;

    // Category tree structures
    public static class MachineCategorySection {
        public final String title;
        public final int color;
        public boolean expanded;
        public final List<MachineTypeOption> options;

        public MachineCategorySection(String title, int color, boolean expanded, List<MachineTypeOption> options) {
            this.title = title;
            this.color = color;
            this.expanded = expanded;
            this.options = options;
        }
    }

    public static class MachineTypeOption {
        public final String id;
        public final String name;
        public final String action;
        public final String itemId;
        public final String mod;
        public final ResourceLocation customIcon;

        public MachineTypeOption(String id, String name, String action, String itemId, String mod) {
            this(id, name, action, itemId, mod, null);
        }

        public MachineTypeOption(String id, String name, String action, String itemId, String mod, ResourceLocation customIcon) {
            this.id = id;
            this.name = name;
            this.action = action;
            this.itemId = itemId;
            this.mod = mod;
            this.customIcon = customIcon;
        }
    }

    private final List<MachineCategorySection> machineSections = new ArrayList<>();

    // Studio state
    private Button shapedToggleButton;
    private Button furnaceTypeBtn;
    private Button heatRequirementBtn;
    private Button fanModeBtn;
    private EditBox inputCountBox;
    private EditBox secondaryCountBox;
    private final List<RecipeOutput> currentOutputs = new ArrayList<>();
    private String recipeType = "crafting";
    private boolean isShaped = true;
    private String originalRecipeId = "";
    private final ItemStack[] gridSlots = new ItemStack[9];
    private final String[] gridRawStrings = new String[9];
    private ItemStack transitionalSlot = ItemStack.EMPTY;
    private ItemStack fluidItemSlot = ItemStack.EMPTY;
    private ItemStack outputSlot = ItemStack.EMPTY;
    private int outputCount = 1;
    private ItemStack chanceOutputSlot = ItemStack.EMPTY;
    private int chanceOutputCount = 1;
    private float outputChance = 1.0F;
    private int cookingTime = 100;
    private float experience = 0.1F;
    private String heatRequirement = "none";
    private String fanProcessingType = "splashing";
    private int energy = 8000;
    private int maxChargeRate = 400;
    private String currentScriptFile = "";
    private String currentScriptCategory = "";

    private String fluidId = "";
    private int fluidAmount = 1000;
    private String fluid2Id = "";
    private int fluid2Amount = 1000;
    private String outputFluidId = "";
    private int outputFluidAmount = 1000;
    private String outputFluid2Id = "";
    private int outputFluid2Amount = 1000;
    private int loops = 5;
    private final List<String> sequenceSteps = new ArrayList<>();

    private void updateFilteredList() {
        updateTabButtonLabels();
        filteredRecipes.clear();
        String q = searchBox != null ? searchBox.getValue().trim() : "";
        
        for (EditorRecipeModel model : allGameRecipes) {
            if (model.isRemoved()) continue;

            // Apply custom only filter
            if (showCustomOnly) {
                boolean isCustom = customRecipes.stream()
                        .anyMatch(r -> r.getId().equalsIgnoreCase(model.getId()) && !r.isRemoved());
                if (!isCustom) continue;
            }

            // Apply search query
            if (!q.isEmpty()) {
                if (!isRecipeMatchingQuery(model, q)) continue;
            } else {
                // Apply category filter if active and search query is empty
                if (activeFilterType != null && !activeFilterType.isEmpty()) {
                    String t = model.getType();
                    boolean matches = isRecipeMatchingFilter(t, activeFilterType);
                    if (!matches) continue;
                }
            }
            filteredRecipes.add(model);
        }
        
        // Calculate active height dynamically
        int listHeight;
        int totalContentHeight;

        if (showCategoryTree && activeFilterType == null && q.isEmpty() && !showCustomOnly) {
            listHeight = this.imageHeight - 88;
            totalContentHeight = calculateTreeHeight();
        } else if (activeFilterType != null && q.isEmpty()) {
            listHeight = this.imageHeight - 110;
            totalContentHeight = filteredRecipes.size() * 26;
        } else {
            listHeight = this.imageHeight - 88;
            totalContentHeight = filteredRecipes.size() * 26;
        }
        maxScroll = Math.max(0, totalContentHeight - listHeight);
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);
    }

    private int calculateTreeHeight() {
        int h = 4; // gap below
        for (MachineCategorySection sec : machineSections) {
            h += 22; // section header
            if (sec.expanded) {
                h += sec.options.size() * 20; // options
            }
        }
        return h;
    }

    private int getOptionRecipeCount(String typeId) {
        int count = 0;
        for (EditorRecipeModel r : allGameRecipes) {
            if (!r.isRemoved() && isRecipeMatchingFilter(r.getType(), typeId)) {
                count++;
            }
        }
        return count;
    }

    private int getSectionRecipeCount(MachineCategorySection sec) {
        int count = 0;
        for (MachineTypeOption opt : sec.options) {
            count += getOptionRecipeCount(opt.id);
        }
        return count;
    }

    public void startNewRecipe(String type) {
        this.isEditing = true;
        this.isCreatingNew = false;
        this.showAddCategoryMenu = false;
        this.showStepMachineModal = false;
        this.pendingDeleteRecipe = null;
        
        this.recipeType = type != null ? type : "crafting";
        this.currentCategory = this.recipeType;
        this.activeCategoryVariants.clear();
        this.currentVariantIndex = 0;
        
        // Clear out form parameters
        this.originalRecipeId = "";
        if (recipeIdBox != null) {
            recipeIdBox.setValue("");
        }
        this.currentScriptFile = "";
        this.currentScriptCategory = "";
        updateStudioFileCategoryButtonText();
        this.isShaped = true;
        if (shapedToggleButton != null) {
            shapedToggleButton.setMessage(getShapedComponent());
        }
        if (furnaceTypeBtn != null) {
            furnaceTypeBtn.setMessage(getFurnaceTypeComponent());
        }
        this.heatRequirement = "none";
        if (heatRequirementBtn != null) {
            heatRequirementBtn.setMessage(getHeatComponent());
        }
        this.fanProcessingType = "splashing";
        if (fanModeBtn != null) {
            fanModeBtn.setMessage(getFanModeComponent());
        }
        this.energy = 8000;
        if (energyBox != null) {
            energyBox.setValue("8000");
        }
        this.maxChargeRate = 400;
        if (maxChargeRateBox != null) {
            maxChargeRateBox.setValue("400");
        }
        this.fluidId = "";
        this.fluidAmount = 1000;
        if (fluidAmountBox != null) {
            fluidAmountBox.setValue("1000");
        }
        this.fluid2Id = "";
        this.fluid2Amount = 1000;
        if (fluid2AmountBox != null) {
            fluid2AmountBox.setValue("1000");
        }
        this.outputFluidId = "";
        this.outputFluidAmount = 1000;
        if (outputFluidAmountBox != null) {
            outputFluidAmountBox.setValue("1000");
        }
        this.outputFluid2Id = "";
        this.outputFluid2Amount = 1000;
        if (outputFluid2AmountBox != null) {
            outputFluid2AmountBox.setValue("1000");
        }
        
        // Reset amounts
        this.outputCount = 1;
        if (countBox != null) countBox.setValue("1");
        if (inputCountBox != null) inputCountBox.setValue("1");
        this.chanceOutputCount = 1;
        if (secondaryCountBox != null) secondaryCountBox.setValue("1");
        this.cookingTime = 100;
        if (durationWidget != null) {
            durationWidget.setValue(100);
        } else if (cookTimeBox != null) {
            cookTimeBox.setValue("100");
        }
        this.experience = 0.1F;
        if (xpBox != null) xpBox.setValue("0.1");
        this.loops = 5;
        if (loopsBox != null) loopsBox.setValue("5");
        this.outputChance = 1.0F;
        if (chanceBox != null) chanceBox.setValue("100");
        
        // Reset slots
        this.outputSlot = ItemStack.EMPTY;
        this.chanceOutputSlot = ItemStack.EMPTY;
        currentOutputs.clear();
        currentOutputs.add(new RecipeOutput("", 1, 1.0f));
        syncOutputModalBoxes();
        
        this.transitionalSlot = ItemStack.EMPTY;
        this.fluidItemSlot = ItemStack.EMPTY;
        for (int i = 0; i < 9; i++) {
            gridSlots[i] = ItemStack.EMPTY;
            gridRawStrings[i] = "";
        }
        
        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(recipeType != null ? recipeType.toLowerCase() : "");
        if (modHandler != null) {
            modHandler.loadCustomRecipe(null);
        }
        
        sequenceSteps.clear();
        sequenceSteps.add("deploying:create:cogwheel");
        sequenceSteps.add("pressing:");
        syncSequenceStepItems();
        updateSequenceMaxScroll();
        
        // Only the new recipe's own category is marked as available
        this.hasCraftingVariants = "crafting".equalsIgnoreCase(recipeType);
        this.hasSmeltingVariants = "smelting".equalsIgnoreCase(recipeType);
        this.hasBlastingVariants = "blasting".equalsIgnoreCase(recipeType);
        this.hasSmokingVariants = "smoking".equalsIgnoreCase(recipeType);
        this.hasStonecuttingVariants = "stonecutting".equalsIgnoreCase(recipeType);
        this.hasSmithingVariants = "smithing".equalsIgnoreCase(recipeType);
        this.hasCampfireVariants = "campfire_cooking".equalsIgnoreCase(recipeType);
        this.hasCreatePressVariants = "create:pressing".equalsIgnoreCase(recipeType);
        this.hasCreateMixerVariants = "create:mixing".equalsIgnoreCase(recipeType);
        this.hasCreateCompactingVariants = "create:compacting".equalsIgnoreCase(recipeType);
        this.hasCreateCrushingVariants = "create:crushing".equalsIgnoreCase(recipeType);
        this.hasCreateMillingVariants = "create:milling".equalsIgnoreCase(recipeType);
        this.hasCreateCuttingVariants = "create:cutting".equalsIgnoreCase(recipeType);
        this.hasCreateFanVariants = "create:splashing".equalsIgnoreCase(recipeType);
        this.hasCreateFillingVariants = "create:filling".equalsIgnoreCase(recipeType);
        this.hasCreateDeployerVariants = "create:deploying".equalsIgnoreCase(recipeType);
        this.hasCreateSequencedVariants = "create:sequenced_assembly".equalsIgnoreCase(recipeType);
        this.hasCreateAdditionRollingVariants = "createaddition:rolling".equalsIgnoreCase(recipeType);
        this.hasCreateAdditionChargingVariants = "createaddition:charging".equalsIgnoreCase(recipeType);
        this.hasCreateNewAgeEnergisingVariants = "create_new_age:energising".equalsIgnoreCase(recipeType) ||
                                                 "energising".equalsIgnoreCase(recipeType) ||
                                                 "energizing".equalsIgnoreCase(recipeType);
        
        if ("stonecutting".equalsIgnoreCase(recipeType)) {
            updateStonecutterCatalog();
        }
        
        updateWidgetVisibility();
    }

    public void addNewVariantForCurrentCategory() {
        if (outputSlot.isEmpty() && this.outputFluidId.isEmpty()) {
            showStatus(Component.literal("Please select an output item or fluid first!"), 0xFFFF5555);
            return;
        }
        
        String outputId = !outputSlot.isEmpty() ? BuiltInRegistries.ITEM.getKey(outputSlot.getItem()).toString() : this.outputFluidId;
        // Generate unique variant ID
        int variantNum = activeCategoryVariants.size() + 1;
        String sanitized = outputId.replace(':', '_');
        String newId = "custom:" + sanitized + "_" + this.currentCategory.replace(':', '_') + "_" + variantNum;

        List<String> emptyGrid = new ArrayList<>();
        for (int i = 0; i < 9; i++) emptyGrid.add("");

        EditorRecipeModel newModel = new EditorRecipeModel(
                newId, this.currentCategory,
                this.isShaped, false, outputId,
                this.outputCount, emptyGrid, "",
                this.cookingTime, this.experience, this.heatRequirement,
                new ArrayList<>(), "", loops, outputChance, new ArrayList<>(), fluidId, fluidAmount, fluid2Id, fluid2Amount, outputFluidId, outputFluidAmount, outputFluid2Id, outputFluid2Amount,
                this.fanProcessingType, this.energy, this.maxChargeRate
        );
        
        activeCategoryVariants.add(newModel);
        currentVariantIndex = activeCategoryVariants.size() - 1;
        
        // Reset incoming variables for editor reset
        this.originalRecipeId = "";
        if (recipeIdBox != null) recipeIdBox.setValue(newId);
        
        for (int i = 0; i < 9; i++) {
            gridSlots[i] = ItemStack.EMPTY;
            gridRawStrings[i] = "";
        }
        IRecipeTypeHandler modHandlerVar = EditorModuleManager.getHandler(recipeType != null ? recipeType.toLowerCase() : "");
        if (modHandlerVar != null) {
            modHandlerVar.loadCustomRecipe(null);
        }
        
        if (inputCountBox != null) inputCountBox.setValue("1");
        if (secondaryCountBox != null) secondaryCountBox.setValue("1");
        
        updateWidgetVisibility();
        showStatus(Component.literal("New variant (" + (currentVariantIndex + 1) + "/" + activeCategoryVariants.size() + ") created for this item!"), 0xFF00E5FF);
    }

    public void loadRecipe(EditorRecipeModel model) {
        if (model == null) return;
        this.isEditing = true;
        this.isCreatingNew = false;
        this.showAddCategoryMenu = false;
        this.showStepMachineModal = false;
        this.pendingDeleteRecipe = null;
        
        String effectiveType = model.getType();
        if (activeFilterType != null && !activeFilterType.isEmpty() && isRecipeMatchingFilter(model.getType(), activeFilterType)) {
            effectiveType = activeFilterType;
        }
        this.recipeType = effectiveType;
        this.currentCategory = effectiveType;
        
        String outKey = (model.getOutputItem() != null && !model.getOutputItem().isEmpty()) ? model.getOutputItem() :
                        (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) ? model.getOutputFluidId() :
                        model.getFluidId();
        
        // Scan across all recipes
        scanAvailableCategoriesForOutput(outKey);
        
        // Populate variants
        populateVariantsForCurrentCategory(outKey);
        currentVariantIndex = 0;
        for (int i = 0; i < activeCategoryVariants.size(); i++) {
            if (activeCategoryVariants.get(i).getId().equalsIgnoreCase(model.getId())) {
                currentVariantIndex = i;
                break;
            }
        }

        applyModelToStudio(model);
        if ("stonecutting".equalsIgnoreCase(this.recipeType)) {
            updateStonecutterCatalog();
        }
    }

    private void scanAvailableCategoriesForOutput(String outputItemId) {
        hasCraftingVariants = false;
        hasSmeltingVariants = false;
        hasBlastingVariants = false;
        hasSmokingVariants = false;
        hasStonecuttingVariants = false;
        hasSmithingVariants = false;
        hasCampfireVariants = false;
        hasCreatePressVariants = false;
        hasCreateMixerVariants = false;
        hasCreateCompactingVariants = false;
        hasCreateCrushingVariants = false;
        hasCreateMillingVariants = false;
        hasCreateCuttingVariants = false;
        hasCreateFanVariants = false;
        hasCreateFillingVariants = false;
        hasCreateDeployerVariants = false;
        hasCreateSequencedVariants = false;
        hasCreateAdditionRollingVariants = false;
        hasCreateAdditionChargingVariants = false;
        hasCreateNewAgeEnergisingVariants = false;

        if (outputItemId == null || outputItemId.isEmpty()) return;

        for (EditorRecipeModel r : allGameRecipes) {
            if ((r.getOutputItem() != null && r.getOutputItem().equalsIgnoreCase(outputItemId)) ||
                (r.getOutputFluidId() != null && r.getOutputFluidId().equalsIgnoreCase(outputItemId)) ||
                (r.getFluidId() != null && r.getFluidId().equalsIgnoreCase(outputItemId))) {
                String t = r.getType().toLowerCase();
                if ("crafting".equals(t))
                    hasCraftingVariants = true;
                else if ("smelting".equals(t))
                    hasSmeltingVariants = true;
                else if ("blasting".equals(t))
                    hasBlastingVariants = true;
                else if ("smoking".equals(t))
                    hasSmokingVariants = true;
                else if ("stonecutting".equals(t))
                    hasStonecuttingVariants = true;
                else if ("smithing".equals(t))
                    hasSmithingVariants = true;
                else if ("campfire_cooking".equals(t))
                    hasCampfireVariants = true;
                else if ("create:sequenced_assembly".equals(t) || "sequenced_assembly".equals(t))
                    hasCreateSequencedVariants = true;
                else if ("create:pressing".equals(t) || "pressing".equals(t))
                    hasCreatePressVariants = true;
                else if ("create:mixing".equals(t) || "mixing".equals(t))
                    hasCreateMixerVariants = true;
                else if ("create:compacting".equals(t) || "compacting".equals(t))
                    hasCreateCompactingVariants = true;
                else if ("create:crushing".equals(t) || "crushing".equals(t))
                    hasCreateCrushingVariants = true;
                else if ("create:milling".equals(t) || "milling".equals(t))
                    hasCreateMillingVariants = true;
                else if ("create:cutting".equals(t) || "cutting".equals(t))
                    hasCreateCuttingVariants = true;
                else if ("create:splashing".equals(t) || "splashing".equals(t) || "create:fan".equals(t) || "create:haunting".equals(t))
                    hasCreateFanVariants = true;
                else if ("create:filling".equals(t) || "filling".equals(t) || "create:spout".equals(t))
                    hasCreateFillingVariants = true;
                else if ("create:deploying".equals(t) || "deploying".equals(t))
                    hasCreateDeployerVariants = true;
                else if ("createaddition:rolling".equals(t) || "rolling".equals(t))
                    hasCreateAdditionRollingVariants = true;
                else if ("createaddition:charging".equals(t) || "charging".equals(t))
                    hasCreateAdditionChargingVariants = true;
                else if ("create_new_age:energising".equals(t) || "create_new_age:energizing".equals(t) || "energising".equals(t) || "energizing".equals(t))
                    hasCreateNewAgeEnergisingVariants = true;
            }
        }
    }

}
