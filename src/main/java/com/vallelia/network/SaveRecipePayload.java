/*
 * Client-to-server request carrying one edited recipe, which the server writes into the KubeJS
 * scripts after its permission check.
 */
package com.vallelia.network;

import com.vallelia.data.EditorRecipeModel;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端发送到服务端的“保存配方”请求数据包。
 */
public record SaveRecipePayload(EditorRecipeModel recipe) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SaveRecipePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vallelia", "save_recipe"));
    /**
     * The wire form is exactly EditorRecipeModel's own encoding with no extra header, so any
     * change to that codec changes this payload too.
     */
    public static final StreamCodec<FriendlyByteBuf, SaveRecipePayload> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> EditorRecipeModel.STREAM_CODEC.encode(buf, msg.recipe),
            buf -> new SaveRecipePayload(EditorRecipeModel.STREAM_CODEC.decode(buf))
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
