/*
 * Registers an operator-only server command. For a player source, it either loads the saved
 * recipes from the game directory and sends them to that player's client to open an editor, or
 * sends a cache-clearing request. Non-player sources get a failure message.
 */
package com.vallelia.command;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.data.KubeJSScriptGenerator;
import com.vallelia.network.ClearCachePayload;
import com.vallelia.network.OpenEditorPayload;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

public class KubeJSEditorCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("vallelia")
                .requires(source -> source.hasPermission(2))
                .executes(context -> openEditor(context.getSource()))
                .then(Commands.literal("open")
                        .executes(context -> openEditor(context.getSource())))
                .then(Commands.literal("clearcache")
                        .executes(context -> clearCache(context.getSource(), false)))
                .then(Commands.literal("recache")
                        .executes(context -> clearCache(context.getSource(), true)))
        );
    }

    private static int openEditor(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            Path gameDir = FMLPaths.GAMEDIR.get();
            // Recipes are read on the server at each invocation, so the client receives the saved
            // set as of this call.
            List<EditorRecipeModel> customRecipes = KubeJSScriptGenerator.loadSavedRecipes(gameDir);
            
            PacketDistributor.sendToPlayer(player, new OpenEditorPayload(customRecipes));
            // Returning 1 tells Brigadier the command succeeded; the failure branch returns 0.
            return 1;
        } else {
            source.sendFailure(Component.literal("Only players can open the KubeJS Editor!"));
            return 0;
        }
    }

    private static int clearCache(CommandSourceStack source, boolean andRecache) {
        if (source.getEntity() instanceof ServerPlayer player) {
            // Only the flag is sent here; true asks for a rebuild after clearing, as with recache.
            PacketDistributor.sendToPlayer(player, new ClearCachePayload(andRecache));
            return 1;
        } else {
            source.sendFailure(Component.literal("Only players can manage editor cache!"));
            return 0;
        }
    }
}
