package com.vallelia.client.screen;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.util.ItemTagHelper;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private final List<EditorRecipeModel> filteredRecipes = new ArrayList<>();
    private boolean isDraggingListScrollbar = false;
    private int listWidth = 115;
    private boolean isEditing = false;
    private boolean showCustomOnly = false;
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private EditBox recipeIdBox;

    private EditBox searchBox;

    private boolean showCategoryTree = true;
    private String activeFilterType = null;
    private String activeFilterLabel = null;

    public static class MachineTypeOption {
        public final String id;
        public final String name;
        public final String action;
        public final String itemId;
        public final String mod;
        public final net.minecraft.resources.ResourceLocation customIcon;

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

    private final List<MachineCategorySection> machineSections = new ArrayList<>();
    private String originalRecipeId = "";

    private int getBadgeColorForRecipe(EditorRecipeModel model) {
        String mType = model.getType().toLowerCase();
        if (mType.contains("stonecutting")) return 0xFFAAAAAA;
        else if (mType.contains("chemical_conversion") || mType.contains("conversion")) return 0xFF55FF55;
        else if (mType.contains("chemical_infusing")) return 0xFF00E5FF;
        else if (mType.contains("metallurgic_infusing") || mType.contains("infusing")) return 0xFFFF5555;
        else if (mType.contains("reaction")) return 0xFF44AAFF;
        else if (mType.contains("separating")) return 0xFF00FFAA;
        else if (mType.contains("washing")) return 0xFF55FF99;
        else if (mType.contains("dissolution")) return 0xFFEEEE55;
        else if (mType.contains("crystallizing")) return 0xFF99EEFF;
        else if (mType.contains("rotary")) return "decondensentrating".equalsIgnoreCase(model.getFanProcessingType()) ? 0xFF00E5FF : 0xFFFFAA00;
        else if (mType.contains("oxidizing")) return 0xFFFF8844;
        else if (mType.contains("pigment_mixing") || mType.contains("pigment")) return 0xFFFF55FF;
        else if (mType.contains("painting")) return 0xFFFF88AA;
        else if (mType.contains("centrifug")) return 0xFFAA44FF;
        else if (mType.contains("nucleosynthes")) return 0xFF9922EE;
        else if (mType.contains("compressing")) return 0xFF44AAFF;
        else if (mType.contains("purifying")) return 0xFF44DDFF;
        else if (mType.contains("injecting")) return 0xFF00FFAA;
        else if (mType.contains("combining")) return 0xFF88AAFF;
        else if (mType.contains("sawing")) return 0xFFFFAA44;
        else if (mType.contains("crushing")) return 0xFFCCCCCC;
        else if (mType.contains("enriching")) return 0xFF33CCFF;
        else if (mType.contains("printing")) return 0xFFFF77FF;
        else if (mType.contains("grinding")) return 0xFF55FF99;
        else if (mType.contains("sequenced")) return 0xFFFF55AA;
        else if (mType.contains("rolling")) return 0xFF33DDAA;
        else if (mType.contains("charging")) return 0xFFFFFF55;
        else if (mType.contains("pressing")) return 0xFFFF9933;
        else if (mType.contains("mixing")) return 0xFF33CCFF;
        else if (mType.contains("compacting")) return 0xFFFFCC33;
        else if (mType.contains("milling")) return 0xFFBBBBBB;
        else if (mType.contains("create:cutting") || "cutting".equalsIgnoreCase(mType)) return 0xFF55FF99;
        else if (mType.contains("farmersdelight:cutting") || mType.contains("cutting_board")) return 0xFFE08844;
        else if (mType.contains("cooking") || mType.contains("cooking_pot")) return 0xFFE07A2B;
        else if (mType.contains("filling") || mType.contains("spout")) return 0xFF3399FF;
        else if (mType.contains("splashing") || mType.contains("haunting") || mType.contains("fan")) return 0xFF33FFFF;
        else if (mType.contains("deploying")) return 0xFFFFCC66;
        else if ("smelting".equalsIgnoreCase(mType)) return 0xFFFFAA33;
        else if ("blasting".equalsIgnoreCase(mType)) return 0xFFFF7733;
        else if ("smoking".equalsIgnoreCase(mType)) return 0xFFAA8855;
        else if ("smithing".equalsIgnoreCase(mType)) return 0xFF55FFFF;
        else if ("campfire_cooking".equalsIgnoreCase(mType) || "campfire".equalsIgnoreCase(mType)) return 0xFFFF9944;
        else return model.isShaped() ? 0xFF77AAFF : 0xFFAAFF77;
    }

    private void renderRecipeList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int listX = leftPos + 4;
        int listW = listWidth - 8;
        
        boolean isSearchActive = searchBox != null && !searchBox.getValue().trim().isEmpty();
        
        if (showCustomOnly && !isSearchActive) {
            renderKJSFileTree(guiGraphics, mouseX, mouseY);
            return;
        }
        
        if (showCategoryTree && activeFilterType == null && !isSearchActive && !showCustomOnly) {
            int listY = topPos + 82;
            int listH = imageHeight - 88;
            guiGraphics.enableScissor(listX, listY, listX + listW, listY + listH);

            int curY = listY + 2 - scrollOffset;
            for (MachineCategorySection sec : machineSections) {
                int headerY = curY;
                curY += 22;
                if (headerY + 20 >= listY && headerY <= listY + listH) {
                    boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= headerY && mouseY < headerY + 20;
                    int bg = hovered ? 0xFF2A2E42 : 0xFF1C1E2A;
                    int border = hovered ? sec.color : 0xFF30364A;
                    guiGraphics.fill(listX, headerY, listX + listW - 4, headerY + 20, bg);
                    guiGraphics.renderOutline(listX, headerY, listW - 4, 20, border);
                    
                    int totalCnt = getSectionRecipeCount(sec);
                    String cntStr = String.valueOf(totalCnt);
                    int cntW = font.width(cntStr);
                    guiGraphics.drawString(font, "§8" + cntStr, listX + listW - 8 - cntW, headerY + 6, 0xFF888899);
                    
                    String arrow = sec.expanded ? "▼ " : "▶ ";
                    int maxTitleW = listW - 14 - cntW;
                    renderMarqueeText(guiGraphics, arrow + sec.title, listX + 4, headerY + 6, maxTitleW, sec.color, hovered, "sec_" + sec.title);
                }
                if (sec.expanded) {
                    for (MachineTypeOption opt : sec.options) {
                        int optY = curY;
                        curY += 20;
                        if (optY + 18 >= listY && optY <= listY + listH) {
                            boolean optHover = mouseX >= listX + 4 && mouseX < listX + listW && mouseY >= optY && mouseY < optY + 18;
                            int optBg = optHover ? 0xFF242838 : 0xFF141620;
                            int optBorder = optHover ? 0xFF00E5FF : 0xFF242838;
                            guiGraphics.fill(listX + 4, optY, listX + listW - 4, optY + 18, optBg);
                            guiGraphics.renderOutline(listX + 4, optY, listW - 8, 18, optBorder);
                            
                            if (opt.customIcon != null) {
                                guiGraphics.pose().pushPose();
                                guiGraphics.pose().translate(listX + 6, optY + 1, 0.0f);
                                guiGraphics.pose().scale(0.85f, 0.85f, 1.0f);
                                guiGraphics.blit(opt.customIcon, 0, 0, 0.0f, 0.0f, 18, 18, 18, 18);
                                guiGraphics.pose().popPose();
                            } else {
                                ItemStack optIcon = getItemStackFromId(opt.itemId, 1);
                                if (!optIcon.isEmpty()) {
                                    guiGraphics.pose().pushPose();
                                    guiGraphics.pose().translate(listX + 6, optY + 1, 0.0f);
                                    guiGraphics.pose().scale(0.85f, 0.85f, 1.0f);
                                    guiGraphics.renderItem(optIcon, 0, 0);
                                    guiGraphics.pose().popPose();
                                }
                            }
                            
                            int optCnt = getOptionRecipeCount(opt.id);
                            String cntStr = String.valueOf(optCnt);
                            int cntW = font.width(cntStr);
                            guiGraphics.drawString(font, "§7" + cntStr, listX + listW - 8 - cntW, optY + 5, 0xFF8888AA);
                            
                            int maxOptW = listW - 32 - cntW;
                            renderMarqueeText(guiGraphics, opt.name, listX + 22, optY + 5, maxOptW, optHover ? 0xFFFFFFFF : 0xFFCCCCCC, optHover, "opt_" + opt.id);
                        }
                    }
                }
            }
            guiGraphics.disableScissor();

            if (maxScroll > 0) {
                int scrollbarX = listX + listW - 3;
                int totalContentHeight = calculateTreeHeight();
                int scrollbarH = Math.max(14, (listH * listH) / Math.max(1, totalContentHeight));
                int scrollbarY = listY + (scrollOffset * (listH - scrollbarH)) / maxScroll;
                guiGraphics.fill(scrollbarX, listY, scrollbarX + 3, listY + listH, 0xFF1E1E26);
                guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, isDraggingListScrollbar ? 0xFF00E5FF : 0xFF666688);
            }
        } else if (activeFilterType != null && !isSearchActive) {
            int fixedHeaderY = topPos + 82;
            int fixedHeaderH = 20;
            boolean bHover = mouseX >= listX && mouseX < listX + listW && mouseY >= fixedHeaderY && mouseY < fixedHeaderY + fixedHeaderH;
            int bg = bHover ? 0xFF1E293B : 0xFF141C28;
            int border = bHover ? 0xFF38BDF8 : 0xFF243247;
            guiGraphics.fill(listX, fixedHeaderY, listX + listW - 4, fixedHeaderY + fixedHeaderH, bg);
            guiGraphics.renderOutline(listX, fixedHeaderY, listW - 4, fixedHeaderH, border);
            guiGraphics.drawString(font, "§b◀ Back", listX + 5, fixedHeaderY + 6, 0xFF38BDF8);
            
            String cntStr = "§e(" + filteredRecipes.size() + ")";
            int cntW = font.width(cntStr);
            guiGraphics.drawString(font, cntStr, listX + listW - 8 - cntW, fixedHeaderY + 6, 0xFFFFFF55);
            
            String lbl = activeFilterLabel != null ? activeFilterLabel : activeFilterType;
            int startX = listX + 44;
            int maxLblW = (listX + listW - 12 - cntW) - startX;
            if (maxLblW > 10) {
                renderMarqueeText(guiGraphics, "§f" + lbl, startX, fixedHeaderY + 6, maxLblW, 0xFFFFFFFF, bHover, "back_header");
            }

            int listY = topPos + 104;
            int listH = imageHeight - 110;
            guiGraphics.enableScissor(listX, listY, listX + listW, listY + listH);
            
            for (int i = 0; i < filteredRecipes.size(); i++) {
                int itemY = listY + i * 26 - scrollOffset;
                if (itemY + 26 >= listY && itemY <= listY + listH) {
                    EditorRecipeModel model = filteredRecipes.get(i);
                    boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= itemY && mouseY < itemY + 24;
                    boolean isSelected = isEditing && ((originalRecipeId != null && !originalRecipeId.isEmpty() && originalRecipeId.equalsIgnoreCase(model.getId())) || 
                                         (recipeIdBox != null && !recipeIdBox.getValue().trim().isEmpty() && recipeIdBox.getValue().trim().equalsIgnoreCase(model.getId())));
                    int cardBg = isSelected ? (hovered ? 0xFF1E2B44 : 0xFF162238) : (hovered ? 0xFF1E2230 : 0xFF141722);
                    int cardBorder = isSelected ? 0xFF38BDF8 : (hovered ? 0xFF334155 : 0xFF1E2433);
                    guiGraphics.fill(listX, itemY, listX + listW - 4, itemY + 24, cardBg);
                    guiGraphics.renderOutline(listX, itemY, listW - 4, 24, cardBorder);
                    if (isSelected) {
                        guiGraphics.fill(listX, itemY + 2, listX + 2, itemY + 22, 0xFF38BDF8);
                    }
                    ItemStack stack = getItemStackFromId(model.getOutputItem(), model.getOutputCount());
                    if (!stack.isEmpty()) {
                        guiGraphics.renderItem(stack, listX + 4, itemY + 4);
                    } else {
                        if (model.getSlot(0) != null && !model.getSlot(0).isEmpty()) {
                            List<ItemStack> stacks = ItemTagHelper.resolveSlotItemStacks(model.getSlot(0));
                            if (!stacks.isEmpty()) {
                                int cycleIdx = (int) ((System.currentTimeMillis() / 1200L) % stacks.size());
                                guiGraphics.renderItem(stacks.get(cycleIdx), listX + 4, itemY + 4);
                            } else {
                                ItemStack inStack = getItemStackFromId(model.getSlot(0), 1);
                                if (!inStack.isEmpty()) {
                                    guiGraphics.renderItem(inStack, listX + 4, itemY + 4);
                                } else if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
                                    renderFluidInSlot(guiGraphics, listX + 4, itemY + 4, 16, 16, model.getOutputFluidId());
                                }
                            }
                        } else if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
                            renderFluidInSlot(guiGraphics, listX + 4, itemY + 4, 16, 16, model.getOutputFluidId());
                        } else if (model.getFluidId() != null && !model.getFluidId().isEmpty()) {
                            renderFluidInSlot(guiGraphics, listX + 4, itemY + 4, 16, 16, model.getFluidId());
                        }
                    }
                    String title = getRecipeCardTitle(model);
                    int titleColor = isSelected ? 0xFF55FFFF : (hovered ? 0xFFFFFFFF : 0xFFDDDDDD);
                    renderMarqueeText(guiGraphics, (isSelected ? "§l" : "") + title, listX + 22, itemY + 3, listW - 28, titleColor, hovered, "rec_" + model.getId());
                    String badge = getBadgeForRecipe(model);
                    int badgeColor = getBadgeColorForRecipe(model);
                    guiGraphics.drawString(font, badge, listX + 20, itemY + 13, badgeColor);
                }
            }
            guiGraphics.disableScissor();
            if (maxScroll > 0) {
                int scrollbarX = listX + listW - 3;
                int totalContentHeight = filteredRecipes.size() * 26;
                int scrollbarH = Math.max(14, (listH * listH) / Math.max(1, totalContentHeight));
                int scrollbarY = listY + (scrollOffset * (listH - scrollbarH)) / maxScroll;
                guiGraphics.fill(scrollbarX, listY, scrollbarX + 3, listY + listH, 0xFF1E1E26);
                guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, isDraggingListScrollbar ? 0xFF00E5FF : 0xFF666688);
            }
        } else {
            int listY = topPos + 82;
            int listH = imageHeight - 88;
            guiGraphics.enableScissor(listX, listY, listX + listW, listY + listH);
            for (int i = 0; i < filteredRecipes.size(); i++) {
                int itemY = listY + i * 26 - scrollOffset;
                if (itemY + 26 >= listY && itemY <= listY + listH) {
                    EditorRecipeModel model = filteredRecipes.get(i);
                    boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= itemY && mouseY < itemY + 24;
                    boolean isSelected = isEditing && ((originalRecipeId != null && !originalRecipeId.isEmpty() && originalRecipeId.equalsIgnoreCase(model.getId())) || 
                                         (recipeIdBox != null && !recipeIdBox.getValue().trim().isEmpty() && recipeIdBox.getValue().trim().equalsIgnoreCase(model.getId())));
                    int cardBg = isSelected ? (hovered ? 0xFF1E2B44 : 0xFF162238) : (hovered ? 0xFF1E2230 : 0xFF141722);
                    int cardBorder = isSelected ? 0xFF38BDF8 : (hovered ? 0xFF334155 : 0xFF1E2433);
                    guiGraphics.fill(listX, itemY, listX + listW - 4, itemY + 24, cardBg);
                    guiGraphics.renderOutline(listX, itemY, listW - 4, 24, cardBorder);
                    if (isSelected) {
                        guiGraphics.fill(listX, itemY + 2, listX + 2, itemY + 22, 0xFF38BDF8);
                    }
                    ItemStack stack = getItemStackFromId(model.getOutputItem(), model.getOutputCount());
                    if (!stack.isEmpty()) {
                        guiGraphics.renderItem(stack, listX + 4, itemY + 4);
                    } else {
                        if (model.getSlot(0) != null && !model.getSlot(0).isEmpty()) {
                            List<ItemStack> stacks = ItemTagHelper.resolveSlotItemStacks(model.getSlot(0));
                            if (!stacks.isEmpty()) {
                                int cycleIdx = (int) ((System.currentTimeMillis() / 1200L) % stacks.size());
                                guiGraphics.renderItem(stacks.get(cycleIdx), listX + 4, itemY + 4);
                            } else {
                                ItemStack inStack = getItemStackFromId(model.getSlot(0), 1);
                                if (!inStack.isEmpty()) {
                                    guiGraphics.renderItem(inStack, listX + 4, itemY + 4);
                                } else if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
                                    renderFluidInSlot(guiGraphics, listX + 4, itemY + 4, 16, 16, model.getOutputFluidId());
                                }
                            }
                        } else if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
                            renderFluidInSlot(guiGraphics, listX + 4, itemY + 4, 16, 16, model.getOutputFluidId());
                        } else if (model.getFluidId() != null && !model.getFluidId().isEmpty()) {
                            renderFluidInSlot(guiGraphics, listX + 4, itemY + 4, 16, 16, model.getFluidId());
                        }
                    }
                    String title = getRecipeCardTitle(model);
                    int titleColor = isSelected ? 0xFF55FFFF : (hovered ? 0xFFFFFFFF : 0xFFDDDDDD);
                    renderMarqueeText(guiGraphics, (isSelected ? "§l" : "") + title, listX + 22, itemY + 3, listW - 28, titleColor, hovered, "rec_" + model.getId());
                    String badge = getBadgeForRecipe(model);
                    int badgeColor = getBadgeColorForRecipe(model);
                    guiGraphics.drawString(font, badge, listX + 20, itemY + 13, badgeColor);
                }
            }
            guiGraphics.disableScissor();
            if (maxScroll > 0) {
                int scrollbarX = listX + listW - 3;
                int totalContentHeight = filteredRecipes.size() * 26;
                int scrollbarH = Math.max(14, (listH * listH) / Math.max(1, totalContentHeight));
                int scrollbarY = listY + (scrollOffset * (listH - scrollbarH)) / maxScroll;
                guiGraphics.fill(scrollbarX, listY, scrollbarX + 3, listY + listH, 0xFF1E1E26);
                guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, isDraggingListScrollbar ? 0xFF00E5FF : 0xFF666688);
            }
        }
    }

}
