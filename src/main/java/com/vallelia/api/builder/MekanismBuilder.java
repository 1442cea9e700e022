/*
 * Collects the inputs and outputs of one Mekanism machine recipe through chained setters and, on
 * register, lays them out as a map whose keys depend on the machine type. The type chosen in the
 * constructor picks one switch branch. Each branch reads only the fields its recipe shape needs,
 * such as the first chemical, a fluid or an extra item, and ignores the rest. Small static helpers
 * turn item, chemical and fluid values into ingredient or result maps. The finished map goes with
 * the optional id to KJSInvokeHelper.registerCustom.
 */
package com.vallelia.api.builder;

import com.vallelia.api.util.KJSInvokeHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * mekanism:* - Common Mekanism machine recipe builder.
 * Supports Crushing, Enriching, Smelting, Combining, and more.
 */
public class MekanismBuilder {
    private final Object event;
    private final String type;
    private final String outputItem;
    private int outputCount = 1;
    /**
     * Holds a fraction once secondaryOutput has converted percentages; only the sawing branch
     * writes it.
     */
    private float secondaryChance = 1.0f;
    /**
     * Sawing writes this as its secondary item. Separating writes it as the right chemical output
     * instead, using the count as the amount.
     */
    private String secondaryOutputItem;
    private int secondaryOutputCount = 1;
    
    // Item Inputs
    private String inputItem;
    private int inputItemCount = 1;
    private String inputExtraItem; // Combining용 보조 아이템
    private int inputExtraItemCount = 1;
    
    // Chemical Inputs/Outputs
    private final List<ChemicalData> inputChemicals = new ArrayList<>();
    /**
     * Both chemical lists keep call order. Most branches read only the first entry, while
     * pigment_mixing, chemical_infusing and separating may also read the second.
     */
    private final List<ChemicalData> outputChemicals = new ArrayList<>();
    
    // Fluid Inputs/Outputs
    private final List<FluidData> inputFluids = new ArrayList<>();
    /**
     * Only the first entry of each fluid list is ever read. Input fluids are read by reaction,
     * rotary, separating and washing, output fluids only by rotary.
     */
    private final List<FluidData> outputFluids = new ArrayList<>();
    
    /**
     * Duration is written only by the reaction and nucleosynthesizing branches, and energy only by
     * reaction; the setters keep these defaults when given zero or less.
     */
    private int duration = 100;
    private long energy = 8000;
    private String id;

    /**
     * Holds one chemical and its amount. A null id becomes empty and an amount of zero or less
     * becomes 1, so the register helpers never meet a null id here.
     */
    public static class ChemicalData {
        public String id;
        public int amount;
        public ChemicalData(String id, int amount) {
            this.id = id != null ? id : "";
            this.amount = amount > 0 ? amount : 1;
        }
    }

    /**
     * Clamps values the same way as ChemicalData. In ingredients a fluid id starting with # names
     * a tag.
     */
    public static class FluidData {
        public String id;
        public int amount;
        public FluidData(String id, int amount) {
            this.id = id != null ? id : "";
            this.amount = amount > 0 ? amount : 1;
        }
    }

    public MekanismBuilder(Object event, String type, String outputItem, int outputCount) {
        this.event = event;
        // The type is lowercased and every "mekanism:" removed, so "Mekanism:Crushing" becomes
        // "crushing"; register adds the prefix back. A null type falls back to crushing.
        this.type = type != null ? type.toLowerCase().replace("mekanism:", "") : "crushing";
        // A null output becomes empty, which every branch treats as having no item output.
        this.outputItem = outputItem != null ? outputItem : "";
        this.outputCount = outputCount > 0 ? outputCount : 1;
    }

    public MekanismBuilder input(String item) {
        return input(item, 1);
    }

    /**
     * A later call replaces the earlier item. The string may name a #tag or pipe-separated
     * alternatives, which createItemIngredient expands.
     */
    public MekanismBuilder input(String item, int count) {
        this.inputItem = item;
        this.inputItemCount = count > 0 ? count : 1;
        return this;
    }

    public MekanismBuilder inputExtra(String item) {
        return inputExtra(item, 1);
    }

    /**
     * Only the combining branch reads the extra item.
     */
    public MekanismBuilder inputExtra(String item, int count) {
        this.inputExtraItem = item;
        this.inputExtraItemCount = count > 0 ? count : 1;
        return this;
    }

    /**
     * Null or empty ids are dropped. Each accepted call appends, so call order decides which
     * chemical is first (left) and which is second (right).
     */
    public MekanismBuilder inputChemical(String chemical, int amount) {
        if (chemical != null && !chemical.isEmpty()) {
            inputChemicals.add(new ChemicalData(chemical, amount));
        }
        return this;
    }
    
