/*
 * Collects settings for one processing recipe through chained setters, then turns them into an
 * ordered map on register. The type name selects which keys the map gets. Setters clamp or default
 * their inputs, so register always sees a count, energy and charge rate of at least one. The
 * finished map, the event and the optional id go to KJSInvokeHelper.registerCustom. A type
 * matching no branch still reaches registration, with an empty map.
 */
package com.vallelia.api.builder;

import com.vallelia.api.util.KJSInvokeHelper;
import com.vallelia.container.RecipeAdapterRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CreateAddonsBuilder {
    private final Object event;
    private final String type;
    private final String input;
    private final String output;
    private int outputCount = 1;
    private long energy = 8000L;
    private int maxChargeRate = 400;
    private String filter = "";
    private String fluid = "";
    private int fluidAmount = 1000;
    private String id;

    public CreateAddonsBuilder(Object event, String type, String input, String output) {
        this.event = event;
        // Lowercasing lets "Rolling" match the branch checks; a null type becomes "", which
        // matches no branch.
        this.type = type != null ? type.toLowerCase() : "";
        this.input = input != null ? input : "";
        this.output = output != null ? output : "";
    }

    public CreateAddonsBuilder count(int count) {
        // Zero or negative counts fall back to 1, and register writes the count only when it is
        // above 1.
        this.outputCount = count > 0 ? count : 1;
        return this;
    }

    public CreateAddonsBuilder energy(long energy) {
        // Clamped to at least 1, so energy(0) stores 1.
        this.energy = Math.max(1, energy);
        return this;
    }

    public CreateAddonsBuilder maxChargeRate(int rate) {
        this.maxChargeRate = Math.max(1, rate);
        return this;
    }

    public CreateAddonsBuilder filter(String filter) {
        this.filter = filter != null ? filter.trim() : "";
        return this;
    }

    public CreateAddonsBuilder inputFluid(String fluid, int amount) {
        this.fluid = fluid != null ? fluid.trim() : "";
        // A non-positive amount falls back to 1000, not 1.
        this.fluidAmount = amount > 0 ? amount : 1000;
        return this;
    }

    public CreateAddonsBuilder id(String id) {
        this.id = id;
        return this;
    }

    public void register() {
        // Registration is skipped without notice here; nulls were already turned into "" by the
        // constructor.
        if (event == null || input.isEmpty() || output.isEmpty()) return;
        Map<String, Object> json = new LinkedHashMap<>();

        Map<String, Object> ing = new LinkedHashMap<>();
        // A leading "#" marks a tag, so "#forge:ingots" becomes tag "forge:ingots".
        if (input.startsWith("#")) ing.put("tag", input.substring(1));
        else ing.put("item", input);

        Map<String, Object> res = new LinkedHashMap<>();
        res.put("id", output);
        if (outputCount > 1) res.put("count", outputCount);

        if ("rolling".equals(type)) {
            json.put("type", "createaddition:rolling");
            json.put("ingredients", Collections.singletonList(ing));
            json.put("results", Collections.singletonList(res));
        } else if ("charging".equals(type)) {
            json.put("type", "createaddition:charging");
            json.put("ingredients", Collections.singletonList(ing));
            json.put("results", Collections.singletonList(res));
            // Energy is a long, so it is capped before narrowing: 3000000000 becomes 2147483647
            // instead of wrapping to a negative int.
            json.put("energy", (int) Math.min(Integer.MAX_VALUE, energy));
            json.put("max_charge_rate", maxChargeRate);
        } else if ("energising".equals(type) || "energizing".equals(type)) {
            json.put("type", "create_new_age:energising");
            json.put("ingredients", Collections.singletonList(ing));
            json.put("results", Collections.singletonList(res));
            json.put("energy_needed", (int) Math.min(Integer.MAX_VALUE, energy));
        } else if ("disenchanting".equals(type)) {
            json.put("type", "create_enchantment_industry:disenchanting");
            json.put("ingredients", Collections.singletonList(ing));
            json.put("results", Collections.singletonList(res));
        } else if ("printing".equals(type)) {
            json.put("type", "create_enchantment_industry:printing");
            // A mutable copy is needed because the filter and the fluid are appended after the
            // item, in that order.
            List<Object> ings = new ArrayList<>(List.of(ing));
            if (!filter.isEmpty()) ings.add(RecipeAdapterRegistry.formatIngredient(filter));
            if (!fluid.isEmpty()) {
                Map<String, Object> fing = new LinkedHashMap<>();
                if (fluid.startsWith("#")) {
                    fing.put("type", "neoforge:tag");
                    fing.put("tag", fluid.substring(1));
                } else {
                    fing.put("type", "neoforge:single");
                    fing.put("fluid", fluid);
                }
                // The amount is always written and defaults to 1000.
                fing.put("amount", fluidAmount);
                ings.add(fing);
            }
            json.put("ingredients", ings);
            json.put("results", Collections.singletonList(res));
        }

        // The id stays null unless id() was called.
        KJSInvokeHelper.registerCustom(event, json, id);
    }
}
