/*
 * Server-to-client list of saved recipes. It is sent back to a player after a successful save or
 * delete so the editor reflects the files on disk, and ClientPayloadHandler.handleSyncRecipes
 * handles it.
 */
package com.vallelia.network;

import com.vallelia.data.EditorRecipeModel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 服务端发送到客户端的“同步最新配方列表”数据包。
 */
public record SyncRecipesPayload(List<EditorRecipeModel> customRecipes) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncRecipesPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vallelia", "sync_recipes"));
    /**
     * Uses the same layout as OpenEditorPayload: an int count, then each model through
     * EditorRecipeModel's codec, read back in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncRecipesPayload> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeInt(msg.customRecipes.size());
                for (EditorRecipeModel model : msg.customRecipes) {
                    EditorRecipeModel.STREAM_CODEC.encode(buf, model);
                }
            },
            buf -> {
                // The loop decodes exactly as many models as this count into a new ArrayList.
                // Writer and reader must change together, or the remaining bytes are misread.
                int size = buf.readInt();
                List<EditorRecipeModel> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    list.add(EditorRecipeModel.STREAM_CODEC.decode(buf));
                }
                return new SyncRecipesPayload(list);
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
