/*
 * Routes three server-sent payloads into client state: one opens the KubeJS editor with the sent
 * custom recipes, one refreshes that editor only while it is the open screen, and one empties the
 * recipe and item-tag caches and can refill them straight away. No state is held here, and each
 * handler reads only its payload and the current screen.
 */
package com.vallelia.client;

import com.vallelia.client.screen.KubeJSEditorScreen;
import com.vallelia.client.screen.RecipeHelper;
import com.vallelia.network.ClearCachePayload;
import com.vallelia.network.OpenEditorPayload;
import com.vallelia.network.SyncRecipesPayload;
import com.vallelia.util.ItemTagHelper;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端数据包处理类。
 * 处理由服务端发送到客户端的 Payload，所有操作都通过 enqueueWork 在客户端主线程上执行。
 */
public class ClientPayloadHandler {

    /**
     * 打开编辑器：使用数据包中的自定义配方列表打开 KubeJS 编辑器界面。
     */
    public static void handleOpenEditor(final OpenEditorPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> KubeJSEditorScreen.open(payload.customRecipes()));
    }

    /**
     * 同步配方：如果编辑器界面正在打开，则用服务端的最新配方列表刷新它。
     */
    public static void handleSyncRecipes(final SyncRecipesPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // If another screen or no screen is open, the sync is dropped, so a sync that arrives
            // after the editor has closed changes nothing.
            if (Minecraft.getInstance().screen instanceof KubeJSEditorScreen screen) {
                screen.updateCustomRecipes(payload.customRecipes());
            }
        });
    }

    /**
     * 清除缓存：丢弃配方缓存和物品标签缓存；andRecache 为 true 时立即重新构建这两个缓存。
     */
    public static void handleClearCache(final ClearCachePayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Both caches are emptied before any rebuild, so a rebuild reads the game's current
            // recipes and tags and not the old cached entries.
            RecipeHelper.invalidateCache();
            ItemTagHelper.clearCache();
            if (payload.andRecache()) {
                // The returned collections are not used; these calls only refill the two caches.
                RecipeHelper.fetchBaseGameRecipes(Minecraft.getInstance());
                ItemTagHelper.getAllItemTags();
            }
        });
    }
}
