/*
 * Turns item ids and loosely typed recipe-side objects into ChemicalData records holding an id, an
 * amount, an ARGB color and a display name. The static initializer fills a fixed list of common
 * chemicals and three item-id lookup tables (infusion, gas and pigment) once; after that, these
 * are only read. extractChemicalFromItemStack checks the tables and then scans text.
 * extractChemical unwraps Optionals, iterables and unknown wrappers by reflection through
 * findMethod and tryExtractIdFromObject, then derives color and name with getChemicalColor and
 * formatDisplayName. The registry-backed paths only add data while a client level is loaded;
 * otherwise only the static data is used.
 */
package com.vallelia.modules.mekanism.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

/**
 * Hilfsklasse fuer Mekanism Chemicals (Gas, Slurry, Infuse Types, Pigments).
 * Haelt feste Item -> Chemical Zuordnungen (Gas/Infusion/Pigment) und kann
 * ein ItemStack oder einen generischen Ingredient-Wrapper per Reflection
 * in ChemicalData umwandeln.
 */
public class MekanismChemicalHelper {

    /**
     * Immutable result shared by every lookup: id is a namespaced "namespace:path" string, amount
     * is the quantity carried with it (1000 when nothing better is known), color is a packed ARGB
     * int and displayName is the readable label.
     */
    public record ChemicalData(
        String id,
        int amount,
        int color,
        String displayName
    ) {}

    /**
     * Item id to infusion result, filled only by putInfuse in the static initializer and read by
     * getInfusionFromItem; keys must match exactly after the caller's input is trimmed.
     */
    private static final Map<String, ChemicalData> INFUSE_CONVERSIONS = new HashMap<>();
    /**
     * Item id to gas result, filled only by putGas and read by getGasFromItem, which
     * extractChemicalFromItemStack queries first.
     */
    private static final Map<String, ChemicalData> GAS_CONVERSIONS = new HashMap<>();
    /**
     * Item id to pigment result, filled only by putPigment and read by getPigmentFromItem, the
     * last table extractChemicalFromItemStack consults.
     */
    private static final Map<String, ChemicalData> PIGMENT_CONVERSIONS = new HashMap<>();
    /**
     * Kept in insertion order, and every entry has amount 1000; getAllStandardChemicals copies it,
     * so callers never receive this list itself.
     */
    private static final List<ChemicalData> ALL_STANDARD_CHEMICALS = new ArrayList<>();

    private static final Pattern NAMESPACED_ID_PATTERN = Pattern.compile("([a-z0-9_.-]+:[a-z0-9_.-]+)");

