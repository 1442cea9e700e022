/*
 * Holds one recipe as edited in a workspace: crafting grid, item and fluid outputs, cooking,
 * machine, assembly and energy settings, and the script file it belongs to. It converts to and
 * from pretty-printed JSON through one shared Gson instance, and to and from a network buffer
 * through STREAM_CODEC, whose decoder reads fields in exactly the order the encoder writes them.
 * Every constructor funnels into the full constructor, which copies lists, pads the grid to nine
 * slots and replaces null or non-positive values with defaults. Most setters store values as
 * given; the fluid and script setters normalize their input.
 */
package com.vallelia.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Data model representing a recipe in the editor workspace.
 * Serializes to a simple JSON format.
 */
public class EditorRecipeModel {

    /**
     * Shared by toJson and fromJson. Gson reads and writes the fields directly by their serialized
     * names, so setters and getters are bypassed in both directions.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The only string field the full constructor leaves unguarded, so it can be null. The encoder
     * then writes an empty string in its place.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type = "crafting"; // crafting, shapeless, smelting, etc.

    @SerializedName("shaped")
    private boolean shaped = true;

    @SerializedName("removed")
    private boolean removed = false;

    @SerializedName("output_item")
    private String outputItem = "";

    /**
     * Stored as given by every constructor and setter, so zero or negative counts are kept, unlike
     * cookingTime or loops.
     */
    @SerializedName("output_count")
    private int outputCount = 1;

    /**
     * The full constructor turns zero or negative chances into 1.0, but setOutputChance stores any
     * value.
     */
    @SerializedName("output_chance")
    private float outputChance = 1.0f;

    // 9 slots for crafting grid: index 0-2 top row, 3-5 middle, 6-8 bottom
    @SerializedName("grid")
    private List<String> grid = new ArrayList<>();

    // Preserves the original recipe ID when editing
    @SerializedName("original_recipe_id")
    private String originalRecipeId = "";

    // Smelting specific
    @SerializedName("cooking_time")
    private int cookingTime = 200;

    /**
     * No default substitution anywhere, so 0 or a negative experience value passes through the
     * constructor unchanged.
     */
    @SerializedName("experience")
    private float experience = 0.1f;

    // Create machine specific
    @SerializedName("heat_requirement")
    private String heatRequirement = "none";

    // Create sequenced assembly
    @SerializedName("transitional_item")
    private String transitionalItem = "";

    /**
     * The full constructor turns a value of zero or below into 1; setLoops does not check.
     */
    @SerializedName("loops")
    private int loops = 1;

    /**
     * Encoded as a count followed by one string per step, with null steps written as empty
     * strings.
     */
    @SerializedName("sequence_steps")
    private List<String> sequenceSteps = new ArrayList<>();

    // Secondary outputs
    @SerializedName("secondary_outputs")
    private List<String> secondaryOutputs = new ArrayList<>();

    // Primary fluid input
    @SerializedName("fluid_id")
    private String fluidId = "";

    /**
     * Two different rules apply. The full constructor only replaces values of zero or below with
     * 1000 and keeps large ones, for example 2500 stays 2500. setFluidAmount clamps to 1..1000,
     * for example 2500 becomes 1000 and 0 becomes 1.
     */
    @SerializedName("fluid_amount")
    private int fluidAmount = 1000;

    // Second fluid input
    @SerializedName("fluid2_id")
    private String fluid2Id = "";

    /**
     * Same defaulting and clamping rules as fluidAmount.
     */
    @SerializedName("fluid2_amount")
    private int fluid2Amount = 1000;

    // Output fluids
    @SerializedName("output_fluid_id")
    private String outputFluidId = "";

    /**
     * Same defaulting and clamping rules as fluidAmount.
     */
    @SerializedName("output_fluid_amount")
    private int outputFluidAmount = 1000;

    @SerializedName("output_fluid2_id")
    private String outputFluid2Id = "";

