package com.vallelia.client.screen;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.KubeJSFileManager;
import com.vallelia.util.EditorPreferences;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.util.Mth;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private final List<EditorRecipeModel> customRecipes = new ArrayList<>();

    private boolean isDraggingListScrollbar = false;

    private int listWidth = 115;
    private int studioWidth = 215;
    private boolean isEditing = false;

    private int scrollOffset = 0;
    private int maxScroll = 0;

    private EditBox recipeIdBox;

    // Drag and Drop State
    private boolean isDraggingKjsRecipe = false;
    private String hoverDropTargetFile = null;
    private String hoverDropTargetCategory = null;

    private String originalRecipeId = "";

    private void renderKJSFileTree(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int listX = leftPos + 4;
        int listW = listWidth - 8;
        int listY = topPos + 82;
        int listH = imageHeight - 88;

        guiGraphics.enableScissor(listX, listY, listX + listW, listY + listH);

        int curY = listY + 2 - scrollOffset;

        // Reset hover drop target
        hoverDropTargetFile = null;
        hoverDropTargetCategory = null;

        // 1. Default Group (default.kje)
        List<EditorRecipeModel> defaultRecipes = new ArrayList<>();
        for (EditorRecipeModel r : customRecipes) {
            if (!r.isRemoved()) {
                if (r.getScriptFile() == null || r.getScriptFile().isEmpty() || "default.kje".equalsIgnoreCase(r.getScriptFile()) || "default.js".equalsIgnoreCase(r.getScriptFile()) || "kjs_editor_recipes.js".equalsIgnoreCase(r.getScriptFile()) || "kjs_editor_recipes.kje".equalsIgnoreCase(r.getScriptFile())) {
                    defaultRecipes.add(r);
                }
            }
        }

        boolean defExpanded = EditorPreferences.isScriptFileExpanded("");
        int defHeaderY = curY;
        curY += 20;

        if (defHeaderY + 18 >= listY && defHeaderY <= listY + listH) {
            boolean hHover = mouseX >= listX && mouseX < listX + listW && mouseY >= defHeaderY && mouseY < defHeaderY + 18;
            boolean dropHover = isDraggingKjsRecipe && hHover;
            if (dropHover) {
                hoverDropTargetFile = "";
                hoverDropTargetCategory = "";
            }

            int bg = dropHover ? 0xFF1E4430 : (hHover ? 0xFF243044 : 0xFF161E2C);
            int border = dropHover ? 0xFF00FF88 : (hHover ? 0xFF00E5FF : 0xFF2A364C);
            guiGraphics.fill(listX, defHeaderY, listX + listW - 4, defHeaderY + 18, bg);
            guiGraphics.renderOutline(listX, defHeaderY, listW - 4, 18, border);

            String arrow = defExpanded ? "▼ " : "▶ ";
            String title = dropHover ? "§a⬇ Drop here" : (arrow + "📦 default.kje");
            guiGraphics.drawString(font, title, listX + 4, defHeaderY + 5, dropHover ? 0xFF00FF88 : 0xFF55FFFF);

            String cntStr = "§8(" + defaultRecipes.size() + ")";
            int cntW = font.width(cntStr);
            guiGraphics.drawString(font, cntStr, listX + listW - 8 - cntW, defHeaderY + 5, 0xFF888899);
        }

        if (defExpanded) {
            if (defaultRecipes.isEmpty()) {
                if (curY + 12 >= listY && curY <= listY + listH) {
                    guiGraphics.drawString(font, "§8(No recipes)", listX + 8, curY + 3, 0xFF666677);
                }
                curY += 14;
            } else {
                for (EditorRecipeModel model : defaultRecipes) {
                    int itemY = curY;
                    curY += 26;
                    renderKjsRecipeCard(guiGraphics, model, listX, itemY, listW, listY, listH, mouseX, mouseY);
                }
            }
        }

        // 2. Custom File Groups
        List<KubeJSFileManager.ScriptFileData> customFiles = KubeJSFileManager.getFiles();
        for (KubeJSFileManager.ScriptFileData fd : customFiles) {
            String fName = fd.getFileName();

            // Recipes assigned to this file
            java.util.List<EditorRecipeModel> fileRecipes = new java.util.ArrayList<>();
            for (EditorRecipeModel r : customRecipes) {
                if (!r.isRemoved() && fName.equalsIgnoreCase(r.getScriptFile())) {
                    fileRecipes.add(r);
                }
            }

            boolean fExpanded = EditorPreferences.isScriptFileExpanded(fName);
            int fHeaderY = curY;
            curY += 20;

            if (fHeaderY + 18 >= listY && fHeaderY <= listY + listH) {
                boolean hHover = mouseX >= listX && mouseX < listX + listW && mouseY >= fHeaderY && mouseY < fHeaderY + 18;
                boolean dropHover = isDraggingKjsRecipe && hHover && mouseX < (listX + listW - 28);
                if (dropHover) {
                    hoverDropTargetFile = fName;
                    hoverDropTargetCategory = "";
                }

                int bg = dropHover ? 0xFF1E4430 : (hHover ? 0xFF283448 : 0xFF182234);
                int border = dropHover ? 0xFF00FF88 : (hHover ? 0xFF00E5FF : 0xFF304058);
                guiGraphics.fill(listX, fHeaderY, listX + listW - 4, fHeaderY + 18, bg);
                guiGraphics.renderOutline(listX, fHeaderY, listW - 4, 18, border);

                String arrow = fExpanded ? "▼ " : "▶ ";
                String title = dropHover ? ("§a⬇ Drop: " + fName) : (arrow + "📦 " + fName);
                renderMarqueeText(guiGraphics, title, listX + 4, fHeaderY + 5, listW - 38, dropHover ? 0xFF00FF88 : 0xFF00E5FF, hHover, "fh_" + fName);

                int delX = listX + listW - 15;
                int addCatX = delX - 16;

                // Add-category and delete buttons
                boolean addHover = mouseX >= addCatX && mouseX < addCatX + 14 && mouseY >= fHeaderY + 2 && mouseY < fHeaderY + 16;
                boolean delHover = mouseX >= delX && mouseX < delX + 12 && mouseY >= fHeaderY + 2 && mouseY < fHeaderY + 16;
                guiGraphics.drawString(font, addHover ? "§e[+]" : "§7[+]", addCatX, fHeaderY + 5, addHover ? 0xFFFFAA00 : 0xFF888899);
                guiGraphics.drawString(font, delHover ? "§c✕" : "§8✕", delX + 2, fHeaderY + 5, delHover ? 0xFFFF5555 : 0xFF666677);
            }

            if (fExpanded) {
                // List categories in this file
                java.util.List<String> categories = fd.getCategories();
                for (String catName : categories) {
                    java.util.List<EditorRecipeModel> catRecipes = new java.util.ArrayList<>();
                    for (EditorRecipeModel r : fileRecipes) {
                        if (catName.equalsIgnoreCase(r.getScriptCategory())) {
                            catRecipes.add(r);
                        }
                    }

                    boolean cExpanded = EditorPreferences.isScriptCategoryExpanded(fName, catName);
                    int cHeaderY = curY;
                    curY += 18;

                    if (cHeaderY + 16 >= listY && cHeaderY <= listY + listH) {
                        boolean cHover = mouseX >= listX + 4 && mouseX < listX + listW && mouseY >= cHeaderY && mouseY < cHeaderY + 16;
                        boolean cDropHover = isDraggingKjsRecipe && cHover && mouseX < (listX + listW - 14);
                        if (cDropHover) {
                            hoverDropTargetFile = fName;
                            hoverDropTargetCategory = catName;
                        }

                        int cBg = cDropHover ? 0xFF4A3410 : (cHover ? 0xFF242A38 : 0xFF141822);
                        int cBorder = cDropHover ? 0xFFFFAA00 : (cHover ? 0xFFFFAA00 : 0xFF262C3A);
                        guiGraphics.fill(listX + 4, cHeaderY, listX + listW - 4, cHeaderY + 16, cBg);
                        guiGraphics.renderOutline(listX + 4, cHeaderY, listW - 8, 16, cBorder);

                        String cArrow = cExpanded ? "▼ " : "▶ ";
                        String cTitle = cDropHover ? ("§6⬇ " + catName) : (cArrow + "📂 " + catName);
                        renderMarqueeText(guiGraphics, cTitle, listX + 6, cHeaderY + 4, listW - 28, cDropHover ? 0xFFFFAA00 : 0xFFE0E0E0, cHover, "cat_" + fName + "_" + catName);

                        int cDelX = listX + listW - 15;
                        boolean cDelHover = mouseX >= cDelX && mouseX < cDelX + 12 && mouseY >= cHeaderY + 2 && mouseY < cHeaderY + 14;
                        guiGraphics.drawString(font, cDelHover ? "§c✕" : "§8✕", cDelX + 2, cHeaderY + 4, cDelHover ? 0xFFFF5555 : 0xFF666677);
                    }

                    if (cExpanded) {
                        if (catRecipes.isEmpty()) {
                            if (curY + 12 >= listY && curY <= listY + listH) {
                                guiGraphics.drawString(font, "§8(Empty category)", listX + 12, curY + 2, 0xFF666677);
                            }
                            curY += 14;
                        } else {
                            for (EditorRecipeModel model : catRecipes) {
                                int itemY = curY;
                                curY += 26;
                                renderKjsRecipeCard(guiGraphics, model, listX, itemY, listW, listY, listH, mouseX, mouseY);
                            }
                        }
                    }
                }

                // Any recipes in this file that have no category
                java.util.List<EditorRecipeModel> unassignedInFile = new java.util.ArrayList<>();
                for (EditorRecipeModel r : fileRecipes) {
                    if (r.getScriptCategory() == null || r.getScriptCategory().isEmpty()) {
                        unassignedInFile.add(r);
                    }
                }

                if (!unassignedInFile.isEmpty()) {
                    boolean unExpanded = EditorPreferences.isScriptCategoryExpanded(fName, "(unassigned)");
                    int unHeaderY = curY;
                    curY += 16;

                    if (unHeaderY + 14 >= listY && unHeaderY <= listY + listH) {
                        boolean unHover = mouseX >= listX + 4 && mouseX < listX + listW && mouseY >= unHeaderY && mouseY < unHeaderY + 14;
                        guiGraphics.fill(listX + 4, unHeaderY, listX + listW - 4, unHeaderY + 14, unHover ? 0xFF242838 : 0xFF141620);
                        guiGraphics.renderOutline(listX + 4, unHeaderY, listW - 8, 14, 0xFF2A2D3C);
                        String unArrow = unExpanded ? "▼ " : "▶ ";
                        guiGraphics.drawString(font, unArrow + "§7(General)", listX + 6, unHeaderY + 3, 0xFFAAAAAA);
                    }

                    if (unExpanded) {
                        for (EditorRecipeModel model : unassignedInFile) {
                            int itemY = curY;
                            curY += 26;
                            renderKjsRecipeCard(guiGraphics, model, listX, itemY, listW, listY, listH, mouseX, mouseY);
                        }
                    }
                }

                // Add Category bar (+ Add Category)
                int addRowY = curY;
                curY += 18;
                if (addRowY + 16 >= listY && addRowY <= listY + listH) {
                    boolean addHover = mouseX >= listX + 6 && mouseX < listX + listW - 6 && mouseY >= addRowY && mouseY < addRowY + 16;
                    guiGraphics.fill(listX + 6, addRowY, listX + listW - 6, addRowY + 16, addHover ? 0xFF1E3C2C : 0xFF12241A);
                    guiGraphics.renderOutline(listX + 6, addRowY, listW - 12, 16, addHover ? 0xFF00FF88 : 0xFF204430);
                    guiGraphics.drawCenteredString(font, "§a+ Add Category", listX + listW / 2, addRowY + 4, addHover ? 0xFF00FF88 : 0xFF55CC88);
                }
            }
        }

        int totalContentHeight = (curY + scrollOffset) - listY;
        maxScroll = Math.max(0, totalContentHeight - listH);
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);

        guiGraphics.disableScissor();

        if (maxScroll > 0) {
            int scrollbarX = listX + listW - 3;
            int scrollbarH = Math.max(14, listH * listH / Math.max(1, totalContentHeight));
            int scrollbarY = listY + scrollOffset * (listH - scrollbarH) / maxScroll;
            guiGraphics.fill(scrollbarX, listY, scrollbarX + 3, listY + listH, 0xFF1E1E26);
            guiGraphics.fill(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, isDraggingListScrollbar ? 0xFF00E5FF : 0xFF666688);
        }
    }

    private void renderKjsRecipeCard(GuiGraphics guiGraphics, EditorRecipeModel model, int listX, int itemY, int listW, int listY, int listH, int mouseX, int mouseY) {
        if (itemY + 24 < listY || itemY > listY + listH) return;

        boolean hovered = mouseX >= listX + 6 && mouseX < listX + listW - 6 && mouseY >= itemY && mouseY < itemY + 24;
        boolean isSelected = isEditing && ((originalRecipeId != null && !originalRecipeId.isEmpty() && originalRecipeId.equalsIgnoreCase(model.getId())) || (recipeIdBox != null && !recipeIdBox.getValue().trim().isEmpty() && recipeIdBox.getValue().trim().equalsIgnoreCase(model.getId())));

        int cardBg = isSelected ? (hovered ? 0xFF1E2B44 : 0xFF162238) : (hovered ? 0xFF1E2230 : 0xFF141722);
        int cardBorder = isSelected ? 0xFF38BDF8 : (hovered ? 0xFF334155 : 0xFF1E2433);

        guiGraphics.fill(listX + 6, itemY, listX + listW - 6, itemY + 24, cardBg);
        guiGraphics.renderOutline(listX + 6, itemY, listW - 12, 24, cardBorder);

        if (isSelected) {
            guiGraphics.fill(listX + 6, itemY + 2, listX + 8, itemY + 22, 0xFF38BDF8);
        }

        net.minecraft.world.item.ItemStack stack = getItemStackFromId(model.getOutputItem(), model.getOutputCount());
        if (!stack.isEmpty()) {
            guiGraphics.renderItem(stack, listX + 10, itemY + 4);
        } else if (model.getSlot(0) != null && !model.getSlot(0).isEmpty()) {
            net.minecraft.world.item.ItemStack inStack = getItemStackFromId(model.getSlot(0), 1);
            if (!inStack.isEmpty()) {
                guiGraphics.renderItem(inStack, listX + 10, itemY + 4);
            } else if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
                renderFluidInSlot(guiGraphics, listX + 10, itemY + 4, 16, 16, model.getOutputFluidId());
            }
        } else if (model.getOutputFluidId() != null && !model.getOutputFluidId().isEmpty()) {
            renderFluidInSlot(guiGraphics, listX + 10, itemY + 4, 16, 16, model.getOutputFluidId());
        } else if (model.getFluidId() != null && !model.getFluidId().isEmpty()) {
            renderFluidInSlot(guiGraphics, listX + 10, itemY + 4, 16, 16, model.getFluidId());
        }

        String title = getRecipeCardTitle(model);
        int titleColor = isSelected ? 0xFF55FFFF : (hovered ? 0xFFFFFFFF : 0xFFDDDDDD);
        renderMarqueeText(guiGraphics, (isSelected ? "§l" : "") + title, listX + 28, itemY + 3, listW - 38, titleColor, hovered, "kjs_" + model.getId());

        String badge = getBadgeForRecipe(model);
        int badgeColor = getBadgeColorForRecipe(model);
        guiGraphics.drawString(font, badge, listX + 28, itemY + 13, badgeColor);
    }

    private void renderEmptyState(GuiGraphics guiGraphics) {
        int studioX = leftPos + listWidth + 4;
        int cardX = studioX + 8;
        int cardY = topPos + 34;
        int cardW = studioWidth - 16;
        int cardH = imageHeight - 46;

        guiGraphics.fill(cardX, cardY, cardX + cardW, cardY + cardH, 0xF012141E);
        guiGraphics.renderOutline(cardX, cardY, cardW, cardH, 0xFF2A3246);

        int centerX = cardX + cardW / 2;
        guiGraphics.renderItem(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.CRAFTING_TABLE), centerX - 8, cardY + 22);
        guiGraphics.drawCenteredString(font, "§e§lRecipe Studio", centerX, cardY + 44, 0xFFFFFFFF);
        guiGraphics.drawCenteredString(font, "§7Select a recipe on the left to edit,", centerX, cardY + 60, 0xFFAAAAAA);
        guiGraphics.drawCenteredString(font, "§7or design a new recipe from scratch.", centerX, cardY + 72, 0xFFAAAAAA);
    }
}
