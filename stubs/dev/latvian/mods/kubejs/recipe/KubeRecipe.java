// Stand-in for KubeJS's dev.latvian.mods.kubejs.recipe.KubeRecipe: one recipe of the event, by id, with its JSON.
package dev.latvian.mods.kubejs.recipe;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public class KubeRecipe {
    public ResourceLocation id;
    public boolean removed;
    public final JsonObject json;

    public KubeRecipe(ResourceLocation id, JsonObject json) {
        this.id = id;
        this.json = json;
    }

    /** The item id of the recipe's result, as KubeJS's output filter reads it. */
    public String getOutput() {
        for (String key : new String[]{"result", "output", "results"}) {
            if (!json.has(key)) continue;
            var element = json.get(key);
            if (element.isJsonArray() && !element.getAsJsonArray().isEmpty()) element = element.getAsJsonArray().get(0);
            if (element.isJsonPrimitive()) return element.getAsString();
            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();
                if (obj.has("id")) return obj.get("id").getAsString();
                if (obj.has("item")) return obj.get("item").getAsString();
            }
        }
        return "";
    }
}
