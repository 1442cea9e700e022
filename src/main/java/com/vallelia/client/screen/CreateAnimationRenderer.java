/*
 * Draws Create-style recipe-screen art: slot frames, arrows, shadows, heat bars and animated
 * machine previews. Call init once first: it records whether Create is loaded and builds the
 * shared animation objects held in static fields. Each texture helper blits a region of Create's
 * JEI widget sheet when Create is available, and draws plain filled shapes otherwise or when the
 * blit throws. renderMachineAnimation matches a recipe type string to the right preview. Some
 * previews call Create, its Addition add-on or the energiser mod through reflection, so a missing
 * class only skips that piece. All state is static, so one set of animations is shared by every
 * caller.
 */
package com.vallelia.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.compat.jei.category.animations.AnimatedBlazeBurner;
import com.simibubi.create.compat.jei.category.animations.AnimatedCrafter;
import com.simibubi.create.compat.jei.category.animations.AnimatedCrushingWheels;
import com.simibubi.create.compat.jei.category.animations.AnimatedDeployer;
import com.simibubi.create.compat.jei.category.animations.AnimatedMillstone;
import com.simibubi.create.compat.jei.category.animations.AnimatedMixer;
import com.simibubi.create.compat.jei.category.animations.AnimatedPress;
import com.simibubi.create.compat.jei.category.animations.AnimatedSaw;
import com.simibubi.create.compat.jei.category.animations.AnimatedSpout;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.fluids.FluidStack;

public class CreateAnimationRenderer {

    /**
     * Atlas read by the texture helpers; each blit passes 256x256 as the sheet size and picks a
     * sub-rectangle by u/v offsets.
     */
    public static final ResourceLocation JEI_WIDGETS = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/jei/widgets.png");

    /**
     * Stays false until init runs, so texture helpers called before init always take their
     * fallback path.
     */
    private static boolean createLoaded = false;
    /**
     * Set before the animations are built, so a failed build is never retried.
     */
    private static boolean initialized = false;

    private static AnimatedPress flatPress;
    private static AnimatedPress compactingPress;
    private static AnimatedMixer mixer;

    private static AnimatedSpout spout;
    private static AnimatedDeployer deployer;
    private static AnimatedSaw saw;
    private static AnimatedMillstone millstone;
    private static AnimatedCrushingWheels crushingWheels;
    private static AnimatedBlazeBurner blazeBurner;
    private static AnimatedCrafter animatedCrafter;

    /**
     * Idempotent lazy setup. Any Throwable thrown while constructing the Create animation classes,
     * such as a linkage error, turns createLoaded back off. Every later preview then returns early
     * and every helper uses its fallback.
     */
    public static void init() {
        if (initialized) return;
        initialized = true;

        createLoaded = ModList.get().isLoaded("create");

        if (createLoaded) {
            try {
                flatPress = new AnimatedPress(false);
                compactingPress = new AnimatedPress(true);
                mixer = new AnimatedMixer();
                spout = new AnimatedSpout();
                deployer = new AnimatedDeployer();
                saw = new AnimatedSaw();
                millstone = new AnimatedMillstone();
                crushingWheels = new AnimatedCrushingWheels();
                blazeBurner = new AnimatedBlazeBurner();
                animatedCrafter = new AnimatedCrafter();
            } catch (Throwable t) {
                // Objects built before the failure stay assigned, but the callers check
                // createLoaded first, so they are never drawn.
                createLoaded = false;
            }
        }
    }

    public static void renderSlot(GuiGraphics guiGraphics, int x, int y) {
        // Resets any tint left by earlier drawing, so the blit or fill shows its true colours;
        // blending keeps the sheet's transparent pixels see-through.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.enableBlend();
        if (createLoaded) {
            try {
                // The 18x18 slot frame sits at the top-left corner (u 0, v 0) of the sheet.
                guiGraphics.blit(JEI_WIDGETS, x, y, 0, 0, 18, 18, 256, 256);
                // Returning here skips the fallback; if the blit throws, control falls through to
                // draw the plain frame instead.
                return;
            } catch (Throwable ignored) {}
        }
        // Fallback slot is an 18x18 dark square with a lighter one-pixel outline, matching the
        // blit's footprint.
        guiGraphics.fill(x, y, x + 18, y + 18, 0xFF20202A);
        guiGraphics.renderOutline(x, y, 18, 18, 0xFF4A4A60);
    }

