/*
 * Builds a minecraft:crafting_shaped recipe from pattern rows and a symbol-to-ingredient key
 * gathered by chained calls, then register() converts them to nested maps and hands them to
 * KJSInvokeHelper.registerCustom. Key values starting with "#" become tag ingredients and all
 * others become item ingredients.
 */
package com.vallelia.api.builder;

import com.vallelia.api.util.KJSInvokeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShapedBuilder {
    private final Object event;
    private final String output;
    private final int count;
    private final List<String> pattern = new ArrayList<>();
    /**
     * A LinkedHashMap, so the key entries are written in the order the symbols were first added.
     */
    private final Map<String, String> key = new LinkedHashMap<>();
    private String id;

    public ShapedBuilder(Object event, String output, int count) {
        this.event = event;
        this.output = output != null ? output : "";
        // A count of zero or less becomes 1.
        this.count = count > 0 ? count : 1;
    }

    @SuppressWarnings("unchecked")
    public ShapedBuilder pattern(Object patternObj) {
        if (patternObj instanceof Collection) {
            Collection<Object> coll = (Collection<Object>) patternObj;
            for (Object o : coll) {
                if (o != null) pattern.add(o.toString());
            }
        } else if (patternObj instanceof Object[]) {
            Object[] arr = (Object[]) patternObj;
            for (Object o : arr) {
                if (o != null) pattern.add(o.toString());
            }
        } else if (patternObj != null) {
            pattern.add(patternObj.toString());
        }
        return this;
    }
    
    public ShapedBuilder key(Object symbol, Object itemOrTag) {
        if (symbol != null && itemOrTag != null) {
            // Adding a symbol again replaces its earlier ingredient but keeps its original
            // position in the key.
            key.put(symbol.toString(), itemOrTag.toString());
        }
        return this;
    }

    public ShapedBuilder id(String id) { 
        this.id = id; 
        return this; 
    }

    public void register() {
        // Only the event and the output are checked, so an empty pattern or key is still
        // registered.
        if (event == null || output.isEmpty()) return;

        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "minecraft:crafting_shaped");
        // The builder's own pattern list is placed into the map as it is.
        json.put("pattern", pattern);

        Map<String, Object> keyObj = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : key.entrySet()) {
            String val = e.getValue();
            Map<String, Object> ing = new LinkedHashMap<>();
            if (val.startsWith("#")) {
                ing.put("tag", val.substring(1));
            } else {
                ing.put("item", val);
            }
            keyObj.put(e.getKey(), ing);
        }
        json.put("key", keyObj);

        Map<String, Object> resultObj = new LinkedHashMap<>();
        resultObj.put("id", output);
        resultObj.put("count", count);
        json.put("result", resultObj);

        KJSInvokeHelper.registerCustom(event, json, id);
    }
}
