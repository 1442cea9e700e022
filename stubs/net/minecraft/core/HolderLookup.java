// Stand-in for Minecraft's net.minecraft.core.HolderLookup: looks up registry entries; Provider gives the lookups of all registries.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
