/*
 * Mutable record that KJEDecoder fills from a container; fields start at defaults that stay in
 * place for any value the decoder does not assign. The nested holders turn a null name into "" and
 * raise counts and amounts below 1 up to 1.
 */
package com.vallelia.container;

import java.util.ArrayList;
import java.util.List;

public class RecipeIR {
    public String id = "";
    /**
     * Holds the opcode after unmasking, for comparison against the KJEConstants values.
     */
    public byte opcode = 0;
    /**
     * Set only for removal records, whose other fields keep their defaults.
     */
    public boolean isRemoved = false;

    public String outputItem = "";
    public int outputCount = 1;
    public float outputChance = 1.0f;

    public List<String> inputs = new ArrayList<>();
    public int inputCount = 1;
    public List<OutputData> secondaryOutputs = new ArrayList<>();
    public List<FluidData> inputFluids = new ArrayList<>();
    public List<FluidData> outputFluids = new ArrayList<>();
    public int processingTime = 100;
    public float experience = 0.1f;
    public String heatRequirement = "none";
    public String fanProcessingType = "splashing";
    public String transitionalItem = "";
    public int loops = 1;
    public List<String> sequenceSteps = new ArrayList<>();
    /**
     * A long, while the container stores energy as a 32-bit int.
     */
    public long energy = 8000L;
    public int maxChargeRate = 400;
    public List<ChemicalData> inputChemicals = new ArrayList<>();
    public List<ChemicalData> outputChemicals = new ArrayList<>();

    public static class OutputData {
        public String item;
        public int count;
        public float chance;

        public OutputData(String item, int count, float chance) {
            this.item = item != null ? item : "";
            // Clamps to at least 1, so a count of 0 becomes 1; chance is kept as given.
            this.count = Math.max(1, count);
            this.chance = chance;
        }
    }

    public static class FluidData {
        public String fluid;
        public int amount;

        public FluidData(String fluid, int amount) {
            this.fluid = fluid != null ? fluid : "";
            // An amount of 0 or below read from a file becomes 1 here.
            this.amount = Math.max(1, amount);
        }
    }

    public static class ChemicalData {
        public String chemical;
        public int amount;

        public ChemicalData(String chemical, int amount) {
            this.chemical = chemical != null ? chemical : "";
            this.amount = Math.max(1, amount);
        }
    }
}
