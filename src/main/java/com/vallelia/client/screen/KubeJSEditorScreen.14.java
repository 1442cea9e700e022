package com.vallelia.client.screen;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.RecipeOutput;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private String currentCategory = "crafting";

    private EditorRecipeModel pendingDeleteRecipe = null;
    private Button confirmDeleteYesBtn;
    private Button confirmDeleteNoBtn;

    private int stepModalTargetIndex = -1;

    private int listWidth = 115;
    private int studioWidth = 215;

    private boolean isEditing = false;

    private final List<MachineCategorySection> machineSections = new ArrayList<>();

    // Output Manager state (single or multi-output recipes)
    private boolean showOutputModal = false;
    private final List<RecipeOutput> currentOutputs = new ArrayList<>();
    private int outputModalScrollOffset = 0;
    private final List<RecipeOutput> salvagePoolOutputs = new ArrayList<>();

    // Output Manager fluids
    private String outputFluidId = "";
    private int outputFluidAmount = 1000;
    private String outputFluid2Id = "";
    private int outputFluid2Amount = 1000;

    public void setSalvagePoolItem(int idx, ItemStack stack) {
        if (idx >= 0 && idx < salvagePoolOutputs.size()) {
            String id = (stack != null && !stack.isEmpty())
                    ? net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()
                    : "";
            salvagePoolOutputs.get(idx).setItem(id);
            if (stack != null && stack.getCount() > 0) {
                salvagePoolOutputs.get(idx).setCount(stack.getCount());
            }
            showStatus(Component.literal("Salvage slot " + (idx + 1) + " -> "
                    + (stack != null && !stack.isEmpty() ? stack.getHoverName().getString() : "Empty")), 0xFF00FF88);
        }
    }

    public boolean isShowingOutputModal() {
        return isEditing && showOutputModal && pendingDeleteRecipe == null;
    }

    public int getOutputModalItemSlotCount() {
        return currentOutputs.size();
    }

    public net.minecraft.client.renderer.Rect2i getOutputModalItemSlotArea(int idx) {
        if (!isShowingOutputModal() || idx < 0 || idx >= currentOutputs.size()) {
            return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
        }

        // Match output modal layout constants
        int menuW = 250;
        int menuH = 220;
        int menuX = leftPos + (this.imageWidth - menuW) / 2;
        int menuY = topPos + (this.imageHeight - menuH) / 2;

        boolean hasFluid = hasFluidOutputSupport();
        int listX = menuX + 6;
        int listY = menuY + 20;
        int listH = hasFluid ? 112 : 166;

        int rowY = listY + 2 + (idx * 26) - outputModalScrollOffset;

        // Only return if visible
        if (rowY + 24 < listY || rowY > listY + listH) {
            return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
        }

        return new net.minecraft.client.renderer.Rect2i(listX + 4, rowY + 3, 18, 18);
    }

    public void setOutputModalItem(int idx, ItemStack stack) {
        if (idx >= 0 && idx < currentOutputs.size()) {
            String id = (stack != null && !stack.isEmpty())
                    ? net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()
                    : "";
            currentOutputs.get(idx).setItem(id);
            if (stack != null && stack.getCount() > 0) {
                currentOutputs.get(idx).setCount(stack.getCount());
            }
            
            syncPrimaryOutputSlot();
            
            showStatus(Component.literal("Output slot " + (idx+1) + " set to " + (stack != null && !stack.isEmpty() ? stack.getHoverName().getString() : "Empty")), 0xFF00FF88);
        }
    }

    public net.minecraft.client.renderer.Rect2i getOutputModalFluidSlotArea(int idx) {
        if (!isShowingOutputModal() || !hasFluidOutputSupport() || (idx != 0 && idx != 1)) {
            return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
        }

        // Match output modal layout constants
        int menuW = 250;
        int menuH = 220;
        int menuX = leftPos + (this.imageWidth - menuW) / 2;
        int menuY = topPos + (this.imageHeight - menuH) / 2;

        int fluidSecY = menuY + 138;

        if (idx == 0) {
            // Output 1 slot (below "Output 1" label)
            return new net.minecraft.client.renderer.Rect2i(menuX + 8, fluidSecY + 12, 18, 18);
        } else {
            // Output 2 slot (below "Output 2" label)
            return new net.minecraft.client.renderer.Rect2i(menuX + 124, fluidSecY + 12, 18, 18);
        }
    }

    // Directly set the fluid for output modal slots
    public void setOutputModalFluidDirectly(int idx, String fluidId, int amount) {
        if (idx == 0) {
            outputFluidId = fluidId != null ? fluidId : "";
            outputFluidAmount = amount > 0 ? amount : 1000;
            if (outputFluidAmountBox != null) outputFluidAmountBox.setValue(String.valueOf(outputFluidAmount));
            showStatus(Component.literal("Output Fluid 1 set: " + outputFluidId + " (" + outputFluidAmount + " mb)"), 0xFF00FF88);
        } else {
            outputFluid2Id = fluidId != null ? fluidId : "";
            outputFluid2Amount = amount > 0 ? amount : 1000;
            if (outputFluid2AmountBox != null) outputFluid2AmountBox.setValue(String.valueOf(outputFluid2Amount));
            showStatus(Component.literal("Output Fluid 2 set: " + outputFluid2Id + " (" + outputFluid2Amount + " mb)"), 0xFF00FF88);
        }
    }

    private EditBox outputFluidAmountBox;
    private EditBox outputFluid2AmountBox;

    private void renderStepMachineModal(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int studioX = leftPos + listWidth + 4;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 500);

        // Background overlay
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xDD090A10);

        boolean hasNewAge = isCreateNewAgeLoaded();

        int menuW = 196;
        int menuH = hasNewAge ? 114 : 92;
        int menuX = studioX + (studioWidth - menuW) / 2;
        int menuY = topPos + (this.imageHeight - menuH) / 2;
        guiGraphics.fill(menuX, menuY, menuX + menuW, menuY + menuH, 0xFF181A24);
        guiGraphics.renderOutline(menuX, menuY, menuW, menuH, 0xFFFF55AA);

        String title = stepModalTargetIndex == -1 ? "§d§lAdd Assembly Step" : "§d§lChange Step Machine";
        guiGraphics.drawString(this.font, title, menuX + 8, menuY + 8, 0xFFFFFFFF);

        // Close button indicator
        boolean closeHover = mouseX >= menuX + menuW - 16 && mouseX < menuX + menuW - 4 &&
                mouseY >= menuY + 6 && mouseY < menuY + 18;
        guiGraphics.drawString(this.font, closeHover ? "§f✕" : "§7✕", menuX + menuW - 14, menuY + 6, 0xFFFFFFFF);

        // Machine Options – two per row
        renderStepMachineOption(guiGraphics, menuX + 8, menuY + 24, getItemStackFromId("create:deployer", 1),
                "Deployer", "deploying", mouseX, mouseY);
        renderStepMachineOption(guiGraphics, menuX + 100, menuY + 24, getItemStackFromId("create:mechanical_press", 1),
                "Press", "pressing", mouseX, mouseY);
        renderStepMachineOption(guiGraphics, menuX + 8, menuY + 46, getItemStackFromId("create:mechanical_saw", 1),
                "Saw (Cut)", "cutting", mouseX, mouseY);
        renderStepMachineOption(guiGraphics, menuX + 100, menuY + 46, getItemStackFromId("create:spout", 1),
                "Spout (Fill)", "spout", mouseX, mouseY);
        if (hasNewAge) {
            renderStepMachineOption(guiGraphics, menuX + 8, menuY + 68,
                    getItemStackFromId("create_new_age:basic_energiser", 1),
                    "Energiser", "energising", mouseX, mouseY);
        }

        guiGraphics.drawString(this.font, "§8[Select a machine for this step]", menuX + 8, menuY + menuH - 14,
                0xFF777788);

        guiGraphics.pose().popPose();
    }

    private void renderStepMachineOption(GuiGraphics guiGraphics, int x, int y,
                                         ItemStack stack, String label, String stepType, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + 88 && mouseY >= y && mouseY < y + 20;
        guiGraphics.fill(x, y, x + 88, y + 20, hovered ? 0xFF2D3042 : 0xFF1C1E26);
        guiGraphics.renderOutline(x, y, 88, 20, hovered ? 0xFFFF55AA : 0xFF353A48);
        if (!stack.isEmpty()) {
            guiGraphics.renderItem(stack, x + 2, y + 2);
        } else {
            // Vanilla stand-in icon when the machine item is unavailable
            ItemStack fallback = new ItemStack(Items.PISTON);
            if ("cutting".equals(stepType)) fallback = new ItemStack(Items.STONECUTTER);
            else if ("spout".equals(stepType)) fallback = new ItemStack(Items.POTION);
            else if ("deploying".equals(stepType)) fallback = new ItemStack(Items.DISPENSER);
            else if ("energising".equals(stepType) || "energizing".equals(stepType))
                fallback = new ItemStack(Items.LIGHTNING_ROD);
            guiGraphics.renderItem(fallback, x + 2, y + 2);
        }
        guiGraphics.drawString(this.font, hovered ? "§f" + label : "§7" + label, x + 22, y + 6, 0xFFE0E0E0);
    }

    private EditBox typeSearchBox;
    private int typeMenuScrollOffset = 0;
    private int typeMenuMaxScroll = 0;

    private void renderAddCategoryMenu(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int studioX = leftPos + listWidth + 4;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 500);

        // Dim the editor background
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xDD090A10);

        // Modal dimensions & position
        int menuW = 204;
        int menuH = 180;
        int menuX = studioX + (studioWidth - menuW) / 2;
        int menuY = topPos + (this.imageHeight - menuH) / 2;

        // Draw modal background border
        guiGraphics.fill(menuX, menuY, menuX + menuW, menuY + menuH, 0xF012141E);
        guiGraphics.renderOutline(menuX, menuY, menuW, menuH, 0xFF00E5FF);

        guiGraphics.drawString(this.font, "§6§lSelect Recipe Type", menuX + 8, menuY + 6, 0xFFFFFFFF);

        // Close indicator
        boolean closeHover = mouseX >= menuX + menuW - 16 && mouseX < menuX + menuW - 4 &&
                mouseY >= menuY + 4 && mouseY < menuY + 16;
        guiGraphics.drawString(this.font, closeHover ? "§f✕" : "§7✕", menuX + menuW - 14, menuY + 6, 0xFFFFFFFF);

        // Machine type list area
        int listX = menuX + 6;
        int listY = menuY + 36;
        int listW = menuW - 12;
        int listH = menuH - 42;

        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF141620);
        guiGraphics.renderOutline(listX, listY, listW, listH, 0xFF2A2D3C);

        guiGraphics.enableScissor(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

        String query = typeSearchBox != null ? typeSearchBox.getValue().trim().toLowerCase() : "";
        
        int curY = listY + 2 - typeMenuScrollOffset;
        
        for (MachineCategorySection sec : machineSections) {
            List<MachineTypeOption> matching = new ArrayList<>();
            for (MachineTypeOption opt : sec.options) {
                if (query.isEmpty() || opt.name.toLowerCase().contains(query) ||
                        opt.action.toLowerCase().contains(query) ||
                        opt.id.toLowerCase().contains(query) ||
                        opt.mod.toLowerCase().contains(query)) {
                    matching.add(opt);
                }
            }

            if (!query.isEmpty() && matching.isEmpty()) continue;

            // Section Header
            int hX = listX + 2;
            int hY = curY;
            int hW = listW - (typeMenuMaxScroll > 0 ? 8 : 4);
            int hH = 15;
            
            boolean hHover = mouseX >= hX && mouseX < hX + hW && mouseY >= listY && mouseY < listY + listH &&
                             mouseY >= hY && mouseY < hY + hH;
            
            guiGraphics.fill(hX, hY, hX + hW, hY + hH, hHover ? 0xFF282C3D : 0xFF1C1E2A);
            guiGraphics.renderOutline(hX, hY, hW, hH, hHover ? sec.color : 0xFF353A4D);
            
            boolean isExpanded = sec.expanded || !query.isEmpty();
            String arrow = isExpanded ? "▼ " : "▶ ";
            guiGraphics.drawString(this.font, arrow + sec.title, hX + 4, hY + 4, sec.color);

            String countLabel = "§8" + matching.size();
            guiGraphics.drawString(this.font, countLabel, hX + hW - 14, hY + 4, 0xFF888888);
            
            curY += hH + 2;

            // Section Items
            if (isExpanded) {
                for (MachineTypeOption opt : matching) {
                    int itemX = listX + 3;
                    int itemY = curY;
                    int itemW = listW - (typeMenuMaxScroll > 0 ? 10 : 6);
                    int itemH = 20;
                    
                    boolean itemHover = mouseX >= itemX && mouseX < itemX + itemW && mouseY >= listY && mouseY < listY + listH &&
                            mouseY >= itemY && mouseY < itemY + itemH;
                    
                    boolean isCurrent = opt.id.equalsIgnoreCase(currentCategory);

                    guiGraphics.fill(itemX, itemY, itemX + itemW, itemY + itemH,
                            isCurrent ? 0xFF35445E : (itemHover ? 0xFF2A2E42 : 0xFF181A24));
                    guiGraphics.renderOutline(itemX, itemY, itemW, itemH,
                            isCurrent ? 0xFF00E5FF : (itemHover ? 0xFF77AACC : 0xFF2C3040));

                    // Render icon
                    if (opt.customIcon != null) {
                        // Blit custom icon
                        guiGraphics.blit(opt.customIcon, itemX + 2, itemY + 2, 0, 0, 16, 16, 18, 18);
                    } else {
                        ItemStack stack = getItemStackFromId(opt.itemId, 1);
                        if (!stack.isEmpty()) {
                            guiGraphics.renderItem(stack, itemX + 2, itemY + 2);
                        }
                    }

                    guiGraphics.drawString(this.font, (isCurrent ? "§b" : (itemHover ? "§e" : "§f")) + opt.name, itemX + 22, itemY + 2, 0xFFFFFFFF);
                    guiGraphics.drawString(this.font, "§7" + opt.action + " §8• " + opt.mod, itemX + 22, itemY + 11, 0xFF888888);
                    
                    curY += itemH + 2;
                }
            }
        }
        
        int totalContentHeight = (curY + typeMenuScrollOffset) - listY;
        typeMenuMaxScroll = Math.max(0, totalContentHeight - listH);
        typeMenuScrollOffset = Mth.clamp(typeMenuScrollOffset, 0, typeMenuMaxScroll);

        guiGraphics.disableScissor();

        // Scrollbar
        if (typeMenuMaxScroll > 0) {
            int sbX = listX + listW - 4;
            int sbY = listY + 1;
            int sbW = 3;
            int sbH = listH - 2;
            guiGraphics.fill(sbX, sbY, sbX + sbW, sbY + sbH, 0xFF12131C);
            int thumbH = Math.max(16, (sbH * sbH) / (totalContentHeight + 1));
            int thumbY = sbY + (int) ((float) typeMenuScrollOffset / typeMenuMaxScroll * (sbH - thumbH));
            guiGraphics.fill(sbX, thumbY, sbX + sbW, thumbY + thumbH, 0xFF00E5FF);
        }

        guiGraphics.pose().popPose();
    }

    private void renderDeleteModal(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int studioX = leftPos + listWidth + 4;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, 0, 500);

        // Dim background behind modal
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xDD090A10);

        int modalW = 160;
        int modalH = 82;
        int modalX = studioX + (studioWidth - modalW) / 2;
        int modalY = topPos + (this.imageHeight - modalH) / 2;

        // Box background
        guiGraphics.fill(modalX, modalY, modalX + modalW, modalY + modalH, 0xFF181A24);
        guiGraphics.renderOutline(modalX, modalY, modalW, modalH, 0xFFFF4444);

        // Title
        guiGraphics.drawCenteredString(this.font, "§c§lDelete Recipe?", modalX + modalW / 2, modalY + 8, 0xFFFFFFFF);

        // Output item icon and name
        net.minecraft.world.item.ItemStack targetStack = getItemStackFromId(pendingDeleteRecipe.getOutputItem(), pendingDeleteRecipe.getOutputCount());
        if (!targetStack.isEmpty()) {
            guiGraphics.renderItem(targetStack, modalX + 16, modalY + 26);
            String name = targetStack.getHoverName().getString();
            if (name.length() > 16) name = name.substring(0, 14) + "..";
            guiGraphics.drawString(this.font, "§f" + name, modalX + 38, modalY + 26, 0xFFFFFFFF);
            guiGraphics.drawString(this.font, "§8" + pendingDeleteRecipe.getType(), modalX + 38, modalY + 36, 0xFFAAAAAA);
        } else {
            // Fall back to the recipe ID when no output item resolves
            String name = pendingDeleteRecipe.getId();
            if (name.length() > 20) name = name.substring(0, 18) + "..";
            guiGraphics.drawCenteredString(this.font, "§7" + name, modalX + modalW / 2, modalY + 30, 0xFFAAAAAA);
        }

        if (confirmDeleteYesBtn != null && confirmDeleteNoBtn != null) {
            // Reposition widgets directly in case GUI changed sizes
            confirmDeleteYesBtn.setX(modalX + 10);
            confirmDeleteYesBtn.setY(modalY + 56);
            
            confirmDeleteNoBtn.setX(modalX + modalW - 78);
            confirmDeleteNoBtn.setY(modalY + 56);

            // Draw the buttons
            confirmDeleteYesBtn.render(guiGraphics, mouseX, mouseY, partialTick);
            confirmDeleteNoBtn.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        guiGraphics.pose().popPose();
    }

    // Data models
    public static class MachineCategorySection {
        public final String title;
        public final int color;
        public boolean expanded;
        public final List<MachineTypeOption> options;

        public MachineCategorySection(String title, int color, boolean expanded, List<MachineTypeOption> options) {
            this.title = title;
            this.color = color;
            this.expanded = expanded;
            this.options = options;
        }
    }

    public static class MachineTypeOption {
        public final String id;
        public final String name;
        public final String action;
        public final String itemId;
        public final String mod;
        public final ResourceLocation customIcon;

        public MachineTypeOption(String id, String name, String action, String itemId, String mod) {
            this(id, name, action, itemId, mod, null);
        }

        public MachineTypeOption(String id, String name, String action, String itemId, String mod, ResourceLocation customIcon) {
            this.id = id;
            this.name = name;
            this.action = action;
            this.itemId = itemId;
            this.mod = mod;
            this.customIcon = customIcon;
        }
    }
}
