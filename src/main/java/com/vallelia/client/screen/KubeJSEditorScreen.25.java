package com.vallelia.client.screen;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    // Sequence assembly scroll
    private int sequenceScrollOffset = 0;

    // Accessors
    public int getSequenceStepCount() { return sequenceSteps.size(); }
    public int getSequenceScrollOffset() { return sequenceScrollOffset; }

    public ItemStack getGridSlot(int idx) {
        if (idx < 0 || idx >= gridSlots.length || gridSlots[idx] == null) {
            return ItemStack.EMPTY;
        }
        return gridSlots[idx];
    }

    public ItemStack getOutputSlot() {
        return outputSlot != null ? outputSlot : ItemStack.EMPTY;
    }

    // ---- Ingredient slots and output ----
    private final ItemStack[] gridSlots = new ItemStack[9];
    private ItemStack outputSlot = ItemStack.EMPTY;

    // Output chance of the primary output (default 100%).
    private float outputChance = 1.0f;

    // ---- Processing parameters ----
    private int cookingTime = 100;      // ticks
    private float experience = 0.1f;    // XP per recipe
    private String heatRequirement = "none";
    private int energy = 8000;
    private int maxChargeRate = 400;

    // ---- Fluid inputs/output (recipe source) ----
    private String fluidId = "";
    private int fluidAmount = 1000;
    private String fluid2Id = "";
    private int fluid2Amount = 1000;

    private String outputFluidId = "";
    private int outputFluidAmount = 1000;
    private String outputFluid2Id = "";
    private int outputFluid2Amount = 1000;

    // Loop count
    private int loops = 5;


    // ---- Create sequence assembly steps ----
    // Each step is stored as "type:value", e.g. "spout:fluidId:amount"
    private final java.util.List<String> sequenceSteps = new java.util.ArrayList<>();

    /** Renders the fluid texture or tint directly into a slot */
    private void renderFluidInSlot(GuiGraphics guiGraphics, int x, int y, int width, int height, String fluidId) {
        if (fluidId == null || fluidId.trim().isEmpty()) return;

        try {
            // Potions: tinted potion texture, falling back to water
            if (fluidId.startsWith("potion:")) {
                String potId = fluidId.substring(7);
                ResourceLocation pLoc = ResourceLocation.tryParse(potId);
                int potColor = 0xFFF82423; // default tint

                if (pLoc != null && BuiltInRegistries.POTION.containsKey(pLoc)) {
                    Potion pot = BuiltInRegistries.POTION.get(pLoc);
                    Holder<Potion> holder = BuiltInRegistries.POTION.wrapAsHolder(pot);
                    potColor = PotionContents.getColor(holder);
                }

                // Split the ARGB color; treat zero alpha as opaque
                float a = ((potColor >> 24) & 0xFF) / 255.0f;
                if (a <= 0) a = 1.0f;
                float r = ((potColor >> 16) & 0xFF) / 255.0f;
                float g = ((potColor >> 8) & 0xFF) / 255.0f;
                float b = (potColor & 0xFF) / 255.0f;

                ResourceLocation texLoc = ResourceLocation.tryParse("create:fluid/potion_still");
                TextureAtlasSprite sprite = null;
                try {
                    if (texLoc != null) sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(texLoc);
                } catch (Exception ignored) {}

                if (sprite == null) {
                    sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(ResourceLocation.parse("minecraft:block/water_still"));
                }

                guiGraphics.blit(x, y, 0, width, height, sprite, r, g, b, a);
                return;
            }

            // Registered fluids: use their client texture and tint
            ResourceLocation loc = ResourceLocation.tryParse(fluidId);
            if (loc != null) {
                Fluid fluid = BuiltInRegistries.FLUID.get(loc);

                if (fluid != null && fluid != Fluids.EMPTY) {
                    FluidStack stack = new FluidStack(fluid, 1000);
                    IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid);

                    ResourceLocation still = ext.getStillTexture(stack);
                    if (still == null) still = ext.getFlowingTexture(stack);

                    if (still != null) {
                        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(still);
                        int color = ext.getTintColor(stack);
                        float a = ((color >> 24) & 0xFF) / 255.0f;
                        if (a <= 0) a = 1.0f;
                        float r = ((color >> 16) & 0xFF) / 255.0f;
                        float g = ((color >> 8) & 0xFF) / 255.0f;
                        float b = (color & 0xFF) / 255.0f;

                        guiGraphics.blit(x, y, 0, width, height, sprite, r, g, b, a);
                        return;
                    }
                }

                // Items: buckets show their contained fluid, others are drawn as items
                if (BuiltInRegistries.ITEM.containsKey(loc)) {
                    Item item = BuiltInRegistries.ITEM.get(loc);

                    if (item instanceof BucketItem bucket) {
                        Fluid bFluid = getFluidFromBucket(bucket);
                        if (bFluid != null && bFluid != Fluids.EMPTY) {
                            FluidStack stack = new FluidStack(bFluid, 1000);
                            IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(bFluid);
                            ResourceLocation still = ext.getStillTexture(stack);
                            if (still == null) still = ext.getFlowingTexture(stack);

                            if (still != null) {
                                TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(still);
                                int color = ext.getTintColor(stack);
                                float a = ((color >> 24) & 0xFF) / 255.0f;
                                if (a <= 0) a = 1.0f;
                                float r = ((color >> 16) & 0xFF) / 255.0f;
                                float g = ((color >> 8) & 0xFF) / 255.0f;
                                float b = (color & 0xFF) / 255.0f;
                                guiGraphics.blit(x, y, 0, width, height, sprite, r, g, b, a);
                                return;
                            }
                        }
                    }

                    guiGraphics.renderItem(new ItemStack(item), x, y);
                    return;
                }
            }

        } catch (Exception ignored) {}

        // Fallback: water texture tinted by a color guessed from the id
        try {
            TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(ResourceLocation.parse("minecraft:block/water_still"));
            int col = getFluidColorFromName(fluidId);
            float r = ((col >> 16) & 0xFF) / 255.0f;
            float g = ((col >> 8) & 0xFF) / 255.0f;
            float b = (col & 0xFF) / 255.0f;
            guiGraphics.blit(x, y, 0, width, height, sprite, r, g, b, 1.0f);
        } catch (Exception e2) {
            guiGraphics.fill(x, y, x + width, y + height, getFluidColorFromName(fluidId));
        }
    }

    /** Picks a tint color from keywords in the fluid id */
    private int getFluidColorFromName(String fluidId) {
        String lower = fluidId.toLowerCase();
        if (lower.contains("water")) return 0xFF3388EE;
        if (lower.contains("lava")) return 0xFFFF6600;
        if (lower.contains("milk")) return 0xFFEEEEEE;
        if (lower.contains("honey")) return 0xFFFFB300;
        if (lower.contains("chocolate")) return 0xFF5C3317;
        if (lower.contains("tea")) return 0xFF66AA44;
        if (lower.contains("oil") || lower.contains("crude")) return 0xFF222222;
        if (lower.contains("fuel") || lower.contains("diesel")) return 0xFFFFCC00;
        if (lower.contains("cryo") || lower.contains("ice") || lower.contains("frost")) return 0xFF66DDFF;
        if (lower.contains("blood") || lower.contains("crimson") || lower.contains("red")) return 0xFFCC2222;
        if (lower.contains("potion") || lower.contains("pink") || lower.contains("magenta")) return 0xFFEE44AA;
        if (lower.contains("slime") || lower.contains("acid") || lower.contains("poison")) return 0xFF55DD33;
        if (lower.contains("experience") || lower.contains("xp")) return 0xFF88FF22;

        // Deterministic fallback color for unknown ids
        int hash = Math.abs(fluidId.hashCode());
        int r = 80 + (hash % 150);
        int g = 80 + ((hash / 150) % 150);
        int b = 80 + ((hash / 22500) % 150);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Sets the item at stepIndex, keeping the existing step type,
     * then syncs the step items.
     */
    public void setSequenceStepItem(int stepIndex, ItemStack stack) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return;
        String step = sequenceSteps.get(stepIndex);

        // Keep the step type (parts[0]), replace the item
        String[] parts = step.split(":", 2);
        String itemId = stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        sequenceSteps.set(stepIndex, parts[0] + ":" + itemId);
        syncSequenceStepItems();
    }

    /**
     * Returns only the fluid part of a spout/filling step (without amount).
     * Handles both formats:
     *   With amount:    "spout:fluidId:amount"
     *   Without amount: "spout:fluidId"
     * Note: IDs may contain colons (e.g. "create:honey"), so scan from the right.
     */
    public String getSequenceStepFluid(int stepIndex) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return "";
        String step = sequenceSteps.get(stepIndex);
        if (!step.startsWith("spout:") && !step.startsWith("filling:")) return "";
        String remaining = step.substring(step.indexOf(':') + 1);
        // Look for a numeric ":amount" suffix after the last ":"
        int lastColon = remaining.lastIndexOf(':');
        if (lastColon != -1) {
            try {
                Integer.parseInt(remaining.substring(lastColon + 1));
                return remaining.substring(0, lastColon); // has valid amount suffix
            } catch (NumberFormatException ignored) {}
        }
        return remaining; // no amount suffix
    }

    /** Returns the fluid amount in mB for a spout/filling step (default 1000 = full bucket) */
    public int getSequenceStepAmount(int stepIndex) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return 1000;
        String step = sequenceSteps.get(stepIndex);
        if (!step.startsWith("spout:") && !step.startsWith("filling:")) return 1000;
        String remaining = step.substring(step.indexOf(':') + 1);
        int lastColon = remaining.lastIndexOf(':');
        if (lastColon != -1) {
            try {
                int amt = Integer.parseInt(remaining.substring(lastColon + 1));
                return Mth.clamp(amt, 1, 1000);
            } catch (NumberFormatException ignored) {}
        }
        return 1000; // no amount suffix → full bucket default
    }

    /**
     * Sets the fluid amount in mB (1-1000) for an existing spout/filling step
     * without changing the fluid type.
     */
    public void setSequenceStepAmount(int stepIndex, int amount) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return;
        String existingFluid = getSequenceStepFluid(stepIndex);
        if (existingFluid.isEmpty()) existingFluid = "minecraft:water"; // fallback
        int clamped = Mth.clamp(amount, 1, 1000);
        sequenceSteps.set(stepIndex, "spout:" + existingFluid + ":" + clamped);
        syncSequenceStepItems();
    }

    /**
     * Sets the fluid and amount together for a spout/filling step.
     */
    public void setSequenceStepFluidWithAmount(int stepIndex, String fluidId, int amount) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return;
        if (fluidId.endsWith("_bucket")) fluidId = fluidId.substring(0, fluidId.length() - 7);
        int clamped = Mth.clamp(amount, 1, 1000);
        sequenceSteps.set(stepIndex, "spout:" + fluidId + ":" + clamped);
        syncSequenceStepItems();
    }

    /**
     * Updates the fluid for a spout/filling step, preserving the amount.
     * Step is stored as "spout:fluidId:amount" — amount separated by colon.
     */
    public void setSequenceStepFluid(int stepIndex, String fluidId) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return;
        int currentAmount = getSequenceStepAmount(stepIndex);
        if (currentAmount <= 0) currentAmount = 1000;
        if (fluidId.endsWith("_bucket")) fluidId = fluidId.substring(0, fluidId.length() - 7);
        sequenceSteps.set(stepIndex, "spout:" + fluidId + ":" + currentAmount);
        syncSequenceStepItems();
    }

    public String getFluidId() {
        return fluidId != null ? fluidId : "";
    }

    public int getFluidAmount() {
        return fluidAmount;
    }

    public String getFluid2Id() {
        return fluid2Id != null ? fluid2Id : "";
    }

    public int getFluid2Amount() {
        return fluid2Amount;
    }

    public String getOutputFluidId() {
        return outputFluidId != null ? outputFluidId : "";
    }

    public int getOutputFluidAmount() {
        return outputFluidAmount;
    }

    public String getOutputFluid2Id() {
        return outputFluid2Id != null ? outputFluid2Id : "";
    }

    public int getOutputFluid2Amount() {
        return outputFluid2Amount;
    }

    public String getHeatRequirement() {
        return heatRequirement != null ? heatRequirement : "none";
    }

    public int getCookingTime() {
        return cookingTime;
    }

    public float getExperience() {
        return experience;
    }

    public int getEnergy() {
        return energy;
    }

    public int getMaxChargeRate() {
        return maxChargeRate;
    }

    public int getLoops() {
        return loops;
    }

    public float getOutputChance() {
        return outputChance;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

}
