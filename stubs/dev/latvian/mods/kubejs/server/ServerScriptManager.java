// Stand-in for KubeJS's dev.latvian.mods.kubejs.server.ServerScriptManager: runs kubejs/server_scripts/**.js with Rhino and fires the recipe event.
package dev.latvian.mods.kubejs.server;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ServerScriptManager {
    private final Path scriptsDir;

    public ServerScriptManager(Path gameDir) {
        this.scriptsDir = gameDir.resolve("kubejs").resolve("server_scripts");
    }

    /** The bindings a script sees as ServerEvents. */
    public static class ServerEvents {
        private final List<Function> recipeHandlers = new ArrayList<>();

        public void recipes(Function handler) { recipeHandlers.add(handler); }
    }

    /** The binding a script sees as Java. */
    public static class JavaWrapper {
        private final Scriptable scope;

        JavaWrapper(Scriptable scope) { this.scope = scope; }

        public Object loadClass(String name) throws ClassNotFoundException {
            return new NativeJavaClass(scope, Class.forName(name));
        }
    }

    /** Loads every server script, then fires ServerEvents.recipes on a new event over the game's recipes. */
    public RecipesKubeEvent runRecipeEvent(Map<ResourceLocation, KubeRecipe> originalRecipes) throws Exception {
        RecipesKubeEvent event = new RecipesKubeEvent(originalRecipes);
        List<Path> scripts = new ArrayList<>();
        if (Files.isDirectory(scriptsDir)) {
            try (Stream<Path> files = Files.walk(scriptsDir)) {
                // Ordered by path only; KubeJS also honours a "// priority:" line at a file's top.
                files.filter(p -> p.toString().endsWith(".js")).sorted().forEach(scripts::add);
            }
        }
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            ServerEvents serverEvents = new ServerEvents();
            ScriptableObject.putProperty(scope, "ServerEvents", Context.javaToJS(serverEvents, scope));
            ScriptableObject.putProperty(scope, "Java", Context.javaToJS(new JavaWrapper(scope), scope));
            for (Path script : scripts) {
                // each file gets its own top-level scope over the shared bindings, so files may declare the same names
                Scriptable fileScope = cx.newObject(scope);
                fileScope.setPrototype(scope);
                fileScope.setParentScope(null);
                // An error in one file ends the whole event here; KubeJS logs it and goes on.
                cx.evaluateString(fileScope, Files.readString(script), scriptsDir.relativize(script).toString(), 1, null);
            }
            Object jsEvent = Context.javaToJS(event, scope);
            for (Function handler : serverEvents.recipeHandlers) {
                handler.call(cx, scope, scope, new Object[]{jsEvent});
            }
        } finally {
            Context.exit();
        }
        return event;
    }
}
