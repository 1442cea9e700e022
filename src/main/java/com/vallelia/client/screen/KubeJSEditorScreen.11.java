package com.vallelia.client.screen;

import com.vallelia.data.RecipeOutput;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * GUI Screen utama untuk KubeJS Script Editor — Mode Type-Aware.
 */

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    // === Data ===
    private int listWidth = 115;

    private final List<RecipeOutput> currentOutputs = new ArrayList<>();

    // === Multiple Outputs Data ===
    private int outputModalScrollOffset = 0;           // scroll offset di dalam modal output item

    // === Recipe Type Awareness ===
    private String recipeType = "crafting";

    // === Fluid Output Fields ===
    private String outputFluidId = "";
    private int outputFluidAmount = 1000;
    private String outputFluid2Id = "";
    private int outputFluid2Amount = 1000;

    //────────────────────────────────────────
    // OUTPUT MODAL RENDERING
    //────────────────────────────────────────

    private void renderOutputModal(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int studioX = this.leftPos + listWidth + 4;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0.0F, 0.0F, 500.0F);

        guiGraphics.fill(this.leftPos, this.topPos,
                this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xDD090A10);

        int menuW = 250;
        int menuH = 220;
        int menuX = this.leftPos + (this.imageWidth - menuW) / 2;
        int menuY = this.topPos + (this.imageHeight - menuH) / 2;

        // Background modal
        guiGraphics.fill(menuX, menuY, menuX + menuW, menuY + menuH, 0xF012141E);
        guiGraphics.renderOutline(menuX, menuY, menuW, menuH, 0xFF00E5FF);

        // ── Title ──────────────────────────────────
        int maxOutputs = getMaxOutputsForCurrentType();
        guiGraphics.drawString(font, "§e§lRecipe Outputs", menuX + 8, menuY + 6, 0xFFFFFFFF);
        guiGraphics.drawString(font, "§7(" + currentOutputs.size() + "/" + maxOutputs + " items)",
                menuX + 96, menuY + 6, 0xFFAAAAAA);
        // Close button
        boolean closeHover = mouseX >= menuX + menuW - 16 && mouseX < menuX + menuW - 4
                && mouseY >= menuY + 4 && mouseY < menuY + 16;
        guiGraphics.drawString(font, closeHover ? "§f✕" : "§7✕", menuX + menuW - 14, menuY + 6, 0xFFFFFFFF);

        // ── Item Outputs List ──────────────────────
        boolean hasFluid = hasFluidOutputSupport();
        int listX = menuX + 6;
        int listY = menuY + 20;
        int listW = menuW - 12;
        int listH = hasFluid ? 112 : 166;
        guiGraphics.fill(listX, listY, listX + listW, listY + listH, 0xFF141620);
        guiGraphics.renderOutline(listX, listY, listW, listH, 0xFF2A2D3C);

        int totalHeight = currentOutputs.size() * 26 + 4;
        int maxScroll = Math.max(0, totalHeight - listH);
        outputModalScrollOffset = Mth.clamp(outputModalScrollOffset, 0, maxScroll);

        guiGraphics.enableScissor(listX + 1, listY + 1, listX + listW - 1, listY + listH - 1);

        for (int i = 0; i < currentOutputs.size(); i++) {
            RecipeOutput ro = currentOutputs.get(i);
            int rowY = listY + 2 + i * 26 - outputModalScrollOffset;
            if (rowY + 24 < listY || rowY > listY + listH) continue;

            boolean rowHover = mouseX >= listX + 2 && mouseX < listX + listW - 2
                    && mouseY >= rowY && mouseY < rowY + 24;
            int bg = rowHover ? 0xFF242838 : 0xFF1A1C28;
            int border = rowHover ? 0xFF00E5FF : 0xFF2D3244;
            guiGraphics.fill(listX + 2, rowY, listX + listW - 4, rowY + 24, bg);
            guiGraphics.renderOutline(listX + 2, rowY, listW - 6, 24, border);

            // Slot item preview
            int slotX = listX + 4;
            int slotY = rowY + 3;
            boolean slotHover = mouseX >= slotX && mouseX < slotX + 18
                    && mouseY >= slotY && mouseY < slotY + 18;
            guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 18, slotHover ? 0xFF3D4B66 : 0xFF12131A);
            guiGraphics.renderOutline(slotX, slotY, 18, 18, slotHover ? 0xFF00E5FF : 0xFF4A4A62);

            boolean isSeq = (recipeType != null) && (recipeType.contains("sequenced") || "sequenced_assembly".equals(recipeType));
            ItemStack stack = ro.isEmpty() || ro.isRandomScrap() ? ItemStack.EMPTY
                    : getItemStackFromId(ro.getItem(), ro.getCount());
            if (ro.isRandomScrap()) {
                guiGraphics.drawString(font, "§e🎲", slotX + 3, slotY + 5, 0xFFFFAA00);
            } else if (!stack.isEmpty()) {
                guiGraphics.renderItem(stack, slotX + 1, slotY + 1);
            } else {
                guiGraphics.drawCenteredString(font, "§8+", slotX + 9, slotY + 5, 0xFF666677);
            }

            // Count -
            int countMinusX = listX + 24;
            int countMinusY = rowY + 5;
            boolean countMinusHover = mouseX >= countMinusX && mouseX < countMinusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(countMinusX, countMinusY, countMinusX + 10, countMinusY + 14,
                    countMinusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(countMinusX, countMinusY, 10, 14, countMinusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "-", countMinusX + 5, countMinusY + 3, 0xFFFFFFFF);

            // Count value
            int countBoxX = listX + 35;
            int countBoxW = 20;
            boolean countBoxHover = mouseX >= countBoxX && mouseX < countBoxX + countBoxW
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(countBoxX, countMinusY, countBoxX + countBoxW, countMinusY + 14,
                    countBoxHover ? 0xFF202638 : 0xFF141622);
            guiGraphics.renderOutline(countBoxX, countMinusY, countBoxW, 14,
                    countBoxHover ? 0xFF00E5FF : 0xFF2E3548);
            guiGraphics.drawCenteredString(font, "§e" + ro.getCount(), countBoxX + countBoxW / 2, countMinusY + 3, 0xFFFFFF55);

            // Count +
            int countPlusX = listX + 56;
            boolean countPlusHover = mouseX >= countPlusX && mouseX < countPlusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(countPlusX, countMinusY, countPlusX + 10, countMinusY + 14,
                    countPlusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(countPlusX, countMinusY, 10, 14, countPlusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "+", countPlusX + 5, countMinusY + 3, 0xFFFFFFFF);

            // Chance -
            int chMinusX = listX + 68;
            boolean chMinusHover = mouseX >= chMinusX && mouseX < chMinusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(chMinusX, countMinusY, chMinusX + 10, countMinusY + 14,
                    chMinusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(chMinusX, countMinusY, 10, 14, chMinusHover ? 0xFFFFAA00 : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "-", chMinusX + 5, countMinusY + 3, 0xFFFFFFFF);

            // Chance value
            int chBoxX = listX + 79;
            int chBoxW = 24;
            boolean chBoxHover = mouseX >= chBoxX && mouseX < chBoxX + chBoxW
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(chBoxX, countMinusY, chBoxX + chBoxW, countMinusY + 14,
                    chBoxHover ? 0xFF202638 : 0xFF141622);
            guiGraphics.renderOutline(chBoxX, countMinusY, chBoxW, 14,
                    chBoxHover ? 0xFFFFAA00 : 0xFF2E3548);
            guiGraphics.drawCenteredString(font, "§6" + ro.getChancePercent(), chBoxX + chBoxW / 2, countMinusY + 3, 0xFFFFAA00);
            guiGraphics.drawString(font, "§7%", listX + 104, countMinusY + 3, 0xFFAAAAAA);

            // Chance +
            int chPlusX = listX + 112;
            boolean chPlusHover = mouseX >= chPlusX && mouseX < chPlusX + 10
                    && mouseY >= countMinusY && mouseY < countMinusY + 14;
            guiGraphics.fill(chPlusX, countMinusY, chPlusX + 10, countMinusY + 14,
                    chPlusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(chPlusX, countMinusY, 10, 14, chPlusHover ? 0xFFFFAA00 : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "+", chPlusX + 5, countMinusY + 3, 0xFFFFFFFF);

            int nameX = listX + 124;
            if (isSeq && (ro.isEmpty() || ro.isRandomScrap())) {
                int randBtnW = 66;
                boolean randHover = mouseX >= nameX && mouseX < nameX + randBtnW
                        && mouseY >= countMinusY && mouseY < countMinusY + 14;
                guiGraphics.fill(nameX, countMinusY, nameX + randBtnW, countMinusY + 14,
                        ro.isRandomScrap() ? (randHover ? 0xFF5C4620 : 0xFF3D2F15) : (randHover ? 0xFF353A4C : 0xFF202430));
                guiGraphics.renderOutline(nameX, countMinusY, randBtnW, 14,
                        ro.isRandomScrap() ? 0xFFFFAA00 : 0xFF3D4456);
                guiGraphics.drawCenteredString(font, ro.isRandomScrap() ? "§6🎲 Scrap" : "§7🎲 Random",
                        nameX + randBtnW / 2, countMinusY + 3, ro.isRandomScrap() ? 0xFFFFAA00 : 0xFFAAAAAA);
            } else {
                String name = ro.isRandomScrap() ? "🎲 Random Scrap" : (!stack.isEmpty() ? stack.getHoverName().getString() : (!ro.isEmpty() ? ro.getItem() : "Empty Slot"));
                int maxNameW = listW - (nameX - listX) - 18;
                if (font.width(name) > maxNameW) {
                    name = font.plainSubstrByWidth(name, Math.max(0, maxNameW - 6)) + "..";
                }
                guiGraphics.drawString(font, ro.isRandomScrap() ? "§6" + name : (!ro.isEmpty() ? "§f" + name : "§8Empty Slot"),
                        nameX, countMinusY + 3, ro.isRandomScrap() ? 0xFFFFAA00 : (!ro.isEmpty() ? 0xFFFFFFFF : 0xFF888899));
            }

            // Button delete
            if (currentOutputs.size() > 1) {
                int delX = listX + listW - 16;
                int delY = countMinusY;
                boolean delHover = mouseX >= delX && mouseX < delX + 12
                        && mouseY >= delY && mouseY < delY + 14;
                guiGraphics.fill(delX, delY, delX + 12, delY + 14,
                        delHover ? 0xFF662222 : 0xFF331818);
                guiGraphics.renderOutline(delX, delY, 12, 14,
                        delHover ? 0xFFFF4444 : 0xFF663333);
                guiGraphics.drawCenteredString(font, "§c✕", delX + 6, delY + 3, 0xFFFF5555);
            }
        }

        guiGraphics.disableScissor();

        // ── Fluid Output Section ───────────────────────
        if (hasFluid) {
            int fluidSecY = menuY + 138;
            guiGraphics.drawString(font, "§b§lFluid Outputs", menuX + 8, fluidSecY, 0xFF33CCFF);

            // Fluid Output 1
            int f1X = menuX + 8;
            int f1Y = fluidSecY + 12;
            boolean f1Hover = mouseX >= f1X && mouseX < f1X + 18 && mouseY >= f1Y && mouseY < f1Y + 18;
            guiGraphics.fill(f1X, f1Y, f1X + 18, f1Y + 18, f1Hover ? 0xFF2A3D55 : 0xFF141822);
            guiGraphics.renderOutline(f1X, f1Y, 18, 18, f1Hover ? 0xFF00E5FF : 0xFF3399FF);
            if (!outputFluidId.isEmpty()) {
                renderFluidInSlot(guiGraphics, f1X + 1, f1Y + 1, 16, 16, outputFluidId);
            } else {
                guiGraphics.drawString(font, "§aO1", f1X + 2, f1Y + 5, 0xFF55FF99);
            }
            int f1MinusX = f1X + 22;
            boolean f1MinusHover = mouseX >= f1MinusX && mouseX < f1MinusX + 10 && mouseY >= f1Y + 2 && mouseY < f1Y + 16;
            guiGraphics.fill(f1MinusX, f1Y + 2, f1MinusX + 10, f1Y + 16, f1MinusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(f1MinusX, f1Y + 2, 10, 14, f1MinusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "-", f1MinusX + 5, f1Y + 5, 0xFFFFFFFF);
            String f1AmtStr = (outputFluidAmount > 0 ? outputFluidAmount : 1000) + " mb";
            guiGraphics.drawCenteredString(font, "§b" + f1AmtStr, f1MinusX + 28, f1Y + 5, 0xFF33CCFF);
            int f1PlusX = f1MinusX + 48;
            boolean f1PlusHover = mouseX >= f1PlusX && mouseX < f1PlusX + 10 && mouseY >= f1Y + 2 && mouseY < f1Y + 16;
            guiGraphics.fill(f1PlusX, f1Y + 2, f1PlusX + 10, f1Y + 16, f1PlusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(f1PlusX, f1Y + 2, 10, 14, f1PlusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "+", f1PlusX + 5, f1Y + 5, 0xFFFFFFFF);
            if (!outputFluidId.isEmpty()) {
                int f1DelX = f1PlusX + 13;
                boolean f1DelHover = mouseX >= f1DelX && mouseX < f1DelX + 10 && mouseY >= f1Y + 2 && mouseY < f1Y + 16;
                guiGraphics.fill(f1DelX, f1Y + 2, f1DelX + 10, f1Y + 16, f1DelHover ? 0xFF662222 : 0xFF331818);
                guiGraphics.renderOutline(f1DelX, f1Y + 2, 10, 14, f1DelHover ? 0xFFFF4444 : 0xFF663333);
                guiGraphics.drawCenteredString(font, "§c✕", f1DelX + 5, f1Y + 5, 0xFFFF5555);
            }

            // Fluid Output 2
            int f2X = menuX + 124;
            int f2Y = fluidSecY + 12;
            boolean f2Hover = mouseX >= f2X && mouseX < f2X + 18 && mouseY >= f2Y && mouseY < f2Y + 18;
            guiGraphics.fill(f2X, f2Y, f2X + 18, f2Y + 18, f2Hover ? 0xFF2A3D55 : 0xFF141822);
            guiGraphics.renderOutline(f2X, f2Y, 18, 18, f2Hover ? 0xFF00E5FF : 0xFF3399FF);
            if (!outputFluid2Id.isEmpty()) {
                renderFluidInSlot(guiGraphics, f2X + 1, f2Y + 1, 16, 16, outputFluid2Id);
            } else {
                guiGraphics.drawString(font, "§aO2", f2X + 2, f2Y + 5, 0xFF55FF99);
            }
            int f2MinusX = f2X + 22;
            boolean f2MinusHover = mouseX >= f2MinusX && mouseX < f2MinusX + 10 && mouseY >= f2Y + 2 && mouseY < f2Y + 16;
            guiGraphics.fill(f2MinusX, f2Y + 2, f2MinusX + 10, f2Y + 16, f2MinusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(f2MinusX, f2Y + 2, 10, 14, f2MinusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "-", f2MinusX + 5, f2Y + 5, 0xFFFFFFFF);
            String f2AmtStr = (outputFluid2Amount > 0 ? outputFluid2Amount : 1000) + " mb";
            guiGraphics.drawCenteredString(font, "§b" + f2AmtStr, f2MinusX + 28, f2Y + 5, 0xFF33CCFF);
            int f2PlusX = f2MinusX + 48;
            boolean f2PlusHover = mouseX >= f2PlusX && mouseX < f2PlusX + 10 && mouseY >= f2Y + 2 && mouseY < f2Y + 16;
            guiGraphics.fill(f2PlusX, f2Y + 2, f2PlusX + 10, f2Y + 16, f2PlusHover ? 0xFF444B60 : 0xFF242836);
            guiGraphics.renderOutline(f2PlusX, f2Y + 2, 10, 14, f2PlusHover ? 0xFF00E5FF : 0xFF3A4055);
            guiGraphics.drawCenteredString(font, "+", f2PlusX + 5, f2Y + 5, 0xFFFFFFFF);
            if (!outputFluid2Id.isEmpty()) {
                int f2DelX = f2PlusX + 13;
                boolean f2DelHover = mouseX >= f2DelX && mouseX < f2DelX + 10 && mouseY >= f2Y + 2 && mouseY < f2Y + 16;
                guiGraphics.fill(f2DelX, f2Y + 2, f2DelX + 10, f2Y + 16, f2DelHover ? 0xFF662222 : 0xFF331818);
                guiGraphics.renderOutline(f2DelX, f2Y + 2, 10, 14, f2DelHover ? 0xFFFF4444 : 0xFF663333);
                guiGraphics.drawCenteredString(font, "§c✕", f2DelX + 5, f2Y + 5, 0xFFFF5555);
            }
        }

        // ── Add Output button ──────────────────────
        int addBtnX = menuX + 6;
        int addBtnY = menuY + menuH - 24;
        int addBtnW = 100;
        int addBtnH = 18;
        boolean canAdd = currentOutputs.size() < maxOutputs;
        boolean addHover = canAdd && mouseX >= addBtnX && mouseX < addBtnX + addBtnW
                && mouseY >= addBtnY && mouseY < addBtnY + addBtnH;
        guiGraphics.fill(addBtnX, addBtnY, addBtnX + addBtnW, addBtnY + addBtnH,
                canAdd ? (addHover ? 0xFF2E4868 : 0xFF1C2C40) : 0xFF161820);
        guiGraphics.renderOutline(addBtnX, addBtnY, addBtnW, addBtnH,
                canAdd ? (addHover ? 0xFF00E5FF : 0xFF2A4868) : 0xFF222530);
        guiGraphics.drawCenteredString(font,
                canAdd ? "§a+ Add Output" : "§8Max " + maxOutputs + " Outputs",
                addBtnX + addBtnW / 2, addBtnY + 5,
                canAdd ? 0xFF00FF88 : 0xFF666677);

        // ── Done button ────────────────────────────
        int doneBtnX = menuX + menuW - 64;
        int doneBtnY = menuY + menuH - 24;
        int doneBtnW = 58;
        int doneBtnH = 18;
        boolean doneHover = mouseX >= doneBtnX && mouseX < doneBtnX + doneBtnW
                && mouseY >= doneBtnY && mouseY < doneBtnY + doneBtnH;
        guiGraphics.fill(doneBtnX, doneBtnY, doneBtnX + doneBtnW, doneBtnY + doneBtnH,
                doneHover ? 0xFF285538 : 0xFF1A3824);
        guiGraphics.renderOutline(doneBtnX, doneBtnY, doneBtnW, doneBtnH,
                doneHover ? 0xFF00FF88 : 0xFF28603A);
        guiGraphics.drawCenteredString(font, "§a✔ Done",
                doneBtnX + doneBtnW / 2, doneBtnY + 5, 0xFF00FF88);

        guiGraphics.pose().popPose();
    }
}
