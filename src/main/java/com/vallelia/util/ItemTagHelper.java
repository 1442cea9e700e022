/*
 * Resolves recipe slot strings into item ids or item stacks, writes them out as KubeJS or
 * custom-JSON ingredient text, and turns an Ingredient back into a slot string. A slot string may
 * start with a count such as "2x ", split at the first "x ". The rest is a tag ("#ns:path" or
 * "tag:ns:path"), several ids joined by "|", or a single id. Tag members come from the item
 * registry and are cached per tag name, next to a sorted list of all tag names. Both caches are
 * static, and their results stay as they are until clearCache is called. serializeIngredient uses
 * both caches to look for a tag whose members exactly match an ingredient.
 */
package com.vallelia.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public class ItemTagHelper {
    /**
     * Keyed by the tag name with "#" and "tag:" removed. Empty lists are cached too, so an unknown
     * tag is looked up only once.
     */
    private static final Map<String, List<ItemStack>> TAG_ITEMS_CACHE = new HashMap<>();
    /**
     * Null means the list is not built yet. Once built, the same list instance is returned on
     * every call.
     */
    private static List<String> ALL_TAGS_CACHE = null;

    public static void clearCache() {
        TAG_ITEMS_CACHE.clear();
        ALL_TAGS_CACHE = null;
    }

    public static List<String> getAllItemTags() {
        if (ALL_TAGS_CACHE != null) return ALL_TAGS_CACHE;
        // TreeSet gives sorted names with no duplicates, and this is the order in which
        // serializeIngredient tries the tags.
        Set<String> tagSet = new TreeSet<>();
        try {
            BuiltInRegistries.ITEM.getTagNames().forEach(tagKey -> {
                String id = tagKey.location().toString();
                tagSet.add(id);
            });
        } catch (Exception e) {
            // Ignore registry errors
        }
        // If reading the registry throws, the partial or empty list is still cached until
        // clearCache.
        ALL_TAGS_CACHE = new ArrayList<>(tagSet);
        return ALL_TAGS_CACHE;
    }

    public static List<ItemStack> getItemsForTag(String tagStr) {
        if (tagStr == null || tagStr.trim().isEmpty()) return Collections.emptyList();
        String raw = tagStr.trim();
        // Both "#minecraft:logs" and "tag:minecraft:logs" become the key "minecraft:logs".
        if (raw.startsWith("#")) raw = raw.substring(1);
        if (raw.startsWith("tag:")) raw = raw.substring(4);

        if (TAG_ITEMS_CACHE.containsKey(raw)) {
            return TAG_ITEMS_CACHE.get(raw);
        }

        List<ItemStack> stacks = new ArrayList<>();
        try {
            // An id that cannot be parsed throws here. The catch then leaves the list empty, and
            // that empty result is cached.
            ResourceLocation loc = ResourceLocation.parse(raw);
            TagKey<Item> tagKey = TagKey.create(Registries.ITEM, loc);
            Optional<HolderSet.Named<Item>> holderSet = BuiltInRegistries.ITEM.getTag(tagKey);
            if (holderSet.isPresent()) {
                for (Holder<Item> holder : holderSet.get()) {
                    Item item = holder.value();
                    if (item != null && item != Items.AIR) {
                        stacks.add(new ItemStack(item));
                    }
                }
            }
        } catch (Exception e) {
            // Fail gracefully
        }
        TAG_ITEMS_CACHE.put(raw, stacks);
        return stacks;
    }

    public static boolean isTag(String slotString) {
        if (slotString == null) return false;
        String trimmed = slotString.trim();
        // A count prefix is removed before the check, so "3x #c:ingots" counts as a tag.
        if (trimmed.contains("x ")) {
            String[] parts = trimmed.split("x ", 2);
            trimmed = parts[1].trim();
        }
        return trimmed.startsWith("#") || trimmed.startsWith("tag:");
    }

    public static boolean isMultiItem(String slotString) {
        if (slotString == null) return false;
        String trimmed = slotString.trim();
        if (trimmed.contains("x ")) {
            String[] parts = trimmed.split("x ", 2);
            trimmed = parts[1].trim();
        }
        return trimmed.contains("|");
    }

    public static String normalizeTag(String tagStr) {
        if (tagStr == null || tagStr.trim().isEmpty()) return "";
        String trimmed = tagStr.trim();
        if (trimmed.contains("x ")) {
            String[] parts = trimmed.split("x ", 2);
            trimmed = parts[1].trim();
        }
        if (trimmed.startsWith("tag:")) trimmed = trimmed.substring(4);
        // For example, "4x tag:c:gems" and "c:gems" both become "#c:gems". Any non-blank input
        // comes back with a "#" prefix.
        if (!trimmed.startsWith("#")) trimmed = "#" + trimmed;
        return trimmed;
    }

    public static List<String> resolveSlotItemIds(String slotString) {
        if (slotString == null || slotString.trim().isEmpty()) return Collections.emptyList();
        String trimmed = slotString.trim();
        if (trimmed.contains("x ")) {
            String[] parts = trimmed.split("x ", 2);
            trimmed = parts[1].trim();
        }
        // Only the tag branch checks the registry. Multi-item parts and single ids are returned as
        // written, even if no such item exists, and the count is dropped.
        if (isTag(trimmed)) {
            List<ItemStack> tagStacks = getItemsForTag(trimmed);
            List<String> ids = new ArrayList<>();
            for (ItemStack st : tagStacks) {
                ids.add(BuiltInRegistries.ITEM.getKey(st.getItem()).toString());
            }
            return ids;
        } else if (isMultiItem(trimmed)) {
            String[] parts = trimmed.split("\\|");
            List<String> ids = new ArrayList<>();
            for (String p : parts) {
                String s = p.trim();
                if (!s.isEmpty()) ids.add(s);
            }
            return ids;
        } else {
            return Collections.singletonList(trimmed);
        }
    }

    public static List<ItemStack> resolveSlotItemStacks(String slotString) {
        if (slotString == null || slotString.trim().isEmpty()) return Collections.emptyList();
        String trimmed = slotString.trim();
        int count = 1;
        // If the count does not parse, it stays 1. For example, "2x minecraft:stick" gives count 2
        // and id "minecraft:stick".
        if (trimmed.contains("x ")) {
            String[] parts = trimmed.split("x ", 2);
            try { count = Integer.parseInt(parts[0].trim()); } catch(Exception e){}
            trimmed = parts[1].trim();
        }

        List<ItemStack> result;
        if (isTag(trimmed)) {
            result = getItemsForTag(trimmed);
        } else if (isMultiItem(trimmed)) {
            String[] parts = trimmed.split("\\|");
            List<ItemStack> stacks = new ArrayList<>();
            for (String p : parts) {
                String s = p.trim();
                if (!s.isEmpty()) {
                    try {
                        // Ids the registry does not know are dropped by the air check below, and
                        // ids that cannot be parsed are dropped by the catch.
                        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(s));
                        if (item != null && item != Items.AIR) {
                            stacks.add(new ItemStack(item));
                        }
                    } catch (Exception ignored) {}
                }
            }
            result = stacks;
        } else {
            try {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(trimmed));
                if (item != null && item != Items.AIR) {
                    result = Collections.singletonList(new ItemStack(item));
                } else {
                    result = Collections.emptyList();
                }
            } catch (Exception ignored) {
                result = Collections.emptyList();
            }
        }

        // With a count above 1, new stacks are made by copyWithCount, so the cached tag stacks are
        // not changed. With a count of 1, the tag branch returns the cached list itself.
        if (count > 1 && !result.isEmpty()) {
            List<ItemStack> withCount = new ArrayList<>(result.size());
            for (ItemStack s : result) {
                withCount.add(s.copyWithCount(count));
            }
            return withCount;
        }
        return result;
    }

    public static String formatIngredientForKubeJS(String slotString) {
        if (slotString == null || slotString.trim().isEmpty()) return "''";
        String trimmed = slotString.trim();
        // No count is parsed here. For a tag, normalizeTag drops the count, while a single item
        // keeps its "2x " text inside the quotes.
        if (isTag(trimmed)) {
            return "'" + normalizeTag(trimmed) + "'";
        } else if (isMultiItem(trimmed)) {
            // For example, "a:x|#c:y" gives "['a:x', '#c:y']". Blank parts are skipped, and the
            // first flag places the ", " separators.
            String[] parts = trimmed.split("\\|");
            StringBuilder sb = new StringBuilder("[");
            boolean first = true;
            for (String p : parts) {
                String s = p.trim();
                if (!s.isEmpty()) {
                    if (!first) sb.append(", ");
                    sb.append("'").append(isTag(s) ? normalizeTag(s) : s).append("'");
                    first = false;
                }
            }
            sb.append("]");
            return sb.toString();
        } else {
            return "'" + trimmed + "'";
        }
    }

    public static String formatIngredientForCustomJson(String slotString) {
        // A blank slot is written as an air item.
        if (slotString == null || slotString.trim().isEmpty()) return "{ item: 'minecraft:air' }";
        String trimmed = slotString.trim();
        int count = 1;
        if (trimmed.contains("x ")) {
            String[] countParts = trimmed.split("x ", 2);
            try { count = Integer.parseInt(countParts[0].trim()); } catch(Exception e){}
            trimmed = countParts[1].trim();
        }
        // The count is written only when it is above 1, and each alternative in a multi-item list
        // gets the same count.
        String countPart = count > 1 ? ", count: " + count : "";
        if (isTag(trimmed)) {
            // substring(1) removes the "#", so "#c:ingots" becomes tag 'c:ingots'.
            String tagOnly = normalizeTag(trimmed).substring(1);
            return String.format("{ tag: '%s'%s }", tagOnly, countPart);
        } else if (isMultiItem(trimmed)) {
            String[] parts = trimmed.split("\\|");
            // Each entry is indented by twelve spaces and the closing bracket by eight. Each entry
            // is on its own line, with a comma after every part except the last.
            StringBuilder sb = new StringBuilder("[\n");
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i].trim();
                if (!p.isEmpty()) {
                    if (isTag(p)) {
                        sb.append(String.format("            { tag: '%s'%s }", normalizeTag(p).substring(1), countPart));
                    } else {
                        sb.append(String.format("            { item: '%s'%s }", p, countPart));
                    }
                    if (i < parts.length - 1) sb.append(",");
                    sb.append("\n");
                }
            }
            sb.append("        ]");
            return sb.toString();
        } else {
            return String.format("{ item: '%s'%s }", trimmed, countPart);
        }
    }

    public static String serializeIngredient(Ingredient ing) {
        if (ing == null || ing.isEmpty()) return "";
        
        // 1. Resolve all valid item stacks in this ingredient
        net.minecraft.world.item.ItemStack[] items = ing.getItems();
        if (items == null || items.length == 0) return "";
        // With a single stack, its id is returned without scanning the tags.
        if (items.length == 1 && !items[0].isEmpty()) {
            return BuiltInRegistries.ITEM.getKey(items[0].getItem()).toString();
        }
        
        Set<Item> ingItemSet = new HashSet<>();
        for (net.minecraft.world.item.ItemStack st : items) {
            if (st != null && !st.isEmpty() && st.getItem() != Items.AIR) {
                ingItemSet.add(st.getItem());
            }
        }
        
        if (ingItemSet.isEmpty()) return "";
        // Duplicate or air stacks collapse here, so an ingredient that lists one item twice still
        // comes back as a plain id.
        if (ingItemSet.size() == 1) {
            Item single = ingItemSet.iterator().next();
            return BuiltInRegistries.ITEM.getKey(single).toString();
        }
        
        // 2. Multiple items: check with tag registry to see if it exactly represents a tag
        List<String> allTags = getAllItemTags();
        String bestTag = null;
        for (String tag : allTags) {
            List<net.minecraft.world.item.ItemStack> tagStacks = getItemsForTag(tag);
            if (tagStacks.isEmpty()) continue;
            
            Set<Item> tagSet = new HashSet<>();
            for (net.minecraft.world.item.ItemStack ts : tagStacks) {
                if (ts != null && !ts.isEmpty() && ts.getItem() != Items.AIR) {
                    tagSet.add(ts.getItem());
                }
            }
            
            // Only an exact set match counts, so a tag with extra members does not match. A later
            // match replaces an earlier one, so the last matching tag wins. The exception is the
            // first match in the "c:" or "minecraft:" namespace, which stops the search.
            if (tagSet.equals(ingItemSet)) {
                bestTag = "#" + tag;
                // Prefer "c:" or "minecraft:" tags if matched
                if (tag.startsWith("c:") || tag.startsWith("minecraft:")) {
                    break;
                }
            }
        }
        
        if (bestTag != null) {
            return bestTag;
        }
        
        // 3. Fallback: item identifiers separated by pipes
        Set<String> itemIds = new LinkedHashSet<>();
        for (net.minecraft.world.item.ItemStack st : items) {
            if (st != null && !st.isEmpty() && st.getItem() != Items.AIR) {
                itemIds.add(BuiltInRegistries.ITEM.getKey(st.getItem()).toString());
            }
        }
        return String.join("|", itemIds);
    }
}
