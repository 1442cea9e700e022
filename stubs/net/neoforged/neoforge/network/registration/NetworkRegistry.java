// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry: the payload handlers by type and side, and the one connected client.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration<T>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    private static ServerPlayer client;

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(boolean toClient, CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Registration<?>> side = toClient ? TO_CLIENT : TO_SERVER;
        if (side.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered for " + (toClient ? "the client" : "the server"));
        }
    }

    /** Host side: the server-side player of the one client (its player on the server, the sender of what the client sends). */
    public static void connectClient(ServerPlayer serverPlayer) { client = serverPlayer; }

    /** Host side: forgets every handler and the client, as a new game would start without them. */
    public static void reset() {
        TO_CLIENT.clear();
        TO_SERVER.clear();
        client = null;
    }

    public static ServerPlayer connectedClient() {
        if (client == null) throw new IllegalStateException("No client is connected");
        return client;
    }

    /** Encodes the payload with its type's codec, decodes it on the other side and calls that side's handler. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, boolean toClient, Player receiverPlayer) {
        ResourceLocation id = payload.type().id();
        Registration<T> registration = (Registration<T>) (toClient ? TO_CLIENT : TO_SERVER).get(id);
        if (registration == null) {
            throw new IllegalStateException("Payload " + id + " is not registered to be sent to the " + (toClient ? "client" : "server"));
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registration.codec().encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        IPayloadContext context = () -> receiverPlayer;
        registration.handler().handle(received, context);
    }
}
