// Stand-in for JEI's mezz.jei.library.ingredients.TypedIngredient: one ingredient (item stack, fluid stack, chemical, ...) as JEI hands it to a handler.
package mezz.jei.library.ingredients;

import java.util.Objects;

import mezz.jei.api.ingredients.ITypedIngredient;

public final class TypedIngredient<T> implements ITypedIngredient<T> {
    private final T ingredient;

    public TypedIngredient(T ingredient) {
        this.ingredient = Objects.requireNonNull(ingredient, "ingredient");
    }

    @Override
    public T getIngredient() {
        return ingredient;
    }
}
