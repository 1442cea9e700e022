// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block type; its item is the BlockItem registered for it.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    public static final Map<Block, Item> BY_ITEM_BLOCK = new HashMap<>();

    private final BlockState defaultState = new BlockState(this, Map.of());

    @Override
    public Item asItem() { return BY_ITEM_BLOCK.getOrDefault(this, Items.AIR); }

    public final BlockState defaultBlockState() { return defaultState; }
}
