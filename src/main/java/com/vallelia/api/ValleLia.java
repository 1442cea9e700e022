/*
 * Static entry point for KubeJS recipe scripts. loadRecipes replays the recipes stored in .kje
 * container files through the adapter registry. Each other method only creates a builder with a
 * preset recipe type and defaults, optionally applying setters. Nothing reaches the recipe event
 * until the caller calls register() on the returned builder. The event is kept as an untyped
 * Object and passed unchanged to each builder or adapter, which interprets it.
 */
package com.vallelia.api;

import com.vallelia.api.builder.CookingBuilder;
import com.vallelia.api.builder.CreateAddonsBuilder;
import com.vallelia.api.builder.CreateProcessingBuilder;
import com.vallelia.api.builder.MechanicalCraftingBuilder;
import com.vallelia.api.builder.MekanismBuilder;
import com.vallelia.api.builder.SequencedAssemblyBuilder;
import com.vallelia.api.builder.ShapedBuilder;
import com.vallelia.api.builder.ShapelessBuilder;
import com.vallelia.api.builder.SmithingBuilder;
import com.vallelia.api.builder.StonecuttingBuilder;
import com.vallelia.container.KJEDecoder;
import com.vallelia.container.RecipeAdapterRegistry;
import com.vallelia.container.RecipeIR;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;

public class ValleLia {

    /**
     * A null event or a missing kubejs/data/vallelia folder under the game directory returns
     * without doing anything. Files.list is not recursive, so only .kje files placed directly in
     * that folder are read, in whatever order the file system lists them.
     */
    public static void loadRecipes(Object event) {
        if (event == null) return;
        try {
            Path gameDir = FMLPaths.GAMEDIR.get();
            Path containerDir = gameDir.resolve("kubejs").resolve("data").resolve("vallelia");
            if (!Files.exists(containerDir)) return;
            // The try-with-resources closes the directory stream, which Files.list keeps open
            // until it is closed.
            try (Stream<Path> stream = Files.list(containerDir)) {
                stream.filter(p -> p.toString().endsWith(".kje")).forEach(kjeFile -> {
                    List<RecipeIR> recipes = KJEDecoder.decodeFromFile(kjeFile);
                    // Recipes decoded from one file are applied one by one, in the order the
                    // decoder returned them.
                    for (RecipeIR r : recipes) {
                        RecipeAdapterRegistry.applyRecipe(event, r);
                    }
                });
            }
        } catch (Exception e) {
            // An exception from any file leaves forEach and lands here, so later files are skipped
            // while recipes already applied stay registered.
            LogManager.getLogger("ValleLia").error("Failed to load .kje recipe containers", e);
        }
    }

    // 原版工作台 (Shaped)
    public static ShapedBuilder shaped(Object event, String output, int count) {
        return new ShapedBuilder(event, output, count);
    }
    /**
     * Shorthand that fixes the output count at 1.
     */
    public static ShapedBuilder shaped(Object event, String output) {
        return new ShapedBuilder(event, output, 1);
    }

    // 原版工作台 (Shapeless)
    public static ShapelessBuilder shapeless(Object event, String output, int count) {
        return new ShapelessBuilder(event, output, count);
    }
    public static ShapelessBuilder shapeless(Object event, String output) {
        return new ShapelessBuilder(event, output, 1);
    }

    // 原版熔炉 (Smelting) / 高炉 (Blasting) / 烟熏炉 (Smoking) / 营火 (Campfire)
    public static CookingBuilder smelting(Object event, String input, String output, double xp, int cookingTime) {
        // xp and cookingTime pass through setters that ignore negative xp and non-positive times.
        // For example, smelting(event, "a", "b", -1, 0) keeps the defaults of 0.1 xp and 200
        // ticks.
        return new CookingBuilder(event, "smelting", input, output).xp(xp).cookingTime(cookingTime);
    }
    public static CookingBuilder blasting(Object event, String input, String output, double xp, int cookingTime) {
        return new CookingBuilder(event, "blasting", input, output).xp(xp).cookingTime(cookingTime);
    }
    public static CookingBuilder smoking(Object event, String input, String output, double xp, int cookingTime) {
        return new CookingBuilder(event, "smoking", input, output).xp(xp).cookingTime(cookingTime);
    }
    public static CookingBuilder campfire(Object event, String input, String output, double xp, int cookingTime) {
        // The short name "campfire" is mapped to minecraft:campfire_cooking when the builder
        // registers.
        return new CookingBuilder(event, "campfire", input, output).xp(xp).cookingTime(cookingTime);
    }

    // 切石机 (Stonecutting)
    public static StonecuttingBuilder stonecutting(Object event, String input, String output, int count) {
        return new StonecuttingBuilder(event, input, output, count);
    }
    public static StonecuttingBuilder stonecutting(Object event, String input, String output) {
        // Shorthand that fixes the output count at 1.
        return new StonecuttingBuilder(event, input, output, 1);
    }

    // 锻造台 (Smithing)
    public static SmithingBuilder smithing(Object event, String template, String base, String addition, String output) {
        return new SmithingBuilder(event, template, base, addition, output);
    }

    // 序列组装 (Sequenced Assembly)
    public static SequencedAssemblyBuilder sequencedAssembly(Object event, String input, String output) {
        return new SequencedAssemblyBuilder(event, input, output);
    }

    // 机械工作台 (Mechanical Crafting)
    public static MechanicalCraftingBuilder mechanicalCrafting(Object event, String output, int count) {
        return new MechanicalCraftingBuilder(event, output, count);
    }
    public static MechanicalCraftingBuilder mechanicalCrafting(Object event, String output) {
        return new MechanicalCraftingBuilder(event, output, 1);
    }

