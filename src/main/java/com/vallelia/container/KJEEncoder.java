/*
 * Serialises a list of EditorRecipeModel objects into the binary recipe container that KJEDecoder
 * reads. A first pass gathers every string into a deduplicated table whose index 0 is the empty
 * string; a second pass writes each recipe as a salt-masked opcode followed by table indices and
 * numbers in the exact order the decoder expects. The whole payload is built in memory, then
 * written to disk followed by a CRC32 of it. A fresh random salt per call means identical input
 * yields different bytes each time.
 */
package com.vallelia.container;

import com.vallelia.data.EditorRecipeModel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;
import java.util.zip.CRC32;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KJEEncoder {
    private static final Logger LOGGER = LogManager.getLogger("ValleLia-Container");

    /**
     * Returns false for a null path or list and for any exception, logging it; true only after the
     * payload and checksum have been written and the stream closed.
     */
    public static boolean encodeToFile(Path targetFile, List<EditorRecipeModel> recipes) {
        if (targetFile == null || recipes == null) return false;

        try {
            if (targetFile.getParent() != null) {
                // Creates missing parent directories so a new path does not fail on open; a bare
                // file name has no parent and skips this.
                Files.createDirectories(targetFile.getParent());
            }

            // Building in memory lets the checksum cover the exact bytes and means an error during
            // serialisation never opens or truncates the target file.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            out.write(KJEConstants.MAGIC);
            out.writeByte(KJEConstants.CURRENT_FORMAT_VERSION);
            // Chosen per call and written right after the version so the decoder can unmask every
            // opcode; any int value works.
            int salt = new Random().nextInt();
            out.writeInt(salt);

            List<String> stringTable = new ArrayList<>();
            // Maps each string to its position in stringTable; the two grow together, so an index
            // equals the order in which the string was first seen.
            Map<String, Integer> stringIndexMap = new LinkedHashMap<>();

            Consumer<String> addStr = (s) -> {
                // Null is stored as "", so null and empty strings share one index.
                if (s == null) s = "";
                if (!stringIndexMap.containsKey(s)) {
                    stringIndexMap.put(s, stringTable.size());
                    stringTable.add(s);
                }
            };

            // Must run first so index 0 is the empty string, which every getOrDefault fallback of
            // 0 below relies on.
            addStr.accept(""); // Index 0 is empty string
            for (EditorRecipeModel r : recipes) {
                addStr.accept(r.getId());
                addStr.accept(r.getOutputItem());
                addStr.accept(r.getOriginalRecipeId());
                addStr.accept(r.getHeatRequirement());
                addStr.accept(r.getTransitionalItem());
                addStr.accept(r.getFluidId());
                addStr.accept(r.getFluid2Id());
                addStr.accept(r.getOutputFluidId());
                addStr.accept(r.getOutputFluid2Id());
                addStr.accept(r.getFanProcessingType());

                // Every entry of these lists is gathered so the second pass finds an index for
                // each; null lists contribute nothing.
                if (r.getGrid() != null) {
                    for (String g : r.getGrid()) addStr.accept(g);
                }
                if (r.getSecondaryOutputs() != null) {
                    for (String so : r.getSecondaryOutputs()) addStr.accept(so);
                }
                if (r.getSequenceSteps() != null) {
                    for (String step : r.getSequenceSteps()) addStr.accept(step);
                }
            }

            // Each writeUTF entry carries a 2-byte length prefix; a string over 65535 encoded
            // bytes throws, which ends the call with false.
            out.writeInt(stringTable.size());
            for (String str : stringTable) {
                out.writeUTF(str);
            }

            out.writeInt(recipes.size());
            for (EditorRecipeModel r : recipes) {
                // resolveOpcode checks the removed flag before the type, so a removed recipe of
                // any kind gets the removal opcode.
                byte baseOp = resolveOpcode(r);
                byte maskedOp = KJEConstants.maskOpcode(baseOp, salt);
                out.writeByte(maskedOp);

                // writeShort keeps the low 16 bits and the decoder reads them unsigned, so table
                // indices up to 65535 come back unchanged.
                int idIdx = stringIndexMap.getOrDefault(r.getId() != null ? r.getId() : "", 0);
                out.writeShort(idIdx);

                // A removal record is just opcode and id; the decoder stops reading at the same
                // point.
                if (baseOp == KJEConstants.OP_RECIPE_REMOVAL) continue;

                int outIdx = stringIndexMap.getOrDefault(r.getOutputItem() != null ? r.getOutputItem() : "", 0);
                out.writeShort(outIdx);
                // Counts of 0 or less are raised to 1; writeByte keeps only the low 8 bits, which
                // the decoder reads as 0..255.
                out.writeByte(Math.max(1, r.getOutputCount()));
                out.writeFloat(r.getOutputChance());

                List<String> grid = r.getGrid() != null ? r.getGrid() : Collections.emptyList();
                // Size byte first, then one index per grid cell; the decoder stores these as the
                // record's inputs, with a null cell becoming index 0 and so "".
                out.writeByte(grid.size());
                for (String item : grid) {
                    out.writeShort(stringIndexMap.getOrDefault(item != null ? item : "", 0));
                }

                List<String> secOutputs = r.getSecondaryOutputs() != null ? r.getSecondaryOutputs() : Collections.emptyList();
                out.writeByte(secOutputs.size());
                // The decoder skips entries that resolve to "", so null or blank secondary outputs
                // vanish on read.
                for (String so : secOutputs) {
                    out.writeShort(stringIndexMap.getOrDefault(so != null ? so : "", 0));
                }

                // All four fluid slots are written as index plus amount even when empty, so every
                // record has the same fixed fields here.
                int f1Idx = stringIndexMap.getOrDefault(r.getFluidId() != null ? r.getFluidId() : "", 0);
                out.writeShort(f1Idx);
                out.writeInt(r.getFluidAmount());

                int f2Idx = stringIndexMap.getOrDefault(r.getFluid2Id() != null ? r.getFluid2Id() : "", 0);
                out.writeShort(f2Idx);
                out.writeInt(r.getFluid2Amount());

                int of1Idx = stringIndexMap.getOrDefault(r.getOutputFluidId() != null ? r.getOutputFluidId() : "", 0);
                out.writeShort(of1Idx);
                out.writeInt(r.getOutputFluidAmount());

                int of2Idx = stringIndexMap.getOrDefault(r.getOutputFluid2Id() != null ? r.getOutputFluid2Id() : "", 0);
                out.writeShort(of2Idx);
                out.writeInt(r.getOutputFluid2Amount());

                // The cooking time fills the generic processing-time field read by the decoder.
                out.writeInt(r.getCookingTime());
                out.writeFloat(r.getExperience());

                // A null heat requirement looks up "none", which has an index only if some
                // collected string equals it; otherwise index 0 is written and the decoder reads
                // "".
                int heatIdx = stringIndexMap.getOrDefault(r.getHeatRequirement() != null ? r.getHeatRequirement() : "none", 0);
                out.writeShort(heatIdx);

                // Same pattern for the fan type: "splashing" resolves only if that string was
                // collected, else index 0.
                int fanIdx = stringIndexMap.getOrDefault(r.getFanProcessingType() != null ? r.getFanProcessingType() : "splashing", 0);
                out.writeShort(fanIdx);

                int transIdx = stringIndexMap.getOrDefault(r.getTransitionalItem() != null ? r.getTransitionalItem() : "", 0);
                out.writeShort(transIdx);

                // Loops take one byte, read back unsigned.
                out.writeByte(r.getLoops());

                List<String> steps = r.getSequenceSteps() != null ? r.getSequenceSteps() : Collections.emptyList();
                out.writeByte(steps.size());
                for (String st : steps) {
                    out.writeShort(stringIndexMap.getOrDefault(st != null ? st : "", 0));
                }

                out.writeInt(r.getEnergy());
                out.writeInt(r.getMaxChargeRate());
            }

            // Flushing makes sure every byte written through the DataOutputStream is in baos
            // before it is copied.
            out.flush();
            byte[] fileBytes = baos.toByteArray();

            // The CRC32 covers the whole payload from header to last record; getValue returns the
            // 32-bit result in a long.
            CRC32 crc = new CRC32();
            crc.update(fileBytes);
            long checksum = crc.getValue();

            try (DataOutputStream fileOut = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(targetFile)))) {
                fileOut.write(fileBytes);
                // The checksum follows the payload as an 8-byte big-endian long.
                fileOut.writeLong(checksum);
            }

            LOGGER.info("[ValleLia] Successfully encoded {} recipes into container: {}", recipes.size(), targetFile.getFileName());
            return true;
        } catch (Exception e) {
            LOGGER.error("[ValleLia] Failed to encode recipes into container: " + targetFile, e);
            return false;
        }
    }

    /**
     * Maps the model's type to an opcode: the removed flag wins, a null type counts as "crafting",
     * and the type is lowercased before matching, so "Create:Mixing" gives 0x10. Several aliases
     * share one opcode, and any unlisted type falls to OP_VANILLA_SHAPED.
     */
    private static byte resolveOpcode(EditorRecipeModel r) {
        if (r.isRemoved()) return KJEConstants.OP_RECIPE_REMOVAL;
        String type = r.getType() != null ? r.getType().toLowerCase() : "crafting";
        switch (type) {
            case "crafting":
            case "minecraft:crafting_shaped":
            case "minecraft:crafting_shapeless":
                // For the crafting aliases the shape comes from isShaped, not the type string, so
                // "minecraft:crafting_shapeless" with isShaped true still yields the shaped
                // opcode.
                return r.isShaped() ? KJEConstants.OP_VANILLA_SHAPED : KJEConstants.OP_VANILLA_SHAPELESS;
            case "smelting":
            case "minecraft:smelting": return KJEConstants.OP_VANILLA_SMELTING;
            case "blasting":
            case "minecraft:blasting": return KJEConstants.OP_VANILLA_BLASTING;
            case "smoking":
            case "minecraft:smoking": return KJEConstants.OP_VANILLA_SMOKING;
            case "campfire":
            case "campfire_cooking":
            case "minecraft:campfire":
            case "minecraft:campfire_cooking": return KJEConstants.OP_VANILLA_CAMPFIRE;
            case "stonecutting":
            case "minecraft:stonecutting": return KJEConstants.OP_VANILLA_STONECUTTING;
            case "smithing":
            case "smithing_transform":
            case "minecraft:smithing":
            case "minecraft:smithing_transform": return KJEConstants.OP_VANILLA_SMITHING;
            case "create:mixing":
            case "mixing": return KJEConstants.OP_CREATE_MIXING;
            case "create:compacting":
            case "compacting": return KJEConstants.OP_CREATE_COMPACTING;
            case "create:pressing":
            case "pressing": return KJEConstants.OP_CREATE_PRESSING;
            case "create:cutting":
            // "cutting" alone maps to this opcode; the cutting-board opcode needs
            // "farmersdelight:cutting", "fd_cutting" or "cutting_board".
            case "cutting": return KJEConstants.OP_CREATE_CUTTING;
            case "create:milling":
            case "milling": return KJEConstants.OP_CREATE_MILLING;
            case "create:crushing":
            case "crushing": return KJEConstants.OP_CREATE_CRUSHING;
            case "create:splashing":
            case "splashing":
            case "create:fan":
            case "fan":
            case "create:blasting":
            case "create:smoking":
            case "create:haunting":
            // Every fan variant, including blasting, smoking and haunting under the create
            // namespace, shares the splashing opcode; the variant itself travels only in the
            // fanProcessingType string.
            case "haunting": return KJEConstants.OP_CREATE_SPLASHING;
            case "filling":
            case "create:filling": return KJEConstants.OP_CREATE_FILLING;
            case "emptying":
            case "create:emptying": return KJEConstants.OP_CREATE_EMPTYING;
            case "deploying":
            case "create:deploying": return KJEConstants.OP_CREATE_DEPLOYING;
            case "item_application":
            case "create:item_application": return KJEConstants.OP_CREATE_ITEM_APPLICATION;
            case "sequenced_assembly":
            case "create:sequenced_assembly": return KJEConstants.OP_CREATE_SEQUENCED_ASSEMBLY;
            case "mechanical_crafting":
            case "create:mechanical_crafting": return KJEConstants.OP_CREATE_MECHANICAL_CRAFTING;
            case "rolling":
            case "createaddition:rolling": return KJEConstants.OP_CREATE_ROLLING;
            case "charging":
            case "createaddition:charging": return KJEConstants.OP_CREATE_CHARGING;
            case "energizing":
            case "energising":
            case "create_new_age:energizing":
            case "create_new_age:energising": return KJEConstants.OP_CREATE_ENERGISING;
            case "disenchanting":
            case "grinding":
            case "create_enchantment_industry:disenchanting":
            case "create_enchantment_industry:grinding": return KJEConstants.OP_CREATE_DISENCHANTING;
            case "printing":
            case "create_enchantment_industry:printing": return KJEConstants.OP_CREATE_PRINTING;
            case "mekanism:crushing": return KJEConstants.OP_MEK_CRUSHING;
            case "mekanism:enriching": return KJEConstants.OP_MEK_ENRICHING;
            case "mekanism:smelting": return KJEConstants.OP_MEK_SMELTING;
            case "mekanism:compressing": return KJEConstants.OP_MEK_COMPRESSING;
            case "mekanism:combining": return KJEConstants.OP_MEK_COMBINING;
            case "mekanism:purifying": return KJEConstants.OP_MEK_PURIFYING;
            case "mekanism:injecting": return KJEConstants.OP_MEK_INJECTING;
            case "mekanism:metallurgic_infusing":
            case "mekanism:infusing": return KJEConstants.OP_MEK_METALLURGIC_INFUSING;
            case "mekanism:sawing": return KJEConstants.OP_MEK_SAWING;
            case "mekanism:crystallizing": return KJEConstants.OP_MEK_CRYSTALLIZING;
            case "mekanism:dissolution": return KJEConstants.OP_MEK_DISSOLUTION;
            case "mekanism:oxidizing": return KJEConstants.OP_MEK_OXIDIZING;
            case "mekanism:painting": return KJEConstants.OP_MEK_PAINTING;
            case "mekanism:pigment_extracting": return KJEConstants.OP_MEK_PIGMENT_EXTRACTING;
            case "mekanism:pigment_mixing": return KJEConstants.OP_MEK_PIGMENT_MIXING;
            case "mekanism:reaction": return KJEConstants.OP_MEK_REACTION;
            case "mekanism:rotary": return KJEConstants.OP_MEK_ROTARY;
            case "mekanism:separating": return KJEConstants.OP_MEK_SEPARATING;
            case "mekanism:centrifuging": return KJEConstants.OP_MEK_CENTRIFUGING;
            case "mekanism:chemical_infusing": return KJEConstants.OP_MEK_CHEMICAL_INFUSING;
            case "mekanism:nucleosynthesizing": return KJEConstants.OP_MEK_NUCLEOSYNTHESIZING;
            case "mekanism:washing": return KJEConstants.OP_MEK_WASHING;
            case "mekanism:chemical_conversion":
            case "chemical_conversion": return KJEConstants.OP_MEK_CHEMICAL_CONVERSION;
            case "farmersdelight:cutting":
            case "fd_cutting":
            case "cutting_board": return KJEConstants.OP_FARMERS_DELIGHT_CUTTING;
            case "farmersdelight:cooking":
            case "farmersdelight:cooking_pot":
            case "fd_cooking":
            case "cooking_pot":
            // "cooking" without a namespace selects this opcode.
            case "cooking": return KJEConstants.OP_FARMERS_DELIGHT_COOKING;
            // Unknown types are encoded as shaped crafting rather than rejected.
            default: return KJEConstants.OP_VANILLA_SHAPED;
        }
    }
}
