package com.vallelia.client.screen;

import com.vallelia.client.screen.modal.MoveToCategoryModal;
import com.vallelia.client.screen.modal.NewFileModal;
import com.vallelia.client.screen.widget.TickDurationWidget;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.KubeJSFileManager;
import com.vallelia.data.KubeJSScriptGenerator;
import com.vallelia.data.RecipeOutput;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.util.EditorPreferences;
import com.vallelia.util.EnergyHelper;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private final List<EditorRecipeModel> customRecipes = new ArrayList<>();
    private final List<EditorRecipeModel> allGameRecipes = new ArrayList<>();
    private static boolean hasUnreloadedChanges = false;

    private Button confirmDeleteYesBtn;
    private Button confirmDeleteNoBtn;

    private boolean showAddCategoryMenu = false;

    private int listWidth = 115;
    private int studioWidth = 215;

    private boolean showCustomOnly = false;

    private int scrollOffset = 0;
    private EditBox searchBox;
    private Button searchModeButton;
    private boolean searchInInputMode = false;
    private TickDurationWidget durationWidget;
    private EditBox recipeIdBox, countBox, cookTimeBox, xpBox, loopsBox, chanceBox, energyBox, maxChargeRateBox, fluidAmountBox, fluid2AmountBox, outputFluidAmountBox, outputFluid2AmountBox;
    private final EditBox[] modalCountBoxes = new EditBox[9];
    private final EditBox[] modalChanceBoxes = new EditBox[9];
    private Button tabCategoriesBtn, tabAllButton, tabCustomButton, newRecipeButton, newScriptFileButton, reloadButton, studioFileCategoryButton;

    private NewFileModal newFileModal = null;
    private MoveToCategoryModal moveToCategoryModal = null;

    private boolean showCategoryTree = true;

    private String activeFilterType = null;
    private String activeFilterLabel = null;

    private Button catCraftingBtn, catSmeltingBtn, catBlastingBtn, catSmokingBtn, catStonecutterBtn, catSmithingBtn, catCampfireBtn, catCreatePressBtn, catCreateMixerBtn, catCreateCompactingBtn, catCreateCrushingBtn, catCreateMillingBtn, catCreateCuttingBtn, catCreateFanBtn, catCreateFillingBtn, catCreateDeployerBtn, catCreateSequencedBtn, catCreateAdditionRollingBtn, catCreateAdditionChargingBtn, catCreateNewAgeEnergisingBtn;
    private Button addCategoryTypeBtn;
    private EditBox typeSearchBox;
    private int typeMenuScrollOffset = 0;

    private Button shapedToggleButton, furnaceTypeBtn, heatRequirementBtn, fanModeBtn;
    private Button countMinusButton, countPlusButton, inputCountMinusButton, inputCountPlusButton, secondaryCountMinusButton, secondaryCountPlusButton;
    private EditBox inputCountBox;
    private EditBox secondaryCountBox;

    private Button outModalBtn;
    private boolean showOutputModal = false;

    private final List<RecipeOutput> currentOutputs = new ArrayList<>();
    private int outputModalScrollOffset = 0;

    private Button prevVariantButton, nextVariantButton, addVariantButton, cancelButton, clearButton, deleteButton, saveButton;
    private Button emptyStateCreateButton;

    private String recipeType = "crafting";
    private boolean isShaped = true;
    private final ItemStack[] gridSlots = new ItemStack[9];
    private ItemStack outputSlot = ItemStack.EMPTY;
    private int outputCount = 1;
    private ItemStack chanceOutputSlot = ItemStack.EMPTY;
    private int chanceOutputCount = 1;
    private float outputChance = 1.0F;
    private int cookingTime = 100, maxChargeRate = 400;
    private float experience = 0.1F;
    private int energy = 8000;
    private String currentScriptFile = "";
    private String currentScriptCategory = "";
    private int fluidAmount = 1000, fluid2Amount = 1000;
    private int outputFluidAmount = 1000, outputFluid2Amount = 1000;
    private EditBox chemicalPickerSearchBox;
    private int chemicalPickerScrollOffset = 0;
    private int loops = 5;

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
                    EditorPreferences.setScriptFileExpanded(fileName, true);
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

}