    /**
     * Same defaulting and clamping rules as fluidAmount.
     */
    @SerializedName("output_fluid2_amount")
    private int outputFluid2Amount = 1000;

    // Fan processing type
    @SerializedName("fan_processing_type")
    private String fanProcessingType = "splashing";

    // Energy settings
    @SerializedName("energy")
    private int energy = 8000;

    /**
     * The raw value may be zero or negative through setMaxChargeRate or JSON, but getMaxChargeRate
     * reports 400 in that case.
     */
    @SerializedName("max_charge_rate")
    private int maxChargeRate = 400;

    // Script file and category
    @SerializedName("script_file")
    private String scriptFile = "";

    /**
     * Null is normalized to an empty string by both the setter and the getter.
     */
    @SerializedName("script_category")
    private String scriptCategory = "";

    // For binary serialization
    public static final StreamCodec<FriendlyByteBuf, EditorRecipeModel> STREAM_CODEC = StreamCodec.of(
            (buf, model) -> {
                // Write order is the wire format: the decoder below reads the same fields in the
                // same sequence, so adding, removing or reordering a write needs the matching read
                // change. A null id becomes "" and a null type becomes "crafting".
                buf.writeUtf(model.getId() != null ? model.getId() : "");
                buf.writeUtf(model.getType() != null ? model.getType() : "crafting");
                buf.writeBoolean(model.isShaped());
                buf.writeBoolean(model.isRemoved());
                buf.writeUtf(model.getOutputItem());
                buf.writeInt(model.getOutputCount());
                buf.writeFloat(model.getOutputChance());
                
                // Each list is length-prefixed with an int, so an empty list writes just 0. Null
                // entries go out as empty strings and therefore decode as "" rather than null.
                buf.writeInt(model.getGrid().size());
                for (String slot : model.getGrid()) {
                    buf.writeUtf(slot != null ? slot : "");
                }
                
                buf.writeUtf(model.getOriginalRecipeId());
                buf.writeInt(model.getCookingTime());
                buf.writeFloat(model.getExperience());
                buf.writeUtf(model.getHeatRequirement());
                
                buf.writeInt(model.getSecondaryOutputs().size());
                for (String sec : model.getSecondaryOutputs()) {
                    buf.writeUtf(sec != null ? sec : "");
                }

                buf.writeUtf(model.getTransitionalItem());
                buf.writeInt(model.getLoops());
                
                buf.writeInt(model.sequenceSteps.size());
                for (String step : model.sequenceSteps) {
                    buf.writeUtf(step != null ? step : "");
                }

                // Fluid fields
                buf.writeUtf(model.getFluidId());
                // From the fluid fields on, the values are written in the same groups the decoder
                // treats as optional: first fluid and amount, then the seven fields ending with
                // the fan type, then the two energy ints, then the script file and category.
                buf.writeInt(model.getFluidAmount());
                buf.writeUtf(model.getFluid2Id());
                buf.writeInt(model.getFluid2Amount());
                buf.writeUtf(model.getOutputFluidId());
                buf.writeInt(model.getOutputFluidAmount());
                buf.writeUtf(model.getOutputFluid2Id());
                buf.writeInt(model.getOutputFluid2Amount());
                buf.writeUtf(model.getFanProcessingType());
                // getEnergy and getMaxChargeRate substitute 8000 and 400 for non-positive stored
                // values, so those defaults are what travel on the wire.
                buf.writeInt(model.getEnergy());
                buf.writeInt(model.getMaxChargeRate());

                // getScriptFile rewrites a trailing ".js" to ".kje", so the converted name is what
                // gets sent.
                buf.writeUtf(model.getScriptFile());
                buf.writeUtf(model.getScriptCategory());
            },
            buf -> {
                // Mirrors the encoder field by field. Each readUtf or readInt consumes bytes, so
                // the sequence must match the writes exactly.
                String id = buf.readUtf();
                String type = buf.readUtf();
                boolean shaped = buf.readBoolean();
                boolean removed = buf.readBoolean();
                String outputItem = buf.readUtf();
                int outputCount = buf.readInt();
                float outputChance = buf.readFloat();
                
                // The grid is rebuilt with exactly gridSize entries. The constructor call below
                // then pads it to nine if fewer arrived.
                int gridSize = buf.readInt();
                List<String> grid = new ArrayList<>();
                for (int i = 0; i < gridSize; i++) {
                    grid.add(buf.readUtf());
                }
                
                String originalRecipeId = buf.readUtf();
                int cookingTime = buf.readInt();
                float experience = buf.readFloat();
                String heatRequirement = buf.readUtf();
                
                int secSize = buf.readInt();
                List<String> secondaryOutputs = new ArrayList<>();
                for (int i = 0; i < secSize; i++) {
                    secondaryOutputs.add(buf.readUtf());
                }

                String transitionalItem = buf.readUtf();
                int loops = buf.readInt();
                
                int stepSize = buf.readInt();
                List<String> sequenceSteps = new ArrayList<>();
                for (int i = 0; i < stepSize; i++) {
                    sequenceSteps.add(buf.readUtf());
                }

                // Trailing fields are optional; defaults apply when they are absent
                String fluidId = "";
                // These defaults match the field initializers, so a payload that stops early
                // yields the same values as a freshly constructed model.
                int fluidAmount = 1000;
                String fluid2Id = "";
                int fluid2Amount = 1000;
                String outputFluidId = "";
                int outputFluidAmount = 1000;
                String outputFluid2Id = "";
                int outputFluid2Amount = 1000;
                String fanProcessingType = "splashing";
                int energy = 8000;
                int maxChargeRate = 400;

                // Each optional group is read only when bytes remain after the previous one. A
                // payload ending right after the sequence steps decodes with all defaults. A group
                // is read whole once started, so a payload cut off inside a group fails with a
                // buffer read error rather than a partial default.
                if (buf.isReadable()) {
                    fluidId = buf.readUtf();
                    fluidAmount = buf.readInt();
                }
                if (buf.isReadable()) {
                    fluid2Id = buf.readUtf();
                    fluid2Amount = buf.readInt();
                    outputFluidId = buf.readUtf();
                    outputFluidAmount = buf.readInt();
                    outputFluid2Id = buf.readUtf();
                    outputFluid2Amount = buf.readInt();
                    fanProcessingType = buf.readUtf();
                }
                if (buf.isReadable()) {
                    energy = buf.readInt();
                    maxChargeRate = buf.readInt();
                }

                String scriptFile = "";
                String scriptCategory = "";
                // The script file and category are checked separately, so a payload carrying only
                // the file leaves the category empty.
                if (buf.isReadable()) {
                    scriptFile = buf.readUtf();
                }
                if (buf.isReadable()) {
                    scriptCategory = buf.readUtf();
                }

                // Going through the full constructor reapplies its defaults. For example, a fluid
                // amount of 0 or a loops value of -1 on the wire becomes 1000 or 1, and the
                // decoded lists are copied again.
                EditorRecipeModel model = new EditorRecipeModel(id, type, shaped, removed, outputItem, outputCount, grid, originalRecipeId, cookingTime, experience, heatRequirement, secondaryOutputs, transitionalItem, loops, outputChance, sequenceSteps, fluidId, fluidAmount, fluid2Id, fluid2Amount, outputFluidId, outputFluidAmount, outputFluid2Id, outputFluid2Amount, fanProcessingType, energy, maxChargeRate);
                // The setter converts a ".js" name to ".kje" and maps null to an empty string.
                model.setScriptFile(scriptFile);
                model.setScriptCategory(scriptCategory);
                return model;
            }
    );

