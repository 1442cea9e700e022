// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: a map-backed registry, optionally with a default entry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    /**
     * A repeated id or value silently replaces the earlier entry here, and the registry is never
     * frozen; the game throws in both cases.
     */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value, this);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** Binds each tag to its entries, as the game does when it loads tag data. */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> bound) {
        bound.forEach((tag, holders) -> tags.put(tag, new HolderSet.Named<>(tag, holders)));
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        // Missing ids fall back to defaultKey when one is given; the game keeps this fallback in a
        // separate defaulted registry class.
        if (ref == null && defaultKey != null) ref = byId.get(defaultKey);
        return ref == null ? null : ref.value();
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultKey;
    }

    @Override
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byId.values()) entries.add(Map.entry(ref.key(), ref.value()));
        return entries;
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    @Override
    public Stream<TagKey<T>> getTagNames() { return new ArrayList<>(tags.keySet()).stream(); }

    @Override
    public Iterator<T> iterator() { return byId.values().stream().map(Holder.Reference::value).iterator(); }
}
