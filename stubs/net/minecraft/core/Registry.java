// Stand-in for Minecraft's net.minecraft.core.Registry: entries keyed by ResourceLocation, with tags.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Holder<T> wrapAsHolder(T value);

    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    Stream<TagKey<T>> getTagNames();

    default Stream<T> stream() {
        return keySet().stream().map(this::get);
    }

    /**
     * The cast means only a MappedRegistry is accepted here; the game registers into any writable
     * registry.
     */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }
}
