/*
 * Builds a minecraft:stonecutting recipe from one input and an output with a count, then
 * register() passes the map, with the optional id, to KJSInvokeHelper.registerCustom.
 */
package com.vallelia.api.builder;

import com.vallelia.api.util.KJSInvokeHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class StonecuttingBuilder {
    private final Object event;
    private final String input;
    private final String output;
    private final int count;
    private String id;

    public StonecuttingBuilder(Object event, String input, String output, int count) {
        this.event = event;
        this.input = input != null ? input : "";
        this.output = output != null ? output : "";
        // A non-positive count becomes 1.
        this.count = count > 0 ? count : 1;
    }

    public StonecuttingBuilder id(String id) { 
        this.id = id; 
        return this; 
    }

    public void register() {
        // Nothing is registered when the event is missing or either the input or the output is
        // empty.
        if (event == null || input.isEmpty() || output.isEmpty()) return;

        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "minecraft:stonecutting");

        Map<String, Object> ingObj = new LinkedHashMap<>();
        // An input such as "#x" is written as a tag with the name "x"; any other input is written
        // as an item.
        if (input.startsWith("#")) {
            ingObj.put("tag", input.substring(1));
        } else {
            ingObj.put("item", input);
        }
        json.put("ingredient", ingObj);

        Map<String, Object> resultObj = new LinkedHashMap<>();
        resultObj.put("id", output);
        resultObj.put("count", count);
        json.put("result", resultObj);

        KJSInvokeHelper.registerCustom(event, json, id);
    }
}
