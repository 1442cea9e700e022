/*
 * Request from client to server naming one recipe to delete. The handler in NetworkHandler checks
 * the sender's permission level before using the id.
 */
package com.vallelia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端发送到服务端的“删除配方”请求数据包。
 */
public record DeleteRecipePayload(String recipeId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DeleteRecipePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vallelia", "delete_recipe"));
    /**
     * The id travels as a length-prefixed UTF-8 string. FriendlyByteBuf's readUtf without an
     * argument caps it at 32767 characters.
     */
    public static final StreamCodec<FriendlyByteBuf, DeleteRecipePayload> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> buf.writeUtf(msg.recipeId),
        buf -> new DeleteRecipePayload(buf.readUtf())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
