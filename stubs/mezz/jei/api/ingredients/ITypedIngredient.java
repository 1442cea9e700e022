// Stand-in for JEI's mezz.jei.api.ingredients.ITypedIngredient: an ingredient (item stack, fluid stack, chemical, ...) as JEI hands it over.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    T getIngredient();
}
