// Stand-in for the host (NeoForge), for the kingdom mod: the side a payload arrived on.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server side, the local player on the client side. */
    Player player();

    /** Runs the task on the next tick of the receiving side. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
