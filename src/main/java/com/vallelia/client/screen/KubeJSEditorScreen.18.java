package com.vallelia.client.screen;

import com.vallelia.client.screen.widget.TickDurationWidget;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.RecipeOutput;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.util.EnergyHelper;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    
    private final List<EditorRecipeModel> activeCategoryVariants = new ArrayList<>();
    private int currentVariantIndex = 0;
    
    
    private final List<EditorRecipeModel> stonecutterRecipesForInput = new ArrayList<>();
    private int stonecutterScrollOffset = 0;
    
    
    private EditorRecipeModel pendingDeleteRecipe = null;
    
    
    private boolean showAddCategoryMenu = false;
    
    
    private int sequenceScrollOffset = 0;
    
    
    private int listWidth = 115;
    private int studioWidth = 215;
    
    
    private EditBox recipeIdBox;
    private TickDurationWidget durationWidget;

    
    private final List<RecipeOutput> currentOutputs = new ArrayList<>();

    
    private String recipeType = "crafting";
    private final ItemStack[] gridSlots = new ItemStack[9];
    private final String[] gridRawStrings = new String[9];

    private ItemStack outputSlot = ItemStack.EMPTY;
    private int outputCount = 1;
    private float outputChance = 1.0f;

    
    private String heatRequirement = "none";
    
    
    private String fanProcessingType = "splashing";
    
    
    private int energy = 8000;

    
    private String fluidId = "";
    private int fluidAmount = 1000;
    private String fluid2Id = "";
    private int fluid2Amount = 1000;
    private String outputFluidId = "";
    private int outputFluidAmount = 1000;
    private String outputFluid2Id = "";
    private int outputFluid2Amount = 1000;

    private EditorRecipeModel pendingSaveModel = null;
    private long pendingSaveTimestamp = 0;

    
    private final List<String> sequenceSteps = new ArrayList<>();
    private final ItemStack[] sequenceStepItems = new ItemStack[10];

    private void renderStudio(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Save any debounced edit once its delay has passed
        if (pendingSaveModel != null && System.currentTimeMillis() >= pendingSaveTimestamp) {
            flushPendingSave();
        }
        
        if (showAddCategoryMenu) {
            return;
        }

        int studioX = leftPos + listWidth + 4;
        int gridX = studioX + 18;
        int gridY = topPos + 58;

        String type = recipeType.toLowerCase();

        
        if (!"stonecutting".equals(type) && activeCategoryVariants.size() > 1 && pendingDeleteRecipe == null) {
            String variantText = "\u00A7e" + (currentVariantIndex + 1) + "/" + activeCategoryVariants.size();
            guiGraphics.drawCenteredString(font, variantText, studioX + studioWidth - 36, topPos + 8, 0xFFFFFFFF);
        }

        // A registered module handler draws the studio for its own recipe type
        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            StudioRenderContext ctx = new StudioRenderContext(
                    guiGraphics, font, mouseX, mouseY,
                    0.0f, studioX, topPos, studioWidth, imageHeight,
                    studioX + 4, topPos + 38,
                    gridSlots, fluidId, fluidAmount, fluid2Id, fluid2Amount,
                    outputFluidId, outputFluidAmount, outputFluid2Id, outputFluid2Amount,
                    outputSlot, outputCount, 
                    fanProcessingType, gridRawStrings, currentOutputs
            );
            modHandler.renderStudio(ctx);
        } else if (type.contains("sequenced_assembly") || "sequenced_assembly".equals(type)) {
            // Sequenced assembly: base input, scrollable step timeline, output and salvage pool
            int benchX = studioX + 4;
            int benchY = topPos + 40;
            int benchW = studioWidth - 8;
            int benchH = 114;

            guiGraphics.fill(benchX, benchY, benchX + benchW, benchY + benchH, 0xF21C1D24); 
            guiGraphics.renderOutline(benchX, benchY, benchW, benchH, 0xFFFF55AA);
            
            
            guiGraphics.drawString(font, "\u00A7d\u00A7lAssembly", benchX + 6, benchY + 4, 0xFFFF77CC);
            guiGraphics.drawString(font, "\u00A77Loops:", benchX + 66, benchY + 4, 0xFFAAAAAA);

            
            int inX = benchX + 6;
            int inY = benchY + 20;
            guiGraphics.fill(inX, inY, inX + 20, inY + 20, 0xFF2A2D3C);
            guiGraphics.renderOutline(inX, inY, 20, 20, 0xFF00E5FF);
            renderInputSlotItem(guiGraphics, 0, inX + 2, inY + 2);
            guiGraphics.drawString(font, "\u00A78Base", inX + 1, inY + 22, 0xFF888888);

            
            guiGraphics.drawString(font, "\u00A7b\u00BB", benchX + 28, inY + 6, 0xFF00E5FF);

            
            int timelineX = benchX + 36;
            int timelineY = benchY + 16;
            int timelineW = 96;
            int timelineH = 64;
            guiGraphics.fill(timelineX, timelineY, timelineX + timelineW, timelineY + timelineH, 0xFF14151C);
            guiGraphics.renderOutline(timelineX, timelineY, timelineW, timelineH, 0xFF353A47);

            
            guiGraphics.enableScissor(timelineX + 1, timelineY + 1, timelineX + timelineW - 1, timelineY + timelineH - 1);
            // One card per step, plus an "add" card while fewer than 10 steps exist
            int totalTimelineItems = sequenceSteps.size() + (sequenceSteps.size() < 10 ? 1 : 0);
            for (int i = 0; i < totalTimelineItems; i++) {
                int cardX = timelineX + 2 + i * 32 - sequenceScrollOffset;
                int cardY = timelineY + 2;
                
                if (cardX + 30 < timelineX || cardX > timelineX + timelineW) continue;

                if (i < sequenceSteps.size()) {
                    
                    String step = sequenceSteps.get(i);
                    String[] parts = step.split(":", 2);
                    String sType = parts[0].toLowerCase();

                    boolean hovered = mouseX >= cardX && mouseX < cardX + 30 && mouseY >= cardY && mouseY < cardY + 60;

                    guiGraphics.fill(cardX, cardY, cardX + 30, cardY + 60, hovered ? 0xFF282C38 : 0xFF1C1E26);
                    guiGraphics.renderOutline(cardX, cardY, 30, 60, hovered ? 0xFF00E5FF : 0xFF353A48);

                    // Machine icon, with a vanilla fallback when the mod item is missing
                    net.minecraft.world.item.ItemStack machStack;
                    if ("deploying".equals(sType)) {
                        machStack = getItemStackFromId("create:deployer", 1);
                    } else if ("cutting".equals(sType)) {
                        machStack = getItemStackFromId("create:mechanical_saw", 1);
                    } else if ("spout".equals(sType) || "filling".equals(sType)) {
                        machStack = getItemStackFromId("create:spout", 1);
                    } else if ("energising".equals(sType) || "energizing".equals(sType)) {
                        machStack = getItemStackFromId("create_new_age:basic_energiser", 1);
                    } else {
                        machStack = getItemStackFromId("create:mechanical_press", 1);
                    }
                    if (machStack.isEmpty()) {
                        if ("cutting".equals(sType)) {
                            machStack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.STONECUTTER);
                        } else if ("spout".equals(sType) || "filling".equals(sType)) {
                            machStack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.POTION);
                        } else if ("deploying".equals(sType)) {
                            machStack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DISPENSER);
                        } else if ("energising".equals(sType) || "energizing".equals(sType)) {
                            machStack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.LIGHTNING_ROD);
                        } else {
                            machStack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.PISTON);
                        }
                    }
                    guiGraphics.renderItem(machStack, cardX + 7, cardY + 1);

                    
                    int slotX = cardX + 6;
                    int slotY = cardY + 19;
                    guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 18, 0xFF12131A);
                    guiGraphics.renderOutline(slotX, slotY, 18, 18, "deploying".equals(sType) || "spout".equals(sType) || "filling".equals(sType) || "energising".equals(sType) || "energizing".equals(sType) ? 0xFFFFAA33 : 0xFF2A2D3C);

                    if ("deploying".equals(sType)) {
                        if (!sequenceStepItems[i].isEmpty()) {
                            guiGraphics.renderItem(sequenceStepItems[i], slotX + 1, slotY + 1);
                        } else {
                            guiGraphics.drawString(font, "\u00A78Item", slotX + 1, slotY + 5, 0xFF666677);
                        }
                    } else if ("spout".equals(sType) || "filling".equals(sType)) {
                        String sFluid = getSequenceStepFluid(i);
                        int sAmt = getSequenceStepAmount(i);
                        if (!sFluid.isEmpty()) {
                            renderFluidInSlot(guiGraphics, slotX + 1, slotY + 1, 16, 16, sFluid);
                            
                            String amtLabel = (sAmt >= 1000) ? "1B" : sAmt + "m";
                            guiGraphics.pose().pushPose();
                            guiGraphics.pose().translate(slotX + 1, slotY + 10, 200);
                            guiGraphics.pose().scale(0.65f, 0.65f, 1.0f);
                            guiGraphics.drawString(font, amtLabel, 0, 0, 0xFFFFFFFF, true);
                            guiGraphics.pose().popPose();
                        } else {
                            guiGraphics.drawString(font, "\u00A7bFluid", slotX + 1, slotY + 5, 0xFF666677);
                        }
                    } else if ("energising".equals(sType) || "energizing".equals(sType)) {
                        int sEnergy = getSequenceStepEnergy(i);
                        guiGraphics.drawString(font, "\u00A7e\u26A1", slotX + 4, slotY + 2, 0xFFFFFF55);
                        String badge = com.vallelia.util.EnergyHelper.formatEnergy(sEnergy);
                        guiGraphics.pose().pushPose();
                        guiGraphics.pose().translate(slotX + 1, slotY + 10, 200);
                        guiGraphics.pose().scale(0.6f, 0.6f, 1.0f);
                        guiGraphics.drawString(font, badge, 0, 0, 0xFF55FFFF, true);
                        guiGraphics.pose().popPose();
                    } else {
                        if ("cutting".equals(sType)) {
                            guiGraphics.drawString(font, "\u00A7a\u00BB", slotX + 6, slotY + 5, 0xFF55FF99);
                        } else {
                            guiGraphics.drawString(font, "\u00A76\u00BB", slotX + 6, slotY + 5, 0xFFFFAA33);
                        }
                    }

                    
                    boolean delHover = mouseX >= cardX + 6 && mouseX < cardX + 24 && mouseY >= cardY + 41 && mouseY < cardY + 57;
                    guiGraphics.fill(cardX + 6, cardY + 41, cardX + 24, cardY + 57, delHover ? 0xFF552222 : 0xFF2E1818);
                    guiGraphics.renderOutline(cardX + 6, cardY + 41, 18, 16, delHover ? 0xFFFF4444 : 0xFF662222);
                    guiGraphics.drawString(font, "\u00A7c\u2715", cardX + 12, cardY + 45, 0xFFFF5555);
                } else {
                    
                    boolean addHover = mouseX >= cardX && mouseX < cardX + 30 && mouseY >= cardY && mouseY < cardY + 60;
                    guiGraphics.fill(cardX, cardY, cardX + 30, cardY + 60, addHover ? 0xFF243B34 : 0xFF182420);
                    guiGraphics.renderOutline(cardX, cardY, 30, 60, addHover ? 0xFF00FF88 : 0xFF2A5040);
                    guiGraphics.drawCenteredString(font, "\u00A7a+", cardX + 15, cardY + 24, 0xFF00FF88);
                }
            }
            guiGraphics.disableScissor();

            
            guiGraphics.drawString(font, "\u00A7b\u00BB", benchX + 132, inY + 6, 0xFF00E5FF);
            int outX = benchX + 142;
            int outY = inY;
            boolean outHover = mouseX >= outX && mouseX < outX + 20 && mouseY >= outY && mouseY < outY + 20;
            guiGraphics.fill(outX, outY, outX + 20, outY + 20, outHover ? 0xFF353D52 : 0xFF202330);
            guiGraphics.renderOutline(outX, outY, 20, 20, outHover ? 0xFF00E5FF : 0xFFFFAA00);
            if (!outputSlot.isEmpty()) {
                guiGraphics.renderItem(outputSlot, outX + 2, outY + 2);
            } else {
                guiGraphics.drawString(font, "\u00A78Out", outX + 2, outY + 6, 0xFF777788);
            }

            // Salvage pool: share of results that fail the sequence
            int randX = benchX + 170;
            int randY = outY;
            boolean randHover = mouseX >= randX && mouseX < randX + 20 && mouseY >= randY && mouseY < randY + 20;
            boolean hasSalvage = outputChance < 0.999f;
            int salvagePct = Math.max(0, Math.min(100, 100 - Math.round(outputChance * 100f)));

            guiGraphics.fill(randX, randY, randX + 20, randY + 20,
                    hasSalvage
                            ? (randHover ? 0xFF4A3818 : 0xFF2A2010)
                            : (randHover ? 0xFF282834 : 0xFF181820));
            guiGraphics.renderOutline(randX, randY, 20, 20,
                    hasSalvage
                            ? (randHover ? 0xFFFFD700 : 0xFFFFAA00)
                            : (randHover ? 0xFF555566 : 0xFF333344));
            guiGraphics.drawCenteredString(font, hasSalvage ? "\u00A76?" : "\u00A78?", randX + 10, randY + 6,
                    hasSalvage ? 0xFFFFAA00 : 0xFF666677);
            if (hasSalvage) {
                guiGraphics.drawCenteredString(font, "\u00A76" + salvagePct + "%", randX + 10, benchY + 47, 0xFFFFAA00);
                guiGraphics.drawCenteredString(font, "\u00A77Pool", randX + 10, benchY + 61, 0xFF888888);
            } else {
                guiGraphics.drawCenteredString(font, "\u00A780%", randX + 10, benchY + 47, 0xFF555555);
                guiGraphics.drawCenteredString(font, "\u00A78Off", randX + 10, benchY + 61, 0xFF555555);
            }

            
            guiGraphics.drawString(font, "\u00A78[Click icon: Change | Drag from JEI]", benchX + 6, benchY + 86, 0xFF777788);
        } else if (isCraftingType(type)) {
            
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    int slotX = gridX + c * 20;
                    int slotY = gridY + r * 20;
                    int idx = r * 3 + c;

                    boolean hovered = mouseX >= slotX && mouseX < slotX + 18 && mouseY >= slotY && mouseY < slotY + 18;
                    
                    
                    guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 18, hovered ? 0xFF353548 : 0xFF20202A);
                    guiGraphics.renderOutline(slotX, slotY, 18, 18, hovered ? 0xFF00D2FF : 0xFF3E3E52);
                    renderInputSlotItem(guiGraphics, idx, slotX + 1, slotY + 1);
                }
            }
            guiGraphics.drawString(font, "\u00A7b\u00BB", gridX + 68, gridY + 22, 0xFF00D2FF);
        } else if (type.contains("createaddition:rolling") || "rolling".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0); 

            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "rolling", null, null, cardX + 68, cardY + 34);

            
            CreateAnimationRenderer.renderArrow(guiGraphics, cardX + 104, cardY + 40);

            
            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 2, inArea.getY() + 2);
            guiGraphics.drawCenteredString(font, "\u00A77Input", inArea.getX() + 10, inArea.getY() + 23, 0xFF888888);
        } else if (type.contains("createaddition:charging") || "charging".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            
            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "charging", null, null, cardX + 50, cardY + 27);

            
            guiGraphics.drawString(font, "\u00A7e\u26A1 FE:", cardX + 76, cardY + 13, 0xFFFFFF55);
            guiGraphics.drawString(font, "\u00A7eMax:", cardX + 80, cardY + 33, 0xFFFFFF55);

            
            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 2, inArea.getY() + 2);
            guiGraphics.drawCenteredString(font, "\u00A77Input", inArea.getX() + 10, inArea.getY() + 23, 0xFF888888);
        } else if (type.contains("create_new_age:energising") || "energising".equals(type) || "energizing".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            
            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 2, inArea.getY() + 2);
            guiGraphics.drawCenteredString(font, "\u00A77Input", inArea.getX() + 10, inArea.getY() + 23, 0xFF888888);

            
            CreateAnimationRenderer.renderArrow(guiGraphics, cardX + 46, cardY + 28);

            
            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "energising", null, null, cardX + 78, cardY + 14);

            
            guiGraphics.drawString(font, "\u00A7b\u26A1 FE:", cardX + 16, cardY + 70, 0xFF00E5FF);
            guiGraphics.drawString(font, "\u00A77(" + com.vallelia.util.EnergyHelper.formatEnergyFull(energy) + ")", cardX + 106, cardY + 70, 0xFFAAAAAA);
        } else if (type.contains("create:mixing") || "mixing".equals(type) || type.contains("create:compacting") || "compacting".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;

            boolean isHeated = !"none".equalsIgnoreCase(heatRequirement);
            if (isHeated) {
                CreateAnimationRenderer.renderLight(guiGraphics, cardX + 88, cardY + 76);
            } else {
                CreateAnimationRenderer.renderShadow(guiGraphics, cardX + 88, cardY + 62);
            }
            CreateAnimationRenderer.renderDownArrow(guiGraphics, cardX + 122, cardY + 28);

            String animType = type.contains("compacting") ? "compacting" : "mixing";
            
            guiGraphics.enableScissor(cardX, cardY, cardX + studioWidth - 8, topPos + imageHeight - 10);
            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, animType, heatRequirement, fluidId, cardX + 96, cardY + 32);
            guiGraphics.disableScissor();

            
            int inputCount = (type.contains("compacting") || "compacting".equals(type)) ? 9 : 6;
            for (int idx = 0; idx < inputCount; idx++) {
                Rect2i inArea = getInputSlotArea(idx);
                CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
                renderInputSlotItem(guiGraphics, idx, inArea.getX() + 1, inArea.getY() + 1);
            }

            
            Rect2i fi1Area = getFluidInputSlotArea(0);
            CreateAnimationRenderer.renderSlot(guiGraphics, fi1Area.getX(), fi1Area.getY());
            if (!fluidId.isEmpty()) {
                renderFluidInSlot(guiGraphics, fi1Area.getX() + 1, fi1Area.getY() + 1, 16, 16, fluidId);
            } else {
                guiGraphics.drawString(font, "\u00A7bI1", fi1Area.getX() + 2, fi1Area.getY() + 5, 0xFF33CCFF);
            }

            
            Rect2i fi2Area = getFluidInputSlotArea(1);
            CreateAnimationRenderer.renderSlot(guiGraphics, fi2Area.getX(), fi2Area.getY());
            if (!fluid2Id.isEmpty()) {
                renderFluidInSlot(guiGraphics, fi2Area.getX() + 1, fi2Area.getY() + 1, 16, 16, fluid2Id);
            } else {
                guiGraphics.drawString(font, "\u00A7bI2", fi2Area.getX() + 2, fi2Area.getY() + 5, 0xFF33CCFF);
            }

            
            if (!isMultiOutputMachine()) {
                Rect2i fo1Area = getFluidOutputSlotArea(0);
                CreateAnimationRenderer.renderSlot(guiGraphics, fo1Area.getX(), fo1Area.getY());
                if (!outputFluidId.isEmpty()) {
                    renderFluidInSlot(guiGraphics, fo1Area.getX() + 1, fo1Area.getY() + 1, 16, 16, outputFluidId);
                } else {
                    guiGraphics.drawString(font, "\u00A7aO1", fo1Area.getX() + 1, fo1Area.getY() + 5, 0xFF55FF99);
                }

                Rect2i fo2Area = getFluidOutputSlotArea(1);
                CreateAnimationRenderer.renderSlot(guiGraphics, fo2Area.getX(), fo2Area.getY());
                if (!outputFluid2Id.isEmpty()) {
                    renderFluidInSlot(guiGraphics, fo2Area.getX() + 1, fo2Area.getY() + 1, 16, 16, outputFluid2Id);
                } else {
                    guiGraphics.drawString(font, "\u00A7aO2", fo2Area.getX() + 1, fo2Area.getY() + 5, 0xFF55FF99);
                }
            }

            
            CreateAnimationRenderer.renderHeatBar(guiGraphics, cardX + 8, cardY + 84, heatRequirement);

            int heatCol = 0xFFFFFFFF;
            String heatLabel = "No Heating Required";
            if ("superheated".equalsIgnoreCase(heatRequirement)) {
                heatCol = 0xFF55FFFF;
                heatLabel = "Superheated";
            } else if ("heated".equalsIgnoreCase(heatRequirement)) {
                heatCol = 0xFFFF8833;
                heatLabel = "Heated";
            }
            guiGraphics.drawString(font, heatLabel, cardX + 22, cardY + 89, heatCol);
        } else if (type.contains("create:deploying") || "deploying".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;

            CreateAnimationRenderer.renderShadow(guiGraphics, cardX + 62, cardY + 57);
            CreateAnimationRenderer.renderDownArrow(guiGraphics, cardX + 126, cardY + 29);
            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "deploying", null, null, cardX + 75, cardY + 22);

            
            Rect2i toolArea = getInputSlotArea(1);
            CreateAnimationRenderer.renderSlot(guiGraphics, toolArea.getX(), toolArea.getY());
            renderInputSlotItem(guiGraphics, 1, toolArea.getX() + 1, toolArea.getY() + 1);

            
            Rect2i targetArea = getInputSlotArea(0);
            CreateAnimationRenderer.renderSlot(guiGraphics, targetArea.getX(), targetArea.getY());
            renderInputSlotItem(guiGraphics, 0, targetArea.getX() + 1, targetArea.getY() + 1);
        } else if (type.contains("create:filling") || "filling".equals(type) || type.contains("create:spout") || "spout".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;

            CreateAnimationRenderer.renderShadow(guiGraphics, cardX + 62, cardY + 57);
            CreateAnimationRenderer.renderDownArrow(guiGraphics, cardX + 126, cardY + 29);

            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "spout", null, null, cardX + 75, cardY + 22);

            
            Rect2i fiArea = getFluidInputSlotArea(0);
            CreateAnimationRenderer.renderSlot(guiGraphics, fiArea.getX(), fiArea.getY());
            if (!fluidId.isEmpty()) {
                renderFluidInSlot(guiGraphics, fiArea.getX() + 1, fiArea.getY() + 1, 16, 16, fluidId);
            } else {
                guiGraphics.drawString(font, "\u00A7bFl", fiArea.getX() + 2, fiArea.getY() + 5, 0xFF33CCFF);
            }

            
            Rect2i inArea = getInputSlotArea(0);
            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 1, inArea.getY() + 1);
        } else if (type.contains("create:milling") || "milling".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "milling", null, null, cardX + 68, cardY + 36);
            CreateAnimationRenderer.renderArrow(guiGraphics, cardX + 104, cardY + 42);

            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 1, inArea.getY() + 1);
        } else if (type.contains("create:crushing") || "crushing".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            CreateAnimationRenderer.renderDownArrow(guiGraphics, cardX + 74, cardY + 34);
            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "crushing", null, null, cardX + 72, cardY + 54);

            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 1, inArea.getY() + 1);
        } else if (type.contains("create:cutting") || "cutting".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "cutting", null, null, cardX + 68, cardY + 36);

            CreateAnimationRenderer.renderArrow(guiGraphics, cardX + 104, cardY + 42);

            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 1, inArea.getY() + 1);
        } else if (type.contains("create:splashing") || "splashing".equals(type) || type.contains("create:fan") || "fan".equals(type) || type.contains("create:haunting") || type.contains("create:smoking") || type.contains("create:blasting")) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            String effectiveFanMode = fanProcessingType != null ? fanProcessingType.toLowerCase() : "splashing";
            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, effectiveFanMode, null, null, cardX + 60, cardY + 33);

            
            CreateAnimationRenderer.renderLongArrow(guiGraphics, cardX + 54, cardY + 44);

            
            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 1, inArea.getY() + 1);
            guiGraphics.drawCenteredString(font, "\u00A77Input", inArea.getX() + 10, inArea.getY() + 22, 0xFF888888);
        } else if (type.contains("create:pressing") || "pressing".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);

            CreateAnimationRenderer.renderMachineAnimation(guiGraphics, "pressing", null, null, cardX + 68, cardY + 22);

            CreateAnimationRenderer.renderArrow(guiGraphics, cardX + 104, cardY + 42);

            CreateAnimationRenderer.renderSlot(guiGraphics, inArea.getX(), inArea.getY());
            renderInputSlotItem(guiGraphics, 0, inArea.getX() + 1, inArea.getY() + 1);
        } else if ("stonecutting".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;

            
            int benchX = cardX;
            int benchY = topPos + 40;
            int benchW = studioWidth - 8;
            int benchH = imageHeight - 70;
            guiGraphics.fill(benchX, benchY, benchX + benchW, benchY + benchH, 0xF21C1D24);
            guiGraphics.renderOutline(benchX, benchY, benchW, benchH, 0xFF3D4452);

            
            Rect2i inArea = getInputSlotArea(0);
            int inX = inArea.getX();
            int inY = inArea.getY();
            boolean inHovered = mouseX >= inX && mouseX < inX + 22 && mouseY >= inY && mouseY < inY + 22;
            guiGraphics.fill(inX, inY, inX + 22, inY + 22, inHovered ? 0xFF3D4B66 : 0xFF22242E);
            guiGraphics.renderOutline(inX, inY, 22, 22, inHovered ? 0xFF00E5FF : 0xFF5A6275);
            renderInputSlotItem(guiGraphics, 0, inX + 3, inY + 3);
            guiGraphics.drawCenteredString(font, "\u00A77Input", inX + 11, inY + 25, 0xFF888888);

            // Scrollable grid of the recipes sharing this input, plus an "add" cell
            int catX = cardX + 36;
            int catY = cardY + 6;
            int catW = benchW - 40;
            int catH = benchH - 12;
            int cols = Math.max(1, (catW - 4) / 18);

            guiGraphics.fill(catX, catY, catX + catW, catY + catH, 0xFF14151C);
            guiGraphics.renderOutline(catX, catY, catW, catH, 0xFF353A47);

            guiGraphics.enableScissor(catX + 1, catY + 1, catX + catW - 1, catY + catH - 1);
            
            int totalGridSlots = stonecutterRecipesForInput.size() + 1;
            for (int i = 0; i < totalGridSlots; i++) {
                int row = i / cols;
                int col = i % cols;
                int sx = catX + 2 + col * 18;
                int sy = catY + 2 + row * 18 - stonecutterScrollOffset;

                if (sy + 18 < catY || sy > catY + catH) continue;

                boolean hovered = mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18;

                if (i < stonecutterRecipesForInput.size()) {
                    
                    EditorRecipeModel rModel = stonecutterRecipesForInput.get(i);
                    boolean isSelected = rModel.getId().equalsIgnoreCase(recipeIdBox != null ? recipeIdBox.getValue() : "");

                    int bg = isSelected ? 0xFF3A4E70 : (hovered ? 0xFF282C38 : 0xFF1C1E26);
                    int border = isSelected ? 0xFF00E5FF : (hovered ? 0xFF88AACC : 0xFF333845);

                    guiGraphics.fill(sx, sy, sx + 18, sy + 18, bg);
                    guiGraphics.renderOutline(sx, sy, 18, 18, border);

                    ItemStack outStack = getItemStackFromId(rModel.getOutputItem(), rModel.getOutputCount());
                    if (!outStack.isEmpty()) {
                        guiGraphics.renderItem(outStack, sx + 1, sy + 1);
                        if (rModel.getOutputCount() > 1) {
                            guiGraphics.renderItemDecorations(font, outStack, sx + 1, sy + 1);
                        }
                    } else {
                        guiGraphics.drawCenteredString(font, "\u00A78?", sx + 9, sy + 5, 0xFF666677);
                    }
                } else {
                    
                    int bg = hovered ? 0xFF243B34 : 0xFF182420;
                    int border = hovered ? 0xFF00FF88 : 0xFF2A5040;
                    guiGraphics.fill(sx, sy, sx + 18, sy + 18, bg);
                    guiGraphics.renderOutline(sx, sy, 18, 18, border);
                    guiGraphics.drawCenteredString(font, "\u00A7a+", sx + 9, sy + 5, 0xFF00FF88);
                }
            }
            guiGraphics.disableScissor();
        } else if ("smithing".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;

            
            int benchX = studioX + 6;
            int benchY = topPos + 38;
            int benchW = studioWidth - 12;
            int benchH = 76;
            guiGraphics.fill(benchX, benchY, benchX + benchW, benchY + benchH, 0xF21C1D24);
            guiGraphics.renderOutline(benchX, benchY, benchW, benchH, 0xFF3D4452);
            guiGraphics.drawString(font, "\u00A7b\u00A7lSMITHING TABLE", benchX + 8, benchY + 6, 0xFF55FFFF);

            // Template, base and addition slots
            String[] labels = {"Tmpl", "Base", "Add"};
            for (int i = 0; i < 3; i++) {
                Rect2i inArea = getInputSlotArea(i);
                int inX = inArea.getX(), inY = inArea.getY();
                boolean inHovered = mouseX >= inX && mouseX < inX + 20 && mouseY >= inY && mouseY < inY + 20;
                guiGraphics.fill(inX, inY, inX + 20, inY + 20, inHovered ? 0xFF3D4B66 : 0xFF22242E);
                guiGraphics.renderOutline(inX, inY, 20, 20, inHovered ? 0xFF00E5FF : 0xFF5A6275);
                renderInputSlotItem(guiGraphics, i, inX + 2, inY + 2);
                String lbl = labels[i];
                int lblW = font.width(lbl);
                guiGraphics.drawString(font, "\u00A77" + lbl, inX + 10 - lblW / 2, inY + 23, 0xFFAAAAAA);
            }

            
            guiGraphics.drawString(font, "\u00A7bSmithing \u00BB", cardX + 90, cardY + 30, 0xFF55FFFF);
        } else if ("campfire_cooking".equals(type)) {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);
            int inX = inArea.getX(), inY = inArea.getY();
            boolean inHovered = mouseX >= inX && mouseX < inX + 20 && mouseY >= inY && mouseY < inY + 20;
            guiGraphics.fill(inX, inY, inX + 20, inY + 20, inHovered ? 0xFF3D4B66 : 0xFF222230);
            guiGraphics.renderOutline(inX, inY, 20, 20, inHovered ? 0xFF00E5FF : 0xFF4A4A62);
            renderInputSlotItem(guiGraphics, 0, inX + 2, inY + 2);

            
            guiGraphics.renderItem(new ItemStack(Items.CAMPFIRE), inX + 2, inY + 24);

            
            guiGraphics.drawString(font, "\u00A76\u00BB", cardX + 118, cardY + 30, 0xFFFF9944);
        } else {
            
            int cardX = studioX + 4;
            int cardY = topPos + 38;
            Rect2i inArea = getInputSlotArea(0);
            int inX = inArea.getX(), inY = inArea.getY();
            boolean inHovered = mouseX >= inX && mouseX < inX + 20 && mouseY >= inY && mouseY < inY + 20;
            guiGraphics.fill(inX, inY, inX + 20, inY + 20, inHovered ? 0xFF3D4B66 : 0xFF222230);
            guiGraphics.renderOutline(inX, inY, 20, 20, inHovered ? 0xFF00E5FF : 0xFF4A4A62);
            renderInputSlotItem(guiGraphics, 0, inX + 2, inY + 2);

            
            guiGraphics.drawString(font, "\uD83D\uDD25", inX + 4, inY + 24, 0xFFFF8800);

            
            guiGraphics.drawString(font, "\u00A77XP:", cardX + 50, cardY + 44, 0xFFAAAAAA);

            
            guiGraphics.drawString(font, "\u00A76\u00BB", cardX + 118, cardY + 30, 0xFFFFAA00);
        }

        
        if (durationWidget != null && durationWidget.isVisible()) {
            durationWidget.render(guiGraphics, mouseX, mouseY, 0.0f);
        }

        
        renderOutputSlot(guiGraphics, mouseX, mouseY);
    }

    private void renderOutputSlot(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (!isMultiOutputMachine() && !"stonecutting".equalsIgnoreCase(recipeType)) {
            Rect2i outRect = getOutputItemSlotArea();
            if (outRect.getWidth() <= 0 || outRect.getHeight() <= 0) return;

            int outX = outRect.getX();
            int outY = outRect.getY();
            int outSize = outRect.getWidth(); 

            boolean outHovered = mouseX >= outX && mouseX < outX + outSize && mouseY >= outY && mouseY < outY + outSize;

            int outBg = outHovered ? 0xFF455558 : 0xFF2A2A38;
            int outBorder = outHovered ? 0xFFF59E0B : 0xFF888899;

            guiGraphics.fill(outX, outY, outX + outSize, outY + outSize, outBg);
            guiGraphics.renderOutline(outX, outY, outSize, outSize, outBorder);

            if (!outputSlot.isEmpty()) {
                guiGraphics.renderItem(outputSlot, outX + (outSize - 16) / 2, outY + (outSize - 16) / 2);
                guiGraphics.renderItemDecorations(font, outputSlot, outX + (outSize - 16) / 2, outY + (outSize - 16) / 2);
            }
        }
    }
}
