/*
 * Connects the editor screen to JEI so that ingredients dragged from JEI's lists can be dropped
 * onto the editor's slots. The plugin keeps the JEI runtime in a static field while JEI reports it
 * available. It registers a container handler that reports no reserved screen areas, and a ghost
 * ingredient handler that JEI asks for drop targets each time a drag starts. That handler checks
 * the salvage pool modal first, then the output modal, then the main editor, and the first that
 * applies decides the targets. Each target pairs a screen rectangle with an accept callback that
 * writes the dropped ingredient into screen or recipe-handler state.
 */
package com.vallelia.compat.jei;

import com.vallelia.client.screen.KubeJSEditorScreen;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.TankType;
import com.vallelia.modules.create.recipe.MechanicalCraftingHandler;
import com.vallelia.modules.farmersdelight.recipe.FarmersDelightCookingPotHandler;
import com.vallelia.modules.farmersdelight.recipe.FarmersDelightCuttingHandler;
import com.vallelia.modules.mekanism.util.MekanismChemicalHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * JEI integration for the KubeJS Recipe Editor.
 * <p>
 * Registers drag-and-drop ghost ingredient targets so users can drag items
 * from JEI's ingredient list directly into the editor's crafting grid,
 * and output slots.
 */
@JeiPlugin
public class KubeJSEditorJEIPlugin implements IModPlugin {

    /**
     * Unique id JEI uses to tell this plugin apart from others; it combines the vallelia namespace
     * with the jei_plugin path.
     */
    public static final ResourceLocation PLUGIN_UID =
            ResourceLocation.fromNamespaceAndPath("vallelia", "jei_plugin");

    /** Stored runtime reference; null while the JEI runtime is unavailable. */
    public static IJeiRuntime jeiRuntime = null;

