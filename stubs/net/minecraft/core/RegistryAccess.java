// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: the registries a level or connection knows, found by registry key.
package net.minecraft.core;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    class ImmutableRegistryAccess implements RegistryAccess {
        private final List<? extends Registry<?>> registries;

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            this.registries = List.copyOf(registries);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return registries.stream().filter(r -> r.key().equals(key)).findFirst().map(r -> (Registry<E>) r);
        }
    }
}