    public MekanismBuilder inputGas(String chemical, int amount) {
        return inputChemical(chemical, amount);
    }

    /**
     * Null or empty fluid ids are dropped, and accepted ones are appended in call order.
     */
    public MekanismBuilder inputFluid(String fluid, int amount) {
        if (fluid != null && !fluid.isEmpty()) {
            inputFluids.add(new FluidData(fluid, amount));
        }
        return this;
    }

    public MekanismBuilder secondaryOutput(String item, int count, double chance) {
        this.secondaryOutputItem = item;
        this.secondaryOutputCount = count > 0 ? count : 1;
        // Values above 1 are read as percentages: 25 becomes 0.25 and 100 becomes 1.0, while 0.25
        // stays 0.25 and exactly 1 is kept as 1.0.
        this.secondaryChance = chance > 1.0 ? (float)(chance / 100.0) : (float)chance;
        return this;
    }

    public MekanismBuilder outputChemical(String chemical, int amount) {
        if (chemical != null && !chemical.isEmpty()) {
            outputChemicals.add(new ChemicalData(chemical, amount));
        }
        return this;
    }

    public MekanismBuilder outputGas(String chemical, int amount) {
        return outputChemical(chemical, amount);
    }

    public MekanismBuilder outputFluid(String fluid, int amount) {
        if (fluid != null && !fluid.isEmpty()) {
            outputFluids.add(new FluidData(fluid, amount));
        }
        return this;
    }

    public MekanismBuilder duration(int duration) {
        if (duration > 0) this.duration = duration;
        return this;
    }

    public MekanismBuilder energy(long energy) {
        if (energy > 0) this.energy = energy;
        return this;
    }

    public MekanismBuilder id(String id) {
        this.id = id;
        return this;
    }

