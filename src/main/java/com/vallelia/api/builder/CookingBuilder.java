/*
 * Builds a vanilla cooking recipe (smelting, blasting, smoking or campfire) as a JSON-shaped map
 * and passes it to registerCustom. The setters check their values and return the builder for
 * chaining; register reads all fields at once.
 */
package com.vallelia.api.builder;

import com.vallelia.api.util.KJSInvokeHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class CookingBuilder {
    private final Object event;
    private final String type;
    private final String input;
    private final String output;
    /**
     * The defaults of 200 ticks and 0.1 xp remain whenever a setter rejects its value.
     */
    private int cookingTime = 200;
    private float xp = 0.1f;
    private String id;

    public CookingBuilder(Object event, String type, String input, String output) {
        this.event = event;
        // A null type falls back to smelting, and null input or output becomes empty, which makes
        // register skip the recipe.
        this.type = type != null ? type : "smelting";
        this.input = input != null ? input : "";
        this.output = output != null ? output : "";
    }

    public CookingBuilder cookingTime(int ticks) {
        if (ticks > 0) this.cookingTime = ticks;
        return this;
    }

    public CookingBuilder xp(double xp) {
        if (xp >= 0) this.xp = (float) xp;
        return this;
    }

    public CookingBuilder id(String id) {
        this.id = id;
        return this;
    }

    public void register() {
        // Returns silently, with nothing registered, when there is no event or when the input or
        // output is empty.
        if (event == null || input.isEmpty() || output.isEmpty()) return;

        String mcType;
        // Matching is case-insensitive, and any unknown type falls to smelting. For example,
        // "Furnace" becomes minecraft:smelting, and "campfire" becomes minecraft:campfire_cooking.
        switch (type.toLowerCase()) {
            case "blasting":
            case "minecraft:blasting":
                mcType = "minecraft:blasting";
                break;
            case "smoking":
            case "minecraft:smoking":
                mcType = "minecraft:smoking";
                break;
            case "campfire":
            case "campfire_cooking":
            case "minecraft:campfire":
            case "minecraft:campfire_cooking":
                mcType = "minecraft:campfire_cooking";
                break;
            case "smelting":
            case "minecraft:smelting":
            default:
                mcType = "minecraft:smelting";
                break;
        }

        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", mcType);

        Map<String, Object> ingObj = new LinkedHashMap<>();
        // A leading # marks a tag: "#c:ores" becomes {"tag": "c:ores"}.
        if (input.startsWith("#")) {
            ingObj.put("tag", input.substring(1));
        } else {
            ingObj.put("item", input);
        }
        json.put("ingredient", ingObj);

        Map<String, Object> resObj = new LinkedHashMap<>();
        resObj.put("id", output);
        json.put("result", resObj);
        json.put("experience", xp);
        json.put("cookingtime", cookingTime);

        // The id may still be null if id() was never called.
        KJSInvokeHelper.registerCustom(event, json, id);
    }
}
