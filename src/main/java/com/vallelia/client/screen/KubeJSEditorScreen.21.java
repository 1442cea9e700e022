package com.vallelia.client.screen;

import com.vallelia.client.screen.modal.MoveToCategoryModal;
import com.vallelia.client.screen.modal.NewCategoryModal;
import com.vallelia.client.screen.modal.NewFileModal;
import com.vallelia.client.screen.modal.ReloadPromptModal;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.RecipeOutput;
import com.vallelia.modules.api.TankType;
import com.vallelia.util.EditorPreferences;
import com.vallelia.util.EnergyHelper;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    // Data model
    private final List<EditorRecipeModel> customRecipes = new ArrayList<>();
    private final List<EditorRecipeModel> allGameRecipes = new ArrayList<>();
    private final List<EditorRecipeModel> filteredRecipes = new ArrayList<>();
    private final List<EditorRecipeModel> stonecutterRecipesForInput = new ArrayList<>();
    private int stonecutterScrollOffset = 0;

    private EditorRecipeModel pendingDeleteRecipe = null;
    private Button confirmDeleteYesBtn;
    private Button confirmDeleteNoBtn;
    private boolean showAddCategoryMenu = false;
    private boolean showStepMachineModal = false;
    private int stepModalTargetIndex = -1; // -1 means append new step, >-1 means replace existing
    private int sequenceScrollOffset = 0;

    // Dynamic UI sizing state and dragging trackers
    private boolean isDraggingListScrollbar = false;

    private int listWidth = 115; // Default recipe list panel width
    private int studioWidth = 215; // Default active studio workstation width

    // State
    private boolean isEditing = false;
    private boolean showCustomOnly = false;
    private int scrollOffset = 0;
    private int maxScroll = 0;

    // Text Boxes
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

    // Modals
    private NewFileModal newFileModal = null;
    private NewCategoryModal newCategoryModal = null;
    private MoveToCategoryModal moveToCategoryModal = null;
    private ReloadPromptModal reloadPromptModal = null;

    // Drag-to-move state
    private EditorRecipeModel draggedKjsRecipe = null;
    private double dragStartX = 0, dragStartY = 0;

    // Show category tree (default) vs flat mixed view
    private boolean showCategoryTree = true;
    private String activeFilterType = null;   // null = show all, or machine type id like "mixing"
    private String activeFilterLabel = null;

    // Section internal class
    public static class MachineCategorySection {
        public final String title;
        public final int color;
        public boolean expanded;
        public final List<MachineTypeOption> options;
        public MachineCategorySection(String t, int c, boolean e, List<MachineTypeOption> o) {
            title = t; color = c; expanded = e; options = o;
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

    private final java.util.List<MachineCategorySection> machineSections = new java.util.ArrayList<>();

    private EditBox typeSearchBox;
    private int typeMenuScrollOffset = 0;
    private int typeMenuMaxScroll = 0;

    // Type & param widgets
    private EditBox inputCountBox;
    private EditBox secondaryCountBox;

    // Output modal
    private boolean showOutputModal = false;
    private boolean showSalvagePoolModal = false;
    private int salvagePoolScrollOffset = 0;
    private final List<RecipeOutput> salvagePoolOutputs = new ArrayList<>();
    private Button reloadButton; // ⚡ toolbar button
    private static boolean hasUnreloadedChanges = false;

    // Recipe type state
    private String recipeType = "crafting";
    private IngredientConfigModal ingredientConfigModal = null;

    // Output slot
    private ItemStack outputSlot = ItemStack.EMPTY;
    private int outputCount = 1;

    // Chance output slot
    private ItemStack chanceOutputSlot = ItemStack.EMPTY;
    private int chanceOutputCount = 1;
    private float outputChance = 1.0f;

    // Mod compat fluid, chemical, and slurry slots for dual-tank machines
    private String fluidId = ""; // Input Tank 1
    private String fluid2Id = ""; // Input Tank 2

    private String outputFluidId = ""; // Output Tank 1
    private String outputFluid2Id = ""; // Output Tank 2


    // Chemical & Slurry Picker Modal
    private boolean showChemicalPickerModal = false;
    private int chemicalPickerSlotIdx = 0; // 0 for slot 1, 1 for slot 2
    private boolean chemicalPickerIsOutput = false; // false for input, true for output
    private TankType chemicalPickerTankType = TankType.GAS; // Tank type being edited in picker
    private EditBox chemicalPickerSearchBox;
    private int chemicalPickerScrollOffset = 0;

    private final List<String> sequenceSteps = new ArrayList<>();

    private final net.minecraft.world.item.ItemStack[] sequenceStepItems = new net.minecraft.world.item.ItemStack[10];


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
        if (showOutputModal) {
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

}
