package com.vallelia.client.screen;

import com.vallelia.client.screen.widget.TickDurationWidget;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.RecipeOutput;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.farmersdelight.recipe.FarmersDelightCookingPotHandler;
import com.vallelia.modules.farmersdelight.recipe.FarmersDelightCuttingHandler;
import com.vallelia.network.DeleteRecipePayload;
import com.vallelia.network.NetworkHandler;
import com.vallelia.network.ReloadKubeJSPayload;
import com.vallelia.network.SaveRecipePayload;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private final List<EditorRecipeModel> customRecipes = new ArrayList<>();
    private final List<EditorRecipeModel> allGameRecipes = new ArrayList<>();
    private final List<EditorRecipeModel> filteredRecipes = new ArrayList<>();
    private final List<EditorRecipeModel> stonecutterRecipesForInput = new ArrayList<>();

    private int stonecutterScrollOffset = 0;
    private int stonecutterMaxScroll = 0;

    private EditorRecipeModel pendingDeleteRecipe = null;
    private boolean isCreatingNew = false;
    private boolean showAddCategoryMenu = false;
    private boolean showStepMachineModal = false;

    private int listWidth = 115;

    private int studioWidth = 215;

    private boolean isEditing = false;

    private EditBox recipeIdBox;
    private EditBox countBox;
    private TickDurationWidget durationWidget;
    private EditBox cookTimeBox;
    private EditBox chanceBox;

    private Button fanModeBtn;

    private EditBox inputCountBox;
    private EditBox secondaryCountBox;
    private final List<RecipeOutput> currentOutputs = new ArrayList<>();
    private final List<RecipeOutput> salvagePoolOutputs = new ArrayList<>();

    private Button reloadButton;
    private static boolean hasUnreloadedChanges = false;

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
    private float outputChance = 1.0f;

    private int cookingTime = 100;
    private float experience = 0.1f;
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

    private Component statusMessage = null;
    private int statusColor = 0xFF55FF55;
    private long statusTime = 0;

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
}
