// Stand-in for JEI's mezz.jei.api.gui.handlers.IGuiContainerHandler: tells JEI about a container screen (the areas JEI must keep clear).
package mezz.jei.api.gui.handlers;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    default List<Rect2i> getGuiExtraAreas(T containerScreen) {
        return Collections.emptyList();
    }
}
