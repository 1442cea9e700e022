package com.vallelia.data;

/**
 * Rich output descriptor for KubeJS recipe editing.
 *
 * Serialized on the KubeJS side as:
 *   Plain item:        "minecraft:stone"
 *   With count:        "3x minecraft:stone"
 *   With chance:       "minecraft:stone%50"
 *   Count + chance:    "3x minecraft:stone%75"
 */
public class RecipeOutput {
    private String item = "";   // item id
    private int count = 1;      // 1-64
    private float chance = 1.0f; // 0.01-1.0

    public RecipeOutput() {}
    public RecipeOutput(String item, int count, float chance) {
        this.item = item != null ? item : "";
        this.count = Math.max(1, Math.min(64, count));
        this.chance = Math.max(0.01f, Math.min(1.0f, chance));
    }

    public String getItem() { return item; }
    public void setItem(String item) { this.item = item != null ? item : ""; }

    public int getCount() { return count; }
    public void setCount(int count) { this.count = Math.max(1, Math.min(64, count)); }

    public float getChance() { return chance; }
    public void setChance(float chance) { this.chance = Math.max(0.01f, Math.min(1.0f, chance)); }

    /**
     * For example a chance of 0.333 gives 33.
     */
    public int getChancePercent() { return Math.round(chance * 100); }
    /**
     * The percent is clamped to 1–100, so 50 gives 0.5 and 0 gives 0.01.
     */
    public void setChancePercent(int percent) { this.chance = Math.max(1, Math.min(100, percent)) / 100.0f; }

    /** True if this output is the random scrap shortcut. */
    public boolean isRandomScrap() {
        return "random".equalsIgnoreCase(item) || "random_salvage".equalsIgnoreCase(item) || "create:random_salvage".equalsIgnoreCase(item) || "scrap".equalsIgnoreCase(item);
    }

    /**
     * Turning this on always stores "random_salvage". Turning it off clears the item only if it is
     * a scrap alias.
     */
    public void setRandomScrap(boolean random) {
        if (random) {
            this.item = "random_salvage";
        } else if (isRandomScrap()) {
            this.item = "";
        }
    }

    /**
     * Scrap aliases count as non-empty even though they are not item ids.
     */
    public boolean isEmpty() { return !isRandomScrap() && (item == null || item.trim().isEmpty()); }

    /**
     * Serializes to KubeJS string format for use as a recipe output value.
     */
    public String serialize() {
        // A count of 1 and a chance of 100% are left out. Count 3 with chance 0.75 gives "3x
        // minecraft:stone%75", and 0.996 rounds to 100 so no % suffix is written.
        if (item.isEmpty()) return "";
        int pct = getChancePercent();
        String cntStr = count > 1 ? (count + "x ") : "";
        String chStr = pct < 100 ? ("%" + pct) : "";
        return cntStr + item + chStr;
    }

    /**
     * Parses a KubeJS string output back into a RecipeOutput.
     * Handles formats: "item", "3x item", "item%50", "3x item%75"
     */
    public static RecipeOutput deserialize(String raw) {
        if (raw == null || raw.trim().isEmpty()) return new RecipeOutput();
        raw = raw.trim();

        int count = 1;
        float chance = 1.0f;

        // Extract chance: everything after the last %
        if (raw.contains("%")) {
            // Only the last % counts. A non-numeric suffix is still cut off but leaves the chance
            // at 1.0, so "stone%abc" gives "stone".
            int pctIdx = raw.lastIndexOf('%');
            String after = raw.substring(pctIdx + 1).trim();
            try {
                int pctVal = Integer.parseInt(after);
                chance = Math.max(1, Math.min(100, pctVal)) / 100.0f;
            } catch (Exception ignored) {}
            raw = raw.substring(0, pctIdx).trim();
        }

        // Extract count: look for Nx prefix
        if (raw.contains("x ")) {
            // Splits at the first "x " only. Text before it is dropped even when it is not a
            // number, so "box stone" gives item "stone" with count 1. "100x stone" is clamped to
            // 64 by the constructor.
            String[] parts = raw.split("x ", 2);
            try { count = Math.max(1, Integer.parseInt(parts[0].trim())); } catch (Exception ignored) {}
            raw = parts[1].trim();
        }

        return new RecipeOutput(raw, count, chance);
    }
}
