// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item and a count.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item) {
        this(item.value());
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void shrink(int amount) { count -= amount; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }

    /**
     * Only values set on this stack are found, whereas the game falls back to the item's default
     * components, such as its maximum stack size.
     */
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T set(DataComponentType<? super T> type, T value) { return (T) components.put(type, value); }

    public ItemStack getCraftingRemainingItem() {
        Item remainder = getItem().getCraftingRemainingItem();
        return remainder == null ? EMPTY : new ItemStack(remainder);
    }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    /**
     * Any custom name on the stack is ignored, which the game's getHoverName shows before the
     * item's own name.
     */
    public Component getHoverName() { return getItem().getName(this); }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
