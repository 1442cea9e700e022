package com.vallelia.client.screen;

import com.vallelia.modules.api.TankType;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {
    private EditBox searchBox;
    private EditBox recipeIdBox;
    private EditBox countBox;
    private EditBox cookTimeBox;
    private EditBox xpBox;
    private EditBox loopsBox;
    private EditBox chanceBox;
    private EditBox energyBox; 
    private EditBox maxChargeRateBox;
    // Multi-Fluid boxes
    private EditBox fluidAmountBox;
    private EditBox fluid2AmountBox;
    private EditBox outputFluidAmountBox;
    private EditBox outputFluid2AmountBox;
    
    private EditBox typeSearchBox;
    private EditBox inputCountBox; 
    private EditBox secondaryCountBox; 

    private void renderTankTooltip(GuiGraphics guiGraphics, String fId, int amount, String label, TankType type, int mouseX, int mouseY) {
        String unit = type != null ? type.getUnit() : "mb";
        String typeName = type != null ? type.getLabel().toLowerCase() : "fluid";
        if (fId != null && !fId.isEmpty()) {
            guiGraphics.renderComponentTooltip(this.font, List.of(
                Component.literal("§b" + label + ": §f" + fId),
                Component.literal("§eAmount: §f" + amount + " " + unit),
                Component.literal("§8[Drag " + typeName + " from JEI | Right Click: Clear]")
            ), mouseX, mouseY);
        } else {
            guiGraphics.renderComponentTooltip(this.font, List.of(
                Component.literal("§b" + label + " (Empty)"),
                Component.literal("\u00a77Drag " + typeName + " here from JEI (Max 1000 " + unit + ").")
            ), mouseX, mouseY);
        }
    }

    private void renderFluidTooltip(GuiGraphics guiGraphics, String fId, int amount, String label, int mouseX, int mouseY) {
        renderTankTooltip(guiGraphics, fId, amount, label, TankType.FLUID, mouseX, mouseY);
    }

    private boolean isClickInsideAnyEditBox(double mouseX, double mouseY) {
        if (isClickInsideEditBox(searchBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(typeSearchBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(recipeIdBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(countBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(inputCountBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(secondaryCountBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(chanceBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(cookTimeBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(xpBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(energyBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(maxChargeRateBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(loopsBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(fluidAmountBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(fluid2AmountBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(outputFluidAmountBox, mouseX, mouseY)) return true;
        if (isClickInsideEditBox(outputFluid2AmountBox, mouseX, mouseY)) return true;
        return false;
    }

    private boolean isClickInsideEditBox(EditBox box, double mouseX, double mouseY) {
        if (box == null || !box.visible) return false;
        return mouseX >= box.getX() && mouseX < box.getX() + box.getWidth() &&
               mouseY >= box.getY() && mouseY < box.getY() + box.getHeight();
    }
}
