package com.vallelia.client.screen;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.RecipeOutput;
import com.vallelia.modules.mekanism.util.MekanismChemicalHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private final List<EditorRecipeModel> activeCategoryVariants = new ArrayList<>();
    private EditorRecipeModel pendingDeleteRecipe = null;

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
    private int listWidth = 115;
    private int studioWidth = 215;
    private boolean isEditing = false;

    private boolean showCustomOnly = false;
    private boolean searchInInputMode = false;

    private Button tabCategoriesBtn;
    private Button tabAllButton;
    private Button tabCustomButton;
    private Button studioFileCategoryButton;
    private boolean showCategoryTree = true;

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

    private boolean showSalvagePoolModal = false;

    private String recipeType = "crafting";
    private boolean showChemicalPickerModal = false;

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
}
