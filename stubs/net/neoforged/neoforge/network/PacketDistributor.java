// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends payloads between the server and the one connected client.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** To the client of that player (the only client is the connected one; others have none here). */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player != NetworkRegistry.connectedClient()) return;
        // The handler runs before this returns; NeoForge delivers over the connection later.
        NetworkRegistry.deliver(payload, true, Minecraft.getInstance().player);
        for (CustomPacketPayload more : payloads) NetworkRegistry.deliver(more, true, Minecraft.getInstance().player);
    }

    /** From the client to the server, where the sender is the client's server-side player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = NetworkRegistry.connectedClient();
        NetworkRegistry.deliver(payload, false, sender);
        for (CustomPacketPayload more : payloads) NetworkRegistry.deliver(more, false, sender);
    }
}
