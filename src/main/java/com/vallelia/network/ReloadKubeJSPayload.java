/*
 * Empty client-to-server request asking NetworkHandler to regenerate the KubeJS scripts and run
 * the reload commands.
 */
package com.vallelia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端发送到服务端的“热重载 KubeJS 脚本”请求数据包。
 */
public record ReloadKubeJSPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ReloadKubeJSPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vallelia", "reload_kubejs"));
    /**
     * Nothing is written, so the payload's type id alone carries the request. The reader builds a
     * fresh instance without consuming any bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, ReloadKubeJSPayload> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                // 无字段，空数据包
            },
            buf -> new ReloadKubeJSPayload()
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
