/*
 * Collects the item and fluid inputs and outputs of a Create processing recipe. register then
 * turns them into a JSON-shaped map whose type is create: plus the stored type, and passes it to
 * registerCustom. Every list keeps insertion order; item ingredients come before fluid
 * ingredients, and item results before fluid results. The nested data classes normalize counts,
 * chances and amounts when they are created. Heat and processing time are written only under the
 * conditions set in register.
 */
package com.vallelia.api.builder;

import com.vallelia.api.util.KJSInvokeHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CreateProcessingBuilder {
    private final Object event;
    private final String type;
    private final List<OutputItemData> outputItems = new ArrayList<>();
    private final List<OutputFluidData> outputFluids = new ArrayList<>();
    private final List<String> inputItems = new ArrayList<>();
    private final List<InputFluidData> inputFluids = new ArrayList<>();
    /**
     * The value "none", like any value other than heated or superheated, adds no heat_requirement
     * key.
     */
    private String heatRequirement = "none";
    /**
     * Written only for milling, crushing and cutting.
     */
    private int processingTime = 100;
    private String id;

    public static class OutputItemData {
        public String item;
        public int count;
        public float chance;
        /**
         * A count of zero or below becomes 1. A chance of 25 becomes 0.25, but exactly 1.0 stays
         * 1.0 and register then treats the result as certain.
         */
        public OutputItemData(String item, int count, double chance) {
            this.item = item;
            this.count = count > 0 ? count : 1;
            // values above 1 are taken as percentages
            this.chance = chance > 1.0 ? (float) (chance / 100.0) : (float) chance;
        }
    }

    public static class OutputFluidData {
        public String fluid;
        public int amount;
        public OutputFluidData(String fluid, int amount) {
            this.fluid = fluid;
            // An amount of zero or below becomes 1000.
            this.amount = amount > 0 ? amount : 1000;
        }
    }

    public static class InputFluidData {
        public String fluid;
        public int amount;
        public InputFluidData(String fluid, int amount) {
            this.fluid = fluid;
            this.amount = amount > 0 ? amount : 1000;
        }
    }

    public CreateProcessingBuilder(Object event, String type, String primaryOutput, int count, double chance) {
        this.event = event;
        // The string is lowercased before create: is removed anywhere in it, so "Create:Mixing"
        // becomes "mixing". A null type falls back to "mixing".
        this.type = type != null ? type.toLowerCase().replace("create:", "") : "mixing";
        // A blank primary output is not added, so results may hold only later outputs or be left
        // out entirely.
        if (primaryOutput != null && !primaryOutput.trim().isEmpty()) {
            this.outputItems.add(new OutputItemData(primaryOutput.trim(), count, chance));
        }
    }

    /**
     * The trimmed text may begin with an "<n>x " count, which register expands.
     */
    public CreateProcessingBuilder input(String item) {
        if (item != null && !item.trim().isEmpty()) {
            this.inputItems.add(item.trim());
        }
        return this;
    }

    public CreateProcessingBuilder inputItem(String item) {
        return input(item);
    }

    public CreateProcessingBuilder inputFluid(String fluid, int amount) {
        if (fluid != null && !fluid.trim().isEmpty()) {
            this.inputFluids.add(new InputFluidData(fluid.trim(), amount));
        }
        return this;
    }

    public CreateProcessingBuilder output(String item, int count, double chance) {
        if (item != null && !item.trim().isEmpty()) {
            this.outputItems.add(new OutputItemData(item.trim(), count, chance));
        }
        return this;
    }

    public CreateProcessingBuilder outputFluid(String fluid, int amount) {
        if (fluid != null && !fluid.trim().isEmpty()) {
            this.outputFluids.add(new OutputFluidData(fluid.trim(), amount));
        }
        return this;
    }

    public CreateProcessingBuilder heat(String heat) {
        // The value is lowercased; register writes it only when it is heated or superheated.
        if (heat != null) this.heatRequirement = heat.toLowerCase();
        return this;
    }

    public CreateProcessingBuilder heated() {
        this.heatRequirement = "heated";
        return this;
    }

    public CreateProcessingBuilder superheated() {
        this.heatRequirement = "superheated";
        return this;
    }

    public CreateProcessingBuilder processingTime(int ticks) {
        if (ticks > 0) this.processingTime = ticks;
        return this;
    }

    public CreateProcessingBuilder id(String id) {
        this.id = id;
        return this;
    }

    public void register() {
        // Only the event is checked, so a recipe with no ingredients or no results is still passed
        // on, just without those keys.
        if (event == null) return;
        String mcType = "create:" + type;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", mcType);

        List<Map<String, Object>> ingredients = new ArrayList<>();
        for (String item : inputItems) {
            if (item == null || item.trim().isEmpty()) continue;
            String clean = item.trim();
            int count = 1;
            // "<n>x <item>" repeats the ingredient n times
            if (clean.contains("x ")) {
                // The text is split at the first "x ", so "3x minecraft:iron_ingot" gives count 3
                // and minecraft:iron_ingot. When the part before "x " is not a number, count stays
                // 1 but that part is still dropped.
                String[] parts = clean.split("x ", 2);
                try { count = Integer.parseInt(parts[0].trim()); } catch (Exception ignored) {}
                clean = parts[1].trim();
            }
            // A parsed count of 0 or below is raised to 1.
            count = Math.max(1, count);
            Map<String, Object> ing = new LinkedHashMap<>();
            if (clean.startsWith("#")) {
                ing.put("tag", clean.substring(1));
            } else {
                ing.put("item", clean);
            }
            // The same map instance is added count times, one entry per unit.
            for (int c = 0; c < count; c++) {
                ingredients.add(ing);
            }
        }

        for (InputFluidData fd : inputFluids) {
            Map<String, Object> fing = new LinkedHashMap<>();
            // A fluid tag uses the neoforge:tag ingredient type, and a single fluid uses
            // neoforge:single. Both carry the amount.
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

        // The ingredients key is left out when nothing was added.
        if (!ingredients.isEmpty()) {
            json.put("ingredients", ingredients);
        }

        List<Map<String, Object>> results = new ArrayList<>();
        for (OutputItemData od : outputItems) {
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("id", od.item);
            if (od.count > 1) res.put("count", od.count);
            // Chance is written only below 1, and count only above 1, so a plain single output is
            // just {"id": ...}.
            if (od.chance < 1.0f) res.put("chance", od.chance);
            results.add(res);
        }
        for (OutputFluidData fd : outputFluids) {
            Map<String, Object> res = new LinkedHashMap<>();
            // Fluid results use the same id key as items, plus an amount.
            res.put("id", fd.fluid);
            res.put("amount", fd.amount);
            results.add(res);
        }
        if (!results.isEmpty()) {
            json.put("results", results);
        }

        if ("heated".equals(heatRequirement) || "superheated".equals(heatRequirement)) {
            json.put("heat_requirement", heatRequirement);
        }

        // The setter only accepts positive ticks, so this depends only on the type.
        if (processingTime > 0 && ("milling".equals(type) || "crushing".equals(type) || "cutting".equals(type))) {
            json.put("processing_time", processingTime);
        }

        KJSInvokeHelper.registerCustom(event, json, id);
    }
}