    /**
     * Field initializers supply every default; this constructor only adds the nine empty grid
     * slots. Gson also uses it, so a JSON document without a "grid" key keeps nine empty slots,
     * while a present "grid" replaces the list without padding.
     */
    public EditorRecipeModel() {
        for (int i = 0; i < 9; i++) {
            grid.add("");
        }
    }

    /**
     * Only the basic crafting and cooking values are supplied. Everything else takes the same
     * defaults as the field initializers: no heat, one loop, full chance, 1000 per fluid,
     * splashing, 8000 energy and a 400 charge rate.
     */
    public EditorRecipeModel(String id, String type, boolean shaped, boolean removed, String outputItem, int outputCount, List<String> grid, String originalRecipeId, int cookingTime, float experience) {
        this(id, type, shaped, removed, outputItem, outputCount, grid, originalRecipeId, cookingTime, experience, "none", new ArrayList<>(), "", 1, 1.0f, new ArrayList<>(), "", 1000, "", 1000, "", 1000, "", 1000, "splashing", 8000, 400);
    }
    
    /**
     * Adds the heat, secondary output and sequenced assembly values. Fluid, fan and energy
     * settings take their defaults.
     */
    public EditorRecipeModel(String id, String type, boolean shaped, boolean removed, String outputItem, int outputCount, List<String> grid, String originalRecipeId, int cookingTime, float experience, String heatRequirement, List<String> secondaryOutputs, String transitionalItem, int loops, float outputChance, List<String> sequenceSteps) {
        this(id, type, shaped, removed, outputItem, outputCount, grid, originalRecipeId, cookingTime, experience, heatRequirement, secondaryOutputs, transitionalItem, loops, outputChance, sequenceSteps, "", 1000, "", 1000, "", 1000, "", 1000, "splashing", 8000, 400);
    }

