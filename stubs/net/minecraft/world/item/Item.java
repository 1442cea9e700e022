// Stand-in for Minecraft's net.minecraft.world.item.Item: an item type, named by its registry id.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final Item craftingRemainingItem;

    public Item() {
        this(null);
    }

    public Item(Item craftingRemainingItem) {
        this.craftingRemainingItem = craftingRemainingItem;
    }

    @Override
    public Item asItem() { return this; }

    public Holder<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public Item getCraftingRemainingItem() { return craftingRemainingItem; }

    @Override
    public String toString() { return BuiltInRegistries.ITEM.getKey(this).toString(); }
}
