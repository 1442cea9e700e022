/*
 * Converts energy amounts typed by users into int values and formats ints back into short suffixed
 * text or digit-grouped text. Parsing strips separators and unit names, picks a multiplier from a
 * trailing billion, million or thousand suffix, and clamps the result to between 1 and MAX_ENERGY.
 * The short format uses the same b, m and k suffixes that parsing reads.
 */
package com.vallelia.util;

import java.util.Locale;

public class EnergyHelper {
    /**
     * This cap fits in an int, below Integer.MAX_VALUE (2,147,483,647).
     */
    public static final int MAX_ENERGY = 2_000_000_000;
    
    public static int parseEnergy(String text, int defaultVal) {
        if (text == null) return defaultVal;
        String raw = text.trim().toLowerCase(Locale.ROOT).replace(",", "").replace("_", "").replace(" ", "");
        // Unit names are removed anywhere in the text, not only at the end. For example, "10 k FE"
        // becomes "10kfe" and then "10k".
        raw = raw.replace("fe", "").replace("rf", "").replace("⚡", "").trim();
        if (raw.isEmpty()) return defaultVal;
        
        try {
            double multiplier = 1.0;
            // After the suffix is chosen, every character except digits and dots is dropped, so a
            // minus sign is lost ("-5" parses as 5). Text such as "1.2.3" fails in parseDouble and
            // returns defaultVal. For example, "2.5m" gives 2.5 × 1,000,000 = 2,500,000.
            if (raw.endsWith("billion") || raw.endsWith("bil") || raw.endsWith("b")) {
                multiplier = 1_000_000_000.0;
                raw = raw.replaceAll("[^0-9.]", "");
            } else if (raw.endsWith("million") || raw.endsWith("mil") || raw.endsWith("m")) {
                multiplier = 1_000_000.0;
                raw = raw.replaceAll("[^0-9.]", "");
            } else if (raw.endsWith("thousand") || raw.endsWith("k")) {
                multiplier = 1_000.0;
                raw = raw.replaceAll("[^0-9.]", "");
            } else {
                raw = raw.replaceAll("[^0-9.]", "");
            }
            
            if (raw.isEmpty()) return defaultVal;
            double val = Double.parseDouble(raw);
            long result = Math.round(val * multiplier);
            // The clamp means "5b" gives 2,000,000,000 and "0" gives 1, so this path never returns
            // zero.
            return (int) Math.max(1, Math.min(MAX_ENERGY, result));
        } catch (Exception e) {
            return defaultVal;
        }
    }
    
    public static String formatEnergy(int energy) {
        if (energy >= 1_000_000_000) {
            if (energy % 1_000_000_000 == 0) {
                return (energy / 1_000_000_000) + "b";
            } else {
                double inB = (double) energy / 1_000_000_000.0;
                // An exact multiple prints as a whole number. Otherwise two decimals are printed
                // and trailing zeros are trimmed: 1,500,000,000 gives "1.50b" and then "1.5b", and
                // 1,999,999 rounds to "2.00m" and then "2m".
                return String.format(Locale.US, "%.2fb", inB).replaceAll("\\.?0+b$", "b");
            }
        } else if (energy >= 1_000_000) {
            if (energy % 1_000_000 == 0) {
                return (energy / 1_000_000) + "m";
            } else {
                double inM = (double) energy / 1_000_000.0;
                return String.format(Locale.US, "%.2fm", inM).replaceAll("\\.?0+m$", "m");
            }
        } else if (energy >= 1_000) {
            if (energy % 1_000 == 0) {
                return (energy / 1_000) + "k";
            } else {
                double inK = (double) energy / 1_000.0;
                return String.format(Locale.US, "%.2fk", inK).replaceAll("\\.?0+k$", "k");
            }
        }
        return String.valueOf(energy);
    }
    
    public static String formatEnergyFull(int energy) {
        // For example, 1234567 gives "1,234,567 ⚡".
        return String.format(Locale.US, "%,d ⚡", energy);
    }
}
