/*
 * Builds a minecraft:crafting_shapeless recipe from an ingredient list and an output with a count,
 * then register() converts the list to item or tag maps and passes the whole map to
 * KJSInvokeHelper.registerCustom. Ingredients may be added in bulk or one at a time, and all
 * additions are kept in the order they were made.
 */
package com.vallelia.api.builder;

import com.vallelia.api.util.KJSInvokeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShapelessBuilder {
    private final Object event;
    private final String output;
    private final int count;
    /**
     * Duplicates are allowed, so the same ingredient added twice is required twice.
     */
    private final List<String> ingredients = new ArrayList<>();
    private String id;

    public ShapelessBuilder(Object event, String output, int count) {
        this.event = event;
        this.output = output != null ? output : "";
        this.count = count > 0 ? count : 1;
    }

    @SuppressWarnings("unchecked")
    public ShapelessBuilder ingredients(Object itemsObj) {
        if (itemsObj instanceof Collection) {
            Collection<Object> coll = (Collection<Object>) itemsObj;
            for (Object o : coll) {
                if (o != null) ingredients.add(o.toString());
            }
        } else if (itemsObj instanceof Object[]) {
            Object[] arr = (Object[]) itemsObj;
            for (Object o : arr) {
                if (o != null) ingredients.add(o.toString());
            }
        } else if (itemsObj != null) {
            ingredients.add(itemsObj.toString());
        }
        return this;
    }
    
    /**
     * Single form: trims the value and ignores it if it is then blank.
     */
    public ShapelessBuilder input(Object item) {
        if (item != null) {
            String s = item.toString().trim();
            if (!s.isEmpty()) ingredients.add(s);
        }
        return this;
    }
    
    public ShapelessBuilder id(String id) { 
        this.id = id; 
        return this; 
    }

    public void register() {
        // Only the event and the output are checked, so a recipe with no ingredients still reaches
        // registerCustom.
        if (event == null || output.isEmpty()) return;

        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "minecraft:crafting_shapeless");

        List<Map<String, Object>> ingsList = new ArrayList<>();
        for (String ing : ingredients) {
            Map<String, Object> ingObj = new LinkedHashMap<>();
            // A leading "#" marks a tag; the "#" is removed before the tag name is stored.
            if (ing.startsWith("#")) {
                ingObj.put("tag", ing.substring(1));
            } else {
                ingObj.put("item", ing);
            }
            ingsList.add(ingObj);
        }
        json.put("ingredients", ingsList);

        Map<String, Object> resultObj = new LinkedHashMap<>();
        resultObj.put("id", output);
        resultObj.put("count", count);
        json.put("result", resultObj);

        KJSInvokeHelper.registerCustom(event, json, id);
    }
}
