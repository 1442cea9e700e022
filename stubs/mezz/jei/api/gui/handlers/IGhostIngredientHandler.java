// Stand-in for JEI's mezz.jei.api.gui.handlers.IGhostIngredientHandler: gives the drop targets of a screen for an ingredient dragged from JEI.
package mezz.jei.api.gui.handlers;

import java.util.List;
import java.util.function.Consumer;

import mezz.jei.api.ingredients.ITypedIngredient;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;

public interface IGhostIngredientHandler<T extends Screen> {
    /** The targets the ingredient can be dropped on; doStart is true when the drag starts. */
    <I> List<Target<I>> getTargetsTyped(T gui, ITypedIngredient<I> ingredient, boolean doStart);

    /** Called when the drag ends, dropped or not. */
    void onComplete();

    /** A place on the screen that takes a dropped ingredient. */
    interface Target<I> extends Consumer<I> {
        Rect2i getArea();

        @Override
        void accept(I ingredient);
    }
}
