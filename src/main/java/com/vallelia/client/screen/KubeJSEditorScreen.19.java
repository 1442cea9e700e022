package com.vallelia.client.screen;
import com.vallelia.client.screen.widget.TickDurationWidget;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioTooltipContext;
import com.vallelia.modules.api.TankType;
import com.vallelia.util.EnergyHelper;
import com.vallelia.util.ItemTagHelper;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private boolean isEditing = false;

    // Cutting & Bench Shared State
    private final List<EditorRecipeModel> stonecutterRecipesForInput = new ArrayList<>();
    private int stonecutterScrollOffset = 0;
    private EditorRecipeModel pendingDeleteRecipe = null;
    private boolean showAddCategoryMenu = false;
    private boolean showStepMachineModal = false;

    private int sequenceScrollOffset = 0;

    private int listWidth = 115;
    private int studioWidth = 215;

    // Widgets
    private TickDurationWidget durationWidget;

    // Category Buttons
    private Button catCraftingBtn, catSmeltingBtn, catBlastingBtn, catSmokingBtn, catStonecutterBtn, catSmithingBtn, catCampfireBtn, catCreatePressBtn, catCreateMixerBtn, catCreateCompactingBtn, catCreateCrushingBtn, catCreateMillingBtn, catCreateCuttingBtn, catCreateFanBtn, catCreateFillingBtn, catCreateDeployerBtn, catCreateSequencedBtn, catCreateAdditionRollingBtn, catCreateAdditionChargingBtn, catCreateNewAgeEnergisingBtn;
    private Button addCategoryTypeBtn;

    // Reload state
    private Button reloadButton;
    private static boolean hasUnreloadedChanges = false;

    // State
    private String recipeType = "crafting";
    private final ItemStack[] gridSlots = new ItemStack[9];
    private final String[] gridRawStrings = new String[9];
    private ItemStack outputSlot = ItemStack.EMPTY;
    private int outputCount = 1;
    private ItemStack chanceOutputSlot = ItemStack.EMPTY;
    private float outputChance = 1.0f;

    private String fluidId = ""; // e.g. "minecraft:water"
    private int fluidAmount = 1000; // mB
    private String fluid2Id = "";
    private int fluid2Amount = 1000;
    private String outputFluidId = "";
    private int outputFluidAmount = 1000;
    private String outputFluid2Id = "";
    private int outputFluid2Amount = 1000;

    private final List<String> sequenceSteps = new ArrayList<>();

    private void renderTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Reload button tooltip
        if (reloadButton != null && reloadButton.visible && reloadButton.isHovered()) {
            guiGraphics.renderComponentTooltip(this.font, List.of(
                Component.literal("§e§l⚡ Reload KubeJS Scripts & Recipes"),
                Component.literal("§7Applies all saved files & recipes in-game."),
                hasUnreloadedChanges ? 
                    Component.literal("§6● Saved changes waiting to reload!") : 
                    Component.literal("§a● All changes up to date"),
                Component.literal("§8[Shortcut: Ctrl + R or F5]")
            ), mouseX, mouseY);
            return;
        }

        if (!isEditing) {
            return;
        }

        if (pendingDeleteRecipe != null || showAddCategoryMenu || showStepMachineModal) return;

        // 0. Duration widget tooltip
        if (durationWidget != null) {
            if (durationWidget.renderTooltip(guiGraphics, mouseX, mouseY)) {
                return;
            }
        }

        // Sidebar buttons
        if (catCraftingBtn != null && catCraftingBtn.visible && catCraftingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Crafting Table (Crafting)"), mouseX, mouseY); return; }
        if (catSmeltingBtn != null && catSmeltingBtn.visible && catSmeltingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Furnace (Smelting)"), mouseX, mouseY); return; }
        if (catBlastingBtn != null && catBlastingBtn.visible && catBlastingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Blast Furnace (Blasting)"), mouseX, mouseY); return; }
        if (catSmokingBtn != null && catSmokingBtn.visible && catSmokingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Smoker (Smoking)"), mouseX, mouseY); return; }
        if (catStonecutterBtn != null && catStonecutterBtn.visible && catStonecutterBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Stonecutter (Stonecutting)"), mouseX, mouseY); return; }
        if (catSmithingBtn != null && catSmithingBtn.visible && catSmithingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Smithing Table (Smithing)"), mouseX, mouseY); return; }
        if (catCampfireBtn != null && catCampfireBtn.visible && catCampfireBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Campfire Cooking"), mouseX, mouseY); return; }
        
        if (catCreatePressBtn != null && catCreatePressBtn.visible && catCreatePressBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Mechanical Press (Pressing)"), mouseX, mouseY); return; }
        if (catCreateMixerBtn != null && catCreateMixerBtn.visible && catCreateMixerBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Mechanical Mixer (Mixing)"), mouseX, mouseY); return; }
        if (catCreateCompactingBtn != null && catCreateCompactingBtn.visible && catCreateCompactingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Basin Compacting"), mouseX, mouseY); return; }
        if (catCreateCrushingBtn != null && catCreateCrushingBtn.visible && catCreateCrushingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Crushing Wheels"), mouseX, mouseY); return; }
        if (catCreateMillingBtn != null && catCreateMillingBtn.visible && catCreateMillingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Millstone"), mouseX, mouseY); return; }
        if (catCreateCuttingBtn != null && catCreateCuttingBtn.visible && catCreateCuttingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Mechanical Saw (Cutting)"), mouseX, mouseY); return; }
        if (catCreateFanBtn != null && catCreateFanBtn.visible && catCreateFanBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Encased Fan (Bulk Processing)"), mouseX, mouseY); return; }
        if (catCreateFillingBtn != null && catCreateFillingBtn.visible && catCreateFillingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Spout (Liquid Filling)"), mouseX, mouseY); return; }
        if (catCreateDeployerBtn != null && catCreateDeployerBtn.visible && catCreateDeployerBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Deployer"), mouseX, mouseY); return; }
        if (catCreateSequencedBtn != null && catCreateSequencedBtn.visible && catCreateSequencedBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create: Sequenced Assembly"), mouseX, mouseY); return; }
        if (catCreateAdditionRollingBtn != null && catCreateAdditionRollingBtn.visible && catCreateAdditionRollingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Crafts & Additions: Rolling Mill (Rolling)"), mouseX, mouseY); return; }
        if (catCreateAdditionChargingBtn != null && catCreateAdditionChargingBtn.visible && catCreateAdditionChargingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Crafts & Additions: Tesla Coil (Charging)"), mouseX, mouseY); return; }
        if (catCreateNewAgeEnergisingBtn != null && catCreateNewAgeEnergisingBtn.visible && catCreateNewAgeEnergisingBtn.isHovered()) { guiGraphics.renderTooltip(this.font, Component.literal("Create New Age: Basic Energiser (Energising)"), mouseX, mouseY); return; }
        if (addCategoryTypeBtn != null && addCategoryTypeBtn.visible && addCategoryTypeBtn.isHovered()) { 
            guiGraphics.renderTooltip(this.font, Component.literal(showAddCategoryMenu ? "Close" : "Switch Machine Type"), mouseX, mouseY); 
            return; 
        }

        // Module visual tooltip delegation
        int studioX = leftPos + listWidth + 4;
        String type = recipeType.toLowerCase();
        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            StudioTooltipContext ctx = new StudioTooltipContext(
                guiGraphics, font, mouseX, mouseY,
                studioX, topPos, studioX + 4, topPos + 38,
                this
            );
            modHandler.renderCustomTooltips(ctx);
        }

        // 1. Stonecutter cut grid tooltips
        if ("stonecutting".equalsIgnoreCase(recipeType)) {
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            int benchW = studioWidth - 8;
            int catX = cardX + 36;
            int catY = cardY + 6;
            int catW = benchW - 40;
            int catH = imageHeight - 70 - 12;
            int cols = Math.max(1, (catW - 4) / 18);

            if (mouseX >= catX && mouseX < catX + catW && mouseY >= catY && mouseY < catY + catH) {
                int totalGridSlots = stonecutterRecipesForInput.size() + 1;
                for (int i = 0; i < totalGridSlots; i++) {
                    int row = i / cols;
                    int col = i % cols;
                    int sx = catX + 2 + col * 18;
                    int sy = catY + 2 + row * 18 - stonecutterScrollOffset;

                    if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
                        if (i < stonecutterRecipesForInput.size()) {
                            EditorRecipeModel rModel = stonecutterRecipesForInput.get(i);
                            ItemStack st = getItemStackFromId(rModel.getOutputItem(), rModel.getOutputCount());
                            List<Component> tip = new ArrayList<>();
                            if (!st.isEmpty()) {
                                tip.add(st.getHoverName().copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                                tip.add(Component.literal("§7Output Count: §e" + rModel.getOutputCount() + "x"));
                                tip.add(Component.literal("§8ID: " + rModel.getId()));
                            } else {
                                tip.add(Component.literal("§eEmpty Cut Slot"));
                                tip.add(Component.literal("§8ID: " + rModel.getId()));
                            }
                            tip.add(Component.literal("§b• Drag from JEI to set item"));
                            tip.add(Component.literal("§8• Left Click: Select / Place Carried"));
                            tip.add(Component.literal("§8• Scroll: Adjust Count (" + rModel.getOutputCount() + "x)"));
                            tip.add(Component.literal("§c• Right Click: Delete Cut"));
                            guiGraphics.renderComponentTooltip(this.font, tip, mouseX, mouseY);
                            return;
                        } else {
                            guiGraphics.renderComponentTooltip(this.font, List.of(
                                Component.literal("§a§l+ Add Stonecutter Cut"),
                                Component.literal("§b• Drag item from JEI to create instantly!"),
                                Component.literal("§8• Or click to create a new empty cut.")
                            ), mouseX, mouseY);
                            return;
                        }
                    }
                }
            }
        }

        // 2. Input Fluid Tanks
        for (int i = 0; i < 2; i++) {
            Rect2i fiArea = getFluidInputSlotArea(i);
            if (fiArea.getWidth() > 0 && mouseX >= fiArea.getX() && mouseX < fiArea.getX() + fiArea.getWidth() && mouseY >= fiArea.getY() && mouseY < fiArea.getY() + fiArea.getHeight()) {
                String fId = i == 0 ? fluidId : fluid2Id;
                int amt = i == 0 ? fluidAmount : fluid2Amount;
                TankType tType = modHandler != null ? modHandler.getFluidInputType(i) : TankType.FLUID;
                String label = modHandler != null ? modHandler.getFluidInputLabel(i) : (i == 0 ? "Input Fluid 1" : "Input Fluid 2");
                
                if (type.contains("filling") || type.contains("spout")) {
                    label = "Spout Input Fluid";
                }
                renderTankTooltip(guiGraphics, fId, amt, label, tType, mouseX, mouseY);
                return;
            }
        }

        // 3. Output Fluid Tanks
        for (int i = 0; i < 2; i++) {
            Rect2i foArea = getFluidOutputSlotArea(i);
            if (foArea.getWidth() > 0 && mouseX >= foArea.getX() && mouseX < foArea.getX() + foArea.getWidth() && mouseY >= foArea.getY() && mouseY < foArea.getY() + foArea.getHeight()) {
                String fId = i == 0 ? outputFluidId : outputFluid2Id;
                int amt = i == 0 ? outputFluidAmount : outputFluid2Amount;
                TankType tType = modHandler != null ? modHandler.getFluidOutputType(i) : TankType.FLUID;
                String label = modHandler != null ? modHandler.getFluidOutputLabel(i) : (i == 0 ? "Output Fluid 1" : "Output Fluid 2");
                renderTankTooltip(guiGraphics, fId, amt, label, tType, mouseX, mouseY);
                return;
            }
        }

        // 4. Sequenced Assembly Rail Steps
        if (type.contains("sequenced_assembly") || "sequenced_assembly".equals(type)) {
            int benchX = studioX + 4;
            int randX = benchX + 170;
            int randY = topPos + 40 + 20;
            if (mouseX >= randX && mouseX < randX + 20 && mouseY >= randY && mouseY < randY + 20) {
                int salvagePct = Math.max(0, Math.min(100, 100 - Math.round(outputChance * 100)));
                if (outputChance < 0.999f) {
                    guiGraphics.renderComponentTooltip(this.font, List.of(
                        Component.literal("§6§l🎲 Salvage Pool"),
                        Component.literal("§eTotal Chance: " + salvagePct + "%"),
                        Component.literal("§7Items returned when assembly fails"),
                        Component.literal("§8[Click: Open Salvage Pool Modal]")
                    ), mouseX, mouseY);
                } else {
                    guiGraphics.renderComponentTooltip(this.font, List.of(
                        Component.literal("§8§l🎲 Salvage Pool (Disabled)"),
                        Component.literal("§7Primary output is 100% guaranteed"),
                        Component.literal("§8[Click: Open Salvage Pool Modal]")
                    ), mouseX, mouseY);
                }
                return;
            } else if (mouseX >= benchX + 140 && mouseX < benchX + 164) {
                if (mouseY >= topPos + 40 + 44 && mouseY < topPos + 40 + 44 + 13) {
                    guiGraphics.renderComponentTooltip(this.font, List.of(
                        Component.literal("§e§lPrimary Output Count"),
                        Component.literal("§7Item Count: §f" + outputCount + "x"),
                        Component.literal("§8[Type number or scroll wheel]")
                    ), mouseX, mouseY);
                    return;
                } else if (mouseY >= topPos + 40 + 60 && mouseY < topPos + 40 + 60 + 13) {
                    int pct = Math.round(outputChance * 100);
                    guiGraphics.renderComponentTooltip(this.font, List.of(
                        Component.literal("§a§lPrimary Output Chance"),
                        Component.literal("§7Primary Item Chance: §a" + pct + "%"),
                        Component.literal("§8[Type 1-100% | Remainder goes to salvage pool]")
                    ), mouseX, mouseY);
                    return;
                }
            }
            int timelineX = benchX + 36;
            int timelineY = topPos + 40 + 16;
            int timelineW = 96;
            int timelineH = 64;
            if (mouseX >= timelineX && mouseX < timelineX + timelineW && mouseY >= timelineY && mouseY < timelineY + timelineH) {
                // Check if hovering over a step card
                for (int i = 0; i < sequenceSteps.size(); i++) {
                    int cardX = timelineX + 2 + i * 32 - sequenceScrollOffset;
                    int cardY = timelineY + 2;
                    if (cardX + 30 >= timelineX && cardX <= timelineX + timelineW) {
                        int slotX = cardX + 6;
                        int slotY = cardY + 19;
                        if (mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18) {
                            String step = sequenceSteps.get(i);
                            if (step.startsWith("spout:") || step.startsWith("filling:")) {
                                String sFluid = getSequenceStepFluid(i);
                                int sAmt = getSequenceStepAmount(i);
                                if (!sFluid.isEmpty()) {
                                    Component fluidName = getFluidDisplayName(sFluid);
                                    guiGraphics.renderComponentTooltip(this.font, List.of(
                                        Component.literal("§b§l💧 ").append(fluidName.copy().withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)),
                                        Component.literal("§7ID: §8" + sFluid),
                                        Component.literal("§eAmount: §f" + sAmt + " mB"),
                                        Component.literal("§8[Scroll: ±50 mB | Shift+Scroll: ±10 mB]"),
                                        Component.literal("§8[Drag fluid or bucket from JEI]")
                                    ), mouseX, mouseY);
                                } else {
                                    guiGraphics.renderComponentTooltip(this.font, List.of(
                                        Component.literal("§b§l💧 Spout Fluid (Empty)"),
                                        Component.literal("§7Drag a fluid or bucket from JEI (1-1000 mB)")
                                    ), mouseX, mouseY);
                                }
                                return;
                            } else if (step.startsWith("energising:") || step.startsWith("energizing:")) {
                                int sEnergy = getSequenceStepEnergy(i);
                                guiGraphics.renderComponentTooltip(this.font, List.of(
                                    Component.literal("§e⚡ Energising Step " + (i+1)),
                                    Component.literal("§bEnergy: §f" + EnergyHelper.formatEnergyFull(sEnergy) + " §8(" + EnergyHelper.formatEnergy(sEnergy) + " FE)"),
                                    Component.literal("§7[Scroll: ±1k FE | Shift+Scroll: ±5k FE]"),
                                    Component.literal("§8[Right Click: Cycle presets 1k -> 2b]")
                                ), mouseX, mouseY);
                                return;
                            }
                        }
                    }
                }
            }
        }

        // 5. Output Items & Chances
        Rect2i outRect = getOutputItemSlotArea();
        if (outRect.getWidth() > 0 && mouseX >= outRect.getX() && mouseX < outRect.getX() + outRect.getWidth() && mouseY >= outRect.getY() && mouseY < outRect.getY() + outRect.getHeight()) {
            if (!outputSlot.isEmpty()) {
                guiGraphics.renderTooltip(this.font, outputSlot, mouseX, mouseY);
            } else {
                guiGraphics.renderComponentTooltip(this.font, List.of(
                    Component.literal("§eOutput Slot (Empty)"),
                    Component.literal("§7Drag target result item here"),
                    Component.literal("§8[Left Click: Place | Right Click: Clear]")
                ), mouseX, mouseY);
            }
            return;
        }

        Rect2i chanceRect = getChanceOutputSlotArea();
        if (chanceRect.getWidth() > 0 && mouseX >= chanceRect.getX() && mouseX < chanceRect.getX() + chanceRect.getWidth() && mouseY >= chanceRect.getY() && mouseY < chanceRect.getY() + chanceRect.getHeight()) {
            if (!chanceOutputSlot.isEmpty()) {
                guiGraphics.renderTooltip(this.font, chanceOutputSlot, mouseX, mouseY);
            } else {
                guiGraphics.renderComponentTooltip(this.font, List.of(
                    Component.literal("§6Chance Output Slot (Empty)"),
                    Component.literal("§7Place secondary chance drop item here"),
                    Component.literal("§8[Left Click: Place | Right Click: Clear]")
                ), mouseX, mouseY);
            }
            return;
        }

        // 6. Input Items & Custom Tags/Alt-Items Slots
        int maxInputs = getMaxInputsForCurrentType();
        for (int i = 0; i < maxInputs; i++) {
            Rect2i inRect = getInputSlotArea(i);
            if (inRect.getWidth() > 0 && mouseX >= inRect.getX() && mouseX < inRect.getX() + inRect.getWidth() && mouseY >= inRect.getY() && mouseY < inRect.getY() + inRect.getHeight()) {
                String raw = gridRawStrings[i];
                if (raw != null && !raw.trim().isEmpty()) {
                    List<ItemStack> stacks = ItemTagHelper.resolveSlotItemStacks(raw);
                    if (ItemTagHelper.isTag(raw)) {
                        List<Component> tip = new ArrayList<>();
                        tip.add(Component.literal("§b# Tag: §f" + ItemTagHelper.normalizeTag(raw)));
                        tip.add(Component.literal("§7Matches §a" + stacks.size() + "§7 items:"));
                        int limit = Math.min(6, stacks.size());
                        for (int s = 0; s < limit; s++) {
                            tip.add(Component.literal("  §8• §7" + stacks.get(s).getHoverName().getString()));
                        }
                        if (stacks.size() > 6) {
                            tip.add(Component.literal("  §8...and " + (stacks.size() - 6) + " more"));
                        }
                        tip.add(Component.literal("§8[Click: Configure | Right-Click: Clear]"));
                        guiGraphics.renderComponentTooltip(this.font, tip, mouseX, mouseY);
                        return;
                    } else if (ItemTagHelper.isMultiItem(raw)) {
                        List<Component> tip = new ArrayList<>();
                        tip.add(Component.literal("§a📦 Alternative Items (" + stacks.size() + "):"));
                        for (ItemStack st : stacks) {
                            tip.add(Component.literal("  §8• §f" + st.getHoverName().getString()));
                        }
                        tip.add(Component.literal("§8[Click: Configure | Right-Click: Clear]"));
                        guiGraphics.renderComponentTooltip(this.font, tip, mouseX, mouseY);
                        return;
                    }
                }

                if (!gridSlots[i].isEmpty()) {
                    guiGraphics.renderTooltip(this.font, gridSlots[i], mouseX, mouseY);
                } else {
                    String label = "Input Slot";
                    if (type.contains("deploying") && i == 1) {
                        label = "Deployer Tool Slot (Held)";
                    } else if (type.contains("smithing")) {
                        if (i == 0) label = "Smithing Template Slot";
                        else if (i == 1) label = "Smithing Base Slot";
                        else if (i == 2) label = "Smithing Addition Slot";
                    } else if (type.contains("cutting")) {
                        label = "Ingredient to Cut";
                    }
                    guiGraphics.renderComponentTooltip(this.font, List.of(
                        Component.literal("§b" + label + " (Empty)"),
                        Component.literal("§7Click to configure Tag or Alternative Items"),
                        Component.literal("§8[Left Click: Config / Place | Right Click: Clear]")
                    ), mouseX, mouseY);
                }
                return;
            }
        }

        // 7. Machine Selection Buttons
        if (catCreateDeployerBtn != null && catCreateDeployerBtn.visible && catCreateDeployerBtn.isHovered()) {
            guiGraphics.renderTooltip(this.font, Component.literal("Create: Deployer"), mouseX, mouseY); return; 
        }
        if (catCreateSequencedBtn != null && catCreateSequencedBtn.visible && catCreateSequencedBtn.isHovered()) {
            guiGraphics.renderTooltip(this.font, Component.literal("Create: Sequenced Assembly"), mouseX, mouseY); return; 
        }
    }

}
