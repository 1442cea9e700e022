/*
 * Builds a minecraft:smithing_transform recipe from a template, a base, an addition and an output,
 * all fixed at construction, and register() passes the resulting map to
 * KJSInvokeHelper.registerCustom. Each of the three inputs becomes a tag map when it starts with
 * "#" and an item map otherwise.
 */
package com.vallelia.api.builder;

import com.vallelia.api.util.KJSInvokeHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class SmithingBuilder {
    private final Object event;
    private final String template;
    private final String base;
    private final String addition;
    private final String output;
    private String id;

    /**
     * Null arguments are stored as empty strings so that register() can call startsWith on them
     * safely.
     */
    public SmithingBuilder(Object event, String template, String base, String addition, String output) {
        this.event = event;
        this.template = template != null ? template : "";
        this.base = base != null ? base : "";
        this.addition = addition != null ? addition : "";
        this.output = output != null ? output : "";
    }

    public SmithingBuilder id(String id) { 
        this.id = id; 
        return this; 
    }

    public void register() {
        // Only the output is required; an empty template, base or addition is not checked and is
        // still written as an item entry.
        if (event == null || output.isEmpty()) return;

        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "minecraft:smithing_transform");

        Map<String, Object> tObj = new LinkedHashMap<>();
        if (template.startsWith("#")) {
            tObj.put("tag", template.substring(1));
        } else {
            tObj.put("item", template);
        }
        json.put("template", tObj);

        Map<String, Object> bObj = new LinkedHashMap<>();
        if (base.startsWith("#")) {
            bObj.put("tag", base.substring(1));
        } else {
            bObj.put("item", base);
        }
        json.put("base", bObj);

        Map<String, Object> aObj = new LinkedHashMap<>();
        if (addition.startsWith("#")) {
            aObj.put("tag", addition.substring(1));
        } else {
            aObj.put("item", addition);
        }
        json.put("addition", aObj);

        Map<String, Object> resultObj = new LinkedHashMap<>();
        resultObj.put("id", output);
        // The smithing result always has a count of 1, because this builder takes no count.
        resultObj.put("count", 1);
        json.put("result", resultObj);

        KJSInvokeHelper.registerCustom(event, json, id);
    }
}
