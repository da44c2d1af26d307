// Stand-in for the host (NeoForge), for the kingdom mod: sends payloads between the two sides of one process
// through their stream codecs.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import standin.StandIn;

/**
 * Delivers payloads within one process: each payload is encoded and then decoded through its
 * registered codec and handed straight to its handler. NeoForge instead sends payloads over a
 * network connection. A payload type with no registration throws.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        StandIn host = StandIn.current();
        deliver(PayloadRegistrar.TO_SERVER, payload, host.player(), host.server()::execute);
        for (CustomPacketPayload other : payloads) {
            deliver(PayloadRegistrar.TO_SERVER, other, host.player(), host.server()::execute);
        }
    }

    /**
     * The player argument is ignored. Payloads go to the single local client, and nothing is sent
     * when no client runs.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        StandIn.Client client = StandIn.current().client();
        if (client == null) {
            return;
        }
        deliver(PayloadRegistrar.TO_CLIENT, payload, client.player(), client::execute);
        for (CustomPacketPayload other : payloads) {
            deliver(PayloadRegistrar.TO_CLIENT, other, client.player(), client::execute);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Registration<?>> registry,
            CustomPacketPayload payload, Player receiverPlayer, Consumer<Runnable> receiverThread) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) registry.get(payload.type());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return receiverPlayer;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                receiverThread.accept(() -> {
                    task.run();
                    done.complete(null);
                });
                return done;
            }
        });
    }
}
