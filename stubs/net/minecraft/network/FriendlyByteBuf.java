// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: a growable byte buffer with a reader and a writer index.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The buffer is a plain byte array that grows to twice its size or to the size needed, rather than
 * a Netty buffer; reads past writerIndex throw IndexOutOfBoundsException.
 */
public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int readerIndex;
    private int writerIndex;

    private void ensure(int extra) {
        if (writerIndex + extra > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
    }

    private int take(int n) {
        if (readerIndex + n > writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
        int at = readerIndex;
        readerIndex += n;
        return at;
    }

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() { return data[take(1)]; }

    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = (value << 8) | (readByte() & 0xFF);
        return value;
    }

    public FriendlyByteBuf writeFloat(float value) { return writeInt(Float.floatToIntBits(value)); }

    public float readFloat() { return Float.intBitsToFloat(readInt()); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
            if (shift >= 28) throw new IllegalStateException("VarInt too big");
        }
    }

    /**
     * Strings of any length are written, whereas the game's writeUtf throws an EncoderException
     * above 32767 characters.
     */
    public FriendlyByteBuf writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public String readUtf() {
        // Any encoded length is read, whereas the game's readUtf rejects lengths above its limit
        // with a DecoderException.
        int length = readVarInt();
        return new String(data, take(length), length, StandardCharsets.UTF_8);
    }

    public boolean isReadable() { return readerIndex < writerIndex; }

    public int readableBytes() { return writerIndex - readerIndex; }
}
