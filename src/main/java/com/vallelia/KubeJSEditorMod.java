/*
 * Mod entry point that, once constructed by the loader, hooks network payload registration onto
 * the mod event bus and command registration onto the game event bus. It then rebuilds the KubeJS
 * recipe scripts from the custom recipes saved under the game directory. The rebuild runs only
 * once, during construction. Any exception it throws is logged as a warning, so startup carries on
 * without refreshed scripts.
 */
package com.vallelia;

import com.vallelia.command.KubeJSEditorCommand;
import com.vallelia.data.KubeJSScriptGenerator;
import com.vallelia.network.NetworkHandler;

import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(KubeJSEditorMod.MOD_ID)
public class KubeJSEditorMod {
    public static final String MOD_ID = "vallelia";
    public static final String VERSION = "1.0.0-beta";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public KubeJSEditorMod(IEventBus modEventBus) {
        LOGGER.info("Initializing KubeJS Recipe Editor v{} [BETA] for Minecraft 1.21.1 NeoForge", VERSION);
        
        // 注册自定义网络包
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, NetworkHandler::register);

        // 注册服务端命令
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, this::onRegisterCommands);
        
        // 启动时根据已保存的自定义配方重新生成 KubeJS 配方脚本
        try {
            Path gameDir = FMLPaths.GAMEDIR.get();
            // Loading runs first because its result is the recipe list the generator writes
            // scripts from, and both calls work on the same game directory.
            KubeJSScriptGenerator.generateScripts(gameDir, KubeJSScriptGenerator.loadCustomRecipes(gameDir));
        } catch (Exception e) {
            // 刷新失败时仅记录警告，不影响正常游戏启动
            LOGGER.warn("Failed to auto-refresh KubeJS recipe scripts on startup: {}", e.getMessage());
        }
    }

    /**
     * Runs each time the game bus fires RegisterCommandsEvent, handing that event's dispatcher to
     * the command class.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        KubeJSEditorCommand.register(event.getDispatcher());
    }
}