    // Create 原版/数据包封装
    public static CreateProcessingBuilder mixing(Object event, String primaryOutput, int count, double chance) {
        // Only the primary output is set here; ingredients are added later with input() or
        // inputFluid(). A chance above 1 is read as a percentage, so 50 becomes 0.5.
        return new CreateProcessingBuilder(event, "mixing", primaryOutput, count, chance);
    }
    public static CreateProcessingBuilder mixing(Object event, String primaryOutput) {
        // A count of 1 and a chance of 1.0 mean the result is written with neither a count nor a
        // chance field.
        return new CreateProcessingBuilder(event, "mixing", primaryOutput, 1, 1.0);
    }

    public static CreateProcessingBuilder compacting(Object event, String primaryOutput, int count, double chance) {
        return new CreateProcessingBuilder(event, "compacting", primaryOutput, count, chance);
    }
    public static CreateProcessingBuilder compacting(Object event, String primaryOutput) {
        return new CreateProcessingBuilder(event, "compacting", primaryOutput, 1, 1.0);
    }

    public static CreateProcessingBuilder pressing(Object event, String input, String output) {
        // Single-input processing recipes: one ingredient plus one result with count 1 and chance
        // 1.0. Heat and processing time keep their builder defaults unless set on the returned
        // builder.
        return new CreateProcessingBuilder(event, "pressing", output, 1, 1.0).input(input);
    }

    public static CreateProcessingBuilder cutting(Object event, String input, String output) {
        return new CreateProcessingBuilder(event, "cutting", output, 1, 1.0).input(input);
    }

    public static CreateProcessingBuilder milling(Object event, String input, String output) {
        return new CreateProcessingBuilder(event, "milling", output, 1, 1.0).input(input);
    }

    public static CreateProcessingBuilder crushing(Object event, String input, String output) {
        return new CreateProcessingBuilder(event, "crushing", output, 1, 1.0).input(input);
    }

    public static CreateProcessingBuilder splashing(Object event, String input, String output) {
        return new CreateProcessingBuilder(event, "splashing", output, 1, 1.0).input(input);
    }

    public static CreateProcessingBuilder haunting(Object event, String input, String output) {
        return new CreateProcessingBuilder(event, "haunting", output, 1, 1.0).input(input);
    }

    public static CreateProcessingBuilder createProcessing(Object event, String method, String primaryOutput, int count, double chance) {
        // Strips a leading create: prefix, so "create:mixing" becomes "mixing". A null method
        // passes through as null, and the builder then falls back to mixing.
        String clean = method != null && method.startsWith("create:") ? method.substring(7) : method;
        return new CreateProcessingBuilder(event, clean, primaryOutput, count, chance);
    }
    public static CreateProcessingBuilder createProcessing(Object event, String method, String primaryOutput) {
        return createProcessing(event, method, primaryOutput, 1, 1.0);
    }

    public static CreateProcessingBuilder filling(Object event, String item, String fluid, int fluidAmount, String output) {
        // The item is listed before the fluid in ingredients. A fluidAmount of zero or below
        // becomes 1000.
        return new CreateProcessingBuilder(event, "filling", output, 1, 1.0).input(item).inputFluid(fluid, fluidAmount);
    }

    public static CreateProcessingBuilder emptying(Object event, String input, String outputItem, String outputFluid, int fluidAmount) {
        // The output item comes before the output fluid in results. A non-positive fluidAmount
        // becomes 1000.
        return new CreateProcessingBuilder(event, "emptying", outputItem, 1, 1.0).input(input).outputFluid(outputFluid, fluidAmount);
    }

    public static CreateProcessingBuilder deploying(Object event, String input, String tool, String output) {
        // Input and tool become two ingredients, input first, in the order the input() calls are
        // made.
        return new CreateProcessingBuilder(event, "deploying", output, 1, 1.0).input(input).input(tool);
    }

    public static CreateProcessingBuilder itemApplication(Object event, String input, String tool, String output) {
        return new CreateProcessingBuilder(event, "item_application", output, 1, 1.0).input(input).input(tool);
    }

    // Create Addons (Create Additions, Enchantment Industry 等第三方附属封装)
    public static CreateAddonsBuilder rolling(Object event, String input, String output) {
        // The type string here picks which add-on recipe JSON the builder emits when it registers.
        return new CreateAddonsBuilder(event, "rolling", input, output);
    }

    public static CreateAddonsBuilder charging(Object event, String input, String output, long energy, int maxChargeRate) {
        // Energy and charge rate are each raised to at least 1 by the setters.
        return new CreateAddonsBuilder(event, "charging", input, output).energy(energy).maxChargeRate(maxChargeRate);
    }

    public static CreateAddonsBuilder energizing(Object event, String input, String output, long energy) {
        // Passes the spelling "energising". The builder also accepts "energizing", and both
        // produce the same recipe type.
        return new CreateAddonsBuilder(event, "energising", input, output).energy(energy);
    }

    public static CreateAddonsBuilder disenchanting(Object event, String input, String output) {
        return new CreateAddonsBuilder(event, "disenchanting", input, output);
    }

    public static CreateAddonsBuilder printing(Object event, String input, String output) {
        return new CreateAddonsBuilder(event, "printing", input, output);
    }

    // Mekanism 机器配方封装
    public static MekanismBuilder mekanism(Object event, String type, String output, int count) {
        // Shorthand: the overload below fixes the count at 1.
        return new MekanismBuilder(event, type, output, count);
    }
    public static MekanismBuilder mekanism(Object event, String type, String output) {
        return new MekanismBuilder(event, type, output, 1);
    }

}
