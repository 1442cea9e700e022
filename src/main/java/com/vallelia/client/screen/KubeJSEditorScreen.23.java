package com.vallelia.client.screen;

import com.vallelia.data.RecipeOutput;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private int listWidth = 115;
    private int studioWidth = 215;
    private boolean isEditing = false;
    
    // ── Scrolling ─────────────────────────────────────────────────────────────
    private int scrollOffset = 0;
    private int maxScroll = 0;

    // ── Text Fields ───────────────────────────────────────────────────────────
    private EditBox recipeIdBox, countBox, xpBox, loopsBox, chanceBox, energyBox;
    private EditBox fluidAmountBox, fluid2AmountBox, outputFluidAmountBox, outputFluid2AmountBox;
    private com.vallelia.client.screen.modal.NewFileModal newFileModal = null;
    private com.vallelia.client.screen.modal.NewCategoryModal newCategoryModal = null;
    private com.vallelia.client.screen.modal.MoveToCategoryModal moveToCategoryModal = null;
    private int typeMenuScrollOffset = 0;
    private int typeMenuMaxScroll = 0;

    // ── Count Controls ────────────────────────────────────────────────────────
    private Button countMinusButton, countPlusButton;
    private Button inputCountMinusButton, inputCountPlusButton;
    private EditBox inputCountBox;
    private Button secondaryCountMinusButton, secondaryCountPlusButton;
    private EditBox secondaryCountBox;

    // ── Multi-Output State ────────────────────────────────────────────────────────
    private boolean showOutputModal = false;
    private final java.util.List<com.vallelia.data.RecipeOutput> currentOutputs = new java.util.ArrayList<>();
    private int outputModalScrollOffset = 0;
    private boolean showSalvagePoolModal = false;
    private int salvagePoolScrollOffset = 0;
    private final java.util.List<RecipeOutput> salvagePoolOutputs = new java.util.ArrayList<>();

    // ── Live Reloading ─────────────────────────────────────────────────────────
    private Button reloadButton;
    private static boolean hasUnreloadedChanges = false;

    // ── Editor State ─────────────────────────────────────────────────────────
    private String recipeType = "crafting";
    
    // Slot states
    private final ItemStack[] gridSlots = new ItemStack[9];
    private final String[] gridRawStrings = new String[9];

    private IngredientConfigModal ingredientConfigModal = null;

    private ItemStack outputSlot = ItemStack.EMPTY;
    private int outputCount = 1;
    private ItemStack chanceOutputSlot = ItemStack.EMPTY;
    private int chanceOutputCount = 1;
    private float outputChance = 1.0f;
    private float experience = 0.1f;
    private int energy = 8000;
    private int fluidAmount = 1000;
    private int fluid2Amount = 1000;
    private int outputFluidAmount = 1000;
    private int outputFluid2Amount = 1000;

    private com.vallelia.data.EditorRecipeModel pendingSaveModel = null;
    private long pendingSaveTimestamp = 0;

    private boolean showChemicalPickerModal = false;
    private int chemicalPickerScrollOffset = 0;
    private int chemicalPickerMaxScroll = 0;

    // Sequence Assembly
    private int loops = 5;
    private final java.util.List<String> sequenceSteps = new java.util.ArrayList<>();

    private final java.util.List<com.vallelia.data.EditorRecipeModel> activeCategoryVariants = new java.util.ArrayList<>();
    private final java.util.List<com.vallelia.data.EditorRecipeModel> stonecutterRecipesForInput = new java.util.ArrayList<>();
    private int stonecutterScrollOffset = 0;
    private int stonecutterMaxScroll = 0;
    private com.vallelia.data.EditorRecipeModel pendingDeleteRecipe = null;
    private boolean showAddCategoryMenu = false;


    private boolean showStepMachineModal = false;
    private int sequenceScrollOffset = 0;
    private int sequenceMaxScroll = 0;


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

}
