// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: the side a payload arrived on; enqueueWork runs the task at once.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player: on the server the sender, on the client the client's own player. */
    Player player();

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (Throwable e) {
            System.err.println("Failed to process a synchronized task of the payload");
            e.printStackTrace();
            return CompletableFuture.failedFuture(e);
        }
    }
}
