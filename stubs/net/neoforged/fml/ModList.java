// Stand-in for NeoForge's net.neoforged.fml.ModList: which mods are loaded, as the host was started with.
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;

public final class ModList {
    private static ModList instance = new ModList(Set.of());
    private final Set<String> modIds;

    private ModList(Set<String> modIds) {
        this.modIds = modIds;
    }

    public static ModList get() { return instance; }

    /** Host side: the ids of the mods the game was started with. */
    public static void setLoadedMods(Collection<String> modIds) {
        instance = new ModList(Set.copyOf(modIds));
    }

    public boolean isLoaded(String modId) { return modIds.contains(modId); }
}