    static {
        // ── Gases ──
        registerStandardChemical("mekanism:hydrogen",            0xFF00E5FF, "Hydrogen");
        // The order of these calls is the order of the returned lists, and these ids seed the
        // duplicate check, so a registry entry with the same id never replaces the hand-picked
        // color here.
        registerStandardChemical("mekanism:oxygen",              0xFF44AAFF, "Oxygen");
        registerStandardChemical("mekanism:chlorine",            0xFFCCEE44, "Chlorine");
        registerStandardChemical("mekanism:sulfur_dioxide",      0xFFEEEE55, "Sulfur Dioxide");
        registerStandardChemical("mekanism:sulfur_trioxide",     0xFFFFFF66, "Sulfur Trioxide");
        registerStandardChemical("mekanism:sulfuric_acid",       0xFFEEEE44, "Sulfuric Acid");
        registerStandardChemical("mekanism:hydrogen_chloride",   0xFF00FFAA, "Hydrogen Chloride");
        registerStandardChemical("mekanism:hydrofluoric_acid",   0xFF33AA44, "Hydrofluoric Acid");
        registerStandardChemical("mekanism:uranium_oxide",       0xFF559922, "Uranium Oxide");
        registerStandardChemical("mekanism:uranium_hexafluoride", 0xFF77EE33, "Uranium Hexafluoride");
        registerStandardChemical("mekanism:ethene",              0xFF66DD99, "Ethene (Ethylene)");
        registerStandardChemical("mekanism:sodium",              0xFFFFAA00, "Sodium");
        registerStandardChemical("mekanism:superheated_sodium",  0xFFFF6600, "Superheated Sodium");
        registerStandardChemical("mekanism:steam",               0xFFE0E0E0, "Steam");
        registerStandardChemical("mekanism:deuterium",           0xFF22DDFF, "Deuterium");
        registerStandardChemical("mekanism:tritium",            0xFFAA44FF, "Tritium");
        registerStandardChemical("mekanism:d_t_fuel",           0xFFCC44FF, "D-T Fuel");
        registerStandardChemical("mekanism:fissile_fuel",        0xFF22FF44, "Fissile Fuel");
        registerStandardChemical("mekanism:nuclear_waste",       0xFF445522, "Nuclear Waste");
        registerStandardChemical("mekanism:spent_nuclear_waste", 0xFF334411, "Spent Nuclear Waste");
        registerStandardChemical("mekanism:plutonium",          0xFF1199AA, "Plutonium");
        registerStandardChemical("mekanism:polonium",           0xFF2277BB, "Polonium");
        registerStandardChemical("mekanism:antimatter",         0xFF9922EE, "Antimatter");
        // ── Osmium & Infuse Types ──
        registerStandardChemical("mekanism:osmium",              0xFF44AAFF, "Liquid Osmium");
        registerStandardChemical("mekanism:carbon",              0xFF222222, "Carbon");
        registerStandardChemical("mekanism:redstone",            0xFFFF2222, "Redstone");
        registerStandardChemical("mekanism:diamond",             0xFF55FFFF, "Diamond");
        registerStandardChemical("mekanism:refined_obsidian",    0xFF8822AA, "Refined Obsidian");
        registerStandardChemical("mekanism:gold",                0xFFFFD700, "Gold");
        registerStandardChemical("mekanism:tin",                 0xFFAABBCC, "Tin");
        registerStandardChemical("mekanism:bio",                 0xFF55AA55, "Bio");
        registerStandardChemical("mekanism:fungi",               0xFFAA55AA, "Fungi");
        // ── Pigments ──
        registerStandardChemical("mekanism:white",               0xFFFFFFFF, "White Pigment");
        registerStandardChemical("mekanism:orange",              0xFFFF8800, "Orange Pigment");
        registerStandardChemical("mekanism:magenta",             0xFFFF00FF, "Magenta Pigment");
        registerStandardChemical("mekanism:light_blue",          0xFF66AAFF, "Light Blue Pigment");
        registerStandardChemical("mekanism:yellow",              0xFFFFEE00, "Yellow Pigment");
        registerStandardChemical("mekanism:lime",                0xFF66FF00, "Lime Pigment");
        registerStandardChemical("mekanism:pink",                0xFFFF88AA, "Pink Pigment");
        registerStandardChemical("mekanism:gray",                0xFF555555, "Gray Pigment");
        registerStandardChemical("mekanism:light_gray",          0xFFAAAAAA, "Light Gray Pigment");
        registerStandardChemical("mekanism:cyan",                0xFF00AAAA, "Cyan Pigment");
        registerStandardChemical("mekanism:purple",              0xFF880088, "Purple Pigment");
        registerStandardChemical("mekanism:blue",                0xFF0000FF, "Blue Pigment");
        registerStandardChemical("mekanism:brown",               0xFF663300, "Brown Pigment");
        registerStandardChemical("mekanism:green",               0xFF008800, "Green Pigment");
        registerStandardChemical("mekanism:red",                 0xFFFF0000, "Red Pigment");
        registerStandardChemical("mekanism:black",               0xFF111111, "Black Pigment");

        // ── Infuse Types ──
        putInfuse("minecraft:coal", "mekanism:carbon", 10, 0xFF222222, "Carbon");
        // Amounts are what one item of that id yields. Registering the same item id twice would
        // keep only the last entry, because HashMap.put overwrites.
        putInfuse("minecraft:charcoal", "mekanism:carbon", 20, 0xFF222222, "Carbon");
        putInfuse("minecraft:coal_block", "mekanism:carbon", 90, 0xFF222222, "Carbon");
        putInfuse("minecraft:charcoal_block", "mekanism:carbon", 180, 0xFF222222, "Carbon");
        // Enriched items are given eight times the base item amount here (80 against 10).
        putInfuse("mekanism:enriched_carbon", "mekanism:carbon", 80, 0xFF222222, "Carbon");

        putInfuse("minecraft:redstone", "mekanism:redstone", 10, 0xFFFF2222, "Redstone");
        putInfuse("minecraft:redstone_block", "mekanism:redstone", 90, 0xFFFF2222, "Redstone");
        putInfuse("mekanism:enriched_redstone", "mekanism:redstone", 80, 0xFFFF2222, "Redstone");

        putInfuse("minecraft:diamond", "mekanism:diamond", 10, 0xFF55FFFF, "Diamond");
        putInfuse("mekanism:dust_diamond", "mekanism:diamond", 10, 0xFF55FFFF, "Diamond");
        putInfuse("mekanism:enriched_diamond", "mekanism:diamond", 80, 0xFF55FFFF, "Diamond");

        putInfuse("mekanism:dust_refined_obsidian", "mekanism:refined_obsidian", 10, 0xFF8822AA, "Refined Obsidian");
        putInfuse("mekanism:enriched_refined_obsidian", "mekanism:refined_obsidian", 80, 0xFF8822AA, "Refined Obsidian");

        putInfuse("minecraft:gold_ingot", "mekanism:gold", 10, 0xFFFFD700, "Gold");
        putInfuse("mekanism:dust_gold", "mekanism:gold", 10, 0xFFFFD700, "Gold");
        putInfuse("mekanism:enriched_gold", "mekanism:gold", 80, 0xFFFFD700, "Gold");

        putInfuse("mekanism:ingot_tin", "mekanism:tin", 10, 0xFFAABBCC, "Tin");
        putInfuse("mekanism:dust_tin", "mekanism:tin", 10, 0xFFAABBCC, "Tin");
        putInfuse("mekanism:enriched_tin", "mekanism:tin", 80, 0xFFAABBCC, "Tin");

        putInfuse("mekanism:bio_fuel", "mekanism:bio", 10, 0xFF55AA55, "Bio");
        putInfuse("mekanism:bio_fuel_block", "mekanism:bio", 90, 0xFF55AA55, "Bio");

        putInfuse("minecraft:red_mushroom", "mekanism:fungi", 10, 0xFFAA55AA, "Fungi");
        putInfuse("minecraft:brown_mushroom", "mekanism:fungi", 10, 0xFFAA55AA, "Fungi");
        putInfuse("minecraft:warped_fungus", "mekanism:fungi", 10, 0xFFAA55AA, "Fungi");
        putInfuse("minecraft:crimson_fungus", "mekanism:fungi", 10, 0xFFAA55AA, "Fungi");

        // ── Gases ──
        putGas("mekanism:ingot_osmium", "mekanism:osmium", 200, 0xFF44AAFF, "Liquid Osmium");
        // Osmium entries scale with item size: the block entry is nine ingots (9 × 200 = 1800),
        // while the nugget is set to 22.
        putGas("mekanism:dust_osmium", "mekanism:osmium", 200, 0xFF44AAFF, "Liquid Osmium");
        putGas("mekanism:nugget_osmium", "mekanism:osmium", 22, 0xFF44AAFF, "Liquid Osmium");
        putGas("mekanism:block_osmium", "mekanism:osmium", 1800, 0xFF44AAFF, "Liquid Osmium");

        putGas("minecraft:flint", "mekanism:oxygen", 10, 0xFF44AAFF, "Oxygen");
        // Salt and its block map to hydrogen chloride with small amounts (2 and 8); the color is
        // looked up again only when an id goes through getChemicalColor.
        putGas("mekanism:salt", "mekanism:hydrogen_chloride", 2, 0xFF00FFAA, "Hydrogen Chloride");
        putGas("mekanism:block_salt", "mekanism:hydrogen_chloride", 8, 0xFF00FFAA, "Hydrogen Chloride");
        putGas("mekanism:dust_sulfur", "mekanism:sulfuric_acid", 100, 0xFFEEEE55, "Sulfuric Acid");

        // ── Pigments (aus Farbstoffen) ──
        putPigment("minecraft:white_dye", "mekanism:white", 256, 0xFFFFFFFF, "White Pigment");
        // Every dye maps to its matching color pigment with the same amount of 256.
        putPigment("minecraft:orange_dye", "mekanism:orange", 256, 0xFFFF8800, "Orange Pigment");
        putPigment("minecraft:magenta_dye", "mekanism:magenta", 256, 0xFFFF00FF, "Magenta Pigment");
        putPigment("minecraft:light_blue_dye", "mekanism:light_blue", 256, 0xFF66AAFF, "Light Blue Pigment");
        putPigment("minecraft:yellow_dye", "mekanism:yellow", 256, 0xFFFFEE00, "Yellow Pigment");
        putPigment("minecraft:lime_dye", "mekanism:lime", 256, 0xFF66FF00, "Lime Pigment");
        putPigment("minecraft:pink_dye", "mekanism:pink", 256, 0xFFFF88AA, "Pink Pigment");
        putPigment("minecraft:gray_dye", "mekanism:gray", 256, 0xFF555555, "Gray Pigment");
        putPigment("minecraft:light_gray_dye", "mekanism:light_gray", 256, 0xFFAAAAAA, "Light Gray Pigment");
        putPigment("minecraft:cyan_dye", "mekanism:cyan", 256, 0xFF00AAAA, "Cyan Pigment");
        putPigment("minecraft:purple_dye", "mekanism:purple", 256, 0xFF880088, "Purple Pigment");
        putPigment("minecraft:blue_dye", "mekanism:blue", 256, 0xFF0000FF, "Blue Pigment");
        putPigment("minecraft:brown_dye", "mekanism:brown", 256, 0xFF663300, "Brown Pigment");
        putPigment("minecraft:green_dye", "mekanism:green", 256, 0xFF008800, "Green Pigment");
        putPigment("minecraft:red_dye", "mekanism:red", 256, 0xFFFF0000, "Red Pigment");
        putPigment("minecraft:black_dye", "mekanism:black", 256, 0xFF111111, "Black Pigment");
    }

