package com.vallelia.client.screen;
import com.vallelia.data.RecipeOutput;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    private final List<com.vallelia.data.EditorRecipeModel> stonecutterRecipesForInput = new ArrayList<>();
    private int listWidth = 115;
    private int studioWidth = 215;

    private EditBox recipeIdBox;
    private EditBox countBox;
    private EditBox fluidAmountBox;
    private EditBox fluid2AmountBox;
    private EditBox outputFluidAmountBox;
    private EditBox outputFluid2AmountBox;
    private EditBox inputCountBox;
    private EditBox secondaryCountBox;

    private final List<RecipeOutput> currentOutputs = new ArrayList<>();

    private String recipeType = "crafting";
    private final ItemStack[] gridSlots = new ItemStack[9];
    private ItemStack outputSlot = ItemStack.EMPTY;

    private int outputCount = 1;

    // Input and output fluid (or chemical) selections
    private String fluidId = "";
    private int fluidAmount = 1000;
    private String fluid2Id = "";
    private int fluid2Amount = 1000;
    private String outputFluidId = "";
    private int outputFluidAmount = 1000;
    private String outputFluid2Id = "";
    private int outputFluid2Amount = 1000;

    private boolean isMouseOverWidget(AbstractWidget w, double mouseX, double mouseY) {
        return w != null && w.visible && mouseX >= w.getX() && mouseX < w.getX() + w.getWidth() && mouseY >= w.getY() && mouseY < w.getY() + w.getHeight();
    }

    private ItemStack getItemStackFromId(String itemId, int count) {
        if (itemId == null || itemId.trim().isEmpty()) return ItemStack.EMPTY;
        String clean = itemId.trim();
        if (clean.startsWith("#")) clean = clean.substring(1);
        if (clean.contains("x ")) {
            String[] p = clean.split("x ", 2);
            clean = p[1].trim();
        }
        if (clean.contains("%")) clean = clean.substring(0, clean.indexOf('%')).trim();
        try {
            ResourceLocation rl = ResourceLocation.tryParse(clean);
            if (rl != null) {
                Item item = BuiltInRegistries.ITEM.get(rl);
                if (item != null && item != Items.AIR) {
                    return new ItemStack(item, Math.max(1, count));
                }
            }
        } catch (Exception ignored) {}
        return ItemStack.EMPTY;
    }

    public int getLeftPos() { return this.leftPos; }
    public int getTopPos() { return this.topPos; }
    public int getImageWidth() { return this.imageWidth; }
    public int getImageHeight() { return this.imageHeight; }
    public int getStudioLeft() { return leftPos + listWidth + 4; }
    public int getStudioWidth() { return studioWidth; }
    public String getRecipeType() { return recipeType; }
    public boolean isCraftingMode() { return isCraftingType(recipeType); }

    public void setGridSlot(int index, ItemStack stack) {
        if (index >= 0 && index < 9) {
            int count = (stack != null && stack.getCount() > 0) ? stack.getCount() : 1;
            if (index == 0 && inputCountBox != null && inputCountBox.visible) {
                if (recipeType != null && recipeType.contains("combining") && count == 1) {
                    try { count = Integer.parseInt(inputCountBox.getValue().trim()); } catch (Exception ignored) {}
                } else {
                    inputCountBox.setValue(String.valueOf(count));
                }
            } else if (index == 1 && secondaryCountBox != null && secondaryCountBox.visible) {
                if (count == 1) {
                    try { count = Integer.parseInt(secondaryCountBox.getValue().trim()); } catch (Exception ignored) {}
                } else {
                    secondaryCountBox.setValue(String.valueOf(count));
                }
            }
            gridSlots[index] = stack != null ? stack.copyWithCount(count) : ItemStack.EMPTY;
            if ("stonecutting".equalsIgnoreCase(this.recipeType) && index == 0) {
                updateStonecutterCatalog();
            }
        }
    }


    public void setFluidDirectly(net.neoforged.neoforge.fluids.FluidStack stack) {
        if (stack == null || stack.isEmpty()) return;
        String fId = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString();
        this.fluidId = fId;
        int amt = Math.min(1000, stack.getAmount());
        if (amt > 0) {
            this.fluidAmount = amt;
            if (this.fluidAmountBox != null) {
                this.fluidAmountBox.setValue(String.valueOf(this.fluidAmount));
            }
        }
        showStatus(net.minecraft.network.chat.Component.literal("Input Fluid 1: '" + this.fluidId + "' selected!"), 0xFF3399FF);
    }

    public void setFluid2Directly(net.neoforged.neoforge.fluids.FluidStack stack) {
        if (stack == null || stack.isEmpty()) return;
        String fId = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString();
        this.fluid2Id = fId;
        int amt = Math.min(1000, stack.getAmount());
        if (amt > 0) {
            this.fluid2Amount = amt;
            if (this.fluid2AmountBox != null) {
                this.fluid2AmountBox.setValue(String.valueOf(this.fluid2Amount));
            }
        }
        showStatus(net.minecraft.network.chat.Component.literal("Input Fluid 2: '" + this.fluid2Id + "' selected!"), 0xFF3399FF);
    }

    public void setOutputFluidDirectly(net.neoforged.neoforge.fluids.FluidStack stack) {
        if (stack == null || stack.isEmpty()) return;
        String fId = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString();
        this.outputFluidId = fId;
        int amt = Math.min(1000, stack.getAmount());
        if (amt > 0) {
            this.outputFluidAmount = amt;
            if (this.outputFluidAmountBox != null) {
                this.outputFluidAmountBox.setValue(String.valueOf(this.outputFluidAmount));
            }
        }
        showStatus(net.minecraft.network.chat.Component.literal("Output Fluid 1: '" + this.outputFluidId + "' selected!"), 0xFF00FF88);
    }

    public void setOutputFluid2Directly(net.neoforged.neoforge.fluids.FluidStack stack) {
        if (stack == null || stack.isEmpty()) return;
        String fId = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString();
        this.outputFluid2Id = fId;
        int amt = Math.min(1000, stack.getAmount());
        if (amt > 0) {
            this.outputFluid2Amount = amt;
            if (this.outputFluid2AmountBox != null) {
                this.outputFluid2AmountBox.setValue(String.valueOf(this.outputFluid2Amount));
            }
        }
        showStatus(net.minecraft.network.chat.Component.literal("Output Fluid 2: '" + this.outputFluid2Id + "' selected!"), 0xFF00FF88);
    }

    public void setOutputSlot(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        if ("stonecutting".equalsIgnoreCase(recipeType)) {
            String currentId = recipeIdBox != null ? recipeIdBox.getValue().trim() : "";
            for (int i = 0; i < stonecutterRecipesForInput.size(); i++) {
                com.vallelia.data.EditorRecipeModel r = stonecutterRecipesForInput.get(i);
                if (r.getId().equalsIgnoreCase(currentId)) {
                    setStonecutterCutOutput(i, stack);
                    return;
                }
            }
            if (!gridSlots[0].isEmpty()) {
                addNewStonecutterCut(stack);
                return;
            }
        }
        this.outputSlot = stack.copyWithCount(this.outputCount > 0 ? this.outputCount : 1);
        showStatus(Component.literal("Output set to " + stack.getHoverName().getString()), 0xFF00FF88);
    }

    public ItemStack getOutputSlotItem() { return outputSlot; }

    public void setOutputSlotItem(ItemStack stack) {
        if (stack != null && !stack.isEmpty()) {
            int cnt = stack.getCount() > 0 ? stack.getCount() : (outputCount > 0 ? outputCount : 1);
            this.outputCount = cnt;
            this.outputSlot = stack.copyWithCount(cnt);
            if (countBox != null) {
                countBox.setValue(String.valueOf(cnt));
            }
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            if (currentOutputs.isEmpty()) {
                currentOutputs.add(new RecipeOutput(id, cnt, 1.0f));
            } else {
                currentOutputs.get(0).setItem(id);
                currentOutputs.get(0).setCount(cnt);
            }
        } else {
            this.outputSlot = ItemStack.EMPTY;
            this.outputCount = 1;
            if (countBox != null) {
                countBox.setValue("1");
            }
            if (!currentOutputs.isEmpty()) {
                currentOutputs.get(0).setItem("");
                currentOutputs.get(0).setCount(1);
            }
        }
    }


    public int getOutputCount() { return outputCount; }

    public static boolean isFluidContainer(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (stack.getItem() instanceof BucketItem) return true;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (id.endsWith("_bucket") || id.equals("minecraft:bucket") || id.contains("bucket")) return true;
        if (id.contains("potion") || id.contains("bottle")) return true;
        return !getFluidIdFromStack(stack).isEmpty();
    }

    public static Fluid getFluidFromBucket(BucketItem bucket) {
        if (bucket == null) return Fluids.EMPTY;
        try {
            Fluid f = bucket.content;
            if (f != null && f != Fluids.EMPTY) return f;
        } catch (Throwable ignored) {}
        // Fallback: probe common accessor names by reflection
        try {
            for (String name : java.util.List.of("getFluid", "getContent", "fluid", "getFluidType")) {
                try {
                    java.lang.reflect.Method m = bucket.getClass().getMethod(name);
                    m.setAccessible(true);
                    Object res = m.invoke(bucket);
                    if (res instanceof Fluid fluid && fluid != Fluids.EMPTY) return fluid;
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
        return Fluids.EMPTY;
    }

    public static String getFluidIdFromStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "";
        if (stack.getItem() instanceof BucketItem bucket) {
            Fluid f = getFluidFromBucket(bucket);
            if (f != null && f != Fluids.EMPTY) {
                return BuiltInRegistries.FLUID.getKey(f).toString();
            }
        }
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (id.endsWith("_bucket")) {
            return id.substring(0, id.length() - 7);
        }
        if (id.equals("minecraft:potion") || id.equals("minecraft:splash_potion") || id.equals("minecraft:lingering_potion")) {
            return "create:potion";
        }
        if (id.equals("minecraft:milk_bucket")) return "minecraft:milk";
        if (id.equals("minecraft:water_bucket")) return "minecraft:water";
        if (id.equals("minecraft:lava_bucket")) return "minecraft:lava";
        return "";
    }

    public void setFluidFromStack(ItemStack stack) {
        if (stack.isEmpty()) return;
        String fId = getFluidIdFromStack(stack);
        if (!fId.isEmpty()) {
            this.fluidId = fId;
            showStatus(Component.literal("Input Fluid 1: '" + this.fluidId + "' set!"), 0xFF3399FF);
        }
    }

    public void setFluid2FromStack(ItemStack stack) {
        if (stack.isEmpty()) return;
        String fId = getFluidIdFromStack(stack);
        if (!fId.isEmpty()) {
            this.fluid2Id = fId;
            showStatus(Component.literal("Input Fluid 2: '" + this.fluid2Id + "' set!"), 0xFF3399FF);
        }
    }

    public void setOutputFluidFromStack(ItemStack stack) {
        if (stack.isEmpty()) return;
        String fId = getFluidIdFromStack(stack);
        if (!fId.isEmpty()) {
            this.outputFluidId = fId;
            showStatus(Component.literal("Output Fluid: '" + this.outputFluidId + "' set!"), 0xFF00FF88);
        }
    }

    public void setOutputFluid2FromStack(ItemStack stack) {
        if (stack.isEmpty()) return;
        String fId = getFluidIdFromStack(stack);
        if (!fId.isEmpty()) {
            this.outputFluid2Id = fId;
            showStatus(Component.literal("Output Fluid 2: '" + this.outputFluid2Id + "' set!"), 0xFF00FF88);
        }
    }

    public void setChemicalDirectly(int slotIdx, String chemId, int amount, com.vallelia.modules.api.TankType type) {
        if (chemId == null || chemId.isEmpty()) return;
        String label = type != null ? type.getLabel() : "Chemical";
        if (slotIdx == 0) {
            this.fluidId = chemId;
            if (amount > 0) {
                this.fluidAmount = amount;
                if (this.fluidAmountBox != null) this.fluidAmountBox.setValue(String.valueOf(this.fluidAmount));
            }
            showStatus(Component.literal(label + " Input 1: '" + this.fluidId + "' selected!"), 0xFF00FFCC);
        } else {
            this.fluid2Id = chemId;
            if (amount > 0) {
                this.fluid2Amount = amount;
                if (this.fluid2AmountBox != null) this.fluid2AmountBox.setValue(String.valueOf(this.fluid2Amount));
            }
            showStatus(Component.literal(label + " Input 2: '" + this.fluid2Id + "' selected!"), 0xFF00FFCC);
        }
    }

    public void setOutputChemicalDirectly(int slotIdx, String chemId, int amount, com.vallelia.modules.api.TankType type) {
        if (chemId == null || chemId.isEmpty()) return;
        String label = type != null ? type.getLabel() : "Chemical";
        if (slotIdx == 0) {
            this.outputFluidId = chemId;
            if (amount > 0) {
                this.outputFluidAmount = amount;
                if (this.outputFluidAmountBox != null) this.outputFluidAmountBox.setValue(String.valueOf(this.outputFluidAmount));
            }
            showStatus(Component.literal(label + " Output 1: '" + this.outputFluidId + "' selected!"), 0xFF00FF88);
        } else {
            this.outputFluid2Id = chemId;
            if (amount > 0) {
                this.outputFluid2Amount = amount;
                if (this.outputFluid2AmountBox != null) this.outputFluid2AmountBox.setValue(String.valueOf(this.outputFluid2Amount));
            }
            showStatus(Component.literal(label + " Output 2: '" + this.outputFluid2Id + "' selected!"), 0xFF00FF88);
        }
    }

    public static Component getFluidDisplayName(String fluidId) {
        if (fluidId == null || fluidId.trim().isEmpty()) return Component.literal("Empty");
        try {
            if (fluidId.startsWith("potion:")) {
                String potId = fluidId.substring(7);
                ResourceLocation pLoc = ResourceLocation.tryParse(potId);
                if (pLoc != null && BuiltInRegistries.POTION.containsKey(pLoc)) {
                    Potion pot = BuiltInRegistries.POTION.get(pLoc);
                    var holder = BuiltInRegistries.POTION.wrapAsHolder(pot);
                    return net.minecraft.world.item.alchemy.PotionContents.createItemStack(Items.POTION, holder).getHoverName();
                }
                return Component.literal("Potion (" + potId + ")");
            }

            ResourceLocation loc = ResourceLocation.tryParse(fluidId);
            if (loc != null) {
                Fluid fluid = BuiltInRegistries.FLUID.get(loc);
                if (fluid != null && fluid != Fluids.EMPTY) {
                    return Component.empty().append(fluid.getFluidType().getDescription(new net.neoforged.neoforge.fluids.FluidStack(fluid, 1000)));
                }
                if (BuiltInRegistries.ITEM.containsKey(loc)) {
                    Item item = BuiltInRegistries.ITEM.get(loc);
                    return item.getDescription();
                }
            }
        } catch (Exception ignored) {}
        return Component.literal(fluidId);
    }

}
