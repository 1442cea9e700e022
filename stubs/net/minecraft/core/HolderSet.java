// Stand-in for Minecraft's net.minecraft.core.HolderSet: the entries bound to a tag.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    boolean contains(Holder<T> holder);

    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        /**
         * Contents are fixed at construction here; the game's named set starts empty and is bound
         * to its entries later.
         */
        public Named(TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = List.copyOf(contents);
        }

        public TagKey<T> key() { return key; }

        @Override
        public Stream<Holder<T>> stream() { return contents.stream(); }

        @Override
        public int size() { return contents.size(); }

        @Override
        public boolean contains(Holder<T> holder) {
            return contents.stream().anyMatch(h -> h.value() == holder.value());
        }

        @Override
        public Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }
}
