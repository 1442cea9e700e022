// Stand-in for Minecraft's net.minecraft.network.codec.StreamCodec: encodes a value into a buffer and decodes it back.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    interface Encoder<B, V> {
        void encode(B buffer, V value);
    }

    interface Decoder<B, V> {
        V decode(B buffer);
    }

    static <B, V> StreamCodec<B, V> of(Encoder<B, V> encoder, Decoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buffer) { return decoder.decode(buffer); }

            @Override
            public void encode(B buffer, V value) { encoder.encode(buffer, value); }
        };
    }
}
