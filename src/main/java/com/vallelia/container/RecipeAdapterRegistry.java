/*
 * Turns each RecipeIR into a recipe description built from nested LinkedHashMap and List values.
 * It hands that description, with r.id, to KJSInvokeHelper.registerCustom, or calls
 * KJSInvokeHelper.removeRecipe when the recipe is flagged removed. applyRecipe dispatches on the
 * byte opcode to one private builder per recipe family. Each builder reads only the RecipeIR
 * fields it needs and fills fixed defaults for missing inputs. Every builder ends with one
 * registerCustom call, except that sequenced assembly returns early for a '#' transitional item.
 * formatIngredient and formatMekanismItemIngredient parse the shared item-spec text: an optional
 * 'Nx ' count prefix, a leading '#' for a tag, and '|' between alternatives.
 */
package com.vallelia.container;

import com.vallelia.api.util.KJSInvokeHelper;
import com.vallelia.data.RecipeOutput;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RecipeAdapterRegistry {
    /**
     * Used in exactly two places: the warning for an unknown opcode and the error for a failed
     * removal.
     */
    private static final Logger LOGGER = LogManager.getLogger("ValleLia-Adapter");

    /**
     * A null event or recipe returns without logging anything. The removal flag is checked before
     * the opcode, so a removed recipe never registers anything, whatever its opcode.
     */
    public static void applyRecipe(Object event, RecipeIR r) {
        if (event == null || r == null) return;

        if (r.isRemoved) {
            applyRemoval(event, r);
            return;
        }

        byte op = r.opcode;
        switch (op) {
            case 1 -> applyVanillaShaped(event, r);
            case 2 -> applyVanillaShapeless(event, r);
            case 3 -> applyCooking(event, r, "minecraft:smelting");
            case 4 -> applyCooking(event, r, "minecraft:blasting");
            case 5 -> applyCooking(event, r, "minecraft:smoking");
            case 6 -> applyCooking(event, r, "minecraft:campfire_cooking");
            case 7 -> applyStonecutting(event, r);
            case 8 -> applySmithing(event, r);

            // Create Processing
            case 16 -> applyCreateProcessing(event, r, "create:mixing");
            case 17 -> applyCreateProcessing(event, r, "create:compacting");
            case 18 -> applyCreateProcessing(event, r, "create:pressing");
            case 19 -> applyCreateProcessing(event, r, "create:cutting");
            case 20 -> applyCreateProcessing(event, r, "create:milling");
            case 21 -> applyCreateProcessing(event, r, "create:crushing");
            // For opcode 22 the target comes from fanProcessingType, compared case-insensitively.
            // Blasting and smoking reuse the cooking builder, so only inputs[0] is read for them.
            // A null or unrecognised value, such as 'washing', falls through to create:splashing.
            case 22 -> {
                if ("blasting".equalsIgnoreCase(r.fanProcessingType)) {
                    applyCooking(event, r, "minecraft:blasting");
                } else if ("smoking".equalsIgnoreCase(r.fanProcessingType)) {
                    applyCooking(event, r, "minecraft:smoking");
                } else if ("haunting".equalsIgnoreCase(r.fanProcessingType)) {
                    applyCreateProcessing(event, r, "create:haunting");
                } else {
                    applyCreateProcessing(event, r, "create:splashing");
                }
            }
            case 23 -> applyCreateProcessing(event, r, "create:filling");
            case 24 -> applyCreateProcessing(event, r, "create:emptying");
            case 25 -> applyCreateProcessing(event, r, "create:deploying");
            case 26 -> applyCreateProcessing(event, r, "create:item_application");

            // Create Advanced
            case 27 -> applyCreateSequencedAssembly(event, r);
            case 28 -> applyCreateMechanicalCrafting(event, r);

            // Create Addon
            case 32 -> applyCreateRolling(event, r);
            case 33 -> applyCreateCharging(event, r);
            case 34 -> applyCreateEnergising(event, r);
            case 35 -> applyCreateDisenchanting(event, r);
            case 36 -> applyCreatePrinting(event, r);

            // Mekanism
            case 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59,
                 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70 -> {
                // Every opcode from 48 to 70 goes to one builder. That builder takes the opcode
                // again to pick both the mekanism type name and the field layout.
                applyMekanismRecipe(event, r, op);
            }

            // Farmer's Delight
            case 80 -> applyFarmersDelightCutting(event, r);
            case 81 -> applyFarmersDelightCooking(event, r);

            // Any other value, including the gaps such as 9–15, 29–31 and 37–47, registers nothing
            // and only logs a warning.
            default -> LOGGER.warn("[ValleLia] Unknown opcode {} for recipe [{}]", op, r.id);
        }
    }

    // Format a string item spec into an ingredient map, or a list of alternatives for "a|b" specs
    public static Object formatIngredient(String raw) {
        // Null or blank input yields an immutable one-entry map naming minecraft:air. This way,
        // builders that fill fixed slots (cooking, smithing, sequenced assembly) still get a value
        // for each slot.
        if (raw == null || raw.trim().isEmpty()) return Map.of("item", "minecraft:air");
        raw = raw.trim();

        int count = 1;
        // The count prefix is split at the first 'x ': '3x minecraft:iron_ingot' gives count 3 and
        // the id minecraft:iron_ingot. If the text before the 'x ' is not an integer, the
        // exception is swallowed and count stays 1, but that text is still dropped.
        if (raw.contains("x ")) {
            String[] parts = raw.split("x ", 2);
            try { count = Integer.parseInt(parts[0].trim()); } catch (Exception e) {}
            raw = parts[1].trim();
        }

        // Compound ingredient (or)
        if (raw.contains("|")) {
            // Alternatives separated by '|' return a List instead of a Map, and each element
            // becomes a tag or an item by its own '#' prefix. Blank segments, as in 'a||b', are
            // skipped, and the parsed count is not carried into the list. Callers that need one
            // object wrap this list in a neoforge:compound map.
            String[] items = raw.split("\\|");
            List<Map<String, Object>> list = new ArrayList<>();
            for (String itm : items) {
                itm = itm.trim();
                if (itm.isEmpty()) continue;
                if (itm.startsWith("#")) {
                    list.add(Map.of("tag", itm.substring(1)));
                } else {
                    list.add(Map.of("item", itm));
                }
            }
            return list;
        }

        // A single ingredient keeps insertion order: count first, then tag or item. A count of 1
        // or less is left out, so '#c:ingots/iron' gives {tag=c:ingots/iron} and '2x
        // #c:ingots/iron' gives {count=2, tag=c:ingots/iron}.
        Map<String, Object> map = new LinkedHashMap<>();
        if (count > 1) {
            map.put("count", count);
        }
        if (raw.startsWith("#")) {
            map.put("tag", raw.substring(1));
        } else {
            map.put("item", raw);
        }
        return map;
    }

    /**
     * Uses the same spec syntax as formatIngredient but always returns one map that carries a
     * count, which the mekanism item inputs below are given. Blank input becomes {count=1,
     * item=minecraft:air}.
     */
    public static Map<String, Object> formatMekanismItemIngredient(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("count", 1);
            m.put("item", "minecraft:air");
            return m;
        }
        raw = raw.trim();
        int count = 1;
        if (raw.contains("x ")) {
            String[] parts = raw.split("x ", 2);
            try { count = Integer.parseInt(parts[0].trim()); } catch (Exception e) {}
            raw = parts[1].trim();
        }

        Map<String, Object> map = new LinkedHashMap<>();
        // Count is clamped to at least 1 and written before the ingredient keys, so '0x
        // minecraft:stone' still yields count 1.
        map.put("count", Math.max(1, count));

        // Alternatives are folded into this same map as a neoforge:compound with children, rather
        // than returned as a list, so the count stays alongside them. For example, '2x
        // #c:ores/iron|minecraft:raw_iron' becomes {count=2, type=neoforge:compound,
        // children=[{tag=c:ores/iron}, {item=minecraft:raw_iron}]}.
        if (raw.contains("|")) {
            List<Map<String, Object>> children = new ArrayList<>();
            for (String itm : raw.split("\\|")) {
                itm = itm.trim();
                if (itm.isEmpty()) continue;
                if (itm.startsWith("#")) {
                    children.add(Map.of("tag", itm.substring(1)));
                } else {
                    children.add(Map.of("item", itm));
                }
            }
            map.put("type", "neoforge:compound");
            map.put("children", children);
        } else if (raw.startsWith("#")) {
            map.put("tag", raw.substring(1));
        } else {
            map.put("item", raw);
        }

        return map;
    }

    /**
     * Reads r.inputs as a row-major 3x3 grid (index row*3+col), and positions past the end of the
     * list count as empty. Each distinct input string gets the next letter from 'A' on its first
     * appearance, and repeats reuse that letter, so the key map has one entry per distinct string.
     */
    private static void applyVanillaShaped(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "minecraft:crafting_shaped");

        Map<String, String> keyToItem = new LinkedHashMap<>();
        List<String> pattern = new ArrayList<>();
        char keyChar = 'A';

        for (int row = 0; row < 3; row++) {
            StringBuilder rowStr = new StringBuilder();
            for (int col = 0; col < 3; col++) {
                int idx = row * 3 + col;
                String item = idx < r.inputs.size() ? r.inputs.get(idx) : "";
                if (item == null || item.trim().isEmpty()) {
                    rowStr.append(" ");
                } else {
                    // Check if this item already has a key assigned
                    String existingKey = null;
                    for (Map.Entry<String, String> e : keyToItem.entrySet()) {
                        // Matching is exact equality on the untrimmed string, so '
                        // minecraft:stick' and 'minecraft:stick' get different letters.
                        if (e.getValue().equals(item)) {
                            existingKey = e.getKey();
                            break;
                        }
                    }
                    if (existingKey == null) {
                        String k = String.valueOf(keyChar++);
                        keyToItem.put(k, item);
                        rowStr.append(k);
                    } else {
                        rowStr.append(existingKey);
                    }
                }
            }
            pattern.add(rowStr.toString());
        }

        // Trim empty leading and trailing rows
        while (!pattern.isEmpty() && pattern.get(0).trim().isEmpty()) pattern.remove(0);
        while (!pattern.isEmpty() && pattern.get(pattern.size() - 1).trim().isEmpty()) pattern.remove(pattern.size() - 1);

        // Only whole blank rows at the top and bottom were dropped; blank columns stay as spaces.
        // With sticks at indices 4 and 7, the rows '   ', ' A ', ' A ' become [' A ', ' A ']. An
        // all-empty grid leaves an empty pattern.
        json.put("pattern", pattern);

        Map<String, Object> keysObj = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : keyToItem.entrySet()) {
            // Each letter's ingredient goes through formatIngredient, so a grid cell may hold a
            // count prefix, a tag or '|' alternatives.
            keysObj.put(e.getKey(), formatIngredient(e.getValue()));
        }
        json.put("key", keysObj);

        // The result count is written only when above 1; a count of 0 or 1 leaves just the id, and
        // most builders below follow the same rule.
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", r.outputItem);
        if (r.outputCount > 1) {
            res.put("count", r.outputCount);
        }
        json.put("result", res);

        // The finished map is passed with r.id as the recipe id; the other builders end with the
        // same call.
        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    /**
     * Each non-blank input becomes one ingredient in list order. Blanks are skipped rather than
     * kept as air, so slot positions do not matter here.
     */
    private static void applyVanillaShapeless(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "minecraft:crafting_shapeless");

        List<Object> ingredients = new ArrayList<>();
        for (String item : r.inputs) {
            if (item != null && !item.trim().isEmpty()) {
                ingredients.add(formatIngredient(item));
            }
        }
        json.put("ingredients", ingredients);

        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", r.outputItem);
        if (r.outputCount > 1) {
            res.put("count", r.outputCount);
        }
        json.put("result", res);

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    /**
     * Shared by opcodes 3–6 and by fan processing of blasting or smoking. Only the first input is
     * used; any further inputs are ignored.
     */
    private static void applyCooking(Object event, RecipeIR r, String type) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", type);

        String input = !r.inputs.isEmpty() ? r.inputs.get(0) : "";
        json.put("ingredient", formatIngredient(input));

        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", r.outputItem);
        if (r.outputCount > 1) {
            res.put("count", r.outputCount);
        }
        json.put("result", res);

        // experience is always written, even at 0. A processingTime of 0 or less falls back to 200
        // for cookingtime.
        json.put("experience", r.experience);
        json.put("cookingtime", r.processingTime > 0 ? r.processingTime : 200);

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    /**
     * Only inputs[0] is used; a missing input becomes an air ingredient through formatIngredient.
     */
    private static void applyStonecutting(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "minecraft:stonecutting");

        String input = !r.inputs.isEmpty() ? r.inputs.get(0) : "";
        json.put("ingredient", formatIngredient(input));

        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", r.outputItem);
        if (r.outputCount > 1) {
            res.put("count", r.outputCount);
        }
        json.put("result", res);

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    private static void applySmithing(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "minecraft:smithing_transform");

        // Inputs are positional: index 0 is the template, 1 the base and 2 the addition. Any
        // missing index becomes an air ingredient rather than being omitted.
        String template = r.inputs.size() > 0 ? r.inputs.get(0) : "";
        String base = r.inputs.size() > 1 ? r.inputs.get(1) : "";
        String addition = r.inputs.size() > 2 ? r.inputs.get(2) : "";

        json.put("template", formatIngredient(template));
        json.put("base", formatIngredient(base));
        json.put("addition", formatIngredient(addition));

        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", r.outputItem);
        if (r.outputCount > 1) {
            res.put("count", r.outputCount);
        }
        json.put("result", res);

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    /**
     * Used by the create: processing opcodes and by fan processing that is neither blasting nor
     * smoking. Item inputs are added first and fluid inputs after them, so the item order from
     * r.inputs is kept in the ingredients list.
     */
    private static void applyCreateProcessing(Object event, RecipeIR r, String type) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", type);

        List<Object> ingredients = new ArrayList<>();
        for (String item : r.inputs) {
            if (item != null && !item.trim().isEmpty()) {
                String clean = item.trim();
                int count = 1;
                // The count prefix is stripped here and expressed by repeating the ingredient: '3x
                // minecraft:iron_ingot' adds three {item=minecraft:iron_ingot} entries. A count of
                // 0 or less, or an unparsable prefix, becomes 1.
                if (clean.contains("x ")) {
                    String[] parts = clean.split("x ", 2);
                    try { count = Integer.parseInt(parts[0].trim()); } catch (Exception ignored) {}
                    clean = parts[1].trim();
                }
                count = Math.max(1, count);
                Object formatted = formatIngredient(clean);
                for (int c = 0; c < count; c++) {
                    // formatIngredient returns a List for 'a|b' specs, so that list is wrapped as
                    // a neoforge:compound to keep each ingredients entry a single map.
                    if (formatted instanceof List<?> l) {
                        ingredients.add(Map.of(
                            "type", "neoforge:compound",
                            "children", l
                        ));
                    } else {
                        ingredients.add(formatted);
                    }
                }
            }
        }
        for (RecipeIR.FluidData fd : r.inputFluids) {
            Map<String, Object> fing = new LinkedHashMap<>();
            // A '#' prefix on the fluid makes a neoforge:tag ingredient on the remaining name;
            // anything else makes a neoforge:single one. The amount is copied as given.
            if (fd.fluid.startsWith("#")) {
                fing.put("type", "neoforge:tag");
                fing.put("tag", fd.fluid.substring(1));
            } else {
                fing.put("type", "neoforge:single");
                fing.put("fluid", fd.fluid);
            }
            fing.put("amount", fd.amount);
            ingredients.add(fing);
        }
        // The ingredients key is left out entirely when there are neither item nor fluid inputs.
        if (!ingredients.isEmpty()) {
            json.put("ingredients", ingredients);
        }

        List<Map<String, Object>> results = new ArrayList<>();
        // The primary item output carries both id and item keys with the same value, and chance is
        // written only when below 1.0. Nothing is added for a null or empty outputItem.
        if (r.outputItem != null && !r.outputItem.isEmpty()) {
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("id", r.outputItem);
            res.put("item", r.outputItem);
            if (r.outputCount > 1) res.put("count", r.outputCount);
            if (r.outputChance < 1.0f) res.put("chance", r.outputChance);
            results.add(res);
        }
        for (RecipeIR.OutputData so : r.secondaryOutputs) {
            if (so.item == null || so.item.trim().isEmpty()) continue;
            // Each secondary output string is parsed by RecipeOutput.deserialize, and a positive
            // count or chance on the OutputData overrides the parsed value. Entries that parse as
            // empty are skipped unless they are random scrap, which is written as
            // create:andesite_alloy.
            RecipeOutput ro = RecipeOutput.deserialize(so.item);
            if (ro.isEmpty() && !ro.isRandomScrap()) continue;
            String itemId = ro.isRandomScrap() ? "create:andesite_alloy" : ro.getItem();
            int count = so.count > 0 ? so.count : ro.getCount();
            float chance = so.chance > 0f ? so.chance : ro.getChance();
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("id", itemId);
            res.put("item", itemId);
            if (count > 1) res.put("count", count);
            if (chance < 1.0f) res.put("chance", chance);
            results.add(res);
        }
        // Fluid outputs follow the item outputs and carry only id and amount.
        for (RecipeIR.FluidData fd : r.outputFluids) {
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("id", fd.fluid);
            res.put("amount", fd.amount);
            results.add(res);
        }

        // For the crushing type only, results beyond the first seven are dropped. Because item
        // outputs were added first, fluid outputs are the first to be lost. Copying the subList
        // detaches it from the longer list.
        if (results.size() > 7 && type.contains("crushing")) {
            results = new ArrayList<>(results.subList(0, 7));
        }

        if (!results.isEmpty()) {
            json.put("results", results);
        }

        // Only 'heated' and 'superheated' in any case are written, and they are lowercased. Any
        // other value, including null, leaves the key out.
        if ("heated".equalsIgnoreCase(r.heatRequirement) || "superheated".equalsIgnoreCase(r.heatRequirement)) {
            json.put("heat_requirement", r.heatRequirement.toLowerCase());
        }

        // processing_time is written only for types containing milling, crushing or cutting, and
        // only when it is positive; other processing types never carry it.
        if (r.processingTime > 0 && (type.contains("milling") || type.contains("crushing") || type.contains("cutting"))) {
            json.put("processing_time", r.processingTime);
        }

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    /**
     * Builds a create:sequenced_assembly map from inputs[0], a transitional item, a loop count,
     * the results, and a step list parsed from r.sequenceSteps.
     */
    private static void applyCreateSequencedAssembly(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "create:sequenced_assembly");

        String input = !r.inputs.isEmpty() ? r.inputs.get(0) : "";
        json.put("ingredient", formatIngredient(input));

        // A blank transitionalItem falls back to the raw input string itself. If the chosen value
        // starts with '#', the method returns before registering, so such a recipe is not added
        // and nothing is logged.
        String trans = r.transitionalItem != null && !r.transitionalItem.trim().isEmpty()
                ? r.transitionalItem.trim() : input;
        if (trans.startsWith("#")) return;
        Map<String, Object> transObj = new LinkedHashMap<>();
        transObj.put("id", trans);
        json.put("transitional_item", transObj);

        // A loops value of 0 or below becomes 1.
        json.put("loops", Math.max(1, r.loops));

        List<Map<String, Object>> results = new ArrayList<>();
        // Unlike the processing builder, the primary result here is always added, even with an
        // empty outputItem, and results carry only id, never item.
        Map<String, Object> primaryRes = new LinkedHashMap<>();
        primaryRes.put("id", r.outputItem);
        if (r.outputCount > 1) primaryRes.put("count", r.outputCount);
        if (r.outputChance < 1.0f) primaryRes.put("chance", r.outputChance);
        results.add(primaryRes);

        // Secondary outputs use the same deserialize, override and andesite_alloy rules as in
        // applyCreateProcessing.
        for (RecipeIR.OutputData so : r.secondaryOutputs) {
            if (so.item == null || so.item.trim().isEmpty()) continue;
            RecipeOutput ro = RecipeOutput.deserialize(so.item);
            if (ro.isEmpty() && !ro.isRandomScrap()) continue;
            String itemId = ro.isRandomScrap() ? "create:andesite_alloy" : ro.getItem();
            int count = so.count > 0 ? so.count : ro.getCount();
            float chance = so.chance > 0f ? so.chance : ro.getChance();
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("id", itemId);
            if (count > 1) res.put("count", count);
            if (chance < 1.0f) res.put("chance", chance);
            results.add(res);
        }
        json.put("results", results);

        // Every step consumes the transitional item as {item=...} and yields it back as {id=...}.
        // These two immutable maps are shared by all the steps.
        Map<String, Object> transItemIng = Map.of("item", trans);
        Map<String, Object> transResult = Map.of("id", trans);

        List<Map<String, Object>> seqList = new ArrayList<>();
        for (String stepStr : r.sequenceSteps) {
            if (stepStr == null || stepStr.trim().isEmpty()) continue;
            String trimmed = stepStr.trim();
            // A step string is 'action:rest', split at the first colon, with the action
            // lowercased. 'deploy:minecraft:iron_nugget' gives action 'deploy' and rest
            // 'minecraft:iron_nugget'. With no colon, the whole string is the action and rest is
            // empty.
            int firstColon = trimmed.indexOf(':');
            String action = firstColon >= 0 ? trimmed.substring(0, firstColon).toLowerCase() : trimmed.toLowerCase();
            String rest = firstColon >= 0 ? trimmed.substring(firstColon + 1).trim() : "";

            Map<String, Object> stepObj = new LinkedHashMap<>();
            // Actions match by prefix, so 'deploying' or 'pressing' work as well. A deploy step
            // with no rest uses create:cogwheel as the tool.
            if (action.startsWith("deploy")) {
                stepObj.put("type", "create:deploying");
                String tool = !rest.isEmpty() ? rest : "create:cogwheel";
                stepObj.put("ingredients", List.of(transItemIng, formatIngredient(tool)));
                stepObj.put("results", List.of(transResult));
            } else if (action.startsWith("press")) {
                stepObj.put("type", "create:pressing");
                stepObj.put("ingredients", List.of(transItemIng));
                stepObj.put("results", List.of(transResult));
            } else if (action.startsWith("saw") || action.startsWith("cut")) {
                stepObj.put("type", "create:cutting");
                stepObj.put("ingredients", List.of(transItemIng));
                stepObj.put("results", List.of(transResult));
            } else if (action.startsWith("spout") || action.startsWith("fill")) {
                stepObj.put("type", "create:filling");
                String fluid = "minecraft:water";
                int amount = 250;
                // A trailing ':number' is the amount: 'fill:minecraft:lava:500' gives fluid
                // minecraft:lava and amount 500. 'fill:minecraft:lava' has 'lava' after its last
                // colon, which is not a number, so the whole rest is the fluid and the amount
                // stays 250. With no rest, water at 250 is used.
                if (!rest.isEmpty()) {
                    int lastCol = rest.lastIndexOf(':');
                    if (lastCol > 0 && rest.substring(lastCol + 1).trim().matches("\\d+")) {
                        fluid = rest.substring(0, lastCol).trim();
                        try { amount = Integer.parseInt(rest.substring(lastCol + 1).trim()); } catch (Exception ignored) {}
                    } else {
                        fluid = rest;
                    }
                }
                Map<String, Object> fluidIng = Map.of("type", "neoforge:single", "fluid", fluid, "amount", amount);
                stepObj.put("ingredients", List.of(transItemIng, fluidIng));
                stepObj.put("results", List.of(transResult));
            } else if (action.startsWith("energ")) {
                stepObj.put("type", "create_new_age:energising");
                // Energise steps default to 10000 for energy_needed, and a rest that is not an
                // integer keeps that default.
                int energy = 10000;
                if (!rest.isEmpty()) {
                    try { energy = Integer.parseInt(rest); } catch (Exception ignored) {}
                }
                stepObj.put("ingredients", List.of(transItemIng));
                stepObj.put("results", List.of(transResult));
                stepObj.put("energy_needed", energy);
            }
            // Unrecognised actions leave stepObj empty and are dropped, so the sequence may be
            // shorter than sequenceSteps, or empty.
            if (!stepObj.isEmpty()) {
                seqList.add(stepObj);
            }
        }
        json.put("sequence", seqList);

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    /**
     * The grid is 9x9 row-major (index row*9+col) and at most 81 inputs are read. The pattern is
     * cropped to the bounding box of non-empty cells in both rows and columns, unlike the 3x3
     * shaped builder, which only trims rows.
     */
    private static void applyCreateMechanicalCrafting(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "create:mechanical_crafting");

        // The mirroring flag is read from heatRequirement: 'mirrored' or 'true', in any case, sets
        // acceptMirrored; otherwise the key is left out.
        if (r.heatRequirement != null && (r.heatRequirement.equalsIgnoreCase("mirrored") || r.heatRequirement.equalsIgnoreCase("true"))) {
            json.put("acceptMirrored", true);
        }

        int minRow = 9, maxRow = -1, minCol = 9, maxCol = -1;
        int size = Math.min(81, r.inputs.size());
        for (int i = 0; i < size; i++) {
            String item = r.inputs.get(i);
            if (item != null && !item.trim().isEmpty()) {
                // For example, items at indices 10 and 20 sit at (1,1) and (2,2), so rows 1–2 and
                // columns 1–2 are kept, giving a 2x2 pattern such as ['A ', ' B'].
                int row = i / 9;
                int col = i % 9;
                if (row < minRow) minRow = row;
                if (row > maxRow) maxRow = row;
                if (col < minCol) minCol = col;
                if (col > maxCol) maxCol = col;
            }
        }

        // With no non-empty cell, the box collapses to cell (0,0), which produces pattern [' ']
        // and an empty key map.
        if (maxRow == -1) {
            minRow = 0; maxRow = 0; minCol = 0; maxCol = 0;
        }

        Map<String, String> keyToItem = new LinkedHashMap<>();
        List<String> pattern = new ArrayList<>();
        char keyChar = 'A';
        for (int row = minRow; row <= maxRow; row++) {
            StringBuilder rowStr = new StringBuilder();
            for (int col = minCol; col <= maxCol; col++) {
                int idx = row * 9 + col;
                String item = idx < size ? r.inputs.get(idx) : "";
                if (item == null || item.trim().isEmpty()) {
                    rowStr.append(" ");
                } else {
                    String existingKey = null;
                    for (Map.Entry<String, String> e : keyToItem.entrySet()) {
                        if (e.getValue().equals(item)) {
                            existingKey = e.getKey();
                            break;
                        }
                    }
                    if (existingKey == null) {
                        String k = String.valueOf(keyChar++);
                        keyToItem.put(k, item);
                        rowStr.append(k);
                    } else {
                        rowStr.append(existingKey);
                    }
                }
            }
            pattern.add(rowStr.toString());
        }
        json.put("pattern", pattern);

        Map<String, Object> keysObj = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : keyToItem.entrySet()) {
            keysObj.put(e.getKey(), formatIngredient(e.getValue()));
        }
        json.put("key", keysObj);

        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", r.outputItem);
        if (r.outputCount > 1) {
            res.put("count", r.outputCount);
        }
        json.put("result", res);

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    /**
     * Uses only inputs[0], wrapped as a one-element ingredients list, and writes a one-element
     * results list; the charging and energising builders below have the same shape.
     */
    private static void applyCreateRolling(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "createaddition:rolling");

        String input = !r.inputs.isEmpty() ? r.inputs.get(0) : "";
        json.put("ingredients", List.of(formatIngredient(input)));

        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", r.outputItem);
        if (r.outputCount > 1) {
            res.put("count", r.outputCount);
        }
        json.put("results", List.of(res));

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    private static void applyCreateCharging(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "createaddition:charging");

        String input = !r.inputs.isEmpty() ? r.inputs.get(0) : "";
        json.put("ingredients", List.of(formatIngredient(input)));

        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", r.outputItem);
        if (r.outputCount > 1) {
            res.put("count", r.outputCount);
        }
        json.put("results", List.of(res));

        // energy is clamped to Integer.MAX_VALUE before the int cast, and max_charge_rate is
        // copied as it is.
        json.put("energy", (int) Math.min(Integer.MAX_VALUE, r.energy));
        json.put("max_charge_rate", r.maxChargeRate);

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    private static void applyCreateEnergising(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "create_new_age:energising");

        String input = !r.inputs.isEmpty() ? r.inputs.get(0) : "";
        json.put("ingredients", List.of(formatIngredient(input)));

        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", r.outputItem);
        if (r.outputCount > 1) {
            res.put("count", r.outputCount);
        }
        json.put("results", List.of(res));

        // energy is clamped to Integer.MAX_VALUE before being written as the int energy_needed.
        json.put("energy_needed", (int) Math.min(Integer.MAX_VALUE, r.energy));

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    private static void applyCreateDisenchanting(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "create_enchantment_industry:grinding");

        String input = !r.inputs.isEmpty() ? r.inputs.get(0) : "";
        json.put("ingredients", List.of(formatIngredient(input)));

        List<Map<String, Object>> results = new ArrayList<>();
        // The item result is skipped for a null, empty or minecraft:air outputItem, so a recipe
        // can yield only fluids. With neither an item nor fluids, the results key is left out.
        if (r.outputItem != null && !r.outputItem.isEmpty() && !"minecraft:air".equalsIgnoreCase(r.outputItem)) {
            Map<String, Object> itemRes = new LinkedHashMap<>();
            itemRes.put("id", r.outputItem);
            itemRes.put("item", r.outputItem);
            if (r.outputCount > 1) itemRes.put("count", r.outputCount);
            results.add(itemRes);
        }
        for (RecipeIR.FluidData fd : r.outputFluids) {
            Map<String, Object> fluidRes = new LinkedHashMap<>();
            fluidRes.put("id", fd.fluid);
            fluidRes.put("amount", fd.amount);
            results.add(fluidRes);
        }
        if (!results.isEmpty()) {
            json.put("results", results);
        }

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    private static void applyCreatePrinting(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "create_enchantment_industry:printing");

        String input = !r.inputs.isEmpty() ? r.inputs.get(0) : "";
        // The second ingredient is inputs[1], trimmed, when it is present and non-blank; otherwise
        // it is the output item, or failing that the input itself. For example, inputs
        // ['minecraft:book'] with output 'minecraft:enchanted_book' give the ingredients book and
        // enchanted_book.
        String template = r.inputs.size() > 1 && !r.inputs.get(1).trim().isEmpty()
                ? r.inputs.get(1).trim()
                : !r.outputItem.isEmpty() ? r.outputItem : input;

        List<Object> ingredients = new ArrayList<>();
        ingredients.add(formatIngredient(input));
        ingredients.add(formatIngredient(template));
        for (RecipeIR.FluidData fd : r.inputFluids) {
            Map<String, Object> fing = new LinkedHashMap<>();
            if (fd.fluid.startsWith("#")) {
                fing.put("type", "neoforge:tag");
                fing.put("tag", fd.fluid.substring(1));
            } else {
                fing.put("type", "neoforge:single");
                fing.put("fluid", fd.fluid);
            }
            fing.put("amount", fd.amount);
            ingredients.add(fing);
        }
        json.put("ingredients", ingredients);

        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", r.outputItem);
        if (r.outputCount > 1) {
            res.put("count", r.outputCount);
        }
        json.put("results", List.of(res));

        // Every printing recipe gets this same fixed sound id.
        json.put("sound", "minecraft:block.enchantment_table.use");

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    /**
     * The type name comes from resolveMekanismType and the field layout from the opcode switch
     * below. inputFluids and outputFluids hold both fluids and chemicals, read by position. When a
     * list is too short, each case supplies a fixed default id and amount.
     */
    private static void applyMekanismRecipe(Object event, RecipeIR r, byte op) {
        String typeName = resolveMekanismType(op);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "mekanism:" + typeName);

        String inputItem = !r.inputs.isEmpty() ? r.inputs.get(0) : "";
        // itemOut stays an empty map when outputItem is null or empty, and its count is at least
        // 1.
        Map<String, Object> itemOut = new LinkedHashMap<>();
        if (r.outputItem != null && !r.outputItem.isEmpty()) {
            itemOut.put("id", r.outputItem);
            itemOut.put("count", Math.max(1, r.outputCount));
        }

        switch (op) {
            case 48, 49, 50 -> {
                json.put("input", formatMekanismItemIngredient(inputItem));
                json.put("output", itemOut);
            }
            // These item-plus-chemical cases use mekanism:osmium at 1000 when there is no input
            // fluid. duration is written only when processingTime is positive.
            case 51, 53, 54, 55, 60, 68 -> {
                json.put("item_input", formatMekanismItemIngredient(inputItem));
                String chem = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).fluid : "mekanism:osmium";
                int chemAmt = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).amount : 1000;
                json.put("chemical_input", Map.of("amount", chemAmt, "chemical", chem));
                json.put("output", itemOut);
                if (r.processingTime > 0) {
                    json.put("duration", r.processingTime);
                }
            }
            case 52 -> {
                json.put("main_input", formatMekanismItemIngredient(inputItem));
                // The extra input is inputs[1], or minecraft:cobblestone when there is only one
                // input.
                String extra = r.inputs.size() > 1 ? r.inputs.get(1) : "minecraft:cobblestone";
                json.put("extra_input", formatMekanismItemIngredient(extra));
                json.put("output", itemOut);
            }
            case 56 -> {
                json.put("input", formatMekanismItemIngredient(inputItem));
                json.put("main_output", itemOut);
                // The first secondaryOutputs entry takes priority over inputs[1] and is built
                // through the RecipeOutput constructor. Random scrap becomes mekanism:sawdust, and
                // an empty item falls back to the raw so.item. Count and chance fall back to the
                // OutputData fields and then to 1.
                if (!r.secondaryOutputs.isEmpty()) {
                    RecipeIR.OutputData so = r.secondaryOutputs.get(0);
                    RecipeOutput ro = new RecipeOutput(so.item, so.count, so.chance);
                    String sItem = ro.isRandomScrap() ? "mekanism:sawdust" : ro.getItem();
                    if (sItem == null || sItem.isEmpty()) sItem = so.item;
                    int sCount = ro.getCount() > 0 ? ro.getCount() : (so.count > 0 ? so.count : 1);
                    float sChance = ro.getChance() > 0f ? ro.getChance() : (so.chance > 0f ? so.chance : 1.0f);
                    Map<String, Object> secMap = new LinkedHashMap<>();
                    secMap.put("id", sItem);
                    secMap.put("count", Math.max(1, sCount));
                    json.put("secondary_output", secMap);
                    json.put("secondary_chance", (double) sChance);
                } else if (r.inputs.size() > 1 && !r.inputs.get(1).isEmpty()) {
                    String secRaw = r.inputs.get(1);
                    RecipeOutput ro = RecipeOutput.deserialize(secRaw);
                    if (!ro.isEmpty()) {
                        Map<String, Object> secMap = new LinkedHashMap<>();
                        secMap.put("id", ro.getItem());
                        secMap.put("count", Math.max(1, ro.getCount()));
                        json.put("secondary_output", secMap);
                        double ch = r.outputChance > 0f ? r.outputChance : (ro.getChance() > 0f ? ro.getChance() : 1.0);
                        json.put("secondary_chance", ch);
                    }
                }
            }
            case 57 -> {
                String cryChem = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).fluid : "mekanism:clean_lead";
                int cryAmt = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).amount : 200;
                json.put("input", Map.of("amount", cryAmt, "chemical", cryChem));
                json.put("output", itemOut);
            }
            case 58 -> {
                // Dissolution takes its chemical input from inputFluids[0]. Its output, from
                // outputFluids[0], is written as an id and amount map, not as an item.
                json.put("item_input", formatMekanismItemIngredient(inputItem));
                String disChem = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).fluid : "mekanism:sulfuric_acid";
                int disAmt = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).amount : 1;
                json.put("chemical_input", Map.of("amount", disAmt, "chemical", disChem));
                String disOut = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).fluid : "mekanism:unprocessed_lead";
                int disOutAmt = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).amount : 1000;
                json.put("output", Map.of("amount", disOutAmt, "id", disOut));
            }
            case 59, 61, 70 -> {
                json.put("input", formatMekanismItemIngredient(inputItem));
                // The output is a chemical named by outputFluids[0]. With none, outputItem serves
                // as its id, then mekanism:carbon, with a default amount of 10.
                String oxOut = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).fluid : (!r.outputItem.isEmpty() ? r.outputItem : "mekanism:carbon");
                int oxAmt = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).amount : 10;
                json.put("output", Map.of("amount", oxAmt, "id", oxOut));
            }
            case 62, 67 -> {
                // The two chemical inputs come from inputFluids[0] and inputFluids[1], and the
                // output from outputFluids[0]. Each amount is 1 when its entry is missing.
                String leftChem = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).fluid : "mekanism:hydrogen";
                int leftAmt = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).amount : 1;
                String rightChem = r.inputFluids.size() > 1 ? r.inputFluids.get(1).fluid : "mekanism:oxygen";
                int rightAmt = r.inputFluids.size() > 1 ? r.inputFluids.get(1).amount : 1;
                String mixOut = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).fluid : "mekanism:water_vapor";
                int mixOutAmt = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).amount : 1;
                json.put("left_input", Map.of("amount", leftAmt, "chemical", leftChem));
                json.put("right_input", Map.of("amount", rightAmt, "chemical", rightChem));
                json.put("output", Map.of("amount", mixOutAmt, "id", mixOut));
            }
            case 63 -> {
                // Each reaction key is written only when its source exists: inputFluids[0] as
                // fluid_input, inputFluids[1] as chemical_input, a non-empty itemOut as
                // item_output, and outputFluids[0] as chemical_output.
                json.put("item_input", formatMekanismItemIngredient(inputItem));
                if (!r.inputFluids.isEmpty()) {
                    json.put("fluid_input", Map.of("amount", r.inputFluids.get(0).amount, "fluid", r.inputFluids.get(0).fluid));
                }
                if (r.inputFluids.size() > 1) {
                    json.put("chemical_input", Map.of("amount", r.inputFluids.get(1).amount, "chemical", r.inputFluids.get(1).fluid));
                }
                if (!itemOut.isEmpty()) {
                    json.put("item_output", itemOut);
                }
                if (!r.outputFluids.isEmpty()) {
                    json.put("chemical_output", Map.of("amount", r.outputFluids.get(0).amount, "id", r.outputFluids.get(0).fluid));
                }
                if (r.processingTime > 0) {
                    json.put("duration", r.processingTime);
                }
            }
            case 64 -> {
                String inFluid = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).fluid : "minecraft:water";
                int inAmt = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).amount : 1;
                String outFluid = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).fluid : "mekanism:water_vapor";
                int outAmt = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).amount : 1;
                // The direction is chosen by 'decondensentrating', in any case, in either
                // fanProcessingType or heatRequirement: that gives chemical in and fluid out;
                // otherwise it is fluid in and chemical out. The same default ids apply either
                // way.
                if ("decondensentrating".equalsIgnoreCase(r.fanProcessingType) || "decondensentrating".equalsIgnoreCase(r.heatRequirement)) {
                    json.put("chemical_input", Map.of("amount", inAmt, "chemical", inFluid));
                    json.put("fluid_output", Map.of("amount", outAmt, "fluid", outFluid));
                } else {
                    json.put("fluid_input", Map.of("amount", inAmt, "fluid", inFluid));
                    json.put("chemical_output", Map.of("amount", outAmt, "id", outFluid));
                }
            }
            case 65 -> {
                // One fluid input splits into left and right chemical outputs taken from
                // outputFluids[0] and outputFluids[1]. The defaults are 2 water into 2 hydrogen
                // and 1 oxygen.
                String sepFluid = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).fluid : "minecraft:water";
                int sepAmt = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).amount : 2;
                String leftOut = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).fluid : "mekanism:hydrogen";
                int leftOutAmt = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).amount : 2;
                String rightOut = r.outputFluids.size() > 1 ? r.outputFluids.get(1).fluid : "mekanism:oxygen";
                int rightOutAmt = r.outputFluids.size() > 1 ? r.outputFluids.get(1).amount : 1;
                json.put("input", Map.of("amount", sepAmt, "fluid", sepFluid));
                json.put("left_chemical_output", Map.of("amount", leftOutAmt, "id", leftOut));
                json.put("right_chemical_output", Map.of("amount", rightOutAmt, "id", rightOut));
            }
            case 66 -> {
                String centChem = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).fluid : "mekanism:sodium";
                int centAmt = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).amount : 1;
                String centOut = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).fluid : "mekanism:superheated_sodium";
                int centOutAmt = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).amount : 1;
                json.put("input", Map.of("amount", centAmt, "chemical", centChem));
                json.put("output", Map.of("amount", centOutAmt, "id", centOut));
            }
            case 69 -> {
                // inputFluids[0] is the fluid and inputFluids[1] the chemical, so their order in
                // the list matters.
                String washFluid = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).fluid : "minecraft:water";
                int washFluidAmt = !r.inputFluids.isEmpty() ? r.inputFluids.get(0).amount : 5;
                String washChem = r.inputFluids.size() > 1 ? r.inputFluids.get(1).fluid : "mekanism:dirty_lead";
                int washChemAmt = r.inputFluids.size() > 1 ? r.inputFluids.get(1).amount : 1;
                String washOut = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).fluid : "mekanism:clean_lead";
                int washOutAmt = !r.outputFluids.isEmpty() ? r.outputFluids.get(0).amount : 1;
                json.put("fluid_input", Map.of("amount", washFluidAmt, "fluid", washFluid));
                json.put("chemical_input", Map.of("amount", washChemAmt, "chemical", washChem));
                json.put("output", Map.of("amount", washOutAmt, "id", washOut));
            }
            default -> {
                json.put("input", formatMekanismItemIngredient(inputItem));
                json.put("output", itemOut);
            }
        }

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    /**
     * Maps the opcode to the suffix written after 'mekanism:', with one name for each opcode from
     * 48 to 70.
     */
    private static String resolveMekanismType(byte op) {
        return switch (op) {
            case 48 -> "crushing";
            case 49 -> "enriching";
            case 50 -> "smelting";
            case 51 -> "compressing";
            case 52 -> "combining";
            case 53 -> "purifying";
            case 54 -> "injecting";
            case 55 -> "metallurgic_infusing";
            case 56 -> "sawing";
            case 57 -> "crystallizing";
            case 58 -> "dissolution";
            case 59 -> "oxidizing";
            case 60 -> "painting";
            case 61 -> "pigment_extracting";
            case 62 -> "pigment_mixing";
            case 63 -> "reaction";
            case 64 -> "rotary";
            case 65 -> "separating";
            case 66 -> "centrifuging";
            case 67 -> "chemical_infusing";
            case 68 -> "nucleosynthesizing";
            case 69 -> "washing";
            case 70 -> "chemical_conversion";
            default -> "crushing";
        };
    }

    /**
     * Removal goes by r.id and r.outputItem. Any exception from removeRecipe is logged with its
     * message and swallowed, so it does not propagate out of applyRecipe.
     */
    private static void applyRemoval(Object event, RecipeIR r) {
        if (event == null || r == null) return;
        try {
            KJSInvokeHelper.removeRecipe(event, r.id, r.outputItem);
        } catch (Exception e) {
            LOGGER.error("[ValleLia] Failed to remove recipe [{}]: {}", r.id, e.getMessage());
        }
    }

    /**
     * The count prefix on inputs[0] is discarded rather than repeated, and '|' alternatives become
     * a neoforge:compound. The tool comes from transitionalItem and defaults to the
     * #c:tools/knives tag.
     */
    private static void applyFarmersDelightCutting(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "farmersdelight:cutting");

        String inStr = r.inputs != null && !r.inputs.isEmpty() ? r.inputs.get(0) : "";
        if (inStr != null && inStr.contains("x ")) {
            inStr = inStr.split("x ", 2)[1].trim();
        }
        Object formattedIn = formatIngredient(inStr);
        List<Object> ingredients = new ArrayList<>();
        if (formattedIn instanceof List<?> l) {
            ingredients.add(Map.of("type", "neoforge:compound", "children", l));
        } else {
            ingredients.add(formattedIn);
        }
        json.put("ingredients", ingredients);

        String toolStr = r.transitionalItem != null && !r.transitionalItem.trim().isEmpty()
                ? r.transitionalItem.trim() : "#c:tools/knives";
        Object formattedTool = formatIngredient(toolStr);
        if (formattedTool instanceof List<?> l) {
            json.put("tool", Map.of("type", "neoforge:compound", "children", l));
        } else {
            json.put("tool", formattedTool);
        }

        List<Map<String, Object>> resultList = new ArrayList<>();
        // Each result nests its id and count under an item key, with count at least 1. chance
        // appears only below 0.999, so 0.9995 is written as certain.
        if (r.outputItem != null && !r.outputItem.trim().isEmpty()) {
            Map<String, Object> outMap = new LinkedHashMap<>();
            outMap.put("item", Map.of("id", r.outputItem.trim(), "count", Math.max(1, r.outputCount)));
            if (r.outputChance < 0.999f) {
                outMap.put("chance", r.outputChance);
            }
            resultList.add(outMap);
        }
        if (r.secondaryOutputs != null) {
            for (RecipeIR.OutputData sec : r.secondaryOutputs) {
                if (sec == null || sec.item == null || sec.item.trim().isEmpty()) continue;
                Map<String, Object> secMap = new LinkedHashMap<>();
                secMap.put("item", Map.of("id", sec.item.trim(), "count", Math.max(1, sec.count)));
                // A secondary chance of 0 or less is written as certain, as is 0.999 or above.
                if (sec.chance > 0f && sec.chance < 0.999f) {
                    secMap.put("chance", sec.chance);
                }
                resultList.add(secMap);
            }
        }
        // With no usable outputs, a single oak planks result is added, so result is never an empty
        // list.
        if (resultList.isEmpty()) {
            resultList.add(Map.of("item", Map.of("id", "minecraft:oak_planks", "count", 1)));
        }
        json.put("result", resultList);

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }

    /**
     * Reads at most the first six inputs. Blank and minecraft:air entries are skipped and count
     * prefixes are dropped, so '2x minecraft:carrot' contributes one carrot ingredient.
     */
    private static void applyFarmersDelightCooking(Object event, RecipeIR r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "farmersdelight:cooking");

        List<Object> ingredients = new ArrayList<>();
        if (r.inputs != null) {
            for (int i = 0; i < Math.min(6, r.inputs.size()); i++) {
                String inStr = r.inputs.get(i);
                if (inStr != null && !inStr.trim().isEmpty() && !inStr.equalsIgnoreCase("minecraft:air")) {
                    String clean = inStr.trim();
                    if (clean.contains("x ")) {
                        clean = clean.split("x ", 2)[1].trim();
                    }
                    Object formattedIn = formatIngredient(clean);
                    if (formattedIn instanceof List<?> l) {
                        ingredients.add(Map.of("type", "neoforge:compound", "children", l));
                    } else {
                        ingredients.add(formattedIn);
                    }
                }
            }
        }
        // An input list with nothing usable gets one apple ingredient, and a missing outputItem
        // becomes farmersdelight:beef_stew, so the map always has ingredients and a result.
        if (ingredients.isEmpty()) {
            ingredients.add(Map.of("item", "minecraft:apple"));
        }
        json.put("ingredients", ingredients);

        String outItem = r.outputItem != null && !r.outputItem.trim().isEmpty()
                ? r.outputItem.trim() : "farmersdelight:beef_stew";
        int outCount = Math.max(1, r.outputCount);
        json.put("result", Map.of("id", outItem, "count", outCount));

        // The container comes from transitionalItem: a '#' prefix writes a tag map, and anything
        // else writes an id with count 1. A blank or minecraft:air value means no container.
        String containerStr = r.transitionalItem != null && !r.transitionalItem.trim().isEmpty()
                ? r.transitionalItem.trim() : "";
        if (!containerStr.isEmpty() && !containerStr.equalsIgnoreCase("minecraft:air")) {
            if (containerStr.startsWith("#")) {
                json.put("container", Map.of("tag", containerStr.substring(1)));
            } else {
                json.put("container", Map.of("id", containerStr, "count", 1));
            }
        }

        // cookingtime defaults to 200 when processingTime is not positive. experience is written
        // only when positive, unlike applyCooking, which always writes it.
        int cookingTime = r.processingTime > 0 ? r.processingTime : 200;
        json.put("cookingtime", cookingTime);

        if (r.experience > 0.0f) {
            json.put("experience", r.experience);
        }

        KJSInvokeHelper.registerCustom(event, json, r.id);
    }
}
