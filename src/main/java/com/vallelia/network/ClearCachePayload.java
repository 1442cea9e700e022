/*
 * Carries a single boolean from server to client. NetworkHandler registers it as play-to-client
 * and binds it to ClientPayloadHandler.handleClearCache.
 */
package com.vallelia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClearCachePayload(boolean andRecache) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearCachePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vallelia", "clear_cache"));
    /**
     * The wire form is one boolean, so the writer and reader must stay in step.
     */
    public static final StreamCodec<FriendlyByteBuf, ClearCachePayload> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> buf.writeBoolean(msg.andRecache),
            buf -> new ClearCachePayload(buf.readBoolean())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
