// Stand-in for Minecraft's net.minecraft.world.item.crafting.ShapedRecipePattern: a shaped recipe's grid of ingredients.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;

public record ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients) {
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) {
        return of(key, List.of(pattern));
    }

    /** Rows of symbols, each a key of the map or ' ' for an empty cell. */
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        // The game trims blank outer rows and columns and rejects unused key symbols first; this
        // stub keeps the grid as written and ignores extra keys.
        int height = pattern.size();
        int width = pattern.isEmpty() ? 0 : pattern.get(0).length();
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int row = 0; row < height; row++) {
            String line = pattern.get(row);
            if (line.length() != width) throw new IllegalArgumentException("Pattern rows must be the same width");
            for (int col = 0; col < width; col++) {
                char symbol = line.charAt(col);
                Ingredient ingredient = symbol == ' ' ? Ingredient.EMPTY : key.get(symbol);
                if (ingredient == null) throw new IllegalArgumentException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                ingredients.set(row * width + col, ingredient);
            }
        }
        return new ShapedRecipePattern(width, height, ingredients);
    }
}
