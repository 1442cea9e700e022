package com.vallelia.client.screen;

import com.vallelia.client.screen.modal.MoveToCategoryModal;
import com.vallelia.client.screen.modal.NewCategoryModal;
import com.vallelia.client.screen.modal.NewFileModal;
import com.vallelia.client.screen.modal.ReloadPromptModal;
import com.vallelia.client.screen.widget.TickDurationWidget;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.RecipeOutput;
import com.vallelia.modules.api.TankType;
import com.vallelia.network.NetworkHandler;
import com.vallelia.network.SaveRecipePayload;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private final List<EditorRecipeModel> customRecipes = new ArrayList<>();
    private final List<EditorRecipeModel> allGameRecipes = new ArrayList<>();
    private final List<EditorRecipeModel> filteredRecipes = new ArrayList<>();
    private String currentCategory = "crafting";

    private final List<EditorRecipeModel> activeCategoryVariants = new ArrayList<>();
    private int currentVariantIndex = 0;

    private final List<EditorRecipeModel> stonecutterRecipesForInput = new ArrayList<>();
    private int stonecutterScrollOffset = 0;
    private int stonecutterMaxScroll = 0;

    private EditorRecipeModel pendingDeleteRecipe = null;
    private Button confirmDeleteYesBtn;
    private Button confirmDeleteNoBtn;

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
    private int stepModalTargetIndex = -1;
    private int sequenceScrollOffset = 0;
    private int sequenceMaxScroll = 0;
    private boolean isDraggingListScrollbar = false;

    private int listWidth = 115;
    private int studioWidth = 215;

    private boolean isEditing = false;
    private boolean showCustomOnly = false;
    private int scrollOffset = 0;
    private int maxScroll = 0;

    private EditBox searchBox;
    private Button searchModeButton;
    private boolean searchInInputMode = false;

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

    private final EditBox[] modalCountBoxes = new EditBox[9];
    private final EditBox[] modalChanceBoxes = new EditBox[9];

    private Button tabCategoriesBtn;
    private Button tabAllButton;
    private Button tabCustomButton;
    private Button newRecipeButton;

    private Button newScriptFileButton;

    private Button studioFileCategoryButton;

    private NewFileModal newFileModal = null;
    private NewCategoryModal newCategoryModal = null;
    private MoveToCategoryModal moveToCategoryModal = null;
    private ReloadPromptModal reloadPromptModal = null;

    private boolean isDraggingKjsRecipe = false;
    private EditorRecipeModel draggedKjsRecipe = null;
    private double dragStartX = 0;
    private double dragStartY = 0;

    private String hoverDropTargetFile = null;
    private String hoverDropTargetCategory = null;

    private boolean showCategoryTree = true;
    private String activeFilterType = null;
    private String activeFilterLabel = null;

    private Button catCraftingBtn;
    private Button catSmeltingBtn;
    private Button catBlastingBtn;
    private Button catSmokingBtn;
    private Button catStonecutterBtn;
    private Button catSmithingBtn;
    private Button catCampfireBtn;
    private Button catCreatePressBtn;
    private Button catCreateMixerBtn;
    private Button catCreateCompactingBtn;
    private Button catCreateCrushingBtn;
    private Button catCreateMillingBtn;
    private Button catCreateCuttingBtn;
    private Button catCreateFanBtn;
    private Button catCreateFillingBtn;
    private Button catCreateDeployerBtn;
    private Button catCreateSequencedBtn;
    private Button catCreateAdditionRollingBtn;
    private Button catCreateAdditionChargingBtn;
    private Button catCreateNewAgeEnergisingBtn;
    private Button addCategoryTypeBtn;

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
    private EditBox typeSearchBox;
    private int typeMenuScrollOffset = 0;
    private int typeMenuMaxScroll = 0;
    private Button shapedToggleButton;
    private Button furnaceTypeBtn;
    private Button heatRequirementBtn;
    private Button fanModeBtn;
    private Button countMinusButton;
    private Button countPlusButton;
    private Button inputCountMinusButton;
    private EditBox inputCountBox;
    private Button inputCountPlusButton;
    private Button secondaryCountMinusButton;
    private EditBox secondaryCountBox;
    private Button secondaryCountPlusButton;

    private Button outModalBtn;
    private boolean showOutputModal = false;
    private final List<RecipeOutput> currentOutputs = new ArrayList<>();
    private int outputModalScrollOffset = 0;

    private boolean showSalvagePoolModal = false;
    private int salvagePoolScrollOffset = 0;
    private final List<RecipeOutput> salvagePoolOutputs = new ArrayList<>();

    private Button prevVariantButton;
    private Button nextVariantButton;
    private Button addVariantButton;
    private Button cancelButton;
    private Button clearButton;
    private Button deleteButton;
    private Button saveButton;
    private Button reloadButton;

    private static boolean hasUnreloadedChanges = false;
    private Button emptyStateCreateButton;

    private String recipeType = "crafting";
    private boolean isShaped = true;
    private String originalRecipeId = "";

    private final ItemStack[] gridSlots = new ItemStack[9];
    private final String[] gridRawStrings = new String[9];
    private com.vallelia.client.screen.IngredientConfigModal ingredientConfigModal = null;
    private ItemStack transitionalSlot = ItemStack.EMPTY;
    private ItemStack fluidItemSlot = ItemStack.EMPTY;
    private ItemStack outputSlot = ItemStack.EMPTY;
    private int outputCount = 1;
    private ItemStack chanceOutputSlot = ItemStack.EMPTY;
    private int chanceOutputCount = 1;
    private float outputChance = 1.0f;
    private int cookingTime = 100;
    private float experience = 0.1f;
    private String heatRequirement = "none";
    private String fanProcessingType = "splashing";

    private int energy = 8000;
    private int maxChargeRate = 400;

    private String currentScriptFile = "";
    private String currentScriptCategory = "";

    private void updateStudioFileCategoryButtonText() {
        if (studioFileCategoryButton == null) return;
        String text;
        if (currentScriptFile == null || currentScriptFile.isEmpty()) {
            text = "📦 Default";
        } else if (currentScriptCategory == null || currentScriptCategory.isEmpty()) {
            text = "📦 " + currentScriptFile;
        } else {
            text = "📦 " + currentScriptFile + " > " + currentScriptCategory;
        }
        // Truncate to fit the button width
        int maxW = studioFileCategoryButton.getWidth() - 8;
        if (maxW > 10 && this.font.width(text) > maxW) {
            text = this.font.plainSubstrByWidth(text, Math.max(0, maxW - this.font.width("..")))+ "..";
        }
        studioFileCategoryButton.setMessage(Component.literal(text));
    }

    private EditorRecipeModel getCurrentEditingModel() {
        String id = recipeIdBox != null ? recipeIdBox.getValue().trim() : "";

        for (EditorRecipeModel r : customRecipes) {
            if (r.getId().equalsIgnoreCase(id)) return r;
        }
        for (EditorRecipeModel r : allGameRecipes) {
            if (r.getId().equalsIgnoreCase(id)) return r;
        }

        RecipeOutput primary = !currentOutputs.isEmpty() ? currentOutputs.get(0) : new RecipeOutput("", 1, 1.0f);
        List<String> grid = new ArrayList<>();
        for (int i = 0; i < 9; i++) grid.add(gridRawStrings[i] != null ? gridRawStrings[i] : "");
        
        EditorRecipeModel fallback = new EditorRecipeModel(id, recipeType, isShaped, false, primary.getItem(), primary.getCount(), grid, originalRecipeId, cookingTime, experience);
        fallback.setScriptFile(currentScriptFile);
        fallback.setScriptCategory(currentScriptCategory);
        return fallback;
    }

    private String fluidId = "";
    private int fluidAmount = 1000;
    private String fluid2Id = "";
    private int fluid2Amount = 1000;
    private String outputFluidId = "";
    private int outputFluidAmount = 1000;
    private String outputFluid2Id = "";
    private int outputFluid2Amount = 1000;

    // Queued save, sent to the server by flushPendingSave
    private EditorRecipeModel pendingSaveModel = null;
    private long pendingSaveTimestamp = 0;

    private void flushPendingSave() {
        if (pendingSaveModel != null) {
            NetworkHandler.sendToServer(new SaveRecipePayload(pendingSaveModel));
            pendingSaveModel = null;
            pendingSaveTimestamp = 0;
        }
    }

    private boolean showChemicalPickerModal = false;
    private int chemicalPickerSlotIdx = 0;
    private boolean chemicalPickerIsOutput = false;
    private TankType chemicalPickerTankType = TankType.GAS;
    private EditBox chemicalPickerSearchBox;
    private int chemicalPickerScrollOffset = 0;
    private int chemicalPickerMaxScroll = 0;

    private int loops = 5;
    private final List<String> sequenceSteps = new ArrayList<>();
    private final ItemStack[] sequenceStepItems = new ItemStack[10];

    private Component statusMessage = null;
    private int statusColor = 0xFF55FF55;
    private long statusTime = 0;

    public static boolean isCreateLoaded() {
        return ModList.get().isLoaded("create") && 
               ModList.get().isLoaded("kubejs_create");
    }

    public static boolean isCreateAdditionLoaded() {
        return isCreateLoaded() && ModList.get().isLoaded("createaddition");
    }

    public static boolean isCreateNewAgeLoaded() {
        return isCreateLoaded() && ModList.get().isLoaded("create_new_age");
    }

    public static void open(List<EditorRecipeModel> customRecipes) {
        if (Minecraft.getInstance().player == null) return;
        KubeJSEditorScreen screen = new KubeJSEditorScreen(customRecipes);
        Minecraft.getInstance().setScreen(screen);
    }

    public KubeJSEditorScreen(List<EditorRecipeModel> customRecipes) {
        super(new KubeJSEditorMenu(0, Minecraft.getInstance().player.getInventory()), Minecraft.getInstance().player.getInventory(), Component.translatable("gui.vallelia.title"));
        if (customRecipes != null) this.customRecipes.addAll(customRecipes);

        for (int i = 0; i < 9; i++) {
            gridSlots[i] = ItemStack.EMPTY;
            gridRawStrings[i] = "";
        }

        for (int i = 0; i < 10; i++) {
            sequenceStepItems[i] = ItemStack.EMPTY;
        }
    }

    public void updateCustomRecipes(List<EditorRecipeModel> updated) {
        customRecipes.clear();
        if (updated != null) customRecipes.addAll(updated);
        allGameRecipes.clear();
        allGameRecipes.addAll(RecipeHelper.fetchAllGameRecipes(minecraft, customRecipes));
        updateFilteredList();
        if (isEditing) {
            if ("stonecutting".equalsIgnoreCase(recipeType)) {
                updateStonecutterCatalog();
            } else if (!outputSlot.isEmpty()) {
                String outId = BuiltInRegistries.ITEM.getKey(outputSlot.getItem()).toString();
                scanAvailableCategoriesForOutput(outId);
                populateVariantsForCurrentCategory(outId);
                repositionCategoryButtons();
            }
        }
    }

}
