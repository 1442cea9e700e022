package com.vallelia.client.screen;
import com.vallelia.client.screen.widget.TickDurationWidget;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.RecipeOutput;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.modules.farmersdelight.recipe.FarmersDelightCuttingHandler;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private final List<EditorRecipeModel> activeCategoryVariants = new ArrayList<>();
    private EditorRecipeModel pendingDeleteRecipe = null;
    private Button confirmDeleteYesBtn;
    private Button confirmDeleteNoBtn;
    private boolean showAddCategoryMenu = false;
    private boolean showStepMachineModal = false;
    private int listWidth = 115;
    private int studioWidth = 215;
    private boolean isEditing = false;
    private boolean showCustomOnly = false;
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
    private Button newRecipeButton;
    private Button newScriptFileButton; // "New File" button
    private Button studioFileCategoryButton; // file/category button at the top of the studio
    private EditBox typeSearchBox;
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
    private boolean showSalvagePoolModal = false;
    private Button prevVariantButton;
    private Button nextVariantButton;
    private Button addVariantButton;
    private Button cancelButton;
    private Button clearButton;
    private Button deleteButton;
    private Button saveButton;
    private Button emptyStateCreateButton;
    private String recipeType = "crafting";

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

    private ItemStack outputSlot = ItemStack.EMPTY;
    private String fluidId = "";
    private String outputFluidId = "";
    private String outputFluid2Id = "";


    private boolean showChemicalPickerModal = false;
    private EditBox chemicalPickerSearchBox;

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

}