    public static void renderShadow(GuiGraphics guiGraphics, int x, int y) {
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.enableBlend();
        if (createLoaded) {
            try {
                // Shadow strip is 52x11 at v 56, just below the light strip at v 42.
                guiGraphics.blit(JEI_WIDGETS, x, y, 0, 56, 52, 11, 256, 256);
                return;
            } catch (Throwable ignored) {}
        }
        // Fallback fades from translucent black at the top to fully transparent at the bottom,
        // over the same 52x11 area.
        guiGraphics.fillGradient(x, y, x + 52, y + 11, 0x66000000, 0x00000000);
    }

    public static void renderLight(GuiGraphics guiGraphics, int x, int y) {
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.enableBlend();
        if (createLoaded) {
            try {
                guiGraphics.blit(JEI_WIDGETS, x, y, 0, 42, 52, 11, 256, 256);
                return;
            } catch (Throwable ignored) {}
        }
        // Same gradient as the shadow fallback but in white.
        guiGraphics.fillGradient(x, y, x + 52, y + 11, 0x66FFFFFF, 0x00FFFFFF);
    }

    public static void renderArrow(GuiGraphics guiGraphics, int x, int y) {
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.enableBlend();
        if (createLoaded) {
            try {
                // Short arrow region, 42x10 at u 19, v 10, one row below the long arrow.
                guiGraphics.blit(JEI_WIDGETS, x, y, 19, 10, 42, 10, 256, 256);
                return;
            } catch (Throwable ignored) {}
        }
        // Fallback arrow: a 38x2 shaft at rows 4 to 6, plus a 4x6 head block over its last four
        // columns (x+34 to x+38, rows 2 to 8).
        guiGraphics.fill(x, y + 4, x + 38, y + 6, 0xFFFFFFFF);
        guiGraphics.fill(x + 34, y + 2, x + 38, y + 8, 0xFFFFFFFF);
    }

    public static void renderLongArrow(GuiGraphics guiGraphics, int x, int y) {
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.enableBlend();
        if (createLoaded) {
            try {
                // Long arrow region, 71x10 at u 19, v 0.
                guiGraphics.blit(JEI_WIDGETS, x, y, 19, 0, 71, 10, 256, 256);
                return;
            } catch (Throwable ignored) {}
        }
        // Same shape as the short fallback, stretched to a 66-pixel shaft with the head over
        // columns 62 to 66.
        guiGraphics.fill(x, y + 4, x + 66, y + 6, 0xFFFFFFFF);
        guiGraphics.fill(x + 62, y + 2, x + 66, y + 8, 0xFFFFFFFF);
    }

    public static void renderDownArrow(GuiGraphics guiGraphics, int x, int y) {
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.enableBlend();
        if (createLoaded) {
            try {
                // Down arrow region, 18x14 at u 0, v 21.
                guiGraphics.blit(JEI_WIDGETS, x, y, 0, 21, 18, 14, 256, 256);
                return;
            } catch (Throwable ignored) {}
        }
        // Fallback bent arrow built from three rectangles: a top bar, a vertical drop on the
        // right, and a wider foot at rows 8 to 12.
        guiGraphics.fill(x, y, x + 10, y + 3, 0xFFFFFFFF);
        guiGraphics.fill(x + 7, y + 3, x + 10, y + 10, 0xFFFFFFFF);
        guiGraphics.fill(x + 4, y + 8, x + 13, y + 12, 0xFFFFFFFF);
    }

    /**
     * Draws a 169x19 heat bar. A null or "none" requirement (any case) selects the v 221 strip,
     * and any other value selects the v 201 strip. Without Create nothing is drawn.
     */
    public static void renderHeatBar(GuiGraphics guiGraphics, int x, int y, String heatReq) {
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.enableBlend();
        if (createLoaded) {
            try {
                if (heatReq == null || "none".equalsIgnoreCase(heatReq)) {
                    guiGraphics.blit(JEI_WIDGETS, x, y, 0, 221, 169, 19, 256, 256);
                } else {
                    guiGraphics.blit(JEI_WIDGETS, x, y, 0, 201, 169, 19, 256, 256);
                }
                return;
            } catch (Throwable ignored) {}
        }
        // No vanilla fallback for the heat bars
    }

