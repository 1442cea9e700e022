// Stand-in for KubeJS's dev.latvian.mods.kubejs.recipe.RecipesKubeEvent: the server recipe event scripts add and remove recipes on.
package dev.latvian.mods.kubejs.recipe;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;

import dev.latvian.mods.kubejs.script.SourceLine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RecipesKubeEvent {
    public final Map<ResourceLocation, KubeRecipe> originalRecipes;
    public final Collection<KubeRecipe> addedRecipes = new ArrayList<>();
    public final Collection<KubeRecipe> removedRecipes = new LinkedHashSet<>();

    public RecipesKubeEvent(Map<ResourceLocation, KubeRecipe> originalRecipes) {
        this.originalRecipes = new LinkedHashMap<>(originalRecipes);
    }

    /** event.remove({id: ...}) or event.remove({output: ...}) from a script. */
    public void remove(Map<?, ?> filter) {
        Object id = filter.get("id");
        Object output = filter.get("output");
        List<KubeRecipe> all = new ArrayList<>(originalRecipes.values());
        all.addAll(addedRecipes);
        for (KubeRecipe recipe : all) {
            // Reads only the id and output keys, and id alone decides when both are given. KubeJS
            // also filters by type, mod and input, and requires every given key to match. Output
            // here must equal the item id exactly, where KubeJS matches it as an ingredient.
            boolean match = id != null ? recipe.id.equals(ResourceLocation.parse(id.toString()))
                    : output != null && recipe.getOutput().equals(output.toString());
            if (!match) continue;
            if (addedRecipes.remove(recipe)) continue;
            recipe.removed = true;
            removedRecipes.add(recipe);
        }
    }

    public DataResult<KubeRecipe> parseJson(JsonObject json, SourceLine sourceLine) {
        if (!json.has("type") || !json.get("type").isJsonPrimitive()) {
            return DataResult.error("Recipe JSON has no type: " + json);
        }
        ResourceLocation type = ResourceLocation.tryParse(json.get("type").getAsString());
        if (type == null) return DataResult.error("Invalid recipe type: " + json.get("type"));
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("kubejs", "generated/" + Integer.toHexString(json.toString().hashCode()));
        return DataResult.success(new KubeRecipe(id, json));
    }

    public KubeRecipe addRecipe(KubeRecipe recipe, boolean json) {
        addedRecipes.add(recipe);
        return recipe;
    }

    /** What the event ended with, as the host prints it. */
    public String summary() {
        StringBuilder out = new StringBuilder();
        for (KubeRecipe r : addedRecipes) out.append("[KubeJS] added ").append(r.id).append(' ').append(r.json).append('\n');
        for (KubeRecipe r : removedRecipes) out.append("[KubeJS] removed ").append(r.id).append('\n');
        return out.append("[KubeJS] recipes: ").append(addedRecipes.size()).append(" added, ").append(removedRecipes.size()).append(" removed").toString();
    }
}
