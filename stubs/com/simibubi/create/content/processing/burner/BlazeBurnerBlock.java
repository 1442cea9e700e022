// Stand-in for Create's com.simibubi.create.content.processing.burner.BlazeBurnerBlock: only its heat levels.
package com.simibubi.create.content.processing.burner;

public class BlazeBurnerBlock {
    public enum HeatLevel {
        KINDLED, SEETHING
    }
}