    /**
     * Picks one preview by case-insensitive substring tests on type. The first matching branch
     * wins, so the order of the tests matters. For example, "create:mixing" with heatReq "heated"
     * draws a KINDLED burner at yOffset+21 and then the mixer. A type that matches no branch draws
     * nothing.
     */
    public static void renderMachineAnimation(GuiGraphics guiGraphics, String type, String heatReq, String fluidId, int xOffset, int yOffset) {
        // Lets callers skip init; the first preview call builds the animations.
        if (!initialized) init();
        if (!createLoaded) return;

        try {
            if (type == null) return;
            // Lower-casing once lets every branch test lowercase keywords, so "Create:Pressing"
            // still matches.
            String lowerType = type.toLowerCase();

            if (lowerType.contains("pressing")) {
                if (flatPress != null) {
                    flatPress.draw(guiGraphics, xOffset, yOffset);
                }
            }

            else if (lowerType.contains("compacting") || lowerType.contains("mixing")) {
                // No burner is drawn for a null or "none" heat value. "superheated" maps to
                // SEETHING and every other value maps to KINDLED.
                if (blazeBurner != null && heatReq != null && !"none".equalsIgnoreCase(heatReq)) {
                    BlazeBurnerBlock.HeatLevel heat = "superheated".equalsIgnoreCase(heatReq)
                            ? BlazeBurnerBlock.HeatLevel.SEETHING
                            : BlazeBurnerBlock.HeatLevel.KINDLED;

                    // Burner sits 21 pixels below the machine
                    blazeBurner.withHeat(heat).draw(guiGraphics, xOffset, yOffset + 21);
                }
                // Both the compacting and mixing recipe types reach this branch; the burner logic
                // above is shared, and only the machine drawn on top differs.
                if (lowerType.contains("compacting")) {
                    if (compactingPress != null) compactingPress.draw(guiGraphics, xOffset, yOffset);
                } else {
                    if (mixer != null) mixer.draw(guiGraphics, xOffset, yOffset);
                }

            } else if (lowerType.contains("filling") || lowerType.contains("spout")) {
                if (spout != null) {
                    // Water is the default, so a blank or unknown fluid id still shows a filled
                    // spout.
                    Fluid targetFluid = Fluids.WATER;
                    if (fluidId != null && !fluidId.trim().isEmpty()) {
                        // Trimming lets " minecraft:lava " resolve to lava. The registry result is
                        // used only when it is non-null and not the empty fluid; otherwise water
                        // stays.
                        Fluid parsed = BuiltInRegistries.FLUID.get(ResourceLocation.tryParse(fluidId.trim()));
                        if (parsed != null && parsed != Fluids.EMPTY) targetFluid = parsed;
                    }
                    // A fresh 1000-unit stack is built every frame and handed to the spout before
                    // drawing.
                    spout.withFluids(List.of(new FluidStack(targetFluid, 1000)))
                            .draw(guiGraphics, xOffset, yOffset);
                }

            } else if (lowerType.contains("deploying") || lowerType.contains("deployer")) {
                if (deployer != null) deployer.draw(guiGraphics, xOffset, yOffset);

            } else if (lowerType.contains("cutting") || lowerType.contains("saw")) {
                if (saw != null) saw.draw(guiGraphics, xOffset, yOffset);

            } else if (lowerType.contains("milling") || lowerType.contains("mill")) {
                if (millstone != null) millstone.draw(guiGraphics, xOffset, yOffset);

            } else if (lowerType.contains("crushing") || lowerType.contains("crush")) {
                if (crushingWheels != null) crushingWheels.draw(guiGraphics, xOffset, yOffset);

            } else if (lowerType.contains("rolling")) {
                // The rolling, tesla and energiser branches use reflective renderers, because
                // those machine classes are not compiled against.
                renderRollingMill3D(guiGraphics, xOffset, yOffset);

            } else if (lowerType.contains("charging") || lowerType.contains("tesla")) {
                renderTeslaCoil3D(guiGraphics, xOffset, yOffset);

            } else if (lowerType.contains("energising") || lowerType.contains("energizing") || lowerType.contains("energiser")) {
                renderEnergiser3D(guiGraphics, xOffset, yOffset);

            } else if (lowerType.contains("splashing") || lowerType.contains("fan") || lowerType.contains("haunting") || lowerType.contains("smoking") || lowerType.contains("blasting")) {
                // The lowered string is passed on so the fan renderer can choose its catalyst by
                // keyword.
                renderFan3DProcessing(guiGraphics, lowerType, xOffset, yOffset);
            }

            // Pushes buffered geometry out at once, so the 3D preview is drawn before whatever the
            // caller draws next.
            guiGraphics.flush();
        } catch (Throwable ignored) {}
    }

