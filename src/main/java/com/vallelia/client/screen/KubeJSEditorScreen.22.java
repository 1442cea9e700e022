package com.vallelia.client.screen;

import com.vallelia.client.screen.modal.MoveToCategoryModal;
import com.vallelia.client.screen.modal.NewCategoryModal;
import com.vallelia.client.screen.modal.NewFileModal;
import com.vallelia.client.screen.modal.ReloadPromptModal;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.api.IRecipeTypeHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private final List<EditorRecipeModel> customRecipes = new ArrayList<>();
    private final List<EditorRecipeModel> allGameRecipes = new ArrayList<>();
    private EditorRecipeModel pendingDeleteRecipe = null;
    private boolean showAddCategoryMenu = false;

    private boolean showStepMachineModal = false;
    private int stepModalTargetIndex = -1; // -1 represents adding new at end, else replacing index
    private boolean isDraggingListScrollbar = false;
    
    private int listWidth = 115; // Default width

    private boolean isEditing = false;

    private int scrollOffset = 0;
    private int maxScroll = 0;

    private EditBox searchBox;


    private EditBox recipeIdBox;
    private EditBox countBox;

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
    

    private EditBox typeSearchBox;
    private EditBox inputCountBox;
    private EditBox secondaryCountBox;
    private boolean showOutputModal = false;
    private Button reloadButton;

    private static boolean hasUnreloadedChanges = false;

    private String recipeType = "crafting";
    private final ItemStack[] gridSlots = new ItemStack[9];
    private final String[] gridRawStrings = new String[9];
    private IngredientConfigModal ingredientConfigModal = null;

    private String fluidId = "";
    private int fluidAmount = 1000;

    private boolean showChemicalPickerModal = false;
    private EditBox chemicalPickerSearchBox;
    private final List<String> sequenceSteps = new ArrayList<>();
    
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
            int listY = this.topPos + 82;
            int listH = this.imageHeight - 88;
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

}
