/*
 * Immutable snapshot of what a recipe handler needs to draw its studio panel: graphics and font,
 * mouse and partial tick, layout origins and sizes, and grid stacks. It also carries two input and
 * two output fluids with amounts, the output stack and count, and optionally a fan processing
 * type, raw grid strings and the current outputs. Four constructors chain into the last one, so
 * the shorter forms fill defaults for the trailing values.
 */
package com.vallelia.modules.api;

public class StudioRenderContext {
    public final net.minecraft.client.gui.GuiGraphics guiGraphics;
    public final net.minecraft.client.gui.Font font;
    public final int mouseX;
    public final int mouseY;
    public final float partialTick;
    public final int studioX;
    public final int topPos;
    public final int studioWidth;
    public final int imageHeight;
    public final int cardX;
    public final int cardY;
    /**
     * Stored as given, with no copy or null check, so a handler sees the caller's live array.
     */
    public final net.minecraft.world.item.ItemStack[] gridSlots;
    public final String fluidId;
    public final int fluidAmount;
    public final String fluid2Id;
    public final int fluid2Amount;
    public final String outputFluidId;
    public final int outputFluidAmount;
    public final String outputFluid2Id;
    public final int outputFluid2Amount;
    public final net.minecraft.world.item.ItemStack outputSlot;
    public final int outputCount;
    /**
     * Holds "none" when built through the first constructor. Otherwise it holds whatever the
     * caller passed, null included.
     */
    public final String fanProcessingType;
    /**
     * Never null: a missing array becomes nine null entries. A handler can read indexes 0 to 8 but
     * must check each entry.
     */
    public final String[] gridRawStrings;
    /**
     * Never null either, but the fallback is an immutable empty list, so handlers should only read
     * it.
     */
    public final java.util.List<com.vallelia.data.RecipeOutput> currentOutputs;

    /**
     * Defaults the fan type to "none", the raw grid to nine nulls and the outputs to an empty
     * list.
     */
    public StudioRenderContext(net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.client.gui.Font font, int mouseX, int mouseY, float partialTick, int studioX, int topPos, int studioWidth, int imageHeight, int cardX, int cardY, net.minecraft.world.item.ItemStack[] gridSlots, String fluidId, int fluidAmount, String fluid2Id, int fluid2Amount, String outputFluidId, int outputFluidAmount, String outputFluid2Id, int outputFluid2Amount, net.minecraft.world.item.ItemStack outputSlot, int outputCount) {
        this(guiGraphics, font, mouseX, mouseY, partialTick, studioX, topPos, studioWidth, imageHeight, cardX, cardY,
             gridSlots, fluidId, fluidAmount, fluid2Id, fluid2Amount, outputFluidId, outputFluidAmount, outputFluid2Id, outputFluid2Amount,
             outputSlot, outputCount, "none", new String[9], java.util.Collections.emptyList());
    }

    /**
     * Keeps the caller's fan type and defaults only the raw grid and the outputs.
     */
    public StudioRenderContext(net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.client.gui.Font font, int mouseX, int mouseY, float partialTick, int studioX, int topPos, int studioWidth, int imageHeight, int cardX, int cardY, net.minecraft.world.item.ItemStack[] gridSlots, String fluidId, int fluidAmount, String fluid2Id, int fluid2Amount, String outputFluidId, int outputFluidAmount, String outputFluid2Id, int outputFluid2Amount, net.minecraft.world.item.ItemStack outputSlot, int outputCount, String fanProcessingType) {
        this(guiGraphics, font, mouseX, mouseY, partialTick, studioX, topPos, studioWidth, imageHeight, cardX, cardY,
             gridSlots, fluidId, fluidAmount, fluid2Id, fluid2Amount, outputFluidId, outputFluidAmount, outputFluid2Id, outputFluid2Amount,
             outputSlot, outputCount, fanProcessingType, new String[9], java.util.Collections.emptyList());
    }

    /**
     * Defaults only the outputs. A null grid array is still replaced by the full constructor.
     */
    public StudioRenderContext(net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.client.gui.Font font, int mouseX, int mouseY, float partialTick, int studioX, int topPos, int studioWidth, int imageHeight, int cardX, int cardY, net.minecraft.world.item.ItemStack[] gridSlots, String fluidId, int fluidAmount, String fluid2Id, int fluid2Amount, String outputFluidId, int outputFluidAmount, String outputFluid2Id, int outputFluid2Amount, net.minecraft.world.item.ItemStack outputSlot, int outputCount, String fanProcessingType, String[] gridRawStrings) {
        this(guiGraphics, font, mouseX, mouseY, partialTick, studioX, topPos, studioWidth, imageHeight, cardX, cardY,
             gridSlots, fluidId, fluidAmount, fluid2Id, fluid2Amount, outputFluidId, outputFluidAmount, outputFluid2Id, outputFluid2Amount,
             outputSlot, outputCount, fanProcessingType, gridRawStrings, java.util.Collections.emptyList());
    }

    public StudioRenderContext(net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.client.gui.Font font, int mouseX, int mouseY, float partialTick, int studioX, int topPos, int studioWidth, int imageHeight, int cardX, int cardY, net.minecraft.world.item.ItemStack[] gridSlots, String fluidId, int fluidAmount, String fluid2Id, int fluid2Amount, String outputFluidId, int outputFluidAmount, String outputFluid2Id, int outputFluid2Amount, net.minecraft.world.item.ItemStack outputSlot, int outputCount, String fanProcessingType, String[] gridRawStrings, java.util.List<com.vallelia.data.RecipeOutput> currentOutputs) {
        // Every field except the raw grid and the outputs is stored unchecked, so fluid ids and
        // stacks may be null if the caller passes null.
        this.guiGraphics = guiGraphics;
        this.font = font;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.partialTick = partialTick;
        this.studioX = studioX;
        this.topPos = topPos;
        this.studioWidth = studioWidth;
        this.imageHeight = imageHeight;
        this.cardX = cardX;
        this.cardY = cardY;
        this.gridSlots = gridSlots;
        this.fluidId = fluidId;
        this.fluidAmount = fluidAmount;
        this.fluid2Id = fluid2Id;
        this.fluid2Amount = fluid2Amount;
        this.outputFluidId = outputFluidId;
        this.outputFluidAmount = outputFluidAmount;
        this.outputFluid2Id = outputFluid2Id;
        this.outputFluid2Amount = outputFluid2Amount;
        this.outputSlot = outputSlot;
        this.outputCount = outputCount;
        this.fanProcessingType = fanProcessingType;
        this.gridRawStrings = gridRawStrings != null ? gridRawStrings : new String[9];
        this.currentOutputs = currentOutputs != null ? currentOutputs : java.util.Collections.emptyList();
    }
}
