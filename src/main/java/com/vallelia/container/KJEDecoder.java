/*
 * Reads a container written by KJEEncoder back into a list of RecipeIR records. The stream is
 * consumed strictly in the encoder's order: header, version byte, salt, string table, record
 * count, then each record, whose strings arrive as unsigned 16-bit indices into the table. The
 * salt unmasks each opcode, and the removal opcode cuts a record short, so the reader stays
 * aligned only if every field is read in sequence.
 */
package com.vallelia.container;

import com.vallelia.data.RecipeOutput;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KJEDecoder {
    private static final Logger LOGGER = LogManager.getLogger("ValleLia-Container");

    /**
     * Never throws: a null or missing file gives an empty list, and any read error is logged and
     * returns whatever records were completed before it.
     */
    public static List<RecipeIR> decodeFromFile(Path sourceFile) {
        List<RecipeIR> list = new ArrayList<>();
        if (sourceFile == null || !Files.exists(sourceFile)) return list;

        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(sourceFile)))) {
            byte[] magic = new byte[KJEConstants.MAGIC.length];
            in.readFully(magic);
            if (!Arrays.equals(magic, KJEConstants.MAGIC)) {
                LOGGER.error("[ValleLia] Invalid magic header in container: {}", sourceFile.getFileName());
                return list;
            }

            // A newer version is only warned about; decoding continues with the version-1 layout
            // below.
            int version = in.readByte();
            if (version > KJEConstants.CURRENT_FORMAT_VERSION) {
                LOGGER.warn("[ValleLia] Container {} has newer format version ({}), attempting to read with fallback", sourceFile.getFileName(), version);
            }

            int salt = in.readInt();
            int stringTableSize = in.readInt();
            // Math.max keeps a negative count from failing array creation; the loop then runs zero
            // times.
            String[] stringTable = new String[Math.max(0, stringTableSize)];
            for (int i = 0; i < stringTableSize; i++) {
                stringTable[i] = in.readUTF();
            }

            // Indices outside the table, or null slots, resolve to "" instead of throwing,
            // matching the empty string the encoder places at index 0.
            IntFunction<String> getStr = (idx) -> {
                if (idx >= 0 && idx < stringTable.length && stringTable[idx] != null) {
                    return stringTable[idx];
                }
                return "";
            };

            int totalRecipes = in.readInt();
            for (int i = 0; i < totalRecipes; i++) {
                RecipeIR r = new RecipeIR();
                byte maskedOp = in.readByte();
                r.opcode = KJEConstants.unmaskOpcode(maskedOp, salt);

                // The mask turns the signed short into 0..65535, so an index written as 40000 is
                // not read back as negative.
                int idIdx = in.readShort() & 0xFFFF;
                r.id = getStr.apply(idIdx);

                // A removal record holds only the opcode and id; reading on would consume the next
                // record's bytes.
                if (r.opcode == KJEConstants.OP_RECIPE_REMOVAL) {
                    r.isRemoved = true;
                    list.add(r);
                    continue;
                }

                int outIdx = in.readShort() & 0xFFFF;
                r.outputItem = getStr.apply(outIdx);
                r.outputCount = in.readByte() & 0xFF;
                r.outputChance = in.readFloat();

                // Lists are a count byte (0..255) followed by that many indices; the secondary
                // outputs and sequence steps below use the same shape.
                int inputSize = in.readByte() & 0xFF;
                r.inputs = new ArrayList<>(inputSize);
                for (int j = 0; j < inputSize; j++) {
                    int ingIdx = in.readShort() & 0xFFFF;
                    r.inputs.add(getStr.apply(ingIdx));
                }

                int secSize = in.readByte() & 0xFF;
                r.secondaryOutputs = new ArrayList<>(secSize);
                for (int j = 0; j < secSize; j++) {
                    int sIdx = in.readShort() & 0xFFFF;
                    String raw = getStr.apply(sIdx);
                    // Blank entries are dropped, so this list can end shorter than secSize; the
                    // rest are parsed by RecipeOutput.deserialize into item, count and chance.
                    if (raw != null && !raw.trim().isEmpty()) {
                        RecipeOutput ro = RecipeOutput.deserialize(raw);
                        r.secondaryOutputs.add(new RecipeIR.OutputData(ro.getItem(), ro.getCount(), ro.getChance()));
                    }
                }

                // Each of the four fluid slots is an index plus an int amount, read even when
                // empty to stay aligned; an empty name discards the slot, so each fluid list ends
                // with zero to two entries.
                int f1Idx = in.readShort() & 0xFFFF;
                int f1Amt = in.readInt();
                String f1 = getStr.apply(f1Idx);
                if (!f1.isEmpty()) r.inputFluids.add(new RecipeIR.FluidData(f1, f1Amt));

                int f2Idx = in.readShort() & 0xFFFF;
                int f2Amt = in.readInt();
                String f2 = getStr.apply(f2Idx);
                if (!f2.isEmpty()) r.inputFluids.add(new RecipeIR.FluidData(f2, f2Amt));

                int of1Idx = in.readShort() & 0xFFFF;
                int of1Amt = in.readInt();
                String of1 = getStr.apply(of1Idx);
                if (!of1.isEmpty()) r.outputFluids.add(new RecipeIR.FluidData(of1, of1Amt));

                int of2Idx = in.readShort() & 0xFFFF;
                int of2Amt = in.readInt();
                String of2 = getStr.apply(of2Idx);
                if (!of2.isEmpty()) r.outputFluids.add(new RecipeIR.FluidData(of2, of2Amt));

                r.processingTime = in.readInt();
                r.experience = in.readFloat();

                int heatIdx = in.readShort() & 0xFFFF;
                r.heatRequirement = getStr.apply(heatIdx);

                int fanIdx = in.readShort() & 0xFFFF;
                r.fanProcessingType = getStr.apply(fanIdx);

                int transIdx = in.readShort() & 0xFFFF;
                r.transitionalItem = getStr.apply(transIdx);

                r.loops = in.readByte() & 0xFF;

                int stepsSize = in.readByte() & 0xFF;
                r.sequenceSteps = new ArrayList<>(stepsSize);
                for (int j = 0; j < stepsSize; j++) {
                    int stIdx = in.readShort() & 0xFFFF;
                    r.sequenceSteps.add(getStr.apply(stIdx));
                }

                // Stored as an int in the file and widened into the long field.
                r.energy = in.readInt();
                r.maxChargeRate = in.readInt();

                list.add(r);
            }

            LOGGER.info("[ValleLia] Successfully decoded {} recipes from container: {}", list.size(), sourceFile.getFileName());
        } catch (Exception e) {
            LOGGER.error("[ValleLia] Failed to decode container: " + sourceFile.getFileName(), e);
        }
        return list;
    }
}
