// Stand-in for JEI's mezz.jei.library.load.registration.GuiHandlerRegistration: keeps the handlers plugins register, for the host to look up by screen.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public class GuiHandlerRegistration implements IGuiHandlerRegistration {
    private final Map<Class<?>, List<IGuiContainerHandler<?>>> guiContainerHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, IGhostIngredientHandler<?>> ghostIngredientHandlers = new LinkedHashMap<>();

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
                                                                              IGuiContainerHandler<T> guiHandler) {
        guiContainerHandlers.computeIfAbsent(guiClass, c -> new ArrayList<>()).add(guiHandler);
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        ghostIngredientHandlers.put(guiClass, handler);
    }

    /** The ghost ingredient handler for the screen: the one registered for its class, else for a class it extends. */
    @SuppressWarnings("unchecked")
    public <T extends Screen> Optional<IGhostIngredientHandler<T>> getGhostIngredientHandler(T screen) {
        IGhostIngredientHandler<?> handler = ghostIngredientHandlers.get(screen.getClass());
        if (handler == null) {
            handler = ghostIngredientHandlers.entrySet().stream()
                    .filter(e -> e.getKey().isInstance(screen))
                    .map(Map.Entry::getValue)
                    .findFirst().orElse(null);
        }
        return Optional.ofNullable((IGhostIngredientHandler<T>) handler);
    }

    /** The container handlers registered for the screen's class or a class it extends, in registration order. */
    @SuppressWarnings("unchecked")
    public <T extends AbstractContainerScreen<?>> List<IGuiContainerHandler<? super T>> getGuiContainerHandlers(T screen) {
        List<IGuiContainerHandler<? super T>> found = new ArrayList<>();
        guiContainerHandlers.forEach((guiClass, handlers) -> {
            if (guiClass.isInstance(screen)) {
                handlers.forEach(h -> found.add((IGuiContainerHandler<? super T>) h));
            }
        });
        return found;
    }
}
