package com.vallelia.client.screen;

import com.vallelia.client.screen.widget.TickDurationWidget;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.RecipeOutput;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.util.EnergyHelper;
import com.vallelia.util.ItemTagHelper;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private final List<EditorRecipeModel> allGameRecipes = new ArrayList<>();
    private String currentCategory = "crafting";

    // Smart recipe type variants navigation state
    private final List<EditorRecipeModel> activeCategoryVariants = new ArrayList<>();
    private int currentVariantIndex = 0;

    // Smart Delete confirmation state
    private EditorRecipeModel pendingDeleteRecipe = null;

    // Navigation overlays
    private boolean showAddCategoryMenu = false;
    private boolean showStepMachineModal = false;

    private boolean isEditing = false;

    // Buttons & Widgets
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

    private String activeFilterType = null;

    private Button shapedToggleButton;
    private Button furnaceTypeBtn;
    private Button heatRequirementBtn;
    private Button fanModeBtn;
    private EditBox inputCountBox;
    private EditBox secondaryCountBox; // Secondary ingredient count, or chance output count for fan recipes

    private final List<RecipeOutput> currentOutputs = new ArrayList<>();
    private final List<RecipeOutput> salvagePoolOutputs = new ArrayList<>();

    private String recipeType = "crafting";
    private boolean isShaped = true;
    private String originalRecipeId = "";
    private final ItemStack[] gridSlots = new ItemStack[9];
    private final String[] gridRawStrings = new String[9]; // Raw syntax representation (e.g. #c:storage_blocks/raw_iron or 2x item)
    private ItemStack transitionalSlot = ItemStack.EMPTY;
    private ItemStack outputSlot = ItemStack.EMPTY;

    private int outputCount = 1;
    private int chanceOutputCount = 1;
    private float outputChance = 1.0f;
    private int cookingTime = 100;
    private float experience = 0.1f;
    private String heatRequirement = "none";

    private String fanProcessingType = "splashing";

    private int energy = 8000;
    private int maxChargeRate = 400;

    // File origin tracking
    private String currentScriptFile = "";
    private String currentScriptCategory = "";

    // Multi-Fluid I/O Tank State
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

}
