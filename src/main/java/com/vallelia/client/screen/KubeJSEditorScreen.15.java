package com.vallelia.client.screen;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.mekanism.util.MekanismChemicalHelper;
import com.vallelia.util.ItemTagHelper;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private final List<EditorRecipeModel> allGameRecipes = new ArrayList<>(); // All loaded recipes
    private final List<EditorRecipeModel> filteredRecipes = new ArrayList<>(); // Filtered recipes based on search / custom filter
    private String currentCategory = "crafting"; // Default category

    private EditorRecipeModel pendingDeleteRecipe = null; // Temporarily stored for confirmation
    private int listWidth = 115;
    private boolean showCustomOnly = false;

    private EditBox searchBox; // For searching recipes
    private boolean showCategoryTree = true; // Category tree is shown by default
    private String activeFilterType = null;
    private String activeFilterLabel = null;

    private Button catCraftingBtn;
    private Button catSmeltingBtn;
    private Button catBlastingBtn;
    private Button catSmokingBtn;
    private Button catStonecutterBtn;
    private Button catSmithingBtn;
    private Button catCampfireBtn;

    // Create category buttons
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

    private final List<MachineCategorySection> machineSections = new ArrayList<>();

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
}
