// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient: items or a tag that a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    private final List<ItemStack> stacks;
    private final TagKey<Item> tag;

    private Ingredient(List<ItemStack> stacks, TagKey<Item> tag) {
        this.stacks = stacks;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        List<ItemStack> kept = Arrays.stream(stacks).filter(s -> !s.isEmpty()).toList();
        return kept.isEmpty() ? EMPTY : new Ingredient(kept, null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    public ItemStack[] getItems() {
        if (tag == null) return stacks.toArray(new ItemStack[0]);
        List<ItemStack> items = new ArrayList<>();
        BuiltInRegistries.ITEM.getTag(tag).ifPresent(set -> {
            for (Holder<Item> holder : set) items.add(new ItemStack(holder.value()));
        });
        return items.toArray(new ItemStack[0]);
    }

    public boolean isEmpty() { return tag == null && stacks.isEmpty(); }

    @Override
    public boolean test(ItemStack stack) {
        // Unlike the game, where an empty ingredient matches an empty stack, an empty ingredient
        // here matches no stack, since it lists no items.
        return stack != null && Arrays.stream(getItems()).anyMatch(s -> s.getItem() == stack.getItem());
    }
}
