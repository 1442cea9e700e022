// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the code names, registered under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    /**
     * Air is a BlockItem here, but in the game it is an AirItem, which is not a BlockItem.
     */
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR));
    /**
     * This and the other block items below, such as furnace, anvil and piston, are plain Items
     * here, though the game makes them BlockItems; only air and the two campfires pass an
     * instanceof BlockItem check.
     */
    public static final Item STONE = register("stone", new Item());
    public static final Item COBBLESTONE = register("cobblestone", new Item());
    public static final Item GRAVEL = register("gravel", new Item());
    public static final Item OAK_LOG = register("oak_log", new Item());
    public static final Item OAK_PLANKS = register("oak_planks", new Item());
    public static final Item OAK_SLAB = register("oak_slab", new Item());
    public static final Item STICK = register("stick", new Item());
    public static final Item COAL = register("coal", new Item());
    public static final Item RAW_IRON = register("raw_iron", new Item());
    public static final Item IRON_INGOT = register("iron_ingot", new Item());
    public static final Item IRON_BLOCK = register("iron_block", new Item());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item());
    public static final Item DIAMOND = register("diamond", new Item());
    public static final Item REDSTONE = register("redstone", new Item());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item());
    public static final Item NETHER_STAR = register("nether_star", new Item());
    public static final Item YELLOW_DYE = register("yellow_dye", new Item());
    public static final Item MAGENTA_DYE = register("magenta_dye", new Item());
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item());
    public static final Item FURNACE = register("furnace", new Item());
    public static final Item BLAST_FURNACE = register("blast_furnace", new Item());
    public static final Item SMOKER = register("smoker", new Item());
    public static final Item CAMPFIRE = register("campfire", new BlockItem(Blocks.CAMPFIRE));
    public static final Item SOUL_CAMPFIRE = register("soul_campfire", new BlockItem(Blocks.SOUL_CAMPFIRE));
    public static final Item STONECUTTER = register("stonecutter", new Item());
    public static final Item SMITHING_TABLE = register("smithing_table", new Item());
    public static final Item ANVIL = register("anvil", new Item());
    public static final Item GRINDSTONE = register("grindstone", new Item());
    public static final Item CAULDRON = register("cauldron", new Item());
    public static final Item PISTON = register("piston", new Item());
    public static final Item DISPENSER = register("dispenser", new Item());
    public static final Item LIGHTNING_ROD = register("lightning_rod", new Item());
    public static final Item CLOCK = register("clock", new Item());
    public static final Item PAINTING = register("painting", new Item());
    public static final Item WRITABLE_BOOK = register("writable_book", new Item());
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item());
    public static final Item POTION = register("potion", new Item(GLASS_BOTTLE));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY));
    /**
     * No crafting remainder is set here, so getCraftingRemainingItem gives EMPTY; in the game,
     * water and lava buckets leave an empty bucket.
     */
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA));

    private static Item register(String id, Item item) {
        if (item instanceof BlockItem blockItem) Block.BY_ITEM_BLOCK.put(blockItem.getBlock(), item);
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }

    private Items() {}
}