    /**
     * Adds the primary fluid and fan type. The second input fluid and both output fluids get empty
     * ids and 1000 amounts.
     */
    public EditorRecipeModel(String id, String type, boolean shaped, boolean removed, String outputItem, int outputCount, List<String> grid, String originalRecipeId, int cookingTime, float experience, String heatRequirement, List<String> secondaryOutputs, String transitionalItem, int loops, float outputChance, List<String> sequenceSteps, String fluidId, int fluidAmount, String fanProcessingType) {
        this(id, type, shaped, removed, outputItem, outputCount, grid, originalRecipeId, cookingTime, experience, heatRequirement, secondaryOutputs, transitionalItem, loops, outputChance, sequenceSteps, fluidId, fluidAmount, "", 1000, "", 1000, "", 1000, fanProcessingType, 8000, 400);
    }

    /**
     * Covers every field except energy and charge rate, which default to 8000 and 400.
     */
    public EditorRecipeModel(String id, String type, boolean shaped, boolean removed, String outputItem, int outputCount, List<String> grid, String originalRecipeId, int cookingTime, float experience, String heatRequirement, List<String> secondaryOutputs, String transitionalItem, int loops, float outputChance, List<String> sequenceSteps, String fluidId, int fluidAmount, String fluid2Id, int fluid2Amount, String outputFluidId, int outputFluidAmount, String outputFluid2Id, int outputFluid2Amount, String fanProcessingType) {
        this(id, type, shaped, removed, outputItem, outputCount, grid, originalRecipeId, cookingTime, experience, heatRequirement, secondaryOutputs, transitionalItem, loops, outputChance, sequenceSteps, fluidId, fluidAmount, fluid2Id, fluid2Amount, outputFluidId, outputFluidAmount, outputFluid2Id, outputFluid2Amount, fanProcessingType, 8000, 400);
    }

