/*
 * Collects a mechanical crafting recipe through chained setters and, on register, turns it into
 * nested maps: pattern rows as strings, each key symbol as an item, a tag or a list of
 * alternatives, and the result id with its count. Setters only record state and check nothing
 * beyond null. The finished map goes with the optional id to KJSInvokeHelper.registerCustom.
 */
package com.vallelia.api.builder;

import com.vallelia.api.util.KJSInvokeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a create:mechanical_crafting recipe from a pattern, a symbol key and a result.
 */
public class MechanicalCraftingBuilder {

    private final Object event;
    private final String output;
    private final int count;
    private final List<String> pattern = new ArrayList<>();
    /**
     * Insertion order is kept, so symbols come out in the order first added; re-adding a symbol
     * replaces its value but keeps its original position.
     */
    private final Map<String, String> key = new LinkedHashMap<>();
    private boolean acceptMirrored = false;
    private String id;

    public MechanicalCraftingBuilder(Object event, String output, int count) {
        this.event = event;
        // A null output becomes empty, which later makes register return without doing anything.
        this.output = output != null ? output : "";
        // A count of zero or less becomes 1, so the result count is always at least 1.
        this.count = count > 0 ? count : 1;
    }

    /**
     * Accepts a collection, an array or a single value, and turns each non-null element into one
     * row with toString. Rows are appended, so two calls stack their rows; pattern(["AB", null,
     * "BA"]) adds two rows.
     */
    public MechanicalCraftingBuilder pattern(Object patternObj) {
        if (patternObj instanceof Collection<?> coll) {
            for (Object o : coll) {
                if (o != null) pattern.add(o.toString());
            }
        } else if (patternObj instanceof Object[] arr) {
            for (Object o : arr) {
                if (o != null) pattern.add(o.toString());
            }
        } else if (patternObj != null) {
            pattern.add(patternObj.toString());
        }
        return this;
    }

    public MechanicalCraftingBuilder key(Object symbol, Object itemOrTag) {
        // A pair with a null symbol or a null value is dropped without notice.
        if (symbol != null && itemOrTag != null) {
            key.put(symbol.toString(), itemOrTag.toString());
        }
        return this;
    }

    public MechanicalCraftingBuilder acceptMirrored(boolean acceptMirrored) {
        this.acceptMirrored = acceptMirrored;
        return this;
    }

    public MechanicalCraftingBuilder acceptMirrored() {
        return acceptMirrored(true);
    }

    public MechanicalCraftingBuilder id(String id) {
        this.id = id;
        return this;
    }

    public void register() {
        // Nothing is registered without an event or an output id.
        if (event == null || output.isEmpty()) return;

        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "create:mechanical_crafting");
        if (acceptMirrored) json.put("acceptMirrored", true);
        // The map holds the builder's own pattern list, not a copy.
        json.put("pattern", pattern);

        Map<String, Object> keyObj = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : key.entrySet()) {
            String val = e.getValue();
            if (val.contains("|")) {
                // OR 멀티 키: "item1 | #tag2 | item3"
                String[] parts = val.split("\\|");
                List<Map<String, Object>> orList = new ArrayList<>();
                for (String p : parts) {
                    p = p.trim();
                    // Blank pieces, as in "a||b", are skipped, so a value made only of pipes and
                    // spaces gives an empty array.
                    if (p.isEmpty()) continue;
                    Map<String, Object> sub = new LinkedHashMap<>();
                    if (p.startsWith("#")) sub.put("tag", p.substring(1));
                    else sub.put("item", p);
                    orList.add(sub);
                }
                keyObj.put(e.getKey(), orList); // JSON 배열로 출력
            } else if (val.startsWith("#")) {
                Map<String, Object> ing = new LinkedHashMap<>();
                ing.put("tag", val.substring(1));
                keyObj.put(e.getKey(), ing);
            } else {
                Map<String, Object> ing = new LinkedHashMap<>();
                ing.put("item", val);
                keyObj.put(e.getKey(), ing);
            }
        }
        json.put("key", keyObj);

        Map<String, Object> resultObj = new LinkedHashMap<>();
        resultObj.put("id", output);
        resultObj.put("count", count);
        json.put("result", resultObj);

        KJSInvokeHelper.registerCustom(event, json, id);
    }
}
