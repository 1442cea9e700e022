package com.vallelia.modules.enchantment_industry.client;

import com.vallelia.client.screen.CreateAnimationRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.fml.ModList;

/**
 * Client-side animated renderers for Create Enchantment Industry recipe types.
 *
 * <p>This class uses reflection to instantiate and render the original
 * {@code Animated*} drawable classes from the {@code create_enchantment_industry}
 * mod.
 *
 * <p>The reflection approach is used instead of direct {@code import} statements
 * because {@code create_enchantment_industry} is an <i>optional</i> dependency —
 * the editor must continue to work when the mod is absent.
 *
 * <p>If the renderer fields ({@link #printerDrawMethod}/{@link #grindstoneDrawMethod})
 * are not populated by {@link #init()}, or invoking them fails, the render
 * methods draw a simple fallback instead.
 */
public class EnchantmentIndustryAnimationRenderer {

    private static boolean modLoaded = false;
    private static boolean initialized = false;

    // Reflection cache for CEI Animated* drawables
    private static Object animatedPrinterInstance = null;
    private static Method printerWithFluidMethod = null;
    private static Method printerDrawMethod = null;
    
    /**
     * Printer and grindstone are cached separately, so one can animate while the other falls back.
     */
    private static Object animatedGrindstoneInstance = null;
    private static Method grindstoneDrawMethod = null;

    /**
     * Initialize the renderer via reflection (safe to call multiple times).
     *
     * <p>Each {@code Animated*} class is loaded by fully-qualified name with
     * {@link Class#forName(String)}, constructed via its no-arg constructor,
     * and its {@code draw(GuiGraphics,int,int)} method is cached for later
     * invocation. Only symbol names of the
     * {@code create_enchantment_industry} mod are referenced, as strings.
     *
     * <p>Failures are silent: if reflection fails for any individual class,
     * its instance field is set to {@code null} and rendering uses
     * {@link #renderFallbackPrinter(GuiGraphics, int, int, String, int)} or
     * {@link #renderFallbackGrindstone(GuiGraphics, int, int)} instead.
     */
    public static void init() {
        // renderPrinter and renderGrindstone call init on every draw, so repeat calls must return
        // here at once.
        if (initialized) {
            return;
        }
        // The flag is set before any reflection runs, so a failed lookup is never retried and the
        // mod check happens only once.
        initialized = true;
        modLoaded = ModList.get().isLoaded("create_enchantment_industry");

        if (modLoaded) {
            // 1) Try to load AnimatedPrinter (used by printing recipe category)
            try {
                // Throwable is caught below so class-loading errors such as NoClassDefFoundError
                // also end in the fallback instead of a crash.
                Class<?> printerClass = Class
                    .forName("plus.dragons.createenchantmentindustry.integration.jei.category.printing.AnimatedPrinter");
                Constructor<?> printerCtor = printerClass.getConstructor();
                animatedPrinterInstance = printerCtor.newInstance();

                // Fluid setter and draw method; if either is missing the printer falls back
                printerWithFluidMethod = printerClass.getMethod("withFluid", net.neoforged.neoforge.fluids.FluidStack.class);
                printerDrawMethod = printerClass.getMethod("draw", GuiGraphics.class, int.class, int.class);
            } catch (Throwable t) {
                // Only the instance is cleared; a method already found stays cached. Render checks
                // the instance first, so that method is never used.
                animatedPrinterInstance = null;
            }

            // 2) Try to load AnimatedGrindstone
            try {
                Class<?> grindstoneClass = Class
                    .forName("plus.dragons.createenchantmentindustry.integration.jei.category.grinding.AnimatedGrindstone");
                Constructor<?> grindstoneCtor = grindstoneClass.getConstructor();
                animatedGrindstoneInstance = grindstoneCtor.newInstance();
                grindstoneDrawMethod = grindstoneClass.getMethod("draw", GuiGraphics.class, int.class, int.class);
            } catch (Throwable t) {
                animatedGrindstoneInstance = null;
            }
        }
    }

    /**
     * Render an animated Printer using the original CEI AnimatedPrinter class (via reflection).
     *
     * @param guiGraphics The GuiGraphics to render to
     * @param x           The X position
     * @param y           The Y position
     * @param fluidId     Fluid ID to display in the tank (e.g., "minecraft:water")
     * @param amount      Fluid amount in mB (at least 1 is used)
     */
    public static void renderPrinter(GuiGraphics guiGraphics, int x, int y, String fluidId, int amount) {
        init();

        // Both the instance and the draw method must be present; a partial result from init goes
        // straight to the fallback.
        if (animatedPrinterInstance != null && printerDrawMethod != null) {
            try {
                // Resolve fluid stack (best-effort)
                net.minecraft.world.level.material.Fluid fluid = net.minecraft.world.level.material.Fluids.EMPTY;
                // A null or blank id keeps Fluids.EMPTY, giving an empty tank.
                if (fluidId != null && !fluidId.trim().isEmpty()) {
                    try {
                        // A malformed id makes parse throw, which is ignored below; the null check
                        // after the lookup covers a null result.
                        fluid = net.minecraft.core.registries.BuiltInRegistries.FLUID
                            .get(net.minecraft.resources.ResourceLocation.parse(fluidId));
                    } catch (Exception ignored) {
                        // Invalid fluid ID — animation will render with empty/default tank
                    }
                }

                // An amount of zero or less would make the stack empty and blank the tank, so 0 or
                // -5 is raised to 1.
                net.neoforged.neoforge.fluids.FluidStack stack = fluid != null && fluid != net.minecraft.world.level.material.Fluids.EMPTY
                    ? new net.neoforged.neoforge.fluids.FluidStack(fluid, Math.max(1, amount))
                    : net.neoforged.neoforge.fluids.FluidStack.EMPTY;

                // The shared instance keeps the last fluid it was given, so it is reset before
                // every draw.
                if (printerWithFluidMethod != null) {
                    printerWithFluidMethod.invoke(animatedPrinterInstance, stack);
                }

                // x and y are boxed to Integer here, and invoke unboxes them for the int
                // parameters.
                printerDrawMethod.invoke(animatedPrinterInstance, guiGraphics, x, y);
                return;
            } catch (Throwable t) {
                // Reflection call failed — fall through to fallback rendering below
            }
        }

        // Fallback rendering (pixel-art approximation) when CEI's Animated* class is unavailable
        renderFallbackPrinter(guiGraphics, x, y, fluidId, amount);
    }

