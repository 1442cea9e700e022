/*
 * Collects an input, an output, a transitional item, a loop count, optional salvage results and an
 * ordered list of processing steps through chained setters. register() then turns them into nested
 * maps describing a create:sequenced_assembly recipe and passes that map, with the optional id, to
 * KJSInvokeHelper.registerCustom. Each add method appends one StepData, and register() walks that
 * list in insertion order, so the order of the add calls is the order of the steps in the recipe.
 * Strings starting with "#" become tag ingredients; any other string becomes an item ingredient.
 */
package com.vallelia.api.builder;

import com.vallelia.api.util.KJSInvokeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SequencedAssemblyBuilder {
    private final Object event;
    private final String input;
    private final String output;
    /**
     * Stays 1 unless count() is given a positive value; register() writes a count only when it is
     * above 1.
     */
    private int outputCount = 1;
    /**
     * Held as a fraction from 0 to 1; register() writes a chance only when it is below 1.0.
     */
    private float primaryChance = 1.0f;
    private String transitionalItem;
    private int loops = 1;
    private final List<StepData> steps = new ArrayList<>();
    private final List<SalvageData> salvageList = new ArrayList<>();
    private String id;

    /**
     * One queued step: type selects the branch in register(), extra holds the tool item or fluid,
     * and amount holds the fluid amount or the energy.
     */
    public static class StepData { 
        public String type, extra; 
        public int amount;
        
        public StepData(String type, String extra, int amount) {
            this.type = type; 
            // Storing "" instead of null lets register() call startsWith on extra without a null
            // check.
            this.extra = extra != null ? extra : ""; 
            this.amount = amount; 
        }
    }

    public static class SalvageData { 
        public String item; 
        public float chance; 
        
        public SalvageData(String item, double chance) {
            this.item = item; 
            // Values above 1.0 are read as percentages, so 25 becomes 0.25 while 0.25 is kept as
            // is; 1.5 becomes 0.015.
            this.chance = chance > 1.0 ? (float)(chance / 100.0) : (float)chance; 
        }
    }

    public SequencedAssemblyBuilder(Object event, String input, String output) {
        this.event = event;
        this.input = input != null ? input : "";
        this.output = output != null ? output : "";
    }

    public SequencedAssemblyBuilder count(int count) { 
        this.outputCount = count > 0 ? count : 1; 
        return this; 
    }

    public SequencedAssemblyBuilder chance(double chance) { 
        // Uses the same percentage rule as salvage: chance(50) gives 0.5, which register() writes,
        // while chance(150) gives 1.5, which register() leaves out.
        this.primaryChance = chance > 1.0 ? (float)(chance / 100.0) : (float)chance; 
        return this; 
    }

    public SequencedAssemblyBuilder transitional(String item) { 
        this.transitionalItem = item; 
        return this; 
    }

    public SequencedAssemblyBuilder loops(int loops) { 
        this.loops = loops > 0 ? loops : 1; 
        return this; 
    }

    public SequencedAssemblyBuilder addDeploy(String item) { 
        steps.add(new StepData("deploy", item, 1)); 
        return this; 
    }

    public SequencedAssemblyBuilder addPress() { 
        steps.add(new StepData("press", "", 0)); 
        return this; 
    }

    public SequencedAssemblyBuilder addSaw() { 
        steps.add(new StepData("saw", "", 0)); 
        return this; 
    }

    public SequencedAssemblyBuilder addCutting() { 
        return addSaw(); 
    }

    public SequencedAssemblyBuilder addSpout(String fluid, int amount) { 
        // A non-positive amount falls back to 250, so addSpout("x", 0) records 250.
        steps.add(new StepData("spout", fluid, amount > 0 ? amount : 250)); 
        return this; 
    }

    public SequencedAssemblyBuilder addFilling(String fluid, int amount) { 
        return addSpout(fluid, amount); 
    }

    public SequencedAssemblyBuilder addEnergise(long energy) { 
        // Clamps the long into int range with a minimum of 1: 0 gives 1, and 5_000_000_000L gives
        // 2147483647. The unclamped value is kept only as text in extra.
        int safeEnergy = (int) Math.min(Integer.MAX_VALUE, Math.max(1L, energy));
        steps.add(new StepData("energise", String.valueOf(energy), safeEnergy)); 
        return this; 
    }

    public SequencedAssemblyBuilder addEnergize(long energy) { 
        return addEnergise(energy); 
    }

    public SequencedAssemblyBuilder salvage(String item, double chance) { 
        // Null or blank item names are dropped silently; kept names are trimmed.
        if (item != null && !item.trim().isEmpty()) {
            salvageList.add(new SalvageData(item.trim(), chance)); 
        }
        return this; 
    }

    public SequencedAssemblyBuilder id(String id) { 
        this.id = id; 
        return this; 
    }

    public void register() {
        // Returns without registering anything when there is no event or the input or output is
        // empty.
        if (event == null || input.isEmpty() || output.isEmpty()) return;

        // A blank or missing transitional item falls back to the input, so an input tag such as
        // "#x" becomes the transitional value and the next check stops registration.
        final String trans = (transitionalItem != null && !transitionalItem.trim().isEmpty()) ? transitionalItem.trim() : input;
        // The transitional item is written only as an item id, so a tag value ends registration
        // with nothing registered.
        if (trans.startsWith("#")) return;

        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "create:sequenced_assembly");
        
        Map<String, Object> ing = new LinkedHashMap<>();
        if (input.startsWith("#")) {
            ing.put("tag", input.substring(1));
        } else {
            ing.put("item", input);
        }
        json.put("ingredient", ing);

        Map<String, Object> transObj = new LinkedHashMap<>(); 
        transObj.put("id", trans); 
        json.put("transitional_item", transObj);
        json.put("loops", loops);
        
        List<Map<String, Object>> results = new ArrayList<>();
        Map<String, Object> primaryRes = new LinkedHashMap<>(); 
        primaryRes.put("id", output);
        // Leaving out count and chance for their default values keeps the output map to the id
        // alone in the common case.
        if (outputCount > 1) primaryRes.put("count", outputCount);
        if (primaryChance < 1.0f) primaryRes.put("chance", primaryChance);
        results.add(primaryRes);

        // Each salvage entry becomes an extra result with a fixed count of 1 and its stored
        // chance, in the order the entries were added.
        for (SalvageData sd : salvageList) {
            Map<String, Object> salRes = new LinkedHashMap<>(); 
            salRes.put("id", sd.item); 
            salRes.put("count", 1); 
            salRes.put("chance", sd.chance); 
            results.add(salRes);
        }
        json.put("results", results);

        // These two maps are built once and the same instances are put into every step, so
        // changing either one would change all steps.
        Map<String, Object> transItemIng = new LinkedHashMap<>(); 
        transItemIng.put("item", trans);
        
        Map<String, Object> transResult = new LinkedHashMap<>(); 
        transResult.put("id", trans);
        
        List<Map<String, Object>> seqList = new ArrayList<>();
        
        // Each step consumes the transitional item and yields it again; only deploy and filling
        // add a second ingredient.
        for (StepData step : steps) {
            Map<String, Object> stepObj = new LinkedHashMap<>(); 
            String st = step.type;
            
            if ("deploy".equals(st)) { 
                stepObj.put("type", "create:deploying");
                List<Map<String, Object>> stepIngs = new ArrayList<>(); 
                stepIngs.add(transItemIng);
                Map<String, Object> toolIng = new LinkedHashMap<>(); 
                
                // The deployed item follows the same "#" tag rule as the main input.
                if (step.extra.startsWith("#")) {
                    toolIng.put("tag", step.extra.substring(1));
                } else {
                    toolIng.put("item", step.extra);
                }
                
                stepIngs.add(toolIng); 
                stepObj.put("ingredients", stepIngs); 
                stepObj.put("results", Collections.singletonList(transResult));
            } else if ("press".equals(st)) { 
                stepObj.put("type", "create:pressing");
                stepObj.put("ingredients", Collections.singletonList(transItemIng)); 
                stepObj.put("results", Collections.singletonList(transResult));
            } else if ("saw".equals(st)) { 
                stepObj.put("type", "create:cutting");
                stepObj.put("ingredients", Collections.singletonList(transItemIng)); 
                stepObj.put("results", Collections.singletonList(transResult));
            } else if ("spout".equals(st)) { 
                stepObj.put("type", "create:filling");
                List<Map<String, Object>> stepIngs = new ArrayList<>(); 
                stepIngs.add(transItemIng);
                Map<String, Object> fluidIng = new LinkedHashMap<>(); 
                
                // Fluid ingredients use NeoForge's typed form: "#name" becomes a neoforge:tag
                // entry and anything else becomes a neoforge:single fluid entry, each carrying the
                // amount.
                if (step.extra.startsWith("#")) {
                    fluidIng.put("type", "neoforge:tag"); 
                    fluidIng.put("tag", step.extra.substring(1));
                } else {
                    fluidIng.put("type", "neoforge:single"); 
                    fluidIng.put("fluid", step.extra);
                }
                
                fluidIng.put("amount", step.amount); 
                stepIngs.add(fluidIng); 
                stepObj.put("ingredients", stepIngs); 
                stepObj.put("results", Collections.singletonList(transResult));
            } else if ("energise".equals(st)) { 
                stepObj.put("type", "create_new_age:energising");
                stepObj.put("ingredients", Collections.singletonList(transItemIng)); 
                stepObj.put("results", Collections.singletonList(transResult));
                // Uses the clamped amount, not the raw text kept in extra.
                stepObj.put("energy_needed", step.amount);
            }
            seqList.add(stepObj);
        }
        
        json.put("sequence", seqList);
        // id is passed unchanged and may be null if id() was never called.
        KJSInvokeHelper.registerCustom(event, json, id);
    }
}