    /**
     * Lists are copied, so later edits to the caller's lists do not reach the model. The grid is
     * padded up to nine entries but never truncated: 4 entries become 4 plus 5 empty slots, and 12
     * stay 12. id, shaped, removed, outputCount and experience are stored exactly as passed.
     */
    public EditorRecipeModel(String id, String type, boolean shaped, boolean removed, String outputItem, int outputCount, List<String> grid, String originalRecipeId, int cookingTime, float experience, String heatRequirement, List<String> secondaryOutputs, String transitionalItem, int loops, float outputChance, List<String> sequenceSteps, String fluidId, int fluidAmount, String fluid2Id, int fluid2Amount, String outputFluidId, int outputFluidAmount, String outputFluid2Id, int outputFluid2Amount, String fanProcessingType, int energy, int maxChargeRate) {
        this.id = id;
        this.type = type != null ? type : "crafting";
        this.shaped = shaped;
        this.removed = removed;
        this.outputItem = outputItem != null ? outputItem : "";
        this.outputCount = outputCount;
        this.grid = grid != null ? new ArrayList<>(grid) : new ArrayList<>();
        while (this.grid.size() < 9) this.grid.add("");
        this.originalRecipeId = originalRecipeId != null ? originalRecipeId : "";
        this.cookingTime = cookingTime > 0 ? cookingTime : 200;
        this.experience = experience;
        this.heatRequirement = heatRequirement != null ? heatRequirement : "none";
        this.secondaryOutputs = secondaryOutputs != null ? new ArrayList<>(secondaryOutputs) : new ArrayList<>();
        this.transitionalItem = transitionalItem != null ? transitionalItem : "";
        this.loops = loops > 0 ? loops : 1;
        this.outputChance = outputChance > 0 ? outputChance : 1.0f;
        this.sequenceSteps = sequenceSteps != null ? new ArrayList<>(sequenceSteps) : new ArrayList<>();
        this.fluidId = fluidId != null ? fluidId : "";
        this.fluidAmount = fluidAmount > 0 ? fluidAmount : 1000;
        this.fluid2Id = fluid2Id != null ? fluid2Id : "";
        this.fluid2Amount = fluid2Amount > 0 ? fluid2Amount : 1000;
        this.outputFluidId = outputFluidId != null ? outputFluidId : "";
        this.outputFluidAmount = outputFluidAmount > 0 ? outputFluidAmount : 1000;
        this.outputFluid2Id = outputFluid2Id != null ? outputFluid2Id : "";
        this.outputFluid2Amount = outputFluid2Amount > 0 ? outputFluid2Amount : 1000;
        this.fanProcessingType = fanProcessingType != null ? fanProcessingType : "splashing";
        this.energy = energy > 0 ? energy : 8000;
        this.maxChargeRate = maxChargeRate > 0 ? maxChargeRate : 400;
    }

    // Getters and Setters

