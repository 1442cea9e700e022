// Stand-in for Minecraft's net.minecraft.core.Holder: a registry entry, bound to its key when registered.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(TagKey<T> tag) {
        return false;
    }

    default boolean isBound() {
        return value() != null;
    }

    /**
     * Unlike the game's separate Direct holder type, this returns a Reference with no key or
     * owner; unwrapKey is still empty and is(tag) false, as in the game.
     */
    static <T> Holder<T> direct(T value) {
        return new Reference<>(null, value, null);
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final MappedRegistry<T> owner;

        Reference(ResourceKey<T> key, T value, MappedRegistry<T> owner) {
            this.key = key;
            this.value = value;
            this.owner = owner;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() { return value; }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }

        @Override
        public boolean is(TagKey<T> tag) {
            return owner != null && owner.getTag(tag).map(set -> set.contains(this)).orElse(false);
        }
    }
}
