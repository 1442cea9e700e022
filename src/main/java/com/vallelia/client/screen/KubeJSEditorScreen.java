package com.vallelia.client.screen;

import com.vallelia.client.screen.modal.MoveToCategoryModal;
import com.vallelia.client.screen.modal.NewCategoryModal;
import com.vallelia.client.screen.modal.NewFileModal;
import com.vallelia.client.screen.modal.ReloadPromptModal;
import com.vallelia.client.screen.widget.TickDurationWidget;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.KubeJSFileManager;
import com.vallelia.data.KubeJSScriptGenerator;
import com.vallelia.data.RecipeOutput;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.api.IEditorModule;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.modules.api.StudioTooltipContext;
import com.vallelia.modules.api.TankType;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.modules.farmersdelight.recipe.FarmersDelightCookingPotHandler;
import com.vallelia.modules.farmersdelight.recipe.FarmersDelightCuttingHandler;
import com.vallelia.modules.mekanism.util.MekanismChemicalHelper;
import com.vallelia.network.DeleteRecipePayload;
import com.vallelia.network.NetworkHandler;
import com.vallelia.network.ReloadKubeJSPayload;
import com.vallelia.network.SaveRecipePayload;
import com.vallelia.util.EditorPreferences;
import com.vallelia.util.EnergyHelper;
import com.vallelia.util.ItemTagHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.Consumer;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * GUI Screen utama untuk KubeJS Script Editor — Mode Type-Aware.
 */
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
        public final String id; // recipe type id
        public final String name; // display name
        public final String action;
        public final String itemId; // icon item id
        public final String mod; // mod id
        public final net.minecraft.resources.ResourceLocation customIcon; // Optional custom icon, may be null

        public MachineTypeOption(String id, String name, String action, String itemId, String mod) {
            this(id, name, action, itemId, mod, null);
        }

        public MachineTypeOption(String id, String name, String action, String itemId, String mod, net.minecraft.resources.ResourceLocation customIcon) {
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

    @Override
    protected void init() {
        // ── Layout: recipe list on the left, studio on the right ──
        listWidth = 115;
        studioWidth = 215;

        imageWidth = listWidth + studioWidth + 6;
        imageHeight = Math.min(234, this.height - 16);
        this.leftPos = 4;
        this.topPos = (this.height - this.imageHeight) / 2;

        super.init();

        EditorModuleManager.init();

        allGameRecipes.clear();
        allGameRecipes.addAll(RecipeHelper.fetchAllGameRecipes(this.minecraft, customRecipes));

        reloadButton = Button.builder(Component.literal(hasUnreloadedChanges ? "§e⚡" : "§7⚡"), b -> triggerReload())
                .bounds(this.leftPos + listWidth - 22, this.topPos + 5, 18, 18).build();
        this.addRenderableWidget(reloadButton);

        // Search box plus a toggle that switches between searching inputs and outputs
        int searchModeBtnW = 32;
        int searchBoxW = listWidth - 8 - searchModeBtnW - 2;
        searchBox = new EditBox(this.font, this.leftPos + 4, this.topPos + 28, searchBoxW, 15, Component.literal(""));
        searchBox.setHint(Component.literal("🔍 Search..."));
        searchBox.setResponder(text -> { scrollOffset = 0; updateFilteredList(); });
        this.addRenderableWidget(searchBox);

        searchModeButton = Button.builder(Component.literal(searchInInputMode ? "§bIn" : "§aOut"), b -> {
            searchInInputMode = !searchInInputMode;
            b.setMessage(Component.literal(searchInInputMode ? "§bIn" : "§aOut"));
            b.setTooltip(Tooltip.create(Component.literal(searchInInputMode
                    ? "§eFilter: §bInputs\n§7Searching recipe ingredients.\n§8Click to switch to Outputs."
                    : "§eFilter: §aOutputs\n§7Searching recipe products.\n§8Click to switch to Inputs.")));
            scrollOffset = 0;
            updateFilteredList();
        }).bounds(this.leftPos + 4 + searchBoxW + 2, this.topPos + 28, searchModeBtnW, 15)
                .tooltip(Tooltip.create(Component.literal(searchInInputMode
                        ? "§eFilter: §bInputs\n§7Searching recipe ingredients.\n§8Click to switch to Outputs."
                        : "§eFilter: §aOutputs\n§7Searching recipe products.\n§8Click to switch to Inputs.")))
                .build();
        this.addRenderableWidget(searchModeButton);

        int tabW = (listWidth - 10) / 3;
        tabCategoriesBtn = Button.builder(Component.literal("§7Tree"), b -> {
            showCategoryTree = true;
            showCustomOnly = false;
            activeFilterType = null;
            activeFilterLabel = null;
            scrollOffset = 0;
            updateTabButtonLabels();
            updateFilteredList();
        }).bounds(this.leftPos + 4, this.topPos + 46, tabW, 14).build();
        this.addRenderableWidget(tabCategoriesBtn);

        tabAllButton = Button.builder(Component.literal("§7All"), b -> {
            showCategoryTree = false;
            showCustomOnly = false;
            activeFilterType = null;
            activeFilterLabel = null;
            scrollOffset = 0;
            updateTabButtonLabels();
            updateFilteredList();
        }).bounds(this.leftPos + 4 + tabW + 1, this.topPos + 46, tabW, 14).build();
        this.addRenderableWidget(tabAllButton);

        tabCustomButton = Button.builder(Component.literal("§7Containers"), b -> {
            showCategoryTree = false;
            showCustomOnly = true;
            activeFilterType = null;
            activeFilterLabel = null;
            scrollOffset = 0;
            updateTabButtonLabels();
            updateFilteredList();
            updateWidgetVisibility();
        }).bounds(this.leftPos + 4 + (tabW + 1) * 2, this.topPos + 46, listWidth - 8 - (tabW + 1) * 2, 14).build();
        this.addRenderableWidget(tabCustomButton);

        updateTabButtonLabels();

        int actionBtnY = this.topPos + 63;
        int halfBtnW = (listWidth - 10) / 2;
        newRecipeButton = Button.builder(Component.literal("➕ Recipe"), b -> {
            if (activeFilterType != null && !activeFilterType.isEmpty()) {
                startNewRecipe(activeFilterType);
            } else {
                startNewRecipe("crafting");
            }
        }).bounds(this.leftPos + 4, actionBtnY, halfBtnW, 16).build();
        this.addRenderableWidget(newRecipeButton);

        newScriptFileButton = Button.builder(Component.literal("📦 + Container"), b -> {
            newFileModal = new NewFileModal(this.font, fileName -> {
                boolean created = KubeJSFileManager.createFile(fileName, null);
                if (created) {
                    EditorPreferences.setScriptFileExpanded(KubeJSFileManager.sanitizeFileName(fileName), true);
                    showStatus(Component.literal("§aCreated " + KubeJSFileManager.sanitizeFileName(fileName) + "!"), -16711800);
                    KubeJSScriptGenerator.generateScripts(Minecraft.getInstance().gameDirectory.toPath(), customRecipes);
                    updateFilteredList();
                } else {
                    showStatus(Component.literal("§cContainer already exists or invalid!"), -43691);
                }
                newFileModal = null;
            }, () -> newFileModal = null);
            newFileModal.init(this.width, this.height, this.font);
        }).bounds(this.leftPos + 4 + halfBtnW + 2, actionBtnY, halfBtnW, 16).build();
        this.addRenderableWidget(newScriptFileButton);

        // ── Placeholder Create Button for Empty Workbench State ──
        int studioX = this.leftPos + listWidth + 4;
        int benchX = studioX + 4;
        emptyStateCreateButton = Button.builder(Component.literal("➕ Design New Recipe"), b -> startNewRecipe("crafting"))
                .bounds(studioX + (studioWidth - 140) / 2, this.topPos + 124, 140, 20).build();
        this.addRenderableWidget(emptyStateCreateButton);

        // ── Category Switcher Icon Buttons ──
        int catStartX = studioX;
        catCraftingBtn = Button.builder(Component.empty(), b -> switchCategory("crafting")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCraftingBtn);
        catSmeltingBtn = Button.builder(Component.empty(), b -> switchCategory("smelting")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catSmeltingBtn);
        catBlastingBtn = Button.builder(Component.empty(), b -> switchCategory("blasting")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catBlastingBtn);
        catSmokingBtn = Button.builder(Component.empty(), b -> switchCategory("smoking")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catSmokingBtn);
        catStonecutterBtn = Button.builder(Component.empty(), b -> switchCategory("stonecutting")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catStonecutterBtn);
        catSmithingBtn = Button.builder(Component.empty(), b -> switchCategory("smithing")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catSmithingBtn);
        catCampfireBtn = Button.builder(Component.empty(), b -> switchCategory("campfire_cooking")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCampfireBtn);

        catCreatePressBtn = Button.builder(Component.empty(), b -> switchCategory("create:pressing")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreatePressBtn);
        catCreateMixerBtn = Button.builder(Component.empty(), b -> switchCategory("create:mixing")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreateMixerBtn);
        catCreateCompactingBtn = Button.builder(Component.empty(), b -> switchCategory("create:compacting")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreateCompactingBtn);
        catCreateCrushingBtn = Button.builder(Component.empty(), b -> switchCategory("create:crushing")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreateCrushingBtn);
        catCreateMillingBtn = Button.builder(Component.empty(), b -> switchCategory("create:milling")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreateMillingBtn);
        catCreateCuttingBtn = Button.builder(Component.empty(), b -> switchCategory("create:cutting")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreateCuttingBtn);
        catCreateFanBtn = Button.builder(Component.empty(), b -> switchCategory("create:splashing")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreateFanBtn);
        catCreateFillingBtn = Button.builder(Component.empty(), b -> switchCategory("create:filling")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreateFillingBtn);
        catCreateDeployerBtn = Button.builder(Component.empty(), b -> switchCategory("create:deploying")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreateDeployerBtn);
        catCreateSequencedBtn = Button.builder(Component.empty(), b -> switchCategory("create:sequenced_assembly")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreateSequencedBtn);

        catCreateAdditionRollingBtn = Button.builder(Component.empty(), b -> switchCategory("createaddition:rolling")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreateAdditionRollingBtn);
        catCreateAdditionChargingBtn = Button.builder(Component.empty(), b -> switchCategory("createaddition:charging")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreateAdditionChargingBtn);
        catCreateNewAgeEnergisingBtn = Button.builder(Component.empty(), b -> switchCategory("create_new_age:energising")).bounds(catStartX, this.topPos + 4, 18, 16).build();
        this.addRenderableWidget(catCreateNewAgeEnergisingBtn);

        addCategoryTypeBtn = Button.builder(Component.literal("+ Type"), b -> {
            showAddCategoryMenu = !showAddCategoryMenu;
            if (showAddCategoryMenu && typeSearchBox != null) {
                typeSearchBox.setValue("");
                typeSearchBox.setFocused(true);
            }
            updateWidgetVisibility();
        }).bounds(catStartX + 4, this.topPos + 5, 46, 14).build();
        this.addRenderableWidget(addCategoryTypeBtn);

        studioFileCategoryButton = Button.builder(Component.literal("📦 Cont."), b -> {
            EditorRecipeModel currentModel = getCurrentEditingModel();
            if (currentModel != null) {
                moveToCategoryModal = new MoveToCategoryModal(this.font, currentModel, (targetFile, targetCat) -> {
                    currentScriptFile = targetFile;
                    currentScriptCategory = targetCat;
                    currentModel.setScriptFile(targetFile);
                    currentModel.setScriptCategory(targetCat);
                    EditorPreferences.setScriptFileExpanded(targetFile, true);
                    if (!targetCat.isEmpty()) EditorPreferences.setScriptCategoryExpanded(targetFile, targetCat, true);
                    updateStudioFileCategoryButtonText();

                    saveRecipe();
                    showStatus(Component.literal("§aMoved to " + (targetFile.isEmpty() ? "Default" : targetFile) + (targetCat.isEmpty() ? "" : " > " + targetCat)), -16711800);
                    moveToCategoryModal = null;
                }, () -> moveToCategoryModal = null);
                moveToCategoryModal.init(this.width, this.height, this.font);
            }
        }).bounds(catStartX + 52, this.topPos + 5, studioWidth - 114, 14).build();
        this.addRenderableWidget(studioFileCategoryButton);

        prevVariantButton = Button.builder(Component.literal("◀"), b -> navigateVariant(-1))
                .bounds(catStartX + studioWidth - 58, this.topPos + 5, 12, 14).build();
        this.addRenderableWidget(prevVariantButton);

        nextVariantButton = Button.builder(Component.literal("▶"), b -> navigateVariant(1))
                .bounds(catStartX + studioWidth - 26, this.topPos + 5, 12, 14).build();
        this.addRenderableWidget(nextVariantButton);

        addVariantButton = Button.builder(Component.literal("➕"), b -> addNewVariantForCurrentCategory())
                .bounds(catStartX + studioWidth - 13, this.topPos + 5, 12, 14).build();
        this.addRenderableWidget(addVariantButton);

        // Row 2: Recipe ID Box and Shaped Toggle Button (y = this.topPos + 21)
        recipeIdBox = new EditBox(this.font, catStartX + 4, this.topPos + 21, studioWidth - 76, 15, Component.literal(""));
        recipeIdBox.setHint(Component.literal("custom:recipe_id"));
        recipeIdBox.setMaxLength(128);
        this.addRenderableWidget(recipeIdBox);

        shapedToggleButton = Button.builder(getShapedComponent(), b -> {
            isShaped = !isShaped;
            shapedToggleButton.setMessage(getShapedComponent());
        }).bounds(catStartX + studioWidth - 70, this.topPos + 21, 66, 15).build();
        this.addRenderableWidget(shapedToggleButton);

        furnaceTypeBtn = Button.builder(getFurnaceTypeComponent(), b -> cycleFurnaceType())
                .bounds(catStartX + studioWidth - 70, this.topPos + 21, 66, 15).build();
        this.addRenderableWidget(furnaceTypeBtn);

        heatRequirementBtn = Button.builder(getHeatComponent(), b -> cycleHeatRequirement())
                .bounds(catStartX + studioWidth - 72, this.topPos + 21, 68, 15).build();
        this.addRenderableWidget(heatRequirementBtn);

        fanModeBtn = Button.builder(getFanModeComponent(), b -> cycleFanMode())
                .bounds(catStartX + studioWidth - 86, this.topPos + 21, 82, 15).build();
        this.addRenderableWidget(fanModeBtn);

        int gridX = catStartX + 18;
        int gridY = this.topPos + 58;
        int outX = gridX + 96;
        int outY = gridY + 18;

        outModalBtn = Button.builder(Component.literal("📦 OUT (1)"), b -> {
            int maxAllowed = getMaxOutputsForCurrentType();
            while (currentOutputs.size() > maxAllowed) {
                currentOutputs.remove(currentOutputs.size() - 1);
            }
            syncOutputModalBoxes();
            showOutputModal = true;
            outputModalScrollOffset = 0;
            updateWidgetVisibility();
        }).bounds(0, 0, 54, 18).build(); // Bounds are set later
        outModalBtn.visible = false;
        this.addRenderableWidget(outModalBtn);

        // ── Output, input and secondary count steppers ──
        countMinusButton = Button.builder(Component.literal("-"), b -> {
            if (outputCount > 1) {
                outputCount--;
                if (countBox != null) countBox.setValue(String.valueOf(outputCount));
                if (!outputSlot.isEmpty()) outputSlot.setCount(outputCount);
            }
        }).bounds(outX - 16, outY + 28, 12, 14).build();
        this.addRenderableWidget(countMinusButton);

        countBox = new EditBox(this.font, outX - 3, outY + 28, 26, 14, Component.literal("1"));
        countBox.setValue(String.valueOf(outputCount));
        countBox.setMaxLength(2);
        countBox.setResponder(text -> {
            try {
                int c = Integer.parseInt(text.trim());
                outputCount = Mth.clamp(c, 1, 64);
                if (!outputSlot.isEmpty()) outputSlot.setCount(outputCount);
            } catch (Exception ignored) {}
        });
        this.addRenderableWidget(countBox);

        countPlusButton = Button.builder(Component.literal("+"), b -> {
            if (outputCount < 64) {
                outputCount++;
                if (countBox != null) countBox.setValue(String.valueOf(outputCount));
                if (!outputSlot.isEmpty()) outputSlot.setCount(outputCount);
            }
        }).bounds(outX + 24, outY + 28, 12, 14).build();
        this.addRenderableWidget(countPlusButton);

        inputCountMinusButton = Button.builder(Component.literal("-"), b -> {
            String cType = recipeType != null ? recipeType.toLowerCase() : "";
            boolean isFD = cType.contains("farmersdelight") || cType.contains("cooking") || cType.contains("cutting");
            
            if (isFD) {
                showStatus(Component.literal("Farmer's Delight input slots are limited to 1 per slot! (Max 1)"), -1136094);
                return;
            }

            int cur = 1;
            if (!gridSlots[0].isEmpty()) cur = gridSlots[0].getCount();
            else if (inputCountBox != null) { try { cur = Integer.parseInt(inputCountBox.getValue().trim()); } catch (Exception ignored) {} }

            if (cur > 1) {
                cur--;
                if (!gridSlots[0].isEmpty()) gridSlots[0].setCount(cur);
                if (inputCountBox != null) inputCountBox.setValue(String.valueOf(cur));
                showStatus(Component.literal("Input Count: " + cur + "x"), -16718337);
            }
        }).bounds(0, 0, 12, 14).build();
        inputCountMinusButton.visible = false;
        this.addRenderableWidget(inputCountMinusButton);

        inputCountBox = new EditBox(this.font, 0, 0, 26, 14, Component.literal("1"));
        inputCountBox.setValue("1");
        inputCountBox.setMaxLength(2);
        inputCountBox.setResponder(text -> {
            try {
                String cType = recipeType != null ? recipeType.toLowerCase() : "";
                boolean isFD = cType.contains("farmersdelight") || cType.contains("cooking") || cType.contains("cutting");
                int c = Integer.parseInt(text.trim());
                c = Mth.clamp(c, 1, isFD ? 1 : 64);
                if (!gridSlots[0].isEmpty()) gridSlots[0].setCount(c);
            } catch (Exception ignored) {}
        });
        inputCountBox.visible = false;
        this.addRenderableWidget(inputCountBox);

        inputCountPlusButton = Button.builder(Component.literal("+"), b -> {
            String cType = recipeType != null ? recipeType.toLowerCase() : "";
            boolean isFD = cType.contains("farmersdelight") || cType.contains("cooking") || cType.contains("cutting");

            if (isFD) {
                showStatus(Component.literal("Farmer's Delight input slots are limited to 1 per slot! (Max 1)"), -1136094);
                return;
            }

            int cur = 1;
            if (!gridSlots[0].isEmpty()) cur = gridSlots[0].getCount();
            else if (inputCountBox != null) { try { cur = Integer.parseInt(inputCountBox.getValue().trim()); } catch (Exception ignored) {} }

            if (cur < 64) {
                cur++;
                if (!gridSlots[0].isEmpty()) gridSlots[0].setCount(cur);
                if (inputCountBox != null) inputCountBox.setValue(String.valueOf(cur));
                showStatus(Component.literal("Input Count: " + cur + "x"), -16718337);
            }
        }).bounds(0, 0, 12, 14).build();
        inputCountPlusButton.visible = false;
        this.addRenderableWidget(inputCountPlusButton);

        secondaryCountMinusButton = Button.builder(Component.literal("-"), b -> {
            String type = recipeType.toLowerCase();
            boolean isFan = type.contains("splashing") || type.contains("fan") || type.contains("haunting") || type.contains("smoking") || type.contains("blasting");
            
            if (isFan) {
                if (chanceOutputCount > 1) {
                    chanceOutputCount--;
                    if (secondaryCountBox != null) secondaryCountBox.setValue(String.valueOf(chanceOutputCount));
                    if (!chanceOutputSlot.isEmpty()) chanceOutputSlot.setCount(chanceOutputCount);
                }
                return;
            }

            int cur = 1;
            if (!gridSlots[1].isEmpty()) cur = gridSlots[1].getCount();
            else if (secondaryCountBox != null) { try { cur = Integer.parseInt(secondaryCountBox.getValue().trim()); } catch (Exception ignored) {} }

            if (cur > 1) {
                cur--;
                if (!gridSlots[1].isEmpty()) gridSlots[1].setCount(cur);
                if (secondaryCountBox != null) secondaryCountBox.setValue(String.valueOf(cur));
                showStatus(Component.literal("Count: " + cur + "x"), -1136094);
            }
        }).bounds(0, 0, 12, 14).build();
        secondaryCountMinusButton.visible = false;
        this.addRenderableWidget(secondaryCountMinusButton);

        secondaryCountBox = new EditBox(this.font, 0, 0, 26, 14, Component.literal("1"));
        secondaryCountBox.setValue("1");
        secondaryCountBox.setMaxLength(2);
        secondaryCountBox.setResponder(text -> {
            try {
                int c = Integer.parseInt(text.trim());
                c = Mth.clamp(c, 1, 64);
                String type = recipeType.toLowerCase();
                boolean isFan = type.contains("splashing") || type.contains("fan") || type.contains("haunting") || type.contains("smoking") || type.contains("blasting");
                if (isFan) {
                    chanceOutputCount = c;
                    if (!chanceOutputSlot.isEmpty()) chanceOutputSlot.setCount(c);
                } else {
                    if (!gridSlots[1].isEmpty()) gridSlots[1].setCount(c);
                }
            } catch (Exception ignored) {}
        });
        secondaryCountBox.visible = false;
        this.addRenderableWidget(secondaryCountBox);

        secondaryCountPlusButton = Button.builder(Component.literal("+"), b -> {
            String type = recipeType.toLowerCase();
            boolean isFan = type.contains("splashing") || type.contains("fan") || type.contains("haunting") || type.contains("smoking") || type.contains("blasting");
            if (isFan) {
                if (chanceOutputCount < 64) {
                    chanceOutputCount++;
                    if (secondaryCountBox != null) secondaryCountBox.setValue(String.valueOf(chanceOutputCount));
                    if (!chanceOutputSlot.isEmpty()) chanceOutputSlot.setCount(chanceOutputCount);
                }
                return;
            }

            int cur = 1;
            if (!gridSlots[1].isEmpty()) cur = gridSlots[1].getCount();
            else if (secondaryCountBox != null) { try { cur = Integer.parseInt(secondaryCountBox.getValue().trim()); } catch (Exception ignored) {} }

            if (cur < 64) {
                cur++;
                if (!gridSlots[1].isEmpty()) gridSlots[1].setCount(cur);
                if (secondaryCountBox != null) secondaryCountBox.setValue(String.valueOf(cur));
                showStatus(Component.literal("Count: " + cur + "x"), -1136094);
            }
        }).bounds(0, 0, 12, 14).build();
        secondaryCountPlusButton.visible = false;
        this.addRenderableWidget(secondaryCountPlusButton);

        // ── Machine Duration: TickDurationWidget ──
        durationWidget = new TickDurationWidget(
                this.font, catStartX + 10, this.topPos + 38 + 8,
                cookingTime, val -> this.cookingTime = val
        );
        cookTimeBox = durationWidget.getEditBox();
        this.addRenderableWidget(cookTimeBox);

        xpBox = new EditBox(this.font, catStartX + 76, gridY + 24, 34, 14, Component.literal("0.1"));
        xpBox.setValue(String.valueOf(experience));
        xpBox.setMaxLength(5);
        xpBox.setResponder(text -> {
            try {
                experience = Math.max(0.0F, Float.parseFloat(text.trim()));
            } catch (Exception ignored) {}
        });
        this.addRenderableWidget(xpBox);

        energyBox = new EditBox(this.font, catStartX + 76, gridY + 2, 48, 14, Component.literal("8000"));
        energyBox.setValue(EnergyHelper.formatEnergy(energy));
        energyBox.setHint(Component.literal("10k/1m/2b"));
        energyBox.setMaxLength(14);
        energyBox.setResponder(text -> energy = EnergyHelper.parseEnergy(text, energy));
        this.addRenderableWidget(energyBox);

        maxChargeRateBox = new EditBox(this.font, catStartX + 76, gridY + 24, 44, 14, Component.literal("400"));
        maxChargeRateBox.setValue(String.valueOf(maxChargeRate));
        maxChargeRateBox.setMaxLength(6);
        maxChargeRateBox.setResponder(text -> {
            try {
                maxChargeRate = Math.max(1, Integer.parseInt(text.trim()));
            } catch (Exception ignored) {}
        });
        this.addRenderableWidget(maxChargeRateBox);

        fluidAmountBox = new EditBox(this.font, catStartX + 88, this.topPos + 58 + 2, 38, 14, Component.literal("1000"));
        fluidAmountBox.setValue(String.valueOf(fluidAmount));
        fluidAmountBox.setMaxLength(7);
        fluidAmountBox.setResponder(text -> {
            try {
                fluidAmount = Math.max(1, Math.min(1000000, Integer.parseInt(text.trim())));
            } catch (Exception ignored) {}
        });
        this.addRenderableWidget(fluidAmountBox);

        fluid2AmountBox = new EditBox(this.font, catStartX + 88, this.topPos + 58 + 22, 38, 14, Component.literal("1000"));
        fluid2AmountBox.setValue(String.valueOf(fluid2Amount));
        fluid2AmountBox.setMaxLength(7);
        fluid2AmountBox.setResponder(text -> {
            try {
                fluid2Amount = Math.max(1, Math.min(1000000, Integer.parseInt(text.trim())));
            } catch (Exception ignored) {}
        });
        this.addRenderableWidget(fluid2AmountBox);

        outputFluidAmountBox = new EditBox(this.font, catStartX + 178, this.topPos + 58 + 2, 38, 14, Component.literal("1000"));
        outputFluidAmountBox.setValue(String.valueOf(outputFluidAmount));
        outputFluidAmountBox.setMaxLength(7);
        outputFluidAmountBox.setResponder(text -> {
            try {
                outputFluidAmount = Math.max(1, Math.min(1000000, Integer.parseInt(text.trim())));
            } catch (Exception ignored) {}
        });
        this.addRenderableWidget(outputFluidAmountBox);

        outputFluid2AmountBox = new EditBox(this.font, catStartX + 178, this.topPos + 58 + 22, 38, 14, Component.literal("1000"));
        outputFluid2AmountBox.setValue(String.valueOf(outputFluid2Amount));
        outputFluid2AmountBox.setMaxLength(7);
        outputFluid2AmountBox.setResponder(text -> {
            try {
                outputFluid2Amount = Math.max(1, Math.min(1000000, Integer.parseInt(text.trim())));
            } catch (Exception ignored) {}
        });
        this.addRenderableWidget(outputFluid2AmountBox);

        // ── Multi-output modal count and chance boxes ──
        for (int i = 0; i < 9; i++) {
            final int idx = i;
            modalCountBoxes[i] = new EditBox(this.font, 0, 0, 20, 14, Component.literal("1"));
            modalCountBoxes[i].setMaxLength(3);
            modalCountBoxes[i].setValue("1");
            modalCountBoxes[i].setResponder(val -> {
                if (idx < currentOutputs.size()) {
                    try {
                        int count = Integer.parseInt(val.trim());
                        if (count > 0 && count <= 64) {
                            currentOutputs.get(idx).setCount(count);
                            syncPrimaryOutputSlot();
                        }
                    } catch (Exception ignored) {}
                }
            });
            modalCountBoxes[i].visible = false;
            this.addRenderableWidget(modalCountBoxes[i]);

            modalChanceBoxes[i] = new EditBox(this.font, 0, 0, 24, 14, Component.literal("100"));
            modalChanceBoxes[i].setMaxLength(3);
            modalChanceBoxes[i].setValue("100");
            modalChanceBoxes[i].setResponder(val -> {
                if (idx < currentOutputs.size()) {
                    try {
                        int ch = Integer.parseInt(val.trim());
                        if (ch >= 1 && ch <= 100) {
                            currentOutputs.get(idx).setChancePercent(ch);
                            syncPrimaryOutputSlot();
                        }
                    } catch (Exception ignored) {}
                }
            });
            modalChanceBoxes[i].visible = false;
            this.addRenderableWidget(modalChanceBoxes[i]);
        }

        // Row 3 boxes
        loopsBox = new EditBox(this.font, benchX + 86, this.topPos + 40 + 2, 28, 14, Component.literal("5"));
        loopsBox.setValue(String.valueOf(loops));
        loopsBox.setMaxLength(3);
        loopsBox.setResponder(text -> {
            try {
                loops = Math.max(1, Integer.parseInt(text.trim()));
            } catch (Exception ignored) {}
        });
        this.addRenderableWidget(loopsBox);

        chanceBox = new EditBox(this.font, benchX + 150, this.topPos + 40 + 2, 30, 14, Component.literal("80"));
        chanceBox.setValue(String.valueOf((int)(outputChance * 100.0F)));
        chanceBox.setMaxLength(3);
        chanceBox.setResponder(text -> {
            try {
                int ch = Mth.clamp(Integer.parseInt(text.trim()), 1, 100);
                outputChance = ch / 100.0F;
            } catch (Exception ignored) {}
        });
        this.addRenderableWidget(chanceBox);

        // ── YES/NO DELETION CONFIRMATION OVERLAY BUTTONS ──
        int modalW = 160;
        int modalH = 82;
        int modalX = catStartX + (studioWidth - modalW) / 2;
        int modalY = this.topPos + (imageHeight - modalH) / 2;

        confirmDeleteYesBtn = Button.builder(Component.literal("Yes, Delete"), b -> confirmDelete())
                .bounds(modalX + 10, modalY + 56, 68, 18).build();
        confirmDeleteYesBtn.visible = false;
        this.addRenderableWidget(confirmDeleteYesBtn);

        confirmDeleteNoBtn = Button.builder(Component.literal("Cancel"), b -> cancelDelete())
                .bounds(modalX + modalW - 78, modalY + 56, 68, 18).build();
        confirmDeleteNoBtn.visible = false;
        this.addRenderableWidget(confirmDeleteNoBtn);

        // ── Bottom Action Bar Buttons (at y = this.topPos + imageHeight - 24) ──
        int botY = this.topPos + imageHeight - 24;

        cancelButton = Button.builder(Component.literal("✕ Cancel"), b -> closeStudio())
                .bounds(catStartX + 4, botY, 48, 18).build();
        this.addRenderableWidget(cancelButton);

        clearButton = Button.builder(Component.literal("🗑"), b -> clearSlots())
                .tooltip(Tooltip.create(Component.literal("Clear Ingredients")))
                .bounds(catStartX + 56, botY, 22, 18).build();
        this.addRenderableWidget(clearButton);

        deleteButton = Button.builder(Component.literal("§c✕ Delete"), b -> deleteRecipe())
                .tooltip(Tooltip.create(Component.literal("Delete or Remove Recipe")))
                .bounds(catStartX + 82, botY, 54, 18).build();
        this.addRenderableWidget(deleteButton);

        saveButton = Button.builder(Component.literal("§a💾 Save"), b -> saveRecipe())
                .tooltip(Tooltip.create(Component.literal("Save recipe to KubeJS script")))
                .bounds(catStartX + 140, botY, studioWidth - 144, 18).build();
        this.addRenderableWidget(saveButton);

        // ── Type Search Box for the add-type overlay ──
        typeSearchBox = new EditBox(this.font, catStartX + 20, this.topPos + 40, 160, 14, Component.literal(""));
        typeSearchBox.setHint(Component.literal("🔍 Search machines..."));
        typeSearchBox.setMaxLength(30);
        typeSearchBox.setResponder(text -> typeMenuScrollOffset = 0);
        typeSearchBox.visible = false;
        this.addRenderableWidget(typeSearchBox);

        // ── Chemical/Gas Picker Search Box ──
        chemicalPickerSearchBox = new EditBox(this.font, catStartX + 20, this.topPos + 40, 160, 14, Component.literal(""));
        chemicalPickerSearchBox.setHint(Component.literal("🔍 Search chemicals/gases..."));
        chemicalPickerSearchBox.setMaxLength(35);
        chemicalPickerSearchBox.setResponder(text -> chemicalPickerScrollOffset = 0);
        chemicalPickerSearchBox.visible = false;
        this.addRenderableWidget(chemicalPickerSearchBox);

        initMachineSections();

        updateFilteredList();
        updateWidgetVisibility();
    }

    // ==========================================
    // 📂 MACHINE SECTION INIT & HELPERS
    // ==========================================

    private void initMachineSections() {
        machineSections.clear();
        
        // --- VANILLA MINECRAFT ---
        java.util.List<MachineTypeOption> vanilla = new java.util.ArrayList<>();
        vanilla.add(new MachineTypeOption("crafting", "Crafting Table", "Crafting", "minecraft:crafting_table", "Vanilla"));
        vanilla.add(new MachineTypeOption("smelting", "Furnace", "Smelting", "minecraft:furnace", "Vanilla"));
        vanilla.add(new MachineTypeOption("blasting", "Blast Furnace", "Blasting", "minecraft:blast_furnace", "Vanilla"));
        vanilla.add(new MachineTypeOption("smoking", "Smoker", "Smoking", "minecraft:smoker", "Vanilla"));
        vanilla.add(new MachineTypeOption("stonecutting", "Stonecutter", "Stonecutting", "minecraft:stonecutter", "Vanilla"));
        vanilla.add(new MachineTypeOption("smithing", "Smithing Table", "Smithing", "minecraft:smithing_table", "Vanilla"));
        vanilla.add(new MachineTypeOption("campfire_cooking", "Campfire", "Campfire Cooking", "minecraft:campfire", "Vanilla"));
        machineSections.add(new MachineCategorySection("Vanilla Minecraft", 0xFFFFFFFF, EditorPreferences.isSectionExpanded("Vanilla Minecraft"), vanilla));
        
        // --- CREATE MOD ---
        if (isCreateLoaded()) {
            java.util.List<MachineTypeOption> create = new java.util.ArrayList<>();
            create.add(new MachineTypeOption("create:pressing", "Mechanical Press", "Pressing", "create:mechanical_press", "Create"));
            create.add(new MachineTypeOption("create:mixing", "Mechanical Mixer", "Mixing", "create:mechanical_mixer", "Create"));
            create.add(new MachineTypeOption("create:compacting", "Basin Compacting", "Compacting", "create:basin", "Create"));
            create.add(new MachineTypeOption("create:crushing", "Crushing Wheels", "Crushing", "create:crushing_wheel", "Create"));
            create.add(new MachineTypeOption("create:milling", "Millstone", "Milling", "create:millstone", "Create"));
            create.add(new MachineTypeOption("create:cutting", "Mechanical Saw", "Saw Cutting", "create:mechanical_saw", "Create"));
            create.add(new MachineTypeOption("create:splashing", "Encased Fan", "Bulk Processing", "create:encased_fan", "Create"));
            create.add(new MachineTypeOption("create:filling", "Spout", "Fluid Filling", "create:spout", "Create"));
            create.add(new MachineTypeOption("create:deploying", "Deployer", "Item Application", "create:deployer", "Create"));
            create.add(new MachineTypeOption("create:sequenced_assembly", "Sequenced Assembly", "Multi-Step Assembly", "create:precision_mechanism", "Create"));
            create.add(new MachineTypeOption("create:mechanical_crafting", "Mechanical Crafter", "Mechanical Crafting", "create:mechanical_crafter", "Create"));
            machineSections.add(new MachineCategorySection("Create Mod", 0xFFFFAA33, EditorPreferences.isSectionExpanded("Create Mod"), create));
        }
        
        // --- CREATE ADDITIONS ---
        if (isCreateAdditionLoaded()) {
            java.util.List<MachineTypeOption> additions = new java.util.ArrayList<>();
            additions.add(new MachineTypeOption("createaddition:rolling", "Rolling Mill", "Wire & Rod Rolling", "createaddition:rolling_mill", "Additions"));
            additions.add(new MachineTypeOption("createaddition:charging", "Tesla Coil", "Electric Charging", "createaddition:tesla_coil", "Additions"));
            machineSections.add(new MachineCategorySection("Crafts & Additions", 0xFFFFFF55, EditorPreferences.isSectionExpanded("Crafts & Additions"), additions));
        }
        
        // --- CREATE: NEW AGE ---
        if (isCreateNewAgeLoaded()) {
            java.util.List<MachineTypeOption> newAge = new java.util.ArrayList<>();
            newAge.add(new MachineTypeOption("create_new_age:energising", "Basic Energiser", "Laser Energising", "create_new_age:basic_energiser", "New Age"));
            machineSections.add(new MachineCategorySection("Create: New Age", 0xFF00B0FF, EditorPreferences.isSectionExpanded("Create: New Age"), newAge));
        }
        
        // --- DYNAMIC SECTIONS FROM MODULES ---
        for (IEditorModule mod : EditorModuleManager.getModules()) {
            // Create is covered by the hardcoded sections above
            if ("create".equalsIgnoreCase(mod.getModId())) {
                continue;
            }
            
            if (!mod.isModLoaded()) {
                continue;
            }

            java.util.List<MachineTypeOption> options = new java.util.ArrayList<>();
            for (IRecipeTypeHandler h : mod.getRecipeTypeHandlers()) {
                String iconId = BuiltInRegistries.ITEM.getKey(h.getIconStack().getItem()).toString();
                options.add(new MachineTypeOption(
                        h.getRecipeTypeId(),
                        h.getDisplayName(),
                        h.getActionName(),
                        iconId,
                        mod.getModName(),
                        h.getCustomIconTexture()
                ));
            }
            int headerColor;
            String mId = mod.getModId().toLowerCase();
            if (mId.contains("mekanism")) {
                headerColor = 0xFF00E5FF;
            } else if (mId.contains("farmersdelight")) {
                headerColor = 0xFFE07A2B;
            } else {
                headerColor = 0xFFFF77FF;
            }
            machineSections.add(new MachineCategorySection(mod.getModName(), headerColor, EditorPreferences.isSectionExpanded(mod.getModName()), options));
        }
    }

    // Sequenced assembly step management
    public void addSequencedStep(String type) {
        if (sequenceSteps.size() >= 10) {
            showStatus(Component.literal("Maximum 10 steps allowed!"), 0xFFFF5555);
            return;
        }
        if ("deploying".equals(type)) {
            sequenceSteps.add("deploying:create:cogwheel");
        } else if ("cutting".equals(type)) {
            sequenceSteps.add("cutting:");
        } else if ("spout".equals(type) || "filling".equals(type)) {
            sequenceSteps.add("spout:minecraft:water:1000");
        } else if ("energising".equals(type) || "energizing".equals(type)) {
            sequenceSteps.add("energising:10000");
        } else {
            sequenceSteps.add("pressing:");
        }
        syncSequenceStepItems();
        updateSequenceMaxScroll();
        showStatus(Component.literal("New " + type + " step added!"), 0xFF55FF55);
    }
    
    /** Returns the energy value for a sequence step at the given index, or default 10000 */
    public int getSequenceStepEnergy(int stepIndex) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return 10000;
        String step = sequenceSteps.get(stepIndex);
        String[] parts = step.split(":", 2);
        if (parts.length > 1 && !parts[1].isEmpty()) {
            return EnergyHelper.parseEnergy(parts[1], 10000);
        }
        return 10000;
    }
    
    /** Sets the energy value for a sequence step at the given index */
    public void setSequenceStepEnergy(int stepIndex, int energy) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return;
        energy = Mth.clamp(energy, 1, 2000000000);
        sequenceSteps.set(stepIndex, "energising:" + energy);
        syncSequenceStepItems();
    }
    
    /** Recalculates the max scroll offset based on current step count */
    private void updateSequenceMaxScroll() {
        int stepSpacing = 32;
        int totalWidth = (sequenceSteps.size() + 1) * stepSpacing; // one extra slot after the steps
        int viewWidth = 94; // visible width of the step strip
        sequenceMaxScroll = Math.max(0, totalWidth - viewWidth);
        sequenceScrollOffset = Mth.clamp(sequenceScrollOffset, 0, sequenceMaxScroll);
    }
    
    private void syncSequenceStepItems() {
        for (int i = 0; i < 10; i++) {
            sequenceStepItems[i] = ItemStack.EMPTY;
            if (i < sequenceSteps.size()) {
                String step = sequenceSteps.get(i);
                String[] parts = step.split(":", 2);
                if (parts.length > 1 && !parts[1].isEmpty()) {
                    sequenceStepItems[i] = getItemStackFromId(parts[1], 1);
                }
            }
        }
    }
    
    // ==========================================
    // 🔄 TOGGLE METHODS & COMPONENTS
    // ==========================================

    private Component getShapedComponent() {
        return isShaped ? Component.literal("⬛ Shaped") : Component.literal("◻ Shapeless");
    }

    private Component getFurnaceTypeComponent() {
        if ("blasting".equalsIgnoreCase(recipeType)) return Component.literal("Blasting");
        if ("smoking".equalsIgnoreCase(recipeType)) return Component.literal("Smoking");
        return Component.literal("Smelting");
    }

    private Component getHeatComponent() {
        if ("superheated".equalsIgnoreCase(heatRequirement)) return Component.literal("💙 Super");
        if ("heated".equalsIgnoreCase(heatRequirement)) return Component.literal("🔥 Heated");
        return Component.literal("No Heat");
    }

    private Component getFanModeComponent() {
        if ("haunting".equalsIgnoreCase(fanProcessingType)) return Component.literal("👻 Haunting");
        if ("smoking".equalsIgnoreCase(fanProcessingType)) return Component.literal("🔥 Smoking");
        if ("blasting".equalsIgnoreCase(fanProcessingType)) return Component.literal("💥 Blasting");
        return Component.literal("💧 Washing");
    }
    
    private void cycleFanMode() {
        if ("splashing".equalsIgnoreCase(fanProcessingType)) {
            fanProcessingType = "haunting";
        } else if ("haunting".equalsIgnoreCase(fanProcessingType)) {
            fanProcessingType = "smoking";
        } else if ("smoking".equalsIgnoreCase(fanProcessingType)) {
            fanProcessingType = "blasting";
        } else {
            fanProcessingType = "splashing";
        }
        if (fanModeBtn != null) fanModeBtn.setMessage(getFanModeComponent());
        updateWidgetVisibility();
    }
    
    private void cycleHeatRequirement() {
        if ("none".equalsIgnoreCase(heatRequirement)) {
            heatRequirement = "heated";
        } else if ("heated".equalsIgnoreCase(heatRequirement)) {
            heatRequirement = "superheated";
        } else {
            heatRequirement = "none";
        }
        if (heatRequirementBtn != null) heatRequirementBtn.setMessage(getHeatComponent());
        updateWidgetVisibility();
    }
    
    private void cycleFurnaceType() {
        if ("smelting".equalsIgnoreCase(recipeType)) {
            recipeType = "blasting";
        } else if ("blasting".equalsIgnoreCase(recipeType)) {
            recipeType = "smoking";
        } else {
            recipeType = "smelting";
        }
        currentCategory = recipeType;
        if (furnaceTypeBtn != null) furnaceTypeBtn.setMessage(getFurnaceTypeComponent());
        repositionCategoryButtons();
    }

    public void updateWidgetVisibility() {
        if (this.emptyStateCreateButton != null) {
            this.emptyStateCreateButton.visible = !isEditing;
        }
        // Variant navigation row
        boolean isStonecutter = "stonecutting".equalsIgnoreCase(recipeType);
        boolean showVariantNav = isEditing && !isStonecutter && activeCategoryVariants.size() > 1;
        if (this.prevVariantButton != null) this.prevVariantButton.visible = showVariantNav && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal && !showChemicalPickerModal;
        if (this.nextVariantButton != null) this.nextVariantButton.visible = showVariantNav && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal && !showChemicalPickerModal;
        if (this.addVariantButton != null) this.addVariantButton.visible = isEditing && !isStonecutter && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal && !showChemicalPickerModal;
        
        repositionCategoryButtons();

        boolean isCraftingMode = "crafting".equalsIgnoreCase(this.recipeType);
        boolean isFurnaceMode = "smelting".equalsIgnoreCase(this.recipeType)
                || "blasting".equalsIgnoreCase(this.recipeType)
                || "smoking".equalsIgnoreCase(this.recipeType);
        boolean isCampfireMode = "campfire_cooking".equalsIgnoreCase(this.recipeType);
        boolean isCreateMixerMode = "create:mixing".equalsIgnoreCase(this.recipeType)
                || "create:compacting".equalsIgnoreCase(this.recipeType);
        boolean isCreateFanMode = "create:splashing".equalsIgnoreCase(this.recipeType)
                || "create:fan".equalsIgnoreCase(this.recipeType);
        boolean isCreateFillingMode = "create:filling".equalsIgnoreCase(this.recipeType)
                || "create:spout".equalsIgnoreCase(this.recipeType);
        boolean isSequencedMode = "create:sequenced_assembly".equalsIgnoreCase(this.recipeType);

        boolean isChargingMode = "createaddition:charging".equalsIgnoreCase(this.recipeType)
                || "charging".equalsIgnoreCase(this.recipeType);
        boolean isEnergisingMode = "create_new_age:energising".equalsIgnoreCase(this.recipeType)
                || "energising".equalsIgnoreCase(this.recipeType)
                || "energizing".equalsIgnoreCase(this.recipeType);

        boolean blockInputs = this.pendingDeleteRecipe != null || this.showAddCategoryMenu || this.showStepMachineModal || this.showChemicalPickerModal || this.showSalvagePoolModal;

        if (this.recipeIdBox != null) {
            this.recipeIdBox.visible = isEditing && !blockInputs;
            if (isSequencedMode) {
                this.recipeIdBox.setWidth(this.studioWidth - 8);
            } else if (isCreateFanMode) {
                this.recipeIdBox.setWidth(this.studioWidth - 92);
            } else if (isCreateMixerMode) {
                this.recipeIdBox.setWidth(this.studioWidth - 78);
            } else if (isCraftingMode || isFurnaceMode) {
                this.recipeIdBox.setWidth(this.studioWidth - 76);
            } else {
                this.recipeIdBox.setWidth(this.studioWidth - 8);
            }
        }

        if (this.shapedToggleButton != null) {
            this.shapedToggleButton.visible = isEditing && isCraftingMode && !blockInputs;
        }
        if (this.furnaceTypeBtn != null) {
            this.furnaceTypeBtn.visible = isEditing && isFurnaceMode && !blockInputs;
        }
        if (this.heatRequirementBtn != null) {
            this.heatRequirementBtn.visible = isEditing && isCreateMixerMode && !blockInputs;
        }
        if (this.fanModeBtn != null) {
            this.fanModeBtn.visible = isEditing && isCreateFanMode && !blockInputs;
        }

        int studioX = this.leftPos + this.listWidth + 4;
        int cardX = studioX + 4;
        int cardY = this.topPos + 38;
        int benchX = studioX + 4;

        // Delegate widget visibility to the registered module handler (if any)
        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(this.recipeType);
        if (modHandler != null && isEditing && !blockInputs) {
            if (this.durationWidget != null) this.durationWidget.setVisible(false);
            if (this.outModalBtn != null) {
                if (modHandler instanceof FarmersDelightCuttingHandler) {
                    this.outModalBtn.visible = isEditing && !showOutputModal && !blockInputs;
                    net.minecraft.client.renderer.Rect2i outSlot = modHandler.getOutputItemSlotArea(studioX, topPos, studioWidth, imageHeight);
                    this.outModalBtn.setX(outSlot.getX());
                    this.outModalBtn.setY(outSlot.getY());
                    this.outModalBtn.setWidth(outSlot.getWidth());
                    this.outModalBtn.setHeight(outSlot.getHeight());
                    int validItems = 0;
                    for (com.vallelia.data.RecipeOutput ro : currentOutputs) if (!ro.isEmpty()) validItems++;
                    this.outModalBtn.setMessage(net.minecraft.network.chat.Component.literal("OUT (" + (validItems > 0 ? validItems : 1) + ")"));
                } else {
                    this.outModalBtn.visible = false;
                }
            }
            if (this.cookTimeBox != null) this.cookTimeBox.visible = false;
            if (this.xpBox != null) this.xpBox.visible = false;
            if (this.energyBox != null) this.energyBox.visible = false;
            if (this.maxChargeRateBox != null) this.maxChargeRateBox.visible = false;
            if (this.loopsBox != null) this.loopsBox.visible = false;
            if (this.chanceBox != null) this.chanceBox.visible = false;
            if (this.fluidAmountBox != null) this.fluidAmountBox.visible = false;
            if (this.fluid2AmountBox != null) this.fluid2AmountBox.visible = false;
            if (this.outputFluidAmountBox != null) this.outputFluidAmountBox.visible = false;
            if (this.outputFluid2AmountBox != null) this.outputFluid2AmountBox.visible = false;
            if (this.countMinusButton != null) this.countMinusButton.visible = false;
            if (this.countBox != null) this.countBox.visible = false;
            if (this.countPlusButton != null) this.countPlusButton.visible = false;
            if (this.inputCountMinusButton != null) this.inputCountMinusButton.visible = false;
            if (this.inputCountBox != null) this.inputCountBox.visible = false;
            if (this.inputCountPlusButton != null) this.inputCountPlusButton.visible = false;
            if (this.secondaryCountMinusButton != null) this.secondaryCountMinusButton.visible = false;
            if (this.secondaryCountBox != null) this.secondaryCountBox.visible = false;
            if (this.secondaryCountPlusButton != null) this.secondaryCountPlusButton.visible = false;
            WidgetVisibilityContext ctx = new WidgetVisibilityContext(
                fluidAmountBox, fluid2AmountBox,
                outputFluidAmountBox, outputFluid2AmountBox,
                countMinusButton, countBox, countPlusButton,
                inputCountMinusButton, inputCountBox, inputCountPlusButton,
                secondaryCountMinusButton, secondaryCountBox, secondaryCountPlusButton,
                chanceBox, cookTimeBox, xpBox, energyBox,
                studioX, topPos, cardX, cardY,
                fluidId, outputFluidId, outputSlot
            );
            modHandler.updateWidgetVisibility(ctx);
        } else {
        // From here: built-in recipe visibility logic
        boolean isMultiOut = isMultiOutputMachine();
        if (this.inputCountMinusButton != null) this.inputCountMinusButton.visible = false;
        if (this.inputCountBox != null) this.inputCountBox.visible = false;
        if (this.inputCountPlusButton != null) this.inputCountPlusButton.visible = false;
        if (this.secondaryCountMinusButton != null) this.secondaryCountMinusButton.visible = false;
        if (this.secondaryCountBox != null) this.secondaryCountBox.visible = false;
        if (this.secondaryCountPlusButton != null) this.secondaryCountPlusButton.visible = false;


        boolean showTimeWidget = isEditing && !blockInputs && (isFurnaceMode || isCampfireMode);
        if (this.durationWidget != null) {
            this.durationWidget.setVisible(showTimeWidget);
            if (showTimeWidget) {
                this.durationWidget.setPosition(cardX + 8, this.topPos + this.imageHeight - 44);
            }
        }

        if (this.outModalBtn != null) {
            this.outModalBtn.visible = isEditing && isMultiOut && !blockInputs && !showOutputModal;
            if (this.outModalBtn.visible) {
                // Position the output button for the machine layout and label it with the output count
                String t = this.recipeType.toLowerCase();
                if (t.contains("create:crushing") || "crushing".equals(t)) {
                    this.outModalBtn.setX(cardX + 50); this.outModalBtn.setY(this.topPos + 38 + 84); this.outModalBtn.setWidth(54); this.outModalBtn.setHeight(18);
                } else if (t.contains("create:milling") || "milling".equals(t)) {
                    this.outModalBtn.setX(cardX + 138); this.outModalBtn.setY(this.topPos + 38 + 36); this.outModalBtn.setWidth(54); this.outModalBtn.setHeight(18);
                } else if (t.contains("create:splashing") || t.contains("create:fan") || t.contains("create:haunting") || t.contains("create:smoking") || t.contains("create:blasting")) {
                    this.outModalBtn.setX(cardX + 134); this.outModalBtn.setY(this.topPos + 38 + 35); this.outModalBtn.setWidth(54); this.outModalBtn.setHeight(18);
                } else if (t.contains("create:sequenced_assembly") || "sequenced_assembly".equals(t)) {
                    this.outModalBtn.setX(benchX + 144); this.outModalBtn.setY(this.topPos + 40 + 20); this.outModalBtn.setWidth(54); this.outModalBtn.setHeight(18);
                } else if (t.contains("create:mixing") || "mixing".equals(t) || t.contains("create:compacting") || "compacting".equals(t)) {
                    this.outModalBtn.setX(cardX + 138); this.outModalBtn.setY(this.topPos + 38 + 36); this.outModalBtn.setWidth(54); this.outModalBtn.setHeight(18);
                } else if (t.contains("farmersdelight:cutting") || "cutting".equals(t) || t.contains("cutting_board")) {
                    if (modHandler != null) {
                        net.minecraft.client.renderer.Rect2i outSlot = modHandler.getOutputItemSlotArea(studioX, topPos, studioWidth, imageHeight);
                        this.outModalBtn.setX(outSlot.getX()); this.outModalBtn.setY(outSlot.getY()); this.outModalBtn.setWidth(outSlot.getWidth()); this.outModalBtn.setHeight(outSlot.getHeight());
                    }
                } else {
                    this.outModalBtn.setX(cardX + 96); this.outModalBtn.setY(this.topPos + 38 + 34); this.outModalBtn.setWidth(54); this.outModalBtn.setHeight(18);
                }
                
                int validItems = 0;
                for (com.vallelia.data.RecipeOutput ro : currentOutputs) {
                    if (!ro.isEmpty()) validItems++;
                }
                int validFluids = (outputFluidId.isEmpty() ? 0 : 1) + (outputFluid2Id.isEmpty() ? 0 : 1);
                int totalCount = validItems + validFluids;
                
                this.outModalBtn.setMessage(net.minecraft.network.chat.Component.literal("📦 OUT (" + (totalCount > 0 ? totalCount : 1) + ")"));
            }
        }

        boolean showSingle = isEditing && !blockInputs && !isMultiOut && !isStonecutter;
        // Position the count controls below the output slot
        net.minecraft.client.renderer.Rect2i outRect = getOutputItemSlotArea();
        int outX = outRect.getX();
        int outY = outRect.getY();
        int outH = outRect.getHeight();
        if (this.countMinusButton != null) {
            this.countMinusButton.visible = showSingle && !isSequencedMode;
            if (showSingle && !isSequencedMode) {
                this.countMinusButton.setX(outX - 16);
                this.countMinusButton.setY(outY + outH + 3);
                this.countMinusButton.setWidth(12);
                this.countMinusButton.setHeight(14);
            }
        }
        if (this.countBox != null) {
            this.countBox.visible = showSingle;
            if (showSingle) {
                if (isSequencedMode) {
                    this.countBox.setX(benchX + 140);
                    this.countBox.setY(this.topPos + 40 + 44);
                    this.countBox.setWidth(24);
                    this.countBox.setHeight(13);
                } else {
                    this.countBox.setX(outX - 3);
                    this.countBox.setY(outY + outH + 3);
                    this.countBox.setWidth(26);
                    this.countBox.setHeight(14);
                }
            }
        }
        if (this.countPlusButton != null) {
            this.countPlusButton.visible = showSingle && !isSequencedMode;
            if (showSingle && !isSequencedMode) {
                this.countPlusButton.setX(outX + 24);
                this.countPlusButton.setY(outY + outH + 3);
                this.countPlusButton.setWidth(12);
                this.countPlusButton.setHeight(14);
            }
        }
        if (this.chanceBox != null) {
            this.chanceBox.visible = isEditing && !blockInputs && isSequencedMode;
            if (this.chanceBox.visible) {
                this.chanceBox.setX(benchX + 140);
                this.chanceBox.setY(this.topPos + 40 + 60);
                this.chanceBox.setWidth(30);
                this.chanceBox.setHeight(13);
            }
        }
        if (this.xpBox != null) {
            this.xpBox.visible = isEditing && !blockInputs && isFurnaceMode;
            if (this.xpBox.visible) {
                this.xpBox.setX(cardX + 80); this.xpBox.setY(this.topPos + 38 + 42); this.xpBox.setWidth(34); this.xpBox.setHeight(14);
            }
        }

        boolean isSpout = isCreateFillingMode;
        boolean isMixer = isCreateMixerMode;
        boolean isCharging = isChargingMode;
        boolean isEnergising = isEnergisingMode;

        if (this.fluidAmountBox != null) {
            this.fluidAmountBox.visible = isEditing && !blockInputs && (isSpout || isMixer);
            if (isSpout) {
                this.fluidAmountBox.setX(cardX + 26); this.fluidAmountBox.setY(this.topPos + 38 + 8); this.fluidAmountBox.setWidth(26); this.fluidAmountBox.setHeight(14);
            } else if (isMixer) {
                this.fluidAmountBox.setX(cardX + 68); this.fluidAmountBox.setY(this.topPos + 38 + 8); this.fluidAmountBox.setWidth(26); this.fluidAmountBox.setHeight(14);
            }
        }
        if (this.fluid2AmountBox != null) {
            this.fluid2AmountBox.visible = isEditing && !blockInputs && isMixer;
            if (isMixer) {
                this.fluid2AmountBox.setX(cardX + 68); this.fluid2AmountBox.setY(this.topPos + 38 + 63); this.fluid2AmountBox.setWidth(26); this.fluid2AmountBox.setHeight(14);
            }
        }
        if (this.outputFluidAmountBox != null) {
            this.outputFluidAmountBox.visible = false;
        }
        if (this.outputFluid2AmountBox != null) {
            this.outputFluid2AmountBox.visible = false;
        }
        if (this.energyBox != null) {
            this.energyBox.visible = isEditing && !blockInputs && (isCharging || isEnergising);
            if (isEnergising) {
                this.energyBox.setX(cardX + 54); this.energyBox.setY(this.topPos + 38 + 67); this.energyBox.setWidth(48); this.energyBox.setHeight(14);
            } else if (isCharging) {
                this.energyBox.setX(cardX + 104); this.energyBox.setY(this.topPos + 38 + 10); this.energyBox.setWidth(36); this.energyBox.setHeight(14);
            }
        }
        if (this.maxChargeRateBox != null) {
            this.maxChargeRateBox.visible = isEditing && !blockInputs && isCharging;
            this.maxChargeRateBox.setX(cardX + 104); this.maxChargeRateBox.setY(this.topPos + 38 + 30); this.maxChargeRateBox.setWidth(36); this.maxChargeRateBox.setHeight(14);
        }
        if (this.loopsBox != null) {
            this.loopsBox.visible = isEditing && isSequencedMode && !blockInputs;
            this.loopsBox.setX(benchX + 104); this.loopsBox.setY(this.topPos + 40 + 2); this.loopsBox.setWidth(26); this.loopsBox.setHeight(14);
        }
        } // end else (built-in recipe types)
        boolean showModalBoxes = isEditing && showOutputModal && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal;
        if (!showModalBoxes) {
            for (int i = 0; i < 9; i++) { if (modalCountBoxes[i] != null) modalCountBoxes[i].visible = false; if (modalChanceBoxes[i] != null) modalChanceBoxes[i].visible = false; }
        }

        if (this.typeSearchBox != null) {
            this.typeSearchBox.visible = showAddCategoryMenu;
            if (showAddCategoryMenu) {
                int menuW = 204; int menuX = studioX + (studioWidth - menuW) / 2; int menuY = this.topPos + (this.imageHeight - 180) / 2;
                this.typeSearchBox.setX(menuX + 8); this.typeSearchBox.setY(menuY + 18); this.typeSearchBox.setWidth(menuW - 16);
            }
        }
        if (this.chemicalPickerSearchBox != null) {
            this.chemicalPickerSearchBox.visible = showChemicalPickerModal;
            if (showChemicalPickerModal) {
                int menuW = 196; int menuX = studioX + (studioWidth - menuW) / 2; int menuY = this.topPos + (this.imageHeight - 180) / 2;
                this.chemicalPickerSearchBox.setX(menuX + 8); this.chemicalPickerSearchBox.setY(menuY + 18); this.chemicalPickerSearchBox.setWidth(menuW - 16);
            }
        }
        // Bottom bar button visibility
        if (this.cancelButton != null) this.cancelButton.visible = isEditing && !blockInputs;
        if (this.clearButton != null) this.clearButton.visible = isEditing && !blockInputs;
        if (this.deleteButton != null) this.deleteButton.visible = isEditing && !blockInputs;
        if (this.saveButton != null) this.saveButton.visible = isEditing && !blockInputs;
        // Studio file category button at the top of the studio
        if (this.studioFileCategoryButton != null) {
            this.studioFileCategoryButton.visible = isEditing && !blockInputs;
            if (this.studioFileCategoryButton.visible) {
                updateStudioFileCategoryButtonText();
            }
        }
        // New File button: only in filter mode
        if (this.newScriptFileButton != null) {
            this.newScriptFileButton.visible = showCustomOnly;
        }
        // newRecipeButton: full width normally, half width in filter mode (shares row with newScriptFileButton)
        if (this.newRecipeButton != null) {
            this.newRecipeButton.setWidth(showCustomOnly 
                ? (this.listWidth - 10) / 2  // slightly less than half (minus 2px gap)
                : this.listWidth - 8);
        }
        if (this.confirmDeleteYesBtn != null) this.confirmDeleteYesBtn.visible = pendingDeleteRecipe != null;
        if (this.confirmDeleteNoBtn != null) this.confirmDeleteNoBtn.visible = pendingDeleteRecipe != null;
    }

    // Crafting category check: known crafting types or any type containing "crafting"
    public static boolean isCraftingType(String type) {
        if (type == null) return false;
        String t = type.toLowerCase();
        return t.equals("crafting")
            || t.equals("crafting_shaped")
            || t.equals("crafting_shapeless")
            || t.equals("minecraft:crafting_shaped")
            || t.equals("minecraft:crafting_shapeless")
            || t.contains("crafting");
    }

    public static boolean isSmeltingType(String type) {
        if (type == null) return false;
        String t = type.toLowerCase();
        return t.equals("smelting") || t.equals("minecraft:smelting");
    }

    public static boolean isBlastingType(String type) {
        if (type == null)
            return false;
        String t = type.toLowerCase();
        return "blasting".equals(t) || "minecraft:blasting".equals(t);
    }

    public static boolean isSmokingType(String type) {
        if (type == null)
            return false;
        String t = type.toLowerCase();
        return "smoking".equals(t) || "minecraft:smoking".equals(t);
    }

    public static boolean isCampfireType(String type) {
        if (type == null)
            return false;
        String t = type.toLowerCase();
        return "campfire_cooking".equals(t) || "campfire".equals(t) || "minecraft:campfire_cooking".equals(t);
    }

    public static boolean isStonecuttingType(String type) {
        if (type == null)
            return false;
        String t = type.toLowerCase();
        return "stonecutting".equals(t) || "minecraft:stonecutting".equals(t);
    }

    public static boolean isSmithingType(String type) {
        if (type == null)
            return false;
        String t = type.toLowerCase();
        return "smithing".equals(t) || "minecraft:smithing".equals(t) || "smithing_transform".equals(t)
                || "minecraft:smithing_transform".equals(t);
    }

    // =====================================================================
    // STUDIO SLOT AREAS (a registered module handler takes precedence)
    // =====================================================================

    public Rect2i getOutputItemSlotArea() {
        int studioX = this.leftPos + listWidth + 4;
        int cardX = studioX + 4;
        String type = recipeType.toLowerCase();

        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            return modHandler.getOutputItemSlotArea(studioX, this.topPos, studioWidth, this.imageHeight);
        }

        if (isStonecuttingType(type))
            return new Rect2i(0, 0, 0, 0);
        if (type.contains("sequenced_assembly"))
            return new Rect2i(studioX + 4 + 142, this.topPos + 40 + 20, 20, 20);
        if (isCraftingType(type))
            return new Rect2i(studioX + 18 + 96, this.topPos + 58 + 18, 24, 24);
        if (isSmithingType(type) || isSmeltingType(type) || isBlastingType(type) || isSmokingType(type)
                || isCampfireType(type))
            return new Rect2i(cardX + 140, this.topPos + 38 + 22, 24, 24);
        if (type.contains("create:mixing") || type.contains("create:compacting") || "mixing".equals(type)
                || "compacting".equals(type))
            return new Rect2i(cardX + 136, this.topPos + 38 + 44, 20, 20);
        if (type.contains("create:crushing") || "crushing".equals(type))
            return new Rect2i(cardX + 71, this.topPos + 38 + 84, 22, 22);
        if (type.contains("create:milling") || "milling".equals(type) || type.contains("create:cutting")
                || "cutting".equals(type))
            return new Rect2i(cardX + 150, this.topPos + 38 + 36, 22, 22);
        if (type.contains("createaddition:rolling") || "rolling".equals(type))
            return new Rect2i(cardX + 144, this.topPos + 38 + 32, 24, 24);
        if (type.contains("createaddition:charging") || "charging".equals(type))
            return new Rect2i(cardX + 146, this.topPos + 38 + 22, 24, 24);
        if (type.contains("create_new_age:energising") || "energising".equals(type) || "energizing".equals(type))
            return new Rect2i(cardX + 144, this.topPos + 38 + 22, 24, 24);
        if (type.contains("create:splashing") || type.contains("create:fan") || type.contains("create:haunting")
                || type.contains("create:smoking") || type.contains("create:blasting"))
            return new Rect2i(cardX + 142, this.topPos + 38 + 26, 22, 22);
        if (type.contains("create:pressing") || type.contains("create:filling") || type.contains("create:deploying"))
            return new Rect2i(cardX + 150, this.topPos + 38 + 36, 22, 22);
        return new Rect2i(cardX + 140, this.topPos + 38 + 24, 24, 24);
    }

    public Rect2i getChanceOutputSlotArea() {
        return new Rect2i(0, 0, 0, 0);
    }

    public Rect2i getInputSlotArea(int idx) {
        int studioX = this.leftPos + listWidth + 4;
        int cardX = studioX + 4;
        String type = recipeType.toLowerCase();

        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            return modHandler.getInputSlotArea(idx, studioX, this.topPos, studioWidth, this.imageHeight);
        }

        if (type.contains("sequenced_assembly"))
            return new Rect2i(studioX + 4 + 6, this.topPos + 40 + 20, 20, 20);
        if (isCraftingType(type)) {
            int r = idx / 3;
            int c = idx % 3;
            return new Rect2i(studioX + 18 + c * 20, this.topPos + 58 + r * 20, 18, 18);
        }
        if (isSmeltingType(type) || isBlastingType(type) || isSmokingType(type) || isCampfireType(type))
            return new Rect2i(cardX + 20, this.topPos + 38 + 24, 20, 20);
        if (isStonecuttingType(type))
            return new Rect2i(cardX + 8, this.topPos + 38 + 22, 22, 22);
        if (isSmithingType(type)) {
            if (idx >= 0 && idx < 3)
                return new Rect2i(cardX + 10 + idx * 26, this.topPos + 38 + 24, 20, 20);
            return new Rect2i(0, 0, 0, 0);
        }
        if (type.contains("create:compacting") || "compacting".equals(type)) {
            if (idx >= 0 && idx < 9) {
                int r = idx / 3;
                int c = idx % 3;
                return new Rect2i(cardX + 8 + c * 19, this.topPos + 38 + 14 + r * 19, 18, 18);
            }
            return new Rect2i(0, 0, 0, 0);
        }
        if (type.contains("create:mixing") || "mixing".equals(type)) {
            if (idx >= 0 && idx < 6) {
                int r = idx / 3;
                int c = idx % 3;
                return new Rect2i(cardX + 12 + c * 19, this.topPos + 38 + 24 + r * 19, 18, 18);
            }
            return new Rect2i(0, 0, 0, 0);
        }
        if (type.contains("create:deploying") || "deploying".equals(type)) {
            if (idx == 1)
                return new Rect2i(cardX + 26, this.topPos + 38 + 24, 18, 18);
            return new Rect2i(cardX + 26, this.topPos + 38 + 48, 18, 18);
        }
        if (type.contains("create:filling") || "filling".equals(type) || type.contains("create:spout")
                || "spout".equals(type))
            return new Rect2i(cardX + 26, this.topPos + 38 + 48, 18, 18);
        if (type.contains("create:pressing") || "pressing".equals(type))
            return new Rect2i(cardX + 18, this.topPos + 38 + 36, 20, 20);
        if (type.contains("create:milling") || "milling".equals(type))
            return new Rect2i(cardX + 18, this.topPos + 38 + 36, 20, 20);
        if (type.contains("createaddition:rolling") || "rolling".equals(type))
            return new Rect2i(cardX + 18, this.topPos + 38 + 34, 20, 20);
        if (type.contains("createaddition:charging") || "charging".equals(type))
            return new Rect2i(cardX + 18, this.topPos + 38 + 24, 20, 20);
        if (type.contains("create:crushing") || "crushing".equals(type))
            return new Rect2i(cardX + 71, this.topPos + 38 + 10, 20, 20);
        if (type.contains("create:cutting") || "cutting".equals(type))
            return new Rect2i(cardX + 18, this.topPos + 38 + 36, 20, 20);
        if (type.contains("create:splashing") || type.contains("create:fan") || type.contains("create:haunting")
                || type.contains("create:smoking") || type.contains("create:blasting"))
            return new Rect2i(cardX + 26, this.topPos + 38 + 36, 18, 18);
        if (type.contains("create_new_age:energising") || "energising".equals(type) || "energizing".equals(type))
            return new Rect2i(cardX + 18, this.topPos + 38 + 24, 20, 20);
        return new Rect2i(cardX + 20, this.topPos + 38 + 24, 20, 20);
    }

    public Rect2i getFluidInputSlotArea(int idx) {
        int studioX = this.leftPos + listWidth + 4;
        int cardX = studioX + 4;
        String type = recipeType.toLowerCase();

        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            return modHandler.getFluidInputSlotArea(idx, studioX, this.topPos, studioWidth, this.imageHeight);
        }

        if (type.contains("create:filling") || "filling".equals(type) || type.contains("create:spout")
                || "spout".equals(type)) {
            if (idx == 0)
                return new Rect2i(cardX + 26, this.topPos + 38 + 24, 18, 18);
        } else if (type.contains("create:mixing") || type.contains("create:compacting") || "mixing".equals(type)
                || "compacting".equals(type)) {
            if (idx == 0)
                return new Rect2i(cardX + 68, this.topPos + 38 + 24, 18, 18);
            if (idx == 1)
                return new Rect2i(cardX + 68, this.topPos + 38 + 43, 18, 18);
        }
        return new Rect2i(0, 0, 0, 0);
    }

    public Rect2i getFluidOutputSlotArea(int idx) {
        int studioX = this.leftPos + listWidth + 4;
        int cardX = studioX + 4;
        String type = recipeType.toLowerCase();

        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            return modHandler.getFluidOutputSlotArea(idx, studioX, this.topPos, studioWidth, this.imageHeight);
        }

        if (type.contains("create:mixing") || type.contains("create:compacting") || "mixing".equals(type)
                || "compacting".equals(type)) {
            if (idx == 0)
                return new Rect2i(cardX + 130, this.topPos + 38 + 22, 18, 18);
            if (idx == 1)
                return new Rect2i(cardX + 152, this.topPos + 38 + 22, 18, 18);
        }
        return new Rect2i(0, 0, 0, 0);
    }

    public int getMaxInputsForCurrentType() {
        String type = recipeType.toLowerCase();

        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            return modHandler.getMaxInputs();
        }

        if (isCraftingType(type))
            return 9;
        if (type.contains("create:compacting") || "compacting".equals(type))
            return 9;
        if (type.contains("create:mixing") || "mixing".equals(type))
            return 6;
        if (isSmithingType(type))
            return 3;
        if (type.contains("create:deploying") || "deploying".equals(type))
            return 2;
        return 1;
    }

    public int getMaxOutputsForCurrentType() {
        if (this.recipeType == null)
            return 9;
        String type = this.recipeType.toLowerCase();
        if (type.contains("create:mixing") || "mixing".equals(type) || type.contains("create:compacting") ||
                "compacting".equals(type) || type.contains("create:milling") || "milling".equals(type) ||
                type.contains("farmersdelight:cutting") || "cutting".equals(type))
            return 4;
        if (type.contains("create:crushing") || "crushing".equals(type))
            return 7;
        return 9;
    }

    // =====================================================================
    // SYNC
    // =====================================================================

    public void syncOutputModalBoxes() {
        for (int i = 0; i < 9; i++) {
            if (i < currentOutputs.size()) {
                RecipeOutput ro = currentOutputs.get(i);
                if (modalCountBoxes[i] != null) {
                    modalCountBoxes[i].setValue(String.valueOf(ro.getCount()));
                    modalCountBoxes[i].setHighlightPos(0);
                }
                if (modalChanceBoxes[i] != null) {
                    modalChanceBoxes[i].setValue(String.valueOf(ro.getChancePercent()));
                    modalChanceBoxes[i].setHighlightPos(0);
                }
            }
        }
    }

    private void repositionCategoryButtons() {
        int studioX = leftPos + listWidth + 4;
        boolean isStonecutter = "stonecutting".equalsIgnoreCase(this.recipeType);

        boolean showVariantNav = isEditing && !isStonecutter && activeCategoryVariants.size() > 1;
        int rightAnchor = showVariantNav ? (studioX + studioWidth - 60) : (studioX + studioWidth - 16);

        boolean blockInputs = this.pendingDeleteRecipe != null || this.showAddCategoryMenu || this.showStepMachineModal || this.showChemicalPickerModal || this.showSalvagePoolModal;

        // 1. Right-side file category button
        int fileBtnW = Math.min(64, Math.max(42, (rightAnchor - (studioX + 4)) / 3));
        int fileBtnX = rightAnchor - fileBtnW - 2;

        if (studioFileCategoryButton != null) {
            studioFileCategoryButton.visible = isEditing && !blockInputs;
            if (studioFileCategoryButton.visible) {
                studioFileCategoryButton.setX(fileBtnX);
                studioFileCategoryButton.setWidth(fileBtnW);
                updateStudioFileCategoryButtonText();
            }
        }

        // 2. Left-Side Leading Category Buttons
        int maxCatX = fileBtnX - 38; // Leaves room for the "+ Type" button

        int curX = studioX + 2;

        boolean showAll = isCreatingNew;
        boolean createActive = KubeJSEditorScreen.isCreateLoaded();
        boolean createAdditionActive = KubeJSEditorScreen.isCreateAdditionLoaded();
        boolean createNewAgeActive = KubeJSEditorScreen.isCreateNewAgeLoaded();

        // Active dynamic category type button first
        Button activeBtn = getButtonForRecipeType(this.recipeType);
        if (activeBtn != null && isEditing && !blockInputs) {
            curX = placeCatButton(activeBtn, true, curX, maxCatX, blockInputs);
        }

        if (this.catCraftingBtn != activeBtn) curX = placeCatButton(this.catCraftingBtn, isEditing && (showAll || hasCraftingVariants), curX, maxCatX, blockInputs);
        if (this.catSmeltingBtn != activeBtn) curX = placeCatButton(this.catSmeltingBtn, isEditing && (showAll || hasSmeltingVariants), curX, maxCatX, blockInputs);
        if (this.catBlastingBtn != activeBtn) curX = placeCatButton(this.catBlastingBtn, isEditing && (showAll || hasBlastingVariants), curX, maxCatX, blockInputs);
        if (this.catSmokingBtn != activeBtn) curX = placeCatButton(this.catSmokingBtn, isEditing && (showAll || hasSmokingVariants), curX, maxCatX, blockInputs);
        if (this.catStonecutterBtn != activeBtn) curX = placeCatButton(this.catStonecutterBtn, isEditing && (showAll || hasStonecuttingVariants), curX, maxCatX, blockInputs);
        if (this.catSmithingBtn != activeBtn) curX = placeCatButton(this.catSmithingBtn, isEditing && (showAll || hasSmithingVariants), curX, maxCatX, blockInputs);
        if (this.catCampfireBtn != activeBtn) curX = placeCatButton(this.catCampfireBtn, isEditing && (showAll || hasCampfireVariants), curX, maxCatX, blockInputs);

        if (createActive) {
            if (this.catCreatePressBtn != activeBtn) curX = placeCatButton(this.catCreatePressBtn, isEditing && (showAll || hasCreatePressVariants), curX, maxCatX, blockInputs);
            if (this.catCreateMixerBtn != activeBtn) curX = placeCatButton(this.catCreateMixerBtn, isEditing && (showAll || hasCreateMixerVariants), curX, maxCatX, blockInputs);
            if (this.catCreateCompactingBtn != activeBtn) curX = placeCatButton(this.catCreateCompactingBtn, isEditing && (showAll || hasCreateCompactingVariants), curX, maxCatX, blockInputs);
            if (this.catCreateCrushingBtn != activeBtn) curX = placeCatButton(this.catCreateCrushingBtn, isEditing && (showAll || hasCreateCrushingVariants), curX, maxCatX, blockInputs);
            if (this.catCreateMillingBtn != activeBtn) curX = placeCatButton(this.catCreateMillingBtn, isEditing && (showAll || hasCreateMillingVariants), curX, maxCatX, blockInputs);
            if (this.catCreateCuttingBtn != activeBtn) curX = placeCatButton(this.catCreateCuttingBtn, isEditing && (showAll || hasCreateCuttingVariants), curX, maxCatX, blockInputs);
            if (this.catCreateFanBtn != activeBtn) curX = placeCatButton(this.catCreateFanBtn, isEditing && (showAll || hasCreateFanVariants), curX, maxCatX, blockInputs);
            if (this.catCreateFillingBtn != activeBtn) curX = placeCatButton(this.catCreateFillingBtn, isEditing && (showAll || hasCreateFillingVariants), curX, maxCatX, blockInputs);
            if (this.catCreateDeployerBtn != activeBtn) curX = placeCatButton(this.catCreateDeployerBtn, isEditing && (showAll || hasCreateDeployerVariants), curX, maxCatX, blockInputs);
            if (this.catCreateSequencedBtn != activeBtn) curX = placeCatButton(this.catCreateSequencedBtn, isEditing && (showAll || hasCreateSequencedVariants), curX, maxCatX, blockInputs);
        } else {
            hideBtn(this.catCreatePressBtn);
            hideBtn(this.catCreateMixerBtn);
            hideBtn(this.catCreateCompactingBtn);
            hideBtn(this.catCreateCrushingBtn);
            hideBtn(this.catCreateMillingBtn);
            hideBtn(this.catCreateCuttingBtn);
            hideBtn(this.catCreateFanBtn);
            hideBtn(this.catCreateFillingBtn);
            hideBtn(this.catCreateDeployerBtn);
            hideBtn(this.catCreateSequencedBtn);
        }

        if (createAdditionActive) {
            if (this.catCreateAdditionRollingBtn != activeBtn) curX = placeCatButton(this.catCreateAdditionRollingBtn, isEditing && (showAll || hasCreateAdditionRollingVariants), curX, maxCatX, blockInputs);
            if (this.catCreateAdditionChargingBtn != activeBtn) curX = placeCatButton(this.catCreateAdditionChargingBtn, isEditing && (showAll || hasCreateAdditionChargingVariants), curX, maxCatX, blockInputs);
        } else {
            hideBtn(this.catCreateAdditionRollingBtn);
            hideBtn(this.catCreateAdditionChargingBtn);
        }

        if (createNewAgeActive) {
            if (this.catCreateNewAgeEnergisingBtn != activeBtn) curX = placeCatButton(this.catCreateNewAgeEnergisingBtn, isEditing && (showAll || hasCreateNewAgeEnergisingVariants), curX, maxCatX, blockInputs);
        } else {
            hideBtn(this.catCreateNewAgeEnergisingBtn);
        }

        // 3. Add Category Type Button (+)
        if (this.addCategoryTypeBtn != null) {
            this.addCategoryTypeBtn.visible = this.isEditing && !this.isCreatingNew && !blockInputs;
            if (this.addCategoryTypeBtn.visible) {
                int btnW = Math.min(42, Math.max(30, fileBtnX - curX - 2));
                this.addCategoryTypeBtn.setX(curX);
                this.addCategoryTypeBtn.setWidth(btnW);
                this.addCategoryTypeBtn.setMessage(Component.literal("+ Type"));
            }
        }
    }

    private Button getButtonForRecipeType(String type) {
        if (type == null) return this.catCraftingBtn;
        type = type.toLowerCase();
        if (type.contains("crafting") || type.contains("shaped") || type.contains("shapeless")) return this.catCraftingBtn;
        if (type.contains("smelting")) return this.catSmeltingBtn;
        if (type.contains("blasting")) return this.catBlastingBtn;
        if (type.contains("smoking")) return this.catSmokingBtn;
        if (type.contains("stonecutting")) return this.catStonecutterBtn;
        if (type.contains("smithing")) return this.catSmithingBtn;
        if (type.contains("campfire")) return this.catCampfireBtn;
        if (type.contains("pressing")) return this.catCreatePressBtn;
        if (type.contains("mixing")) return this.catCreateMixerBtn;
        if (type.contains("compacting")) return this.catCreateCompactingBtn;
        if (type.contains("crushing")) return this.catCreateCrushingBtn;
        if (type.contains("milling")) return this.catCreateMillingBtn;
        if (type.contains("cutting")) return this.catCreateCuttingBtn;
        if (type.contains("splashing") || type.contains("haunting") || type.contains("fan")) return this.catCreateFanBtn;
        if (type.contains("filling") || type.contains("spout")) return this.catCreateFillingBtn;
        if (type.contains("deploying") || type.contains("deployer")) return this.catCreateDeployerBtn;
        if (type.contains("sequenced")) return this.catCreateSequencedBtn;
        if (type.contains("rolling")) return this.catCreateAdditionRollingBtn;
        if (type.contains("charging")) return this.catCreateAdditionChargingBtn;
        if (type.contains("energising") || type.contains("energizing")) return this.catCreateNewAgeEnergisingBtn;
        return null;
    }

    private void hideBtn(Button btn) {
        if (btn != null) btn.visible = false;
    }

    private int placeCatButton(Button btn, boolean visible, int currentX, int maxX, boolean blocked) {
        if (btn != null) {
            boolean shouldShow = visible && !blocked && currentX + 18 <= maxX;
            btn.visible = shouldShow;
            if (shouldShow) {
                btn.setX(currentX);
                return currentX + 19;
            }
        }
        return currentX;
    }

    public static boolean isRecipeMatchingFilter(String recipeType, String filterType) {
        if (recipeType == null || filterType == null) return false;
        if (recipeType.equalsIgnoreCase(filterType)) return true;

        // Cross matching namespaces
        String normRecipe = recipeType.toLowerCase();
        String normFilter = filterType.toLowerCase();
        if (normRecipe.startsWith("create:") && normRecipe.substring(7).equals(normFilter)) return true;
        if (normFilter.startsWith("create:") && normFilter.substring(7).equals(normRecipe)) return true;

        if (("create:compacting".equalsIgnoreCase(filterType) || "compacting".equalsIgnoreCase(filterType)) &&
                ("create:compacting".equalsIgnoreCase(recipeType) || "compacting".equalsIgnoreCase(recipeType) || "create:packing".equalsIgnoreCase(recipeType) || "packing".equalsIgnoreCase(recipeType))) return true;

        if (("create_enchantment_industry:printing".equalsIgnoreCase(filterType) || "printing".equalsIgnoreCase(filterType)) &&
                ("create_enchantment_industry:printing".equalsIgnoreCase(recipeType) || "printing".equalsIgnoreCase(recipeType))) return true;

        if (("create_enchantment_industry:grinding".equalsIgnoreCase(filterType) || "grinding".equalsIgnoreCase(filterType)) &&
                ("create_enchantment_industry:grinding".equalsIgnoreCase(recipeType) || "grinding".equalsIgnoreCase(recipeType))) return true;

        if ("mekanism:smelting".equalsIgnoreCase(filterType) && "smelting".equalsIgnoreCase(recipeType)) return true;

        return false;
    }

    private void updateTabButtonLabels() {
        if (this.tabCategoriesBtn != null) {
            this.tabCategoriesBtn.setMessage(this.showCategoryTree && !this.showCustomOnly ? Component.literal("§b§lTree") : Component.literal("§7Tree"));
        }
        if (this.tabAllButton != null) {
            this.tabAllButton.setMessage(!this.showCategoryTree && !this.showCustomOnly ? Component.literal("§b§lAll") : Component.literal("§7All"));
        }
        if (this.tabCustomButton != null) {
            this.tabCustomButton.setMessage(!this.showCategoryTree && this.showCustomOnly ? Component.literal("§b§lContainers") : Component.literal("§7Containers"));
        }
    }

    private String normalizeSearchText(String s) {
        if (s == null || s.isEmpty()) return "";
        // First to lowercase
        String res = s.toLowerCase(java.util.Locale.ROOT);
        // Remove spaces, underscores, hyphens, colon
        res = res.replace(" ", "").replace("_", "").replace("-", "").replace(":", "");
        // Map Turkish characters to English
        res = res.replace("ç", "c").replace("ğ", "g").replace("ı", "i").replace("ö", "o").replace("ş", "s").replace("ü", "u").replace("i̇", "i");
        return res;
    }

    private boolean isRecipeMatchingQuery(EditorRecipeModel model, String query) {
        if (model == null || query == null || query.trim().isEmpty()) {
            return true;
        }
        
        String cleanQuery = query.trim().toLowerCase(java.util.Locale.ROOT);
        if (cleanQuery.isEmpty()) return true;
        
        if (cleanQuery.startsWith("@")) {
            String modPrefix = cleanQuery.substring(1).trim();
            if (!modPrefix.isEmpty()) {
                String id = model.getId();
                String type = model.getType();
                String mod = id != null && id.contains(":") ? id.substring(0, id.indexOf(':')) : "";
                String normMod = normalizeSearchText(modPrefix);
                
                if ((!mod.isEmpty() && normalizeSearchText(mod).contains(normMod)) ||
                    (id != null && normalizeSearchText(id).contains(normMod)) ||
                    (type != null && normalizeSearchText(type).contains(normMod))) {
                    return true;
                }
                return false;
            }
        }
        
        String[] tokens = cleanQuery.split("\\s+");
        StringBuilder corpus = new StringBuilder();

        if (!searchInInputMode) {
            // Output Side Corpus
            String outItem = model.getOutputItem();
            if (outItem != null && !outItem.isEmpty()) {
                corpus.append(" ").append(outItem);
                if (outItem.contains(":")) corpus.append(" ").append(outItem.substring(outItem.indexOf(':') + 1));
                ItemStack outStack = getItemStackFromId(outItem, 1);
                if (!outStack.isEmpty()) {
                    corpus.append(" ").append(outStack.getHoverName().getString());
                }
            }
            
            String cardTitle = getRecipeCardTitle(model);
            if (cardTitle != null && !cardTitle.isEmpty()) {
                corpus.append(" ").append(cardTitle);
            }
            
            if (model.getSecondaryOutputs() != null) {
                for (String str : model.getSecondaryOutputs()) {
                    if (str != null && !str.trim().isEmpty()) {
                        RecipeOutput ro = RecipeOutput.deserialize(str);
                        if (ro != null && ro.getItem() != null && !ro.getItem().isEmpty()) {
                            corpus.append(" ").append(ro.getItem());
                            if (ro.getItem().contains(":")) corpus.append(" ").append(ro.getItem().substring(ro.getItem().indexOf(':') + 1));
                            net.minecraft.world.item.ItemStack ros = getItemStackFromId(ro.getItem(), 1);
                            if (!ros.isEmpty()) {
                                corpus.append(" ").append(ros.getHoverName().getString());
                            }
                        }
                    }
                }
            }
            if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
                corpus.append(" ").append(model.getOutputFluidId());
                corpus.append(" ").append(MekanismChemicalHelper.formatDisplayName(model.getOutputFluidId()));
            }
            if (model.getOutputFluid2Id() != null && !model.getOutputFluid2Id().isEmpty()) {
                corpus.append(" ").append(model.getOutputFluid2Id());
                corpus.append(" ").append(MekanismChemicalHelper.formatDisplayName(model.getOutputFluid2Id()));
            }
            if (model.getId() != null) {
                corpus.append(" ").append(model.getId());
                if (model.getId().contains(":")) corpus.append(" ").append(model.getId().substring(model.getId().indexOf(':') + 1));
            }
        } else {
            // Input Side Corpus
            if (model.getGrid() != null) {
                for (String slotItem : model.getGrid()) {
                    if (slotItem != null && !slotItem.isEmpty()) {
                        corpus.append(" ").append(slotItem);
                        if (slotItem.contains(":")) corpus.append(" ").append(slotItem.substring(slotItem.indexOf(':') + 1));
                        if (!slotItem.startsWith("#")) {
                            ItemStack inStack = getItemStackFromId(slotItem, 1);
                            if (!inStack.isEmpty()) {
                                corpus.append(" ").append(inStack.getHoverName().getString());
                            }
                        }
                    }
                }
            }
            if (model.getTransitionalItem() != null && !model.getTransitionalItem().isEmpty()) {
                corpus.append(" ").append(model.getTransitionalItem());
                if (model.getTransitionalItem().contains(":")) corpus.append(" ").append(model.getTransitionalItem().substring(model.getTransitionalItem().indexOf(':') + 1));
                ItemStack transStack = getItemStackFromId(model.getTransitionalItem(), 1);
                if (!transStack.isEmpty()) {
                    corpus.append(" ").append(transStack.getHoverName().getString());
                }
            }
            if (model.getFluidId() != null && !model.getFluidId().isEmpty()) {
                corpus.append(" ").append(model.getFluidId());
                corpus.append(" ").append(MekanismChemicalHelper.formatDisplayName(model.getFluidId()));
            }
            if (model.getFluid2Id() != null && !model.getFluid2Id().isEmpty()) {
                corpus.append(" ").append(model.getFluid2Id());
                corpus.append(" ").append(MekanismChemicalHelper.formatDisplayName(model.getFluid2Id()));
            }
            if (model.getSequenceSteps() != null) {
                for (String step : model.getSequenceSteps()) {
                    if (step != null && !step.isEmpty()) {
                        corpus.append(" ").append(step);
                        String[] parts = step.split(":", 2);
                        if (parts.length > 1 && !parts[1].isEmpty()) {
                            String sIng = parts[1];
                            ItemStack sStack = getItemStackFromId(sIng, 1);
                            if (!sStack.isEmpty()) {
                                corpus.append(" ").append(sStack.getHoverName().getString());
                            }
                        }
                    }
                }
            }
            if (model.getId() != null) {
                corpus.append(" ").append(model.getId());
                if (model.getId().contains(":")) corpus.append(" ").append(model.getId().substring(model.getId().indexOf(':') + 1));
            }
        }
        
        // Include type and badge label in both orientations
        if (model.getType() != null) {
            corpus.append(" ").append(model.getType());
        }
        String badge = getBadgeForRecipe(model);
        if (badge != null) {
            corpus.append(" ").append(badge);
        }
        
        String corpusRaw = corpus.toString().toLowerCase(java.util.Locale.ROOT);
        String corpusNormalized = normalizeSearchText(corpusRaw);
        
        for (String token : tokens) {
            if (!token.isEmpty()) {
                String tokenNorm = normalizeSearchText(token);
                if (!corpusRaw.contains(token) && !corpusNormalized.contains(tokenNorm)) {
                    return false;
                }
            }
        }
        return true;
    }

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

    private void switchCategory(String targetCategory) {
        flushPendingSave();
        this.currentCategory = targetCategory;
        this.recipeType = targetCategory;
        this.showAddCategoryMenu = false;
        this.showStepMachineModal = false;
        this.pendingDeleteRecipe = null;
        
        if (furnaceTypeBtn != null) furnaceTypeBtn.setMessage(getFurnaceTypeComponent());
        if (heatRequirementBtn != null) heatRequirementBtn.setMessage(getHeatComponent());
        if (fanModeBtn != null) fanModeBtn.setMessage(getFanModeComponent());

        String currentOutput = !outputSlot.isEmpty() ? BuiltInRegistries.ITEM.getKey(outputSlot.getItem()).toString() : this.outputFluidId;
        populateVariantsForCurrentCategory(currentOutput);
        if (!activeCategoryVariants.isEmpty()) {
            this.currentVariantIndex = 0;
            applyModelToStudio(activeCategoryVariants.get(0));
        } else {
            startNewRecipeTemplateForOutput(targetCategory, currentOutput);
        }

        if ("stonecutting".equalsIgnoreCase(this.recipeType)) {
            updateStonecutterCatalog();
        }

        updateWidgetVisibility();
    }

    private void startNewRecipeTemplateForOutput(String targetCategory, String outputItemId) {
        this.isEditing = true;
        this.recipeType = targetCategory;
        this.currentCategory = targetCategory;
        this.activeCategoryVariants.clear();
        this.currentVariantIndex = 0;
        this.originalRecipeId = "";
        this.currentScriptFile = "";
        this.currentScriptCategory = "";
        updateStudioFileCategoryButtonText();

        if (targetCategory != null && targetCategory.contains("rotary")) {
            this.fanProcessingType = "condensentrating";
        } else if (this.fanProcessingType == null || this.fanProcessingType.contains("condensent")) {
            this.fanProcessingType = "splashing";
        }

        if (shapedToggleButton != null) shapedToggleButton.setMessage(getShapedComponent());
        if (furnaceTypeBtn != null) furnaceTypeBtn.setMessage(getFurnaceTypeComponent());
        if (heatRequirementBtn != null) heatRequirementBtn.setMessage(getHeatComponent());
        if (fanModeBtn != null) fanModeBtn.setMessage(getFanModeComponent());

        for (int i = 0; i < 9; i++) {
            this.gridSlots[i] = ItemStack.EMPTY;
            this.gridRawStrings[i] = "";
        }

        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(targetCategory != null ? targetCategory.toLowerCase() : "");
        if (modHandler != null) {
            modHandler.loadCustomRecipe(null);
        }

        if (inputCountBox != null) inputCountBox.setValue("1");
        if (secondaryCountBox != null) secondaryCountBox.setValue("1");

        String newId = "";
        if (outputItemId != null && !outputItemId.isEmpty()) {
            try {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(outputItemId));
                if (item != null && item != Items.AIR) {
                    this.outputSlot = new ItemStack(item, this.outputCount);
                }
            } catch (Exception ignored) {}
            String sanitized = outputItemId.replace(':', '_');
            newId = "custom:" + sanitized + "_" + targetCategory.replace(':', '_');
            if (recipeIdBox != null) recipeIdBox.setValue(newId);
        } else {
            if (recipeIdBox != null) recipeIdBox.setValue("");
        }

        int defaultTime = "campfire_cooking".equals(targetCategory) ? 600 : 200;
        List<String> emptyGrid = new ArrayList<>();
        for (int i = 0; i < 9; i++) emptyGrid.add("");
        EditorRecipeModel freshModel = new EditorRecipeModel(
            newId, targetCategory, this.isShaped, false, outputItemId, this.outputCount, emptyGrid,
            "", defaultTime, this.experience, this.heatRequirement, new ArrayList<>(), "",
            this.loops, this.outputChance, new ArrayList<>(),
            this.fluidId, this.fluidAmount, this.fluid2Id, this.fluid2Amount,
            this.outputFluidId, this.outputFluidAmount, this.outputFluid2Id, this.outputFluid2Amount,
            this.fanProcessingType, this.energy, this.maxChargeRate
        );
        activeCategoryVariants.add(freshModel);
        this.currentVariantIndex = 0;
        scanAvailableCategoriesForOutput(outputItemId);
        updateWidgetVisibility();
        showStatus(Component.literal("New " + targetCategory + " recipe template created!"), 0xFF00E5FF);
    }

    private void populateVariantsForCurrentCategory(String outputItemId) {
        activeCategoryVariants.clear();
        if (outputItemId == null || outputItemId.isEmpty()) return;
        
        for (EditorRecipeModel r : allGameRecipes) {
            if (((r.getOutputItem() != null && r.getOutputItem().equalsIgnoreCase(outputItemId)) ||
                 (r.getOutputFluidId() != null && r.getOutputFluidId().equalsIgnoreCase(outputItemId)) ||
                 (r.getFluidId() != null && r.getFluidId().equalsIgnoreCase(outputItemId))) &&
                 isRecipeMatchingFilter(r.getType(), currentCategory)) {
                activeCategoryVariants.add(r);
            }
        }
    }

    private void navigateVariant(int dir) {
        if (activeCategoryVariants.isEmpty()) return;
        currentVariantIndex = (currentVariantIndex + dir + activeCategoryVariants.size()) % activeCategoryVariants.size();
        applyModelToStudio(activeCategoryVariants.get(currentVariantIndex));
    }

    private void applyModelToStudio(EditorRecipeModel model) {
        flushPendingSave();
        if (model == null) return;
        
        String effectiveType = (activeFilterType != null && !activeFilterType.isEmpty() && 
                isRecipeMatchingFilter(model.getType(), activeFilterType)) ? activeFilterType : model.getType();
        
        this.recipeType = effectiveType; 
        this.originalRecipeId = model.getOriginalRecipeId() != null ? model.getOriginalRecipeId() : model.getId();
        this.currentScriptFile = model.getScriptFile() != null ? model.getScriptFile() : "";
        this.currentScriptCategory = model.getScriptCategory() != null ? model.getScriptCategory() : "";
        updateStudioFileCategoryButtonText();
        
        if (recipeIdBox != null) {
            recipeIdBox.setValue(model.getId());
            recipeIdBox.setHighlightPos(0);
        }
        
        this.isShaped = model.isShaped();
        if (shapedToggleButton != null) shapedToggleButton.setMessage(getShapedComponent());
        if (furnaceTypeBtn != null) furnaceTypeBtn.setMessage(getFurnaceTypeComponent());
        
        this.heatRequirement = model.getHeatRequirement() != null ? model.getHeatRequirement() : "none";
        if (heatRequirementBtn != null) heatRequirementBtn.setMessage(getHeatComponent());
        
        this.fanProcessingType = model.getFanProcessingType() != null ? model.getFanProcessingType() : "splashing";
        if (fanModeBtn != null) fanModeBtn.setMessage(getFanModeComponent());

        this.energy = model.getEnergy() > 0 ? model.getEnergy() : (recipeType != null && recipeType.contains("energising") ? 50000 : 8000);
        if (energyBox != null) { energyBox.setValue(EnergyHelper.formatEnergy(this.energy)); energyBox.setHighlightPos(0); }

        this.maxChargeRate = model.getMaxChargeRate() > 0 ? model.getMaxChargeRate() : 400;
        if (maxChargeRateBox != null) { maxChargeRateBox.setValue(String.valueOf(this.maxChargeRate)); maxChargeRateBox.setHighlightPos(0); }
        
        this.fluidId = model.getFluidId() != null ? model.getFluidId() : "";
        this.fluidAmount = Math.max(1, Math.min(1000000, (model.getFluidAmount() > 0 ? model.getFluidAmount() : 1000)));
        if (fluidAmountBox != null) { fluidAmountBox.setValue(String.valueOf(this.fluidAmount)); fluidAmountBox.setHighlightPos(0); }
        
        this.fluid2Id = model.getFluid2Id() != null ? model.getFluid2Id() : "";
        this.fluid2Amount = Math.max(1, Math.min(1000000, (model.getFluid2Amount() > 0 ? model.getFluid2Amount() : 1000)));
        if (fluid2AmountBox != null) { fluid2AmountBox.setValue(String.valueOf(this.fluid2Amount)); fluid2AmountBox.setHighlightPos(0); }
        
        this.outputFluidId = model.getOutputFluidId() != null ? model.getOutputFluidId() : "";
        this.outputFluidAmount = Math.max(1, Math.min(1000000, (model.getOutputFluidAmount() > 0 ? model.getOutputFluidAmount() : 1000)));
        if (outputFluidAmountBox != null) { outputFluidAmountBox.setValue(String.valueOf(this.outputFluidAmount)); outputFluidAmountBox.setHighlightPos(0); }
        
        this.outputFluid2Id = model.getOutputFluid2Id() != null ? model.getOutputFluid2Id() : "";
        this.outputFluid2Amount = Math.max(1, Math.min(1000000, (model.getOutputFluid2Amount() > 0 ? model.getOutputFluid2Amount() : 1000)));
        if (outputFluid2AmountBox != null) { outputFluid2AmountBox.setValue(String.valueOf(this.outputFluid2Amount)); outputFluid2AmountBox.setHighlightPos(0); }

        this.outputCount = model.getOutputCount() > 0 ? model.getOutputCount() : 1;
        this.outputChance = model.getOutputChance() > 0 ? model.getOutputChance() : 1.0f;

        // Parse serialized outputs
        this.currentOutputs.clear();
        if (model.getOutputItem() != null && !model.getOutputItem().trim().isEmpty()) {
            this.currentOutputs.add(new RecipeOutput(model.getOutputItem(), this.outputCount, this.outputChance));
        } else {
            this.currentOutputs.add(new RecipeOutput("", 1, 1.0f)); // slot placeholder
        }
        if (model.getSecondaryOutputs() != null) {
            for (String sec : model.getSecondaryOutputs()) {
                if (sec != null && !sec.trim().isEmpty()) {
                    this.currentOutputs.add(RecipeOutput.deserialize(sec));
                }
            }
        }
        int maxOuts = getMaxOutputsForCurrentType();
        while (this.currentOutputs.size() > maxOuts) {
            this.currentOutputs.remove(this.currentOutputs.size() - 1);
        }

        // Sync back primary fields
        RecipeOutput primaryOut = this.currentOutputs.get(0);
        this.outputSlot = !primaryOut.isEmpty() ? getItemStackFromId(primaryOut.getItem(), primaryOut.getCount()) : ItemStack.EMPTY;
        this.outputCount = primaryOut.getCount();
        this.outputChance = primaryOut.getChance();

        // Build the salvage pool from the secondary outputs
        this.salvagePoolOutputs.clear();
        if (model.getSecondaryOutputs() != null) {
            for (String sec : model.getSecondaryOutputs()) {
                if (sec != null && !sec.trim().isEmpty()) {
                    RecipeOutput ro = RecipeOutput.deserialize(sec);
                    if (!ro.isEmpty() || ro.isRandomScrap()) {
                        this.salvagePoolOutputs.add(ro);
                    }
                }
            }
        }
        if (this.salvagePoolOutputs.isEmpty() && this.outputChance < 0.999f) {
            float rem = Math.round((1.0f - this.outputChance) * 100f) / 100f;
            this.salvagePoolOutputs.add(new RecipeOutput("create:andesite_alloy", 1, rem));
        }

        if (countBox != null) {
            countBox.setValue(String.valueOf(this.outputCount));
            countBox.setHighlightPos(0);
        }
        if (chanceBox != null) {
            chanceBox.setValue(String.valueOf(Math.round(this.outputChance * 100f)));
            chanceBox.setHighlightPos(0);
        }
        this.cookingTime = model.getCookingTime() > 0 ? model.getCookingTime() : 100;
        if (durationWidget != null) {
            durationWidget.setValue(this.cookingTime);
        } else if (cookTimeBox != null) {
            cookTimeBox.setValue(String.valueOf(this.cookingTime));
            cookTimeBox.setHighlightPos(0);
        }
        this.experience = model.getExperience();
        if (xpBox != null) {
            xpBox.setValue(String.valueOf(this.experience));
            xpBox.setHighlightPos(0);
        }

        this.loops = model.getLoops();
        if (loopsBox != null) {
            loopsBox.setValue(String.valueOf(this.loops));
            loopsBox.setHighlightPos(0);
        }

        this.transitionalSlot = ItemStack.EMPTY;
        if (model.getTransitionalItem() != null && !model.getTransitionalItem().isEmpty()) {
            this.transitionalSlot = getItemStackFromId(model.getTransitionalItem(), 1);
        }

        // Load raw slot syntax; Farmer's Delight style recipes drop the count prefix and use single items
        String currentType = recipeType != null ? recipeType.toLowerCase() : "";
        boolean isFD = currentType.contains("farmersdelight") || currentType.contains("cooking") || currentType.contains("cutting");

        for (int i = 0; i < 9; i++) {
            gridSlots[i] = ItemStack.EMPTY;
            gridRawStrings[i] = "";
            String rawSlot = model.getSlot(i);
            if (rawSlot != null && !rawSlot.isEmpty()) {
                String sanitizedSlot = rawSlot;
                if (isFD && rawSlot.contains("x ")) {
                    String[] parts = rawSlot.split("x ", 2);
                    sanitizedSlot = parts[1].trim();
                }
                gridRawStrings[i] = sanitizedSlot;
                syncGridSlotFromRawString(i);
                if (isFD && !gridSlots[i].isEmpty()) {
                    gridSlots[i].setCount(1);
                }
            }
        }
        
        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(recipeType != null ? recipeType.toLowerCase() : "");
        if (modHandler != null) {
            modHandler.loadCustomRecipe(model);
        }

        int inCount0 = isFD ? 1 : model.getSlotCount(0);
        if (inputCountBox != null) {
            inputCountBox.setValue(String.valueOf(inCount0 > 0 ? inCount0 : 1));
        }
        if (!gridSlots[0].isEmpty() && inCount0 > 0) {
            gridSlots[0].setCount(inCount0);
        }

        int inCount1 = isFD ? 1 : model.getSlotCount(1);
        boolean isFanType = currentType.contains("splashing") || currentType.contains("fan") || currentType.contains("haunting") || currentType.contains("smoking") || currentType.contains("blasting");
        if (secondaryCountBox != null) {
            secondaryCountBox.setValue(String.valueOf(isFanType ? this.chanceOutputCount : (inCount1 > 0 ? inCount1 : 1)));
        }
        if (!isFanType && !gridSlots[1].isEmpty() && inCount1 > 0) {
            gridSlots[1].setCount(inCount1);
        }

        if ("mekanism:sawing".equalsIgnoreCase(currentType) || "sawing".equalsIgnoreCase(currentType)) {
            if (gridSlots[1].isEmpty() && model.getSecondaryOutputs() != null && !model.getSecondaryOutputs().isEmpty()) {
                String secStr = model.getSecondaryOutputs().get(0);
                RecipeOutput ro = RecipeOutput.deserialize(secStr);
                if (!ro.isEmpty()) {
                    gridRawStrings[1] = (ro.getCount() > 1 ? (ro.getCount() + "x ") : "") + ro.getItem();
                    gridSlots[1] = getItemStackFromId(ro.getItem(), ro.getCount());
                    if (secondaryCountBox != null) {
                        secondaryCountBox.setValue(String.valueOf(ro.getCount()));
                    }
                    this.outputChance = ro.getChance();
                    if (chanceBox != null) {
                        chanceBox.setValue(String.valueOf(ro.getChancePercent()));
                    }
                }
            } else if (!gridSlots[1].isEmpty() && model.getOutputChance() > 0) {
                this.outputChance = model.getOutputChance();
                if (chanceBox != null) {
                    chanceBox.setValue(String.valueOf((int)(this.outputChance * 100)));
                }
            }
        }

        this.sequenceSteps.clear();
        if (model.getSequenceSteps() != null && !model.getSequenceSteps().isEmpty()) {
            this.sequenceSteps.addAll(model.getSequenceSteps());
        } else if (model.isCreateSequencedAssembly()) {
            this.sequenceSteps.add("deploying:create:cogwheel");
            this.sequenceSteps.add("pressing:");
        }
        syncSequenceStepItems();
        updateSequenceMaxScroll();
        updateWidgetVisibility();
    }

    public void syncGridSlotFromRawString(int idx) {
        String raw = gridRawStrings[idx];
        if (raw == null || raw.trim().isEmpty()) {
            gridSlots[idx] = ItemStack.EMPTY;
            return;
        }
        java.util.List<net.minecraft.world.item.ItemStack> resolved = ItemTagHelper.resolveSlotItemStacks(raw);
        if (!resolved.isEmpty()) {
            gridSlots[idx] = resolved.get(0).copy();
        } else {
            gridSlots[idx] = ItemStack.EMPTY;
        }
    }

    public void renderInputSlotItem(net.minecraft.client.gui.GuiGraphics guiGraphics, int slotIdx, int x, int y) {
        String raw = gridRawStrings != null && slotIdx >= 0 && slotIdx < gridRawStrings.length ? gridRawStrings[slotIdx] : null;
        if (raw != null && !raw.trim().isEmpty()) {
            java.util.List<net.minecraft.world.item.ItemStack> stacks = ItemTagHelper.resolveSlotItemStacks(raw);
            if (!stacks.isEmpty()) {
                if (stacks.size() > 1) {
                    // Cycle through the matching stacks, 1200ms per item
                    long now = System.currentTimeMillis();
                    int cycleIdx = (int) ((now / 1200L) % stacks.size());
                    net.minecraft.world.item.ItemStack st = stacks.get(cycleIdx);
                    guiGraphics.renderItem(st, x, y);
                    guiGraphics.renderItemDecorations(font, st, x, y);
                    
                    // Small badge in the top-right corner: "#" for tags, "+" for other multi-item entries
                    boolean isTag = com.vallelia.util.ItemTagHelper.isTag(raw);
                    guiGraphics.pose().pushPose();
                    guiGraphics.pose().translate(x + 10, y + 1, 200f);
                    guiGraphics.pose().scale(0.65f, 0.65f, 1.0f);
                    int badgeColor = isTag ? 0xFF55FFFF : 0xFF55FF55;
                    guiGraphics.drawString(font, isTag ? "#" : "+", 0, 0, badgeColor, true);
                    guiGraphics.pose().popPose();
                } else {
                    net.minecraft.world.item.ItemStack st = stacks.get(0);
                    guiGraphics.renderItem(st, x, y);
                    guiGraphics.renderItemDecorations(font, st, x, y);
                }
                return;
            }
        }
        if (slotIdx >= 0 && slotIdx < gridSlots.length && !gridSlots[slotIdx].isEmpty()) {
            guiGraphics.renderItem(gridSlots[slotIdx], x, y);
            guiGraphics.renderItemDecorations(font, gridSlots[slotIdx], x, y);
        }
    }

    public void updateStonecutterCatalog() {
        stonecutterRecipesForInput.clear();
        String inputId = !gridSlots[0].isEmpty() ? BuiltInRegistries.ITEM.getKey(gridSlots[0].getItem()).toString() : "";
        if (!inputId.isEmpty()) {
            for (EditorRecipeModel r : allGameRecipes) {
                if ("stonecutting".equalsIgnoreCase(r.getType()) && inputId.equalsIgnoreCase(r.getSlot(0))) {
                    stonecutterRecipesForInput.add(r);
                }
            }
        }

        int studioX = leftPos + listWidth + 4;
        int benchW = studioWidth - 8;
        int catW = benchW - 40;
        int cols = Math.max(1, (catW - 4) / 18);
        int totalItems = stonecutterRecipesForInput.size() + 1;
        int rows = (totalItems + cols - 1) / cols;
        int totalHeight = rows * 18 + 4;
        int catH = imageHeight - 70 - 12;
        stonecutterMaxScroll = Math.max(0, totalHeight - catH);
        stonecutterScrollOffset = Mth.clamp(stonecutterScrollOffset, 0, stonecutterMaxScroll);
    }

    public void addNewStonecutterCut() {
        ItemStack carried = minecraft != null && minecraft.player != null ? minecraft.player.containerMenu.getCarried() : ItemStack.EMPTY;
        addNewStonecutterCut(carried);
    }

    public void addNewStonecutterCut(ItemStack stack) {
        if (gridSlots[0].isEmpty()) {
            showStatus(Component.literal("Place an input block in the Input slot first!"), 0xFFFF5555);
            return;
        }
        String inId = BuiltInRegistries.ITEM.getKey(gridSlots[0].getItem()).toString();

        String outItemId = (stack != null && !stack.isEmpty()) ? BuiltInRegistries.ITEM.getKey(stack.getItem()).toString() : "";
        int outCount = (stack != null && !stack.isEmpty()) ? Math.max(1, stack.getCount()) : 1;

        int cutNum = stonecutterRecipesForInput.size() + 1;
        String sanitizedIn = inId.replace(':', '_');
        String outSuffix = !outItemId.isEmpty() ? "_" + outItemId.replace(':', '_') : "_cut_" + cutNum;
        String newId = "custom:" + sanitizedIn + "_to" + outSuffix;

        List<String> emptyGrid = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            emptyGrid.add("");
        }
        emptyGrid.set(0, inId);

        EditorRecipeModel newModel = new EditorRecipeModel(
                newId,
                "stonecutting",
                false,
                false,
                outItemId,
                outCount,
                emptyGrid,
                "",
                0,
                0.0f
        );
        newModel.setScriptFile(currentScriptFile);
        newModel.setScriptCategory(currentScriptCategory);

        stonecutterRecipesForInput.add(newModel);
        allGameRecipes.add(newModel);
        customRecipes.add(newModel);

        if (!outItemId.isEmpty()) {
            NetworkHandler.sendToServer(new SaveRecipePayload(newModel));
            hasUnreloadedChanges = true;
            if (reloadButton != null) {
                reloadButton.setMessage(Component.literal("§e⚡"));
            }
            showStatus(Component.literal("§aAdded stonecutter cut: " + (outCount > 1 ? outCount + "x " : "") + stack.getHoverName().getString() + "!"), 0xFF00FF88);
        } else {
            showStatus(Component.literal("New empty cut slot created! Drag an item from JEI onto it."), 0xFF00E5FF);
        }

        originalRecipeId = "";
        outputSlot = stack != null && !stack.isEmpty() ? stack.copyWithCount(outCount) : ItemStack.EMPTY;
        outputCount = outCount;
        if (recipeIdBox != null) {
            recipeIdBox.setValue(newId);
        }

        updateStonecutterCatalog();
        updateFilteredList();
    }

    public void setStonecutterCutOutput(int index, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        if (index < 0 || index >= stonecutterRecipesForInput.size()) return;

        EditorRecipeModel rModel = stonecutterRecipesForInput.get(index);
        String carriedId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        int count = stack.getCount() > 0 ? stack.getCount() : 1;

        rModel.setOutputItem(carriedId);
        rModel.setOutputCount(count);
        rModel.setScriptFile(currentScriptFile);
        rModel.setScriptCategory(currentScriptCategory);

        NetworkHandler.sendToServer(new SaveRecipePayload(rModel));

        hasUnreloadedChanges = true;
        if (reloadButton != null) {
            reloadButton.setMessage(Component.literal("§e⚡"));
        }

        showStatus(Component.literal("§aCut output set to " + (count > 1 ? count + "x " : "") + stack.getHoverName().getString() + "!"), 0xFF00FF88);

        outputSlot = stack.copyWithCount(count);
        outputCount = count;
        if (recipeIdBox != null) recipeIdBox.setValue(rModel.getId());
        updateStonecutterCatalog();
        updateFilteredList();
    }

    public int getStonecutterCutCount() {
        if (!"stonecutting".equalsIgnoreCase(recipeType)) return 0;

        return stonecutterRecipesForInput.size();
    }

    public int getStonecutterTotalSlots() {
        if (!"stonecutting".equalsIgnoreCase(recipeType)) return 0;

        return stonecutterRecipesForInput.size() + 1;
    }

    public net.minecraft.client.renderer.Rect2i getStonecutterCutSlotArea(int slotIdx) {
        if (!"stonecutting".equalsIgnoreCase(recipeType)) return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
        int studioX = leftPos + listWidth + 4;
        int cardX = studioX + 4;
        int cardY = topPos + 38;
        int benchW = studioWidth - 8;
        int benchH = imageHeight - 70;

        int catX = cardX + 36;
        int catY = cardY + 6;
        int catW = benchW - 40;
        int catH = benchH - 12;
        int cols = Math.max(1, (catW - 4) / 18);
        int totalGridSlots = stonecutterRecipesForInput.size() + 1;

        if (slotIdx < 0 || slotIdx >= totalGridSlots) return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);

        int row = slotIdx / cols;
        int col = slotIdx % cols;

        int sx = catX + 2 + col * 18;
        int sy = catY + 2 + row * 18 - stonecutterScrollOffset;

        if (sy + 18 > catY + 1 && sy < catY + catH - 1 && sx + 18 > catX + 1 && sx < catX + catW - 1) {
            return new net.minecraft.client.renderer.Rect2i(sx, sy, 18, 18);
        }
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }

    private void confirmDelete() {
        if (pendingDeleteRecipe != null) {
            String id = pendingDeleteRecipe.getId();
            NetworkHandler.sendToServer(new DeleteRecipePayload(id));
            showStatus(Component.literal("'" + id + "' deleted!"), 0xFFFF5555);
            allGameRecipes.removeIf(r -> r.getId().equalsIgnoreCase(id));
            customRecipes.removeIf(r -> r.getId().equalsIgnoreCase(id));
            stonecutterRecipesForInput.removeIf(r -> r.getId().equalsIgnoreCase(id));
            filteredRecipes.removeIf(r -> r.getId().equalsIgnoreCase(id));
            pendingDeleteRecipe = null;
            hasUnreloadedChanges = true;
            if (reloadButton != null) reloadButton.setMessage(Component.literal("§e⚡"));
            closeStudio();
            updateFilteredList();
            updateStonecutterCatalog();
            updateWidgetVisibility();
        }
    }

    private void cancelDelete() {
        pendingDeleteRecipe = null;
        updateWidgetVisibility();
    }

    public void closeStudio() {
        isEditing = false;
        isCreatingNew = false;
        showAddCategoryMenu = false;
        showStepMachineModal = false;
        pendingDeleteRecipe = null;
        updateWidgetVisibility();
    }

    public void clearSlots() {
        outputSlot = ItemStack.EMPTY;
        outputCount = 1;
        outputChance = 1.0f;
        currentOutputs.clear();
        currentOutputs.add(new RecipeOutput("", 1, 1.0f));
        chanceOutputSlot = ItemStack.EMPTY;
        chanceOutputCount = 1;
        if (countBox != null) {
            countBox.setValue("1");
        }
        if (inputCountBox != null) {
            inputCountBox.setValue("1");
        }
        if (chanceBox != null) {
            chanceBox.setValue("100");
        }
        if (secondaryCountBox != null) {
            secondaryCountBox.setValue("1");
        }
        transitionalSlot = ItemStack.EMPTY;
        fluidItemSlot = ItemStack.EMPTY;
        fluidId = "";
        fluid2Id = "";
        outputFluidId = "";
        outputFluid2Id = "";
        for (int i = 0; i < 9; i++) {
            gridSlots[i] = ItemStack.EMPTY;
            gridRawStrings[i] = "";
        }
        sequenceSteps.clear();
        syncSequenceStepItems();
        updateSequenceMaxScroll();
        if ("stonecutting".equalsIgnoreCase(recipeType)) {
            updateStonecutterCatalog();
        }
    }

    public void triggerReload() {
        NetworkHandler.sendToServer(new ReloadKubeJSPayload());
        hasUnreloadedChanges = false;
        if (reloadButton != null) {
            reloadButton.setMessage(Component.literal("§7⚡"));
        }
        showStatus(Component.literal("§e⚡ Reloading KubeJS server scripts & recipes..."), 0xFFFFAA00);
    }

    public void deleteRecipe() {
        String id = recipeIdBox != null ? recipeIdBox.getValue().trim() : "";
        if (id.isEmpty()) {
            showStatus(Component.literal("Recipe ID cannot be empty!"), 0xFFFF5555);
            return;
        }
        if (pendingDeleteRecipe == null) { pendingDeleteRecipe = getCurrentEditingModel(); updateWidgetVisibility(); return; }
        NetworkHandler.sendToServer(new DeleteRecipePayload(id));
        hasUnreloadedChanges = true;
        if (reloadButton != null) {
            reloadButton.setMessage(Component.literal("§e⚡"));
        }
        showStatus(Component.literal("§c'" + id + "' removed! (Click ⚡ to reload)"), 0xFFFF6666);
        allGameRecipes.removeIf(r -> r.getId().equalsIgnoreCase(id));
        customRecipes.removeIf(r -> r.getId().equalsIgnoreCase(id));
        stonecutterRecipesForInput.removeIf(r -> r.getId().equalsIgnoreCase(id));
        filteredRecipes.removeIf(r -> r.getId().equalsIgnoreCase(id));
        closeStudio();
        updateFilteredList();
        updateStonecutterCatalog();
        updateWidgetVisibility();
    }

    public void saveRecipe() {
        if (durationWidget != null) {
            cookingTime = durationWidget.getValue();
        } else if (cookTimeBox != null) {
            try {
                cookingTime = Integer.parseInt(cookTimeBox.getValue().trim());
            } catch (Exception ignored) {
            }
        }
        if (currentOutputs.isEmpty()) {
            currentOutputs.add(new RecipeOutput("", 1, 1.0f));
        }
        boolean isMultiOut = isMultiOutputMachine();
        if (!isMultiOut) {
            if (!outputSlot.isEmpty()) {
                String outId = BuiltInRegistries.ITEM.getKey(outputSlot.getItem()).toString();
                currentOutputs.get(0).setItem(outId);
                currentOutputs.get(0).setCount(outputCount);
                currentOutputs.get(0).setChance(outputChance);
            } else {
                currentOutputs.get(0).setItem("");
            }
        }
        RecipeOutput primary = currentOutputs.get(0);
        boolean hasItemOut = !primary.isEmpty();
        boolean hasFluidOut = !outputFluidId.isEmpty() || !outputFluid2Id.isEmpty();
        boolean hasAnyValidOutput = false;
        for (RecipeOutput ro : currentOutputs) {
            if (!ro.isEmpty()) {
                hasAnyValidOutput = true;
                break;
            }
        }
        if (!hasAnyValidOutput && !hasFluidOut) {
            showStatus(Component.literal("Please specify an output item or fluid!"), 0xFFFF5555);
            return;
        }
        IRecipeTypeHandler saveHandler = EditorModuleManager.getHandler(recipeType != null ? recipeType.toLowerCase() : "");
        boolean hasIngredient = false;
        if (saveHandler == null || !saveHandler.hasCustomIngredients()) {
            for (ItemStack stack : gridSlots) {
                if (!stack.isEmpty()) {
                    hasIngredient = true;
                    break;
                }
            }
        } else {
            hasIngredient = true;
        }
        boolean hasFluidIn = !fluidId.isEmpty() || !fluid2Id.isEmpty();
        if (!hasIngredient && !hasFluidIn) {
            showStatus(Component.literal("Please place at least 1 ingredient or fluid on the table!"), 0xFFFF5555);
            return;
        }
        String outputId = hasItemOut ? primary.getItem() : outputFluidId;
        String id = recipeIdBox != null ? recipeIdBox.getValue().trim() : "";
        if (id.isEmpty()) {
            String sanitized = (!outputId.isEmpty() ? outputId : fluidId).replace(':', '_');
            id = "custom:" + sanitized + "_" + recipeType.replace(':', '_');
            if (recipeIdBox != null) {
                recipeIdBox.setValue(id);
            }
        }
        String curType = recipeType != null ? recipeType.toLowerCase() : "";
        boolean isFD = curType.contains("farmersdelight") || curType.contains("cooking") || curType.contains("cutting");
        List<String> grid = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            String raw = gridRawStrings[i];
            int count = !gridSlots[i].isEmpty() ? gridSlots[i].getCount() : 1;
            if (isFD) {
                count = 1;
            } else if (i == 0 && inputCountBox != null) {
                try {
                    count = Integer.parseInt(inputCountBox.getValue().trim());
                } catch (Exception ignored) {}
            } else if (i == 1 && secondaryCountBox != null) {
                boolean isFan = curType.contains("splashing") || curType.contains("fan") || curType.contains("haunting") || curType.contains("smoking") || curType.contains("blasting");
                if (!isFan) {
                    try {
                        count = Integer.parseInt(secondaryCountBox.getValue().trim());
                    } catch (Exception ignored) {}
                }
            }
            if (raw != null && !raw.trim().isEmpty()) {
                String clean = raw.trim();
                if (clean.contains("x ")) {
                    String[] parts = clean.split("x ", 2);
                    clean = parts[1].trim();
                }
                if (!isFD && count > 1) {
                    grid.add(count + "x " + clean);
                } else {
                    grid.add(clean);
                }
            } else if (!gridSlots[i].isEmpty()) {
                String itemId = BuiltInRegistries.ITEM.getKey(gridSlots[i].getItem()).toString();
                if (!isFD && count > 1) {
                    grid.add(count + "x " + itemId);
                } else {
                    grid.add(itemId);
                }
            } else {
                grid.add("");
            }
        }
        if (saveHandler != null && saveHandler.getCustomGrid() != null) {
            grid = saveHandler.getCustomGrid();
        }
        List<String> secOutputs = new ArrayList<>();
        if ("create:sequenced_assembly".equalsIgnoreCase(recipeType) || "sequenced_assembly".equalsIgnoreCase(recipeType)) {
            if (outputChance < 0.999f) {
                for (RecipeOutput ro : salvagePoolOutputs) {
                    if (!ro.isEmpty() || ro.isRandomScrap()) {
                        secOutputs.add(ro.serialize());
                    }
                }
            }
        } else if ("mekanism:sawing".equalsIgnoreCase(recipeType) || "sawing".equalsIgnoreCase(recipeType)) {
            if (!gridSlots[1].isEmpty()) {
                String secId = BuiltInRegistries.ITEM.getKey(gridSlots[1].getItem()).toString();
                int secCnt = gridSlots[1].getCount();
                float secChance = outputChance > 0.0f ? outputChance : 1.0f;
                RecipeOutput ro = new RecipeOutput(secId, secCnt, secChance);
                secOutputs.add(ro.serialize());
            }
        } else if (isMultiOut) {
            for (int i = 1; i < currentOutputs.size(); i++) {
                RecipeOutput ro = currentOutputs.get(i);
                if (!ro.isEmpty()) {
                    secOutputs.add(ro.serialize());
                }
            }
        }
        String transId = !transitionalSlot.isEmpty() ? BuiltInRegistries.ITEM.getKey(transitionalSlot.getItem()).toString() : grid.get(0);
        if (saveHandler instanceof FarmersDelightCuttingHandler fdc) {
            transId = fdc.getToolRawString();
        } else if (saveHandler instanceof FarmersDelightCookingPotHandler fdp) {
            transId = fdp.getContainerRawString();
        }
        EditorRecipeModel model = new EditorRecipeModel(
                id,
                recipeType,
                isShaped,
                false,
                hasItemOut ? primary.getItem() : "",
                primary.getCount(),
                grid,
                originalRecipeId,
                cookingTime,
                experience,
                heatRequirement,
                secOutputs,
                transId,
                loops,
                primary.getChance(),
                sequenceSteps,
                fluidId,
                fluidAmount,
                fluid2Id,
                fluid2Amount,
                outputFluidId,
                outputFluidAmount,
                outputFluid2Id,
                outputFluid2Amount,
                fanProcessingType,
                energy,
                maxChargeRate
        );
        model.setScriptFile(currentScriptFile);
        model.setScriptCategory(currentScriptCategory);

        NetworkHandler.sendToServer(new SaveRecipePayload(model));
        hasUnreloadedChanges = true;
        if (reloadButton != null) {
            reloadButton.setMessage(Component.literal("§e⚡"));
        }
        showStatus(Component.literal("§a'" + id + "' saved to file! (Click ⚡ to reload)"), 0xFF00FF88);
    }

    public void showStatus(Component msg, int color) {
        this.statusMessage = msg;
        this.statusColor = color;
        this.statusTime = System.currentTimeMillis();
    }

    public String getFanProcessingType() {
        return fanProcessingType != null ? fanProcessingType : (recipeType != null && recipeType.contains("rotary") ? "condensentrating" : "splashing");
    }

    public void setFanProcessingType(String type) {
        this.fanProcessingType = type;
        if (this.fanModeBtn != null) {
            this.fanModeBtn.setMessage(getFanModeComponent());
        }
        updateWidgetVisibility();
    }

    // Draws the window frame, the recipe list and either the studio or the empty state
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        renderModernWindow(guiGraphics);
        renderRecipeList(guiGraphics, mouseX, mouseY);
        if (isEditing)
            renderStudio(guiGraphics, mouseX, mouseY);
        else
            renderEmptyState(guiGraphics);
    }

    // renderLabels is intentionally empty
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Highlight Active Tab Button Visually
        net.minecraft.client.gui.components.Button activeTab = null;
        if (showCategoryTree && !showCustomOnly) {
            activeTab = this.tabCategoriesBtn;
        } else if (!showCategoryTree && !showCustomOnly) {
            activeTab = this.tabAllButton;
        } else if (showCustomOnly) {
            activeTab = this.tabCustomButton;
        }

        if (activeTab != null) {
            int tx = activeTab.getX();
            int ty = activeTab.getY();
            int tw = activeTab.getWidth();
            int th = activeTab.getHeight();
            // Accent underline
            guiGraphics.fill(tx + 2, ty + th - 2, tx + tw - 2, ty + th, 0xFF38BDF8); // #38BDF8 Cyan active accent
            guiGraphics.renderOutline(tx, ty, tw, th, 0xFF2563EB); // #2563EB Crisp outer highlight
        }

        if (isEditing && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal
                && !showChemicalPickerModal) {
            renderCategoryBlockIcons(guiGraphics);
        }

        if (isEditing && showAddCategoryMenu && pendingDeleteRecipe == null) {
            renderAddCategoryMenu(guiGraphics, mouseX, mouseY);
        }
        if (isEditing && showStepMachineModal && pendingDeleteRecipe == null && !showAddCategoryMenu) {
            renderStepMachineModal(guiGraphics, mouseX, mouseY);
        }
        if (isEditing && showChemicalPickerModal && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal) {
            renderChemicalPickerModal(guiGraphics, mouseX, mouseY);
        }
        if (isEditing && showOutputModal && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal && !showChemicalPickerModal) {
            renderOutputModal(guiGraphics, mouseX, mouseY);
        }
        if (isEditing && showSalvagePoolModal && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal) {
            renderSalvagePoolModal(guiGraphics, mouseX, mouseY);
        }
        if (pendingDeleteRecipe != null) {
            renderDeleteModal(guiGraphics, mouseX, mouseY, partialTick);
        }

        // Status feedback
        if (statusMessage != null && System.currentTimeMillis() - statusTime < 3500
                && pendingDeleteRecipe == null && !showAddCategoryMenu && !showStepMachineModal) {
            int msgW = font.width(statusMessage);
            int msgX = leftPos + listWidth + (studioWidth - msgW) / 2;
            int msgY = topPos + imageHeight - 46;
            guiGraphics.fill(msgX - 8, msgY - 4, msgX + msgW + 8, msgY + 14, 0xF0101018);
            guiGraphics.renderOutline(msgX - 8, msgY - 4, msgW + 16, 18, statusColor);
            guiGraphics.drawString(font, statusMessage, msgX, msgY, statusColor);
        }

        // Render new UI modals
        if (reloadPromptModal != null) {
            reloadPromptModal.render(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }
        if (newFileModal != null) {
            newFileModal.render(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }
        if (newCategoryModal != null) {
            newCategoryModal.render(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }
        if (moveToCategoryModal != null) {
            moveToCategoryModal.render(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }
        if (ingredientConfigModal != null) {
            ingredientConfigModal.render(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }
        
        // Render KubeJS Drag Ghost
        if (isDraggingKjsRecipe && draggedKjsRecipe != null) {
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(0, 0, 700);
            int ghostW = 90;
            int ghostH = 22;
            int ghostX = mouseX - ghostW / 2;
            int ghostY = mouseY - ghostH / 2;
            // draw ghost card
            guiGraphics.fill(ghostX, ghostY, ghostX + ghostW, ghostY + ghostH, 0xD0243048); // dark background
            guiGraphics.renderOutline(ghostX, ghostY, ghostW, ghostH, 0xFF00E5FF); // cyan border
            ItemStack ghostStack = getItemStackFromId(draggedKjsRecipe.getOutputItem(), draggedKjsRecipe.getOutputCount());
            if (!ghostStack.isEmpty()) {
                guiGraphics.renderItem(ghostStack, ghostX + 3, ghostY + 3);
            }
            String gTitle = getRecipeCardTitle(draggedKjsRecipe);
            if (gTitle.length() > 10) gTitle = gTitle.substring(0, 8) + "..";
            guiGraphics.drawString(font, gTitle, ghostX + 22, ghostY + 7, 0xFFFFFFFF);
            guiGraphics.pose().popPose();
        }

        renderTooltips(guiGraphics, mouseX, mouseY);
    }

    private void renderChemicalPickerModal(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int studioX = leftPos + listWidth + 4;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 500);

        // Semi-transparent overlay
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xDD090A10);

        int menuW = 196;
        int menuH = 180;
        int menuX = studioX + (studioWidth - menuW) / 2;
        int menuY = topPos + (imageHeight - menuH) / 2;

        guiGraphics.fill(menuX, menuY, menuX + menuW, menuY + menuH, 0xF012141E);
        guiGraphics.renderOutline(menuX, menuY, menuW, menuH, 0xFF00E5FF); // cyan

        String kindTitle = "Select " + (chemicalPickerTankType != null ? chemicalPickerTankType.getLabel() : "Chemical");
        guiGraphics.drawString(font, "§b§l" + kindTitle, menuX + 8, menuY + 6, 0xFFFFFFFF);

        // Close button hover
        boolean closeHover = mouseX >= menuX + menuW - 16 && mouseX < menuX + menuW - 4
                && mouseY >= menuY + 4 && mouseY < menuY + 16;
        guiGraphics.drawString(font, closeHover ? "§f✕" : "§7✕", menuX + menuW - 14, menuY + 6, 0xFFFFFFFF);

        // Chemical list
        int listX = menuX + 6;
        int listY = menuY + 36;
        int listW = menuW - 12;
        int listH = menuH - 42;

        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF141620);
        guiGraphics.renderOutline(listX, listY, listW, listH, 0xFF2A2D3C); // dark border

        // Filtering
        List<com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData> allChems = com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getAllChemicalsAndFluids();
        String query = chemicalPickerSearchBox != null ? chemicalPickerSearchBox.getValue().trim().toLowerCase() : "";
        List<com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData> filtered = new java.util.ArrayList<>();
        for (com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData c : allChems) {
            if (query.isEmpty() || c.id().toLowerCase().contains(query) || c.displayName().toLowerCase().contains(query)) {
                filtered.add(c);
            }
        }

        // Ensure scroll values match dynamic list limits (22 pixels per item)
        int totalHeight = filtered.size() * 22;
        chemicalPickerMaxScroll = Math.max(0, totalHeight - listH);
        chemicalPickerScrollOffset = Mth.clamp(chemicalPickerScrollOffset, 0, chemicalPickerMaxScroll);

        guiGraphics.enableScissor(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);
        for (int i = 0; i < filtered.size(); i++) {
            com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData c = filtered.get(i);
            int itemY = listY + 2 + i * 22 - chemicalPickerScrollOffset;
            if (itemY + 20 < listY || itemY > listY + listH) continue;

            boolean hovered = mouseX >= listX && mouseX < listX + listW
                    && mouseY >= listY && mouseY < listY + listH
                    && mouseY >= itemY && mouseY < itemY + 20;

            int bg = hovered ? 0xFF2A2E42 : 0xFF181A24;
            int border = hovered ? 0xFF00E5FF : 0xFF2C3040;
            guiGraphics.fill(listX + 2, itemY, listX + listW - (chemicalPickerMaxScroll > 0 ? 8 : 4), itemY + 20, bg);
            guiGraphics.renderOutline(listX + 2, itemY, listW - (chemicalPickerMaxScroll > 0 ? 8 : 4), 20, border);

            // Color box
            guiGraphics.fill(listX + 5, itemY + 3, listX + 17, itemY + 17, c.color() | 0xFF000000);
            guiGraphics.renderOutline(listX + 5, itemY + 3, 12, 14, 0xFFFFFFFF);

            // Label name
            guiGraphics.drawString(font, "§f" + c.displayName(), listX + 22, itemY + 2, hovered ? 0xFFFFFFFF : 0xFFe0e0e0);

            // Resource ID sub-line (dimmed and abbreviated if needed)
            String subId = c.id();
            if (subId.length() > 22) subId = subId.substring(0, 20) + "..";
            guiGraphics.drawString(font, "§8" + subId, listX + 22, itemY + 11, 0xFF888899);
        }
        guiGraphics.disableScissor();

        guiGraphics.pose().popPose();
    }

    //────────────────────────────────────────
    // OUTPUT MODAL RENDERING
    //────────────────────────────────────────

    private void renderOutputModal(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int studioX = this.leftPos + listWidth + 4;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0F, 0.0F, 500.0F);

        guiGraphics.fill(this.leftPos, this.topPos,
                this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xDD090A10);

        int menuW = 250;
        int menuH = 220;
        int menuX = this.leftPos + (this.imageWidth - menuW) / 2;
        int menuY = this.topPos + (this.imageHeight - menuH) / 2;

        // Background modal
        guiGraphics.fill(menuX, menuY, menuX + menuW, menuY + menuH, 0xF012141E);
        guiGraphics.renderOutline(menuX, menuY, menuW, menuH, 0xFF00E5FF);

        // ── Title ──────────────────────────────────
        int maxOutputs = getMaxOutputsForCurrentType();
        guiGraphics.drawString(font, "§e§lRecipe Outputs", menuX + 8, menuY + 6, 0xFFFFFFFF);
        guiGraphics.drawString(font, "§7(" + currentOutputs.size() + "/" + maxOutputs + " items)",
                menuX + 96, menuY + 6, 0xFFAAAAAA);
        // Close button
        boolean closeHover = mouseX >= menuX + menuW - 16 && mouseX < menuX + menuW - 4
                && mouseY >= menuY + 4 && mouseY < menuY + 16;
        guiGraphics.drawString(font, closeHover ? "§f✕" : "§7✕", menuX + menuW - 14, menuY + 6, 0xFFFFFFFF);

        // ── Item Outputs List ──────────────────────
        boolean hasFluid = hasFluidOutputSupport();
        int listX = menuX + 6;
        int listY = menuY + 20;
        int listW = menuW - 12;
        int listH = hasFluid ? 112 : 166;
        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF141620);
        guiGraphics.renderOutline(listX, listY, listW, listH, 0xFF2A2D3C);

        int totalHeight = currentOutputs.size() * 26 + 4;
        int maxScroll = Math.max(0, totalHeight - listH);
        outputModalScrollOffset = Mth.clamp(outputModalScrollOffset, 0, maxScroll);

        guiGraphics.enableScissor(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

        for (int i = 0; i < currentOutputs.size(); i++) {
            RecipeOutput ro = currentOutputs.get(i);
            int rowY = listY + 2 + i * 26 - outputModalScrollOffset;
            if (rowY + 24 < listY || rowY > listY + listH) continue;

            boolean rowHover = mouseX >= listX + 2 && mouseX < listX + listW - 2
                    && mouseY >= rowY && mouseY < rowY + 24;
            int bg = rowHover ? 0xFF242838 : 0xFF1A1C28;
            int border = rowHover ? 0xFF00E5FF : 0xFF2D3244;
            guiGraphics.fill(listX + 2, rowY, listX + listW - 4, rowY + 24, bg);
            guiGraphics.renderOutline(listX + 2, rowY, listW - 6, 24, border);

            // Slot item preview
            int slotX = listX + 4;
            int slotY = rowY + 3;
            boolean slotHover = mouseX >= slotX && mouseX < slotX + 18
                    && mouseY >= slotY && mouseY < slotY + 18;
            guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 18, slotHover ? 0xFF3D4B66 : 0xFF12131A);
            guiGraphics.renderOutline(slotX, slotY, 18, 18, slotHover ? 0xFF00E5FF : 0xFF4A4A62);

            boolean isSeq = (recipeType != null) && (recipeType.contains("sequenced") || "sequenced_assembly".equals(recipeType));
            ItemStack stack = ro.isEmpty() || ro.isRandomScrap() ? ItemStack.EMPTY
                    : getItemStackFromId(ro.getItem(), ro.getCount());
            if (ro.isRandomScrap()) {
                guiGraphics.drawString(font, "§e🎲", slotX + 3, slotY + 5, 0xFFFFAA00);
            } else if (!stack.isEmpty()) {
                guiGraphics.renderItem(stack, slotX + 1, slotY + 1);
            } else {
                guiGraphics.drawCenteredString(font, "§8+", slotX + 9, slotY + 5, 0xFF666677);
            }

            // Count -
            int countMinusX = listX + 24;
            int countMinusY = rowY + 5;
            boolean countMinusHover = mouseX >= countMinusX && mouseX < countMinusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(countMinusX, countMinusY, countMinusX + 10, countMinusY + 14,
                    countMinusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(countMinusX, countMinusY, 10, 14, countMinusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "-", countMinusX + 5, countMinusY + 3, 0xFFFFFFFF);

            // Count value
            int countBoxX = listX + 35;
            int countBoxW = 20;
            boolean countBoxHover = mouseX >= countBoxX && mouseX < countBoxX + countBoxW
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(countBoxX, countMinusY, countBoxX + countBoxW, countMinusY + 14,
                    countBoxHover ? 0xFF202638 : 0xFF141622);
            guiGraphics.renderOutline(countBoxX, countMinusY, countBoxW, 14,
                    countBoxHover ? 0xFF00E5FF : 0xFF2E3548);
            guiGraphics.drawCenteredString(font, "§e" + ro.getCount(), countBoxX + countBoxW / 2, countMinusY + 3, 0xFFFFFF55);

            // Count +
            int countPlusX = listX + 56;
            boolean countPlusHover = mouseX >= countPlusX && mouseX < countPlusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(countPlusX, countMinusY, countPlusX + 10, countMinusY + 14,
                    countPlusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(countPlusX, countMinusY, 10, 14, countPlusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "+", countPlusX + 5, countMinusY + 3, 0xFFFFFFFF);

            // Chance -
            int chMinusX = listX + 68;
            boolean chMinusHover = mouseX >= chMinusX && mouseX < chMinusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(chMinusX, countMinusY, chMinusX + 10, countMinusY + 14,
                    chMinusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(chMinusX, countMinusY, 10, 14, chMinusHover ? 0xFFFFAA00 : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "-", chMinusX + 5, countMinusY + 3, 0xFFFFFFFF);

            // Chance value
            int chBoxX = listX + 79;
            int chBoxW = 24;
            boolean chBoxHover = mouseX >= chBoxX && mouseX < chBoxX + chBoxW
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(chBoxX, countMinusY, chBoxX + chBoxW, countMinusY + 14,
                    chBoxHover ? 0xFF202638 : 0xFF141622);
            guiGraphics.renderOutline(chBoxX, countMinusY, chBoxW, 14,
                    chBoxHover ? 0xFFFFAA00 : 0xFF2E3548);
            guiGraphics.drawCenteredString(font, "§6" + ro.getChancePercent(), chBoxX + chBoxW / 2, countMinusY + 3, 0xFFFFAA00);
            guiGraphics.drawString(font, "§7%", listX + 104, countMinusY + 3, 0xFFAAAAAA);

            // Chance +
            int chPlusX = listX + 112;
            boolean chPlusHover = mouseX >= chPlusX && mouseX < chPlusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(chPlusX, countMinusY, chPlusX + 10, countMinusY + 14,
                    chPlusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(chPlusX, countMinusY, 10, 14, chPlusHover ? 0xFFFFAA00 : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "+", chPlusX + 5, countMinusY + 3, 0xFFFFFFFF);

            int nameX = listX + 124;
            if (isSeq && (ro.isEmpty() || ro.isRandomScrap())) {
                int randBtnW = 66;
                boolean randHover = mouseX >= nameX && mouseX < nameX + randBtnW
                        && mouseY >= countMinusY && mouseY < countMinusY + 14;
                guiGraphics.fill(nameX, countMinusY, nameX + randBtnW, countMinusY + 14,
                        ro.isRandomScrap() ? (randHover ? 0xFF5C4620 : 0xFF3D2F15) : (randHover ? 0xFF353A4C : 0xFF202430));
                guiGraphics.renderOutline(nameX, countMinusY, randBtnW, 14,
                        ro.isRandomScrap() ? 0xFFFFAA00 : 0xFF3D4456);
                guiGraphics.drawCenteredString(font, ro.isRandomScrap() ? "§6🎲 Scrap" : "§7🎲 Random",
                        nameX + randBtnW / 2, countMinusY + 3, ro.isRandomScrap() ? 0xFFFFAA00 : 0xFFAAAAAA);
            } else {
                String name = ro.isRandomScrap() ? "🎲 Random Scrap" : (!stack.isEmpty() ? stack.getHoverName().getString() : (!ro.isEmpty() ? ro.getItem() : "Empty Slot"));
                int maxNameW = listW - (nameX - listX) - 18;
                if (font.width(name) > maxNameW) {
                    name = font.plainSubstrByWidth(name, Math.max(0, maxNameW - 6)) + "..";
                }
                guiGraphics.drawString(font, ro.isRandomScrap() ? "§6" + name : (!ro.isEmpty() ? "§f" + name : "§8Empty Slot"),
                        nameX, countMinusY + 3, ro.isRandomScrap() ? 0xFFFFAA00 : (!ro.isEmpty() ? 0xFFFFFFFF : 0xFF888899));
            }

            // Button delete
            if (currentOutputs.size() > 1) {
                int delX = listX + listW - 16;
                int delY = countMinusY;
                boolean delHover = mouseX >= delX && mouseX < delX + 12
                        && mouseY >= delY && mouseY < delY + 14;
                guiGraphics.fill(delX, delY, delX + 12, delY + 14,
                        delHover ? 0xFF662222 : 0xFF331818);
                guiGraphics.renderOutline(delX, delY, 12, 14,
                        delHover ? 0xFFFF4444 : 0xFF663333);
                guiGraphics.drawCenteredString(font, "§c✕", delX + 6, delY + 3, 0xFFFF5555);
            }
        }

        guiGraphics.disableScissor();

        // ── Fluid Output Section ───────────────────────
        if (hasFluid) {
            int fluidSecY = menuY + 138;
            guiGraphics.drawString(font, "§b§lFluid Outputs", menuX + 8, fluidSecY, 0xFF33CCFF);

            // Fluid Output 1
            int f1X = menuX + 8;
            int f1Y = fluidSecY + 12;
            boolean f1Hover = mouseX >= f1X && mouseX < f1X + 18 && mouseY >= f1Y && mouseY < f1Y + 18;
            guiGraphics.fill(f1X, f1Y, f1X + 18, f1Y + 18, f1Hover ? 0xFF2A3D55 : 0xFF141822);
            guiGraphics.renderOutline(f1X, f1Y, 18, 18, f1Hover ? 0xFF00E5FF : 0xFF3399FF);
            if (!outputFluidId.isEmpty()) {
                renderFluidInSlot(guiGraphics, f1X + 1, f1Y + 1, 16, 16, outputFluidId);
            } else {
                guiGraphics.drawString(font, "§aO1", f1X + 2, f1Y + 5, 0xFF55FF99);
            }
            int f1MinusX = f1X + 22;
            boolean f1MinusHover = mouseX >= f1MinusX && mouseX < f1MinusX + 10 && mouseY >= f1Y + 2 && mouseY < f1Y + 16;
            guiGraphics.fill(f1MinusX, f1Y + 2, f1MinusX + 10, f1Y + 16, f1MinusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(f1MinusX, f1Y + 2, 10, 14, f1MinusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "-", f1MinusX + 5, f1Y + 5, 0xFFFFFFFF);
            String f1AmtStr = (outputFluidAmount > 0 ? outputFluidAmount : 1000) + " mb";
            guiGraphics.drawCenteredString(font, "§b" + f1AmtStr, f1MinusX + 28, f1Y + 5, 0xFF33CCFF);
            int f1PlusX = f1MinusX + 48;
            boolean f1PlusHover = mouseX >= f1PlusX && mouseX < f1PlusX + 10 && mouseY >= f1Y + 2 && mouseY < f1Y + 16;
            guiGraphics.fill(f1PlusX, f1Y + 2, f1PlusX + 10, f1Y + 16, f1PlusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(f1PlusX, f1Y + 2, 10, 14, f1PlusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "+", f1PlusX + 5, f1Y + 5, 0xFFFFFFFF);
            if (!outputFluidId.isEmpty()) {
                int f1DelX = f1PlusX + 13;
                boolean f1DelHover = mouseX >= f1DelX && mouseX < f1DelX + 10 && mouseY >= f1Y + 2 && mouseY < f1Y + 16;
                guiGraphics.fill(f1DelX, f1Y + 2, f1DelX + 10, f1Y + 16, f1DelHover ? 0xFF662222 : 0xFF331818);
                guiGraphics.renderOutline(f1DelX, f1Y + 2, 10, 14, f1DelHover ? 0xFFFF4444 : 0xFF663333);
                guiGraphics.drawCenteredString(font, "§c✕", f1DelX + 5, f1Y + 5, 0xFFFF5555);
            }

            // Fluid Output 2
            int f2X = menuX + 124;
            int f2Y = fluidSecY + 12;
            boolean f2Hover = mouseX >= f2X && mouseX < f2X + 18 && mouseY >= f2Y && mouseY < f2Y + 18;
            guiGraphics.fill(f2X, f2Y, f2X + 18, f2Y + 18, f2Hover ? 0xFF2A3D55 : 0xFF141822);
            guiGraphics.renderOutline(f2X, f2Y, 18, 18, f2Hover ? 0xFF00E5FF : 0xFF3399FF);
            if (!outputFluid2Id.isEmpty()) {
                renderFluidInSlot(guiGraphics, f2X + 1, f2Y + 1, 16, 16, outputFluid2Id);
            } else {
                guiGraphics.drawString(font, "§aO2", f2X + 2, f2Y + 5, 0xFF55FF99);
            }
            int f2MinusX = f2X + 22;
            boolean f2MinusHover = mouseX >= f2MinusX && mouseX < f2MinusX + 10 && mouseY >= f2Y + 2 && mouseY < f2Y + 16;
            guiGraphics.fill(f2MinusX, f2Y + 2, f2MinusX + 10, f2Y + 16, f2MinusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(f2MinusX, f2Y + 2, 10, 14, f2MinusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "-", f2MinusX + 5, f2Y + 5, 0xFFFFFFFF);
            String f2AmtStr = (outputFluid2Amount > 0 ? outputFluid2Amount : 1000) + " mb";
            guiGraphics.drawCenteredString(font, "§b" + f2AmtStr, f2MinusX + 28, f2Y + 5, 0xFF33CCFF);
            int f2PlusX = f2MinusX + 48;
            boolean f2PlusHover = mouseX >= f2PlusX && mouseX < f2PlusX + 10 && mouseY >= f2Y + 2 && mouseY < f2Y + 16;
            guiGraphics.fill(f2PlusX, f2Y + 2, f2PlusX + 10, f2Y + 16, f2PlusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(f2PlusX, f2Y + 2, 10, 14, f2PlusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "+", f2PlusX + 5, f2Y + 5, 0xFFFFFFFF);
            if (!outputFluid2Id.isEmpty()) {
                int f2DelX = f2PlusX + 13;
                boolean f2DelHover = mouseX >= f2DelX && mouseX < f2DelX + 10 && mouseY >= f2Y + 2 && mouseY < f2Y + 16;
                guiGraphics.fill(f2DelX, f2Y + 2, f2DelX + 10, f2Y + 16, f2DelHover ? 0xFF662222 : 0xFF331818);
                guiGraphics.renderOutline(f2DelX, f2Y + 2, 10, 14, f2DelHover ? 0xFFFF4444 : 0xFF663333);
                guiGraphics.drawCenteredString(font, "§c✕", f2DelX + 5, f2Y + 5, 0xFFFF5555);
            }
        }

        // ── Add Output button ──────────────────────
        int addBtnX = menuX + 6;
        int addBtnY = menuY + menuH - 24;
        int addBtnW = 100;
        int addBtnH = 18;
        boolean canAdd = currentOutputs.size() < maxOutputs;
        boolean addHover = canAdd && mouseX >= addBtnX && mouseX < addBtnX + addBtnW
                && mouseY >= addBtnY && mouseY < addBtnY + addBtnH;
        guiGraphics.fill(addBtnX, addBtnY, addBtnX + addBtnW, addBtnY + addBtnH,
                canAdd ? (addHover ? 0xFF2E4868 : 0xFF1C2C40) : 0xFF161820);
        guiGraphics.renderOutline(addBtnX, addBtnY, addBtnW, addBtnH,
                canAdd ? (addHover ? 0xFF00E5FF : 0xFF2A4868) : 0xFF222530);
        guiGraphics.drawCenteredString(font,
                canAdd ? "§a+ Add Output" : "§8Max " + maxOutputs + " Outputs",
                addBtnX + addBtnW / 2, addBtnY + 5,
                canAdd ? 0xFF00FF88 : 0xFF666677);

        // ── Done button ────────────────────────────
        int doneBtnX = menuX + menuW - 64;
        int doneBtnY = menuY + menuH - 24;
        int doneBtnW = 58;
        int doneBtnH = 18;
        boolean doneHover = mouseX >= doneBtnX && mouseX < doneBtnX + doneBtnW
                && mouseY >= doneBtnY && mouseY < doneBtnY + doneBtnH;
        guiGraphics.fill(doneBtnX, doneBtnY, doneBtnX + doneBtnW, doneBtnY + doneBtnH,
                doneHover ? 0xFF285538 : 0xFF1A3824);
        guiGraphics.renderOutline(doneBtnX, doneBtnY, doneBtnW, doneBtnH,
                doneHover ? 0xFF00FF88 : 0xFF28603A);
        guiGraphics.drawCenteredString(font, "§a✔ Done",
                doneBtnX + doneBtnW / 2, doneBtnY + 5, 0xFF00FF88);

        guiGraphics.pose().popPose();
    }

    // -----------------------------------------------------------------------
    // Mouse Interactions in Modal
    // -----------------------------------------------------------------------

    private boolean handleOutputModalClick(double mouseX, double mouseY, int button) {
        int studioX = leftPos + listWidth + 4;
        int menuW = 250;
        int menuH = 220;
        int menuX = leftPos + (imageWidth - menuW) / 2;
        int menuY = topPos + (imageHeight - menuH) / 2;

        boolean isSeqMode = (recipeType != null &&
                (recipeType.contains("sequenced") || "sequenced_assembly".equals(recipeType)));

        // 1. Close Button (X)
        if (mouseX >= menuX + menuW - 18 && mouseX < menuX + menuW - 2 &&
                mouseY >= menuY + 4 && mouseY < menuY + 20) {
            showOutputModal = false;
            syncPrimaryOutputSlot();
            updateWidgetVisibility();
            return true;
        }

        // 2. Add Output Slot Button
        int addBtnX = menuX + 6;
        int addBtnY = menuY + menuH - 24;
        int addBtnW = 100;
        int addBtnH = 18;
        if (mouseX >= addBtnX && mouseX < addBtnX + addBtnW && mouseY >= addBtnY && mouseY < addBtnY + addBtnH) {
            int maxAllowed = getMaxOutputsForCurrentType();
            if (currentOutputs.size() < maxAllowed) {
                currentOutputs.add(new RecipeOutput("", 1, 1.0f));
                syncOutputModalBoxes();
                showStatus(Component.literal("Output slot " + currentOutputs.size() + " added!"), 0xFF00FF88);
            } else {
                showStatus(Component.literal("This recipe type supports at most " + maxAllowed + " outputs!"), 0xFFFF5555);
            }
            return true;
        }

        // 3. Done Button
        int doneBtnX = menuX + menuW - 64;
        int doneBtnY = menuY + menuH - 24;
        int doneBtnW = 58;
        int doneBtnH = 18;
        if (mouseX >= doneBtnX && mouseX < doneBtnX + doneBtnW && mouseY >= doneBtnY && mouseY < doneBtnY + doneBtnH) {
            showOutputModal = false;
            syncPrimaryOutputSlot();
            updateWidgetVisibility();
            return true;
        }

        // 4. Output Slots List
        boolean hasFluid = hasFluidOutputSupport();
        int listX = menuX + 6;
        int listY = menuY + 20;
        int listW = menuW - 12;
        int listH = hasFluid ? 112 : 166;
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            for (int i = 0; i < currentOutputs.size(); i++) {
                RecipeOutput ro = currentOutputs.get(i);
                int rowY = listY + 2 + i * 26 - outputModalScrollOffset;
                if (rowY + 24 < listY || rowY > listY + listH) continue;

                // Slot selection
                int slotX = listX + 4;
                int slotY = rowY + 3;
                if (mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18) {
                    if (button == 2) {
                        // Middle-click: open recipes for the item in output slot
                        if (!ro.isEmpty()) {
                            net.minecraft.world.item.ItemStack stack = getItemStackFromId(ro.getItem(), ro.getCount());
                            openRecipeForStack(stack);
                            return true;
                        }
                    } else if (button == 1) {
                        ro.setItem("");
                        syncPrimaryOutputSlot();
                        showStatus(Component.literal("Slot " + (i + 1) + " cleared!"), 0xFFFF6666);
                        return true;
                    } else if (button == 0) {
                        // Use carried item
                        ItemStack carried = (minecraft != null && minecraft.player != null) ? minecraft.player.containerMenu.getCarried() : ItemStack.EMPTY;
                        if (!carried.isEmpty()) {
                            String id = BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
                            ro.setItem(id);
                            ro.setCount(carried.getCount() > 0 ? carried.getCount() : ro.getCount());
                            syncPrimaryOutputSlot();
                            showStatus(Component.literal("Slot " + (i + 1) + " set to " + carried.getHoverName().getString()), 0xFF00FF88);
                            return true;
                        }
                    }
                }

                // Count - (shift = 10)
                int countMinusX = listX + 24;
                int countMinusY = rowY + 5;
                if (mouseX >= countMinusX && mouseX < countMinusX + 10 && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 10 : 1;
                    ro.setCount(Math.max(1, ro.getCount() - delta));
                    syncPrimaryOutputSlot();
                    return true;
                }
                // Count box right-click: -(shift=-10)
                int countBoxX = listX + 35;
                int countBoxW = 20;
                if (mouseX >= countBoxX && mouseX < countBoxX + countBoxW && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 10 : 1;
                    if (button == 1) ro.setCount(Math.max(1, ro.getCount() - delta));
                    else ro.setCount(Math.min(64, ro.getCount() + delta));
                    syncPrimaryOutputSlot();
                    return true;
                }
                // Count + (shift = 10)
                int countPlusX = listX + 56;
                if (mouseX >= countPlusX && mouseX < countPlusX + 10 && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 10 : 1;
                    ro.setCount(Math.min(64, ro.getCount() + delta));
                    syncPrimaryOutputSlot();
                    return true;
                }

                // Chance - (shift = 25)
                int chMinusX = listX + 68;
                if (mouseX >= chMinusX && mouseX < chMinusX + 10 && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 25 : 5;
                    ro.setChancePercent(Math.max(1, ro.getChancePercent() - delta));
                    syncPrimaryOutputSlot();
                    return true;
                }
                // Chance box right-click: -(shift=-25)
                int chBoxX = listX + 79;
                int chBoxW = 24;
                if (mouseX >= chBoxX && mouseX < chBoxX + chBoxW && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 25 : 5;
                    if (button == 1) ro.setChancePercent(Math.max(1, ro.getChancePercent() - delta));
                    else ro.setChancePercent(Math.min(100, ro.getChancePercent() + delta));
                    syncPrimaryOutputSlot();
                    return true;
                }
                // Chance + (shift = 25)
                int chPlusX = listX + 112;
                if (mouseX >= chPlusX && mouseX < chPlusX + 10 && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 25 : 5;
                    ro.setChancePercent(Math.min(100, ro.getChancePercent() + delta));
                    syncPrimaryOutputSlot();
                    return true;
                }

                // Random scrap button
                int nameX = listX + 124;
                if (isSeqMode && (ro.isEmpty() || ro.isRandomScrap())) {
                    int randBtnW = 66;
                    if (mouseX >= nameX && mouseX < nameX + randBtnW && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                        ro.setRandomScrap(!ro.isRandomScrap());
                        if (ro.isRandomScrap() && ro.getChancePercent() == 100) {
                            ro.setChancePercent(20);
                        }
                        if (modalChanceBoxes[i] != null)
                            modalChanceBoxes[i].setValue(String.valueOf(ro.getChancePercent()));
                        syncPrimaryOutputSlot();
                        showStatus(Component.literal(ro.isRandomScrap() ? "Slot " + (i + 1) + " set to 🎲 Random Scrap (" + (ro.getChancePercent()) + "%)!" : "Slot " + (i + 1) + " cleared!"), 0xFFFFAA00);
                        return true;
                    }
                }

                // Delete "X" on right
                if (currentOutputs.size() > 1) {
                    int delX = listX + listW - 16;
                    int delY = countMinusY;
                    if (mouseX >= delX && mouseX < delX + 12 && mouseY >= delY && mouseY < delY + 14) {
                        currentOutputs.remove(i);
                        syncOutputModalBoxes();
                        syncPrimaryOutputSlot();
                        showStatus(Component.literal("Output slot removed!"), 0xFFFF6666);
                        return true;
                    }
                }
            }
            return true;
        }

        // --- Output Fluids ---
        if (hasFluid) {
            int fluidSecY = menuY + 138;

            // Fluid 1 slot
            int f1X = menuX + 8;
            int f1Y = fluidSecY + 12;
            if (mouseX >= f1X && mouseX < f1X + 18 && mouseY >= f1Y && mouseY < f1Y + 18) {
                if (button == 2) {
                    // Middle-click: look up recipe
                    if (!outputFluidId.isEmpty()) {
                        openRecipeForFluid(outputFluidId);
                    }
                    return true;
                } else if (button == 1) {
                    outputFluidId = "";
                    showStatus(Component.literal("Output Fluid 1 cleared!"), 0xFFFF6666);
                    return true;
                } else if (button == 0) {
                    // Left-click: Use carried container or open the fluid picker
                    ItemStack carried = (minecraft != null && minecraft.player != null) ? minecraft.player.containerMenu.getCarried() : ItemStack.EMPTY;
                    if (!carried.isEmpty() && isFluidContainer(carried)) {
                        setOutputFluidFromStack(carried);
                        return true;
                    } else {
                        showChemicalPickerModal = true;
                        chemicalPickerSlotIdx = 0; // 0 = Out Fluid 1
                        chemicalPickerIsOutput = true;
                        chemicalPickerTankType = TankType.FLUID;
                        chemicalPickerScrollOffset = 0;
                        if (chemicalPickerSearchBox != null) chemicalPickerSearchBox.setValue("");
                        updateWidgetVisibility();
                        return true;
                    }
                }
            }
            // Fluid 1 amount -
            int f1MinusX = f1X + 22;
            if (mouseX >= f1MinusX && mouseX < f1MinusX + 10 && mouseY >= f1Y + 2 && mouseY < f1Y + 16) {
                int delta = hasShiftDown() ? 250 : 50;
                outputFluidAmount = Math.max(10, (outputFluidAmount > 0 ? outputFluidAmount : 1000) - delta);
                return true;
            }
            // Fluid 1 amount +
            int f1PlusX = f1MinusX + 48;
            if (mouseX >= f1PlusX && mouseX < f1PlusX + 10 && mouseY >= f1Y + 2 && mouseY < f1Y + 16) {
                int delta = hasShiftDown() ? 250 : 50;
                outputFluidAmount = Math.min(10000, (outputFluidAmount > 0 ? outputFluidAmount : 1000) + delta);
                return true;
            }
            // Fluid 1 clear
            int f1DelX = f1PlusX + 13;
            if (mouseX >= f1DelX && mouseX < f1DelX + 10 && mouseY >= f1Y + 2 && mouseY < f1Y + 16) {
                outputFluidId = "";
                showStatus(Component.literal("Output Fluid 1 cleared!"), 0xFFFF6666);
                return true;
            }

            // Fluid 2 slot
            int f2X = menuX + 124;
            int f2Y = fluidSecY + 12;
            if (mouseX >= f2X && mouseX < f2X + 18 && mouseY >= f2Y && mouseY < f2Y + 18) {
                if (button == 2) {
                    // Middle-click: look up recipe
                    if (!outputFluid2Id.isEmpty()) {
                        openRecipeForFluid(outputFluid2Id);
                    }
                    return true;
                } else if (button == 1) {
                    outputFluid2Id = "";
                    showStatus(Component.literal("Output Fluid 2 cleared!"), 0xFFFF6666);
                    return true;
                } else if (button == 0) {
                    ItemStack carried = (minecraft != null && minecraft.player != null) ? minecraft.player.containerMenu.getCarried() : ItemStack.EMPTY;
                    if (!carried.isEmpty() && isFluidContainer(carried)) {
                        setOutputFluid2FromStack(carried);
                        return true;
                    } else {
                        showChemicalPickerModal = true;
                        chemicalPickerSlotIdx = 1; // 1 = Out Fluid 2
                        chemicalPickerIsOutput = true;
                        chemicalPickerTankType = TankType.FLUID;
                        chemicalPickerScrollOffset = 0;
                        if (chemicalPickerSearchBox != null) chemicalPickerSearchBox.setValue("");
                        updateWidgetVisibility();
                        return true;
                    }
                }
            }
            // Fluid 2 amount -
            int f2MinusX = f2X + 22;
            if (mouseX >= f2MinusX && mouseX < f2MinusX + 10 && mouseY >= f2Y + 2 && mouseY < f2Y + 16) {
                int delta = hasShiftDown() ? 250 : 50;
                outputFluid2Amount = Math.max(10, (outputFluid2Amount > 0 ? outputFluid2Amount : 1000) - delta);
                return true;
            }
            // Fluid 2 amount +
            int f2PlusX = f2MinusX + 48;
            if (mouseX >= f2PlusX && mouseX < f2PlusX + 10 && mouseY >= f2Y + 2 && mouseY < f2Y + 16) {
                int delta = hasShiftDown() ? 250 : 50;
                outputFluid2Amount = Math.min(10000, (outputFluid2Amount > 0 ? outputFluid2Amount : 1000) + delta);
                return true;
            }
            // Fluid 2 clear
            int f2DelX = f2PlusX + 13;
            if (mouseX >= f2DelX && mouseX < f2DelX + 10 && mouseY >= f2Y + 2 && mouseY < f2Y + 16) {
                outputFluid2Id = "";
                showStatus(Component.literal("Output Fluid 2 cleared!"), 0xFFFF6666);
                return true;
            }
        }


        // Any other click inside the modal — consume to prevent propagation
        return true;
    }

    private void syncPrimaryOutputSlot() {
        if (this.currentOutputs.isEmpty()) {
            this.currentOutputs.add(new RecipeOutput("", 1, 1.0f));
        }
        RecipeOutput p = this.currentOutputs.get(0);
        this.outputSlot = !p.isEmpty() ? getItemStackFromId(p.getItem(), p.getCount()) : ItemStack.EMPTY;
        this.outputCount = p.getCount();
        this.outputChance = p.getChance();
    }

    // -----------------------------------------------------------------------
    // Sequential Recipe Helpers
    // -----------------------------------------------------------------------

    private void distributeSalvagePoolChances() {
        if (salvagePoolOutputs.isEmpty()) {
            return;
        }
        
        // Unit is percentage (100 = 100%)
        int primaryChancePct = Math.round(outputChance * 100);
        int maxLimit = 100 - primaryChancePct;
        
        // Clamp maxLimit between 0 and 100
        maxLimit = Math.max(0, Math.min(100, maxLimit));
        
        if (maxLimit <= 0) {
            for (RecipeOutput ro : salvagePoolOutputs) {
                ro.setChancePercent(0);
            }
            showStatus(Component.literal("Primary item has 100% chance, pool limit is 0!"), 0xFFFF6666);
            return;
        }
        
        int n = salvagePoolOutputs.size();
        if (maxLimit < n) {
            // Not enough percentage to give every item at least 1%
            for (int i = 0; i < n; i++) {
                salvagePoolOutputs.get(i).setChancePercent(i < maxLimit ? 1 : 0);
            }
            showStatus(Component.literal("Limit (" + maxLimit + "%) distributed!"), 0xFFFFAA00);
            return;
        }
        
        // Distribute random percent values that sum to exactly maxLimit
        Random rnd = new Random();
        int[] weights = new int[n];
        int totalWeight = 0;
        for (int i = 0; i < n; i++) {
            weights[i] = 10 + rnd.nextInt(90); // random weight in [10..99]
            totalWeight += weights[i];
        }
        
        int[] assigned = new int[n];
        int currentSum = 0;
        for (int i = 0; i < n; i++) {
            assigned[i] = Math.max(1, (int)Math.round((double)weights[i] / totalWeight * maxLimit));
            currentSum += assigned[i];
        }
        
        // Adjust overall sum to reach maxLimit exactly
        while (currentSum < maxLimit) {
            int idx = rnd.nextInt(n);
            assigned[idx]++;
            currentSum++;
        }
        while (currentSum > maxLimit) {
            int idx = rnd.nextInt(n);
            if (assigned[idx] > 1) {
                assigned[idx]--;
                currentSum--;
            }
        }
        
        // Assign to salvage pool outputs
        for (int i = 0; i < n; i++) {
            salvagePoolOutputs.get(i).setChancePercent(assigned[i]);
        }
        
        showStatus(Component.literal("🎲 Salvage pool randomly distributed (" + maxLimit + "%)!"), 0xFF00FF88);
    }

    /** Draw the salvage pool multi-output modal with flexible item slots. */
    private void renderSalvagePoolModal(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int studioX = leftPos + listWidth + 4;
        int menuW = 240;
        int menuH = 210;
        int menuX = leftPos + (imageWidth - menuW) / 2;
        int menuY = topPos + (imageHeight - menuH) / 2;

        // Draw above the rest of the screen
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0F, 0.0F, 400.0F);

        // Dark background fade
        guiGraphics.fill(0, 0, width, height, 0x70000000);

        // Modal box
        guiGraphics.fill(menuX, menuY, menuX + menuW, menuY + menuH, 0xF4141620);
        guiGraphics.renderOutline(menuX, menuY, menuW, menuH, 0xFFFFAA00);

        // Title bar background
        guiGraphics.fill(menuX + 1, menuY + 1, menuX + menuW - 1, menuY + 18, 0xFF302210);
        guiGraphics.drawString(font, "§6§l🎲 Salvage Pool", menuX + 8, menuY + 5, 0xFFFFAA00);

        // Title close button
        boolean closeHover = mouseX >= menuX + menuW - 18 && mouseX < menuX + menuW - 2
                && mouseY >= menuY + 4 && mouseY < menuY + 18;
        guiGraphics.fill(menuX + menuW - 18, menuY + 4, menuX + menuW - 4, menuY + 17,
                closeHover ? 0xFF662222 : 0xFF331818);
        guiGraphics.renderOutline(menuX + menuW - 18, menuY + 4, 14, 13, closeHover ? 0xFFFF4444 : 0xFF663333);
        guiGraphics.drawCenteredString(font, "§c✕", menuX + menuW - 11, menuY + 5, 0xFFFF5555);

        // ── Status Bar (Limit | Used | Remaining) ────────────────────────────
        int maxLimit = Math.max(0, Math.min(100, 100 - Math.round(this.outputChance * 100)));
        int usedLimit = 0;
        for (RecipeOutput ro : salvagePoolOutputs) {
            usedLimit += ro.getChancePercent();
        }
        int remainLimit = maxLimit - usedLimit;

        int statusBg = remainLimit < 0 ? 0xFF3A1818 : 0xFF1C1E2A;
        int statusBorder = remainLimit < 0 ? 0xFFFF4444 : 0xFF353450;
        guiGraphics.fill(menuX + 6, menuY + 20, menuX + menuW - 6, menuY + 36, statusBg);
        guiGraphics.renderOutline(menuX + 6, menuY + 20, menuW - 12, 16, statusBorder);

        String limitText = "§7Limit: §e" + maxLimit + "% §7| Used: §a" + usedLimit + "% §7| Remaining: " +
                (remainLimit < 0 ? "§c" + remainLimit + "%" : "§b" + remainLimit + "%");
        guiGraphics.drawString(font, limitText, menuX + 10, menuY + 24, 0xFFFFFFFF);

        // ── Auto-Distribute Button ──────────────────────────────────────────
        int diceBtnX = menuX + 6;
        int diceBtnY = menuY + 39;
        int diceBtnW = menuW - 12;
        int diceBtnH = 16;
        boolean diceHover = mouseX >= diceBtnX && mouseX < diceBtnX + diceBtnW
                && mouseY >= diceBtnY && mouseY < diceBtnY + diceBtnH;
        guiGraphics.fill(diceBtnX, diceBtnY, diceBtnX + diceBtnW, diceBtnY + diceBtnH,
                diceHover ? 0xFF5A4418 : 0xFF3A2D12);
        guiGraphics.renderOutline(diceBtnX, diceBtnY, diceBtnW, diceBtnH, diceHover ? 0xFFFFD700 : 0xFFFFAA00);
        guiGraphics.drawCenteredString(font, "§6🎲 Auto-Distribute Pool", diceBtnX + diceBtnW / 2, diceBtnY + 4,
                diceHover ? 0xFFFFFFFF : 0xFFFFAA00);

        // ── Scrollable List Viewport ────────────────────────────────────────
        int listX = menuX + 6;
        int listY = menuY + 58;
        int listW = menuW - 12;
        int listH = 124;

        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF12131C);
        guiGraphics.renderOutline(listX, listY, listW, listH, 0xFF2A2D3C);

        int totalContentH = salvagePoolOutputs.size() * 26 + 4;
        int maxScroll = Math.max(0, totalContentH - listH);
        salvagePoolScrollOffset = Mth.clamp(salvagePoolScrollOffset, 0, maxScroll);

        guiGraphics.enableScissor(listX, listY + 1, listX + listW, listY + listH - 1);
        for (int i = 0; i < salvagePoolOutputs.size(); i++) {
            RecipeOutput ro = salvagePoolOutputs.get(i);
            int rowY = listY + 2 + i * 26 - salvagePoolScrollOffset;
            if (rowY + 24 < listY || rowY > listY + listH)
                continue;

            boolean rowHover = mouseX >= listX + 2 && mouseX < listX + listW - 2
                    && mouseY >= rowY && mouseY < rowY + 24;
            int bg = rowHover ? 0xFF242838 : 0xFF1A1C28;
            int border = rowHover ? 0xFFFFAA00 : 0xFF2D3244;
            guiGraphics.fill(listX + 2, rowY, listX + listW - 4, rowY + 24, bg);
            guiGraphics.renderOutline(listX + 2, rowY, listW - 6, 24, border);

            // Item slot border
            int slotX = listX + 4;
            int slotY = rowY + 3;
            boolean slotHover = mouseX >= slotX && mouseX < slotX + 18
                    && mouseY >= slotY && mouseY < slotY + 18;
            guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 18,
                    slotHover ? 0xFF4A3818 : 0xFF12131A);
            guiGraphics.renderOutline(slotX, slotY, 18, 18, slotHover ? 0xFFFFAA00 : 0xFF4A4A62);

            // Render ItemStack inside slot
            ItemStack stack = !ro.isEmpty() ? getItemStackFromId(ro.getItem(), ro.getCount()) : ItemStack.EMPTY;
            if (!stack.isEmpty()) {
                guiGraphics.renderItem(stack, slotX + 1, slotY + 1);
            } else {
                guiGraphics.drawCenteredString(font, "§8+", slotX + 9, slotY + 5, 0xFF666677);
            }

            // Count controls
            int countMinusX = listX + 24;
            int countMinusY = rowY + 5;
            boolean countMinusHover = mouseX >= countMinusX && mouseX < countMinusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(countMinusX, countMinusY, countMinusX + 10, countMinusY + 14,
                    countMinusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(countMinusX, countMinusY, 10, 14,
                    countMinusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "-", countMinusX + 5, countMinusY + 3, 0xFFFFFFFF);

            String countStr = String.valueOf(ro.getCount()) + "x";
            guiGraphics.drawCenteredString(font, "§e" + countStr, countMinusX + 20, countMinusY + 3, 0xFFFFFF55);

            int countPlusX = countMinusX + 31;
            boolean countPlusHover = mouseX >= countPlusX && mouseX < countPlusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(countPlusX, countMinusY, countPlusX + 10, countMinusY + 14,
                    countPlusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(countPlusX, countMinusY, 10, 14,
                    countPlusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "+", countPlusX + 5, countMinusY + 3, 0xFFFFFFFF);

            // Chance controls
            int chMinusX = countPlusX + 13;
            boolean chMinusHover = mouseX >= chMinusX && mouseX < chMinusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(chMinusX, countMinusY, chMinusX + 10, countMinusY + 14,
                    chMinusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(chMinusX, countMinusY, 10, 14,
                    chMinusHover ? 0xFFFFAA00 : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "-", chMinusX + 5, countMinusY + 3, 0xFFFFFFFF);

            int pct = ro.getChancePercent();
            String pctStr = pct + "%";
            int pctColor = 0xFFFFAA00;
            guiGraphics.drawCenteredString(font, pctStr, chMinusX + 23, countMinusY + 3, pctColor);

            int chPlusX = chMinusX + 37;
            boolean chPlusHover = mouseX >= chPlusX && mouseX < chPlusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(chPlusX, countMinusY, chPlusX + 10, countMinusY + 14,
                    chPlusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(chPlusX, countMinusY, 10, 14,
                    chPlusHover ? 0xFFFFAA00 : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "+", chPlusX + 5, countMinusY + 3, 0xFFFFFFFF);

            // Item name text
            String name = !stack.isEmpty() ? stack.getHoverName().getString()
                    : (!ro.isEmpty() ? ro.getItem() : "Empty Slot");
            int maxNameW = listW - 146;
            if (font.width(name) > maxNameW) {
                name = font.plainSubstrByWidth(name, Math.max(0, maxNameW - 6)) + "..";
            }
            guiGraphics.drawString(font, !ro.isEmpty() ? "§f" + name : "§8Empty Slot", chPlusX + 13, countMinusY + 3,
                    !ro.isEmpty() ? 0xFFFFFFFF : 0xFF888899);

            // Delete button
            int delX = listX + listW - 16;
            int delY = countMinusY;
            boolean delHover = mouseX >= delX && mouseX < delX + 12
                    && mouseY >= delY && mouseY < delY + 14;
            guiGraphics.fill(delX, delY, delX + 12, delY + 14,
                    delHover ? 0xFF662222 : 0xFF331818);
            guiGraphics.renderOutline(delX, delY, 12, 14, delHover ? 0xFFFF4444 : 0xFF663333);
            guiGraphics.drawCenteredString(font, "§c✕", delX + 6, delY + 3, 0xFFFF5555);
        }
        guiGraphics.disableScissor();

        // ── Bottom Add Button ───────────────────────────────────────────────
        int addBtnX = menuX + 6;
        int addBtnY = menuY + menuH - 24;
        int addBtnW = 100;
        int addBtnH = 18;
        boolean canAdd = salvagePoolOutputs.size() < 12;
        boolean addHover = canAdd && mouseX >= addBtnX && mouseX < addBtnX + addBtnW
                && mouseY >= addBtnY && mouseY < addBtnY + addBtnH;
        guiGraphics.fill(addBtnX, addBtnY, addBtnX + addBtnW, addBtnY + addBtnH,
                canAdd ? (addHover ? 0xFF2E4868 : 0xFF1C2C40) : 0xFF161820);
        guiGraphics.renderOutline(addBtnX, addBtnY, addBtnW, addBtnH,
                canAdd ? (addHover ? 0xFF00E5FF : 0xFF2A4868) : 0xFF222530);
        guiGraphics.drawCenteredString(font, canAdd ? "§a+ Add Item" : "§8Max 12 Items", addBtnX + addBtnW / 2,
                addBtnY + 5, canAdd ? 0xFF00FF88 : 0xFF666677);

        int doneBtnX = menuX + menuW - 64;
        int doneBtnY = menuY + menuH - 24;
        int doneBtnW = 58;
        int doneBtnH = 18;
        boolean doneHover = mouseX >= doneBtnX && mouseX < doneBtnX + doneBtnW
                && mouseY >= doneBtnY && mouseY < doneBtnY + doneBtnH;
        guiGraphics.fill(doneBtnX, doneBtnY, doneBtnX + doneBtnW, doneBtnY + doneBtnH,
                doneHover ? 0xFF285538 : 0xFF1A3824);
        guiGraphics.renderOutline(doneBtnX, doneBtnY, doneBtnW, doneBtnH, doneHover ? 0xFF00FF88 : 0xFF28603A);
        guiGraphics.drawCenteredString(font, "§a✔ Done", doneBtnX + doneBtnW / 2, doneBtnY + 5, 0xFF00FF88);

        guiGraphics.pose().popPose();
    }

    private boolean handleSalvagePoolModalClick(double mouseX, double mouseY, int button) {
        int studioX = leftPos + listWidth + 4;
        int menuW = 240;
        int menuH = 210;
        int menuX = leftPos + (imageWidth - menuW) / 2;
        int menuY = topPos + (imageHeight - menuH) / 2;

        // Close title button
        if (mouseX >= menuX + menuW - 18 && mouseX < menuX + menuW - 2
                && mouseY >= menuY + 4 && mouseY < menuY + 18) {
            showSalvagePoolModal = false;
            updateWidgetVisibility();
            return true;
        }

        // Auto-Distribute button
        int diceBtnX = menuX + 6;
        int diceBtnY = menuY + 39;
        int diceBtnW = menuW - 12;
        int diceBtnH = 16;
        if (mouseX >= diceBtnX && mouseX < diceBtnX + diceBtnW
                && mouseY >= diceBtnY && mouseY < diceBtnY + diceBtnH) {
            distributeSalvagePoolChances();
            return true;
        }

        // Bottom add button
        int addBtnX = menuX + 6;
        int addBtnY = menuY + menuH - 24;
        int addBtnW = 100;
        int addBtnH = 18;
        if (mouseX >= addBtnX && mouseX < addBtnX + addBtnW
                && mouseY >= addBtnY && mouseY < addBtnY + addBtnH) {
            if (salvagePoolOutputs.size() < 12) {
                int maxLimit = Math.max(0, Math.min(100, 100 - Math.round(this.outputChance * 100)));
                int usedLimit = 0;
                for (RecipeOutput ro : salvagePoolOutputs)
                    usedLimit += ro.getChancePercent();
                int remainLimit = Math.max(1, maxLimit - usedLimit);
                salvagePoolOutputs.add(new RecipeOutput("", 1, remainLimit / 100.0f));
                showStatus(Component.literal("Salvage slot " + salvagePoolOutputs.size() + " added!"), 0xFF00FF88);
            }
            return true;
        }

        // Bottom done button
        int doneBtnX = menuX + menuW - 64;
        int doneBtnY = menuY + menuH - 24;
        int doneBtnW = 58;
        int doneBtnH = 18;
        if (mouseX >= doneBtnX && mouseX < doneBtnX + doneBtnW
                && mouseY >= doneBtnY && mouseY < doneBtnY + doneBtnH) {
            showSalvagePoolModal = false;
            updateWidgetVisibility();
            return true;
        }

        // List items
        int listX = menuX + 6;
        int listY = menuY + 58;
        int listW = menuW - 12;
        int listH = 124;
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int maxLimit = Math.max(0, Math.min(100, 100 - Math.round(this.outputChance * 100)));
            for (int i = 0; i < salvagePoolOutputs.size(); i++) {
                RecipeOutput ro = salvagePoolOutputs.get(i);
                int rowY = listY + 2 + i * 26 - salvagePoolScrollOffset;
                if (rowY + 24 < listY || rowY > listY + listH)
                    continue;

                // Item Slot
                int slotX = listX + 4;
                int slotY = rowY + 3;
                if (mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18) {
                    if (button == 2) {
                        if (!ro.isEmpty()) {
                            ItemStack stack = getItemStackFromId(ro.getItem(), ro.getCount());
                            openRecipeForStack(stack);
                            return true;
                        }
                    } else if (button == 1) {
                        ro.setItem("");
                        showStatus(Component.literal("Slot " + (i + 1) + " cleared!"), 0xFFFF6666);
                        return true;
                    } else if (button == 0) {
                        ItemStack carried = minecraft != null && minecraft.player != null
                                ? minecraft.player.containerMenu.getCarried()
                                : ItemStack.EMPTY;
                        if (!carried.isEmpty()) {
                            String id = BuiltInRegistries.ITEM.getKey(carried.getItem())
                                    .toString();
                            ro.setItem(id);
                            ro.setCount(carried.getCount() > 0 ? carried.getCount() : ro.getCount());
                            showStatus(Component.literal("Slot " + (i + 1) + " -> " + carried.getHoverName().getString()), 0xFF00FF88);
                            return true;
                        }
                    }
                }

                // Count -
                int countMinusX = listX + 24;
                int countMinusY = rowY + 5;
                if (mouseX >= countMinusX && mouseX < countMinusX + 10 && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 10 : 1;
                    ro.setCount(Math.max(1, ro.getCount() - delta));
                    return true;
                }
                // Count +
                int countPlusX = countMinusX + 31;
                if (mouseX >= countPlusX && mouseX < countPlusX + 10 && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 10 : 1;
                    ro.setCount(Math.min(64, ro.getCount() + delta));
                    return true;
                }
                // Chance -
                int chMinusX = countPlusX + 13;
                if (mouseX >= chMinusX && mouseX < chMinusX + 10 && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 10 : 1;
                    ro.setChancePercent(Math.max(1, ro.getChancePercent() - delta));
                    return true;
                }
                // Chance +
                int chPlusX = chMinusX + 37;
                if (mouseX >= chPlusX && mouseX < chPlusX + 10 && mouseY >= countMinusY && mouseY < countMinusY + 14) {
                    int delta = hasShiftDown() ? 10 : 1;
                    int otherSum = 0;
                    for (int j = 0; j < salvagePoolOutputs.size(); j++) {
                        if (j != i)
                            otherSum += salvagePoolOutputs.get(j).getChancePercent();
                    }
                    int maxAllowed = Math.max(1, maxLimit - otherSum);
                    ro.setChancePercent(Math.min(maxAllowed, ro.getChancePercent() + delta));
                    return true;
                }
                // Delete
                int delX = listX + listW - 16;
                int delY = countMinusY;
                if (mouseX >= delX && mouseX < delX + 12 && mouseY >= delY && mouseY < delY + 14) {
                    salvagePoolOutputs.remove(i);
                    showStatus(Component.literal("Salvage item removed!"), 0xFFFF6666);
                    return true;
                }
            }
        }

        return true;
    }


    public boolean isMultiOutputMachine() {
        if (recipeType == null) return false;
        String t = recipeType.toLowerCase();
        // Fan processing only yields multiple outputs when it is not smoking or blasting
        if (t.contains("create:splashing") || "splashing".equals(t) ||
             t.contains("create:fan") || "fan".equals(t) || t.contains("create:haunting") || "haunting".equals(t))
            return !("smoking".equalsIgnoreCase(this.fanProcessingType) || "blasting".equalsIgnoreCase(this.fanProcessingType));
        return t.contains("create:crushing") || "crushing".equals(t) ||
               t.contains("create:milling") || "milling".equals(t) ||
               t.contains("create:mixing") || "mixing".equals(t) ||
               t.contains("create:compacting") || "compacting".equals(t) ||
               t.contains("farmersdelight:cutting") || "cutting".equals(t) ||
               t.contains("cutting_board");
    }

    public boolean hasFluidOutputSupport() {
        if (recipeType == null) return false;
        String t = recipeType.toLowerCase();
        return t.contains("create:mixing") || "mixing".equals(t) ||
               t.contains("create:compacting") || "compacting".equals(t) ||
               (outputFluidId != null && !outputFluidId.isEmpty()) ||
               (outputFluid2Id != null && !outputFluid2Id.isEmpty());
    }

    public List<RecipeOutput> getCurrentOutputs() { return currentOutputs; }

    /** Opens the output modal unless a delete prompt or another modal is open. */
    public void openOutputModalDirectly() {
        if (pendingDeleteRecipe != null || showAddCategoryMenu || showStepMachineModal) return;
        showOutputModal = true;
        syncOutputModalBoxes();
    }

    /** Adds an empty output slot if the current recipe type allows more outputs. */
    public void addOutputSlotDirectly() {
        if (currentOutputs.size() < getMaxOutputsForCurrentType()) {
            currentOutputs.add(new RecipeOutput("", 1, 1.0f));
            syncOutputModalBoxes();
        }
    }


    // ══════════════════════════════════════════════════════════════════════════
    //  SALVAGE POOL ACCESSORS
    // ══════════════════════════════════════════════════════════════════════════

    public boolean isShowingSalvagePoolModal() {
        return isEditing && showSalvagePoolModal && pendingDeleteRecipe == null;
    }

    public int getSalvagePoolItemSlotCount() {
        return salvagePoolOutputs.size();
    }

    public Rect2i getSalvagePoolItemSlotArea(int idx) {
        if (!isShowingSalvagePoolModal() || idx < 0 || idx >= salvagePoolOutputs.size()) {
            return new Rect2i(0, 0, 0, 0);
        }
        int menuW = 240;
        int menuH = 210;
        int menuX = leftPos + (imageWidth - menuW) / 2;
        int menuY = topPos + (imageHeight - menuH) / 2;
        int listX = menuX + 6;
        int listY = menuY + 58;
        int listH = 124;
        int rowY = listY + 2 + idx * 26 - salvagePoolScrollOffset;
        if (rowY + 24 < listY || rowY > listY + listH) {
            return new Rect2i(0, 0, 0, 0);
        }
        return new Rect2i(listX + 4, rowY + 3, 18, 18);
    }

    public void setSalvagePoolItem(int idx, ItemStack stack) {
        if (idx >= 0 && idx < salvagePoolOutputs.size()) {
            String id = (stack != null && !stack.isEmpty())
                    ? net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()
                    : "";
            salvagePoolOutputs.get(idx).setItem(id);
            if (stack != null && stack.getCount() > 0) {
                salvagePoolOutputs.get(idx).setCount(stack.getCount());
            }
            showStatus(Component.literal("Salvage slot " + (idx + 1) + " -> "
                    + (stack != null && !stack.isEmpty() ? stack.getHoverName().getString() : "Empty")), 0xFF00FF88);
        }
    }

    public boolean isShowingOutputModal() {
        return isEditing && showOutputModal && pendingDeleteRecipe == null;
    }

    public int getOutputModalItemSlotCount() {
        return currentOutputs.size();
    }

    public net.minecraft.client.renderer.Rect2i getOutputModalItemSlotArea(int idx) {
        if (!isShowingOutputModal() || idx < 0 || idx >= currentOutputs.size()) {
            return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
        }

        // Match output modal layout constants
        int menuW = 250;
        int menuH = 220;
        int menuX = leftPos + (this.imageWidth - menuW) / 2;
        int menuY = topPos + (this.imageHeight - menuH) / 2;

        boolean hasFluid = hasFluidOutputSupport();
        int listX = menuX + 6;
        int listY = menuY + 20;
        int listH = hasFluid ? 112 : 166;

        int rowY = listY + 2 + (idx * 26) - outputModalScrollOffset;

        // Only return if visible
        if (rowY + 24 < listY || rowY > listY + listH) {
            return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
        }

        return new net.minecraft.client.renderer.Rect2i(listX + 4, rowY + 3, 18, 18);
    }

    public void setOutputModalItem(int idx, ItemStack stack) {
        if (idx >= 0 && idx < currentOutputs.size()) {
            String id = (stack != null && !stack.isEmpty())
                    ? net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()
                    : "";
            currentOutputs.get(idx).setItem(id);
            if (stack != null && stack.getCount() > 0) {
                currentOutputs.get(idx).setCount(stack.getCount());
            }
            
            syncPrimaryOutputSlot();
            
            showStatus(Component.literal("Output slot " + (idx+1) + " set to " + (stack != null && !stack.isEmpty() ? stack.getHoverName().getString() : "Empty")), 0xFF00FF88);
        }
    }

    public net.minecraft.client.renderer.Rect2i getOutputModalFluidSlotArea(int idx) {
        if (!isShowingOutputModal() || !hasFluidOutputSupport() || (idx != 0 && idx != 1)) {
            return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
        }

        // Match output modal layout constants
        int menuW = 250;
        int menuH = 220;
        int menuX = leftPos + (this.imageWidth - menuW) / 2;
        int menuY = topPos + (this.imageHeight - menuH) / 2;

        int fluidSecY = menuY + 138;

        if (idx == 0) {
            // Output 1 slot (below "Output 1" label)
            return new net.minecraft.client.renderer.Rect2i(menuX + 8, fluidSecY + 12, 18, 18);
        } else {
            // Output 2 slot (below "Output 2" label)
            return new net.minecraft.client.renderer.Rect2i(menuX + 124, fluidSecY + 12, 18, 18);
        }
    }

    // Directly set the fluid for output modal slots
    public void setOutputModalFluidDirectly(int idx, String fluidId, int amount) {
        if (idx == 0) {
            outputFluidId = fluidId != null ? fluidId : "";
            outputFluidAmount = amount > 0 ? amount : 1000;
            if (outputFluidAmountBox != null) outputFluidAmountBox.setValue(String.valueOf(outputFluidAmount));
            showStatus(Component.literal("Output Fluid 1 set: " + outputFluidId + " (" + outputFluidAmount + " mb)"), 0xFF00FF88);
        } else {
            outputFluid2Id = fluidId != null ? fluidId : "";
            outputFluid2Amount = amount > 0 ? amount : 1000;
            if (outputFluid2AmountBox != null) outputFluid2AmountBox.setValue(String.valueOf(outputFluid2Amount));
            showStatus(Component.literal("Output Fluid 2 set: " + outputFluid2Id + " (" + outputFluid2Amount + " mb)"), 0xFF00FF88);
        }
    }

    private void renderStepMachineModal(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int studioX = leftPos + listWidth + 4;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 500);

        // Background overlay
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xDD090A10);

        boolean hasNewAge = isCreateNewAgeLoaded();

        int menuW = 196;
        int menuH = hasNewAge ? 114 : 92;
        int menuX = studioX + (studioWidth - menuW) / 2;
        int menuY = topPos + (this.imageHeight - menuH) / 2;
        guiGraphics.fill(menuX, menuY, menuX + menuW, menuY + menuH, 0xFF181A24);
        guiGraphics.renderOutline(menuX, menuY, menuW, menuH, 0xFFFF55AA);

        String title = stepModalTargetIndex == -1 ? "§d§lAdd Assembly Step" : "§d§lChange Step Machine";
        guiGraphics.drawString(this.font, title, menuX + 8, menuY + 8, 0xFFFFFFFF);

        // Close button indicator
        boolean closeHover = mouseX >= menuX + menuW - 16 && mouseX < menuX + menuW - 4 &&
                mouseY >= menuY + 6 && mouseY < menuY + 18;
        guiGraphics.drawString(this.font, closeHover ? "§f✕" : "§7✕", menuX + menuW - 14, menuY + 6, 0xFFFFFFFF);

        // Machine Options – two per row
        renderStepMachineOption(guiGraphics, menuX + 8, menuY + 24, getItemStackFromId("create:deployer", 1),
                "Deployer", "deploying", mouseX, mouseY);
        renderStepMachineOption(guiGraphics, menuX + 100, menuY + 24, getItemStackFromId("create:mechanical_press", 1),
                "Press", "pressing", mouseX, mouseY);
        renderStepMachineOption(guiGraphics, menuX + 8, menuY + 46, getItemStackFromId("create:mechanical_saw", 1),
                "Saw (Cut)", "cutting", mouseX, mouseY);
        renderStepMachineOption(guiGraphics, menuX + 100, menuY + 46, getItemStackFromId("create:spout", 1),
                "Spout (Fill)", "spout", mouseX, mouseY);
        if (hasNewAge) {
            renderStepMachineOption(guiGraphics, menuX + 8, menuY + 68,
                    getItemStackFromId("create_new_age:basic_energiser", 1),
                    "Energiser", "energising", mouseX, mouseY);
        }

        guiGraphics.drawString(this.font, "§8[Select a machine for this step]", menuX + 8, menuY + menuH - 14,
                0xFF777788);

        guiGraphics.pose().popPose();
    }

    private void renderStepMachineOption(GuiGraphics guiGraphics, int x, int y,
                                         ItemStack stack, String label, String stepType, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + 88 && mouseY >= y && mouseY < y + 20;
        guiGraphics.fill(x, y, x + 88, y + 20, hovered ? 0xFF2D3042 : 0xFF1C1E26);
        guiGraphics.renderOutline(x, y, 88, 20, hovered ? 0xFFFF55AA : 0xFF353A48);
        if (!stack.isEmpty()) {
            guiGraphics.renderItem(stack, x + 2, y + 2);
        } else {
            // Vanilla stand-in icon when the machine item is unavailable
            ItemStack fallback = new ItemStack(Items.PISTON);
            if ("cutting".equals(stepType)) fallback = new ItemStack(Items.STONECUTTER);
            else if ("spout".equals(stepType)) fallback = new ItemStack(Items.POTION);
            else if ("deploying".equals(stepType)) fallback = new ItemStack(Items.DISPENSER);
            else if ("energising".equals(stepType) || "energizing".equals(stepType))
                fallback = new ItemStack(Items.LIGHTNING_ROD);
            guiGraphics.renderItem(fallback, x + 2, y + 2);
        }
        guiGraphics.drawString(this.font, hovered ? "§f" + label : "§7" + label, x + 22, y + 6, 0xFFE0E0E0);
    }

    private void renderAddCategoryMenu(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int studioX = leftPos + listWidth + 4;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 500);

        // Dim the editor background
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xDD090A10);

        // Modal dimensions & position
        int menuW = 204;
        int menuH = 180;
        int menuX = studioX + (studioWidth - menuW) / 2;
        int menuY = topPos + (this.imageHeight - menuH) / 2;

        // Draw modal background border
        guiGraphics.fill(menuX, menuY, menuX + menuW, menuY + menuH, 0xF012141E);
        guiGraphics.renderOutline(menuX, menuY, menuW, menuH, 0xFF00E5FF);

        guiGraphics.drawString(this.font, "§6§lSelect Recipe Type", menuX + 8, menuY + 6, 0xFFFFFFFF);

        // Close indicator
        boolean closeHover = mouseX >= menuX + menuW - 16 && mouseX < menuX + menuW - 4 &&
                mouseY >= menuY + 4 && mouseY < menuY + 16;
        guiGraphics.drawString(this.font, closeHover ? "§f✕" : "§7✕", menuX + menuW - 14, menuY + 6, 0xFFFFFFFF);

        // Machine type list area
        int listX = menuX + 6;
        int listY = menuY + 36;
        int listW = menuW - 12;
        int listH = menuH - 42;

        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF141620);
        guiGraphics.renderOutline(listX, listY, listW, listH, 0xFF2A2D3C);

        guiGraphics.enableScissor(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

        String query = typeSearchBox != null ? typeSearchBox.getValue().trim().toLowerCase() : "";
        
        int curY = listY + 2 - typeMenuScrollOffset;
        
        for (MachineCategorySection sec : machineSections) {
            List<MachineTypeOption> matching = new ArrayList<>();
            for (MachineTypeOption opt : sec.options) {
                if (query.isEmpty() || opt.name.toLowerCase().contains(query) ||
                        opt.action.toLowerCase().contains(query) ||
                        opt.id.toLowerCase().contains(query) ||
                        opt.mod.toLowerCase().contains(query)) {
                    matching.add(opt);
                }
            }

            if (!query.isEmpty() && matching.isEmpty()) continue;

            // Section Header
            int hX = listX + 2;
            int hY = curY;
            int hW = listW - (typeMenuMaxScroll > 0 ? 8 : 4);
            int hH = 15;
            
            boolean hHover = mouseX >= hX && mouseX < hX + hW && mouseY >= listY && mouseY < listY + listH &&
                             mouseY >= hY && mouseY < hY + hH;
            
            guiGraphics.fill(hX, hY, hX + hW, hY + hH, hHover ? 0xFF282C3D : 0xFF1C1E2A);
            guiGraphics.renderOutline(hX, hY, hW, hH, hHover ? sec.color : 0xFF353A4D);
            
            boolean isExpanded = sec.expanded || !query.isEmpty();
            String arrow = isExpanded ? "▼ " : "▶ ";
            guiGraphics.drawString(this.font, arrow + sec.title, hX + 4, hY + 4, sec.color);

            String countLabel = "§8" + matching.size();
            guiGraphics.drawString(this.font, countLabel, hX + hW - 14, hY + 4, 0xFF888888);
            
            curY += hH + 2;

            // Section Items
            if (isExpanded) {
                for (MachineTypeOption opt : matching) {
                    int itemX = listX + 3;
                    int itemY = curY;
                    int itemW = listW - (typeMenuMaxScroll > 0 ? 10 : 6);
                    int itemH = 20;
                    
                    boolean itemHover = mouseX >= itemX && mouseX < itemX + itemW && mouseY >= listY && mouseY < listY + listH &&
                            mouseY >= itemY && mouseY < itemY + itemH;
                    
                    boolean isCurrent = opt.id.equalsIgnoreCase(currentCategory);

                    guiGraphics.fill(itemX, itemY, itemX + itemW, itemY + itemH,
                            isCurrent ? 0xFF35445E : (itemHover ? 0xFF2A2E42 : 0xFF181A24));
                    guiGraphics.renderOutline(itemX, itemY, itemW, itemH,
                            isCurrent ? 0xFF00E5FF : (itemHover ? 0xFF77AACC : 0xFF2C3040));

                    // Render icon
                    if (opt.customIcon != null) {
                        // Blit custom icon
                        guiGraphics.blit(opt.customIcon, itemX + 2, itemY + 2, 0, 0, 16, 16, 18, 18);
                    } else {
                        ItemStack stack = getItemStackFromId(opt.itemId, 1);
                        if (!stack.isEmpty()) {
                            guiGraphics.renderItem(stack, itemX + 2, itemY + 2);
                        }
                    }

                    guiGraphics.drawString(this.font, (isCurrent ? "§b" : (itemHover ? "§e" : "§f")) + opt.name, itemX + 22, itemY + 2, 0xFFFFFFFF);
                    guiGraphics.drawString(this.font, "§7" + opt.action + " §8• " + opt.mod, itemX + 22, itemY + 11, 0xFF888888);
                    
                    curY += itemH + 2;
                }
            }
        }
        
        int totalContentHeight = (curY + typeMenuScrollOffset) - listY;
        typeMenuMaxScroll = Math.max(0, totalContentHeight - listH);
        typeMenuScrollOffset = Mth.clamp(typeMenuScrollOffset, 0, typeMenuMaxScroll);

        guiGraphics.disableScissor();

        // Scrollbar
        if (typeMenuMaxScroll > 0) {
            int sbX = listX + listW - 4;
            int sbY = listY + 1;
            int sbW = 3;
            int sbH = listH - 2;
            guiGraphics.fill(sbX, sbY, sbX + sbW, sbY + sbH, 0xFF12131C);
            int thumbH = Math.max(16, (sbH * sbH) / (totalContentHeight + 1));
            int thumbY = sbY + (int) ((float) typeMenuScrollOffset / typeMenuMaxScroll * (sbH - thumbH));
            guiGraphics.fill(sbX, thumbY, sbX + sbW, thumbY + thumbH, 0xFF00E5FF);
        }

        guiGraphics.pose().popPose();
    }

    private void renderDeleteModal(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int studioX = leftPos + listWidth + 4;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 500);

        // Dim background behind modal
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xDD090A10);

        int modalW = 160;
        int modalH = 82;
        int modalX = studioX + (studioWidth - modalW) / 2;
        int modalY = topPos + (this.imageHeight - modalH) / 2;

        // Box background
        guiGraphics.fill(modalX, modalY, modalX + modalW, modalY + modalH, 0xFF181A24);
        guiGraphics.renderOutline(modalX, modalY, modalW, modalH, 0xFFFF4444);

        // Title
        guiGraphics.drawCenteredString(this.font, "§c§lDelete Recipe?", modalX + modalW / 2, modalY + 8, 0xFFFFFFFF);

        // Output item icon and name
        net.minecraft.world.item.ItemStack targetStack = getItemStackFromId(pendingDeleteRecipe.getOutputItem(), pendingDeleteRecipe.getOutputCount());
        if (!targetStack.isEmpty()) {
            guiGraphics.renderItem(targetStack, modalX + 16, modalY + 26);
            String name = targetStack.getHoverName().getString();
            if (name.length() > 16) name = name.substring(0, 14) + "..";
            guiGraphics.drawString(this.font, "§f" + name, modalX + 38, modalY + 26, 0xFFFFFFFF);
            guiGraphics.drawString(this.font, "§8" + pendingDeleteRecipe.getType(), modalX + 38, modalY + 36, 0xFFAAAAAA);
        } else {
            // Fall back to the recipe ID when no output item resolves
            String name = pendingDeleteRecipe.getId();
            if (name.length() > 20) name = name.substring(0, 18) + "..";
            guiGraphics.drawCenteredString(this.font, "§7" + name, modalX + modalW / 2, modalY + 30, 0xFFAAAAAA);
        }

        if (confirmDeleteYesBtn != null && confirmDeleteNoBtn != null) {
            // Reposition widgets directly in case GUI changed sizes
            confirmDeleteYesBtn.setX(modalX + 10);
            confirmDeleteYesBtn.setY(modalY + 56);
            
            confirmDeleteNoBtn.setX(modalX + modalW - 78);
            confirmDeleteNoBtn.setY(modalY + 56);

            // Draw the buttons
            confirmDeleteYesBtn.render(guiGraphics, mouseX, mouseY, partialTick);
            confirmDeleteNoBtn.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        guiGraphics.pose().popPose();
    }

    private void renderCategoryBlockIcons(GuiGraphics g) {
        if (pendingDeleteRecipe != null) return; // Hide while a delete confirmation is pending

        renderSingleCategoryIcon(g, this.catCraftingBtn, new ItemStack(Items.CRAFTING_TABLE), "crafting".equalsIgnoreCase(currentCategory));
        renderSingleCategoryIcon(g, this.catSmeltingBtn, new ItemStack(Items.FURNACE), "smelting".equalsIgnoreCase(currentCategory));
        renderSingleCategoryIcon(g, this.catBlastingBtn, new ItemStack(Items.BLAST_FURNACE), "blasting".equalsIgnoreCase(currentCategory));
        renderSingleCategoryIcon(g, this.catSmokingBtn, new ItemStack(Items.SMOKER), "smoking".equalsIgnoreCase(currentCategory));
        renderSingleCategoryIcon(g, this.catStonecutterBtn, new ItemStack(Items.STONECUTTER), "stonecutting".equalsIgnoreCase(currentCategory));
        renderSingleCategoryIcon(g, this.catSmithingBtn, new ItemStack(Items.SMITHING_TABLE), "smithing".equalsIgnoreCase(currentCategory));
        renderSingleCategoryIcon(g, this.catCampfireBtn, new ItemStack(Items.CAMPFIRE), "campfire_cooking".equalsIgnoreCase(currentCategory));

        if (isCreateLoaded()) {
            ItemStack pressItem = getItemStackFromId("create:mechanical_press", 1);
            if (pressItem.isEmpty()) pressItem = new ItemStack(Items.PISTON);
            renderSingleCategoryIcon(g, this.catCreatePressBtn, pressItem, "create:pressing".equalsIgnoreCase(currentCategory) || "pressing".equalsIgnoreCase(currentCategory));

            ItemStack mixerItem = getItemStackFromId("create:mechanical_mixer", 1);
            if (mixerItem.isEmpty()) mixerItem = new ItemStack(Items.CAULDRON);
            renderSingleCategoryIcon(g, this.catCreateMixerBtn, mixerItem, "create:mixing".equalsIgnoreCase(currentCategory) || "mixing".equalsIgnoreCase(currentCategory));

            ItemStack compactItem = getItemStackFromId("create:basin", 1);
            if (compactItem.isEmpty()) compactItem = new ItemStack(Items.IRON_BLOCK);
            renderSingleCategoryIcon(g, this.catCreateCompactingBtn, compactItem, "create:compacting".equalsIgnoreCase(currentCategory) || "compacting".equalsIgnoreCase(currentCategory));

            ItemStack crushItem = getItemStackFromId("create:crushing_wheel", 1);
            if (crushItem.isEmpty()) crushItem = new ItemStack(Items.GRINDSTONE);
            renderSingleCategoryIcon(g, this.catCreateCrushingBtn, crushItem, "create:crushing".equalsIgnoreCase(currentCategory) || "crushing".equalsIgnoreCase(currentCategory));

            ItemStack millItem = getItemStackFromId("create:millstone", 1);
            if (millItem.isEmpty()) millItem = new ItemStack(Items.GRINDSTONE);
            renderSingleCategoryIcon(g, this.catCreateMillingBtn, millItem, "create:milling".equalsIgnoreCase(currentCategory) || "milling".equalsIgnoreCase(currentCategory));

            ItemStack sawItem = getItemStackFromId("create:mechanical_saw", 1);
            if (sawItem.isEmpty()) sawItem = new ItemStack(Items.STONECUTTER);
            renderSingleCategoryIcon(g, this.catCreateCuttingBtn, sawItem, "create:cutting".equalsIgnoreCase(currentCategory) || "cutting".equalsIgnoreCase(currentCategory));

            ItemStack fanItem = getItemStackFromId("create:encased_fan", 1);
            if (fanItem.isEmpty()) fanItem = new ItemStack(Items.WATER_BUCKET);
            renderSingleCategoryIcon(g, this.catCreateFanBtn, fanItem, "create:splashing".equalsIgnoreCase(currentCategory) || "splashing".equalsIgnoreCase(currentCategory) || "create:fan".equalsIgnoreCase(currentCategory));

            ItemStack fillItem = getItemStackFromId("create:spout", 1);
            if (fillItem.isEmpty()) fillItem = new ItemStack(Items.POTION);
            renderSingleCategoryIcon(g, this.catCreateFillingBtn, fillItem, "create:filling".equalsIgnoreCase(currentCategory) || "filling".equalsIgnoreCase(currentCategory) || "create:spout".equalsIgnoreCase(currentCategory));

            ItemStack deployItem = getItemStackFromId("create:deployer", 1);
            if (deployItem.isEmpty()) deployItem = new ItemStack(Items.DISPENSER);
            renderSingleCategoryIcon(g, this.catCreateDeployerBtn, deployItem, "create:deploying".equalsIgnoreCase(currentCategory) || "deploying".equalsIgnoreCase(currentCategory));

            ItemStack seqItem = getItemStackFromId("create:precision_mechanism", 1);
            if (seqItem.isEmpty()) seqItem = new ItemStack(Items.CLOCK);
            renderSingleCategoryIcon(g, this.catCreateSequencedBtn, seqItem, "create:sequenced_assembly".equalsIgnoreCase(currentCategory) || "sequenced_assembly".equalsIgnoreCase(currentCategory));
        }

        if (isCreateAdditionLoaded()) {
            ItemStack rollItem = getItemStackFromId("createaddition:rolling_mill", 1);
            if (rollItem.isEmpty()) rollItem = new ItemStack(Items.ANVIL);
            renderSingleCategoryIcon(g, this.catCreateAdditionRollingBtn, rollItem, "createaddition:rolling".equalsIgnoreCase(currentCategory) || "rolling".equalsIgnoreCase(currentCategory));

            ItemStack chargeItem = getItemStackFromId("createaddition:tesla_coil", 1);
            if (chargeItem.isEmpty()) chargeItem = new ItemStack(Items.LIGHTNING_ROD);
            renderSingleCategoryIcon(g, this.catCreateAdditionChargingBtn, chargeItem, "createaddition:charging".equalsIgnoreCase(currentCategory) || "charging".equalsIgnoreCase(currentCategory));
        }

        if (isCreateNewAgeLoaded()) {
            ItemStack energiserItem = getItemStackFromId("create_new_age:basic_energiser", 1);
            if (energiserItem.isEmpty()) energiserItem = new ItemStack(Items.LIGHTNING_ROD);
            renderSingleCategoryIcon(g, this.catCreateNewAgeEnergisingBtn, energiserItem, "create_new_age:energising".equalsIgnoreCase(currentCategory) || "energising".equalsIgnoreCase(currentCategory) || "energizing".equalsIgnoreCase(currentCategory));
        }
    }

    private void renderSingleCategoryIcon(GuiGraphics g, Button btn, ItemStack blockItem, boolean isActive) {
        if (btn == null || !btn.visible) return;
        int bx = btn.getX();
        int by = btn.getY();
        int bw = btn.getWidth();
        int bh = btn.getHeight();

        if (isActive) {
            g.fill(bx, by, bx + bw, by + bh, 0xFF35445E);
            g.renderOutline(bx, by, bw, bh, 0xFF00E5FF);
        }
        g.renderItem(blockItem, bx + 1, by);
    }

    private void renderModernWindow(GuiGraphics g) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xF6101218);
        g.renderOutline(leftPos, topPos, imageWidth, imageHeight, 0xFF232838);

        g.fill(leftPos + listWidth, topPos, leftPos + listWidth + 1, topPos + imageHeight, 0xFF1E2433);
        g.drawString(font, "§6§lKubeJS §r§fEditor", leftPos + 6, topPos + 6, 0xFFF1F5F9);

        int totalGameRecipes = allGameRecipes.stream().filter(r -> !r.isRemoved()).mapToInt(r -> 1).sum();
        String countInfo;
        if (showCategoryTree && activeFilterType == null && (searchBox == null || searchBox.getValue().trim().isEmpty()) && !showCustomOnly) {
            countInfo = "§8(" + machineSections.size() + " cat. §7• §8" + totalGameRecipes + " rec.)";
        } else if (activeFilterType != null && !activeFilterType.isEmpty() && (searchBox == null || searchBox.getValue().trim().isEmpty())) {
            String shortLbl = activeFilterLabel != null ? activeFilterLabel : activeFilterType;
            int maxAvail = listWidth - 10;
            String fullStr = shortLbl + " (" + filteredRecipes.size() + ")";
            if (font.width(fullStr) > maxAvail) {
                shortLbl = font.plainSubstrByWidth(shortLbl, Math.max(10, maxAvail - font.width(".. (" + filteredRecipes.size() + ")"))) + "..";
            }
            countInfo = "§b" + shortLbl + " §8(" + filteredRecipes.size() + ")";
        } else if (showCustomOnly) {
            countInfo = "§dKubeJS §8(" + filteredRecipes.size() + " rec." + ")";
        } else {
            countInfo = "§8(" + filteredRecipes.size() + " / " + totalGameRecipes + " rec.)";
        }
        g.drawString(font, countInfo, leftPos + 6, topPos + 17, 0xFF777788);
        g.drawString(font, "§8v1.0.1 Beta", leftPos + 6, topPos + imageHeight + 2, 0xFF64748B);
    }

    private void renderMarqueeText(GuiGraphics g, String text, int x, int y, int maxWidth, int color, boolean isHovered, String key) {
        if (text == null || text.isEmpty()) return;
        int textW = font.width(text);
        if (textW <= maxWidth) {
            g.drawString(font, text, x, y, color);
        } else if (!isHovered) {
            String dots = "..";
            int dotsW = font.width(dots);
            String truncated = font.plainSubstrByWidth(text, Math.max(0, maxWidth - dotsW)) + dots;
            g.drawString(font, truncated, x, y, color);
        } else {
            long time = System.currentTimeMillis();
            int overflow = textW - maxWidth;
            int scrollDuration = Math.max(1200, overflow * 40); // 40ms per pixel
            int cycleDuration = 1000 + scrollDuration + 800; // 1s delay at start, scroll duration, and 800ms pausing at end
            long cycleTime = time % cycleDuration;

            int scrollX = 0;
            if (cycleTime < 1000) {
                scrollX = 0; // Start delay
            } else if (cycleTime < 1000 + scrollDuration) {
                float progress = (float)(cycleTime - 1000) / scrollDuration;
                scrollX = (int)(progress * overflow);
            } else {
                scrollX = overflow; // End delay
            }
            g.enableScissor(x, y - 2, x + maxWidth, y + 12);
            g.drawString(font, text, x - scrollX, y, color);
            g.disableScissor();
        }
    }

    private String getRecipeCardTitle(EditorRecipeModel model) {
        if (model == null) return "";
        ItemStack stack = getItemStackFromId(model.getOutputItem(), model.getOutputCount());
        if (!stack.isEmpty()) {
            return stack.getHoverName().getString();
        }
        if (model.getSlot(0) != null && !model.getSlot(0).isEmpty()) {
            List<ItemStack> inStacks = ItemTagHelper.resolveSlotItemStacks(model.getSlot(0));
            if (!inStacks.isEmpty()) {
                String inName = inStacks.get(0).getHoverName().getString();
                if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
                    String chemName = MekanismChemicalHelper.formatDisplayName(model.getOutputFluidId());
                    return chemName + " (" + inName + ")";
                }
                return inName;
            }
        }
        if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
            return MekanismChemicalHelper.formatDisplayName(model.getOutputFluidId());
        }
        if (model.getFluidId() != null && !model.getFluidId().isEmpty()) {
            return MekanismChemicalHelper.formatDisplayName(model.getFluidId());
        }
        String title = model.getId();
        if (title != null && title.contains(":")) title = title.substring(title.indexOf(':') + 1);
        return title != null ? title : "";
    }

    private String getBadgeForRecipe(EditorRecipeModel model) {
        String mType = model.getType().toLowerCase();
        if (mType.contains("stonecutting")) return "Stonecutting";
        if (mType.contains("chemical_conversion") || mType.contains("conversion")) return "Conversion";
        if (mType.contains("chemical_infusing")) return "Chem Infuser";
        if (mType.contains("metallurgic_infusing") || mType.contains("infusing")) return "Infuser";
        if (mType.contains("reaction")) return "PRC";
        if (mType.contains("separating")) return "Separator";
        if (mType.contains("washing")) return "Washer";
        if (mType.contains("dissolution")) return "Dissolution";
        if (mType.contains("crystallizing")) return "Crystallizer";
        if (mType.contains("rotary")) return "decondensentrating".equalsIgnoreCase(model.getFanProcessingType()) ? "De-Condens." : "Condensent.";
        if (mType.contains("oxidizing")) return "Oxidizer";
        if (mType.contains("pigment_mixing") || mType.contains("pigment")) return "Pigment";
        if (mType.contains("painting")) return "Painting";

        if (mType.contains("centrifug")) return "Centrifuge";
        if (mType.contains("nucleosynthes")) return "Nucleosynth";
        if (mType.contains("compressing")) return "Compressor";
        if (mType.contains("purifying")) return "Purifier";
        if (mType.contains("injecting")) return "Injection";
        if (mType.contains("combining")) return "Combiner";
        if (mType.contains("sawing")) return "Sawmill";
        if (mType.contains("crushing")) return "Crusher";
        if (mType.contains("enriching")) return "Enricher";
        if (mType.contains("printing")) return "Printing";
        if (mType.contains("grinding")) return "Grinding";
        if (mType.contains("sequenced")) return "Sequenced";
        if (mType.contains("rolling")) return "Rolling";
        if (mType.contains("charging")) return "Charging";

        if (mType.contains("pressing")) return "Press";
        if (mType.contains("mixing")) return "Mixer";
        if (mType.contains("compacting")) return "Compacting";
        if (mType.contains("milling")) return "Milling";
        if (mType.contains("create:cutting") || "cutting".equalsIgnoreCase(mType)) return "Saw";
        if (mType.contains("farmersdelight:cutting") || mType.contains("cutting_board")) return "Cutting";
        // Campfire cooking is badged further below
        if ((mType.contains("cooking") && !mType.contains("campfire")) || mType.contains("cooking_pot")) return "Cooking";
        if (mType.contains("filling") || mType.contains("spout")) return "Spout";
        if (mType.contains("splashing") || mType.contains("haunting") || mType.contains("fan")) return "Fan";
        if (mType.contains("deploying")) return "Deployer";

        if ("mekanism:smelting".equalsIgnoreCase(mType) || ("smelting".equalsIgnoreCase(mType) && "mekanism:smelting".equalsIgnoreCase(activeFilterType))) return "Smelter";
        if ("smelting".equalsIgnoreCase(mType)) return "Smelting";
        if ("blasting".equalsIgnoreCase(mType)) return "Blasting";
        if ("smoking".equalsIgnoreCase(mType)) return "Smoking";
        if ("smithing".equalsIgnoreCase(mType)) return "Smithing";
        if ("campfire_cooking".equalsIgnoreCase(mType) || "campfire".equalsIgnoreCase(mType)) return "Campfire";

        return model.isShaped() ? "Shaped" : "Shapeless";
    }

    private int getBadgeColorForRecipe(EditorRecipeModel model) {
        String mType = model.getType().toLowerCase();
        if (mType.contains("stonecutting")) return 0xFFAAAAAA;
        else if (mType.contains("chemical_conversion") || mType.contains("conversion")) return 0xFF55FF55;
        else if (mType.contains("chemical_infusing")) return 0xFF00E5FF;
        else if (mType.contains("metallurgic_infusing") || mType.contains("infusing")) return 0xFFFF5555;
        else if (mType.contains("reaction")) return 0xFF44AAFF;
        else if (mType.contains("separating")) return 0xFF00FFAA;
        else if (mType.contains("washing")) return 0xFF55FF99;
        else if (mType.contains("dissolution")) return 0xFFEEEE55;
        else if (mType.contains("crystallizing")) return 0xFF99EEFF;
        else if (mType.contains("rotary")) return "decondensentrating".equalsIgnoreCase(model.getFanProcessingType()) ? 0xFF00E5FF : 0xFFFFAA00;
        else if (mType.contains("oxidizing")) return 0xFFFF8844;
        else if (mType.contains("pigment_mixing") || mType.contains("pigment")) return 0xFFFF55FF;
        else if (mType.contains("painting")) return 0xFFFF88AA;
        else if (mType.contains("centrifug")) return 0xFFAA44FF;
        else if (mType.contains("nucleosynthes")) return 0xFF9922EE;
        else if (mType.contains("compressing")) return 0xFF44AAFF;
        else if (mType.contains("purifying")) return 0xFF44DDFF;
        else if (mType.contains("injecting")) return 0xFF00FFAA;
        else if (mType.contains("combining")) return 0xFF88AAFF;
        else if (mType.contains("sawing")) return 0xFFFFAA44;
        else if (mType.contains("crushing")) return 0xFFCCCCCC;
        else if (mType.contains("enriching")) return 0xFF33CCFF;
        else if (mType.contains("printing")) return 0xFFFF77FF;
        else if (mType.contains("grinding")) return 0xFF55FF99;
        else if (mType.contains("sequenced")) return 0xFFFF55AA;
        else if (mType.contains("rolling")) return 0xFF33DDAA;
        else if (mType.contains("charging")) return 0xFFFFFF55;
        else if (mType.contains("pressing")) return 0xFFFF9933;
        else if (mType.contains("mixing")) return 0xFF33CCFF;
        else if (mType.contains("compacting")) return 0xFFFFCC33;
        else if (mType.contains("milling")) return 0xFFBBBBBB;
        else if (mType.contains("create:cutting") || "cutting".equalsIgnoreCase(mType)) return 0xFF55FF99;
        else if (mType.contains("farmersdelight:cutting") || mType.contains("cutting_board")) return 0xFFE08844;
        else if (mType.contains("cooking") || mType.contains("cooking_pot")) return 0xFFE07A2B;
        else if (mType.contains("filling") || mType.contains("spout")) return 0xFF3399FF;
        else if (mType.contains("splashing") || mType.contains("haunting") || mType.contains("fan")) return 0xFF33FFFF;
        else if (mType.contains("deploying")) return 0xFFFFCC66;
        else if ("smelting".equalsIgnoreCase(mType)) return 0xFFFFAA33;
        else if ("blasting".equalsIgnoreCase(mType)) return 0xFFFF7733;
        else if ("smoking".equalsIgnoreCase(mType)) return 0xFFAA8855;
        else if ("smithing".equalsIgnoreCase(mType)) return 0xFF55FFFF;
        else if ("campfire_cooking".equalsIgnoreCase(mType) || "campfire".equalsIgnoreCase(mType)) return 0xFFFF9944;
        else return model.isShaped() ? 0xFF77AAFF : 0xFFAAFF77;
    }

    private void renderRecipeList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int listX = leftPos + 4;
        int listW = listWidth - 8;
        
        boolean isSearchActive = searchBox != null && !searchBox.getValue().trim().isEmpty();
        
        if (showCustomOnly && !isSearchActive) {
            renderKJSFileTree(guiGraphics, mouseX, mouseY);
            return;
        }
        
        if (showCategoryTree && activeFilterType == null && !isSearchActive && !showCustomOnly) {
            int listY = topPos + 82;
            int listH = imageHeight - 88;
            guiGraphics.enableScissor(listX, listY, listX + listW, listY + listH);

            int curY = listY + 2 - scrollOffset;
            for (MachineCategorySection sec : machineSections) {
                int headerY = curY;
                curY += 22;
                if (headerY + 20 >= listY && headerY <= listY + listH) {
                    boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= headerY && mouseY < headerY + 20;
                    int bg = hovered ? 0xFF2A2E42 : 0xFF1C1E2A;
                    int border = hovered ? sec.color : 0xFF30364A;
                    guiGraphics.fill(listX, headerY, listX + listW - 4, headerY + 20, bg);
                    guiGraphics.renderOutline(listX, headerY, listW - 4, 20, border);
                    
                    int totalCnt = getSectionRecipeCount(sec);
                    String cntStr = String.valueOf(totalCnt);
                    int cntW = font.width(cntStr);
                    guiGraphics.drawString(font, "§8" + cntStr, listX + listW - 8 - cntW, headerY + 6, 0xFF888899);
                    
                    String arrow = sec.expanded ? "▼ " : "▶ ";
                    int maxTitleW = listW - 14 - cntW;
                    renderMarqueeText(guiGraphics, arrow + sec.title, listX + 4, headerY + 6, maxTitleW, sec.color, hovered, "sec_" + sec.title);
                }
                if (sec.expanded) {
                    for (MachineTypeOption opt : sec.options) {
                        int optY = curY;
                        curY += 20;
                        if (optY + 18 >= listY && optY <= listY + listH) {
                            boolean optHover = mouseX >= listX + 4 && mouseX < listX + listW && mouseY >= optY && mouseY < optY + 18;
                            int optBg = optHover ? 0xFF242838 : 0xFF141620;
                            int optBorder = optHover ? 0xFF00E5FF : 0xFF242838;
                            guiGraphics.fill(listX + 4, optY, listX + listW - 4, optY + 18, optBg);
                            guiGraphics.renderOutline(listX + 4, optY, listW - 8, 18, optBorder);
                            
                            if (opt.customIcon != null) {
                                guiGraphics.pose().pushPose();
                                guiGraphics.pose().translate(listX + 6, optY + 1, 0.0f);
                                guiGraphics.pose().scale(0.85f, 0.85f, 1.0f);
                                guiGraphics.blit(opt.customIcon, 0, 0, 0.0f, 0.0f, 18, 18, 18, 18);
                                guiGraphics.pose().popPose();
                            } else {
                                ItemStack optIcon = getItemStackFromId(opt.itemId, 1);
                                if (!optIcon.isEmpty()) {
                                    guiGraphics.pose().pushPose();
                                    guiGraphics.pose().translate(listX + 6, optY + 1, 0.0f);
                                    guiGraphics.pose().scale(0.85f, 0.85f, 1.0f);
                                    guiGraphics.renderItem(optIcon, 0, 0);
                                    guiGraphics.pose().popPose();
                                }
                            }
                            
                            int optCnt = getOptionRecipeCount(opt.id);
                            String cntStr = String.valueOf(optCnt);
                            int cntW = font.width(cntStr);
                            guiGraphics.drawString(font, "§7" + cntStr, listX + listW - 8 - cntW, optY + 5, 0xFF8888AA);
                            
                            int maxOptW = listW - 32 - cntW;
                            renderMarqueeText(guiGraphics, opt.name, listX + 22, optY + 5, maxOptW, optHover ? 0xFFFFFFFF : 0xFFCCCCCC, optHover, "opt_" + opt.id);
                        }
                    }
                }
            }
            guiGraphics.disableScissor();

            if (maxScroll > 0) {
                int scrollbarX = listX + listW - 3;
                int totalContentHeight = calculateTreeHeight();
                int scrollbarH = Math.max(14, (listH * listH) / Math.max(1, totalContentHeight));
                int scrollbarY = listY + (scrollOffset * (listH - scrollbarH)) / maxScroll;
                guiGraphics.fill(scrollbarX, listY, scrollbarX + 3, listY + listH, 0xFF1E1E26);
                guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, isDraggingListScrollbar ? 0xFF00E5FF : 0xFF666688);
            }
        } else if (activeFilterType != null && !isSearchActive) {
            int fixedHeaderY = topPos + 82;
            int fixedHeaderH = 20;
            boolean bHover = mouseX >= listX && mouseX < listX + listW && mouseY >= fixedHeaderY && mouseY < fixedHeaderY + fixedHeaderH;
            int bg = bHover ? 0xFF1E293B : 0xFF141C28;
            int border = bHover ? 0xFF38BDF8 : 0xFF243247;
            guiGraphics.fill(listX, fixedHeaderY, listX + listW - 4, fixedHeaderY + fixedHeaderH, bg);
            guiGraphics.renderOutline(listX, fixedHeaderY, listW - 4, fixedHeaderH, border);
            guiGraphics.drawString(font, "§b◀ Back", listX + 5, fixedHeaderY + 6, 0xFF38BDF8);
            
            String cntStr = "§e(" + filteredRecipes.size() + ")";
            int cntW = font.width(cntStr);
            guiGraphics.drawString(font, cntStr, listX + listW - 8 - cntW, fixedHeaderY + 6, 0xFFFFFF55);
            
            String lbl = activeFilterLabel != null ? activeFilterLabel : activeFilterType;
            int startX = listX + 44;
            int maxLblW = (listX + listW - 12 - cntW) - startX;
            if (maxLblW > 10) {
                renderMarqueeText(guiGraphics, "§f" + lbl, startX, fixedHeaderY + 6, maxLblW, 0xFFFFFFFF, bHover, "back_header");
            }

            int listY = topPos + 104;
            int listH = imageHeight - 110;
            guiGraphics.enableScissor(listX, listY, listX + listW, listY + listH);
            
            for (int i = 0; i < filteredRecipes.size(); i++) {
                int itemY = listY + i * 26 - scrollOffset;
                if (itemY + 26 >= listY && itemY <= listY + listH) {
                    EditorRecipeModel model = filteredRecipes.get(i);
                    boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= itemY && mouseY < itemY + 24;
                    boolean isSelected = isEditing && ((originalRecipeId != null && !originalRecipeId.isEmpty() && originalRecipeId.equalsIgnoreCase(model.getId())) || 
                                         (recipeIdBox != null && !recipeIdBox.getValue().trim().isEmpty() && recipeIdBox.getValue().trim().equalsIgnoreCase(model.getId())));
                    int cardBg = isSelected ? (hovered ? 0xFF1E2B44 : 0xFF162238) : (hovered ? 0xFF1E2230 : 0xFF141722);
                    int cardBorder = isSelected ? 0xFF38BDF8 : (hovered ? 0xFF334155 : 0xFF1E2433);
                    guiGraphics.fill(listX, itemY, listX + listW - 4, itemY + 24, cardBg);
                    guiGraphics.renderOutline(listX, itemY, listW - 4, 24, cardBorder);
                    if (isSelected) {
                        guiGraphics.fill(listX, itemY + 2, listX + 2, itemY + 22, 0xFF38BDF8);
                    }
                    ItemStack stack = getItemStackFromId(model.getOutputItem(), model.getOutputCount());
                    if (!stack.isEmpty()) {
                        guiGraphics.renderItem(stack, listX + 4, itemY + 4);
                    } else {
                        if (model.getSlot(0) != null && !model.getSlot(0).isEmpty()) {
                            List<ItemStack> stacks = ItemTagHelper.resolveSlotItemStacks(model.getSlot(0));
                            if (!stacks.isEmpty()) {
                                int cycleIdx = (int) ((System.currentTimeMillis() / 1200L) % stacks.size());
                                guiGraphics.renderItem(stacks.get(cycleIdx), listX + 4, itemY + 4);
                            } else {
                                ItemStack inStack = getItemStackFromId(model.getSlot(0), 1);
                                if (!inStack.isEmpty()) {
                                    guiGraphics.renderItem(inStack, listX + 4, itemY + 4);
                                } else if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
                                    renderFluidInSlot(guiGraphics, listX + 4, itemY + 4, 16, 16, model.getOutputFluidId());
                                }
                            }
                        } else if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
                            renderFluidInSlot(guiGraphics, listX + 4, itemY + 4, 16, 16, model.getOutputFluidId());
                        } else if (model.getFluidId() != null && !model.getFluidId().isEmpty()) {
                            renderFluidInSlot(guiGraphics, listX + 4, itemY + 4, 16, 16, model.getFluidId());
                        }
                    }
                    String title = getRecipeCardTitle(model);
                    int titleColor = isSelected ? 0xFF55FFFF : (hovered ? 0xFFFFFFFF : 0xFFDDDDDD);
                    renderMarqueeText(guiGraphics, (isSelected ? "§l" : "") + title, listX + 22, itemY + 3, listW - 28, titleColor, hovered, "rec_" + model.getId());
                    String badge = getBadgeForRecipe(model);
                    int badgeColor = getBadgeColorForRecipe(model);
                    guiGraphics.drawString(font, badge, listX + 20, itemY + 13, badgeColor);
                }
            }
            guiGraphics.disableScissor();
            if (maxScroll > 0) {
                int scrollbarX = listX + listW - 3;
                int totalContentHeight = filteredRecipes.size() * 26;
                int scrollbarH = Math.max(14, (listH * listH) / Math.max(1, totalContentHeight));
                int scrollbarY = listY + (scrollOffset * (listH - scrollbarH)) / maxScroll;
                guiGraphics.fill(scrollbarX, listY, scrollbarX + 3, listY + listH, 0xFF1E1E26);
                guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, isDraggingListScrollbar ? 0xFF00E5FF : 0xFF666688);
            }
        } else {
            int listY = topPos + 82;
            int listH = imageHeight - 88;
            guiGraphics.enableScissor(listX, listY, listX + listW, listY + listH);
            for (int i = 0; i < filteredRecipes.size(); i++) {
                int itemY = listY + i * 26 - scrollOffset;
                if (itemY + 26 >= listY && itemY <= listY + listH) {
                    EditorRecipeModel model = filteredRecipes.get(i);
                    boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= itemY && mouseY < itemY + 24;
                    boolean isSelected = isEditing && ((originalRecipeId != null && !originalRecipeId.isEmpty() && originalRecipeId.equalsIgnoreCase(model.getId())) || 
                                         (recipeIdBox != null && !recipeIdBox.getValue().trim().isEmpty() && recipeIdBox.getValue().trim().equalsIgnoreCase(model.getId())));
                    int cardBg = isSelected ? (hovered ? 0xFF1E2B44 : 0xFF162238) : (hovered ? 0xFF1E2230 : 0xFF141722);
                    int cardBorder = isSelected ? 0xFF38BDF8 : (hovered ? 0xFF334155 : 0xFF1E2433);
                    guiGraphics.fill(listX, itemY, listX + listW - 4, itemY + 24, cardBg);
                    guiGraphics.renderOutline(listX, itemY, listW - 4, 24, cardBorder);
                    if (isSelected) {
                        guiGraphics.fill(listX, itemY + 2, listX + 2, itemY + 22, 0xFF38BDF8);
                    }
                    ItemStack stack = getItemStackFromId(model.getOutputItem(), model.getOutputCount());
                    if (!stack.isEmpty()) {
                        guiGraphics.renderItem(stack, listX + 4, itemY + 4);
                    } else {
                        if (model.getSlot(0) != null && !model.getSlot(0).isEmpty()) {
                            List<ItemStack> stacks = ItemTagHelper.resolveSlotItemStacks(model.getSlot(0));
                            if (!stacks.isEmpty()) {
                                int cycleIdx = (int) ((System.currentTimeMillis() / 1200L) % stacks.size());
                                guiGraphics.renderItem(stacks.get(cycleIdx), listX + 4, itemY + 4);
                            } else {
                                ItemStack inStack = getItemStackFromId(model.getSlot(0), 1);
                                if (!inStack.isEmpty()) {
                                    guiGraphics.renderItem(inStack, listX + 4, itemY + 4);
                                } else if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
                                    renderFluidInSlot(guiGraphics, listX + 4, itemY + 4, 16, 16, model.getOutputFluidId());
                                }
                            }
                        } else if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
                            renderFluidInSlot(guiGraphics, listX + 4, itemY + 4, 16, 16, model.getOutputFluidId());
                        } else if (model.getFluidId() != null && !model.getFluidId().isEmpty()) {
                            renderFluidInSlot(guiGraphics, listX + 4, itemY + 4, 16, 16, model.getFluidId());
                        }
                    }
                    String title = getRecipeCardTitle(model);
                    int titleColor = isSelected ? 0xFF55FFFF : (hovered ? 0xFFFFFFFF : 0xFFDDDDDD);
                    renderMarqueeText(guiGraphics, (isSelected ? "§l" : "") + title, listX + 22, itemY + 3, listW - 28, titleColor, hovered, "rec_" + model.getId());
                    String badge = getBadgeForRecipe(model);
                    int badgeColor = getBadgeColorForRecipe(model);
                    guiGraphics.drawString(font, badge, listX + 20, itemY + 13, badgeColor);
                }
            }
            guiGraphics.disableScissor();
            if (maxScroll > 0) {
                int scrollbarX = listX + listW - 3;
                int totalContentHeight = filteredRecipes.size() * 26;
                int scrollbarH = Math.max(14, (listH * listH) / Math.max(1, totalContentHeight));
                int scrollbarY = listY + (scrollOffset * (listH - scrollbarH)) / maxScroll;
                guiGraphics.fill(scrollbarX, listY, scrollbarX + 3, listY + listH, 0xFF1E1E26);
                guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, isDraggingListScrollbar ? 0xFF00E5FF : 0xFF666688);
            }
        }
    }

    private void renderKJSFileTree(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int listX = leftPos + 4;
        int listW = listWidth - 8;
        int listY = topPos + 82;
        int listH = imageHeight - 88;

        guiGraphics.enableScissor(listX, listY, listX + listW, listY + listH);

        int curY = listY + 2 - scrollOffset;

        // Reset hover drop target
        hoverDropTargetFile = null;
        hoverDropTargetCategory = null;

        // 1. Default Group (default.kje)
        List<EditorRecipeModel> defaultRecipes = new ArrayList<>();
        for (EditorRecipeModel r : customRecipes) {
            if (!r.isRemoved()) {
                if (r.getScriptFile() == null || r.getScriptFile().isEmpty() || "default.kje".equalsIgnoreCase(r.getScriptFile()) || "default.js".equalsIgnoreCase(r.getScriptFile()) || "kjs_editor_recipes.js".equalsIgnoreCase(r.getScriptFile()) || "kjs_editor_recipes.kje".equalsIgnoreCase(r.getScriptFile())) {
                    defaultRecipes.add(r);
                }
            }
        }

        boolean defExpanded = EditorPreferences.isScriptFileExpanded("");
        int defHeaderY = curY;
        curY += 20;

        if (defHeaderY + 18 >= listY && defHeaderY <= listY + listH) {
            boolean hHover = mouseX >= listX && mouseX < listX + listW && mouseY >= defHeaderY && mouseY < defHeaderY + 18;
            boolean dropHover = isDraggingKjsRecipe && hHover;
            if (dropHover) {
                hoverDropTargetFile = "";
                hoverDropTargetCategory = "";
            }

            int bg = dropHover ? 0xFF1E4430 : (hHover ? 0xFF243044 : 0xFF161E2C);
            int border = dropHover ? 0xFF00FF88 : (hHover ? 0xFF00E5FF : 0xFF2A364C);
            guiGraphics.fill(listX, defHeaderY, listX + listW - 4, defHeaderY + 18, bg);
            guiGraphics.renderOutline(listX, defHeaderY, listW - 4, 18, border);

            String arrow = defExpanded ? "▼ " : "▶ ";
            String title = dropHover ? "§a⬇ Drop here" : (arrow + "📦 default.kje");
            guiGraphics.drawString(font, title, listX + 4, defHeaderY + 5, dropHover ? 0xFF00FF88 : 0xFF55FFFF);

            String cntStr = "§8(" + defaultRecipes.size() + ")";
            int cntW = font.width(cntStr);
            guiGraphics.drawString(font, cntStr, listX + listW - 8 - cntW, defHeaderY + 5, 0xFF888899);
        }

        if (defExpanded) {
            if (defaultRecipes.isEmpty()) {
                if (curY + 12 >= listY && curY <= listY + listH) {
                    guiGraphics.drawString(font, "§8(No recipes)", listX + 8, curY + 3, 0xFF666677);
                }
                curY += 14;
            } else {
                for (EditorRecipeModel model : defaultRecipes) {
                    int itemY = curY;
                    curY += 26;
                    renderKjsRecipeCard(guiGraphics, model, listX, itemY, listW, listY, listH, mouseX, mouseY);
                }
            }
        }

        // 2. Custom File Groups
        List<KubeJSFileManager.ScriptFileData> customFiles = KubeJSFileManager.getFiles();
        for (KubeJSFileManager.ScriptFileData fd : customFiles) {
            String fName = fd.getFileName();

            // Recipes assigned to this file
            java.util.List<EditorRecipeModel> fileRecipes = new java.util.ArrayList<>();
            for (EditorRecipeModel r : customRecipes) {
                if (!r.isRemoved() && fName.equalsIgnoreCase(r.getScriptFile())) {
                    fileRecipes.add(r);
                }
            }

            boolean fExpanded = EditorPreferences.isScriptFileExpanded(fName);
            int fHeaderY = curY;
            curY += 20;

            if (fHeaderY + 18 >= listY && fHeaderY <= listY + listH) {
                boolean hHover = mouseX >= listX && mouseX < listX + listW && mouseY >= fHeaderY && mouseY < fHeaderY + 18;
                boolean dropHover = isDraggingKjsRecipe && hHover && mouseX < (listX + listW - 28);
                if (dropHover) {
                    hoverDropTargetFile = fName;
                    hoverDropTargetCategory = "";
                }

                int bg = dropHover ? 0xFF1E4430 : (hHover ? 0xFF283448 : 0xFF182234);
                int border = dropHover ? 0xFF00FF88 : (hHover ? 0xFF00E5FF : 0xFF304058);
                guiGraphics.fill(listX, fHeaderY, listX + listW - 4, fHeaderY + 18, bg);
                guiGraphics.renderOutline(listX, fHeaderY, listW - 4, 18, border);

                String arrow = fExpanded ? "▼ " : "▶ ";
                String title = dropHover ? ("§a⬇ Drop: " + fName) : (arrow + "📦 " + fName);
                renderMarqueeText(guiGraphics, title, listX + 4, fHeaderY + 5, listW - 38, dropHover ? 0xFF00FF88 : 0xFF00E5FF, hHover, "fh_" + fName);

                int delX = listX + listW - 15;
                int addCatX = delX - 16;

                // Add-category and delete buttons
                boolean addHover = mouseX >= addCatX && mouseX < addCatX + 14 && mouseY >= fHeaderY + 2 && mouseY < fHeaderY + 16;
                boolean delHover = mouseX >= delX && mouseX < delX + 12 && mouseY >= fHeaderY + 2 && mouseY < fHeaderY + 16;
                guiGraphics.drawString(font, addHover ? "§e[+]" : "§7[+]", addCatX, fHeaderY + 5, addHover ? 0xFFFFAA00 : 0xFF888899);
                guiGraphics.drawString(font, delHover ? "§c✕" : "§8✕", delX + 2, fHeaderY + 5, delHover ? 0xFFFF5555 : 0xFF666677);
            }

            if (fExpanded) {
                // List categories in this file
                java.util.List<String> categories = fd.getCategories();
                for (String catName : categories) {
                    java.util.List<EditorRecipeModel> catRecipes = new java.util.ArrayList<>();
                    for (EditorRecipeModel r : fileRecipes) {
                        if (catName.equalsIgnoreCase(r.getScriptCategory())) {
                            catRecipes.add(r);
                        }
                    }

                    boolean cExpanded = EditorPreferences.isScriptCategoryExpanded(fName, catName);
                    int cHeaderY = curY;
                    curY += 18;

                    if (cHeaderY + 16 >= listY && cHeaderY <= listY + listH) {
                        boolean cHover = mouseX >= listX + 4 && mouseX < listX + listW && mouseY >= cHeaderY && mouseY < cHeaderY + 16;
                        boolean cDropHover = isDraggingKjsRecipe && cHover && mouseX < (listX + listW - 14);
                        if (cDropHover) {
                            hoverDropTargetFile = fName;
                            hoverDropTargetCategory = catName;
                        }

                        int cBg = cDropHover ? 0xFF4A3410 : (cHover ? 0xFF242A38 : 0xFF141822);
                        int cBorder = cDropHover ? 0xFFFFAA00 : (cHover ? 0xFFFFAA00 : 0xFF262C3A);
                        guiGraphics.fill(listX + 4, cHeaderY, listX + listW - 4, cHeaderY + 16, cBg);
                        guiGraphics.renderOutline(listX + 4, cHeaderY, listW - 8, 16, cBorder);

                        String cArrow = cExpanded ? "▼ " : "▶ ";
                        String cTitle = cDropHover ? ("§6⬇ " + catName) : (cArrow + "📂 " + catName);
                        renderMarqueeText(guiGraphics, cTitle, listX + 6, cHeaderY + 4, listW - 28, cDropHover ? 0xFFFFAA00 : 0xFFE0E0E0, cHover, "cat_" + fName + "_" + catName);

                        int cDelX = listX + listW - 15;
                        boolean cDelHover = mouseX >= cDelX && mouseX < cDelX + 12 && mouseY >= cHeaderY + 2 && mouseY < cHeaderY + 14;
                        guiGraphics.drawString(font, cDelHover ? "§c✕" : "§8✕", cDelX + 2, cHeaderY + 4, cDelHover ? 0xFFFF5555 : 0xFF666677);
                    }

                    if (cExpanded) {
                        if (catRecipes.isEmpty()) {
                            if (curY + 12 >= listY && curY <= listY + listH) {
                                guiGraphics.drawString(font, "§8(Empty category)", listX + 12, curY + 2, 0xFF666677);
                            }
                            curY += 14;
                        } else {
                            for (EditorRecipeModel model : catRecipes) {
                                int itemY = curY;
                                curY += 26;
                                renderKjsRecipeCard(guiGraphics, model, listX, itemY, listW, listY, listH, mouseX, mouseY);
                            }
                        }
                    }
                }

                // Any recipes in this file that have no category
                java.util.List<EditorRecipeModel> unassignedInFile = new java.util.ArrayList<>();
                for (EditorRecipeModel r : fileRecipes) {
                    if (r.getScriptCategory() == null || r.getScriptCategory().isEmpty()) {
                        unassignedInFile.add(r);
                    }
                }

                if (!unassignedInFile.isEmpty()) {
                    boolean unExpanded = EditorPreferences.isScriptCategoryExpanded(fName, "(unassigned)");
                    int unHeaderY = curY;
                    curY += 16;

                    if (unHeaderY + 14 >= listY && unHeaderY <= listY + listH) {
                        boolean unHover = mouseX >= listX + 4 && mouseX < listX + listW && mouseY >= unHeaderY && mouseY < unHeaderY + 14;
                        guiGraphics.fill(listX + 4, unHeaderY, listX + listW - 4, unHeaderY + 14, unHover ? 0xFF242838 : 0xFF141620);
                        guiGraphics.renderOutline(listX + 4, unHeaderY, listW - 8, 14, 0xFF2A2D3C);
                        String unArrow = unExpanded ? "▼ " : "▶ ";
                        guiGraphics.drawString(font, unArrow + "§7(General)", listX + 6, unHeaderY + 3, 0xFFAAAAAA);
                    }

                    if (unExpanded) {
                        for (EditorRecipeModel model : unassignedInFile) {
                            int itemY = curY;
                            curY += 26;
                            renderKjsRecipeCard(guiGraphics, model, listX, itemY, listW, listY, listH, mouseX, mouseY);
                        }
                    }
                }

                // Add Category bar (+ Add Category)
                int addRowY = curY;
                curY += 18;
                if (addRowY + 16 >= listY && addRowY <= listY + listH) {
                    boolean addHover = mouseX >= listX + 6 && mouseX < listX + listW - 6 && mouseY >= addRowY && mouseY < addRowY + 16;
                    guiGraphics.fill(listX + 6, addRowY, listX + listW - 6, addRowY + 16, addHover ? 0xFF1E3C2C : 0xFF12241A);
                    guiGraphics.renderOutline(listX + 6, addRowY, listW - 12, 16, addHover ? 0xFF00FF88 : 0xFF204430);
                    guiGraphics.drawCenteredString(font, "§a+ Add Category", listX + listW / 2, addRowY + 4, addHover ? 0xFF00FF88 : 0xFF55CC88);
                }
            }
        }

        int totalContentHeight = (curY + scrollOffset) - listY;
        maxScroll = Math.max(0, totalContentHeight - listH);
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);

        guiGraphics.disableScissor();

        if (maxScroll > 0) {
            int scrollbarX = listX + listW - 3;
            int scrollbarH = Math.max(14, listH * listH / Math.max(1, totalContentHeight));
            int scrollbarY = listY + scrollOffset * (listH - scrollbarH) / maxScroll;
            guiGraphics.fill(scrollbarX, listY, scrollbarX + 3, listY + listH, 0xFF1E1E26);
            guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, isDraggingListScrollbar ? 0xFF00E5FF : 0xFF666688);
        }
    }

    private void renderKjsRecipeCard(GuiGraphics guiGraphics, EditorRecipeModel model, int listX, int itemY, int listW, int listY, int listH, int mouseX, int mouseY) {
        if (itemY + 24 < listY || itemY > listY + listH) return;

        boolean hovered = mouseX >= listX + 6 && mouseX < listX + listW - 6 && mouseY >= itemY && mouseY < itemY + 24;
        boolean isSelected = isEditing && ((originalRecipeId != null && !originalRecipeId.isEmpty() && originalRecipeId.equalsIgnoreCase(model.getId())) || (recipeIdBox != null && !recipeIdBox.getValue().trim().isEmpty() && recipeIdBox.getValue().trim().equalsIgnoreCase(model.getId())));

        int cardBg = isSelected ? (hovered ? 0xFF1E2B44 : 0xFF162238) : (hovered ? 0xFF1E2230 : 0xFF141722);
        int cardBorder = isSelected ? 0xFF38BDF8 : (hovered ? 0xFF334155 : 0xFF1E2433);

        guiGraphics.fill(listX + 6, itemY, listX + listW - 6, itemY + 24, cardBg);
        guiGraphics.renderOutline(listX + 6, itemY, listW - 12, 24, cardBorder);

        if (isSelected) {
            guiGraphics.fill(listX + 6, itemY + 2, listX + 8, itemY + 22, 0xFF38BDF8);
        }

        net.minecraft.world.item.ItemStack stack = getItemStackFromId(model.getOutputItem(), model.getOutputCount());
        if (!stack.isEmpty()) {
            guiGraphics.renderItem(stack, listX + 10, itemY + 4);
        } else if (model.getSlot(0) != null && !model.getSlot(0).isEmpty()) {
            net.minecraft.world.item.ItemStack inStack = getItemStackFromId(model.getSlot(0), 1);
            if (!inStack.isEmpty()) {
                guiGraphics.renderItem(inStack, listX + 10, itemY + 4);
            } else if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
                renderFluidInSlot(guiGraphics, listX + 10, itemY + 4, 16, 16, model.getOutputFluidId());
            }
        } else if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
            renderFluidInSlot(guiGraphics, listX + 10, itemY + 4, 16, 16, model.getOutputFluidId());
        } else if (model.getFluidId() != null && !model.getFluidId().isEmpty()) {
            renderFluidInSlot(guiGraphics, listX + 10, itemY + 4, 16, 16, model.getFluidId());
        }

        String title = getRecipeCardTitle(model);
        int titleColor = isSelected ? 0xFF55FFFF : (hovered ? 0xFFFFFFFF : 0xFFDDDDDD);
        renderMarqueeText(guiGraphics, (isSelected ? "§l" : "") + title, listX + 28, itemY + 3, listW - 38, titleColor, hovered, "kjs_" + model.getId());

        String badge = getBadgeForRecipe(model);
        int badgeColor = getBadgeColorForRecipe(model);
        guiGraphics.drawString(font, badge, listX + 28, itemY + 13, badgeColor);
    }

    private void renderEmptyState(GuiGraphics guiGraphics) {
        int studioX = leftPos + listWidth + 4;
        int cardX = studioX + 8;
        int cardY = topPos + 34;
        int cardW = studioWidth - 16;
        int cardH = imageHeight - 46;

        guiGraphics.fill(cardX, cardY, cardX + cardW, cardY + cardH, 0xF012141E);
        guiGraphics.renderOutline(cardX, cardY, cardW, cardH, 0xFF2A3246);

        int centerX = cardX + cardW / 2;
        guiGraphics.renderItem(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.CRAFTING_TABLE), centerX - 8, cardY + 22);
        guiGraphics.drawCenteredString(font, "§e§lRecipe Studio", centerX, cardY + 44, 0xFFFFFFFF);
        guiGraphics.drawCenteredString(font, "§7Select a recipe on the left to edit,", centerX, cardY + 60, 0xFFAAAAAA);
        guiGraphics.drawCenteredString(font, "§7or design a new recipe from scratch.", centerX, cardY + 72, 0xFFAAAAAA);
    }

    private void renderStudio(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Save any debounced edit once its delay has passed
        if (pendingSaveModel != null && System.currentTimeMillis() >= pendingSaveTimestamp) {
            flushPendingSave();
        }
        
        if (showAddCategoryMenu) {
            return;
        }

        int studioX = leftPos + listWidth + 4;
        int gridX = studioX + 18;
        int gridY = topPos + 58;

        String type = recipeType.toLowerCase();

        
        if (!"stonecutting".equals(type) && activeCategoryVariants.size() > 1 && pendingDeleteRecipe == null) {
            String variantText = "\u00A7e" + (currentVariantIndex + 1) + "/" + activeCategoryVariants.size();
            guiGraphics.drawCenteredString(font, variantText, studioX + studioWidth - 36, topPos + 8, 0xFFFFFFFF);
        }

        // A registered module handler draws the studio for its own recipe type
        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            StudioRenderContext ctx = new StudioRenderContext(
                    guiGraphics, font, mouseX, mouseY,
                    0.0f, studioX, topPos, studioWidth, imageHeight,
                    studioX + 4, topPos + 38,
                    gridSlots, fluidId, fluidAmount, fluid2Id, fluid2Amount,
                    outputFluidId, outputFluidAmount, outputFluid2Id, outputFluid2Amount,
                    outputSlot, outputCount, 
                    fanProcessingType, gridRawStrings, currentOutputs
            );
            modHandler.renderStudio(ctx);
        } else if (type.contains("sequenced_assembly") || "sequenced_assembly".equals(type)) {
            // Sequenced assembly: base input, scrollable step timeline, output and salvage pool
            int benchX = studioX + 4;
            int benchY = topPos + 40;
            int benchW = studioWidth - 8;
            int benchH = 114;

            guiGraphics.fill(benchX, benchY, benchX + benchW, benchY + benchH, 0xF21C1D24); 
            guiGraphics.renderOutline(benchX, benchY, benchW, benchH, 0xFFFF55AA);
            
            
            guiGraphics.drawString(font, "\u00A7d\u00A7lAssembly", benchX + 6, benchY + 4, 0xFFFF77CC);
            guiGraphics.drawString(font, "\u00A77Loops:", benchX + 66, benchY + 4, 0xFFAAAAAA);

            
            int inX = benchX + 6;
            int inY = benchY + 20;
            guiGraphics.fill(inX, inY, inX + 20, inY + 20, 0xFF2A2D3C);
            guiGraphics.renderOutline(inX, inY, 20, 20, 0xFF00E5FF);
            renderInputSlotItem(guiGraphics, 0, inX + 2, inY + 2);
            guiGraphics.drawString(font, "\u00A78Base", inX + 1, inY + 22, 0xFF888888);

            
            guiGraphics.drawString(font, "\u00A7b\u00BB", benchX + 28, inY + 6, 0xFF00E5FF);

            
            int timelineX = benchX + 36;
            int timelineY = benchY + 16;
            int timelineW = 96;
            int timelineH = 64;
            guiGraphics.fill(timelineX, timelineY, timelineX + timelineW, timelineY + timelineH, 0xFF14151C);
            guiGraphics.renderOutline(timelineX, timelineY, timelineW, timelineH, 0xFF353A47);

            
            guiGraphics.enableScissor(timelineX + 1, timelineY + 1, timelineX + timelineW - 1, timelineY + timelineH - 1);
            // One card per step, plus an "add" card while fewer than 10 steps exist
            int totalTimelineItems = sequenceSteps.size() + (sequenceSteps.size() < 10 ? 1 : 0);
            for (int i = 0; i < totalTimelineItems; i++) {
                int cardX = timelineX + 2 + i * 32 - sequenceScrollOffset;
                int cardY = timelineY + 2;
                
                if (cardX + 30 < timelineX || cardX > timelineX + timelineW) continue;

                if (i < sequenceSteps.size()) {
                    
                    String step = sequenceSteps.get(i);
                    String[] parts = step.split(":", 2);
                    String sType = parts[0].toLowerCase();

                    boolean hovered = mouseX >= cardX && mouseX < cardX + 30 && mouseY >= cardY && mouseY < cardY + 60;

                    guiGraphics.fill(cardX, cardY, cardX + 30, cardY + 60, hovered ? 0xFF282C38 : 0xFF1C1E26);
                    guiGraphics.renderOutline(cardX, cardY, 30, 60, hovered ? 0xFF00E5FF : 0xFF353A48);

                    // Machine icon, with a vanilla fallback when the mod item is missing
                    net.minecraft.world.item.ItemStack machStack;
                    if ("deploying".equals(sType)) {
                        machStack = getItemStackFromId("create:deployer", 1);
                    } else if ("cutting".equals(sType)) {
                        machStack = getItemStackFromId("create:mechanical_saw", 1);
                    } else if ("spout".equals(sType) || "filling".equals(sType)) {
                        machStack = getItemStackFromId("create:spout", 1);
                    } else if ("energising".equals(sType) || "energizing".equals(sType)) {
                        machStack = getItemStackFromId("create_new_age:basic_energiser", 1);
                    } else {
                        machStack = getItemStackFromId("create:mechanical_press", 1);
                    }
                    if (machStack.isEmpty()) {
                        if ("cutting".equals(sType)) {
                            machStack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.STONECUTTER);
                        } else if ("spout".equals(sType) || "filling".equals(sType)) {
                            machStack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.POTION);
                        } else if ("deploying".equals(sType)) {
                            machStack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DISPENSER);
                        } else if ("energising".equals(sType) || "energizing".equals(sType)) {
                            machStack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.LIGHTNING_ROD);
                        } else {
                            machStack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.PISTON);
                        }
                    }
                    guiGraphics.renderItem(machStack, cardX + 7, cardY + 1);

                    
                    int slotX = cardX + 6;
                    int slotY = cardY + 19;
                    guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 18, 0xFF12131A);
                    guiGraphics.renderOutline(slotX, slotY, 18, 18, "deploying".equals(sType) || "spout".equals(sType) || "filling".equals(sType) || "energising".equals(sType) || "energizing".equals(sType) ? 0xFFFFAA33 : 0xFF2A2D3C);

                    if ("deploying".equals(sType)) {
                        if (!sequenceStepItems[i].isEmpty()) {
                            guiGraphics.renderItem(sequenceStepItems[i], slotX + 1, slotY + 1);
                        } else {
                            guiGraphics.drawString(font, "\u00A78Item", slotX + 1, slotY + 5, 0xFF666677);
                        }
                    } else if ("spout".equals(sType) || "filling".equals(sType)) {
                        String sFluid = getSequenceStepFluid(i);
                        int sAmt = getSequenceStepAmount(i);
                        if (!sFluid.isEmpty()) {
                            renderFluidInSlot(guiGraphics, slotX + 1, slotY + 1, 16, 16, sFluid);
                            
                            String amtLabel = (sAmt >= 1000) ? "1B" : sAmt + "m";
                            guiGraphics.pose().pushPose();
                            guiGraphics.pose().translate(slotX + 1, slotY + 10, 200);
                            guiGraphics.pose().scale(0.65f, 0.65f, 1.0f);
                            guiGraphics.drawString(font, amtLabel, 0, 0, 0xFFFFFFFF, true);
                            guiGraphics.pose().popPose();
                        } else {
                            guiGraphics.drawString(font, "\u00A7bFluid", slotX + 1, slotY + 5, 0xFF666677);
                        }
                    } else if ("energising".equals(sType) || "energizing".equals(sType)) {
                        int sEnergy = getSequenceStepEnergy(i);
                        guiGraphics.drawString(font, "\u00A7e\u26A1", slotX + 4, slotY + 2, 0xFFFFFF55);
                        String badge = com.vallelia.util.EnergyHelper.formatEnergy(sEnergy);
                        guiGraphics.pose().pushPose();
                        guiGraphics.pose().translate(slotX + 1, slotY + 10, 200);
                        guiGraphics.pose().scale(0.6f, 0.6f, 1.0f);
                        guiGraphics.drawString(font, badge, 0, 0, 0xFF55FFFF, true);
                        guiGraphics.pose().popPose();
                    } else {
                        if ("cutting".equals(sType)) {
                            guiGraphics.drawString(font, "\u00A7a\u00BB", slotX + 6, slotY + 5, 0xFF55FF99);
                        } else {
                            guiGraphics.drawString(font, "\u00A76\u00BB", slotX + 6, slotY + 5, 0xFFFFAA33);
                        }
                    }

                    
                    boolean delHover = mouseX >= cardX + 6 && mouseX < cardX + 24 && mouseY >= cardY + 41 && mouseY < cardY + 57;
                    guiGraphics.fill(cardX + 6, cardY + 41, cardX + 24, cardY + 57, delHover ? 0xFF552222 : 0xFF2E1818);
                    guiGraphics.renderOutline(cardX + 6, cardY + 41, 18, 16, delHover ? 0xFFFF4444 : 0xFF662222);
                    guiGraphics.drawString(font, "\u00A7c\u2715", cardX + 12, cardY + 45, 0xFFFF5555);
                } else {
                    
                    boolean addHover = mouseX >= cardX && mouseX < cardX + 30 && mouseY >= cardY && mouseY < cardY + 60;
                    guiGraphics.fill(cardX, cardY, cardX + 30, cardY + 60, addHover ? 0xFF243B34 : 0xFF182420);
                    guiGraphics.renderOutline(cardX, cardY, 30, 60, addHover ? 0xFF00FF88 : 0xFF2A5040);
                    guiGraphics.drawCenteredString(font, "\u00A7a+", cardX + 15, cardY + 24, 0xFF00FF88);
                }
            }
            guiGraphics.disableScissor();

            
            guiGraphics.drawString(font, "\u00A7b\u00BB", benchX + 132, inY + 6, 0xFF00E5FF);
            int outX = benchX + 142;
            int outY = inY;
            boolean outHover = mouseX >= outX && mouseX < outX + 20 && mouseY >= outY && mouseY < outY + 20;
            guiGraphics.fill(outX, outY, outX + 20, outY + 20, outHover ? 0xFF353D52 : 0xFF202330);
            guiGraphics.renderOutline(outX, outY, 20, 20, outHover ? 0xFF00E5FF : 0xFFFFAA00);
            if (!outputSlot.isEmpty()) {
                guiGraphics.renderItem(outputSlot, outX + 2, outY + 2);
            } else {
                guiGraphics.drawString(font, "\u00A78Out", outX + 2, outY + 6, 0xFF777788);
            }

            // Salvage pool: share of results that fail the sequence
            int randX = benchX + 170;
            int randY = outY;
            boolean randHover = mouseX >= randX && mouseX < randX + 20 && mouseY >= randY && mouseY < randY + 20;
            boolean hasSalvage = outputChance < 0.999f;
            int salvagePct = Math.max(0, Math.min(100, 100 - Math.round(outputChance * 100f)));

            guiGraphics.fill(randX, randY, randX + 20, randY + 20,
                    hasSalvage
                            ? (randHover ? 0xFF4A3818 : 0xFF2A2010)
                            : (randHover ? 0xFF282834 : 0xFF181820));
            guiGraphics.renderOutline(randX, randY, 20, 20,
                    hasSalvage
                            ? (randHover ? 0xFFFFD700 : 0xFFFFAA00)
                            : (randHover ? 0xFF555566 : 0xFF333344));
            guiGraphics.drawCenteredString(font, hasSalvage ? "\u00A76?" : "\u00A78?", randX + 10, randY + 6,
                    hasSalvage ? 0xFFFFAA00 : 0xFF666677);
            if (hasSalvage) {
                guiGraphics.drawCenteredString(font, "\u00A76" + salvagePct + "%", randX + 10, benchY + 47, 0xFFFFAA00);
                guiGraphics.drawCenteredString(font, "\u00A77Pool", randX + 10, benchY + 61, 0xFF888888);
            } else {
                guiGraphics.drawCenteredString(font, "\u00A780%", randX + 10, benchY + 47, 0xFF555555);
                guiGraphics.drawCenteredString(font, "\u00A78Off", randX + 10, benchY + 61, 0xFF555555);
            }

            
            guiGraphics.drawString(font, "\u00A78[Click icon: Change | Drag from JEI]", benchX + 6, benchY + 86, 0xFF777788);
        } else if (isCraftingType(type)) {
            
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    int slotX = gridX + c * 20;
                    int slotY = gridY + r * 20;
                    int idx = r * 3 + c;

                    boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
                    
                    
                    guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 18, hovered ? 0xFF353548 : 0xFF20202A);
                    guiGraphics.renderOutline(slotX, slotY, 18, 18, hovered ? 0xFF00D2FF : 0xFF3E3E52);
                    renderInputSlotItem(guiGraphics, idx, slotX + 1, slotY + 1);
                }
            }
            guiGraphics.drawString(font, "\u00A7b\u00BB", gridX + 68, gridY + 22, 0xFF00D2FF);
        } else if (type.contains("createaddition:rolling") || "rolling".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0); 

            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "rolling", null, null, cardX + 68, cardY + 34);

            
            CreateAnimationRenderer.renderArrow(guiGraphics, cardX + 104, cardY + 40);

            
            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 2, inArea.getY() + 2);
            guiGraphics.drawCenteredString(font, "\u00A77Input", inArea.getX() + 10, inArea.getY() + 23, 0xFF888888);
        } else if (type.contains("createaddition:charging") || "charging".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            
            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "charging", null, null, cardX + 50, cardY + 27);

            
            guiGraphics.drawString(font, "\u00A7e\u26A1 FE:", cardX + 76, cardY + 13, 0xFFFFFF55);
            guiGraphics.drawString(font, "\u00A7eMax:", cardX + 80, cardY + 33, 0xFFFFFF55);

            
            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 2, inArea.getY() + 2);
            guiGraphics.drawCenteredString(font, "\u00A77Input", inArea.getX() + 10, inArea.getY() + 23, 0xFF888888);
        } else if (type.contains("create_new_age:energising") || "energising".equals(type) || "energizing".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            
            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 2, inArea.getY() + 2);
            guiGraphics.drawCenteredString(font, "\u00A77Input", inArea.getX() + 10, inArea.getY() + 23, 0xFF888888);

            
            CreateAnimationRenderer.renderArrow(guiGraphics, cardX + 46, cardY + 28);

            
            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "energising", null, null, cardX + 78, cardY + 14);

            
            guiGraphics.drawString(font, "\u00A7b\u26A1 FE:", cardX + 16, cardY + 70, 0xFF00E5FF);
            guiGraphics.drawString(font, "\u00A77(" + com.vallelia.util.EnergyHelper.formatEnergyFull(energy) + ")", cardX + 106, cardY + 70, 0xFFAAAAAA);
        } else if (type.contains("create:mixing") || "mixing".equals(type) || type.contains("create:compacting") || "compacting".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;

            boolean isHeated = !"none".equalsIgnoreCase(heatRequirement);
            if (isHeated) {
                CreateAnimationRenderer.renderLight(guiGraphics, cardX + 88, cardY + 76);
            } else {
                CreateAnimationRenderer.renderShadow(guiGraphics, cardX + 88, cardY + 62);
            }
            CreateAnimationRenderer.renderDownArrow(guiGraphics, cardX + 122, cardY + 28);

            String animType = type.contains("compacting") ? "compacting" : "mixing";
            
            guiGraphics.enableScissor(cardX, cardY, cardX + studioWidth - 8, topPos + imageHeight - 10);
            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, animType, heatRequirement, fluidId, cardX + 96, cardY + 32);
            guiGraphics.disableScissor();

            
            int inputCount = (type.contains("compacting") || "compacting".equals(type)) ? 9 : 6;
            for (int idx = 0; idx < inputCount; idx++) {
                Rect2i inArea = getInputSlotArea(idx);
                CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
                renderInputSlotItem(guiGraphics, idx, inArea.getX() + 1, inArea.getY() + 1);
            }

            
            Rect2i fi1Area = getFluidInputSlotArea(0);
            CreateAnimationRenderer.renderSlot(guiGraphics, fi1Area.getX(), fi1Area.getY());
            if (!fluidId.isEmpty()) {
                renderFluidInSlot(guiGraphics, fi1Area.getX() + 1, fi1Area.getY() + 1, 16, 16, fluidId);
            } else {
                guiGraphics.drawString(font, "\u00A7bI1", fi1Area.getX() + 2, fi1Area.getY() + 5, 0xFF33CCFF);
            }

            
            Rect2i fi2Area = getFluidInputSlotArea(1);
            CreateAnimationRenderer.renderSlot(guiGraphics, fi2Area.getX(), fi2Area.getY());
            if (!fluid2Id.isEmpty()) {
                renderFluidInSlot(guiGraphics, fi2Area.getX() + 1, fi2Area.getY() + 1, 16, 16, fluid2Id);
            } else {
                guiGraphics.drawString(font, "\u00A7bI2", fi2Area.getX() + 2, fi2Area.getY() + 5, 0xFF33CCFF);
            }

            
            if (!isMultiOutputMachine()) {
                Rect2i fo1Area = getFluidOutputSlotArea(0);
                CreateAnimationRenderer.renderSlot(guiGraphics, fo1Area.getX(), fo1Area.getY());
                if (!outputFluidId.isEmpty()) {
                    renderFluidInSlot(guiGraphics, fo1Area.getX() + 1, fo1Area.getY() + 1, 16, 16, outputFluidId);
                } else {
                    guiGraphics.drawString(font, "\u00A7aO1", fo1Area.getX() + 1, fo1Area.getY() + 5, 0xFF55FF99);
                }

                Rect2i fo2Area = getFluidOutputSlotArea(1);
                CreateAnimationRenderer.renderSlot(guiGraphics, fo2Area.getX(), fo2Area.getY());
                if (!outputFluid2Id.isEmpty()) {
                    renderFluidInSlot(guiGraphics, fo2Area.getX() + 1, fo2Area.getY() + 1, 16, 16, outputFluid2Id);
                } else {
                    guiGraphics.drawString(font, "\u00A7aO2", fo2Area.getX() + 1, fo2Area.getY() + 5, 0xFF55FF99);
                }
            }

            
            CreateAnimationRenderer.renderHeatBar(guiGraphics, cardX + 8, cardY + 84, heatRequirement);

            int heatCol = 0xFFFFFFFF;
            String heatLabel = "No Heating Required";
            if ("superheated".equalsIgnoreCase(heatRequirement)) {
                heatCol = 0xFF55FFFF;
                heatLabel = "Superheated";
            } else if ("heated".equalsIgnoreCase(heatRequirement)) {
                heatCol = 0xFFFF8833;
                heatLabel = "Heated";
            }
            guiGraphics.drawString(font, heatLabel, cardX + 22, cardY + 89, heatCol);
        } else if (type.contains("create:deploying") || "deploying".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;

            CreateAnimationRenderer.renderShadow(guiGraphics, cardX + 62, cardY + 57);
            CreateAnimationRenderer.renderDownArrow(guiGraphics, cardX + 126, cardY + 29);
            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "deploying", null, null, cardX + 75, cardY + 22);

            
            Rect2i toolArea = getInputSlotArea(1);
            CreateAnimationRenderer.renderSlot(guiGraphics, toolArea.getX(), toolArea.getY());
            renderInputSlotItem(guiGraphics, 1, toolArea.getX() + 1, toolArea.getY() + 1);

            
            Rect2i targetArea = getInputSlotArea(0);
            CreateAnimationRenderer.renderSlot(guiGraphics, targetArea.getX(), targetArea.getY());
            renderInputSlotItem(guiGraphics, 0, targetArea.getX() + 1, targetArea.getY() + 1);
        } else if (type.contains("create:filling") || "filling".equals(type) || type.contains("create:spout") || "spout".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;

            CreateAnimationRenderer.renderShadow(guiGraphics, cardX + 62, cardY + 57);
            CreateAnimationRenderer.renderDownArrow(guiGraphics, cardX + 126, cardY + 29);

            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "spout", null, null, cardX + 75, cardY + 22);

            
            Rect2i fiArea = getFluidInputSlotArea(0);
            CreateAnimationRenderer.renderSlot(guiGraphics, fiArea.getX(), fiArea.getY());
            if (!fluidId.isEmpty()) {
                renderFluidInSlot(guiGraphics, fiArea.getX() + 1, fiArea.getY() + 1, 16, 16, fluidId);
            } else {
                guiGraphics.drawString(font, "\u00A7bFl", fiArea.getX() + 2, fiArea.getY() + 5, 0xFF33CCFF);
            }

            
            Rect2i inArea = getInputSlotArea(0);
            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 1, inArea.getY() + 1);
        } else if (type.contains("create:milling") || "milling".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "milling", null, null, cardX + 68, cardY + 36);
            CreateAnimationRenderer.renderArrow(guiGraphics, cardX + 104, cardY + 42);

            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 1, inArea.getY() + 1);
        } else if (type.contains("create:crushing") || "crushing".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            CreateAnimationRenderer.renderDownArrow(guiGraphics, cardX + 74, cardY + 34);
            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "crushing", null, null, cardX + 72, cardY + 54);

            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 1, inArea.getY() + 1);
        } else if (type.contains("create:cutting") || "cutting".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "cutting", null, null, cardX + 68, cardY + 36);

            CreateAnimationRenderer.renderArrow(guiGraphics, cardX + 104, cardY + 42);

            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 1, inArea.getY() + 1);
        } else if (type.contains("create:splashing") || "splashing".equals(type) || type.contains("create:fan") || "fan".equals(type) || type.contains("create:haunting") || type.contains("create:smoking") || type.contains("create:blasting")) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            String effectiveFanMode = fanProcessingType != null ? fanProcessingType.toLowerCase() : "splashing";
            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, effectiveFanMode, null, null, cardX + 60, cardY + 33);

            
            CreateAnimationRenderer.renderLongArrow(guiGraphics, cardX + 54, cardY + 44);

            
            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 1, inArea.getY() + 1);
            guiGraphics.drawCenteredString(font, "\u00A77Input", inArea.getX() + 10, inArea.getY() + 22, 0xFF888888);
        } else if (type.contains("create:pressing") || "pressing".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "pressing", null, null, cardX + 68, cardY + 22);

            CreateAnimationRenderer.renderArrow(guiGraphics, cardX + 104, cardY + 42);

            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 1, inArea.getY() + 1);
        } else if ("stonecutting".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;

            
            int benchX = cardX;
            int benchY = topPos + 40;
            int benchW = studioWidth - 8;
            int benchH = imageHeight - 70;
            guiGraphics.fill(benchX, benchY, benchX + benchW, benchY + benchH, 0xF21C1D24);
            guiGraphics.renderOutline(benchX, benchY, benchW, benchH, 0xFF3D4452);

            
            Rect2i inArea = getInputSlotArea(0);
            int inX = inArea.getX();
            int inY = inArea.getY();
            boolean inHovered = mouseX >= inX && mouseX < inX + 22 && mouseY >= inY && mouseY < inY + 22;
            guiGraphics.fill(inX, inY, inX + 22, inY + 22, inHovered ? 0xFF3D4B66 : 0xFF22242E);
            guiGraphics.renderOutline(inX, inY, 22, 22, inHovered ? 0xFF00E5FF : 0xFF5A6275);
            renderInputSlotItem(guiGraphics, 0, inX + 3, inY + 3);
            guiGraphics.drawCenteredString(font, "\u00A77Input", inX + 11, inY + 25, 0xFF888888);

            // Scrollable grid of the recipes sharing this input, plus an "add" cell
            int catX = cardX + 36;
            int catY = cardY + 6;
            int catW = benchW - 40;
            int catH = benchH - 12;
            int cols = Math.max(1, (catW - 4) / 18);

            guiGraphics.fill(catX, catY, catX + catW, catY + catH, 0xFF14151C);
            guiGraphics.renderOutline(catX, catY, catW, catH, 0xFF353A47);

            guiGraphics.enableScissor(catX + 1, catY + 1, catX + catW - 1, catY + catH - 1);
            
            int totalGridSlots = stonecutterRecipesForInput.size() + 1;
            for (int i = 0; i < totalGridSlots; i++) {
                int row = i / cols;
                int col = i % cols;
                int sx = catX + 2 + col * 18;
                int sy = catY + 2 + row * 18 - stonecutterScrollOffset;

                if (sy + 18 < catY || sy > catY + catH) continue;

                boolean hovered = mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18;

                if (i < stonecutterRecipesForInput.size()) {
                    
                    EditorRecipeModel rModel = stonecutterRecipesForInput.get(i);
                    boolean isSelected = rModel.getId().equalsIgnoreCase(recipeIdBox != null ? recipeIdBox.getValue() : "");

                    int bg = isSelected ? 0xFF3A4E70 : (hovered ? 0xFF282C38 : 0xFF1C1E26);
                    int border = isSelected ? 0xFF00E5FF : (hovered ? 0xFF88AACC : 0xFF333845);

                    guiGraphics.fill(sx, sy, sx + 18, sy + 18, bg);
                    guiGraphics.renderOutline(sx, sy, 18, 18, border);

                    ItemStack outStack = getItemStackFromId(rModel.getOutputItem(), rModel.getOutputCount());
                    if (!outStack.isEmpty()) {
                        guiGraphics.renderItem(outStack, sx + 1, sy + 1);
                        if (rModel.getOutputCount() > 1) {
                            guiGraphics.renderItemDecorations(font, outStack, sx + 1, sy + 1);
                        }
                    } else {
                        guiGraphics.drawCenteredString(font, "\u00A78?", sx + 9, sy + 5, 0xFF666677);
                    }
                } else {
                    
                    int bg = hovered ? 0xFF243B34 : 0xFF182420;
                    int border = hovered ? 0xFF00FF88 : 0xFF2A5040;
                    guiGraphics.fill(sx, sy, sx + 18, sy + 18, bg);
                    guiGraphics.renderOutline(sx, sy, 18, 18, border);
                    guiGraphics.drawCenteredString(font, "\u00A7a+", sx + 9, sy + 5, 0xFF00FF88);
                }
            }
            guiGraphics.disableScissor();
        } else if ("smithing".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;

            
            int benchX = studioX + 6;
            int benchY = topPos + 38;
            int benchW = studioWidth - 12;
            int benchH = 76;
            guiGraphics.fill(benchX, benchY, benchX + benchW, benchY + benchH, 0xF21C1D24);
            guiGraphics.renderOutline(benchX, benchY, benchW, benchH, 0xFF3D4452);
            guiGraphics.drawString(font, "\u00A7b\u00A7lSMITHING TABLE", benchX + 8, benchY + 6, 0xFF55FFFF);

            // Template, base and addition slots
            String[] labels = {"Tmpl", "Base", "Add"};
            for (int i = 0; i < 3; i++) {
                Rect2i inArea = getInputSlotArea(i);
                int inX = inArea.getX(), inY = inArea.getY();
                boolean inHovered = mouseX >= inX && mouseX < inX + 20 && mouseY >= inY && mouseY < inY + 20;
                guiGraphics.fill(inX, inY, inX + 20, inY + 20, inHovered ? 0xFF3D4B66 : 0xFF22242E);
                guiGraphics.renderOutline(inX, inY, 20, 20, inHovered ? 0xFF00E5FF : 0xFF5A6275);
                renderInputSlotItem(guiGraphics, i, inX + 2, inY + 2);
                String lbl = labels[i];
                int lblW = font.width(lbl);
                guiGraphics.drawString(font, "\u00A77" + lbl, inX + 10 - lblW / 2, inY + 23, 0xFFAAAAAA);
            }

            
            guiGraphics.drawString(font, "\u00A7bSmithing \u00BB", cardX + 90, cardY + 30, 0xFF55FFFF);
        } else if ("campfire_cooking".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);
            int inX = inArea.getX(), inY = inArea.getY();
            boolean inHovered = mouseX >= inX && mouseX < inX + 20 && mouseY >= inY && mouseY < inY + 20;
            guiGraphics.fill(inX, inY, inX + 20, inY + 20, inHovered ? 0xFF3D4B66 : 0xFF222230);
            guiGraphics.renderOutline(inX, inY, 20, 20, inHovered ? 0xFF00E5FF : 0xFF4A4A62);
            renderInputSlotItem(guiGraphics, 0, inX + 2, inY + 2);

            
            guiGraphics.renderItem(new ItemStack(Items.CAMPFIRE), inX + 2, inY + 24);

            
            guiGraphics.drawString(font, "\u00A76\u00BB", cardX + 118, cardY + 30, 0xFFFF9944);
        } else {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);
            int inX = inArea.getX(), inY = inArea.getY();
            boolean inHovered = mouseX >= inX && mouseX < inX + 20 && mouseY >= inY && mouseY < inY + 20;
            guiGraphics.fill(inX, inY, inX + 20, inY + 20, inHovered ? 0xFF3D4B66 : 0xFF222230);
            guiGraphics.renderOutline(inX, inY, 20, 20, inHovered ? 0xFF00E5FF : 0xFF4A4A62);
            renderInputSlotItem(guiGraphics, 0, inX + 2, inY + 2);

            
            guiGraphics.drawString(font, "\uD83D\uDD25", inX + 4, inY + 24, 0xFFFF8800);

            
            guiGraphics.drawString(font, "\u00A77XP:", cardX + 50, cardY + 44, 0xFFAAAAAA);

            
            guiGraphics.drawString(font, "\u00A76\u00BB", cardX + 118, cardY + 30, 0xFFFFAA00);
        }

        
        if (durationWidget != null && durationWidget.isVisible()) {
            durationWidget.render(guiGraphics, mouseX, mouseY, 0.0f);
        }

        
        renderOutputSlot(guiGraphics, mouseX, mouseY);
    }

    private void renderOutputSlot(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!isMultiOutputMachine() && !"stonecutting".equalsIgnoreCase(recipeType)) {
            Rect2i outRect = getOutputItemSlotArea();
            if (outRect.getWidth() <= 0 || outRect.getHeight() <= 0) return;

            int outX = outRect.getX();
            int outY = outRect.getY();
            int outSize = outRect.getWidth(); 

            boolean outHovered = mouseX >= outX && mouseX < outX + outSize && mouseY >= outY && mouseY < outY + outSize;

            int outBg = outHovered ? 0xFF455558 : 0xFF2A2A38;
            int outBorder = outHovered ? 0xFFF59E0B : 0xFF888899;

            guiGraphics.fill(outX, outY, outX + outSize, outY + outSize, outBg);
            guiGraphics.renderOutline(outX, outY, outSize, outSize, outBorder);

            if (!outputSlot.isEmpty()) {
                guiGraphics.renderItem(outputSlot, outX + (outSize - 16) / 2, outY + (outSize - 16) / 2);
                guiGraphics.renderItemDecorations(font, outputSlot, outX + (outSize - 16) / 2, outY + (outSize - 16) / 2);
            }
        }
    }

    private void renderTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Reload button tooltip
        if (reloadButton != null && reloadButton.visible && reloadButton.isHovered()) {
            guiGraphics.renderComponentTooltip(this.font, List.of(
                Component.literal("§e§l⚡ Reload KubeJS Scripts & Recipes"),
                Component.literal("§7Applies all saved files & recipes in-game."),
                hasUnreloadedChanges ? 
                    Component.literal("§6● Saved changes waiting to reload!") : 
                    Component.literal("§a● All changes up to date"),
                Component.literal("§8[Shortcut: Ctrl + R or F5]")
            ), mouseX, mouseY);
            return;
        }

        if (!isEditing) {
            return;
        }

        if (pendingDeleteRecipe != null || showAddCategoryMenu || showStepMachineModal) return;

        // 0. Duration widget tooltip
        if (durationWidget != null) {
            if (durationWidget.renderTooltip(guiGraphics, mouseX, mouseY)) {
                return;
            }
        }

        // Sidebar buttons
        if (catCraftingBtn != null && catCraftingBtn.visible && catCraftingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Crafting Table (Crafting)"), mouseX, mouseY); return; }
        if (catSmeltingBtn != null && catSmeltingBtn.visible && catSmeltingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Furnace (Smelting)"), mouseX, mouseY); return; }
        if (catBlastingBtn != null && catBlastingBtn.visible && catBlastingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Blast Furnace (Blasting)"), mouseX, mouseY); return; }
        if (catSmokingBtn != null && catSmokingBtn.visible && catSmokingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Smoker (Smoking)"), mouseX, mouseY); return; }
        if (catStonecutterBtn != null && catStonecutterBtn.visible && catStonecutterBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Stonecutter (Stonecutting)"), mouseX, mouseY); return; }
        if (catSmithingBtn != null && catSmithingBtn.visible && catSmithingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Smithing Table (Smithing)"), mouseX, mouseY); return; }
        if (catCampfireBtn != null && catCampfireBtn.visible && catCampfireBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Campfire Cooking"), mouseX, mouseY); return; }
        
        if (catCreatePressBtn != null && catCreatePressBtn.visible && catCreatePressBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Mechanical Press (Pressing)"), mouseX, mouseY); return; }
        if (catCreateMixerBtn != null && catCreateMixerBtn.visible && catCreateMixerBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Mechanical Mixer (Mixing)"), mouseX, mouseY); return; }
        if (catCreateCompactingBtn != null && catCreateCompactingBtn.visible && catCreateCompactingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Basin Compacting"), mouseX, mouseY); return; }
        if (catCreateCrushingBtn != null && catCreateCrushingBtn.visible && catCreateCrushingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Crushing Wheels"), mouseX, mouseY); return; }
        if (catCreateMillingBtn != null && catCreateMillingBtn.visible && catCreateMillingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Millstone"), mouseX, mouseY); return; }
        if (catCreateCuttingBtn != null && catCreateCuttingBtn.visible && catCreateCuttingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Mechanical Saw (Cutting)"), mouseX, mouseY); return; }
        if (catCreateFanBtn != null && catCreateFanBtn.visible && catCreateFanBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Encased Fan (Bulk Processing)"), mouseX, mouseY); return; }
        if (catCreateFillingBtn != null && catCreateFillingBtn.visible && catCreateFillingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Spout (Liquid Filling)"), mouseX, mouseY); return; }
        if (catCreateDeployerBtn != null && catCreateDeployerBtn.visible && catCreateDeployerBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Deployer"), mouseX, mouseY); return; }
        if (catCreateSequencedBtn != null && catCreateSequencedBtn.visible && catCreateSequencedBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Sequenced Assembly"), mouseX, mouseY); return; }
        if (catCreateAdditionRollingBtn != null && catCreateAdditionRollingBtn.visible && catCreateAdditionRollingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Crafts & Additions: Rolling Mill (Rolling)"), mouseX, mouseY); return; }
        if (catCreateAdditionChargingBtn != null && catCreateAdditionChargingBtn.visible && catCreateAdditionChargingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Crafts & Additions: Tesla Coil (Charging)"), mouseX, mouseY); return; }
        if (catCreateNewAgeEnergisingBtn != null && catCreateNewAgeEnergisingBtn.visible && catCreateNewAgeEnergisingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create New Age: Basic Energiser (Energising)"), mouseX, mouseY); return; }
        if (addCategoryTypeBtn != null && addCategoryTypeBtn.visible && addCategoryTypeBtn.isHovered()) { 
            guiGraphics.renderTooltip(this.font, Component.literal(showAddCategoryMenu ? "Close" : "Switch Machine Type"), mouseX, mouseY); 
            return; 
        }

        // Module visual tooltip delegation
        int studioX = leftPos + listWidth + 4;
        String type = recipeType.toLowerCase();
        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            StudioTooltipContext ctx = new StudioTooltipContext(
                guiGraphics, font, mouseX, mouseY,
                studioX, topPos, studioX + 4, topPos + 38,
                this
            );
            modHandler.renderCustomTooltips(ctx);
        }

        // 1. Stonecutter cut grid tooltips
        if ("stonecutting".equalsIgnoreCase(recipeType)) {
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            int benchW = studioWidth - 8;
            int catX = cardX + 36;
            int catY = cardY + 6;
            int catW = benchW - 40;
            int catH = imageHeight - 70 - 12;
            int cols = Math.max(1, (catW - 4) / 18);

            if (mouseX >= catX && mouseX < catX + catW && mouseY >= catY && mouseY < catY + catH) {
                int totalGridSlots = stonecutterRecipesForInput.size() + 1;
                for (int i = 0; i < totalGridSlots; i++) {
                    int row = i / cols;
                    int col = i % cols;
                    int sx = catX + 2 + col * 18;
                    int sy = catY + 2 + row * 18 - stonecutterScrollOffset;

                    if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
                        if (i < stonecutterRecipesForInput.size()) {
                            EditorRecipeModel rModel = stonecutterRecipesForInput.get(i);
                            ItemStack st = getItemStackFromId(rModel.getOutputItem(), rModel.getOutputCount());
                            List<Component> tip = new ArrayList<>();
                            if (!st.isEmpty()) {
                                tip.add(st.getHoverName().copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                                tip.add(Component.literal("§7Output Count: §e" + rModel.getOutputCount() + "x"));
                                tip.add(Component.literal("§8ID: " + rModel.getId()));
                            } else {
                                tip.add(Component.literal("§eEmpty Cut Slot"));
                                tip.add(Component.literal("§8ID: " + rModel.getId()));
                            }
                            tip.add(Component.literal("§b• Drag from JEI to set item"));
                            tip.add(Component.literal("§8• Left Click: Select / Place Carried"));
                            tip.add(Component.literal("§8• Scroll: Adjust Count (" + rModel.getOutputCount() + "x)"));
                            tip.add(Component.literal("§c• Right Click: Delete Cut"));
                            guiGraphics.renderComponentTooltip(this.font, tip, mouseX, mouseY);
                            return;
                        } else {
                            guiGraphics.renderComponentTooltip(this.font, List.of(
                                Component.literal("§a§l+ Add Stonecutter Cut"),
                                Component.literal("§b• Drag item from JEI to create instantly!"),
                                Component.literal("§8• Or click to create a new empty cut.")
                            ), mouseX, mouseY);
                            return;
                        }
                    }
                }
            }
        }

        // 2. Input Fluid Tanks
        for (int i = 0; i < 2; i++) {
            Rect2i fiArea = getFluidInputSlotArea(i);
            if (fiArea.getWidth() > 0 && mouseX >= fiArea.getX() && mouseX < fiArea.getX() + fiArea.getWidth() && mouseY >= fiArea.getY() && mouseY < fiArea.getY() + fiArea.getHeight()) {
                String fId = i == 0 ? fluidId : fluid2Id;
                int amt = i == 0 ? fluidAmount : fluid2Amount;
                TankType tType = modHandler != null ? modHandler.getFluidInputType(i) : TankType.FLUID;
                String label = modHandler != null ? modHandler.getFluidInputLabel(i) : (i == 0 ? "Input Fluid 1" : "Input Fluid 2");
                
                if (type.contains("filling") || type.contains("spout")) {
                    label = "Spout Input Fluid";
                }
                renderTankTooltip(guiGraphics, fId, amt, label, tType, mouseX, mouseY);
                return;
            }
        }

        // 3. Output Fluid Tanks
        for (int i = 0; i < 2; i++) {
            Rect2i foArea = getFluidOutputSlotArea(i);
            if (foArea.getWidth() > 0 && mouseX >= foArea.getX() && mouseX < foArea.getX() + foArea.getWidth() && mouseY >= foArea.getY() && mouseY < foArea.getY() + foArea.getHeight()) {
                String fId = i == 0 ? outputFluidId : outputFluid2Id;
                int amt = i == 0 ? outputFluidAmount : outputFluid2Amount;
                TankType tType = modHandler != null ? modHandler.getFluidOutputType(i) : TankType.FLUID;
                String label = modHandler != null ? modHandler.getFluidOutputLabel(i) : (i == 0 ? "Output Fluid 1" : "Output Fluid 2");
                renderTankTooltip(guiGraphics, fId, amt, label, tType, mouseX, mouseY);
                return;
            }
        }

        // 4. Sequenced Assembly Rail Steps
        if (type.contains("sequenced_assembly") || "sequenced_assembly".equals(type)) {
            int benchX = studioX + 4;
            int randX = benchX + 170;
            int randY = topPos + 40 + 20;
            if (mouseX >= randX && mouseX < randX + 20 && mouseY >= randY && mouseY < randY + 20) {
                int salvagePct = Math.max(0, Math.min(100, 100 - Math.round(outputChance * 100)));
                if (outputChance < 0.999f) {
                    guiGraphics.renderComponentTooltip(this.font, List.of(
                        Component.literal("§6§l🎲 Salvage Pool"),
                        Component.literal("§eTotal Chance: " + salvagePct + "%"),
                        Component.literal("§7Items returned when assembly fails"),
                        Component.literal("§8[Click: Open Salvage Pool Modal]")
                    ), mouseX, mouseY);
                } else {
                    guiGraphics.renderComponentTooltip(this.font, List.of(
                        Component.literal("§8§l🎲 Salvage Pool (Disabled)"),
                        Component.literal("§7Primary output is 100% guaranteed"),
                        Component.literal("§8[Click: Open Salvage Pool Modal]")
                    ), mouseX, mouseY);
                }
                return;
            } else if (mouseX >= benchX + 140 && mouseX < benchX + 164) {
                if (mouseY >= topPos + 40 + 44 && mouseY < topPos + 40 + 44 + 13) {
                    guiGraphics.renderComponentTooltip(this.font, List.of(
                        Component.literal("§e§lPrimary Output Count"),
                        Component.literal("§7Item Count: §f" + outputCount + "x"),
                        Component.literal("§8[Type number or scroll wheel]")
                    ), mouseX, mouseY);
                    return;
                } else if (mouseY >= topPos + 40 + 60 && mouseY < topPos + 40 + 60 + 13) {
                    int pct = Math.round(outputChance * 100);
                    guiGraphics.renderComponentTooltip(this.font, List.of(
                        Component.literal("§a§lPrimary Output Chance"),
                        Component.literal("§7Primary Item Chance: §a" + pct + "%"),
                        Component.literal("§8[Type 1-100% | Remainder goes to salvage pool]")
                    ), mouseX, mouseY);
                    return;
                }
            }
            int timelineX = benchX + 36;
            int timelineY = topPos + 40 + 16;
            int timelineW = 96;
            int timelineH = 64;
            if (mouseX >= timelineX && mouseX < timelineX + timelineW && mouseY >= timelineY && mouseY < timelineY + timelineH) {
                // Check if hovering over a step card
                for (int i = 0; i < sequenceSteps.size(); i++) {
                    int cardX = timelineX + 2 + i * 32 - sequenceScrollOffset;
                    int cardY = timelineY + 2;
                    if (cardX + 30 >= timelineX && cardX <= timelineX + timelineW) {
                        int slotX = cardX + 6;
                        int slotY = cardY + 19;
                        if (mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18) {
                            String step = sequenceSteps.get(i);
                            if (step.startsWith("spout:") || step.startsWith("filling:")) {
                                String sFluid = getSequenceStepFluid(i);
                                int sAmt = getSequenceStepAmount(i);
                                if (!sFluid.isEmpty()) {
                                    Component fluidName = getFluidDisplayName(sFluid);
                                    guiGraphics.renderComponentTooltip(this.font, List.of(
                                        Component.literal("§b§l💧 ").append(fluidName.copy().withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)),
                                        Component.literal("§7ID: §8" + sFluid),
                                        Component.literal("§eAmount: §f" + sAmt + " mB"),
                                        Component.literal("§8[Scroll: ±50 mB | Shift+Scroll: ±10 mB]"),
                                        Component.literal("§8[Drag fluid or bucket from JEI]")
                                    ), mouseX, mouseY);
                                } else {
                                    guiGraphics.renderComponentTooltip(this.font, List.of(
                                        Component.literal("§b§l💧 Spout Fluid (Empty)"),
                                        Component.literal("§7Drag a fluid or bucket from JEI (1-1000 mB)")
                                    ), mouseX, mouseY);
                                }
                                return;
                            } else if (step.startsWith("energising:") || step.startsWith("energizing:")) {
                                int sEnergy = getSequenceStepEnergy(i);
                                guiGraphics.renderComponentTooltip(this.font, List.of(
                                    Component.literal("§e⚡ Energising Step " + (i+1)),
                                    Component.literal("§bEnergy: §f" + EnergyHelper.formatEnergyFull(sEnergy) + " §8(" + EnergyHelper.formatEnergy(sEnergy) + " FE)"),
                                    Component.literal("§7[Scroll: ±1k FE | Shift+Scroll: ±5k FE]"),
                                    Component.literal("§8[Right Click: Cycle presets 1k -> 2b]")
                                ), mouseX, mouseY);
                                return;
                            }
                        }
                    }
                }
            }
        }

        // 5. Output Items & Chances
        Rect2i outRect = getOutputItemSlotArea();
        if (outRect.getWidth() > 0 && mouseX >= outRect.getX() && mouseX < outRect.getX() + outRect.getWidth() && mouseY >= outRect.getY() && mouseY < outRect.getY() + outRect.getHeight()) {
            if (!outputSlot.isEmpty()) {
                guiGraphics.renderTooltip(this.font, outputSlot, mouseX, mouseY);
            } else {
                guiGraphics.renderComponentTooltip(this.font, List.of(
                    Component.literal("§eOutput Slot (Empty)"),
                    Component.literal("§7Drag target result item here"),
                    Component.literal("§8[Left Click: Place | Right Click: Clear]")
                ), mouseX, mouseY);
            }
            return;
        }

        Rect2i chanceRect = getChanceOutputSlotArea();
        if (chanceRect.getWidth() > 0 && mouseX >= chanceRect.getX() && mouseX < chanceRect.getX() + chanceRect.getWidth() && mouseY >= chanceRect.getY() && mouseY < chanceRect.getY() + chanceRect.getHeight()) {
            if (!chanceOutputSlot.isEmpty()) {
                guiGraphics.renderTooltip(this.font, chanceOutputSlot, mouseX, mouseY);
            } else {
                guiGraphics.renderComponentTooltip(this.font, List.of(
                    Component.literal("§6Chance Output Slot (Empty)"),
                    Component.literal("§7Place secondary chance drop item here"),
                    Component.literal("§8[Left Click: Place | Right Click: Clear]")
                ), mouseX, mouseY);
            }
            return;
        }

        // 6. Input Items & Custom Tags/Alt-Items Slots
        int maxInputs = getMaxInputsForCurrentType();
        for (int i = 0; i < maxInputs; i++) {
            Rect2i inRect = getInputSlotArea(i);
            if (inRect.getWidth() > 0 && mouseX >= inRect.getX() && mouseX < inRect.getX() + inRect.getWidth() && mouseY >= inRect.getY() && mouseY < inRect.getY() + inRect.getHeight()) {
                String raw = gridRawStrings[i];
                if (raw != null && !raw.trim().isEmpty()) {
                    List<ItemStack> stacks = ItemTagHelper.resolveSlotItemStacks(raw);
                    if (ItemTagHelper.isTag(raw)) {
                        List<Component> tip = new ArrayList<>();
                        tip.add(Component.literal("§b# Tag: §f" + ItemTagHelper.normalizeTag(raw)));
                        tip.add(Component.literal("§7Matches §a" + stacks.size() + "§7 items:"));
                        int limit = Math.min(6, stacks.size());
                        for (int s = 0; s < limit; s++) {
                            tip.add(Component.literal("  §8• §7" + stacks.get(s).getHoverName().getString()));
                        }
                        if (stacks.size() > 6) {
                            tip.add(Component.literal("  §8...and " + (stacks.size() - 6) + " more"));
                        }
                        tip.add(Component.literal("§8[Click: Configure | Right-Click: Clear]"));
                        guiGraphics.renderComponentTooltip(this.font, tip, mouseX, mouseY);
                        return;
                    } else if (ItemTagHelper.isMultiItem(raw)) {
                        List<Component> tip = new ArrayList<>();
                        tip.add(Component.literal("§a📦 Alternative Items (" + stacks.size() + "):"));
                        for (ItemStack st : stacks) {
                            tip.add(Component.literal("  §8• §f" + st.getHoverName().getString()));
                        }
                        tip.add(Component.literal("§8[Click: Configure | Right-Click: Clear]"));
                        guiGraphics.renderComponentTooltip(this.font, tip, mouseX, mouseY);
                        return;
                    }
                }

                if (!gridSlots[i].isEmpty()) {
                    guiGraphics.renderTooltip(this.font, gridSlots[i], mouseX, mouseY);
                } else {
                    String label = "Input Slot";
                    if (type.contains("deploying") && i == 1) {
                        label = "Deployer Tool Slot (Held)";
                    } else if (type.contains("smithing")) {
                        if (i == 0) label = "Smithing Template Slot";
                        else if (i == 1) label = "Smithing Base Slot";
                        else if (i == 2) label = "Smithing Addition Slot";
                    } else if (type.contains("cutting")) {
                        label = "Ingredient to Cut";
                    }
                    guiGraphics.renderComponentTooltip(this.font, List.of(
                        Component.literal("§b" + label + " (Empty)"),
                        Component.literal("§7Click to configure Tag or Alternative Items"),
                        Component.literal("§8[Left Click: Config / Place | Right Click: Clear]")
                    ), mouseX, mouseY);
                }
                return;
            }
        }

        // 7. Machine Selection Buttons
        if (catCreateDeployerBtn != null && catCreateDeployerBtn.visible && catCreateDeployerBtn.isHovered()) {
            guiGraphics.renderTooltip(this.font, Component.literal("Create: Deployer"), mouseX, mouseY); return; 
        }
        if (catCreateSequencedBtn != null && catCreateSequencedBtn.visible && catCreateSequencedBtn.isHovered()) {
            guiGraphics.renderTooltip(this.font, Component.literal("Create: Sequenced Assembly"), mouseX, mouseY); return; 
        }
    }

    private void renderTankTooltip(GuiGraphics guiGraphics, String fId, int amount, String label, TankType type, int mouseX, int mouseY) {
        String unit = type != null ? type.getUnit() : "mb";
        String typeName = type != null ? type.getLabel().toLowerCase() : "fluid";
        if (fId != null && !fId.isEmpty()) {
            guiGraphics.renderComponentTooltip(this.font, List.of(
                Component.literal("§b" + label + ": §f" + fId),
                Component.literal("§eAmount: §f" + amount + " " + unit),
                Component.literal("§8[Drag " + typeName + " from JEI | Right Click: Clear]")
            ), mouseX, mouseY);
        } else {
            guiGraphics.renderComponentTooltip(this.font, List.of(
                Component.literal("§b" + label + " (Empty)"),
                Component.literal("\u00a77Drag " + typeName + " here from JEI (Max 1000 " + unit + ").")
            ), mouseX, mouseY);
        }
    }

    private void renderFluidTooltip(GuiGraphics guiGraphics, String fId, int amount, String label, int mouseX, int mouseY) {
        renderTankTooltip(guiGraphics, fId, amount, label, TankType.FLUID, mouseX, mouseY);
    }

    private boolean isClickInsideAnyEditBox(double mouseX, double mouseY) {
        if (isClickInsideEditBox(searchBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(typeSearchBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(recipeIdBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(countBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(inputCountBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(secondaryCountBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(chanceBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(cookTimeBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(xpBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(energyBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(maxChargeRateBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(loopsBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(fluidAmountBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(fluid2AmountBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(outputFluidAmountBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(outputFluid2AmountBox, mouseX, mouseY)) return true;
        return false;
    }

    private boolean isClickInsideEditBox(EditBox box, double mouseX, double mouseY) {
        if (box == null || !box.visible) return false;
        return mouseX >= box.getX() && mouseX < box.getX() + box.getWidth() &&
               mouseY >= box.getY() && mouseY < box.getY() + box.getHeight();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Reload confirmation modal takes highest priority
        if (reloadPromptModal != null) {
            return reloadPromptModal.mouseClicked(mouseX, mouseY, button);
        }

        // Modal dialogs block all other clicks
        if (newFileModal != null) return newFileModal.mouseClicked(mouseX, mouseY, button);
        if (newCategoryModal != null) return newCategoryModal.mouseClicked(mouseX, mouseY, button);
        if (moveToCategoryModal != null) return moveToCategoryModal.mouseClicked(mouseX, mouseY, button);
        if (ingredientConfigModal != null) return ingredientConfigModal.mouseClicked(mouseX, mouseY, button);

        // Clear focus on all other EditBoxes when clicking outside them
        if (!isClickInsideAnyEditBox(mouseX, mouseY)) {
            this.setFocused(null);
            if (this.searchBox != null) this.searchBox.setFocused(false);
            if (this.typeSearchBox != null) this.typeSearchBox.setFocused(false);
            if (this.recipeIdBox != null) this.recipeIdBox.setFocused(false);
            if (this.countBox != null) this.countBox.setFocused(false);
            if (this.inputCountBox != null) this.inputCountBox.setFocused(false);
            if (this.secondaryCountBox != null) this.secondaryCountBox.setFocused(false);
            if (this.chanceBox != null) this.chanceBox.setFocused(false);
            if (this.cookTimeBox != null) this.cookTimeBox.setFocused(false);
            if (this.xpBox != null) this.xpBox.setFocused(false);
            if (this.energyBox != null) this.energyBox.setFocused(false);
            if (this.maxChargeRateBox != null) this.maxChargeRateBox.setFocused(false);
            if (this.loopsBox != null) this.loopsBox.setFocused(false);
            if (this.fluidAmountBox != null) this.fluidAmountBox.setFocused(false);
            if (this.fluid2AmountBox != null) this.fluid2AmountBox.setFocused(false);
            if (this.outputFluidAmountBox != null) this.outputFluidAmountBox.setFocused(false);
            if (this.outputFluid2AmountBox != null) this.outputFluid2AmountBox.setFocused(false);
        }

        // Search box gets priority for text focus
        if (searchBox != null && searchBox.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(searchBox);
            searchBox.setFocused(true);
            return true;
        }
        if (recipeIdBox != null && recipeIdBox.mouseClicked(mouseX, mouseY, button)) {
            this.setFocused(recipeIdBox);
            recipeIdBox.setFocused(true);
            return true;
        }

        // ---- Confirm Delete Dialog click process ----
        if (pendingDeleteRecipe != null) {
            if (confirmDeleteYesBtn != null && confirmDeleteYesBtn.mouseClicked(mouseX, mouseY, button)) return true;
            if (confirmDeleteNoBtn != null && confirmDeleteNoBtn.mouseClicked(mouseX, mouseY, button)) return true;
            return true; // swallow all clicks behind the dialog
        }

        // ---- Step Machine Modal click handling ----
        if (showStepMachineModal) {
            int studioX = leftPos + listWidth + 4;
            boolean hasNewAge = isCreateNewAgeLoaded();
            int menuW = 196;
            int menuH = hasNewAge ? 114 : 92;
            int menuX = studioX + (studioWidth - menuW) / 2;
            int menuY = topPos + (imageHeight - menuH) / 2;

            // Check close button [✕]
            if (mouseX >= menuX + menuW - 18 && mouseX < menuX + menuW - 2 &&
                mouseY >= menuY + 4 && mouseY < menuY + 20) {
                showStepMachineModal = false;
                return true;
            }

            // Check options
            // Machine grid row 1: x+8, x+100
            if (checkStepMachineModalClick(menuX + 8, menuY + 24, "deploying", mouseX, mouseY)) return true;
            if (checkStepMachineModalClick(menuX + 100, menuY + 24, "pressing", mouseX, mouseY)) return true;

            // Machine grid row 2: x+8, x+100
            if (checkStepMachineModalClick(menuX + 8, menuY + 46, "cutting", mouseX, mouseY)) return true;
            if (checkStepMachineModalClick(menuX + 100, menuY + 46, "spout", mouseX, mouseY)) return true;

            // Machine grid row 3: x+8 (only if newAge is loaded)
            if (hasNewAge) {
                if (checkStepMachineModalClick(menuX + 8, menuY + 68, "energising", mouseX, mouseY)) return true;
            }

            return true; // swallow all clicks behind modal
        }

        // If output modal is open, handle its clicks
        if (showOutputModal && !showChemicalPickerModal) {
            return handleOutputModalClick(mouseX, mouseY, button);
        }

        // If salvage pool modal is open, handle its clicks
        if (showSalvagePoolModal) {
            return handleSalvagePoolModalClick(mouseX, mouseY, button);
        }

        // ---- Chemical & Slurry Picker Modal click handling ----
        if (showChemicalPickerModal) {
            int studioX = leftPos + listWidth + 4;
            int menuW = 196;
            int menuH = 180;
            int menuX = studioX + (studioWidth - menuW) / 2;
            int menuY = topPos + (imageHeight - menuH) / 2;

            // Check close button [✕]
            if (mouseX >= menuX + menuW - 18 && mouseX < menuX + menuW - 2 &&
                mouseY >= menuY + 4 && mouseY < menuY + 20) {
                showChemicalPickerModal = false;
                if (chemicalPickerSearchBox != null) {
                    chemicalPickerSearchBox.setValue("");
                }
                updateWidgetVisibility();
                return true;
            }

            // Search box focus
            if (chemicalPickerSearchBox != null && mouseX >= menuX + 8 && mouseX < menuX + menuW - 8 &&
                mouseY >= menuY + 18 && mouseY < menuY + 32) {
                chemicalPickerSearchBox.mouseClicked(mouseX, mouseY, button);
                this.setFocused(chemicalPickerSearchBox);
                return true;
            }

            // List options
            int listX = menuX + 6;
            int listY = menuY + 36;
            int listW = menuW - 12;
            int listH = menuH - 42;
            if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
                List<com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData> allChems = com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getAllChemicalsAndFluids();
                String query = chemicalPickerSearchBox != null ? chemicalPickerSearchBox.getValue().trim().toLowerCase() : "";
                List<com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData> filtered = new ArrayList<>();
                for (var c : allChems) {
                    if (query.isEmpty() || c.id().toLowerCase().contains(query) || c.displayName().toLowerCase().contains(query)) {
                        filtered.add(c);
                    }
                }

                int relY = (int)(mouseY - listY - 2 + chemicalPickerScrollOffset);
                int idx = relY / 22;
                if (idx >= 0 && idx < filtered.size()) {
                    com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData selected = filtered.get(idx);
                    if (chemicalPickerIsOutput) {
                        setOutputChemicalDirectly(chemicalPickerSlotIdx, selected.id(), 1000, chemicalPickerTankType);
                    } else {
                        setChemicalDirectly(chemicalPickerSlotIdx, selected.id(), 1000, chemicalPickerTankType);
                    }
                    showChemicalPickerModal = false;
                    if (chemicalPickerSearchBox != null) {
                        chemicalPickerSearchBox.setValue("");
                    }
                    updateWidgetVisibility();
                    return true;
                }
            }

            // Click outside modal to close
            if (mouseX < menuX || mouseX > menuX + menuW || mouseY < menuY || mouseY > menuY + menuH) {
                showChemicalPickerModal = false;
                if (chemicalPickerSearchBox != null) {
                    chemicalPickerSearchBox.setValue("");
                }
                updateWidgetVisibility();
                return true;
            }

            return true; // swallow all clicks behind modal
        }

        // ---- Modal dialog for selecting recipe type (+) ----
        if (showAddCategoryMenu) {
            int studioX = leftPos + listWidth + 4;
            int menuW = 204;
            int menuH = 180;
            int menuX = studioX + (studioWidth - menuW) / 2;
            int menuY = topPos + (imageHeight - menuH) / 2;

            // Check bounds
            if (mouseX >= menuX && mouseX <= menuX + menuW && mouseY >= menuY && mouseY <= menuY + menuH) {
                // Check type search box
                if (typeSearchBox != null && mouseX >= menuX + 8 && mouseX < menuX + menuW - 8 && mouseY >= menuY + 18 && mouseY < menuY + 32) {
                    typeSearchBox.mouseClicked(mouseX, mouseY, button);
                    this.setFocused(typeSearchBox);
                    return true;
                }

                // Check recipe lists
                int listX = menuX + 6;
                int listY = menuY + 36;
                int listW = menuW - 12;
                int listH = menuH - 42;
                if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
                    String query = typeSearchBox != null ? typeSearchBox.getValue().trim().toLowerCase() : "";
                    int curY = listY + 2 - typeMenuScrollOffset;

                    for (var sec : machineSections) {
                        // Filter options inside this section based on query
                        List<MachineTypeOption> matching = new ArrayList<>();
                        for (var opt : sec.options) {
                            if (query.isEmpty() || opt.name.toLowerCase().contains(query) ||
                                opt.action.toLowerCase().contains(query) ||
                                opt.id.toLowerCase().contains(query) ||
                                opt.mod.toLowerCase().contains(query)) {
                                matching.add(opt);
                            }
                        }

                        // If we searched and no matches, skip this section
                        if (!query.isEmpty() && matching.isEmpty()) continue;

                        // Section header
                        int hX = listX + 2;
                        int hY = curY;
                        int hW = listW - (typeMenuMaxScroll > 0 ? 8 : 4);
                        int hH = 15;
                        if (mouseX >= hX && mouseX < hX + hW && mouseY >= hY && mouseY < hY + hH) {
                            sec.expanded = !sec.expanded;
                            com.vallelia.util.EditorPreferences.setSectionExpanded(sec.title, sec.expanded);
                            return true;
                        }
                        curY += hH + 2;

                        boolean isExpanded = sec.expanded || !query.isEmpty();
                        if (isExpanded) {
                            for (var opt : matching) {
                                int itemX = listX + 3;
                                int itemY = curY;
                                int itemW = listW - (typeMenuMaxScroll > 0 ? 10 : 6);
                                int itemH = 20;
                                if (mouseX >= itemX && mouseX < itemX + itemW && mouseY >= itemY && mouseY < itemY + itemH) {
                                    // Switch category
                                    switchCategory(opt.id);
                                    showAddCategoryMenu = false;
                                    if (typeSearchBox != null) typeSearchBox.setValue("");
                                    // Show status
                                    showStatus(Component.literal("Selected " + opt.name + " (" + opt.action + ")"), 0xFF00E5FF);
                                    
                                    // Update widget visibility for custom modal boxes
                                    updateWidgetVisibility();
                                    return true;
                                }
                                curY += itemH + 2;
                            }
                        }
                    }
                    return true;
                }

                // Clicks elsewhere inside the modal are swallowed
                if (mouseX < menuX || mouseX > menuX + menuW || mouseY < menuY || mouseY > menuY + menuH) {
                    showAddCategoryMenu = false;
                    if (typeSearchBox != null) typeSearchBox.setValue("");
                    updateWidgetVisibility();
                    return true;
                }
                return true;
            } else {
                // Click outside modal bounds closes it
                showAddCategoryMenu = false;
                if (typeSearchBox != null) typeSearchBox.setValue("");
                updateWidgetVisibility();
                return true;
            }
        }

        // List scrolling and item selection
        int listX = leftPos + 4;
        int listW = listWidth - 8;

        boolean isSearchActive = searchBox != null && !searchBox.getValue().trim().isEmpty();

        // List scrollbar drag (right edge of recipe list)
        if (maxScroll > 0) {
            if (mouseX >= listX + listW - 4 && mouseX <= listX + listW + 2) {
                boolean isFixedCat = activeFilterType != null && !isSearchActive;
                int listY = isFixedCat ? topPos + 104 : topPos + 82;
                int listH = isFixedCat ? (imageHeight - 110) : (imageHeight - 88);
                if (mouseY >= listY && mouseY <= listY + listH) {
                    isDraggingListScrollbar = true;
                    updateListScrollFromMouse(mouseY, listY, listH);
                    return true;
                }
            }
        }

        if (mouseX >= listX && mouseX < listX + listW) {

            if (showCustomOnly && !isSearchActive) {
                // File View mode: File -> Category -> Recipe
                int listY = topPos + 82;
                int listH = imageHeight - 88;
                if (mouseY >= listY && mouseY < listY + listH) {
                    int curY = listY + 2 - scrollOffset;

                    // Draggable Default/Embedded Recipes section
                    java.util.List<EditorRecipeModel> defaultRecipes = new java.util.ArrayList<>();
                    for (EditorRecipeModel r : customRecipes) {
                        if (r.isRemoved()) continue;
                        String sf = r.getScriptFile();
                        if (sf == null || sf.isEmpty() ||
                            "default.kje".equalsIgnoreCase(sf) ||
                            "default.js".equalsIgnoreCase(sf) ||
                            "kjs_editor_recipes.js".equalsIgnoreCase(sf) ||
                            "kjs_editor_recipes.kje".equalsIgnoreCase(sf)) {
                            defaultRecipes.add(r);
                        }
                    }
                    boolean defExpanded = com.vallelia.util.EditorPreferences.isScriptFileExpanded("");
                    int defHeaderY = curY;
                    curY += 20;

                    if (mouseY >= defHeaderY && mouseY < defHeaderY + 18) {
                        com.vallelia.util.EditorPreferences.setScriptFileExpanded("", !defExpanded);
                        return true;
                    }

                    if (defExpanded) {
                        if (defaultRecipes.isEmpty()) {
                            curY += 14;
                        } else {
                            for (EditorRecipeModel model : defaultRecipes) {
                                int itemY = curY;
                                curY += 26;
                                if (mouseY >= itemY && mouseY < itemY + 24) {
                                    loadRecipe(model);
                                    draggedKjsRecipe = model;
                                    dragStartX = mouseX;
                                    dragStartY = mouseY;
                                    return true;
                                }
                            }
                        }
                    }

                    for (com.vallelia.data.KubeJSFileManager.ScriptFileData fd : com.vallelia.data.KubeJSFileManager.getFiles()) {
                        String fName = fd.getFileName();
                        java.util.List<EditorRecipeModel> fileRecipes = new java.util.ArrayList<>();
                        for (EditorRecipeModel r : customRecipes) {
                            if (r.isRemoved()) continue;
                            if (fName.equalsIgnoreCase(r.getScriptFile())) fileRecipes.add(r);
                        }
                        boolean fExpanded = com.vallelia.util.EditorPreferences.isScriptFileExpanded(fName);

                        // File header row
                        int fHeaderY = curY;
                        curY += 20;
                        if (mouseY >= fHeaderY && mouseY < fHeaderY + 18) {
                            // Delete [x] and add-category [+] buttons at right side
                            int delX = listX + listW - 15;
                            int addCatX = delX - 16;
                            if (mouseX >= delX && mouseX < delX + 12) {
                                fileRecipes.forEach(r -> { r.setScriptFile(""); r.setScriptCategory(""); NetworkHandler.sendToServer(new SaveRecipePayload(r)); });
                                com.vallelia.data.KubeJSFileManager.deleteFile(fName,
                                    net.minecraft.client.Minecraft.getInstance().gameDirectory.toPath(), customRecipes);
                                com.vallelia.data.KubeJSScriptGenerator.generateScripts(
                                    net.minecraft.client.Minecraft.getInstance().gameDirectory.toPath(), customRecipes);
                                showStatus(net.minecraft.network.chat.Component.literal("\u00a7cDeleted " + fName), 0xFFFF5555);
                                updateFilteredList();
                                return true;
                            }
                            if (mouseX >= addCatX && mouseX < addCatX + 14) {
                                newCategoryModal = new NewCategoryModal(font, fName, catName -> {
                                    boolean created = com.vallelia.data.KubeJSFileManager.createCategory(fName, catName, null);
                                    if (created) {
                                        com.vallelia.util.EditorPreferences.setScriptCategoryExpanded(fName, catName, true);
                                        com.vallelia.util.EditorPreferences.setScriptFileExpanded(fName, true);
                                        com.vallelia.data.KubeJSScriptGenerator.generateScripts(
                                            net.minecraft.client.Minecraft.getInstance().gameDirectory.toPath(), customRecipes);
                                        showStatus(net.minecraft.network.chat.Component.literal("\u00a7aCategory '" + catName + "' created!"), 0xFF00FF88);
                                        updateFilteredList();
                                    }
                                    newCategoryModal = null;
                                }, () -> { newCategoryModal = null; });
                                newCategoryModal.init(width, height, font);
                                return true;
                            }
                            // Toggle expand
                            com.vallelia.util.EditorPreferences.setScriptFileExpanded(fName, !fExpanded);
                            return true;
                        }

                        if (fExpanded) {
                            for (String catName : fd.getCategories()) {
                                java.util.List<EditorRecipeModel> catRecipes = new java.util.ArrayList<>();
                                for (EditorRecipeModel r : fileRecipes) {
                                    if (catName.equalsIgnoreCase(r.getScriptCategory())) catRecipes.add(r);
                                }
                                boolean cExpanded = com.vallelia.util.EditorPreferences.isScriptCategoryExpanded(fName, catName);

                                // Category header
                                int cHeaderY = curY;
                                curY += 18;
                                if (mouseY >= cHeaderY && mouseY < cHeaderY + 16) {
                                    // Delete category button
                                    int cDelX = listX + listW - 15;
                                    if (mouseX >= cDelX && mouseX < cDelX + 12) {
                                        com.vallelia.data.KubeJSFileManager.deleteCategory(fName, catName,
                                            net.minecraft.client.Minecraft.getInstance().gameDirectory.toPath(), customRecipes);
                                        catRecipes.forEach(r -> NetworkHandler.sendToServer(new SaveRecipePayload(r)));
                                        com.vallelia.data.KubeJSScriptGenerator.generateScripts(
                                            net.minecraft.client.Minecraft.getInstance().gameDirectory.toPath(), customRecipes);
                                        showStatus(net.minecraft.network.chat.Component.literal("\u00a7cCategory '" + catName + "' removed"), 0xFFFF5555);
                                        updateFilteredList();
                                        return true;
                                    }
                                    com.vallelia.util.EditorPreferences.setScriptCategoryExpanded(fName, catName, !cExpanded);
                                    return true;
                                }

                                if (cExpanded) {
                                    if (catRecipes.isEmpty()) {
                                        curY += 14;
                                        continue;
                                    }
                                    for (EditorRecipeModel model : catRecipes) {
                                        int itemY = curY;
                                        curY += 26;
                                        if (mouseY >= itemY && mouseY < itemY + 24) {
                                            loadRecipe(model);
                                            draggedKjsRecipe = model;
                                            dragStartX = mouseX;
                                            dragStartY = mouseY;
                                            return true;
                                        }
                                    }
                                }
                            }

                            // Unassigned recipes within this file (that have no category)
                            java.util.List<EditorRecipeModel> unassignedInFile = new java.util.ArrayList<>();
                            for (EditorRecipeModel r : fileRecipes) {
                                String sc = r.getScriptCategory();
                                if (sc == null || sc.isEmpty()) unassignedInFile.add(r);
                            }
                            if (!unassignedInFile.isEmpty()) {
                                boolean unExpanded = com.vallelia.util.EditorPreferences.isScriptCategoryExpanded(fName, "(unassigned)");
                                int unHeaderY = curY; curY += 16;
                                if (mouseY >= unHeaderY && mouseY < unHeaderY + 14) {
                                    com.vallelia.util.EditorPreferences.setScriptCategoryExpanded(fName, "(unassigned)", !unExpanded);
                                    return true;
                                }
                                if (unExpanded) {
                                    for (EditorRecipeModel model : unassignedInFile) {
                                        int itemY = curY;
                                        curY += 26;
                                        if (mouseY >= itemY && mouseY < itemY + 24) {
                                            loadRecipe(model); draggedKjsRecipe = model;
                                            dragStartX = mouseX; dragStartY = mouseY;
                                            return true;
                                        }
                                    }
                                }
                            }

                            // "+ New Category" add row at end of file
                            int addRowY = curY; curY += 18;
                            if (mouseY >= addRowY && mouseY < addRowY + 16) {
                                newCategoryModal = new NewCategoryModal(font, fName, catName -> {
                                    boolean created = com.vallelia.data.KubeJSFileManager.createCategory(fName, catName, null);
                                    if (created) {
                                        com.vallelia.util.EditorPreferences.setScriptCategoryExpanded(fName, catName, true);
                                        com.vallelia.util.EditorPreferences.setScriptFileExpanded(fName, true);
                                        com.vallelia.data.KubeJSScriptGenerator.generateScripts(
                                            net.minecraft.client.Minecraft.getInstance().gameDirectory.toPath(), customRecipes);
                                        showStatus(net.minecraft.network.chat.Component.literal("\u00a7aCategory '" + catName + "' created!"), 0xFF00FF88);
                                        updateFilteredList();
                                    }
                                    newCategoryModal = null;
                                }, () -> { newCategoryModal = null; });
                                newCategoryModal.init(width, height, font);
                                return true;
                            }
                        }
                    }
                }
            } else if (showCategoryTree && activeFilterType == null && !isSearchActive && !showCustomOnly) {
                // Mode 1: Click category sections / items
                int listY = topPos + 82;
                int listH = imageHeight - 88;
                if (mouseY >= listY && mouseY < listY + listH) {
                    int curY = listY + 2 - scrollOffset;
                    for (var section : machineSections) {
                        int headerY = curY;
                        curY += 22;
                        if (mouseY >= headerY && mouseY < headerY + 20) {
                            // Toggle expand
                            section.expanded = !section.expanded;
                            EditorPreferences.setSectionExpanded(section.title, section.expanded);
                            updateFilteredList();
                            return true;
                        }
                        if (section.expanded) {
                            for (var opt : section.options) {
                                int optY = curY;
                                curY += 20;
                                if (mouseY >= optY && mouseY < optY + 18) {
                                    // Open this category
                                    activeFilterType = opt.id;
                                    activeFilterLabel = opt.name;
                                    scrollOffset = 0;
                                    updateFilteredList();
                                    return true;
                                }
                            }
                        }
                    }
                }
            } else if (activeFilterType != null && !isSearchActive) {
                // Mode 2: Inside a category - "< Back" header row
                int fixedHeaderY = topPos + 82;
                int fixedHeaderH = 20;
                if (mouseY >= fixedHeaderY && mouseY < fixedHeaderY + fixedHeaderH) {
                    // Clicked < Back
                    activeFilterType = null;
                    activeFilterLabel = null;
                    scrollOffset = 0;
                    updateFilteredList();
                    return true;
                }
                int listY = topPos + 104;
                int listH = imageHeight - 110;
                if (mouseY >= listY && mouseY < listY + listH) {
                    int relativeY = (int) (mouseY - listY + scrollOffset);
                    int clickedIdx = relativeY / 26;
                    if (clickedIdx >= 0 && clickedIdx < filteredRecipes.size()) {
                        loadRecipe(filteredRecipes.get(clickedIdx));
                        return true;
                    }
                }
            } else {
                // Mode 3: Search results / flat list
                int listY = topPos + 82;
                int listH = imageHeight - 88;
                if (mouseY >= listY && mouseY < listY + listH) {
                    int relativeY = (int) (mouseY - listY + scrollOffset);
                    int clickedIdx = relativeY / 26;
                    if (clickedIdx >= 0 && clickedIdx < filteredRecipes.size()) {
                        loadRecipe(filteredRecipes.get(clickedIdx));
                        return true;
                    }
                }
            }
        }

        // Studio clicks while editing a recipe
        if (isEditing && !showAddCategoryMenu && !showStepMachineModal) {
            String type = recipeType.toLowerCase();

            // Module-specific custom click zones
            var modHandler = com.vallelia.modules.api.EditorModuleManager.getHandler(type);
            if (modHandler != null) {
                int studioX = leftPos + listWidth + 4;
                var ctx = new com.vallelia.modules.api.StudioClickContext(
                    mouseX, mouseY, button,
                    studioX, topPos,
                    studioX + 4, topPos + 38,
                    this
                );
                if (modHandler.handleCustomClick(ctx)) return true;
            }

            // ---- Chance Output Box and step timeline (Sequenced Assembly) ----
            if (type.contains("sequenced_assembly") || "sequenced_assembly".equals(type)) {
                int studioX = leftPos + listWidth + 4;
                int benchX = studioX + 4;

                int randX = benchX + 170;
                int randY = topPos + 40 + 20;

                // Check if click is inside the Chance Output box
                if (mouseX >= randX && mouseX < randX + 20 && mouseY >= randY && mouseY < randY + 20) {
                    // Enable extra output!
                    if (outputChance >= 0.999f) {
                        outputChance = 0.8f;
                        if (chanceBox != null) {
                            chanceBox.setValue("80");
                            chanceBox.setHighlightPos(0);
                        }
                        // Initialize dynamic RecipeOutput list
                        if (salvagePoolOutputs.isEmpty()) {
                            salvagePoolOutputs.add(new RecipeOutput("create:andesite_alloy", 1, 0.2f));
                        }
                    } else {
                        if (salvagePoolOutputs.isEmpty()) {
                            float p = 1.0f - outputChance;
                            float rem = Math.round(p * 100f) / 100f;
                            salvagePoolOutputs.add(new RecipeOutput("create:andesite_alloy", 1, rem));
                        }
                    }
                    // Open the multi-output editor instead of clearing
                    showSalvagePoolModal = true;
                    salvagePoolScrollOffset = 0;
                    updateWidgetVisibility();
                    return true;
                }

                int timelineX = benchX + 36;
                int timelineY = topPos + 40 + 16;
                int timelineW = 96;
                int timelineH = 64;

                if (mouseX >= timelineX && mouseX < timelineX + timelineW &&
                        mouseY >= timelineY && mouseY < timelineY + timelineH) {

                    int totalItems = sequenceSteps.size() + (sequenceSteps.size() < 10 ? 1 : 0);

                    for (int i = 0; i < totalItems; i++) {
                        int cardX = timelineX + 2 + i * 32 - sequenceScrollOffset;
                        int cardY = timelineY + 2;

                        // Check if it is within scissoring region clipping
                        if (cardX + 30 >= timelineX && cardX <= timelineX + timelineW) {
                            if (i < sequenceSteps.size()) {
                                int stepIdx = i;
                                String step = sequenceSteps.get(i);
                                String[] parts = step.split(":", 2);
                                String sType = parts[0].toLowerCase();

                                // 1. Machine slot [icon] (clickable, 18x18 at cardX+6, cardY)
                                if (mouseX >= cardX + 6 && mouseX < cardX + 24 &&
                                        mouseY >= cardY && mouseY < cardY + 18) {
                                    stepModalTargetIndex = stepIdx;
                                    showStepMachineModal = true;
                                    return true;
                                }

                                // 2. Slot box [ ] (clickable, 18x18 at cardX+6, cardY+19) - item filters or fluid tanks
                                int slotX = cardX + 6;
                                int slotY = cardY + 19;
                                if (mouseX >= slotX && mouseX < slotX + 18 &&
                                        mouseY >= slotY && mouseY < slotY + 18) {

                                    if (button == 2) { // Middle click -> Open Recipe
                                        if ("spout".equals(sType) || "filling".equals(sType)) {
                                            String sFluid = getSequenceStepFluid(stepIdx);
                                            openRecipeForFluid(sFluid);
                                        } else {
                                            if (!sequenceStepItems[stepIdx].isEmpty()) {
                                                openRecipeForStack(sequenceStepItems[stepIdx]);
                                            }
                                        }
                                        return true;
                                    } else if (button == 1) { // Right click -> Quick Clear / Cycle Amt
                                        if ("spout".equals(sType) || "filling".equals(sType)) {
                                            String sFluid = getSequenceStepFluid(stepIdx);
                                            if (!sFluid.isEmpty() && !hasShiftDown()) {
                                                int curAmt = getSequenceStepAmount(stepIdx);
                                                int nextAmt;
                                                if (curAmt < 100) nextAmt = 100;
                                                else if (curAmt < 250) nextAmt = 250;
                                                else if (curAmt < 500) nextAmt = 500;
                                                else if (curAmt < 750) nextAmt = 750;
                                                else if (curAmt < 1000) nextAmt = 1000;
                                                else nextAmt = 50;
                                                setSequenceStepAmount(stepIdx, nextAmt);
                                                showStatus(Component.literal("Step " + (stepIdx + 1) + " Fluid: " + nextAmt + " mb"), 0xFF00E5FF);
                                                return true;
                                            }
                                        } else if ("energising".equals(sType) || "energizing".equals(sType)) {
                                            int curEnergy = getSequenceStepEnergy(stepIdx);
                                            int[] presets = {1000, 5000, 10000, 25000, 50000, 100000, 250000, 500000, 1000000, 5000000, 10000000, 50000000, 100000000, 500000000, 1000000000, 2000000000};
                                            int next = 1000;
                                            for (int p : presets) {
                                                if (p > curEnergy) {
                                                    next = p;
                                                    break;
                                                }
                                            }
                                            setSequenceStepEnergy(stepIdx, next);
                                            showStatus(Component.literal("Step " + (stepIdx + 1) + " Energising: " + EnergyHelper.formatEnergyFull(next) + " (" + EnergyHelper.formatEnergy(next) + ")"), 0xFF00E5FF);
                                            return true;
                                        }
                                        // Otherwise fallback to clear
                                        sequenceSteps.set(stepIdx, sType + ":");
                                        syncSequenceStepItems();
                                        return true;
                                    } else if (button == 0) { // Left click -> Assign Item / Fluid Tank
                                        var carried = minecraft != null && minecraft.player != null ? minecraft.player.containerMenu.getCarried() : net.minecraft.world.item.ItemStack.EMPTY;
                                        if (!carried.isEmpty()) {
                                            if ("spout".equals(sType) || "filling".equals(sType)) {
                                                String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
                                                String fId = id.endsWith("_bucket") ? id.substring(0, id.length() - 7) : id;
                                                setSequenceStepFluid(stepIdx, fId);
                                                return true;
                                            } else {
                                                setSequenceStepItem(stepIdx, carried);
                                                return true;
                                            }
                                        }
                                    }
                                }

                                // 3. Trash/Delete can [🗑] (clickable, 18x16 at cardX+6, cardY+41)
                                if (mouseX >= cardX + 6 && mouseX < cardX + 24 &&
                                        mouseY >= cardY + 41 && mouseY < cardY + 57) {
                                    sequenceSteps.remove(stepIdx);
                                    syncSequenceStepItems();
                                    updateSequenceMaxScroll();
                                    showStatus(Component.literal("Step removed!"), 0xFFFF6666);
                                    return true;
                                }

                            } else {
                                // Clicked "+" button
                                if (mouseX >= cardX && mouseX < cardX + 30 && mouseY >= cardY && mouseY < cardY + 60) {
                                    stepModalTargetIndex = -1; // append
                                    showStepMachineModal = true;
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

            // ---- Heat Button Check (Mixing & Compacting) ----
            if (type.contains("create:mixing") || "mixing".equals(type) || type.contains("create:compacting") || "compacting".equals(type)) {
                int studioX = leftPos + listWidth + 4;
                int cardX = studioX + 4;
                int cardY = topPos + 38;

                // Clicked heat requirement toggle
                if (mouseX >= cardX + 8 && mouseX < cardX + 173 &&
                        mouseY >= cardY + 84 && mouseY < cardY + 102) {
                    cycleHeatRequirement();
                    return true;
                }
            }

            // ---- Stonecutting bench window interaction check ----
            if ("stonecutting".equalsIgnoreCase(type)) {
                int studioX = leftPos + listWidth + 4;
                int cardX = studioX + 4;
                int cardY = topPos + 38;
                int benchW = studioWidth - 8;

                // Window Catalog area
                int catX = cardX + 36;
                int catY = cardY + 6;
                int catW = benchW - 40;
                int catH = imageHeight - 70 - 12;

                int cols = Math.max(1, (catW - 4) / 18);

                if (mouseX >= catX && mouseX < catX + catW && mouseY >= catY && mouseY < catY + catH) {
                    int totalGridSlots = stonecutterRecipesForInput.size() + 1; // +1 for the "Add" slot
                    for (int i = 0; i < totalGridSlots; i++) {
                        int row = i / cols;
                        int col = i % cols;
                        int sx = catX + 2 + col * 18;
                        int sy = catY + 2 + row * 18 - stonecutterScrollOffset;

                        if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
                            var carried = minecraft != null && minecraft.player != null ? minecraft.player.containerMenu.getCarried() : net.minecraft.world.item.ItemStack.EMPTY;

                            if (i >= stonecutterRecipesForInput.size()) {
                                // Clicked the "+" slot
                                addNewStonecutterCut();
                                return true;
                            } else {
                                var rModel = stonecutterRecipesForInput.get(i);

                                if (button == 2) { // Middle click -> Open Recipe of ANY Output
                                    var outStack = getItemStackFromId(rModel.getOutputItem(), 1);
                                    if (!outStack.isEmpty()) {
                                        openRecipeForStack(outStack);
                                    }
                                    return true;
                                } else if (button == 1) { // Right click -> Delete this cut from the bench window
                                    String id = rModel.getId();
                                    com.vallelia.network.NetworkHandler.sendToServer(new com.vallelia.network.DeleteRecipePayload(id));

                                    // Mark the ⚡ reload button as pending
                                    hasUnreloadedChanges = true;
                                    if (this.reloadButton != null) {
                                        this.reloadButton.setMessage(net.minecraft.network.chat.Component.literal("§e⚡"));
                                    }

                                    allGameRecipes.removeIf(r -> r.getId().equalsIgnoreCase(id));
                                    customRecipes.removeIf(r -> r.getId().equalsIgnoreCase(id));
                                    stonecutterRecipesForInput.remove(i);
                                    filteredRecipes.removeIf(r -> r.getId().equalsIgnoreCase(id));

                                    showStatus(net.minecraft.network.chat.Component.literal("§cCut '" + id + "' deleted! (Click ⚡ to reload)"), 0xFFFF6666);
                                    updateStonecutterCatalog();
                                    updateFilteredList();
                                    return true;
                                } else if (button == 0) { // Left click -> Set output or overwrite cut
                                    if (!carried.isEmpty()) {
                                        setStonecutterCutOutput(i, carried);
                                        return true;
                                    } else {
                                        // Load this recipe into studio
                                        applyModelToStudio(rModel);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // ---- 2-Tank Fluid/Chemical Input Slots ----
            var activeHandler = com.vallelia.modules.api.EditorModuleManager.getHandler(recipeType != null ? recipeType.toLowerCase() : "");
            for (int i = 0; i < 2; i++) {
                final int slotIdx = i;
                var fiArea = getFluidInputSlotArea(slotIdx);
                if (fiArea.getWidth() > 0 && mouseX >= fiArea.getX() && mouseX < fiArea.getX() + fiArea.getWidth() &&
                        mouseY >= fiArea.getY() && mouseY < fiArea.getY() + fiArea.getHeight()) {

                    com.vallelia.modules.api.TankType tType = activeHandler != null ? activeHandler.getFluidInputType(slotIdx) : TankType.FLUID;
                    String label = activeHandler != null ? activeHandler.getFluidInputLabel(slotIdx) : (slotIdx == 0 ? "Input Fluid 1" : "Input Fluid 2");

                    if (button == 2) { // Middle click -> Open Recipe
                        openRecipeForFluid(slotIdx == 0 ? fluidId : fluid2Id);
                        return true;
                    } else if (button == 1) { // Right click -> Clear
                        if (slotIdx == 0) {
                            fluidId = "";
                            showStatus(Component.literal(label + " cleared!"), 0xFFFF6666);
                        } else {
                            fluid2Id = "";
                            showStatus(Component.literal(label + " cleared!"), 0xFFFF6666);
                        }
                        return true;
                    } else if (button == 0) { // Left click -> Assign from carried fluid container or chemical
                        var carried = minecraft != null && minecraft.player != null ? minecraft.player.containerMenu.getCarried() : net.minecraft.world.item.ItemStack.EMPTY;
                        if (!carried.isEmpty()) {
                            if (isFluidContainer(carried)) {
                                if (slotIdx == 0) setFluidFromStack(carried);
                                else setFluid2FromStack(carried);
                                return true;
                            }
                            com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData chem = com.vallelia.modules.mekanism.util.MekanismChemicalHelper.extractChemicalFromItemStack(carried);
                            if (chem != null) {
                                setChemicalDirectly(slotIdx, chem.id(), chem.amount(), tType);
                                return true;
                            }
                        }
                        return true;
                    }
                }
            }

            // ---- 2-Tank Fluid/Chemical Output Slots ----
            for (int i = 0; i < 2; i++) {
                final int slotIdx = i;
                var foArea = getFluidOutputSlotArea(slotIdx);
                if (foArea.getWidth() > 0 && mouseX >= foArea.getX() && mouseX < foArea.getX() + foArea.getWidth() &&
                        mouseY >= foArea.getY() && mouseY < foArea.getY() + foArea.getHeight()) {

                    com.vallelia.modules.api.TankType tType = activeHandler != null ? activeHandler.getFluidOutputType(slotIdx) : TankType.FLUID;
                    String label = activeHandler != null ? activeHandler.getFluidOutputLabel(slotIdx) : (slotIdx == 0 ? "Output Fluid 1" : "Output Fluid 2");

                    if (button == 2) { // Middle click -> Open Recipe
                        openRecipeForFluid(slotIdx == 0 ? outputFluidId : outputFluid2Id);
                        return true;
                    } else if (button == 1) { // Right click -> Clear
                        if (slotIdx == 0) {
                            outputFluidId = "";
                            showStatus(Component.literal(label + " cleared!"), 0xFFFF6666);
                        } else {
                            outputFluid2Id = "";
                            showStatus(Component.literal(label + " cleared!"), 0xFFFF6666);
                        }
                        return true;
                    } else if (button == 0) { // Left click -> Assign from carried fluid container or chemical
                        var carried = minecraft != null && minecraft.player != null ? minecraft.player.containerMenu.getCarried() : net.minecraft.world.item.ItemStack.EMPTY;
                        if (!carried.isEmpty()) {
                            if (isFluidContainer(carried)) {
                                if (slotIdx == 0) setOutputFluidFromStack(carried);
                                else setOutputFluid2FromStack(carried);
                                return true;
                            }
                            com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData chem = com.vallelia.modules.mekanism.util.MekanismChemicalHelper.extractChemicalFromItemStack(carried);
                            if (chem != null) {
                                setOutputChemicalDirectly(slotIdx, chem.id(), chem.amount(), tType);
                                return true;
                            }
                        }
                        return true;
                    }
                }
            }

            // Output slot click
            Rect2i outRect = getOutputItemSlotArea();
            if (outRect.getWidth() > 0 && mouseX >= outRect.getX() && mouseX < outRect.getX() + outRect.getWidth() &&
                    mouseY >= outRect.getY() && mouseY < outRect.getY() + outRect.getHeight()) {

                if (button == 2) { // Middle click -> Open Recipe
                    if (!outputSlot.isEmpty()) {
                        openRecipeForStack(outputSlot);
                        return true;
                    }
                } else if (button == 1) { // Right click -> Clear output
                    outputSlot = ItemStack.EMPTY;
                    showStatus(Component.literal("Output item cleared!"), 0xFFFF6666);
                    return true;
                } else if (button == 0) { // Left click -> Assign from cursor
                    var carried = minecraft != null && minecraft.player != null ? minecraft.player.containerMenu.getCarried() : net.minecraft.world.item.ItemStack.EMPTY;
                    if (!carried.isEmpty()) {
                        outputSlot = carried.copyWithCount(outputCount);
                        showStatus(Component.literal("Output set to " + carried.getHoverName().getString()), 0xFF00FF88);
                        return true;
                    }
                }
            }

            // Chance output slot click
            Rect2i chanceRect = getChanceOutputSlotArea();
            if (chanceRect.getWidth() > 0 && mouseX >= chanceRect.getX() && mouseX < chanceRect.getX() + chanceRect.getWidth() &&
                    mouseY >= chanceRect.getY() && mouseY < chanceRect.getY() + chanceRect.getHeight()) {

                if (button == 2) { // Middle click -> Open Recipe
                    if (!chanceOutputSlot.isEmpty()) {
                        openRecipeForStack(chanceOutputSlot);
                        return true;
                    }
                } else if (button == 1) { // Right click -> Clear chance output
                    chanceOutputSlot = ItemStack.EMPTY;
                    showStatus(Component.literal("Chance output cleared!"), 0xFFFF6666);
                    return true;
                } else if (button == 0) { // Left click -> Assign from cursor
                    var carried = minecraft != null && minecraft.player != null ? minecraft.player.containerMenu.getCarried() : net.minecraft.world.item.ItemStack.EMPTY;
                    if (!carried.isEmpty()) {
                        chanceOutputSlot = carried.copyWithCount(chanceOutputCount);
                        showStatus(Component.literal("Chance output set to " + carried.getHoverName().getString()), 0xFFFFAA00);
                        return true;
                    }
                }
            }

            // Item input slots click
            int maxInputs = getMaxInputsForCurrentType();
            for (int i = 0; i < maxInputs; i++) {
                Rect2i inRect = getInputSlotArea(i);
                if (inRect.getWidth() > 0 && mouseX >= inRect.getX() && mouseX < inRect.getX() + inRect.getWidth() &&
                        mouseY >= inRect.getY() && mouseY < inRect.getY() + inRect.getHeight()) {
                    handleSlotClick(i, button);
                    return true;
                }
            }
        }

        // Handle JEI-like Middle Click to open recipe for ANY slot in the interface
        if (button == 2 && getSlotUnderMouse() != null && getSlotUnderMouse().hasItem()) {
            openRecipeForStack(getSlotUnderMouse().getItem());
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean checkStepMachineModalClick(int x, int y, String stepType, double mouseX, double mouseY) {
        if (mouseX >= x && mouseX < x + 88 && mouseY >= y && mouseY < y + 20) {
            if (stepModalTargetIndex == -1) {
                addSequencedStep(stepType);
            } else if (stepModalTargetIndex >= 0 && stepModalTargetIndex < sequenceSteps.size()) {
                if ("deploying".equals(stepType)) {
                    sequenceSteps.set(stepModalTargetIndex, "deploying:create:cogwheel");
                } else if ("spout".equals(stepType)) {
                    sequenceSteps.set(stepModalTargetIndex, "spout:minecraft:water:1000");
                } else if ("energising".equals(stepType) || "energizing".equals(stepType)) {
                    sequenceSteps.set(stepModalTargetIndex, "energising:10000");
                } else {
                    sequenceSteps.set(stepModalTargetIndex, stepType + ":");
                }
                syncSequenceStepItems();
                showStatus(Component.literal("Step machine changed to " + stepType + "!"), 0xFF00E5FF);
            }
            showStepMachineModal = false;
            return true;
        }
        return false;
    }

    private boolean checkCategoryMenuClick(int x, int y, String cat, double mouseX, double mouseY) {
        if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
            switchCategory(cat);
            return true;
        }
        return false;
    }

    private void handleSlotClick(int idx, int button) {
        if (button == 2) { // Middle Click
            if (!gridSlots[idx].isEmpty()) {
                openRecipeForStack(gridSlots[idx]);
            }
        } else if (button == 1) { // Right Click - clear with Shift or on a raw-string slot, otherwise reduce by 1
            if (hasShiftDown() || !(gridRawStrings[idx] == null || gridRawStrings[idx].isEmpty())) {
                gridRawStrings[idx] = "";
                gridSlots[idx] = ItemStack.EMPTY;
                if (idx == 0 && inputCountBox != null) inputCountBox.setValue("1");
                if (idx == 1 && secondaryCountBox != null) secondaryCountBox.setValue("1");
                showStatus(Component.literal("Slot " + (idx + 1) + " cleared!"), 0xFFFF6666);
            } else if (!gridSlots[idx].isEmpty()) {
                if (gridSlots[idx].getCount() <= 1) {
                    gridRawStrings[idx] = "";
                    gridSlots[idx] = ItemStack.EMPTY;
                    if (idx == 0 && inputCountBox != null) inputCountBox.setValue("1");
                    if (idx == 1 && secondaryCountBox != null) secondaryCountBox.setValue("1");
                    showStatus(Component.literal("Slot " + (idx + 1) + " cleared!"), 0xFFFF6666);
                } else {
                    gridSlots[idx].shrink(1);
                    int c = gridSlots[idx].getCount();
                    if (idx == 0 && inputCountBox != null) inputCountBox.setValue(String.valueOf(c));
                    if (idx == 1 && secondaryCountBox != null) secondaryCountBox.setValue(String.valueOf(c));
                    showStatus(Component.literal("Slot " + (idx + 1) + " Count: " + c + "x"), 0xFF00E5FF);
                }
            }
            if ("stonecutting".equalsIgnoreCase(recipeType) && idx == 0) {
                updateStonecutterCatalog();
            }
        } else if (button == 0) { // Left Click
            ItemStack carried = minecraft != null && minecraft.player != null ? minecraft.player.containerMenu.getCarried() : ItemStack.EMPTY;
            if (!carried.isEmpty()) {
                String carriedId = BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
                if (recipeType != null && recipeType.startsWith("mekanism:")) {
                    if ("mekanism:metallurgic_infusing".equalsIgnoreCase(recipeType) && idx == 1) {
                        com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData conv = com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getInfusionFromItem(carriedId);
                        if (conv != null) {
                            fluidId = conv.id();
                            fluidAmount = conv.amount();
                            if (fluidAmountBox != null) fluidAmountBox.setValue(String.valueOf(fluidAmount));
                            showStatus(Component.literal("Infusion set: " + conv.displayName() + " (" + conv.amount() + " mb)"), 0xFF00FF88);
                            gridRawStrings[1] = ""; gridSlots[1] = ItemStack.EMPTY;
                            return;
                        }
                    } else if (("mekanism:compressing".equalsIgnoreCase(recipeType) || "mekanism:purifying".equalsIgnoreCase(recipeType) || "mekanism:injecting".equalsIgnoreCase(recipeType)) && idx == 1) {
                        com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData conv = com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getGasFromItem(carriedId);
                        if (conv != null) {
                            fluidId = conv.id();
                            fluidAmount = conv.amount();
                            if (fluidAmountBox != null) fluidAmountBox.setValue(String.valueOf(fluidAmount));
                            showStatus(Component.literal("Chemical Gas set: " + conv.displayName() + " (" + conv.amount() + " mb)"), 0xFF00FF88);
                            gridRawStrings[1] = ""; gridSlots[1] = ItemStack.EMPTY;
                            return;
                        }
                    }
                }
                String cType = recipeType != null ? recipeType.toLowerCase() : "";
                boolean isFD = cType.contains("farmersdelight") || cType.contains("cooking") || cType.contains("cutting");
                int count = (carried.getCount() > 0 && !isFD) ? carried.getCount() : 1;
                gridRawStrings[idx] = (count > 1 ? count + "x " : "") + carriedId;
                gridSlots[idx] = carried.copyWithCount(count);
                if (idx == 0 && inputCountBox != null) inputCountBox.setValue(String.valueOf(count));
                if (idx == 1 && secondaryCountBox != null) {
                    boolean isFan = cType.contains("splashing") || cType.contains("fan") || cType.contains("haunting") || cType.contains("smoking") || cType.contains("blasting");
                    if (!isFan) secondaryCountBox.setValue(String.valueOf(count));
                }
                if ("stonecutting".equalsIgnoreCase(recipeType) && idx == 0) {
                    updateStonecutterCatalog();
                }
                showStatus(Component.literal("Slot " + (idx + 1) + ": " + (count > 1 ? count + "x " : "") + carried.getHoverName().getString()), 0xFF00FF88);
            } else {
                openIngredientConfigModal(idx);
            }
        }
    }

    public void openIngredientConfigModal(int slotIdx) {
        if ("farmersdelight:cutting".equalsIgnoreCase(recipeType) && slotIdx == 0) {
            return;
        }
        String curVal = gridRawStrings[slotIdx];
        if ((curVal == null || curVal.isEmpty()) && !gridSlots[slotIdx].isEmpty()) {
            curVal = BuiltInRegistries.ITEM.getKey(gridSlots[slotIdx].getItem()).toString();
        }
        ingredientConfigModal = new IngredientConfigModal(font, width, height, slotIdx, curVal, result -> {
            gridRawStrings[slotIdx] = result;
            syncGridSlotFromRawString(slotIdx);
            ingredientConfigModal = null;
            if ("stonecutting".equalsIgnoreCase(recipeType) && slotIdx == 0) {
                updateStonecutterCatalog();
            }
            showStatus(Component.literal("Slot " + (slotIdx + 1) + " ingredient updated!"), 0xFF00FF88);
        }, () -> ingredientConfigModal = null);
    }

    public void openCustomIngredientConfigModal(String initialValue, Consumer<String> onApply) {
        openCustomIngredientConfigModal(0, initialValue, onApply);
    }

    public void openCustomIngredientConfigModal(int slotIndex, String initialValue, Consumer<String> onApply) {
        ingredientConfigModal = new IngredientConfigModal(font, width, height, slotIndex, initialValue != null ? initialValue : "", result -> {
            if (onApply != null) onApply.accept(result);
            ingredientConfigModal = null;
        }, () -> ingredientConfigModal = null);
    }


    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (newFileModal != null || newCategoryModal != null || moveToCategoryModal != null) return true;

        if (isEditing && mouseX >= this.leftPos + listWidth) {
            IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(recipeType != null ? recipeType.toLowerCase() : "");
            if (modHandler != null && modHandler.handleCustomMouseDragged(button, dragX, dragY)) {
                return true;
            }
        }

        if (draggedKjsRecipe != null) {
            double distSq = (mouseX - dragStartX) * (mouseX - dragStartX) + (mouseY - dragStartY) * (mouseY - dragStartY);
            if (distSq > 16.0) isDraggingKjsRecipe = true;
        }

        if (ingredientConfigModal != null) {
            return ingredientConfigModal.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        if (pendingDeleteRecipe != null || showAddCategoryMenu || showStepMachineModal) return true;

        if (isDraggingListScrollbar) {
            boolean isFixedCat = activeFilterType != null && (searchBox == null || searchBox.getValue().trim().isEmpty());
            int listY = isFixedCat ? this.topPos + 104 : this.topPos + 82;
            int listH = isFixedCat ? this.imageHeight - 110 : this.imageHeight - 88;
            updateListScrollFromMouse(mouseY, listY, listH);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    private void updateListScrollFromMouse(double mouseY, int listY, int listH) {
        if (maxScroll > 0) {
            double ratio = (double) (mouseY - listY) / listH;
            scrollOffset = Mth.clamp((int) (ratio * maxScroll), 0, maxScroll);
        }
    }


    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (newFileModal != null || newCategoryModal != null || moveToCategoryModal != null) return true;
        
        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(recipeType != null ? recipeType.toLowerCase() : "");
        if (modHandler != null && modHandler.handleCustomMouseReleased(mouseX, mouseY, button)) {
            return true;
        }

        if (isDraggingKjsRecipe && draggedKjsRecipe != null && hoverDropTargetFile != null) {
            draggedKjsRecipe.setScriptFile(hoverDropTargetFile);
            draggedKjsRecipe.setScriptCategory(hoverDropTargetCategory != null ? hoverDropTargetCategory : "");
            
            com.vallelia.network.NetworkHandler.sendToServer(new com.vallelia.network.SaveRecipePayload(draggedKjsRecipe));
            com.vallelia.data.KubeJSScriptGenerator.generateScripts(net.minecraft.client.Minecraft.getInstance().gameDirectory.toPath(), customRecipes);
            hasUnreloadedChanges = true;
            if (reloadButton != null) reloadButton.setMessage(Component.literal("§e⚡"));
            
            String dest = hoverDropTargetFile.isEmpty() ? "Default" : hoverDropTargetFile;
            if (hoverDropTargetCategory != null && !hoverDropTargetCategory.isEmpty()) {
                dest = dest + " > " + hoverDropTargetCategory;
            }
            
            showStatus(Component.literal("§aMoved to " + dest + "! (Click ⚡ to reload)"), 0xFF00FF88);
            
            updateFilteredList();
        }
        
        isDraggingKjsRecipe = false;
        draggedKjsRecipe = null;
        hoverDropTargetFile = null;
        hoverDropTargetCategory = null;

        if (ingredientConfigModal != null) {
            ingredientConfigModal.mouseReleased(mouseX, mouseY, button);
        }
        isDraggingListScrollbar = false;

        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (reloadPromptModal != null) return reloadPromptModal.keyPressed(keyCode, scanCode, modifiers);
        if (newFileModal != null) return newFileModal.keyPressed(keyCode, scanCode, modifiers);
        if (newCategoryModal != null) return newCategoryModal.keyPressed(keyCode, scanCode, modifiers);
        if (moveToCategoryModal != null) return moveToCategoryModal.keyPressed(keyCode, scanCode, modifiers);
        if (ingredientConfigModal != null) return ingredientConfigModal.keyPressed(keyCode, scanCode, modifiers);

        if ((hasControlDown() && keyCode == 82) || keyCode == 294) { // Ctrl+R or F5
            if (getFocused() == null) {
                triggerReload();
                return true;
            }
        }

        if (keyCode == 256) { // ESC key
            if (pendingDeleteRecipe != null) { cancelDelete(); return true; }
            if (showStepMachineModal) { showStepMachineModal = false; return true; }
            if (showAddCategoryMenu) {
                showAddCategoryMenu = false;
                if (typeSearchBox != null) typeSearchBox.setValue("");
                updateWidgetVisibility();
                return true;
            }
            if (showChemicalPickerModal) {
                showChemicalPickerModal = false;
                if (chemicalPickerSearchBox != null) chemicalPickerSearchBox.setValue("");
                updateWidgetVisibility();
                return true;
            }
            if (showOutputModal) {
                showOutputModal = false;
                syncPrimaryOutputSlot();
                updateWidgetVisibility();
                return true;
            }

            boolean unfocusedAny = false;
            if (searchBox != null && searchBox.isFocused()) { searchBox.setFocused(false); unfocusedAny = true; }
            if (typeSearchBox != null && typeSearchBox.isFocused()) { typeSearchBox.setFocused(false); unfocusedAny = true; }
            if (chemicalPickerSearchBox != null && chemicalPickerSearchBox.isFocused()) { chemicalPickerSearchBox.setFocused(false); unfocusedAny = true; }
            if (recipeIdBox != null && recipeIdBox.isFocused()) { recipeIdBox.setFocused(false); unfocusedAny = true; }
            if (countBox != null && countBox.isFocused()) { countBox.setFocused(false); unfocusedAny = true; }
            if (cookTimeBox != null && cookTimeBox.isFocused()) { cookTimeBox.setFocused(false); unfocusedAny = true; }
            if (xpBox != null && xpBox.isFocused()) { xpBox.setFocused(false); unfocusedAny = true; }
            if (energyBox != null && energyBox.isFocused()) { energyBox.setFocused(false); unfocusedAny = true; }
            if (maxChargeRateBox != null && maxChargeRateBox.isFocused()) { maxChargeRateBox.setFocused(false); unfocusedAny = true; }
            if (loopsBox != null && loopsBox.isFocused()) { loopsBox.setFocused(false); unfocusedAny = true; }
            if (chanceBox != null && chanceBox.isFocused()) { chanceBox.setFocused(false); unfocusedAny = true; }
            if (fluidAmountBox != null && fluidAmountBox.isFocused()) { fluidAmountBox.setFocused(false); unfocusedAny = true; }
            if (fluid2AmountBox != null && fluid2AmountBox.isFocused()) { fluid2AmountBox.setFocused(false); unfocusedAny = true; }
            if (outputFluidAmountBox != null && outputFluidAmountBox.isFocused()) { outputFluidAmountBox.setFocused(false); unfocusedAny = true; }
            if (outputFluid2AmountBox != null && outputFluid2AmountBox.isFocused()) { outputFluid2AmountBox.setFocused(false); unfocusedAny = true; }

            if (unfocusedAny) return true;

            if (hasUnreloadedChanges && reloadPromptModal == null) {
                reloadPromptModal = new ReloadPromptModal(font,
                    () -> { triggerReload(); reloadPromptModal = null; super.onClose(); },
                    () -> { reloadPromptModal = null; super.onClose(); },
                    () -> reloadPromptModal = null
                );
                reloadPromptModal.init(width, height, font);
                return true;
            }
            onClose();
            return true;
        }

        if (getFocused() != null && getFocused().keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }

        if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return true;
        }

        return false;
    }

    @Override
    public void onClose() {
        flushPendingSave();
        if (hasUnreloadedChanges && minecraft != null && minecraft.player != null) {
            minecraft.player.displayClientMessage(Component.literal("§e[KubeJS Editor] Saved to file! Type §b/reload§e or open editor (⚡) to apply in-game."), false);
        }
        super.onClose();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (newFileModal != null) return newFileModal.charTyped(codePoint, modifiers);
        if (newCategoryModal != null) return newCategoryModal.charTyped(codePoint, modifiers);
        if (moveToCategoryModal != null) return moveToCategoryModal.charTyped(codePoint, modifiers);
        if (ingredientConfigModal != null) return ingredientConfigModal.charTyped(codePoint, modifiers);
        return super.charTyped(codePoint, modifiers);
    }

    @Override protected boolean checkHotbarKeyPressed(int keyCode, int scanCode) { return false; }

    public void openRecipeForStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        
        for (EditorRecipeModel r : allGameRecipes) {
            if (r.getOutputItem() != null && r.getOutputItem().equalsIgnoreCase(itemId)) {
                loadRecipe(r);
                showStatus(Component.literal("Opened recipe for '" + stack.getHoverName().getString() + "'!"), 0xFF00D2FF);
                return;
            }
        }
        
        startNewRecipeTemplateForOutput("crafting", itemId);
        showStatus(Component.literal("Created new recipe template for '" + stack.getHoverName().getString() + "'!"), 0xFFFFAA00);
    }

    public void openRecipeForFluid(String fId) {
        if (fId == null || fId.trim().isEmpty()) return;

        for (EditorRecipeModel r : allGameRecipes) {
            if (r.getOutputFluidId() != null && r.getOutputFluidId().equalsIgnoreCase(fId)) {
                loadRecipe(r);
                showStatus(Component.literal("Opened recipe for fluid '" + fId + "'!"), 0xFF00D2FF);
                return;
            }
        }

        startNewRecipeTemplateForOutput("create:mixing", fId);
        showStatus(Component.literal("Created new mixing template for fluid '" + fId + "'!"), 0xFFFFAA00);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (moveToCategoryModal != null) {
            return moveToCategoryModal.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        if (newFileModal != null || newCategoryModal != null) {
            return true; // Eat scroll input when modal is open
        }
        
        if (ingredientConfigModal != null) {
            return ingredientConfigModal.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        if (showAddCategoryMenu) {
            int studioX = this.leftPos + listWidth + 4;
            int menuW = 204;
            int menuH = 180;
            int menuX = studioX + (studioWidth - menuW) / 2;
            int menuY = this.topPos + (this.imageHeight - menuH) / 2;
            
            if (mouseX >= menuX && mouseX < menuX + menuW && mouseY >= menuY && mouseY < menuY + menuH) {
                typeMenuScrollOffset = net.minecraft.util.Mth.clamp(typeMenuScrollOffset - (int)(scrollY * 20), 0, typeMenuMaxScroll);
                return true;
            }
            return true; // Eat scroll when type menu is open
        }

        if (showChemicalPickerModal) {
            int studioX = this.leftPos + listWidth + 4;
            int menuW = 196;
            int menuH = 180;
            int menuX = studioX + (studioWidth - menuW) / 2;
            int menuY = this.topPos + (this.imageHeight - menuH) / 2;
            
            if (mouseX >= menuX && mouseX < menuX + menuW && mouseY >= menuY && mouseY < menuY + menuH) {
                chemicalPickerScrollOffset = net.minecraft.util.Mth.clamp(chemicalPickerScrollOffset - (int)(scrollY * 22), 0, chemicalPickerMaxScroll);
                return true;
            }
            return true; // Eat scroll when picker modal is open
        }

        if (showOutputModal) {
            int menuW = 250;
            int menuH = 220;
            int menuX = this.leftPos + (this.imageWidth - menuW) / 2;
            int menuY = this.topPos + (this.imageHeight - menuH) / 2;
            int listX = menuX + 6;
            int listY = menuY + 20;
            boolean hasFluid = hasFluidOutputSupport();
            int listH = hasFluid ? 112 : 166;
            int listW = menuW - 12;
            
            // Check if hovering over a row to scroll its numeric value
            if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
                for (int i = 0; i < currentOutputs.size(); i++) {
                    com.vallelia.data.RecipeOutput ro = currentOutputs.get(i);
                    int rowY = listY + 2 + i * 26 - outputModalScrollOffset;
                    if (rowY + 24 >= listY && rowY <= listY + listH) {
                        if (mouseY >= rowY && mouseY < rowY + 24) {
                            // Count Box hovered
                            if (mouseX >= listX + 24 && mouseX < listX + 66) {
                                int delta = hasShiftDown() ? 10 : 1;
                                ro.setCount(net.minecraft.util.Mth.clamp(ro.getCount() + (scrollY > 0 ? delta : -delta), 1, 64));
                                syncPrimaryOutputSlot();
                                return true;
                            }
                            // Chance Box hovered
                            if (mouseX >= listX + 68 && mouseX < listX + 122) {
                                int delta = hasShiftDown() ? 25 : 5;
                                ro.setChancePercent(net.minecraft.util.Mth.clamp(ro.getChancePercent() + (scrollY > 0 ? delta : -delta), 1, 100));
                                syncPrimaryOutputSlot();
                                return true;
                            }
                        }
                    }
                }
            }
            
            // Fallback to standard list scrolling
            int totalHeight = currentOutputs.size() * 26 + 4;
            int maxScroll = Math.max(0, totalHeight - listH);
            outputModalScrollOffset = net.minecraft.util.Mth.clamp(outputModalScrollOffset - (int)(scrollY * 26), 0, maxScroll);
            return true; // Eat input
        }

        if (showSalvagePoolModal) {
            int maxScroll = Math.max(0, salvagePoolOutputs.size() * 26 - 120);
            salvagePoolScrollOffset = net.minecraft.util.Mth.clamp(salvagePoolScrollOffset - (int) (scrollY * 26), 0, maxScroll);
            return true;
        }

        if (pendingDeleteRecipe != null || showStepMachineModal) {
            return true; // Eat scroll when confirmation or step modal is open
        }

        int listX = this.leftPos + 4;
        int listY = this.topPos + 82;
        int listH = this.imageHeight - 88;
        int listW = listWidth - 8;

        // Category list scroll
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            scrollOffset = net.minecraft.util.Mth.clamp(scrollOffset - (int)(scrollY * 18), 0, maxScroll);
            return true;
        }

        // Check custom module list scroll when hovering over the right Studio panel
        if (isEditing) {
            if (mouseX >= this.leftPos + listWidth) {
                com.vallelia.modules.api.IRecipeTypeHandler modHandler = com.vallelia.modules.api.EditorModuleManager.getHandler(this.recipeType != null ? this.recipeType.toLowerCase() : "");
                if (modHandler != null && modHandler.handleCustomMouseScrolled(mouseX, mouseY, scrollY)) {
                    return true;
                }
            }

            int studioX = this.leftPos + listWidth + 4;
            int benchX = studioX + 4;
            String type = recipeType.toLowerCase();

            if (type.contains("sequenced_assembly") || "sequenced_assembly".equals(type)) {
                int timelineX = benchX + 36;
                int timelineY = this.topPos + 40 + 16;
                int timelineW = 96;
                int timelineH = 64;
                if (mouseX >= timelineX && mouseX < timelineX + timelineW && mouseY >= timelineY && mouseY < timelineY + timelineH) {
                    for (int i = 0; i < sequenceSteps.size(); i++) {
                        int cardX = timelineX + 2 + i * 32 - sequenceScrollOffset;
                        int cardY = timelineY + 2;
                        // Only cards within the visible timeline
                        if (cardX + 30 >= timelineX && cardX <= timelineX + timelineW) {
                            int slotX = cardX + 6;
                            int slotY = cardY + 19;
                            if (mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18) {
                                String step = sequenceSteps.get(i);
                                if (step.startsWith("spout:") || step.startsWith("filling:")) {
                                    int curAmt = getSequenceStepAmount(i);
                                    int delta = hasShiftDown() ? 10 : 50;
                                    int newAmt = net.minecraft.util.Mth.clamp(curAmt + (scrollY > 0 ? delta : -delta), 1, 1000);
                                    setSequenceStepAmount(i, newAmt);
                                    showStatus(net.minecraft.network.chat.Component.literal("Step " + (i + 1) + " Spout Fluid: " + newAmt + " mb"), 0xFF00E5FF);
                                    return true;
                                } else if (step.startsWith("energising:") || step.startsWith("energizing:")) {
                                    int curEnergy = getSequenceStepEnergy(i);
                                    int delta;
                                    if (curEnergy >= 100_000_000) {
                                        delta = hasShiftDown() ? 50_000_000 : 10_000_000;
                                    } else if (curEnergy >= 1_000_000) {
                                        delta = hasShiftDown() ? 5_000_000 : 1_000_000;
                                    } else if (curEnergy >= 50_000) {
                                        delta = hasShiftDown() ? 50_000 : 10_000;
                                    } else {
                                        delta = hasShiftDown() ? 5_000 : 1_000;
                                    }
                                    int newEnergy = net.minecraft.util.Mth.clamp(curEnergy + (scrollY > 0 ? delta : -delta), 1, 2_000_000_000);
                                    setSequenceStepEnergy(i, newEnergy);
                                    showStatus(net.minecraft.network.chat.Component.literal("Step " + (i + 1) + " Energising: " + com.vallelia.util.EnergyHelper.formatEnergyFull(newEnergy) + " (" + com.vallelia.util.EnergyHelper.formatEnergy(newEnergy) + ")"), 0xFF00E5FF);
                                    return true;
                                }
                            }
                        }
                    }
                    // Default horizontal scroll if over empty slot space
                    sequenceScrollOffset = net.minecraft.util.Mth.clamp(sequenceScrollOffset - (int)(scrollY * 32), 0, sequenceMaxScroll);
                    return true;
                }
            }

            if ("stonecutting".equalsIgnoreCase(type)) {
                int cardX = studioX + 4;
                int cardY = this.topPos + 38;
                int benchW = studioWidth - 8;
                int catX = cardX + 36;
                int catY = cardY + 6;
                int catW = benchW - 40;
                int catH = this.imageHeight - 70 - 12;
                int cols = Math.max(1, (catW - 4) / 18);

                if (mouseX >= catX && mouseX < catX + catW && mouseY >= catY && mouseY < catY + catH) {
                    for (int i = 0; i < stonecutterRecipesForInput.size(); i++) {
                        int row = i / cols;
                        int col = i % cols;
                        int sx = catX + 2 + col * 18;
                        int sy = catY + 2 + row * 18 - stonecutterScrollOffset;
                        if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
                            com.vallelia.data.EditorRecipeModel rModel = stonecutterRecipesForInput.get(i);
                            int delta = hasShiftDown() ? 4 : 1;
                            int cur = rModel.getOutputCount() > 0 ? rModel.getOutputCount() : 1;
                            int next = net.minecraft.util.Mth.clamp(cur + (scrollY > 0 ? delta : -delta), 1, 64);
                            
                            rModel.setOutputCount(next);
                            // Queue a delayed save of the edited recipe
                            this.pendingSaveModel = rModel;
                            this.pendingSaveTimestamp = System.currentTimeMillis() + 400; // debounced write after 400ms
                            hasUnreloadedChanges = true;
                            if (reloadButton != null) {
                                reloadButton.setMessage(Component.literal("§e⚡"));
                            }
                            
                            // If the scrolled stonecutter item is the active model output, synchronize active outputCount and item stack
                            if (rModel.getId().equalsIgnoreCase(recipeIdBox != null ? recipeIdBox.getValue() : "")) {
                                this.outputCount = next;
                                if (!outputSlot.isEmpty()) outputSlot.setCount(next);
                            }
                            
                            ItemStack outStack = getItemStackFromId(rModel.getOutputItem(), next);
                            showStatus(net.minecraft.network.chat.Component.literal("Cut Output: " + next + "x " + (!outStack.isEmpty() ? outStack.getHoverName().getString() : "")), 0xFF00E5FF);
                            return true;
                        }
                    }
                    if (stonecutterMaxScroll > 0) {
                        stonecutterScrollOffset = net.minecraft.util.Mth.clamp(stonecutterScrollOffset - (int)(scrollY * 18), 0, stonecutterMaxScroll);
                        return true;
                    }
                }
            }

            // Check custom counts
            String currentLowerType = recipeType != null ? recipeType.toLowerCase() : "";
            boolean isFanMode = currentLowerType.contains("splashing") || currentLowerType.contains("fan") || 
                                currentLowerType.contains("haunting") || currentLowerType.contains("smoking") || 
                                currentLowerType.contains("blasting");

            if (isFanMode) {
                net.minecraft.client.renderer.Rect2i chanceRect = getChanceOutputSlotArea();
                boolean isOverChance = chanceRect.getWidth() > 0 && mouseX >= chanceRect.getX() && mouseX < chanceRect.getX() + chanceRect.getWidth() && mouseY >= chanceRect.getY() && mouseY < chanceRect.getY() + chanceRect.getHeight();
                boolean isOverSecCount = isMouseOverWidget(secondaryCountBox, mouseX, mouseY) || isMouseOverWidget(secondaryCountMinusButton, mouseX, mouseY) || isMouseOverWidget(secondaryCountPlusButton, mouseX, mouseY);

                if (isOverChance || isOverSecCount) {
                    int delta = hasShiftDown() ? 8 : 1;
                    chanceOutputCount = net.minecraft.util.Mth.clamp(chanceOutputCount + (scrollY > 0 ? delta : -delta), 1, 64);
                    if (secondaryCountBox != null) secondaryCountBox.setValue(String.valueOf(chanceOutputCount));
                    if (!chanceOutputSlot.isEmpty()) chanceOutputSlot.setCount(chanceOutputCount);

                    showStatus(net.minecraft.network.chat.Component.literal("Bonus Count: " + chanceOutputCount + "x"), 0xFFEEAA22);
                    return true;
                }
            }

            int maxInputs = getMaxInputsForCurrentType();

            String cType = recipeType != null ? recipeType.toLowerCase() : "";
            boolean isFD = cType.contains("farmersdelight") || 
                           cType.contains("cooking") || 
                           cType.contains("cutting");

            for (int i = 0; i < maxInputs && i < 9; i++) {
                net.minecraft.client.renderer.Rect2i inRect = getInputSlotArea(i);
                boolean isOverSlot = inRect.getWidth() > 0 && 
                                     mouseX >= inRect.getX() && mouseX < inRect.getX() + inRect.getWidth() &&
                                     mouseY >= inRect.getY() && mouseY < inRect.getY() + inRect.getHeight();
                                     
                boolean isOverBox = false;
                if (i == 0) {
                    isOverBox = isMouseOverWidget(inputCountBox, mouseX, mouseY) ||
                                isMouseOverWidget(inputCountMinusButton, mouseX, mouseY) ||
                                isMouseOverWidget(inputCountPlusButton, mouseX, mouseY);
                } else if (i == 1 && !isFanMode) {
                    isOverBox = isMouseOverWidget(secondaryCountBox, mouseX, mouseY) ||
                                isMouseOverWidget(secondaryCountMinusButton, mouseX, mouseY) ||
                                isMouseOverWidget(secondaryCountPlusButton, mouseX, mouseY);
                }

                if (isOverSlot || isOverBox) {
                    if (isFD) {
                        // Lock slots strictly to 1 item
                        if (gridRawStrings != null && i < gridRawStrings.length && gridRawStrings[i] != null) {
                            String raw = gridRawStrings[i].trim();
                            if (raw.contains("x ")) {
                                gridRawStrings[i] = raw.split("x ", 2)[1].trim();
                            }
                        }
                        if (!gridSlots[i].isEmpty()) {
                            gridSlots[i].setCount(1);
                        }
                        if (i == 0 && inputCountBox != null) inputCountBox.setValue("1");
                        if (i == 1 && secondaryCountBox != null && !isFanMode) secondaryCountBox.setValue("1");
                        showStatus(net.minecraft.network.chat.Component.literal("Farmer's Delight input slots are limited to 1 per slot! (Max 1)"), 0xFFEEAA22);
                        return true;
                    }

                    int delta = hasShiftDown() ? 8 : 1;
                    int cur = 1;
                    String raw = (this.gridRawStrings != null && i < this.gridRawStrings.length) ? this.gridRawStrings[i] : null;
                    if (!gridSlots[i].isEmpty()) {
                        cur = gridSlots[i].getCount();
                    } else if (raw != null && raw.contains("x ")) {
                        try { cur = Integer.parseInt(raw.split("x ", 2)[0].trim()); } catch (Exception e) {}
                    } else if (i == 0 && inputCountBox != null && inputCountBox.visible) {
                        try { cur = Integer.parseInt(inputCountBox.getValue().trim()); } catch (Exception e) {}
                    } else if (i == 1 && secondaryCountBox != null && secondaryCountBox.visible && !isFanMode) {
                        try { cur = Integer.parseInt(secondaryCountBox.getValue().trim()); } catch (Exception e) {}
                    }

                    int next = net.minecraft.util.Mth.clamp(cur + (scrollY > 0 ? delta : -delta), 1, 64);
                    
                    // Rebuild the raw string with the new count prefix
                    if ((raw == null || raw.trim().isEmpty()) && !gridSlots[i].isEmpty()) {
                        raw = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(gridSlots[i].getItem()).toString();
                    }
                    if (raw != null && !raw.trim().isEmpty()) {
                        String clean = raw.trim();
                        if (clean.contains("x ")) {
                            clean = clean.split("x ", 2)[1].trim();
                        }
                        this.gridRawStrings[i] = (next > 1 ? next + "x " : "") + clean;
                    }

                    // Update the slot item count
                    if (!gridSlots[i].isEmpty()) {
                        gridSlots[i].setCount(next);
                    } else {
                        // Rebuild the slot from its raw string
                        syncGridSlotFromRawString(i);
                        if (!gridSlots[i].isEmpty()) {
                            gridSlots[i].setCount(next);
                        }
                    }
                    
                    if (i == 0 && inputCountBox != null) inputCountBox.setValue(String.valueOf(next));
                    if (i == 1 && secondaryCountBox != null && !isFanMode) secondaryCountBox.setValue(String.valueOf(next));
                    
                    String displayName = !gridSlots[i].isEmpty() ? gridSlots[i].getHoverName().getString() : (raw != null ? raw : "Slot " + (i+1));
                    showStatus(net.minecraft.network.chat.Component.literal("Slot " + (i+1) + " Count: " + next + "x " + displayName), 0xFF00E5FF);
                    return true;
                }
            }

            // Output Slot Hover
            net.minecraft.client.renderer.Rect2i outRect = getOutputItemSlotArea();
            boolean isOverOutputSlot = outRect.getWidth() > 0 && 
                                       mouseX >= outRect.getX() && mouseX < outRect.getX() + outRect.getWidth() &&
                                       mouseY >= outRect.getY() && mouseY < outRect.getY() + outRect.getHeight();
            boolean isOverPot = false;
            com.vallelia.modules.api.IRecipeTypeHandler modH = com.vallelia.modules.api.EditorModuleManager.getHandler(this.recipeType);
            if (modH instanceof com.vallelia.modules.farmersdelight.recipe.FarmersDelightCookingPotHandler potHandler) {
                int cardX = this.leftPos + listWidth + 4 + 4;
                int cardY = this.topPos + 38;
                int cardW = Math.max(202, studioWidth - 8);
                net.minecraft.client.renderer.Rect2i potArea = potHandler.getPotGraphicArea(cardX, cardY, cardW);
                isOverPot = mouseX >= potArea.getX() && mouseX < potArea.getX() + potArea.getWidth() &&
                            mouseY >= potArea.getY() && mouseY < potArea.getY() + potArea.getHeight();
            }
            boolean isOverCountBox = isMouseOverWidget(countBox, mouseX, mouseY) ||
                                     isMouseOverWidget(countMinusButton, mouseX, mouseY) ||
                                     isMouseOverWidget(countPlusButton, mouseX, mouseY);

            if (isOverOutputSlot || isOverPot || isOverCountBox) {
                int delta = hasShiftDown() ? 8 : 1;
                outputCount = net.minecraft.util.Mth.clamp(outputCount + (scrollY > 0 ? delta : -delta), 1, 64);
                if (countBox != null) countBox.setValue(String.valueOf(outputCount));
                if (!outputSlot.isEmpty()) outputSlot.setCount(outputCount);
                if (!currentOutputs.isEmpty()) {
                    currentOutputs.get(0).setCount(outputCount);
                }

                showStatus(net.minecraft.network.chat.Component.literal("Output Count: " + outputCount + "x " + (!outputSlot.isEmpty() ? outputSlot.getHoverName().getString() : "")), 0xFF00E5FF);
                return true;
            }

            // Numeric fields scrolling
            if (isMouseOverWidget(fluidAmountBox, mouseX, mouseY)) {
                int delta = hasShiftDown() ? 100 : 50;
                fluidAmount = net.minecraft.util.Mth.clamp(fluidAmount + (scrollY > 0 ? delta : -delta), 1, 1000);
                fluidAmountBox.setValue(String.valueOf(fluidAmount));
                showStatus(net.minecraft.network.chat.Component.literal("Fluid 1: " + fluidAmount + " mb"), 0xFF00FF88);
                return true;
            }
            if (isMouseOverWidget(fluid2AmountBox, mouseX, mouseY)) {
                int delta = hasShiftDown() ? 100 : 50;
                fluid2Amount = net.minecraft.util.Mth.clamp(fluid2Amount + (scrollY > 0 ? delta : -delta), 1, 1000);
                fluid2AmountBox.setValue(String.valueOf(fluid2Amount));
                showStatus(net.minecraft.network.chat.Component.literal("Fluid 2: " + fluid2Amount + " mb"), 0xFF00FF88);
                return true;
            }
            if (isMouseOverWidget(outputFluidAmountBox, mouseX, mouseY)) {
                int delta = hasShiftDown() ? 100 : 50;
                outputFluidAmount = net.minecraft.util.Mth.clamp(outputFluidAmount + (scrollY > 0 ? delta : -delta), 1, 1000);
                outputFluidAmountBox.setValue(String.valueOf(outputFluidAmount));
                showStatus(net.minecraft.network.chat.Component.literal("Output Fluid 1: " + outputFluidAmount + " mb"), 0xFF00FF88);
                return true;
            }
            if (isMouseOverWidget(outputFluid2AmountBox, mouseX, mouseY)) {
                int delta = hasShiftDown() ? 100 : 50;
                outputFluid2Amount = net.minecraft.util.Mth.clamp(outputFluid2Amount + (scrollY > 0 ? delta : -delta), 1, 1000);
                outputFluid2AmountBox.setValue(String.valueOf(outputFluid2Amount));
                showStatus(net.minecraft.network.chat.Component.literal("Output Fluid 2: " + outputFluid2Amount + " mb"), 0xFF00FF88);
                return true;
            }
            if (isMouseOverWidget(chanceBox, mouseX, mouseY)) {
                int delta = hasShiftDown() ? 25 : 5;
                int curChance = (int)(outputChance * 100.0f);
                curChance = net.minecraft.util.Mth.clamp(curChance + (scrollY > 0 ? delta : -delta), 1, 100);
                outputChance = curChance / 100.0f;
                chanceBox.setValue(String.valueOf(curChance));
                showStatus(net.minecraft.network.chat.Component.literal("Chance: " + curChance + "%"), 0xFF00FF88);
                return true;
            }
            if (isMouseOverWidget(loopsBox, mouseX, mouseY)) {
                int delta = hasShiftDown() ? 5 : 1;
                loops = net.minecraft.util.Mth.clamp(loops + (scrollY > 0 ? delta : -delta), 1, 100);
                loopsBox.setValue(String.valueOf(loops));
                showStatus(net.minecraft.network.chat.Component.literal("Loops: " + loops), 0xFF00FF88);
                return true;
            }
            if (isMouseOverWidget(xpBox, mouseX, mouseY)) {
                float delta = hasShiftDown() ? 1.0f : 0.1f;
                experience = Math.max(0.0f, (float)(Math.round((experience + (scrollY > 0 ? delta : -delta)) * 10.0) / 10.0));
                xpBox.setValue(String.valueOf(experience));
                showStatus(net.minecraft.network.chat.Component.literal("XP: " + experience), 0xFF00FF88);
                return true;
            }

            // Energy stats scrolling (Energising block)
            if (type.contains("create_new_age:energising") || "energising".equals(type) || "energizing".equals(type)) {
                int cardX = studioX + 4;
                int cardY = this.topPos + 38;
                if (mouseX >= cardX + 14 && mouseX < cardX + 130 && mouseY >= cardY + 48 && mouseY < cardY + 70) {
                    int delta;
                    if (energy >= 100_000_000) {
                        delta = hasShiftDown() ? 50_000_000 : 10_000_000;
                    } else if (energy >= 1_000_000) {
                        delta = hasShiftDown() ? 5_000_000 : 1_000_000;
                    } else if (energy >= 50_000) {
                        delta = hasShiftDown() ? 50_000 : 10_000;
                    } else {
                        delta = hasShiftDown() ? 5_000 : 1_000;
                    }
                    energy = net.minecraft.util.Mth.clamp(energy + (scrollY > 0 ? delta : -delta), 1, 2_000_000_000);
                    if (energyBox != null) {
                        energyBox.setValue(com.vallelia.util.EnergyHelper.formatEnergy(energy));
                    }
                    showStatus(net.minecraft.network.chat.Component.literal("Energy: " + com.vallelia.util.EnergyHelper.formatEnergyFull(energy) + " (" + com.vallelia.util.EnergyHelper.formatEnergy(energy) + ")"), 0xFF00B0FF);
                    return true;
                }
            }

            // Recipe variant scrolling
            if (!"stonecutting".equalsIgnoreCase(type) && activeCategoryVariants.size() > 1) {
                if (scrollY > 0) {
                    navigateVariant(-1);
                    return true;
                } else if (scrollY < 0) {
                    navigateVariant(1);
                    return true;
                }
            }
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private boolean isMouseOverWidget(AbstractWidget w, double mouseX, double mouseY) {
        return w != null && w.visible && mouseX >= w.getX() && mouseX < w.getX() + w.getWidth() && mouseY >= w.getY() && mouseY < w.getY() + w.getHeight();
    }

    private ItemStack getItemStackFromId(String itemId, int count) {
        if (itemId == null || itemId.trim().isEmpty()) return ItemStack.EMPTY;
        String clean = itemId.trim();
        if (clean.startsWith("#")) clean = clean.substring(1);
        if (clean.contains("x ")) {
            String[] p = clean.split("x ", 2);
            clean = p[1].trim();
        }
        if (clean.contains("%")) clean = clean.substring(0, clean.indexOf('%')).trim();
        try {
            ResourceLocation rl = ResourceLocation.tryParse(clean);
            if (rl != null) {
                Item item = BuiltInRegistries.ITEM.get(rl);
                if (item != null && item != Items.AIR) {
                    return new ItemStack(item, Math.max(1, count));
                }
            }
        } catch (Exception ignored) {}
        return ItemStack.EMPTY;
    }

    public int getLeftPos() { return this.leftPos; }
    public int getTopPos() { return this.topPos; }
    public int getImageWidth() { return this.imageWidth; }
    public int getImageHeight() { return this.imageHeight; }
    public int getStudioLeft() { return leftPos + listWidth + 4; }
    public int getStudioWidth() { return studioWidth; }
    public String getRecipeType() { return recipeType; }
    public boolean isCraftingMode() { return isCraftingType(recipeType); }

    public void setGridSlot(int index, ItemStack stack) {
        if (index >= 0 && index < 9) {
            int count = (stack != null && stack.getCount() > 0) ? stack.getCount() : 1;
            if (index == 0 && inputCountBox != null && inputCountBox.visible) {
                if (recipeType != null && recipeType.contains("combining") && count == 1) {
                    try { count = Integer.parseInt(inputCountBox.getValue().trim()); } catch (Exception ignored) {}
                } else {
                    inputCountBox.setValue(String.valueOf(count));
                }
            } else if (index == 1 && secondaryCountBox != null && secondaryCountBox.visible) {
                if (count == 1) {
                    try { count = Integer.parseInt(secondaryCountBox.getValue().trim()); } catch (Exception ignored) {}
                } else {
                    secondaryCountBox.setValue(String.valueOf(count));
                }
            }
            gridSlots[index] = stack != null ? stack.copyWithCount(count) : ItemStack.EMPTY;
            gridRawStrings[index] = "";
            if ("stonecutting".equalsIgnoreCase(this.recipeType) && index == 0) {
                updateStonecutterCatalog();
            }
        }
    }


    public void setFluidDirectly(net.neoforged.neoforge.fluids.FluidStack stack) {
        if (stack == null || stack.isEmpty()) return;
        String fId = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString();
        this.fluidId = fId;
        int amt = Math.min(1000, stack.getAmount());
        if (amt > 0) {
            this.fluidAmount = amt;
            if (this.fluidAmountBox != null) {
                this.fluidAmountBox.setValue(String.valueOf(this.fluidAmount));
            }
        }
        showStatus(net.minecraft.network.chat.Component.literal("Input Fluid 1: '" + this.fluidId + "' selected!"), 0xFF3399FF);
    }

    public void setFluid2Directly(net.neoforged.neoforge.fluids.FluidStack stack) {
        if (stack == null || stack.isEmpty()) return;
        String fId = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString();
        this.fluid2Id = fId;
        int amt = Math.min(1000, stack.getAmount());
        if (amt > 0) {
            this.fluid2Amount = amt;
            if (this.fluid2AmountBox != null) {
                this.fluid2AmountBox.setValue(String.valueOf(this.fluid2Amount));
            }
        }
        showStatus(net.minecraft.network.chat.Component.literal("Input Fluid 2: '" + this.fluid2Id + "' selected!"), 0xFF3399FF);
    }

    public void setOutputFluidDirectly(net.neoforged.neoforge.fluids.FluidStack stack) {
        if (stack == null || stack.isEmpty()) return;
        String fId = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString();
        this.outputFluidId = fId;
        int amt = Math.min(1000, stack.getAmount());
        if (amt > 0) {
            this.outputFluidAmount = amt;
            if (this.outputFluidAmountBox != null) {
                this.outputFluidAmountBox.setValue(String.valueOf(this.outputFluidAmount));
            }
        }
        showStatus(net.minecraft.network.chat.Component.literal("Output Fluid 1: '" + this.outputFluidId + "' selected!"), 0xFF00FF88);
    }

    public void setOutputFluid2Directly(net.neoforged.neoforge.fluids.FluidStack stack) {
        if (stack == null || stack.isEmpty()) return;
        String fId = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString();
        this.outputFluid2Id = fId;
        int amt = Math.min(1000, stack.getAmount());
        if (amt > 0) {
            this.outputFluid2Amount = amt;
            if (this.outputFluid2AmountBox != null) {
                this.outputFluid2AmountBox.setValue(String.valueOf(this.outputFluid2Amount));
            }
        }
        showStatus(net.minecraft.network.chat.Component.literal("Output Fluid 2: '" + this.outputFluid2Id + "' selected!"), 0xFF00FF88);
    }

    public void setOutputSlot(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        if ("stonecutting".equalsIgnoreCase(recipeType)) {
            String currentId = recipeIdBox != null ? recipeIdBox.getValue().trim() : "";
            for (int i = 0; i < stonecutterRecipesForInput.size(); i++) {
                com.vallelia.data.EditorRecipeModel r = stonecutterRecipesForInput.get(i);
                if (r.getId().equalsIgnoreCase(currentId)) {
                    setStonecutterCutOutput(i, stack);
                    return;
                }
            }
            if (!gridSlots[0].isEmpty()) {
                addNewStonecutterCut(stack);
                return;
            }
        }
        this.outputSlot = stack.copyWithCount(this.outputCount > 0 ? this.outputCount : 1);
        showStatus(Component.literal("Output set to " + stack.getHoverName().getString()), 0xFF00FF88);
    }

    public ItemStack getOutputSlotItem() { return outputSlot; }

    public void setOutputSlotItem(ItemStack stack) {
        if (stack != null && !stack.isEmpty()) {
            int cnt = stack.getCount() > 0 ? stack.getCount() : (outputCount > 0 ? outputCount : 1);
            this.outputCount = cnt;
            this.outputSlot = stack.copyWithCount(cnt);
            if (countBox != null) {
                countBox.setValue(String.valueOf(cnt));
            }
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            if (currentOutputs.isEmpty()) {
                currentOutputs.add(new RecipeOutput(id, cnt, 1.0f));
            } else {
                currentOutputs.get(0).setItem(id);
                currentOutputs.get(0).setCount(cnt);
            }
        } else {
            this.outputSlot = ItemStack.EMPTY;
            this.outputCount = 1;
            if (countBox != null) {
                countBox.setValue("1");
            }
            if (!currentOutputs.isEmpty()) {
                currentOutputs.get(0).setItem("");
                currentOutputs.get(0).setCount(1);
            }
        }
    }


    public int getOutputCount() { return outputCount; }

    public static boolean isFluidContainer(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (stack.getItem() instanceof BucketItem) return true;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (id.endsWith("_bucket") || id.equals("minecraft:bucket") || id.contains("bucket")) return true;
        if (id.contains("potion") || id.contains("bottle")) return true;
        return !getFluidIdFromStack(stack).isEmpty();
    }

    public static Fluid getFluidFromBucket(BucketItem bucket) {
        if (bucket == null) return Fluids.EMPTY;
        try {
            Fluid f = bucket.content;
            if (f != null && f != Fluids.EMPTY) return f;
        } catch (Throwable ignored) {}
        // Fallback: probe common accessor names by reflection
        try {
            for (String name : java.util.List.of("getFluid", "getContent", "fluid", "getFluidType")) {
                try {
                    java.lang.reflect.Method m = bucket.getClass().getMethod(name);
                    m.setAccessible(true);
                    Object res = m.invoke(bucket);
                    if (res instanceof Fluid fluid && fluid != Fluids.EMPTY) return fluid;
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
        return Fluids.EMPTY;
    }

    public static String getFluidIdFromStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "";
        if (stack.getItem() instanceof BucketItem bucket) {
            Fluid f = getFluidFromBucket(bucket);
            if (f != null && f != Fluids.EMPTY) {
                return BuiltInRegistries.FLUID.getKey(f).toString();
            }
        }
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (id.endsWith("_bucket")) {
            return id.substring(0, id.length() - 7);
        }
        if (id.equals("minecraft:potion") || id.equals("minecraft:splash_potion") || id.equals("minecraft:lingering_potion")) {
            return "create:potion";
        }
        if (id.equals("minecraft:milk_bucket")) return "minecraft:milk";
        if (id.equals("minecraft:water_bucket")) return "minecraft:water";
        if (id.equals("minecraft:lava_bucket")) return "minecraft:lava";
        return "";
    }

    public void setFluidFromStack(ItemStack stack) {
        if (stack.isEmpty()) return;
        String fId = getFluidIdFromStack(stack);
        if (!fId.isEmpty()) {
            this.fluidId = fId;
            showStatus(Component.literal("Input Fluid 1: '" + this.fluidId + "' set!"), 0xFF3399FF);
        }
    }

    public void setFluid2FromStack(ItemStack stack) {
        if (stack.isEmpty()) return;
        String fId = getFluidIdFromStack(stack);
        if (!fId.isEmpty()) {
            this.fluid2Id = fId;
            showStatus(Component.literal("Input Fluid 2: '" + this.fluid2Id + "' set!"), 0xFF3399FF);
        }
    }

    public void setOutputFluidFromStack(ItemStack stack) {
        if (stack.isEmpty()) return;
        String fId = getFluidIdFromStack(stack);
        if (!fId.isEmpty()) {
            this.outputFluidId = fId;
            showStatus(Component.literal("Output Fluid: '" + this.outputFluidId + "' set!"), 0xFF00FF88);
        }
    }

    public void setOutputFluid2FromStack(ItemStack stack) {
        if (stack.isEmpty()) return;
        String fId = getFluidIdFromStack(stack);
        if (!fId.isEmpty()) {
            this.outputFluid2Id = fId;
            showStatus(Component.literal("Output Fluid 2: '" + this.outputFluid2Id + "' set!"), 0xFF00FF88);
        }
    }

    public void setChemicalDirectly(int slotIdx, String chemId, int amount, com.vallelia.modules.api.TankType type) {
        if (chemId == null || chemId.isEmpty()) return;
        String label = type != null ? type.getLabel() : "Chemical";
        if (slotIdx == 0) {
            this.fluidId = chemId;
            if (amount > 0) {
                this.fluidAmount = amount;
                if (this.fluidAmountBox != null) this.fluidAmountBox.setValue(String.valueOf(this.fluidAmount));
            }
            showStatus(Component.literal(label + " Input 1: '" + this.fluidId + "' selected!"), 0xFF00FFCC);
        } else {
            this.fluid2Id = chemId;
            if (amount > 0) {
                this.fluid2Amount = amount;
                if (this.fluid2AmountBox != null) this.fluid2AmountBox.setValue(String.valueOf(this.fluid2Amount));
            }
            showStatus(Component.literal(label + " Input 2: '" + this.fluid2Id + "' selected!"), 0xFF00FFCC);
        }
    }

    public void setOutputChemicalDirectly(int slotIdx, String chemId, int amount, com.vallelia.modules.api.TankType type) {
        if (chemId == null || chemId.isEmpty()) return;
        String label = type != null ? type.getLabel() : "Chemical";
        if (slotIdx == 0) {
            this.outputFluidId = chemId;
            if (amount > 0) {
                this.outputFluidAmount = amount;
                if (this.outputFluidAmountBox != null) this.outputFluidAmountBox.setValue(String.valueOf(this.outputFluidAmount));
            }
            showStatus(Component.literal(label + " Output 1: '" + this.outputFluidId + "' selected!"), 0xFF00FF88);
        } else {
            this.outputFluid2Id = chemId;
            if (amount > 0) {
                this.outputFluid2Amount = amount;
                if (this.outputFluid2AmountBox != null) this.outputFluid2AmountBox.setValue(String.valueOf(this.outputFluid2Amount));
            }
            showStatus(Component.literal(label + " Output 2: '" + this.outputFluid2Id + "' selected!"), 0xFF00FF88);
        }
    }

    public static Component getFluidDisplayName(String fluidId) {
        if (fluidId == null || fluidId.trim().isEmpty()) return Component.literal("Empty");
        try {
            if (fluidId.startsWith("potion:")) {
                String potId = fluidId.substring(7);
                ResourceLocation pLoc = ResourceLocation.tryParse(potId);
                if (pLoc != null && BuiltInRegistries.POTION.containsKey(pLoc)) {
                    Potion pot = BuiltInRegistries.POTION.get(pLoc);
                    var holder = BuiltInRegistries.POTION.wrapAsHolder(pot);
                    return net.minecraft.world.item.alchemy.PotionContents.createItemStack(Items.POTION, holder).getHoverName();
                }
                return Component.literal("Potion (" + potId + ")");
            }

            ResourceLocation loc = ResourceLocation.tryParse(fluidId);
            if (loc != null) {
                Fluid fluid = BuiltInRegistries.FLUID.get(loc);
                if (fluid != null && fluid != Fluids.EMPTY) {
                    return Component.empty().append(fluid.getFluidType().getDescription(new net.neoforged.neoforge.fluids.FluidStack(fluid, 1000)));
                }
                if (BuiltInRegistries.ITEM.containsKey(loc)) {
                    Item item = BuiltInRegistries.ITEM.get(loc);
                    return item.getDescription();
                }
            }
        } catch (Exception ignored) {}
        return Component.literal(fluidId);
    }

    // Accessors
    public int getSequenceStepCount() { return sequenceSteps.size(); }
    public int getSequenceScrollOffset() { return sequenceScrollOffset; }

    public ItemStack getGridSlot(int idx) {
        if (idx < 0 || idx >= gridSlots.length || gridSlots[idx] == null) {
            return ItemStack.EMPTY;
        }
        return gridSlots[idx];
    }

    public ItemStack getOutputSlot() {
        return outputSlot != null ? outputSlot : ItemStack.EMPTY;
    }

    /** Renders the fluid texture or tint directly into a slot */
    private void renderFluidInSlot(GuiGraphics guiGraphics, int x, int y, int width, int height, String fluidId) {
        if (fluidId == null || fluidId.trim().isEmpty()) return;

        try {
            // Potions: tinted potion texture, falling back to water
            if (fluidId.startsWith("potion:")) {
                String potId = fluidId.substring(7);
                ResourceLocation pLoc = ResourceLocation.tryParse(potId);
                int potColor = 0xFFF82423; // default tint

                if (pLoc != null && BuiltInRegistries.POTION.containsKey(pLoc)) {
                    Potion pot = BuiltInRegistries.POTION.get(pLoc);
                    Holder<Potion> holder = BuiltInRegistries.POTION.wrapAsHolder(pot);
                    potColor = PotionContents.getColor(holder);
                }

                // Split the ARGB color; treat zero alpha as opaque
                float a = ((potColor >> 24) & 0xFF) / 255.0f;
                if (a <= 0) a = 1.0f;
                float r = ((potColor >> 16) & 0xFF) / 255.0f;
                float g = ((potColor >> 8) & 0xFF) / 255.0f;
                float b = (potColor & 0xFF) / 255.0f;

                ResourceLocation texLoc = ResourceLocation.tryParse("create:fluid/potion_still");
                TextureAtlasSprite sprite = null;
                try {
                    if (texLoc != null) sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(texLoc);
                } catch (Exception ignored) {}

                if (sprite == null) {
                    sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(ResourceLocation.parse("minecraft:block/water_still"));
                }

                guiGraphics.blit(x, y, 0, width, height, sprite, r, g, b, a);
                return;
            }

            // Registered fluids: use their client texture and tint
            ResourceLocation loc = ResourceLocation.tryParse(fluidId);
            if (loc != null) {
                Fluid fluid = BuiltInRegistries.FLUID.get(loc);

                if (fluid != null && fluid != Fluids.EMPTY) {
                    FluidStack stack = new FluidStack(fluid, 1000);
                    IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid);

                    ResourceLocation still = ext.getStillTexture(stack);
                    if (still == null) still = ext.getFlowingTexture(stack);

                    if (still != null) {
                        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(still);
                        int color = ext.getTintColor(stack);
                        float a = ((color >> 24) & 0xFF) / 255.0f;
                        if (a <= 0) a = 1.0f;
                        float r = ((color >> 16) & 0xFF) / 255.0f;
                        float g = ((color >> 8) & 0xFF) / 255.0f;
                        float b = (color & 0xFF) / 255.0f;

                        guiGraphics.blit(x, y, 0, width, height, sprite, r, g, b, a);
                        return;
                    }
                }

                // Items: buckets show their contained fluid, others are drawn as items
                if (BuiltInRegistries.ITEM.containsKey(loc)) {
                    Item item = BuiltInRegistries.ITEM.get(loc);

                    if (item instanceof BucketItem bucket) {
                        Fluid bFluid = getFluidFromBucket(bucket);
                        if (bFluid != null && bFluid != Fluids.EMPTY) {
                            FluidStack stack = new FluidStack(bFluid, 1000);
                            IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(bFluid);
                            ResourceLocation still = ext.getStillTexture(stack);
                            if (still == null) still = ext.getFlowingTexture(stack);

                            if (still != null) {
                                TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(still);
                                int color = ext.getTintColor(stack);
                                float a = ((color >> 24) & 0xFF) / 255.0f;
                                if (a <= 0) a = 1.0f;
                                float r = ((color >> 16) & 0xFF) / 255.0f;
                                float g = ((color >> 8) & 0xFF) / 255.0f;
                                float b = (color & 0xFF) / 255.0f;
                                guiGraphics.blit(x, y, 0, width, height, sprite, r, g, b, a);
                                return;
                            }
                        }
                    }

                    guiGraphics.renderItem(new ItemStack(item), x, y);
                    return;
                }
            }

        } catch (Exception ignored) {}

        // Fallback: water texture tinted by a color guessed from the id
        try {
            TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(ResourceLocation.parse("minecraft:block/water_still"));
            int col = getFluidColorFromName(fluidId);
            float r = ((col >> 16) & 0xFF) / 255.0f;
            float g = ((col >> 8) & 0xFF) / 255.0f;
            float b = (col & 0xFF) / 255.0f;
            guiGraphics.blit(x, y, 0, width, height, sprite, r, g, b, 1.0f);
        } catch (Exception e2) {
            guiGraphics.fill(x, y, x + width, y + height, getFluidColorFromName(fluidId));
        }
    }

    /** Picks a tint color from keywords in the fluid id */
    private int getFluidColorFromName(String fluidId) {
        String lower = fluidId.toLowerCase();
        if (lower.contains("water")) return 0xFF3388EE;
        if (lower.contains("lava")) return 0xFFFF6600;
        if (lower.contains("milk")) return 0xFFEEEEEE;
        if (lower.contains("honey")) return 0xFFFFB300;
        if (lower.contains("chocolate")) return 0xFF5C3317;
        if (lower.contains("tea")) return 0xFF66AA44;
        if (lower.contains("oil") || lower.contains("crude")) return 0xFF222222;
        if (lower.contains("fuel") || lower.contains("diesel")) return 0xFFFFCC00;
        if (lower.contains("cryo") || lower.contains("ice") || lower.contains("frost")) return 0xFF66DDFF;
        if (lower.contains("blood") || lower.contains("crimson") || lower.contains("red")) return 0xFFCC2222;
        if (lower.contains("potion") || lower.contains("pink") || lower.contains("magenta")) return 0xFFEE44AA;
        if (lower.contains("slime") || lower.contains("acid") || lower.contains("poison")) return 0xFF55DD33;
        if (lower.contains("experience") || lower.contains("xp")) return 0xFF88FF22;

        // Deterministic fallback color for unknown ids
        int hash = Math.abs(fluidId.hashCode());
        int r = 80 + (hash % 150);
        int g = 80 + ((hash / 150) % 150);
        int b = 80 + ((hash / 22500) % 150);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Sets the item at stepIndex, keeping the existing step type,
     * then syncs the step items.
     */
    public void setSequenceStepItem(int stepIndex, ItemStack stack) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return;
        String step = sequenceSteps.get(stepIndex);

        // Keep the step type (parts[0]), replace the item
        String[] parts = step.split(":", 2);
        String itemId = stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        sequenceSteps.set(stepIndex, parts[0] + ":" + itemId);
        syncSequenceStepItems();
    }

    /**
     * Returns only the fluid part of a spout/filling step (without amount).
     * Handles both formats:
     *   With amount:    "spout:fluidId:amount"
     *   Without amount: "spout:fluidId"
     * Note: IDs may contain colons (e.g. "create:honey"), so scan from the right.
     */
    public String getSequenceStepFluid(int stepIndex) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return "";
        String step = sequenceSteps.get(stepIndex);
        if (!step.startsWith("spout:") && !step.startsWith("filling:")) return "";
        String remaining = step.substring(step.indexOf(':') + 1);
        // Look for a numeric ":amount" suffix after the last ":"
        int lastColon = remaining.lastIndexOf(':');
        if (lastColon != -1) {
            try {
                Integer.parseInt(remaining.substring(lastColon + 1));
                return remaining.substring(0, lastColon); // has valid amount suffix
            } catch (NumberFormatException ignored) {}
        }
        return remaining; // no amount suffix
    }

    /** Returns the fluid amount in mB for a spout/filling step (default 1000 = full bucket) */
    public int getSequenceStepAmount(int stepIndex) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return 1000;
        String step = sequenceSteps.get(stepIndex);
        if (!step.startsWith("spout:") && !step.startsWith("filling:")) return 1000;
        String remaining = step.substring(step.indexOf(':') + 1);
        int lastColon = remaining.lastIndexOf(':');
        if (lastColon != -1) {
            try {
                int amt = Integer.parseInt(remaining.substring(lastColon + 1));
                return Mth.clamp(amt, 1, 1000);
            } catch (NumberFormatException ignored) {}
        }
        return 1000; // no amount suffix → full bucket default
    }

    /**
     * Sets the fluid amount in mB (1-1000) for an existing spout/filling step
     * without changing the fluid type.
     */
    public void setSequenceStepAmount(int stepIndex, int amount) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return;
        String existingFluid = getSequenceStepFluid(stepIndex);
        if (existingFluid.isEmpty()) existingFluid = "minecraft:water"; // fallback
        int clamped = Mth.clamp(amount, 1, 1000);
        sequenceSteps.set(stepIndex, "spout:" + existingFluid + ":" + clamped);
        syncSequenceStepItems();
    }

    /**
     * Sets the fluid and amount together for a spout/filling step.
     */
    public void setSequenceStepFluidWithAmount(int stepIndex, String fluidId, int amount) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return;
        if (fluidId.endsWith("_bucket")) fluidId = fluidId.substring(0, fluidId.length() - 7);
        int clamped = Mth.clamp(amount, 1, 1000);
        sequenceSteps.set(stepIndex, "spout:" + fluidId + ":" + clamped);
        syncSequenceStepItems();
    }

    /**
     * Updates the fluid for a spout/filling step, preserving the amount.
     * Step is stored as "spout:fluidId:amount" — amount separated by colon.
     */
    public void setSequenceStepFluid(int stepIndex, String fluidId) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return;
        int currentAmount = getSequenceStepAmount(stepIndex);
        if (currentAmount <= 0) currentAmount = 1000;
        if (fluidId.endsWith("_bucket")) fluidId = fluidId.substring(0, fluidId.length() - 7);
        sequenceSteps.set(stepIndex, "spout:" + fluidId + ":" + currentAmount);
        syncSequenceStepItems();
    }

    public String getFluidId() {
        return fluidId != null ? fluidId : "";
    }

    public int getFluidAmount() {
        return fluidAmount;
    }

    public String getFluid2Id() {
        return fluid2Id != null ? fluid2Id : "";
    }

    public int getFluid2Amount() {
        return fluid2Amount;
    }

    public String getOutputFluidId() {
        return outputFluidId != null ? outputFluidId : "";
    }

    public int getOutputFluidAmount() {
        return outputFluidAmount;
    }

    public String getOutputFluid2Id() {
        return outputFluid2Id != null ? outputFluid2Id : "";
    }

    public int getOutputFluid2Amount() {
        return outputFluid2Amount;
    }

    public String getHeatRequirement() {
        return heatRequirement != null ? heatRequirement : "none";
    }

    public int getCookingTime() {
        return cookingTime;
    }

    public float getExperience() {
        return experience;
    }

    public int getEnergy() {
        return energy;
    }

    public int getMaxChargeRate() {
        return maxChargeRate;
    }

    public int getLoops() {
        return loops;
    }

    public float getOutputChance() {
        return outputChance;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

}