    /**
     * Render an animated Grindstone using the original CEI AnimatedGrindstone class (via reflection).
     */
    public static void renderGrindstone(GuiGraphics guiGraphics, int x, int y) {
        init();

        if (animatedGrindstoneInstance != null && grindstoneDrawMethod != null) {
            try {
                grindstoneDrawMethod.invoke(animatedGrindstoneInstance, guiGraphics, x, y);
                return;
            } catch (Throwable t) {
                // Reflection call failed — fall through to fallback rendering below
            }
        }

        // Fallback rendering (pixel-art approximation) when CEI's Animated* class is unavailable
        renderFallbackGrindstone(guiGraphics, x, y);
    }

    // ---------------------------------------------------------------------
    // Fallback renderers (used when the CEI mod is not loaded or reflection failed)
    // ---------------------------------------------------------------------

    private static void renderFallbackPrinter(GuiGraphics guiGraphics, int x, int y, String fluidId, int amount) {
        // Shadow
        CreateAnimationRenderer.renderShadow(guiGraphics, x - 5, y + 55);

        // Main Body (Mechanism Frame)
        guiGraphics.fill(x + 6, y + 42, x + 44, y + 58, 0xFF353942); // Dark gray
        // renderOutline takes width and height where fill takes corners: 38 = 44 - 6 and 16 = 58 -
        // 42.
        guiGraphics.renderOutline(x + 6, y + 42, 38, 16, 0xFF4D5360); // Gray

        // Mechanism Internals
        guiGraphics.fill(x + 10, y + 44, x + 40, y + 48, 0xFF2A2D34); // Rail

        // Pipe
        guiGraphics.fill(x + 14, y + 6, x + 36, y + 36, 0xFF7A4832); // Copper
        guiGraphics.renderOutline(x + 14, y + 6, 22, 30, 0xFF9E6548);

        // Fluid Tank (Top)
        int fluidColor = 0xFF55FF55; // Default green
        // Matching is on case-sensitive substrings, and "hyper" is tested first, so an id
        // containing both "hyper" and "ink" draws cyan.
        if (fluidId != null && fluidId.contains("hyper")) fluidColor = 0xFF00FFFF;
        else if (fluidId != null && (fluidId.contains("ink") || fluidId.contains("black"))) fluidColor = 0xFF222222;

        guiGraphics.fill(x + 18, y + 10, x + 32, y + 26, 0xFF182218); // Tank Dark
        guiGraphics.fill(x + 19, y + 12, x + 31, y + 24, fluidColor);
        guiGraphics.renderOutline(x + 18, y + 10, 14, 16, 0xFF557766);

        // Animated Printer Head/Nozzle
        float anim = (float)Math.sin((System.currentTimeMillis() % 2000) / 2000.0 * Math.PI * 2);
        // The sine wave has a 2 s period, so the offset runs from -3 to 3 px, truncated toward
        // zero.
        int nozzleOffset = (int)(anim * 3);

        guiGraphics.fill(x + 21, y + 34 + nozzleOffset, x + 29, y + 40 + nozzleOffset, 0xFF3A3D44);
        guiGraphics.renderOutline(x + 21, y + 34 + nozzleOffset, 8, 6, 0xFF5A5E69);
    }

    private static void renderFallbackGrindstone(GuiGraphics guiGraphics, int x, int y) {
        // Shadow
        CreateAnimationRenderer.renderShadow(guiGraphics, x - 5, y + 55);

        // Base Frame
        guiGraphics.fill(x + 8, y + 34, x + 42, y + 58, 0xFF6E4330); // Brown
        guiGraphics.renderOutline(x + 8, y + 34, 34, 24, 0xFF966048);

        // Inner Basin
        guiGraphics.fill(x + 16, y + 40, x + 34, y + 50, 0xFF2B2B33);

        // Grindstone Disk
        PoseStack pose = guiGraphics.pose();
        pose.pushPose();
        // Moving the origin to the disk centre makes the fills below use centred coordinates and
        // rotate about that point.
        pose.translate(x + 25, y + 22, 0);
        // millis % 3600 / 10 gives 0 to 359.9 degrees, one full turn every 3.6 s.
        float angle = (System.currentTimeMillis() % 3600) / 10.0f;
        pose.mulPose(Axis.ZP.rotationDegrees(angle));

        guiGraphics.fill(-12, -12, 12, 12, 0xFF9E9A8E); // Stone Body
        guiGraphics.renderOutline(-12, -12, 24, 24, 0xFFBBB7AB);

        // Serrations
        guiGraphics.fill(-15, -4, 15, 4, 0xFF8A867B);
        // The two crossing bars stick out 3 px past the 24 px body on each side.
        guiGraphics.fill(-4, -15, 4, 15, 0xFF8A867B);

        // Center hole
        guiGraphics.fill(-5, -5, 5, 5, 0xFF3E3C38);

        // This pairs with pushPose so the rotation does not carry into later drawing.
        pose.popPose();
    }
}
