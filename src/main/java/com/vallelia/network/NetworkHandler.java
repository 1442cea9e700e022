/*
 * Wires the mod's six payload types into NeoForge during RegisterPayloadHandlersEvent and offers a
 * client-side send helper. The three server-to-client payloads go straight to ClientPayloadHandler
 * methods, while the three client-to-server requests are handled inline here. Each server handler
 * defers its work to the main thread and ignores any sender that is not a ServerPlayer with
 * permission level 2. It then works on the KubeJS script files under the game directory. Save and
 * delete answer the sender with a chat message and a fresh SyncRecipesPayload; reload regenerates
 * the scripts and runs reload commands.
 */
package com.vallelia.network;

import com.vallelia.client.ClientPayloadHandler;
import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.KubeJSScriptGenerator;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 网络通道注册类。
 * 使用 NeoForge 的 Payload 注册机制，完成所有 Payload 的注册和处理函数绑定。
 */
public class NetworkHandler {
    public static void register(RegisterPayloadHandlersEvent event) {
        // 获取 payload 注册器，并设置版本号
        final PayloadRegistrar registrar = event.registrar("vallelia").versioned("1.0.0-beta");

        // 注册由服务端发送，客户端接收的数据包：打开编辑器
        registrar.playToClient(
                OpenEditorPayload.TYPE,
                OpenEditorPayload.STREAM_CODEC,
                ClientPayloadHandler::handleOpenEditor
        );

        // 注册由服务端发送，客户端接收的数据包：同步配方
        registrar.playToClient(
                SyncRecipesPayload.TYPE,
                SyncRecipesPayload.STREAM_CODEC,
                ClientPayloadHandler::handleSyncRecipes
        );

        // 注册由服务端发送，客户端接收的数据包：清除缓存
        registrar.playToClient(
                ClearCachePayload.TYPE,
                ClearCachePayload.STREAM_CODEC,
                ClientPayloadHandler::handleClearCache
        );

        // 注册由客户端发送，服务端处理的数据包：保存配方
        // 运行在 Play To Server 流程下，context.player() 是发送包的玩家
        registrar.playToServer(
                SaveRecipePayload.TYPE,
                SaveRecipePayload.STREAM_CODEC,
                (payload, context) -> {
                    // enqueueWork runs the body on the server's main thread instead of the network
                    // thread, so the file work and the player calls below happen there.
                    context.enqueueWork(() -> {
                        var player = context.player();
                        // A sender that is not a ServerPlayer, or that is below level 2, is
                        // dropped without any reply.
                        if (player instanceof ServerPlayer serverPlayer) {
                            // 权限过滤：只有 OP 权限（等级 2 或更高）的管理员才能执行保存操作
                            if (serverPlayer.hasPermissions(2)) {
                                Path gameDir = FMLPaths.GAMEDIR.get();
                                // When saveRecipe returns false, nothing is sent back, not even an
                                // error message.
                                boolean success = KubeJSScriptGenerator.saveRecipe(gameDir, payload.recipe());
                                if (success) {
                                    // 在服务器端聊天框告诉操作保存成功的管理员
                                    serverPlayer.sendSystemMessage(Component.translatable("gui.vallelia.recipe_saved", payload.recipe().getId()));

                                    // 将最新的配方列表立即推送同步回给该管理员
                                    List<com.vallelia.data.EditorRecipeModel> updated = KubeJSScriptGenerator.loadSavedRecipes(gameDir);
                                    // The list is reread from disk after the write and sent only
                                    // to the saving player; other connected clients keep their
                                    // earlier lists.
                                    PacketDistributor.sendToPlayer(serverPlayer, new SyncRecipesPayload(updated));
                                }
                            }
                        }
                    });
                }
        );

        // 注册由客户端发送，服务端处理的数据包：删除配方
        registrar.playToServer(
                DeleteRecipePayload.TYPE,
                DeleteRecipePayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        var player = context.player();
                        if (player instanceof ServerPlayer serverPlayer) {
                            // 权限过滤：只有 OP 权限（等级 2 或更高）的管理员才能执行删除操作
                            if (serverPlayer.hasPermissions(2)) {
                                Path gameDir = FMLPaths.GAMEDIR.get();
                                // This follows the same flow as save, keyed by the recipe id, and
                                // a failed delete is likewise silent.
                                boolean success = KubeJSScriptGenerator.deleteOrRemoveRecipe(gameDir, payload.recipeId());
                                if (success) {
                                    // 返回删除成功消息
                                    serverPlayer.sendSystemMessage(Component.translatable("gui.vallelia.recipe_deleted", payload.recipeId()));

                                    // 将最新的更新后配方列表推送给管理员同步
                                    List<com.vallelia.data.EditorRecipeModel> updated = KubeJSScriptGenerator.loadSavedRecipes(gameDir);
                                    PacketDistributor.sendToPlayer(serverPlayer, new SyncRecipesPayload(updated));
                                }
                            }
                        }
                    });
                }
        );

        // 注册由客户端发送，服务端处理的数据包：热重载 KubeJS 脚本与配方
        registrar.playToServer(
                ReloadKubeJSPayload.TYPE,
                ReloadKubeJSPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        var player = context.player();
                        if (player instanceof ServerPlayer serverPlayer) {
                            if (serverPlayer.hasPermissions(2)) {
                                // 1. 强制触发一次重新生成 JS 动态脚本，确保 js 脚本内容是最新的
                                try {
                                    // Scripts are regenerated from loadCustomRecipes, not
                                    // loadSavedRecipes as in save and delete. An exception here is
                                    // discarded, and the reload steps still run.
                                    java.nio.file.Path gameDir = net.neoforged.fml.loading.FMLPaths.GAMEDIR.get();
                                    List<com.vallelia.data.EditorRecipeModel> recipes = KubeJSScriptGenerator.loadCustomRecipes(gameDir);
                                    KubeJSScriptGenerator.generateScripts(gameDir, recipes);
                                } catch (Exception ignored) {}
                                // 2. 运行 KubeJS 服务端脚本重载指令
                                try {
                                    // Each step has its own try block, so a failing command does
                                    // not skip the next one. The server's own command source at
                                    // level 4, with output suppressed, runs the commands at full
                                    // permission whatever the player's level above 2. The sender
                                    // sees none of their output. Order matters: scripts are
                                    // written first, then "kubejs reload server_scripts" runs,
                                    // then "reload".
                                    serverPlayer.server.getCommands().performPrefixedCommand(
                                            serverPlayer.server.createCommandSourceStack().withPermission(4).withSuppressedOutput(),
                                            "kubejs reload server_scripts"
                                    );
                                } catch (Exception ignored) {}
                                // 3. 触发服务端完整重载数据包指令（即 /reload）
                                try {
                                    // The success chat message that follows is sent to every
                                    // permitted sender, even if a step above threw.
                                    serverPlayer.server.getCommands().performPrefixedCommand(
                                            serverPlayer.server.createCommandSourceStack().withPermission(4).withSuppressedOutput(),
                                            "reload"
                                    );
                                } catch (Exception ignored) {}

                                // 4. 在聊天框发送重载完成消息
                                serverPlayer.sendSystemMessage(Component.literal("§a[KubeJS Editor] Scripts & recipes reloaded successfully!"));
                            }
                        }
                    });
                }
        );
    }

    /**
     * 向服务端发送包的静态入口。
     */
    public static void sendToServer(Object payload) {
        // Only the three client-to-server types are forwarded. Any other object, including the
        // server-to-client payloads, matches no branch, and nothing is sent.
        if (payload instanceof SaveRecipePayload saveRecipePayload) {
            PacketDistributor.sendToServer(saveRecipePayload);
        } else if (payload instanceof DeleteRecipePayload deleteRecipePayload) {
            PacketDistributor.sendToServer(deleteRecipePayload);
        } else if (payload instanceof ReloadKubeJSPayload reloadKubeJSPayload) {
            PacketDistributor.sendToServer(reloadKubeJSPayload);
        }
    }
}