    /**
     * JEI calls this to identify the plugin, and it returns the same constant on every call.
     */
    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    /**
     * Stores the runtime in the shared static field so other code can reach JEI once it has
     * loaded.
     */
    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        jeiRuntime = runtime;
    }

    /**
     * Clears the shared reference so no caller keeps using a runtime that JEI has torn down;
     * readers must handle null.
     */
    @Override
    public void onRuntimeUnavailable() {
        jeiRuntime = null;
    }

    /**
     * JEI calls this once during registration, and both handlers apply only to KubeJSEditorScreen
     * instances.
     */
    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Register the editor screen for JEI overlay awareness (exclusion zones)
        registration.addGuiContainerHandler(KubeJSEditorScreen.class, new IGuiContainerHandler<KubeJSEditorScreen>() {
            // Returning an empty list tells JEI that no part of the editor is reserved, so the
            // ingredient overlay may draw over any of it.
            @Override
            public List<Rect2i> getGuiExtraAreas(KubeJSEditorScreen screen) {
                // Return empty — we don't want JEI to avoid our GUI areas
                return Collections.emptyList();
            }
        });

        // Register ghost ingredient handler for item drag-and-drop
        registration.addGhostIngredientHandler(KubeJSEditorScreen.class, new IGhostIngredientHandler<KubeJSEditorScreen>() {
            // Builds the drop targets for one drag. Modal checks come first and return early, so
            // while a modal is open the editor slots beneath it never receive drops. The returned
            // list is empty when the ingredient type fits no branch.
            @Override
            public <I> List<Target<I>> getTargetsTyped(KubeJSEditorScreen screen,
                                                        ITypedIngredient<I> ingredient,
                                                        boolean doStart) {
                // Each branch appends to this one list, and every branch returns it, even when it
                // is empty.
                List<Target<I>> targets = new ArrayList<>();
                // The unwrapped ingredient picks the branch: ItemStack, FluidStack, or anything
                // the Mekanism helper recognises as a chemical.
                Object raw = ingredient.getIngredient();

                // ═══════════════════════════════════════════════════════════
                // Salvage Pool Modal targets
                // ═══════════════════════════════════════════════════════════
                if (screen.isShowingSalvagePoolModal()) {
                    // Only items fit the salvage pool slots, so fluids and chemicals dragged while
                    // this modal is open produce no targets at all.
                    if (raw instanceof ItemStack) {
                        int slots = screen.getSalvagePoolItemSlotCount();
                        for (int si = 0; si < slots; si++) {
                            final int slotIdx = si;
                            Rect2i area = screen.getSalvagePoolItemSlotArea(slotIdx);
                            // A slot whose width or height is zero is treated as hidden and gets
                            // no target. The size is checked once, when the drag starts.
                            if (area.getWidth() > 0 && area.getHeight() > 0) {
                                targets.add(new Target<I>() {
                                    @Override
                                    public Rect2i getArea() {
                                        // The area is looked up again on each call, so the target
                                        // follows the slot if the screen layout changes during the
                                        // drag.
                                        return screen.getSalvagePoolItemSlotArea(slotIdx);
                                    }

                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void accept(I ingredient) {
                                        if (ingredient instanceof ItemStack is) {
                                            screen.setSalvagePoolItem(slotIdx, is);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    // Returning here keeps the output modal and main editor targets from being
                    // offered while the salvage modal is on top.
                    return targets;
                }

                // ═══════════════════════════════════════════════════════════
                // Output Modal targets
                // ═══════════════════════════════════════════════════════════
                if (screen.isShowingOutputModal()) {
                    // Items get one target per visible output item slot, and fluid-container items
                    // may also get fluid slot targets below.
                    if (raw instanceof ItemStack stack) {
                        int totalSlots = screen.getOutputModalItemSlotCount();
                        for (int si = 0; si < totalSlots; si++) {
                            final int slotIdx = si;
                            Rect2i area = screen.getOutputModalItemSlotArea(slotIdx);
                            if (area.getWidth() > 0 && area.getHeight() > 0) {
                                targets.add(new Target<I>() {
                                    @Override
                                    public Rect2i getArea() {
                                        return screen.getOutputModalItemSlotArea(slotIdx);
                                    }

                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void accept(I ingredient) {
                                        if (ingredient instanceof ItemStack is) {
                                            screen.setOutputModalItem(slotIdx, is);
                                        }
                                    }
                                });
                            }
                        }
                        // A fluid-holding item may also be dropped on the modal's fluid slots, but
                        // only when the screen supports fluid outputs for this recipe.
                        if (KubeJSEditorScreen.isFluidContainer(stack) && screen.hasFluidOutputSupport()) {
                            // The output modal has exactly two fluid slots, numbered 0 and 1, and
                            // the same bound is used wherever fluid slots are scanned in this
                            // method.
                            for (int fi = 0; fi < 2; fi++) {
                                final int slotIdx = fi;
                                Rect2i area = screen.getOutputModalFluidSlotArea(slotIdx);
                                if (area.getWidth() > 0 && area.getHeight() > 0) {
                                    targets.add(new Target<I>() {
                                        @Override
                                        public Rect2i getArea() {
                                            return screen.getOutputModalFluidSlotArea(slotIdx);
                                        }

                                        @SuppressWarnings("unchecked")
                                        @Override
                                        public void accept(I ingredient) {
                                            if (ingredient instanceof ItemStack is) {
                                                // The fluid id is read from the dropped item, not
                                                // from the stack seen when the drag started.
                                                String fluidId = KubeJSEditorScreen.getFluidIdFromStack(is);
                                                // An empty id means no fluid could be read from the
                                                // item, so the drop does nothing. Otherwise the slot
                                                // gets a fixed 1000 whatever the item holds.
                                                if (!fluidId.isEmpty()) {
                                                    screen.setOutputModalFluidDirectly(slotIdx, fluidId, 1000);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else if (raw instanceof FluidStack && screen.hasFluidOutputSupport()) {
                        // A FluidStack dragged from JEI's fluid list can only target the two fluid
                        // slots, and only when fluid outputs are supported.
                        for (int fi = 0; fi < 2; fi++) {
                            final int slotIdx = fi;
                            Rect2i area = screen.getOutputModalFluidSlotArea(slotIdx);
                            if (area.getWidth() > 0 && area.getHeight() > 0) {
                                targets.add(new Target<I>() {
                                    @Override
                                    public Rect2i getArea() {
                                        return screen.getOutputModalFluidSlotArea(slotIdx);
                                    }

                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void accept(I ingredient) {
                                        if (ingredient instanceof FluidStack fs) {
                                            // The id is the fluid's registry key in namespace:path
                                            // form, which is the string the screen stores.
                                            String fluidId = BuiltInRegistries.FLUID.getKey(fs.getFluid()).toString();
                                            // The amount is clamped to at least 1: a stack of 250
                                            // keeps 250, while 0 or a negative amount becomes 1.
                                            int amount = Math.max(1, fs.getAmount());
                                            screen.setOutputModalFluidDirectly(slotIdx, fluidId, amount);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    // Ends the output-modal case so the main editor targets are never mixed into
                    // it.
                    return targets;
                }

                // ═══════════════════════════════════════════════════════════
                // Main editor targets
                // ═══════════════════════════════════════════════════════════
                String currentType = screen.getRecipeType().toLowerCase();
                // The handler is looked up by the lower-cased recipe type and may be null. Later
                // code then falls back to FLUID for fluid drags and GAS for chemical drags.
                IRecipeTypeHandler handler = EditorModuleManager.getHandler(currentType);

                // ── Item targets (by ItemStack) ──
                if (raw instanceof ItemStack stack) {
                    // ── Standard grid input targets ──
                    int inputSlots = screen.getMaxInputsForCurrentType();
                    // The number of grid slots comes from the current recipe type, and only those
                    // with a visible area get targets.
                    for (int si = 0; si < inputSlots; si++) {
                        final int slotIdx = si;
                        Rect2i area = screen.getInputSlotArea(slotIdx);
                        if (area.getWidth() > 0 && area.getHeight() > 0) {
                            targets.add(new Target<I>() {
                                @Override
                                public Rect2i getArea() {
                                    return screen.getInputSlotArea(slotIdx);
                                }

                                @SuppressWarnings("unchecked")
                                @Override
                                public void accept(I ingredient) {
                                    if (ingredient instanceof ItemStack is) {
                                        screen.setGridSlot(slotIdx, is);
                                    }
                                }
                            });
                        }
                    }

                    // ── Standard output target ──
                    Rect2i outputArea = screen.getOutputItemSlotArea();
                    // The single output slot gets a target only while it is drawn with a non-zero
                    // size.
                    if (outputArea.getWidth() > 0 && outputArea.getHeight() > 0) {
                        targets.add(new Target<I>() {
                            @Override
                            public Rect2i getArea() {
                                return screen.getOutputItemSlotArea();
                            }

                            @SuppressWarnings("unchecked")
                            @Override
                            public void accept(I ingredient) {
                                if (ingredient instanceof ItemStack is) {
                                    screen.setOutputSlot(is);
                                }
                            }
                        });
                    }

                    // ── Stonecutting cut slot targets ──
                    if ("stonecutting".equalsIgnoreCase(currentType)) {
                        // Total slots can be larger than the current number of cuts, because the
                        // spare slots let a drop create a new cut.
                        int totalCutSlots = screen.getStonecutterTotalSlots();
                        for (int si = 0; si < totalCutSlots; si++) {
                            final int cutIdx = si;
                            Rect2i cutArea = screen.getStonecutterCutSlotArea(cutIdx);
                            if (cutArea.getWidth() > 0 && cutArea.getHeight() > 0) {
                                targets.add(new Target<I>() {
                                    @Override
                                    public Rect2i getArea() {
                                        return screen.getStonecutterCutSlotArea(cutIdx);
                                    }

                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void accept(I ingredient) {
                                        if (ingredient instanceof ItemStack is) {
                                            // Indexes below the cut count replace that cut's
                                            // output, and higher ones append. With 3 cuts and 4
                                            // slots, a drop on slot 3 adds a fourth cut.
                                            if (cutIdx < screen.getStonecutterCutCount()) {
                                                screen.setStonecutterCutOutput(cutIdx, is);
                                            } else {
                                                // Past the end — add new cut
                                                screen.addNewStonecutterCut(is);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // ── Sequence step targets (sequenced_assembly) ──
                    if (currentType.contains("sequenced_assembly") || "sequenced_assembly".equals(currentType)) {
                        // Timeline geometry is rebuilt here from fixed offsets: the strip starts
                        // 40 pixels right of the studio's left edge and is 96 pixels wide. These
                        // numbers must match how the screen draws the sequence, or drops land on
                        // the wrong step.
                        int studioL = screen.getStudioLeft() + 4;
                        // Timeline slot positions mirror the editor screen's sequence layout
                        int tlX = studioL + 36;
                        int tlW = 96;
                        // The timeline row sits 56 pixels below the top of the screen, and each
                        // step slot is another 19 below that.
                        int tlY = screen.getTopPos() + 40 + 16;
                        int stepCount = screen.getSequenceStepCount();
                        int scrollOff = screen.getSequenceScrollOffset();
                        for (int si = 0; si < stepCount; si++) {
                            final int stepIdx = si;
                            // Steps are spaced 32 pixels apart and shifted left by the scroll
                            // offset. Step 1 with offset 0 starts 34 pixels into the strip, and
                            // its slot starts at 40.
                            int stepX = tlX + 2 + si * 32 - scrollOff;
                            int slotX = stepX + 6;
                            int slotY = tlY + 19;
                            // Only slots lying fully inside the 96-pixel strip are targets. With
                            // no scroll, steps 0 to 2 sit at offsets 8, 40 and 72, and step 3 at
                            // 104 is skipped.
                            if (slotX >= tlX && slotX + 18 <= tlX + tlW) {
                                targets.add(new Target<I>() {
                                    @Override
                                    public Rect2i getArea() {
                                        // Unlike the other targets, this rectangle is fixed from
                                        // the positions computed at drag start. If the timeline
                                        // scrolls during the drag, it no longer moves with the
                                        // slot.
                                        return new Rect2i(slotX, slotY, 18, 18);
                                    }

                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void accept(I ingredient) {
                                        if (ingredient instanceof ItemStack is) {
                                            screen.setSequenceStepItem(stepIdx, is);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // ── Mechanical Crafting visual grid targets ──
                    if (handler instanceof MechanicalCraftingHandler mcHandler) {
                        // The mechanical crafting grid is laid out by its handler, so only the
                        // screen's left, top and image height are passed in, plus a fixed width of
                        // 205.
                        int studioL = screen.getStudioLeft();
                        int topPos = screen.getTopPos();
                        int imgH = screen.getImageHeight();

                        // The handler reports a fixed total count, and slots it marks inactive are
                        // skipped so only cells in the current grid shape take drops.
                        for (int si = 0; si < mcHandler.getTotalSlotCount(); si++) {
                            if (!mcHandler.isSlotActive(si)) continue;
                            final int slotIdx = si;
                            // Left and top are captured once per drag. Later getArea calls reuse
                            // them, so the rectangle follows handler changes but not a screen that
                            // moves during the drag.
                            Rect2i slotArea = mcHandler.getSlotArea(slotIdx, studioL, topPos, 205, imgH);
                            if (slotArea.getWidth() > 0 && slotArea.getHeight() > 0) {
                                targets.add(new Target<I>() {
                                    @Override
                                    public Rect2i getArea() {
                                        return mcHandler.getSlotArea(slotIdx, studioL, topPos, 205, imgH);
                                    }

                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void accept(I ingredient) {
                                        // Dropping a full stack stores a single item, because each
                                        // grid cell of this recipe holds one item.
                                        if (ingredient instanceof ItemStack is) {
                                            // Copy with count 1
                                            mcHandler.setSlotItem(slotIdx, is.copyWithCount(1));
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // ── Farmer's Delight Cutting Board tool slot target ──
                    if (handler instanceof FarmersDelightCuttingHandler fdCutHandler) {
                        // The Farmer's Delight layout starts 4 pixels inside the studio and 38
                        // below the screen top. The width never drops below 202: a studio 180 wide
                        // gives 172, which is raised to 202, while 250 gives 242.
                        int fdLX = screen.getStudioLeft() + 4;
                        int fdCY = screen.getTopPos() + 38;
                        // The handler uses this width to place the tool slot, so it must match the
                        // width used when the cutting board panel is drawn.
                        int fdCW = Math.max(202, screen.getStudioWidth() - 8);
                        Rect2i toolArea = fdCutHandler.getToolSlotArea(fdLX, fdCY, fdCW);
                        if (toolArea.getWidth() > 0 && toolArea.getHeight() > 0) {
                            targets.add(new Target<I>() {
                                @Override
                                public Rect2i getArea() {
                                    return fdCutHandler.getToolSlotArea(fdLX, fdCY, fdCW);
                                }

                                @SuppressWarnings("unchecked")
                                @Override
                                public void accept(I ingredient) {
                                    // Empty stacks are ignored, so an empty drag cannot clear the
                                    // tool.
                                    if (ingredient instanceof ItemStack is && !is.isEmpty()) {
                                        // Only the item's registry id is kept as the tool string,
                                        // so the count and any item data on the stack are dropped.
                                        String itemId = BuiltInRegistries.ITEM.getKey(is.getItem()).toString();
                                        fdCutHandler.setToolRawString(itemId);
                                        // A status line names the chosen tool so the user can see
                                        // the drop took effect.
                                        screen.showStatus(Component.literal("Cutting tool set to: " + is.getHoverName().getString()), 0xFF00FF88);
                                    }
                                }
                            });
                        }
                    }

                    // ── Farmer's Delight Cooking Pot container slot target ──
                    if (handler instanceof FarmersDelightCookingPotHandler fdCookHandler) {
                        // Uses the same left, top and clamped width as the cutting board so the
                        // container slot lines up with the cooking pot panel.
                        int fdLX = screen.getStudioLeft() + 4;
                        int fdCY = screen.getTopPos() + 38;
                        int fdCW = Math.max(202, screen.getStudioWidth() - 8);
                        Rect2i containerArea = fdCookHandler.getContainerSlotArea(fdLX, fdCY, fdCW);
                        if (containerArea.getWidth() > 0 && containerArea.getHeight() > 0) {
                            targets.add(new Target<I>() {
                                @Override
                                public Rect2i getArea() {
                                    return fdCookHandler.getContainerSlotArea(fdLX, fdCY, fdCW);
                                }

                                @SuppressWarnings("unchecked")
                                @Override
                                public void accept(I ingredient) {
                                    // As with the cutting tool, only a non-empty stack's item id
                                    // is stored, and the status line confirms the meal container.
                                    if (ingredient instanceof ItemStack is && !is.isEmpty()) {
                                        String itemId = BuiltInRegistries.ITEM.getKey(is.getItem()).toString();
                                        fdCookHandler.setContainerRawString(itemId);
                                        screen.showStatus(Component.literal("Meal container set to: " + is.getHoverName().getString()), 0xFF00FF88);
                                    }
                                }
                            });
                        }
                    }

                    // ── Fluid container item targets (input) ──
                    // Use handler's fluid tank type to determine fluid vs chemical targeting
                    if (KubeJSEditorScreen.isFluidContainer(stack)) {
                        // Fluid and chemical drops share the two input and two output tank slot
                        // areas, and each slot's tank type decides which kind it accepts.
                        for (int fi = 0; fi < 2; fi++) {
                            final int slotIdx = fi;
                            Rect2i fluidArea = screen.getFluidInputSlotArea(slotIdx);
                            if (fluidArea.getWidth() > 0 && fluidArea.getHeight() > 0) {
                                // Without a handler each slot is treated as a plain fluid tank.
                                // With one, the handler chooses per slot, so a recipe can mix
                                // fluid and chemical tanks.
                                TankType tankType = handler != null ? handler.getFluidInputType(slotIdx) : TankType.FLUID;
                                // Slots whose type is not FLUID are left to the chemical targets
                                // further down.
                                if (tankType == TankType.FLUID) {
                                    targets.add(new Target<I>() {
                                        @Override
                                        public Rect2i getArea() {
                                            return screen.getFluidInputSlotArea(slotIdx);
                                        }

                                        @SuppressWarnings("unchecked")
                                        @Override
                                        public void accept(I ingredient) {
                                            if (ingredient instanceof ItemStack is) {
                                                // Slot 0 and slot 1 are written through separate
                                                // screen setters, which read the fluid from the
                                                // dropped item.
                                                if (slotIdx == 0) {
                                                    screen.setFluidFromStack(is);
                                                } else {
                                                    screen.setFluid2FromStack(is);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        // ── Fluid container item targets (output) ──
                        for (int fo = 0; fo < 2; fo++) {
                            // Output tanks follow the same rules as inputs, with the handler's
                            // output tank type deciding each slot.
                            final int slotIdx = fo;
                            Rect2i foArea = screen.getFluidOutputSlotArea(slotIdx);
                            if (foArea.getWidth() > 0 && foArea.getHeight() > 0) {
                                // With no handler, output slots also default to FLUID for
                                // container items.
                                TankType tankType = handler != null ? handler.getFluidOutputType(slotIdx) : TankType.FLUID;
                                if (tankType == TankType.FLUID) {
                                    targets.add(new Target<I>() {
                                        @Override
                                        public Rect2i getArea() {
                                            return screen.getFluidOutputSlotArea(slotIdx);
                                        }

                                        @SuppressWarnings("unchecked")
                                        @Override
                                        public void accept(I ingredient) {
                                            if (ingredient instanceof ItemStack is) {
                                                if (slotIdx == 0) {
                                                    screen.setOutputFluidFromStack(is);
                                                } else {
                                                    screen.setOutputFluid2FromStack(is);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }

                    // ── Chemical item targets (Mekanism) ──
                    // Only slots with a chemical tank type accept; GAS is assumed without a handler
                    MekanismChemicalHelper.ChemicalData chemData =
                            MekanismChemicalHelper.extractChemicalFromItemStack(stack);
                    // A null result means the item holds no chemical the helper can read, so no
                    // chemical targets are added.
                    if (chemData != null) {
                        for (int ci = 0; ci < 2; ci++) {
                            final int slotIdx = ci;
                            Rect2i chemArea = screen.getFluidInputSlotArea(slotIdx);
                            if (chemArea.getWidth() > 0 && chemArea.getHeight() > 0) {
                                // For chemicals the fallback without a handler is GAS, the
                                // opposite of the fluid branch, so every visible tank slot then
                                // accepts the chemical.
                                TankType tankType = handler != null ? handler.getFluidInputType(slotIdx) : TankType.GAS;
                                // Any chemical tank type accepts, and the captured type is passed
                                // on so the screen knows which kind of chemical it stores.
                                if (tankType.isChemical()) {
                                    targets.add(new Target<I>() {
                                        @Override
                                        public Rect2i getArea() {
                                            return screen.getFluidInputSlotArea(slotIdx);
                                        }

                                        @SuppressWarnings("unchecked")
                                        @Override
                                        public void accept(I ingredient) {
                                            if (ingredient instanceof ItemStack is) {
                                                // The chemical is read again from the dropped stack,
                                                // and the drop is ignored if nothing can be read.
                                                MekanismChemicalHelper.ChemicalData cd =
                                                        MekanismChemicalHelper.extractChemicalFromItemStack(is);
                                                if (cd != null) {
                                                    // The stored amount is the amount the helper reads
                                                    // from the item, not a fixed value.
                                                    screen.setChemicalDirectly(slotIdx, cd.id(), cd.amount(), tankType);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        // ── Chemical output item targets ──
                        for (int co = 0; co < 2; co++) {
                            // Output chemical tanks follow the same rules as the input tanks
                            // above.
                            final int slotIdx = co;
                            Rect2i coArea = screen.getFluidOutputSlotArea(slotIdx);
                            if (coArea.getWidth() > 0 && coArea.getHeight() > 0) {
                                // Output slots default to GAS as well when no handler is
                                // registered for the type.
                                TankType tankType = handler != null ? handler.getFluidOutputType(slotIdx) : TankType.GAS;
                                if (tankType.isChemical()) {
                                    targets.add(new Target<I>() {
                                        @Override
                                        public Rect2i getArea() {
                                            return screen.getFluidOutputSlotArea(slotIdx);
                                        }

                                        @SuppressWarnings("unchecked")
                                        @Override
                                        public void accept(I ingredient) {
                                            if (ingredient instanceof ItemStack is) {
                                                MekanismChemicalHelper.ChemicalData cd =
                                                        MekanismChemicalHelper.extractChemicalFromItemStack(is);
                                                if (cd != null) {
                                                    screen.setOutputChemicalDirectly(slotIdx, cd.id(), cd.amount(), tankType);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }

                    // Ends the item case. A single item may have produced grid, output, special,
                    // fluid and chemical targets all at once.
                    return targets;
                }

                // ── Fluid targets (by FluidStack — dragged from JEI fluid ingredient list) ──
                if (raw instanceof FluidStack) {
                    // Use handler's fluid tank type to determine fluid vs chemical targeting
                    for (int fi = 0; fi < 2; fi++) {
                        // Dragged fluids are offered to each visible input tank whose type is
                        // FLUID.
                        final int slotIdx = fi;
                        Rect2i fluidArea = screen.getFluidInputSlotArea(slotIdx);
                        if (fluidArea.getWidth() > 0 && fluidArea.getHeight() > 0) {
                            // Without a handler every input tank counts as FLUID, matching the
                            // container-item case.
                            TankType tankType = handler != null ? handler.getFluidInputType(slotIdx) : TankType.FLUID;
                            if (tankType == TankType.FLUID) {
                                targets.add(new Target<I>() {
                                    @Override
                                    public Rect2i getArea() {
                                        return screen.getFluidInputSlotArea(slotIdx);
                                    }
                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void accept(I ingredient) {
                                        if (ingredient instanceof FluidStack fs) {
                                            // Slot 0 and slot 1 each have their own direct setter,
                                            // which takes the FluidStack as given.
                                            if (slotIdx == 0) {
                                                screen.setFluidDirectly(fs);
                                            } else {
                                                screen.setFluid2Directly(fs);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // ── Fluid output targets (both slots) ──
                    for (int fo = 0; fo < 2; fo++) {
                        // Output tanks get the same treatment, using the output tank types.
                        final int slotIdx = fo;
                        Rect2i foArea = screen.getFluidOutputSlotArea(slotIdx);
                        if (foArea.getWidth() > 0 && foArea.getHeight() > 0) {
                            TankType tankType = handler != null ? handler.getFluidOutputType(slotIdx) : TankType.FLUID;
                            if (tankType == TankType.FLUID) {
                                targets.add(new Target<I>() {
                                    @Override
                                    public Rect2i getArea() {
                                        return screen.getFluidOutputSlotArea(slotIdx);
                                    }
                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void accept(I ingredient) {
                                        if (ingredient instanceof FluidStack fs) {
                                            if (slotIdx == 0) {
                                                screen.setOutputFluidDirectly(fs);
                                            } else {
                                                screen.setOutputFluid2Directly(fs);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // ── Sequence step fluid targets (sequenced_assembly) ──
                    if (currentType.contains("sequenced_assembly") || "sequenced_assembly".equals(currentType)) {
                        // Reuses the item step geometry, so a fluid dragged onto a visible step
                        // slot becomes that step's fluid.
                        int studioL = screen.getStudioLeft() + 4;
                        // Same timeline layout as the item step targets
                        int tlX = studioL + 36;
                        int tlW = 96;
                        int tlY = screen.getTopPos() + 40 + 16;
                        int stepCount = screen.getSequenceStepCount();
                        int scrollOff = screen.getSequenceScrollOffset();
                        // Steps scrolled fully or partly out of the 96-pixel strip are skipped
                        // here as well.
                        for (int si = 0; si < stepCount; si++) {
                            final int stepIdx = si;
                            int stepX = tlX + 2 + si * 32 - scrollOff;
                            int slotX = stepX + 6;
                            int slotY = tlY + 19;
                            // The check is the same as for item steps: the whole 18-pixel slot
                            // must fit inside the strip.
                            if (slotX >= tlX && slotX + 18 <= tlX + tlW) {
                                targets.add(new Target<I>() {
                                    @Override
                                    public Rect2i getArea() {
                                        // As with item steps, the rectangle is fixed for this
                                        // drag.
                                        return new Rect2i(slotX, slotY, 18, 18);
                                    }
                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void accept(I ingredient) {
                                        if (ingredient instanceof FluidStack fs) {
                                            String fluidId = BuiltInRegistries.FLUID.getKey(fs.getFluid()).toString();
                                            // The step amount is capped at 1000, and a
                                            // non-positive amount becomes 1000. A stack of 250
                                            // gives 250, 4000 gives 1000, and 0 gives 1000.
                                            int amt = fs.getAmount() > 0 ? Math.min(1000, fs.getAmount()) : 1000;
                                            screen.setSequenceStepFluidWithAmount(stepIdx, fluidId, amt);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // Returns here so a FluidStack is never also run through the chemical
                    // extraction below.
                    return targets;
                }

                // ── Chemical targets (dragged from JEI chemical list) ──
                MekanismChemicalHelper.ChemicalData chemicalData = MekanismChemicalHelper.extractChemical(raw);
                // Any ingredient the Mekanism helper can read as a chemical reaches this point. If
                // it can't read one, the empty list is returned at the end.
                if (chemicalData != null) {
                    // ── Chemical input targets ──
                    for (int ci = 0; ci < 2; ci++) {
                        final int slotIdx = ci;
                        Rect2i chemArea = screen.getFluidInputSlotArea(slotIdx);
                        if (chemArea.getWidth() > 0 && chemArea.getHeight() > 0) {
                            // GAS is the fallback without a handler, so every visible tank slot
                            // accepts a dragged chemical in that case.
                            TankType tankType = handler != null ? handler.getFluidInputType(slotIdx) : TankType.GAS;
                            if (tankType.isChemical()) {
                                targets.add(new Target<I>() {
                                    @Override
                                    public Rect2i getArea() {
                                        return screen.getFluidInputSlotArea(slotIdx);
                                    }
                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void accept(I ingredient) {
                                        // The drop is read again from the delivered ingredient,
                                        // and an unreadable one is ignored.
                                        MekanismChemicalHelper.ChemicalData cd =
                                                MekanismChemicalHelper.extractChemical(ingredient);
                                        if (cd != null) {
                                            screen.setChemicalDirectly(slotIdx, cd.id(), cd.amount(), tankType);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // ── Chemical output targets ──
                    for (int co = 0; co < 2; co++) {
                        final int slotIdx = co;
                        Rect2i coArea = screen.getFluidOutputSlotArea(slotIdx);
                        if (coArea.getWidth() > 0 && coArea.getHeight() > 0) {
                            // The output side uses the handler's output tank types, again
                            // defaulting to GAS.
                            TankType tankType = handler != null ? handler.getFluidOutputType(slotIdx) : TankType.GAS;
                            if (tankType.isChemical()) {
                                targets.add(new Target<I>() {
                                    @Override
                                    public Rect2i getArea() {
                                        return screen.getFluidOutputSlotArea(slotIdx);
                                    }
                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void accept(I ingredient) {
                                        MekanismChemicalHelper.ChemicalData cd =
                                                MekanismChemicalHelper.extractChemical(ingredient);
                                        if (cd != null) {
                                            screen.setOutputChemicalDirectly(slotIdx, cd.id(), cd.amount(), tankType);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // Returns every chemical input and output target that was found.
                    return targets;
                }

                // Reached by ingredient types that no branch handles, so JEI offers no drop
                // targets for them.
                return targets;
            }

            // Called when a drag ends. The targets store no state to release, so the body is
            // empty.
            @Override
            public void onComplete() {
                // No cleanup needed
            }
        });
    }
}