    /**
     * Stacks three pieces in one tilted pose: a spinning shaft, the energiser block and a depot.
     * Each piece has its own try, so a missing class or field skips only that piece.
     */
    private static void renderEnergiser3D(GuiGraphics guiGraphics, int xOffset, int yOffset) {
        if (!createLoaded) return;

        PoseStack ms = guiGraphics.pose();
        // Paired with the popPose in finally, so the caller's transform is restored even when a
        // lookup throws.
        ms.pushPose();

        try {
            // z 200 lifts the preview above flat GUI elements drawn at lower depth.
            ms.translate(xOffset, yOffset, 200);
            // Tilts the view down 15.5 degrees, then turns it 22.5 degrees, giving the isometric
            // angle shared with the other previews.
            ms.mulPose(Axis.XP.rotationDegrees(-15.5f));
            ms.mulPose(Axis.YP.rotationDegrees(22.5f));

            // GuiGameElement.of(BlockState) is looked up once and reused to build a render element
            // for each of the three blocks.
            Class<?> guiGameElementClass = Class.forName("net.createmod.catnip.gui.element.GuiGameElement");
            Method ofBlockState = guiGameElementClass.getMethod("of", BlockState.class);

            try {
                Class<?> allBlocksClass = Class.forName("com.simibubi.create.AllBlocks");
                Object shaftEntry = allBlocksClass.getField("SHAFT").get(null);
                Method getDefaultState = shaftEntry.getClass().getMethod("getDefaultState");
                BlockState shaftState = (BlockState) getDefaultState.invoke(shaftEntry);
                // Setting AXIS to Z orients the shaft, so the spin given to rotateBlock below is
                // about its length.
                shaftState = shaftState.setValue(BlockStateProperties.AXIS, Direction.Axis.Z);

                Object shaftBuilder = ofBlockState.invoke(null, shaftState);
                Method rotateBlockMethod = shaftBuilder.getClass().getMethod("rotateBlock", double.class, double.class, double.class);
                Method scaleMethod = shaftBuilder.getClass().getMethod("scale", double.class);
                Method renderMethod = shaftBuilder.getClass().getMethod("render", GuiGraphics.class);

                // Integer division advances 4 degrees every 20 ms, about 200 degrees per second.
                // For example, at 1000 ms: 1000/20 = 50, times 4 = 200 degrees.
                float angle = (float) ((System.currentTimeMillis() / 20L * 4) % 360);

                rotateBlockMethod.invoke(shaftBuilder, 0.0, 0.0, (double) angle);
                scaleMethod.invoke(shaftBuilder, 20.0);
                renderMethod.invoke(shaftBuilder, guiGraphics);
            } catch (Throwable ignored) {}

            try {
                // The energiser's own block list is tried first; the registry lookup below is used
                // only if that gives no state.
                BlockState energiserState = null;
                if (ModList.get().isLoaded("create_new_age")) {
                    try {
                        Class<?> cnaBlocksClass = Class.forName("org.antarcticgardens.cna.CNABlocks");
                        Object energiserEntry = cnaBlocksClass.getField("BASIC_ENERGISER").get(null);
                        Method getDefaultState = energiserEntry.getClass().getMethod("getDefaultState");
                        energiserState = (BlockState) getDefaultState.invoke(energiserEntry);
                    } catch (Throwable ignored) {}
                }
                if (energiserState == null) {
                    // If the id is not registered, the lookup gives air, and the isAir check below
                    // then skips drawing.
                    energiserState = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create_new_age", "basic_energiser")).defaultBlockState();
                }

                if (energiserState != null && !energiserState.isAir()) {
                    Object energiserBuilder = ofBlockState.invoke(null, energiserState);
                    Method scaleMethod = energiserBuilder.getClass().getMethod("scale", double.class);
                    Method renderMethod = energiserBuilder.getClass().getMethod("render", GuiGraphics.class);

                    scaleMethod.invoke(energiserBuilder, 20.0);
                    renderMethod.invoke(energiserBuilder, guiGraphics);
                }
            } catch (Throwable ignored) {}

            try {
                Class<?> allBlocksClass = Class.forName("com.simibubi.create.AllBlocks");
                Object depotEntry = allBlocksClass.getField("DEPOT").get(null);
                Method getDefaultState = depotEntry.getClass().getMethod("getDefaultState");
                BlockState depotState = (BlockState) getDefaultState.invoke(depotEntry);

                Object depotBuilder = ofBlockState.invoke(null, depotState);
                Method scaleMethod = depotBuilder.getClass().getMethod("scale", double.class);
                Method atLocalMethod = depotBuilder.getClass().getMethod("atLocal", double.class, double.class, double.class);
                Method renderMethod = depotBuilder.getClass().getMethod("render", GuiGraphics.class);

                scaleMethod.invoke(depotBuilder, 20.0);
                // Lifts the depot 2 units on the local y axis, placing it apart from the energiser
                // in the stack.
                atLocalMethod.invoke(depotBuilder, 0.0, 2.0, 0.0);
                renderMethod.invoke(depotBuilder, guiGraphics);
            } catch (Throwable ignored) {}

        } catch (Throwable ignored) {
        } finally {
            // Always undoes the single pushPose above, so each call leaves the pose stack
            // balanced.
            ms.popPose();
        }
    }

