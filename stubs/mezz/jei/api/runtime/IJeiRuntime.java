// Stand-in for JEI's mezz.jei.api.runtime.IJeiRuntime: JEI's running state, handed to plugins (the mod only keeps it).
package mezz.jei.api.runtime;

public interface IJeiRuntime {
}
