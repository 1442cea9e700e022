/*
 * Holds the fixed values of the recipe container format: the header bytes and version that open
 * each file, one opcode byte per recipe kind grouped into numeric ranges, and a removal opcode.
 * Each record's opcode is stored XOR-masked with a per-file salt, and the two methods here apply
 * and reverse that mask for KJEEncoder and KJEDecoder.
 */
package com.vallelia.container;

public class KJEConstants {
    /**
     * Four header bytes written first; KJEDecoder compares them byte for byte and returns an empty
     * list on any mismatch.
     */
    public static final byte[] MAGIC = {'K', 'J', 'E', 1};
    public static final int FORMAT_VERSION_V1 = 1;
    /**
     * Written as the version byte after the header; the decoder only logs a warning when a file's
     * value is higher and still reads it with the same layout.
     */
    public static final int CURRENT_FORMAT_VERSION = FORMAT_VERSION_V1;

    public static final byte OP_VANILLA_SHAPED = 0x01;
    public static final byte OP_VANILLA_SHAPELESS = 0x02;
    public static final byte OP_VANILLA_SMELTING = 0x03;
    public static final byte OP_VANILLA_BLASTING = 0x04;
    public static final byte OP_VANILLA_SMOKING = 0x05;
    public static final byte OP_VANILLA_CAMPFIRE = 0x06;
    public static final byte OP_VANILLA_STONECUTTING = 0x07;
    public static final byte OP_VANILLA_SMITHING = 0x08;

    public static final byte OP_CREATE_MIXING = 0x10;
    public static final byte OP_CREATE_COMPACTING = 0x11;
    public static final byte OP_CREATE_PRESSING = 0x12;
    public static final byte OP_CREATE_CUTTING = 0x13;
    public static final byte OP_CREATE_MILLING = 0x14;
    public static final byte OP_CREATE_CRUSHING = 0x15;
    public static final byte OP_CREATE_SPLASHING = 0x16;
    public static final byte OP_CREATE_FILLING = 0x17;
    public static final byte OP_CREATE_EMPTYING = 0x18;
    public static final byte OP_CREATE_DEPLOYING = 0x19;
    public static final byte OP_CREATE_ITEM_APPLICATION = 0x1A;
    public static final byte OP_CREATE_SEQUENCED_ASSEMBLY = 0x1B;
    public static final byte OP_CREATE_MECHANICAL_CRAFTING = 0x1C;

    public static final byte OP_CREATE_ROLLING = 0x20;
    public static final byte OP_CREATE_CHARGING = 0x21;
    public static final byte OP_CREATE_ENERGISING = 0x22;

    public static final byte OP_CREATE_DISENCHANTING = 0x23;
    public static final byte OP_CREATE_PRINTING = 0x24;

    public static final byte OP_MEK_CRUSHING = 0x30;
    public static final byte OP_MEK_ENRICHING = 0x31;
    public static final byte OP_MEK_SMELTING = 0x32;
    public static final byte OP_MEK_COMPRESSING = 0x33;
    public static final byte OP_MEK_COMBINING = 0x34;
    public static final byte OP_MEK_PURIFYING = 0x35;
    public static final byte OP_MEK_INJECTING = 0x36;
    public static final byte OP_MEK_METALLURGIC_INFUSING = 0x37;
    public static final byte OP_MEK_SAWING = 0x38;
    public static final byte OP_MEK_CRYSTALLIZING = 0x39;
    public static final byte OP_MEK_DISSOLUTION = 0x3A;
    public static final byte OP_MEK_OXIDIZING = 0x3B;
    public static final byte OP_MEK_PAINTING = 0x3C;
    public static final byte OP_MEK_PIGMENT_EXTRACTING = 0x3D;
    public static final byte OP_MEK_PIGMENT_MIXING = 0x3E;
    public static final byte OP_MEK_REACTION = 0x3F;
    public static final byte OP_MEK_ROTARY = 0x40;
    public static final byte OP_MEK_SEPARATING = 0x41;
    public static final byte OP_MEK_CENTRIFUGING = 0x42;
    public static final byte OP_MEK_CHEMICAL_INFUSING = 0x43;
    public static final byte OP_MEK_NUCLEOSYNTHESIZING = 0x44;
    public static final byte OP_MEK_WASHING = 0x45;
    public static final byte OP_MEK_CHEMICAL_CONVERSION = 0x46;

    public static final byte OP_FARMERS_DELIGHT_CUTTING = 0x50;
    public static final byte OP_FARMERS_DELIGHT_COOKING = 0x51;

    /**
     * Marks a deleted recipe; both encoder and decoder end a record of this kind right after its
     * id index, so it carries no other fields.
     */
    public static final byte OP_RECIPE_REMOVAL = (byte) 0xFF;

    public static byte maskOpcode(byte opcode, int salt) {
        // XORs the four bytes of the salt into one mask byte: for salt 0x01020304 the mask is
        // 0x01^0x02^0x03^0x04 = 0x04, so opcode 0x10 is stored as 0x14. A salt whose bytes XOR to
        // zero leaves opcodes unchanged.
        byte mask = (byte) ((salt ^ (salt >>> 8) ^ (salt >>> 16) ^ (salt >>> 24)) & 0xFF);
        return (byte) (opcode ^ mask);
    }

    public static byte unmaskOpcode(byte maskedOpcode, int salt) {
        // XOR with the same mask undoes itself, so masking again restores the opcode: 0x14 ^ 0x04
        // = 0x10.
        return maskOpcode(maskedOpcode, salt);
    }
}