    // ════════════════════════════════════════════════════════════
    //  Standard Chemical-Liste
    // ════════════════════════════════════════════════════════════

    private static void registerStandardChemical(String id, int color, String name) {
        // Fixes amount 1000 for every standard entry and does not check for duplicates, so
        // registering the same id twice would list it twice.
        ALL_STANDARD_CHEMICALS.add(new ChemicalData(id, 1000, color, name));
    }

    /**
     * Returns the static list of common Mekanism chemicals.
     * Versucht zusaetzlich, alle aktuell im Level registrierten Chemikalien
     * aus der Mekanism Chemical-Registry zu laden.
     */
    public static List<ChemicalData> getAllStandardChemicals() {
        // Copies the static list so registry entries added below never leak into
        // ALL_STANDARD_CHEMICALS across calls.
        List<ChemicalData> list = new ArrayList<>(ALL_STANDARD_CHEMICALS);
        try {
            Minecraft mc = Minecraft.getInstance();
            // With no client level loaded (for example before a world is joined), only the static
            // list is returned.
            if (mc.level != null) {
                // Looks up the registry under the key "mekanism:chemical"; registry() gives an
                // empty Optional when the level's registry access does not contain it, and then
                // nothing is added.
                Optional<Registry<Object>> regOpt = mc.level.registryAccess()
                        .registry(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical")));
                if (regOpt.isPresent()) {
                    Registry<Object> reg = regOpt.get();
                    Set<String> existingIds = new HashSet<>();
                    // Seeds the duplicate set with the static ids, so static entries keep their
                    // hand-set colors and names and registry entries only fill gaps.
                    for (ChemicalData cd : list) existingIds.add(cd.id());
                    for (var entry : reg.entrySet()) {
                        String chemId = entry.getKey().location().toString();
                        if (!existingIds.contains(chemId)) {
                            // Registry entries have no hand-set data, so their color comes from
                            // getChemicalColor and their name from formatDisplayName; e.g.
                            // "mekanism:clean_iron" becomes "Clean Iron".
                            list.add(new ChemicalData(chemId, 1000, getChemicalColor(chemId), formatDisplayName(chemId)));
                            existingIds.add(chemId);
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        // Any exception above is swallowed, leaving whatever had been collected so far; the result
        // is read-only for callers.
        return Collections.unmodifiableList(list);
    }

    /**
     * Returns a combined list of Mekanism chemicals AND Minecraft fluids.
     * Combines the standard chemical list with registered fluids.
     */
    public static List<ChemicalData> getAllChemicalsAndFluids() {
        // Chemicals come first, then fluids are appended in fluid-registry order; this runs the
        // chemical-registry walk of getAllStandardChemicals on every call.
        List<ChemicalData> list = new ArrayList<>(getAllStandardChemicals());
        Set<String> existingIds = new HashSet<>();
        for (ChemicalData cd : list) existingIds.add(cd.id());
        for (var entry : BuiltInRegistries.FLUID.entrySet()) {
            String fId = entry.getKey().location().toString();
            // Skips the empty fluid and any id whose path ends with "_flowing", so each listed
            // fluid appears under one entry.
            if (fId.equals("minecraft:empty") || fId.endsWith("_flowing")) continue;
            // A fluid whose id already belongs to a chemical is skipped, and the chemical entry
            // keeps its data.
            if (existingIds.contains(fId)) continue;
            int color = getChemicalColor(fId);
            // A color of 0 or opaque white from getChemicalColor is replaced with a fixed blue so
            // the entry is still visible.
            if (color == 0 || color == 0xFFFFFFFF) color = 0xFF1A64FF;
            list.add(new ChemicalData(fId, 1000, color, formatDisplayName(fId)));
            existingIds.add(fId);
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Wrapped in a ChemicalData whose id is the chemical, not the item; the item id is only the
     * map key.
     */
    private static void putInfuse(String item, String id, int amt, int color, String name) {
        INFUSE_CONVERSIONS.put(item, new ChemicalData(id, amt, color, name));
    }
    private static void putGas(String item, String id, int amt, int color, String name) {
        GAS_CONVERSIONS.put(item, new ChemicalData(id, amt, color, name));
    }
    private static void putPigment(String item, String id, int amt, int color, String name) {
        PIGMENT_CONVERSIONS.put(item, new ChemicalData(id, amt, color, name));
    }

    /**
     * Null or empty input gives null without a lookup. Other input is trimmed first, so "
     * minecraft:coal " finds carbon with amount 10, while a blank string trims to "" and misses.
     * The stored record itself is returned.
     */
    public static ChemicalData getInfusionFromItem(String itemId) {
        return itemId != null && !itemId.isEmpty() ? INFUSE_CONVERSIONS.get(itemId.trim()) : null;
    }
    /**
     * Same contract as getInfusionFromItem, against the gas table; e.g. "mekanism:block_osmium"
     * gives osmium with amount 1800.
     */
    public static ChemicalData getGasFromItem(String itemId) {
        return itemId != null && !itemId.isEmpty() ? GAS_CONVERSIONS.get(itemId.trim()) : null;
    }
    /**
     * Same contract as getInfusionFromItem, against the pigment table; each dye gives amount 256.
     */
    public static ChemicalData getPigmentFromItem(String itemId) {
        return itemId != null && !itemId.isEmpty() ? PIGMENT_CONVERSIONS.get(itemId.trim()) : null;
    }

    // ════════════════════════════════════════════════════════════
    //  extractChemical()
    // ════════════════════════════════════════════════════════════

    public static ChemicalData extractChemical(Object raw) {
        // Item, fluid, ingredient and recipe objects are rejected so an item-side input is never
        // read as a chemical; null also gives null.
        if (raw == null || raw instanceof ItemStack || raw instanceof Fluid
                || raw instanceof Item || raw instanceof Ingredient
                || raw instanceof RecipeSerializer || raw instanceof Recipe
                || raw instanceof RecipeType) {
            return null;
        }

        // An Optional is unwrapped and handled recursively; an empty one gives null.
        if (raw instanceof Optional<?> opt) {
            return opt.isPresent() ? extractChemical(opt.get()) : null;
        }

        // The first element that resolves to a chemical wins; an empty iterable, or one where no
        // element resolves, gives null.
        if (raw instanceof Iterable<?> iter) {
            for (Object sub : iter) {
                ChemicalData cd = extractChemical(sub);
                if (cd != null) return cd;
            }
            return null;
        }

        try {
            // An object that has a no-argument isEmpty method returning true holds no chemical;
            // objects without one, or whose call fails, go on to the checks below.
            Method emptyM = findMethod(raw.getClass(), "isEmpty");
            if (emptyM != null && emptyM.getParameterCount() == 0) {
                emptyM.setAccessible(true);
                Object emptyRes = emptyM.invoke(raw);
                if (Boolean.TRUE.equals(emptyRes)) return null;
            }
        } catch (Exception ignored) {}

        try {
            Class<?> clazz = raw.getClass();
            // The lowercased fully qualified class name is filtered by substring: JDK value types,
            // lambdas, anonymous classes and serializer or recipe-type classes stop here.
            String className = clazz.getName().toLowerCase();
            if (className.startsWith("java.lang.")
                    || className.startsWith("java.util.function.")
                    || className.contains("$$lambda")
                    || className.contains("$$anonymous")
                    || className.startsWith("java.util.optional")
                    || className.startsWith("java.math.")) return null;
            if (className.contains("serializer") || className.contains("recipetype")
                    || className.contains("recipe_type")) return null;
            // Item-stack and ingredient wrappers are rejected by name even when they are not
            // ItemStack or Ingredient instances.
            if (className.contains("itemstack") || className.contains("itemingredient")
                    || className.contains("fluidingredient")
                    || className.contains("item_stack")) return null;
            // A class name containing "item" continues only if it also contains "chemical".
            if (className.contains("item") && !className.contains("itemtochemical")
                    && !className.contains("chemicaltoitem") && !className.contains("chemical")) return null;
            if (className.contains("fluidstack")) return null;
            // A class name containing "fluid" continues only if it also mentions chemical, gas or
            // slurry; fluid stacks were already rejected just above.
            if (className.contains("fluid") && !className.contains("chemical")
                    && !className.contains("gas") && !className.contains("slurry")) return null;

            // Zero means no amount was found. The names are tried in order, and the first positive
            // numeric result wins, capped at one million; e.g. a long of 5,000,000 becomes
            // 1000000, while 0 or negative results move on to the next name.
            int rawAmt = 0;
            List<String> amtMethodNames = List.of("getAmount", "getStored", "getCount", "amount", "count", "getRequiredAmount");
            for (String amtMethodName : amtMethodNames) {
                try {
                    Method m = findMethod(clazz, amtMethodName);
                    if (m != null) {
                        m.setAccessible(true);
                        Object res = m.invoke(raw);
                        if (res instanceof Number num) {
                            long val = num.longValue();
                            if (val > 0) {
                                rawAmt = (int) Math.min(1000000L, val);
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }

            // Each representation method in turn may return a collection or a single wrapped
            // object. The first one that resolves recursively to a chemical decides the id and
            // color, and the search stops there.
            List<String> repMethods = List.of("getRepresentations", "getMatchingStacks",
                    "getChemicals", "getStacks", "getEntries", "entries",
                    "getMatchingChemicals", "chemicals", "getIngredient");
            for (String repMethod : repMethods) {
                try {
                    Method m = findMethod(clazz, repMethod);
                    if (m != null) {
                        m.setAccessible(true);
                        Object res = m.invoke(raw);
                        if (res instanceof Iterable<?> iter1) {
                            for (Object sub : iter1) {
                                ChemicalData cd = extractChemical(sub);
                                if (cd != null) {
                                    // Amount precedence is the outer amount, then the inner one,
                                    // then 1000. E.g. an outer getAmount of 250 around an inner
                                    // stack of 1000 gives 250.
                                    int finalAmt = rawAmt > 0 ? rawAmt : (cd.amount() > 0 ? cd.amount() : 1000);
                                    return new ChemicalData(cd.id(), finalAmt, cd.color(), cd.displayName());
                                }
                            }
                        } else if (res != null && !(res instanceof ItemStack)) {
                            // A single non-iterable result is resolved the same way as a
                            // collection element; ItemStack results are skipped before recursing.
                            ChemicalData cd = extractChemical(res);
                            if (cd != null) {
                                int finalAmt = rawAmt > 0 ? rawAmt : (cd.amount() > 0 ? cd.amount() : 1000);
                                return new ChemicalData(cd.id(), finalAmt, cd.color(), cd.displayName());
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }

            String id = null;

            // A getTypeRegistryName method that returns a ResourceLocation gives the id directly
            // and skips the holder probing below.
            try {
                Method trnM = findMethod(clazz, "getTypeRegistryName");
                if (trnM != null) {
                    trnM.setAccessible(true);
                    Object res = trnM.invoke(raw);
                    if (res instanceof ResourceLocation rl) {
                        id = rl.toString();
                    }
                }
            } catch (Exception ignored) {}

            if (id == null) {
                Object chemicalObj = null;
                // Only the first method returning non-null is used, even if that object later
                // yields no id; the names after it are not tried.
                List<String> chemMethods = List.of(
                    "getChemicalHolder", "getAsHolder", "getChemical",
                    "getType", "getStack", "chemical",
                    "holder", "unwrapKey", "getRawChemical",
                    "builtInRegistryHolder", "value", "get"
                );
                for (String chemMethodName : chemMethods) {
                    try {
                        Method m = findMethod(clazz, chemMethodName);
                        if (m != null) {
                            m.setAccessible(true);
                            chemicalObj = m.invoke(raw);
                            if (chemicalObj != null) break;
                        }
                    } catch (Exception ignored) {}
                }
                // When no accessor produced anything, the raw object itself is treated as the
                // chemical.
                if (chemicalObj == null) chemicalObj = raw;

                // A keyed Holder gives its registry key directly. An unkeyed holder is only looked
                // into when it is bound, because value() needs a bound holder.
                if (chemicalObj instanceof Holder<?> holder) {
                    var keyOpt = holder.unwrapKey();
                    if (keyOpt.isPresent()) {
                        id = keyOpt.get().location().toString();
                    } else {
                        if (holder.isBound()) id = tryExtractIdFromObject(holder.value());
                    }
                }
                // Still without an id, the chosen object itself is probed; for a holder whose
                // value gave nothing, this probes the holder.
                if (id == null) id = tryExtractIdFromObject(chemicalObj);
            }

            // Fallback: ID aus der String-Darstellung lesen
            if (id == null || id.isEmpty()) {
                // Text fallback. The "mekanism:group/name" form is preferred and the part after
                // the slash is kept; e.g. a string containing "mekanism:chemical/oxygen" gives
                // "mekanism:oxygen".
                String str = raw.toString();
                Matcher slashMatcher = Pattern.compile("mekanism:[a-z0-9_.-]+/([a-z0-9_.-]+)").matcher(str);
                if (slashMatcher.find()) {
                    String subName = slashMatcher.group(1);
                    String candidate = "mekanism:" + subName;
                    if (!candidate.contains("conversion") && !candidate.contains("serializer") && !candidate.contains("recipe")) {
                        id = candidate;
                    }
                }
                if (id == null || id.isEmpty()) {
                    // Otherwise the first "mekanism:" token that is not a bare category name
                    // (chemical, gas, slurry, infuse_type, pigment) and not recipe-related is
                    // taken.
                    Matcher matcher = Pattern.compile("mekanism:([a-z0-9_.-]+)").matcher(str);
                    while (matcher.find()) {
                        String found = "mekanism:" + matcher.group(1);
                        if (!found.equals("mekanism:chemical") && !found.equals("mekanism:gas")
                                && !found.equals("mekanism:slurry") && !found.equals("mekanism:infuse_type")
                                && !found.equals("mekanism:pigment") && !found.contains("conversion")
                                && !found.contains("serializer") && !found.contains("recipe")) {
                            id = found;
                            break;
                        }
                    }
                }
            }

            // A last filter drops ids that name recipe machinery or an empty chemical, whichever
            // step produced them.
            if (id != null && (id.contains("conversion") || id.contains("serializer") || id.contains("recipe") || id.equals("mekanism:empty") || id.endsWith(":empty"))) {
                id = null;
            }

            // Item and block registry ids are not chemicals, so a match such as "minecraft:item"
            // ends the search with null.
            if (id == null || id.isEmpty() || id.startsWith("minecraft:item") || id.startsWith("minecraft:block")) {
                return null;
            }

            // Color and name are derived from the id alone; the amount falls back to 1000 when no
            // positive amount was found.
            int color = getChemicalColor(id);
            String displayName = formatDisplayName(id);
            int finalAmount = rawAmt > 0 ? rawAmt : 1000;
            return new ChemicalData(id, finalAmount, color, displayName);

        } catch (Exception ignored) {}
        // Reached when an unexpected exception escapes the reflection steps above; any such
        // failure gives null instead of propagating.
        return null;
    }

    public static ChemicalData extractChemicalFromItemStack(ItemStack stack) {
        // Tables are checked in the order gas, infusion, pigment, so an item id present in more
        // than one table resolves to its gas entry.
        if (stack == null || stack.isEmpty()) return null;
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();

        ChemicalData conv = getGasFromItem(itemId);
        if (conv != null) return conv;
        conv = getInfusionFromItem(itemId);
        if (conv != null) return conv;
        conv = getPigmentFromItem(itemId);
        if (conv != null) return conv;

        try {
            // Scans the stack's text for "chemical:" followed by a namespaced id; e.g. text
            // containing "chemical:mekanism:hydrogen" gives mekanism:hydrogen with amount 1000.
            String stackStr = stack.toString();
            Matcher matcher = Pattern.compile("chemical:([a-z0-9_.-]+:[a-z0-9_.-]+)").matcher(stackStr);
            if (matcher.find()) {
                String chemId = matcher.group(1);
                return new ChemicalData(chemId, 1000, getChemicalColor(chemId), formatDisplayName(chemId));
            }

            // find() matches anywhere in the item id, so ids shaped like "mekanism:x_gas",
            // "mekanism:gas_x" or "mekanism:chemical_x" count as chemicals and reuse the item id
            // as the chemical id.
            Matcher mekMatcher = Pattern.compile("mekanism:([a-z0-9_]+_gas|gas_[a-z0-9_]+|chemical_[a-z0-9_]+)").matcher(itemId);
            if (mekMatcher.find()) {
                return new ChemicalData(itemId, 1000, getChemicalColor(itemId), formatDisplayName(itemId));
            }
        } catch (Exception ignored) {}

        return null;
    }

    /**
     * Matches names case-insensitively and only zero-argument methods. It first walks declared
     * methods, including non-public ones, up the superclass chain, stopping before Object. Then it
     * checks the public methods of the starting class's direct interfaces. Within a class, the
     * first match in reflection order is returned, and null is returned when nothing matches.
     */
    private static Method findMethod(Class<?> clazz, String name) {
        Class<?> cur = clazz;
        while (cur != null && cur != Object.class) {
            for (Method m : cur.getDeclaredMethods()) {
                if (m.getName().equalsIgnoreCase(name) && m.getParameterCount() == 0) {
                    return m;
                }
            }
            cur = cur.getSuperclass();
        }
        for (Class<?> iface : clazz.getInterfaces()) {
            for (Method m : iface.getMethods()) {
                if (m.getName().equalsIgnoreCase(name) && m.getParameterCount() == 0) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Three stages are tried in order: accessor probes, a reverse lookup in the chemical registry,
     * then the object's text. Accessor results are accepted as a ResourceLocation, a String
     * containing a colon, an Optional holding a key or location, or a keyed Holder; any other
     * result moves on to the next name.
     */
    private static String tryExtractIdFromObject(Object obj) {
        if (obj == null) return null;
        Class<?> clz = obj.getClass();
        for (String methodName : List.of("getRegistryName", "getId", "getLocation", "key", "getKey", "location", "getChemicalName", "getName", "unwrapKey")) {
            try {
                Method m = findMethod(clz, methodName);
                if (m != null) {
                    m.setAccessible(true);
                    Object res = m.invoke(obj);
                    if (res != null) {
                        if (res instanceof ResourceLocation rl) return rl.toString();
                        if (res instanceof String s && s.contains(":")) return s;
                        if (res instanceof Optional<?> opt) {
                            if (opt.isPresent()) {
                                Object optVal = opt.get();
                                if (optVal instanceof ResourceKey<?> rk) return rk.location().toString();
                                if (optVal instanceof ResourceLocation rl) return rl.toString();
                            }
                        }
                        if (res instanceof Holder<?> h) {
                            if (h.unwrapKey().isPresent()) return ((ResourceKey<?>) h.unwrapKey().get()).location().toString();
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
        // The reverse lookup only runs while a level is loaded and the chemical registry exists. A
        // Holder.Reference gives its key directly; anything else is looked up through a raw-typed
        // getKey, which may fail or return null.
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                Optional<Registry<Object>> regOpt = mc.level.registryAccess()
                        .registry(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical")));
                if (regOpt.isPresent()) {
                    Registry<Object> reg = regOpt.get();
                    if (obj instanceof Holder.Reference<?> ref) return ref.key().location().toString();
                    try {
                        @SuppressWarnings("unchecked")
                        ResourceLocation loc = ((Registry) reg).getKey(obj);
                        if (loc != null) return loc.toString();
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ignored) {}
        // The first namespaced token in the object's text is taken. If it is an item or block id,
        // null is returned at once instead of searching further.
        try {
            String s = obj.toString();
            Matcher matcher = Pattern.compile("([a-z0-9_.-]+:[a-z0-9_.-]+)").matcher(s);
            if (matcher.find()) {
                String candidate = matcher.group(1);
                if (candidate.startsWith("minecraft:item") || candidate.startsWith("minecraft:block")) return null;
                return candidate;
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Drops everything up to the first colon, turns underscores into spaces and capitalises the
     * first letter of each word, leaving the rest as is. E.g. "mekanism:sulfur_dioxide" gives
     * "Sulfur Dioxide", and null or empty gives "?".
     */
    public static String formatDisplayName(String id) {
        if (id == null || id.isEmpty()) return "?";
        String name = id;
        if (name.contains(":")) {
            name = name.substring(name.indexOf(':') + 1);
        }
        name = name.replace("_", " ");
        StringBuilder sb = new StringBuilder();
        for (String w : name.split(" ")) {
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Input is lowercased and trimmed. Stages run in order: the chemical registry's own color,
     * then the client fluid tint, then keyword rules; each stage only runs when the one before
     * returned nothing.
     */
    public static int getChemicalColor(String chemicalId) {
        if (chemicalId == null || chemicalId.isEmpty()) return 0xFF55FFFF;
        String s = chemicalId.toLowerCase().trim();

        // Versuch 1: Mekanism Chemical-Registry → echte Chemical-Farbe
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                Optional<Registry<Object>> regOpt = mc.level.registryAccess()
                        .registry(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical")));
                if (regOpt.isPresent()) {
                    Registry<Object> reg = regOpt.get();
                    // tryParse returns null for text that is not a valid id, which skips the
                    // registry stage instead of throwing.
                    ResourceLocation loc = ResourceLocation.tryParse(s);
                    if (loc != null && reg.containsKey(loc)) {
                        Object chem = reg.get(loc);
                        if (chem != null) {
                            for (String mName : List.of("getColor", "getTintColor", "color", "tintColor")) {
                                try {
                                    Method m = findMethod(chem.getClass(), mName);
                                    if (m != null) {
                                        m.setAccessible(true);
                                        Object res = m.invoke(chem);
                                        if (res instanceof Number num) {
                                            int c = num.intValue();
                                            // A zero result tries the next method name. A color
                                            // without alpha gets full alpha added, e.g. 0x3366FF
                                            // becomes 0xFF3366FF, and one that already has alpha
                                            // is kept.
                                            if (c != 0) return (c & 0xFF000000) == 0 ? c | 0xFF000000 : c;
                                        }
                                    }
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        // Versuch 2: NeoForge IClientFluidTypeExtensions → echte Fluid-Farbe via Client-API
        try {
            ResourceLocation fLoc = ResourceLocation.tryParse(s);
            // Only ids present in the fluid registry reach the client tint lookup; Throwable is
            // caught so a failing client extension falls through to the keywords.
            if (fLoc != null && BuiltInRegistries.FLUID.containsKey(fLoc)) {
                Fluid fluid = BuiltInRegistries.FLUID.get(fLoc);
                if (fluid != null && fluid != Fluids.EMPTY) {
                    try {
                        int tint = IClientFluidTypeExtensions.of(fluid).getTintColor();
                        // A tint of 0 or opaque white is not used, so such fluids are colored by
                        // the keyword rules instead.
                        if (tint != 0 && tint != 0xFFFFFFFF && tint != 0xFFFFFFFF) {
                            return (tint & 0xFF000000) == 0 ? tint | 0xFF000000 : tint;
                        }
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Exception ignored) {}

        // Versuch 3: Schlüsselwort-Zuweisung
        // Slurry-Farben
        if (s.contains("clean_iron_slurry") || s.equals("mekanism:clean_iron")) return 0xFFE0E0E0;
        // Keyword rules return on the first match, so order matters: specific clean and dirty
        // slurry ids are checked before the generic "_slurry" forms; e.g.
        // "mekanism:clean_iron_slurry" is caught by the rule above before this one.
        if (s.contains("dirty_iron_slurry") || s.equals("mekanism:dirty_iron") || s.contains("iron_slurry")) return 0xFF966038;
        if (s.contains("clean_gold_slurry") || s.equals("mekanism:clean_gold")) return 0xFFFFE040;
        if (s.contains("dirty_gold_slurry") || s.equals("mekanism:dirty_gold") || s.contains("gold_slurry")) return 0xFFC89010;
        if (s.contains("clean_copper_slurry") || s.equals("mekanism:clean_copper")) return 0xFFE88060;
        if (s.contains("dirty_copper_slurry") || s.equals("mekanism:dirty_copper") || s.contains("copper_slurry")) return 0xFFA04830;
        if (s.contains("clean_tin_slurry") || s.equals("mekanism:clean_tin")) return 0xFFE8F0F8;
        if (s.contains("dirty_tin_slurry") || s.equals("mekanism:dirty_tin") || s.contains("tin_slurry")) return 0xFF8090A0;
        if (s.contains("clean_lead_slurry") || s.equals("mekanism:clean_lead")) return 0xFF607890;
        if (s.contains("dirty_lead_slurry") || s.equals("mekanism:dirty_lead") || s.contains("lead_slurry")) return 0xFF384050;
        if (s.contains("clean_uranium_slurry") || s.equals("mekanism:clean_uranium")) return 0xFF40FF20;
        if (s.contains("dirty_uranium_slurry") || s.equals("mekanism:dirty_uranium") || s.contains("uranium_slurry")) return 0xFF506820;
        if (s.contains("clean_osmium_slurry") || s.equals("mekanism:clean_osmium")) return 0xFF50B0FF;
        if (s.contains("dirty_osmium_slurry") || s.equals("mekanism:dirty_osmium") || s.contains("osmium_slurry")) return 0xFF285888;

        // Gases
        if (s.contains("hydrogen_chloride")) return 0xFF20FFA0;
        // Compound names come before their parts: "mekanism:hydrogen_chloride" is matched above
        // and gives 0xFF20FFA0, before the plain "hydrogen" rule further down can match.
        if (s.contains("hydrofluoric")) return 0xFF40B850;
        if (s.contains("uranium_hexafluoride")) return 0xFF70E830;
        if (s.contains("uranium_oxide")) return 0xFF609828;
        if (s.contains("fissile_fuel")) return 0xFF30FF50;
        if (s.contains("nuclear_waste") || s.contains("spent_nuclear_waste")) return 0xFF405820;
        if (s.contains("plutonium")) return 0xFF18A0B0;
        if (s.contains("polonium")) return 0xFF2880C0;
        if (s.contains("antimatter")) return 0xFFA030FF;
        if (s.contains("ethene")) return 0xFF68D890;
        // "superheated_sodium" must come before "sodium", and the sulfur compounds before the bare
        // "sulfur" rule, or the shorter keyword would take the id first.
        if (s.contains("superheated_sodium")) return 0xFFFF4800;
        if (s.contains("sodium")) return 0xFFFF9010;
        if (s.contains("chlorine")) return 0xFFC8E840;
        if (s.contains("sulfur_trioxide")) return 0xFFFFF070;
        if (s.contains("sulfuric_acid")) return 0xFFE0B830;
        if (s.contains("sulfur_dioxide") || s.contains("sulfur")) return 0xFFE0D840;
        if (s.contains("steam")) return 0xFFE8E8E8;
        if (s.contains("deuterium")) return 0xFF30D8FF;
        if (s.contains("tritium")) return 0xFFA850FF;
        if (s.contains("d_t_fuel") || s.contains("d-t_fuel")) return 0xFFC840FF;
        if (s.contains("oxygen")) return 0xFF40A0FF;
        if (s.contains("hydrogen")) return 0xFF60E8FF;
        if (s.contains("osmium")) return 0xFF40B0FF;

        // Elemente / klassische Töne
        if (s.contains("redstone") || s.contains(":red")) return 0xFFFF1818;
        // Element and color keywords only run after every gas keyword; e.g. "mekanism:diamond"
        // gives 0xFF40FFFF here when neither the registry nor a fluid tint produced a color.
        if (s.contains("diamond") || s.contains("cyan")) return 0xFF40FFFF;
        if (s.contains("carbon") || s.contains("coal") || s.contains(":black")) return 0xFF202020;
        if (s.contains("obsidian") || s.contains("purple") || s.contains("magenta")) return 0xFF8820B0;
        if (s.contains("gold") || s.contains("yellow")) return 0xFFFFD000;
        if (s.contains("tin") || s.contains("white") || s.contains("light_gray")) return 0xFFA8B8C8;
        if (s.contains("bio") || s.contains("lime") || s.contains("green")) return 0xFF50B050;
        if (s.contains("pink")) return 0xFFFF80A0;
        if (s.contains("orange")) return 0xFFFF8000;
        if (s.contains("brown")) return 0xFF603818;
        // "blue" is checked after "light_blue"-free rules above; ids such as "mekanism:light_blue"
        // contain no earlier keyword and end up here.
        if (s.contains("blue")) return 0xFF2060FF;
        if (s.contains("gray")) return 0xFF505050;
        if (s.contains("water")) return 0xFF3F76E4;
        if (s.contains("lava")) return 0xFFFF5500;
        // Minecraft Fluids
        if (s.contains("milk")) return 0xFFF0F0F0;
        // Fluid keywords come last, so a fluid id is colored here only when the tint stage gave
        // nothing and no earlier keyword matched.
        if (s.contains("honey")) return 0xFFFFB010;
        if (s.contains("chocolate")) return 0xFF603818;
        if (s.contains("tea")) return 0xFF588040;
        if (s.contains("experience")) return 0xFF40FF40;
        if (s.contains("potion")) return 0xFF9030E0;

        // Fallback color for any id that matched none of the stages or keywords.
        return 0xFF00E5FF;
    }
}