    public void register() {
        // Only a missing event stops registration. An empty output item still registers, because
        // many types here produce only chemicals or fluids.
        if (event == null) return;
        String mcType = "mekanism:" + type;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", mcType);

        // Within each branch a key is written only when its source is set, so a missing input just
        // leaves that key out.
        switch (type) {
            case "crushing", "enriching", "smelting" -> {
                if (inputItem != null && !inputItem.isEmpty()) json.put("input", createItemIngredient(inputItem, inputItemCount));
                if (outputItem != null && !outputItem.isEmpty()) json.put("output", createItemResult(outputItem, outputCount));
            }
            // These three types share one layout: the first chemical plus an item turned into an
            // item output.
            case "compressing", "purifying", "injecting" -> {
                if (!inputChemicals.isEmpty()) json.put("chemical_input", createChemicalIngredient(inputChemicals.get(0)));
                if (inputItem != null && !inputItem.isEmpty()) json.put("item_input", createItemIngredient(inputItem, inputItemCount));
                if (outputItem != null && !outputItem.isEmpty()) json.put("output", createItemResult(outputItem, outputCount));
            }
            case "metallurgic_infusing" -> {
                if (!inputChemicals.isEmpty()) json.put("chemical_input", createChemicalIngredient(inputChemicals.get(0)));
                if (inputItem != null && !inputItem.isEmpty()) json.put("item_input", createItemIngredient(inputItem, inputItemCount));
                if (outputItem != null && !outputItem.isEmpty()) json.put("output", createItemResult(outputItem, outputCount));
                // Only this branch writes per_tick_usage, always as false.
                json.put("per_tick_usage", false);
            }
            case "combining" -> {
                if (inputItem != null && !inputItem.isEmpty()) json.put("main_input", createItemIngredient(inputItem, inputItemCount));
                if (inputExtraItem != null && !inputExtraItem.isEmpty()) json.put("extra_input", createItemIngredient(inputExtraItem, inputExtraItemCount));
                if (outputItem != null && !outputItem.isEmpty()) json.put("output", createItemResult(outputItem, outputCount));
            }
            case "sawing" -> {
                if (inputItem != null && !inputItem.isEmpty()) json.put("input", createItemIngredient(inputItem, inputItemCount));
                if (outputItem != null && !outputItem.isEmpty()) json.put("main_output", createItemResult(outputItem, outputCount));
                // The chance is written only together with a secondary item. With none set, both
                // keys are absent.
                if (secondaryOutputItem != null && !secondaryOutputItem.isEmpty()) {
                    json.put("secondary_chance", secondaryChance);
                    json.put("secondary_output", createItemResult(secondaryOutputItem, secondaryOutputCount));
                }
            }
            case "crystallizing" -> {
                // Crystallizing takes the first chemical as its only input, under the plain
                // "input" key.
                if (!inputChemicals.isEmpty()) json.put("input", createChemicalIngredient(inputChemicals.get(0)));
                if (outputItem != null && !outputItem.isEmpty()) json.put("output", createItemResult(outputItem, outputCount));
            }
            case "dissolution" -> {
                if (!inputChemicals.isEmpty()) json.put("chemical_input", createChemicalIngredient(inputChemicals.get(0)));
                if (inputItem != null && !inputItem.isEmpty()) json.put("item_input", createItemIngredient(inputItem, inputItemCount));
                if (!outputChemicals.isEmpty()) json.put("output", createChemicalResult(outputChemicals.get(0)));
            }
            case "oxidizing" -> {
                if (inputItem != null && !inputItem.isEmpty()) {
                    json.put("input", createItemIngredient(inputItem, inputItemCount));
                }
                if (!outputChemicals.isEmpty()) json.put("output", createChemicalResult(outputChemicals.get(0)));
            }
            case "painting" -> {
                if (!inputChemicals.isEmpty()) json.put("chemical_input", createChemicalIngredient(inputChemicals.get(0)));
                if (inputItem != null && !inputItem.isEmpty()) json.put("item_input", createItemIngredient(inputItem, inputItemCount));
                if (outputItem != null && !outputItem.isEmpty()) json.put("output", createItemResult(outputItem, outputCount));
            }
            case "chemical_conversion", "pigment_extracting" -> {
                if (inputItem != null && !inputItem.isEmpty()) json.put("input", createItemIngredient(inputItem, inputItemCount));
                if (!outputChemicals.isEmpty()) json.put("output", createChemicalResult(outputChemicals.get(0)));
            }
            case "pigment_mixing" -> {
                // With two or more chemicals the first two become left and right. With one, only
                // left is written, and entries past the second are ignored.
                if (inputChemicals.size() >= 2) {
                    json.put("left_input", createChemicalIngredient(inputChemicals.get(0)));
                    json.put("right_input", createChemicalIngredient(inputChemicals.get(1)));
                } else if (!inputChemicals.isEmpty()) {
                    json.put("left_input", createChemicalIngredient(inputChemicals.get(0)));
                }
                if (!outputChemicals.isEmpty()) json.put("output", createChemicalResult(outputChemicals.get(0)));
            }
            case "reaction" -> {
                if (!inputFluids.isEmpty()) json.put("fluid_input", createFluidIngredient(inputFluids.get(0)));
                if (!inputChemicals.isEmpty()) json.put("chemical_input", createChemicalIngredient(inputChemicals.get(0)));
                if (inputItem != null && !inputItem.isEmpty()) json.put("item_input", createItemIngredient(inputItem, inputItemCount));
                
                if (outputItem != null && !outputItem.isEmpty()) json.put("item_output", createItemResult(outputItem, outputCount));
                if (!outputChemicals.isEmpty()) json.put("chemical_output", createChemicalResult(outputChemicals.get(0)));
                // The setter and the default already keep duration positive, so the stored value
                // is written as it is.
                json.put("duration", duration > 0 ? duration : 100);
                json.put("energy_required", energy);
            }
            case "rotary" -> {
                // Rotary는 화학물질과 유체가 서로 입출력이 갈림
                if (!inputChemicals.isEmpty() && !outputFluids.isEmpty()) {
                    json.put("chemical_input", createChemicalIngredient(inputChemicals.get(0)));
                    json.put("fluid_output", createFluidResult(outputFluids.get(0)));
                } else {
                    if (!inputFluids.isEmpty()) json.put("fluid_input", createFluidIngredient(inputFluids.get(0)));
                    if (!outputChemicals.isEmpty()) json.put("chemical_output", createChemicalResult(outputChemicals.get(0)));
                }
            }
            case "separating" -> {
                if (!inputFluids.isEmpty()) json.put("input", createFluidIngredient(inputFluids.get(0)));
                // 분리기 (Separator)는 2개의 화학물질을 반환
                if (!outputChemicals.isEmpty()) json.put("left_chemical_output", createChemicalResult(outputChemicals.get(0)));
                // A secondary item set through secondaryOutput takes priority as the right output
                // and its chance is not used. Without one, a second output chemical fills that
                // slot.
                if (secondaryOutputItem != null && !secondaryOutputItem.isEmpty()) {
                    Map<String, Object> sec = new LinkedHashMap<>();
                    sec.put("amount", secondaryOutputCount);
                    sec.put("id", secondaryOutputItem);
                    json.put("right_chemical_output", sec);
                } else if (outputChemicals.size() >= 2) {
                    json.put("right_chemical_output", createChemicalResult(outputChemicals.get(1)));
                }
            }
            case "centrifuging" -> {
                if (!inputChemicals.isEmpty()) json.put("input", createChemicalIngredient(inputChemicals.get(0)));
                if (!outputChemicals.isEmpty()) json.put("output", createChemicalResult(outputChemicals.get(0)));
            }
            case "chemical_infusing" -> {
                // Uses the same left and right rule as pigment_mixing: the first two chemicals in
                // call order, or only left when a single one was given.
                if (inputChemicals.size() >= 2) {
                    json.put("left_input", createChemicalIngredient(inputChemicals.get(0)));
                    json.put("right_input", createChemicalIngredient(inputChemicals.get(1)));
                } else if (!inputChemicals.isEmpty()) {
                    json.put("left_input", createChemicalIngredient(inputChemicals.get(0)));
                }
                if (!outputChemicals.isEmpty()) json.put("output", createChemicalResult(outputChemicals.get(0)));
            }
            case "nucleosynthesizing" -> {
                if (!inputChemicals.isEmpty()) json.put("chemical_input", createChemicalIngredient(inputChemicals.get(0)));
                if (inputItem != null && !inputItem.isEmpty()) json.put("item_input", createItemIngredient(inputItem, inputItemCount));
                if (outputItem != null && !outputItem.isEmpty()) json.put("output", createItemResult(outputItem, outputCount));
                json.put("duration", duration > 0 ? duration : 100);
            }
            case "washing" -> {
                if (!inputFluids.isEmpty()) json.put("fluid_input", createFluidIngredient(inputFluids.get(0)));
                if (!inputChemicals.isEmpty()) json.put("chemical_input", createChemicalIngredient(inputChemicals.get(0)));
                if (!outputChemicals.isEmpty()) json.put("output", createChemicalResult(outputChemicals.get(0)));
            }
            // Unknown types reach this branch, which writes plain input and output the same way
            // crushing does.
            default -> {
                if (inputItem != null && !inputItem.isEmpty()) json.put("input", createItemIngredient(inputItem, inputItemCount));
                if (outputItem != null && !outputItem.isEmpty()) json.put("output", createItemResult(outputItem, outputCount));
            }
        }

        KJSInvokeHelper.registerCustom(event, json, id);
    }

