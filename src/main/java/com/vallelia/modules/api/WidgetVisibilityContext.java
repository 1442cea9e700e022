/*
 * Gathers the editor's tank amount boxes, three count selectors (each a minus button, a count box
 * and a plus button), the chance, cook time, XP and energy boxes, layout coordinates and the
 * current fluid and output content into one holder. Every field is public and final, so a context
 * is built once and then only read. Widgets are stored exactly as passed, while the content fields
 * are normalised in the constructor.
 */
package com.vallelia.modules.api;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.item.ItemStack;

/**
 * Contains all references to UI widgets that need visibility management,
 * plus layout and content info.
 *
 * <p>This is a data-only class. Null fluid ids become empty strings and a
 * null output slot becomes {@link ItemStack#EMPTY}.
 */
public class WidgetVisibilityContext {

    // Tank amount EditBoxes
    public final EditBox fluidAmountBox;
    public final EditBox fluid2AmountBox;
    public final EditBox outputFluidAmountBox;
    public final EditBox outputFluid2AmountBox;

    // Input 1 Count Selector
    public final Button countMinusButton;
    public final EditBox countBox;
    public final Button countPlusButton;

    // Input 2 Count Selector
    public final Button inputCountMinusButton;
    public final EditBox inputCountBox;
    public final Button inputCountPlusButton;

    // Secondary Input Count Selector
    public final Button secondaryCountMinusButton;
    public final EditBox secondaryCountBox;
    public final Button secondaryCountPlusButton;

    // Optional parameters
    public final EditBox chanceBox;
    public final EditBox cookTimeBox;
    public final EditBox xpBox;
    public final EditBox energyBox;

    // Layout & Content info
    public final int studioX, topPos, cardX, cardY;
    public final String fluidId;
    public final String outputFluidId;
    public final ItemStack outputSlot;

    /**
     * Takes twenty-four positional arguments, many of the same type (EditBox or Button), so
     * swapping two of them still compiles and silently mixes up widgets. Callers must follow the
     * parameter order exactly.
     */
    public WidgetVisibilityContext(
            EditBox fluidAmountBox, EditBox fluid2AmountBox,
            EditBox outputFluidAmountBox, EditBox outputFluid2AmountBox,
            Button countMinusButton, EditBox countBox, Button countPlusButton,
            Button inputCountMinusButton, EditBox inputCountBox, Button inputCountPlusButton,
            Button secondaryCountMinusButton, EditBox secondaryCountBox, Button secondaryCountPlusButton,
            EditBox chanceBox,
            EditBox cookTimeBox, EditBox xpBox, EditBox energyBox,
            int studioX, int topPos, int cardX, int cardY,
            String fluidId, String outputFluidId, ItemStack outputSlot) {
        
        // Widget references are kept as given with no null check, so a caller that omits a widget
        // leaves that field null and readers must test for it.
        this.fluidAmountBox = fluidAmountBox;
        this.fluid2AmountBox = fluid2AmountBox;
        this.outputFluidAmountBox = outputFluidAmountBox;
        this.outputFluid2AmountBox = outputFluid2AmountBox;
        
        this.countMinusButton = countMinusButton;
        this.countBox = countBox;
        this.countPlusButton = countPlusButton;
        this.inputCountMinusButton = inputCountMinusButton;
        this.inputCountBox = inputCountBox;
        this.inputCountPlusButton = inputCountPlusButton;
        this.secondaryCountMinusButton = secondaryCountMinusButton;
        this.secondaryCountBox = secondaryCountBox;
        this.secondaryCountPlusButton = secondaryCountPlusButton;
        
        this.chanceBox = chanceBox;
        this.cookTimeBox = cookTimeBox;
        this.xpBox = xpBox;
        this.energyBox = energyBox;
        // Layout values are copied as plain ints without any range check.
        this.studioX = studioX;
        this.topPos = topPos;
        this.cardX = cardX;
        this.cardY = cardY;
        // Because the constructor normalises nulls, readers can call fluidId.isEmpty() or
        // outputFluidId.isEmpty() directly. A null id and an empty id end up as the same value.
        this.fluidId = fluidId != null ? fluidId : "";
        this.outputFluidId = outputFluidId != null ? outputFluidId : "";
        // A null slot and an already empty stack both end up as ItemStack.EMPTY, so checking
        // outputSlot.isEmpty() is enough and no null test is needed.
        this.outputSlot = outputSlot != null ? outputSlot : ItemStack.EMPTY;
    }
}
