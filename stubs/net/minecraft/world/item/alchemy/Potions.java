// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potions: a few vanilla potions, registered under their vanilla ids.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.MappedRegistry;

/**
 * Only three of the game's potions are registered, so other vanilla potion ids are missing from
 * the registry.
 */
public final class Potions {
    public static final Holder<Potion> WATER = register("water");
    public static final Holder<Potion> AWKWARD = register("awkward");
    public static final Holder<Potion> HEALING = register("healing");

    private static Holder<Potion> register(String id) {
        return ((MappedRegistry<Potion>) BuiltInRegistries.POTION).register(ResourceLocation.withDefaultNamespace(id), new Potion());
    }

    private Potions() {}
}
