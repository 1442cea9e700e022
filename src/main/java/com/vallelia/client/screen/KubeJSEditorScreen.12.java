package com.vallelia.client.screen;
import com.vallelia.data.RecipeOutput;
import com.vallelia.modules.api.TankType;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {
    // Left Panel State
    private int listWidth = 115;

    // Chance edit boxes of the output modal rows
    private final EditBox[] modalChanceBoxes = new EditBox[9];
    // Multiple Output System
    private boolean showOutputModal = false;
    private final List<RecipeOutput> currentOutputs = new ArrayList<>(); // Multiple outputs
    private int outputModalScrollOffset = 0;
    private final List<RecipeOutput> salvagePoolOutputs = new ArrayList<>();
    private String recipeType = "crafting";
    private ItemStack outputSlot = ItemStack.EMPTY;
    private int outputCount = 1;
    private float outputChance = 1.0F;
    private String outputFluidId = "";
    private int outputFluidAmount = 1000;
    private String outputFluid2Id = "";
    private int outputFluid2Amount = 1000;

    // Chemical picker modal state
    private boolean showChemicalPickerModal = false;
    private int chemicalPickerSlotIdx = 0;
    private boolean chemicalPickerIsOutput = false;
    private TankType chemicalPickerTankType = TankType.GAS;
    private EditBox chemicalPickerSearchBox;
    private int chemicalPickerScrollOffset = 0;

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
}