    /**
     * The count is clamped to at least 1. A value with pipes becomes a compound ingredient of item
     * and tag children: "a:x | #b:y" gives children [{item: a:x}, {tag: b:y}], with blank pieces
     * skipped. A single #tag becomes a tag. Null or empty falls back to minecraft:air.
     */
    private static Map<String, Object> createItemIngredient(String item, int count) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("count", Math.max(1, count));
        if (item != null && item.contains("|")) {
            List<Map<String, Object>> children = new ArrayList<>();
            for (String sub : item.split("\\|")) {
                String trimmed = sub.trim();
                if (!trimmed.isEmpty()) {
                    if (trimmed.startsWith("#")) {
                        children.add(Map.of("tag", trimmed.substring(1)));
                    } else {
                        children.add(Map.of("item", trimmed));
                    }
                }
            }
            // The count stays on the outer map beside type and children rather than on each child.
            map.put("type", "neoforge:compound");
            map.put("children", children);
        } else if (item != null && item.startsWith("#")) {
            map.put("tag", item.substring(1));
        } else {
            map.put("item", item != null && !item.isEmpty() ? item : "minecraft:air");
        }
        return map;
    }

    /**
     * Result maps name the item under id and do no tag or pipe handling, so the string is written
     * exactly as given.
     */
    private static Map<String, Object> createItemResult(String item, int count) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("count", Math.max(1, count));
        map.put("id", item);
        return map;
    }

    /**
     * Ingredients name the chemical under "chemical", while createChemicalResult uses "id" for the
     * same value.
     */
    private static Map<String, Object> createChemicalIngredient(ChemicalData data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("amount", data.amount);
        map.put("chemical", data.id);
        return map;
    }

    private static Map<String, Object> createChemicalResult(ChemicalData data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("amount", data.amount);
        map.put("id", data.id);
        return map;
    }

    /**
     * A leading # makes a fluid tag, so "#c:water" with 1000 gives {amount: 1000, tag: c:water};
     * otherwise the id goes under "fluid".
     */
    private static Map<String, Object> createFluidIngredient(FluidData data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("amount", data.amount);
        if (data.id.startsWith("#")) {
            map.put("tag", data.id.substring(1));
        } else {
            map.put("fluid", data.id);
        }
        return map;
    }

    /**
     * Fluid results use id with no tag handling, so a leading # would be written unchanged.
     */
    private static Map<String, Object> createFluidResult(FluidData data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("amount", data.amount);
        map.put("id", data.id);
        return map;
    }
}
