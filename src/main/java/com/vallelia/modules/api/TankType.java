/*
 * Enumerates the kinds of tank content, each with a fixed display label, a unit string and a
 * default colour packed into an int, which the getters return unchanged.
 */
package com.vallelia.modules.api;

public enum TankType {
	FLUID("Fluid", "mb", 0xFF1A64FF), // Default Blue
    GAS("Gas", "mB", 0xFF00E5FF),     // Cyan
    INFUSION("Infusion", "mB", 0xFFFF2222), // Red
    PIGMENT("Pigment", "mB", 0xFFFF0088),   // Pink/Magenta
    SLURRY("Slurry", "mB", 0xFFAAAA55),     // Olive
    CHEMICAL("Chemical", "mB", 0xFF00FFCC); // Aqua

    private final String label;
    private final String unit;
    private final int defaultColor;

    TankType(String label, String unit, int defaultColor) {
        this.label = label;
        this.unit = unit;
        this.defaultColor = defaultColor;
    }

    public String getLabel() { return label; }
    public String getUnit() { return unit; }
    public int getDefaultColor() { return defaultColor; }
    /**
     * Only FLUID returns false; the other five constants all count as chemical.
     */
    public boolean isChemical() { return this != FLUID; }
}