    public String getId() { return id; }
    /**
     * This setter and the plain ones below store the argument directly with no null check, so
     * getters can later return null.
     */
    public void setId(String id) { this.id = id; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public boolean isShaped() { return shaped; }
    public void setShaped(boolean shaped) { this.shaped = shaped; }

    public boolean isRemoved() { return removed; }
    public void setRemoved(boolean removed) { this.removed = removed; }

    public String getOutputItem() { return outputItem; }
    public void setOutputItem(String outputItem) { this.outputItem = outputItem; }

    public int getOutputCount() { return outputCount; }
    public void setOutputCount(int outputCount) { this.outputCount = outputCount; }

    public float getOutputChance() { return outputChance; }
    public void setOutputChance(float outputChance) { this.outputChance = outputChance; }

    /**
     * Returns the live list, so changes made through it alter the model. setGrid keeps the
     * caller's reference as is, without copying or padding, so the grid can hold fewer than nine
     * entries afterwards.
     */
    public List<String> getGrid() { return grid; }
    public void setGrid(List<String> grid) { this.grid = grid; }

    /**
     * Indexes outside the list give an empty string instead of throwing. A null entry inside the
     * range is returned as null.
     */
    public String getSlot(int index) {
        if (index < 0 || index >= grid.size()) return "";
        return grid.get(index);
    }
    
    /**
     * Slots may hold a count prefix such as "3x minecraft:stone". Everything after the first "x "
     * is taken as the item, giving "minecraft:stone". A slot without "x " is returned trimmed as a
     * whole.
     */
    public String getSlotItem(int index) {
        String s = getSlot(index);
        if (s == null || s.isEmpty()) return "";
        if (s.contains("x ")) {
            s = s.substring(s.indexOf("x ") + 2).trim();
        }
        return s.trim();
    }

    /**
     * Parses the part before the first "x ", so "3x minecraft:stone" and "3 x minecraft:stone"
     * both give 3. Empty slots, slots without a prefix, non-numeric prefixes and values below 1
     * (for example "0x a") all give 1.
     */
    public int getSlotCount(int index) {
        String s = getSlot(index);
        if (s == null || s.isEmpty()) return 1;
        if (s.contains("x ")) {
            try {
                int x = s.indexOf("x ");
                return Math.max(1, Integer.parseInt(s.substring(0, x).trim()));
            } catch (Exception ignored) { return 1; }
        }
        return 1;
    }

    /**
     * Grows the list with empty slots until the index exists, so setSlot(11, ...) on a nine-slot
     * grid adds three entries. A negative index is not grown and makes ArrayList.set throw.
     */
    public void setSlot(int index, String item) {
        while (grid.size() <= index) {
            grid.add("");
        }
        grid.set(index, item);
    }

    public String getOriginalRecipeId() { return originalRecipeId; }
    public void setOriginalRecipeId(String originalRecipeId) { this.originalRecipeId = originalRecipeId; }

    public int getCookingTime() { return cookingTime; }
    public void setCookingTime(int cookingTime) { this.cookingTime = cookingTime; }

    public float getExperience() { return experience; }
    public void setExperience(float experience) { this.experience = experience; }

    public String getHeatRequirement() { return heatRequirement; }
    public void setHeatRequirement(String heatRequirement) { this.heatRequirement = heatRequirement; }

    public String getTransitionalItem() { return transitionalItem; }
    public void setTransitionalItem(String transitionalItem) { this.transitionalItem = transitionalItem; }

    public int getLoops() { return loops; }
    public void setLoops(int loops) { this.loops = loops; }

    public List<String> getSequenceSteps() { return sequenceSteps; }
    public void setSequenceSteps(List<String> sequenceSteps) { this.sequenceSteps = sequenceSteps; }

    public List<String> getSecondaryOutputs() { return secondaryOutputs; }
    public void setSecondaryOutputs(List<String> secondaryOutputs) { this.secondaryOutputs = secondaryOutputs; }

    public String getFluidId() { return fluidId; }
    /**
     * Null ids become an empty string, which isEmpty treats as no fluid.
     */
    public void setFluidId(String fluidId) { this.fluidId = fluidId != null ? fluidId : ""; }

    public int getFluidAmount() { return fluidAmount; }
    /**
     * Clamps to 1..1000, so out-of-range input is silently limited rather than rejected.
     */
    public void setFluidAmount(int fluidAmount) { this.fluidAmount = Math.max(1, Math.min(1000, fluidAmount)); }

    public String getFluid2Id() { return fluid2Id; }
    public void setFluid2Id(String fluid2Id) { this.fluid2Id = fluid2Id != null ? fluid2Id : ""; }

    public int getFluid2Amount() { return fluid2Amount; }
    public void setFluid2Amount(int fluid2Amount) { this.fluid2Amount = Math.max(1, Math.min(1000, fluid2Amount)); }

    public String getOutputFluidId() { return outputFluidId; }
    public void setOutputFluidId(String outputFluidId) { this.outputFluidId = outputFluidId != null ? outputFluidId : ""; }

    public int getOutputFluidAmount() { return outputFluidAmount; }
    public void setOutputFluidAmount(int outputFluidAmount) { this.outputFluidAmount = Math.max(1, Math.min(1000, outputFluidAmount)); }

    public String getOutputFluid2Id() { return outputFluid2Id; }
    public void setOutputFluid2Id(String outputFluid2Id) { this.outputFluid2Id = outputFluid2Id != null ? outputFluid2Id : ""; }

    public int getOutputFluid2Amount() { return outputFluid2Amount; }
    public void setOutputFluid2Amount(int outputFluid2Amount) { this.outputFluid2Amount = Math.max(1, Math.min(1000, outputFluid2Amount)); }

    public String getFanProcessingType() { return fanProcessingType; }
    public void setFanProcessingType(String fanProcessingType) { this.fanProcessingType = fanProcessingType; }

    /**
     * Matches case-insensitively, with or without the "create:" namespace, so
     * "Create:Sequenced_Assembly" also counts.
     */
    public boolean isCreateSequencedAssembly() {
        return "create:sequenced_assembly".equalsIgnoreCase(type) || "sequenced_assembly".equalsIgnoreCase(type);
    }

    /** Returns true if this model lacks the data needed to produce a valid recipe */
    public boolean isEmpty() {
        // Blank or whitespace-only slots do not count as input. For example, a grid of nine empty
        // slots with fluidId "water" still has input, but if both outputItem and the two output
        // fluid ids are blank, the model is empty.
        boolean hasGrid = false;
        for (String s : grid) {
            if (s != null && !s.trim().isEmpty()) { hasGrid = true; break; }
        }
        boolean hasFluidIn = (fluidId != null && !fluidId.trim().isEmpty())
                || (fluid2Id != null && !fluid2Id.trim().isEmpty());
        boolean hasItemOut = outputItem != null && !outputItem.trim().isEmpty();
        boolean hasFluidOut = (outputFluidId != null && !outputFluidId.trim().isEmpty())
                || (outputFluid2Id != null && !outputFluid2Id.trim().isEmpty());
        // Empty when there is no input (items or fluids) or no output (item or fluids)
        return (!hasGrid && !hasFluidIn) || (!hasItemOut && !hasFluidOut);
    }


    /**
     * Writes the raw field values, so a non-positive energy or a null category appears as stored,
     * not as the getters report it.
     */
    public String toJson() {
        return GSON.toJson(this);
    }

    /**
     * Values come straight from JSON with no clamping or null defaults. For example, a
     * fluid_amount of 5000 stays 5000, and a missing field keeps its initializer default.
     */
    public static EditorRecipeModel fromJson(String json) {
        return GSON.fromJson(json, EditorRecipeModel.class);
    }

    // ---- Energy and script fields ----
    public int getEnergy() { return energy > 0 ? energy : 8000; }
    /**
     * Stores any value. Because getEnergy maps zero or below to 8000, setEnergy(0) followed by
     * getEnergy() returns 8000.
     */
    public void setEnergy(int energy) { this.energy = energy; }

    /**
     * Same substitution as getEnergy, using 400 as the fallback.
     */
    public int getMaxChargeRate() { return maxChargeRate > 0 ? maxChargeRate : 400; }
    public void setMaxChargeRate(int maxChargeRate) { this.maxChargeRate = maxChargeRate; }

    /**
     * Converts on read as well as in the setter, because JSON loading fills the field directly.
     * For example, a stored "recipes.js" is reported as "recipes.kje". Null is reported as an
     * empty string.
     */
    public String getScriptFile() {
        // Replace a .js extension with .kje
        if (scriptFile != null && scriptFile.endsWith(".js")) {
            return scriptFile.substring(0, scriptFile.length() - 3) + ".kje";
        }
        return scriptFile != null ? scriptFile : "";
    }
    /**
     * Only a name ending exactly in lowercase ".js" is converted. "recipes.JS" is kept unchanged.
     */
    public void setScriptFile(String scriptFile) {
        if (scriptFile != null && scriptFile.endsWith(".js")) {
            this.scriptFile = scriptFile.substring(0, scriptFile.length() - 3) + ".kje";
        } else {
            this.scriptFile = scriptFile != null ? scriptFile : "";
        }
    }

    /**
     * Null-safe in both directions, so callers always get a non-null category from this pair even
     * after JSON loading.
     */
    public String getScriptCategory() { return scriptCategory != null ? scriptCategory : ""; }
    public void setScriptCategory(String scriptCategory) { this.scriptCategory = scriptCategory != null ? scriptCategory : ""; }
}