    // ==========================================
    // REFLECTIVE RENDERERS FOR CREATE: ADDITION
    // ==========================================
    private static Object rollingMillInstance = null;
    /**
     * Lazily loaded handle pair for the Addition add-on's rolling mill preview; null means it is
     * unavailable.
     */
    private static Method rollingMillDraw = null;
    /**
     * Marks that the lookup was attempted, whatever its result, so a missing class is searched for
     * only once.
     */
    private static boolean rollingMillLoaded = false;

    /**
     * Builds the preview object through its no-argument constructor on first use, then calls its
     * draw(GuiGraphics, int, int) each frame. If the class or method is missing, the handles stay
     * null and nothing is drawn.
     */
    private static void renderRollingMill3D(GuiGraphics guiGraphics, int xOffset, int yOffset) {
        if (!rollingMillLoaded) {
            // Set before the lookup so a thrown exception still stops later retries.
            rollingMillLoaded = true;
            try {
                // Notice we look for "AnimatedRollingMill" NOT the processing recipe one
                Class<?> clazz = Class.forName("com.mrh0.createaddition.compat.jei.AnimatedRollingMill");
                rollingMillInstance = clazz.getConstructor().newInstance();
                rollingMillDraw = clazz.getMethod("draw", GuiGraphics.class, int.class, int.class);
            } catch (Throwable ignored) {}
        }
        // Both handles must be present; a constructor that succeeds but a failing getMethod still
        // leaves draw null.
        if (rollingMillInstance != null && rollingMillDraw != null) {
            try {
                rollingMillDraw.invoke(rollingMillInstance, guiGraphics, xOffset, yOffset);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Same lazy, one-time reflective pattern as the rolling mill, for the tesla coil preview.
     */
    private static Object teslaCoilInstance = null;
    private static Method teslaCoilDraw = null;
    private static boolean teslaCoilLoaded = false;

    /**
     * Follows the same load-once, draw-if-found flow as renderRollingMill3D.
     */
    private static void renderTeslaCoil3D(GuiGraphics guiGraphics, int xOffset, int yOffset) {
        if (!teslaCoilLoaded) {
            teslaCoilLoaded = true;
            try {
                // Notice we look for "AnimatedTeslaCoil" NOT the processing recipe one
                Class<?> clazz = Class.forName("com.mrh0.createaddition.compat.jei.AnimatedTeslaCoil");
                teslaCoilInstance = clazz.getConstructor().newInstance();
                teslaCoilDraw = clazz.getMethod("draw", GuiGraphics.class, int.class, int.class);
            } catch (Throwable ignored) {}
        }
        if (teslaCoilInstance != null && teslaCoilDraw != null) {
            try {
                teslaCoilDraw.invoke(teslaCoilInstance, guiGraphics, xOffset, yOffset);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Layers three pieces in one tilted pose: the spinning inner fan model, the encased fan
     * casing, and a catalyst chosen from type. The animation angle and lighting come from Create's
     * AnimatedKinetics statics, so the fan turns in step with the other kinetic previews.
     */
    private static void renderFan3DProcessing(GuiGraphics guiGraphics, String type, int xOffset, int yOffset) {
        PoseStack ms = guiGraphics.pose();
        ms.pushPose();

        try {
            // Unlike the energiser, no z lift is applied here; the pose is tilted 12.5 degrees
            // down and turned 22.5 degrees.
            ms.translate(xOffset, yOffset, 0);
            ms.mulPose(Axis.XP.rotationDegrees(-12.5f));
            ms.mulPose(Axis.YP.rotationDegrees(22.5f));

            Class<?> allPartialModelsClass = Class.forName("com.simibubi.create.AllPartialModels");
            Object innerFanModel = allPartialModelsClass.getField("ENCASED_FAN_INNER").get(null);

            Class<?> kineticsClass = Class.forName("com.simibubi.create.compat.jei.category.animations.AnimatedKinetics");
            // The partial-model overload is found by the runtime class of ENCASED_FAN_INNER, so it
            // matches whatever type that field holds.
            Method defaultBlockElementPartial = kineticsClass.getMethod("defaultBlockElement", innerFanModel.getClass());
            Method defaultBlockElementState = kineticsClass.getMethod("defaultBlockElement", BlockState.class);
            Method getCurrentAngleMethod = kineticsClass.getMethod("getCurrentAngle");
            Object defaultLighting = kineticsClass.getField("DEFAULT_LIGHTING").get(null);

            // Read once per frame and shared by every layer below.
            float currentAngle = ((Number) getCurrentAngleMethod.invoke(null)).floatValue();

            try {
                Object innerBuilder = defaultBlockElementPartial.invoke(null, innerFanModel);
                Method rotateBlockMethod = innerBuilder.getClass().getMethod("rotateBlock", double.class, double.class, double.class);
                Method scaleMethod = innerBuilder.getClass().getMethod("scale", double.class);
                Method renderMethod = innerBuilder.getClass().getMethod("render", GuiGraphics.class);

                // The 180-degree X flip turns the inner blades to face the viewer; multiplying the
                // shared angle by 16 makes them spin 16 times faster than it.
                rotateBlockMethod.invoke(innerBuilder, 180.0, 0.0, (double) (currentAngle * 16f));
                scaleMethod.invoke(innerBuilder, 24.0);
                renderMethod.invoke(innerBuilder, guiGraphics);
            } catch (Throwable ignored) {}

            try {
                Class<?> allBlocksClass = Class.forName("com.simibubi.create.AllBlocks");
                Object encasedFanEntry = allBlocksClass.getField("ENCASED_FAN").get(null);
                Method getDefaultStateMethod = encasedFanEntry.getClass().getMethod("getDefaultState");
                BlockState fanState = (BlockState) getDefaultStateMethod.invoke(encasedFanEntry);

                Object fanBuilder = defaultBlockElementState.invoke(null, fanState);
                Method rotateBlockMethod = fanBuilder.getClass().getMethod("rotateBlock", double.class, double.class, double.class);
                Method atLocalMethod = fanBuilder.getClass().getMethod("atLocal", double.class, double.class, double.class);
                Method scaleMethod = fanBuilder.getClass().getMethod("scale", double.class);
                Method renderMethod = fanBuilder.getClass().getMethod("render", GuiGraphics.class);

                // Turns the casing 180 degrees about Y to line it up with the flipped inner model.
                rotateBlockMethod.invoke(fanBuilder, 0.0, 180.0, 0.0);
                atLocalMethod.invoke(fanBuilder, 0.0, 0.0, 0.0);
                scaleMethod.invoke(fanBuilder, 24.0);
                renderMethod.invoke(fanBuilder, guiGraphics);
            } catch (Throwable ignored) {}

            try {
                Class<?> guiGameElementClass = Class.forName("net.createmod.catnip.gui.element.GuiGameElement");
                Object catalystBuilder = null;

                // Catalyst by keyword: blasting shows lava, smoking a campfire, haunting a soul
                // campfire. Anything else, including splashing and plain fan, shows water.
                if (type.contains("blasting")) {
                    Method ofFluid = guiGameElementClass.getMethod("of", Fluid.class);
                    catalystBuilder = ofFluid.invoke(null, Fluids.LAVA);
                } else if (type.contains("smoking")) {
                    catalystBuilder = defaultBlockElementState.invoke(null, Blocks.CAMPFIRE.defaultBlockState());
                } else if (type.contains("haunting")) {
                    catalystBuilder = defaultBlockElementState.invoke(null, Blocks.SOUL_CAMPFIRE.defaultBlockState());
                } else {
                    Method ofFluid = guiGameElementClass.getMethod("of", Fluid.class);
                    catalystBuilder = ofFluid.invoke(null, Fluids.WATER);
                }

                if (catalystBuilder != null) {
                    Method atLocalMethod = catalystBuilder.getClass().getMethod("atLocal", double.class, double.class, double.class);
                    Method scaleMethod = catalystBuilder.getClass().getMethod("scale", double.class);
                    // The lighting setter's parameter type is taken as the first interface
                    // implemented by DEFAULT_LIGHTING's class, so the reflective lookup matches
                    // its declared type.
                    Method lightingMethod = catalystBuilder.getClass().getMethod("lighting", defaultLighting.getClass().getInterfaces()[0]);
                    Method renderMethod = catalystBuilder.getClass().getMethod("render", GuiGraphics.class);

                    // Offsets the catalyst 2 units along local z, putting it in front of the fan
                    // face.
                    atLocalMethod.invoke(catalystBuilder, 0.0, 0.0, 2.0);
                    scaleMethod.invoke(catalystBuilder, 24.0);
                    lightingMethod.invoke(catalystBuilder, defaultLighting);
                    renderMethod.invoke(catalystBuilder, guiGraphics);
                }
            } catch (Throwable ignored) {}

        } catch (Throwable ignored) {
        } finally {
            ms.popPose();
        }
    }

    /**
     * Draws Create's animated crafter when available, and the hand-drawn version when Create is
     * absent or its draw throws.
     */
    public static void renderCrafter(GuiGraphics guiGraphics, int x, int y) {
        // Safe to call every frame, since init returns at once after the first call.
        init(); // Ensure our animation instance is created
        if (!createLoaded || animatedCrafter == null) {
            renderFallbackCrafter(guiGraphics, x, y);
            return;
        }
        try {
            animatedCrafter.draw(guiGraphics, x, y);
        } catch (Throwable ignored) {
            renderFallbackCrafter(guiGraphics, x, y);
        }
    }

    private static void renderFallbackCrafter(GuiGraphics guiGraphics, int x, int y) {
        // Shadow shifted left by 16 pixels
        renderShadow(guiGraphics, x - 16, y + 13);

        // Centered at (x + 3, y + 16)
        PoseStack ms = guiGraphics.pose();
        ms.pushPose();
        ms.translate(x + 3, y + 16, 0);
        ms.mulPose(Axis.XP.rotationDegrees(-12.5f));
        ms.mulPose(Axis.YP.rotationDegrees(-22.5f));

        // Gives one full turn every 3.6 seconds: the remainder, 0 to 3599 ms, divided by 10 is 0
        // to 359.9 degrees. For example, at 1800 ms the square is at 180 degrees.
        float angle = (System.currentTimeMillis() % 3600L) / 10.0f;
        // Inner push isolates the spin, so the frame drawn after the pop stays unrotated in the
        // tilted pose.
        ms.pushPose();
        ms.mulPose(Axis.ZP.rotationDegrees(angle));
        guiGraphics.fill(-8, -8, 8, 8, 0xFFC29D62);
        guiGraphics.fill(-3, -3, 3, 3, 0xFF5A4326);
        ms.popPose();

        // A 20x20 frame centred on the same origin, drawn after the pop so it is not rotated.
        guiGraphics.fill(-10, -10, 10, 10, 0xFF8A6532);
        guiGraphics.renderOutline(-10, -10, 20, 20, 0xFFE0BB7B);

        // Closes the outer push from the start of this method, restoring the caller's pose.
        ms.popPose();
    }

    // ==========================================
    // CRAFTER SLOT: Procedural Recessed Hole & Orbital Mover
    // ==========================================
    public static void renderFlatCrafterSlot(GuiGraphics guiGraphics, float x, float y, float size) {
        // Delegates to the procedural version with the same arguments.
        renderProceduralCrafterSlot(guiGraphics, x, y, size);
    }

    /**
     * Helper to render a recessed slot hole, corner rivets, highlights, and an orbital motor.
     * @param size slot size in pixels; rounded to whole pixels when drawn
     */
    public static void renderProceduralCrafterSlot(GuiGraphics guiGraphics, float x, float y, float size) {
        // Each value is rounded on its own, so fractional positions snap to whole pixels, and the
        // body, cavity and gear all share these integers.
        int ix = Math.round(x);
        int iy = Math.round(y);
        int is = Math.round(size);

        // 1. Metal plate body with soft highlights/shadows
        guiGraphics.fill(ix, iy, ix + is, iy + is, 0xFFBA8F54);
        // The highlights and shadows overwrite one-pixel edges of the body fill, so they must be
        // drawn after it.
        guiGraphics.fill(ix, iy, ix + is, iy + 1, 0xFFE5C17D); // Top Highlight
        guiGraphics.fill(ix, iy, ix + 1, iy + is, 0xFFE5C17D); // Left Highlight
        guiGraphics.fill(ix + is - 1, iy, ix + is, iy + is, 0xFF6A4E24); // Right Shadow
        guiGraphics.fill(ix, iy + is - 1, ix + is, iy + is, 0xFF6A4E24); // Bottom Shadow

        guiGraphics.renderOutline(ix, iy, is, is, 0xFF5A4325);

        // 2. Four corner rivets
        guiGraphics.fill(ix + 2, iy + 2, ix + 3, iy + 3, 0xFFFFDE9E);
        // Each rivet is a single pixel inset 2 from its corner; "is - 3" places it 2 pixels in
        // from the right or bottom edge.
        guiGraphics.fill(ix + is - 3, iy + 2, ix + is - 2, iy + 3, 0xFFFFDE9E);
        guiGraphics.fill(ix + 2, iy + is - 3, ix + 3, iy + is - 2, 0xFFFFDE9E);
        guiGraphics.fill(ix + is - 3, iy + is - 3, ix + is - 2, iy + is - 2, 0xFFFFDE9E);

        // 3. Recessed Center Hole (Negative space)
        int cavInset = Math.max(3, Math.round(size * 0.20f));
        // The inset is 20% of size, but never below 3. For example, size 18 gives round(3.6) = 4
        // and a cavity of 18 - 8 = 10; size 10 gives round(2.0) = 2, raised to 3, leaving a cavity
        // of 4.
        int cavX = ix + cavInset;
        int cavY = iy + cavInset;
        int cavS = is - (cavInset * 2);

        guiGraphics.fill(cavX, cavY, cavX + cavS, cavY + cavS, 0xFF1C1814);
        guiGraphics.fill(cavX, cavY, cavX + cavS, cavY + 1, 0xFF100E0C); // Inner top shadow
        guiGraphics.fill(cavX, cavY, cavX + 1, cavY + cavS, 0xFF100E0C); // Inner left shadow
        guiGraphics.renderOutline(cavX, cavY, cavS, cavS, 0xFF4A3821);

        // Negative cross highlight
        int nMidX = cavX + (cavS / 2);
        int nMidY = cavY + (cavS / 2);
        // Two overlapping 4x2 and 2x4 bars form a small plus shape centred in the cavity.
        guiGraphics.fill(nMidX - 2, nMidY - 1, nMidX + 2, nMidY + 1, 0xFF100E0C);
        guiGraphics.fill(nMidX - 1, nMidY - 2, nMidX + 1, nMidY + 2, 0xFF100E0C);

        // 4. Rotating Motor/Gear in the corner
        float animAngle = (System.currentTimeMillis() % 4000L) / 4000.0f * 360.0f;
        PoseStack ms = guiGraphics.pose();
        ms.pushPose();
        // The gear is centred 4.5 pixels in from the top-right corner, so its 3-pixel teeth stay
        // inside the plate.
        ms.translate(ix + is - 4.5f, iy + 4.5f, 0);
        ms.mulPose(Axis.ZP.rotationDegrees(animAngle));

        // Gear Cog teeth
        guiGraphics.fill(-3, -1, 3, 1, 0xFFE0BA75);
        guiGraphics.fill(-1, -3, 1, 3, 0xFFE0BA75);
        // Core
        guiGraphics.fill(-2, -2, 2, 2, 0xFFD1A960);
        guiGraphics.fill(-1, -1, 1, 1, 0xFF5E4324);

        // Restores the caller's pose, so the slot's translation and rotation do not leak into
        // later drawing.
        ms.popPose();
    }
}
