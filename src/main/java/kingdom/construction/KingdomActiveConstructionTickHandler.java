/*
 * Runs the construction work cycle for every kingdom at most once per configured interval of
 * overworld time. force is off, so each project's own work timer still applies.
 */
package kingdom.construction;

import kingdom.config.KingdomActiveConstructionConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class KingdomActiveConstructionTickHandler {

    /**
     * Long.MIN_VALUE means no run has happened yet; resetClock restores it so the next tick runs
     * immediately.
     */
    private static long lastCheckGameTime = Long.MIN_VALUE;

    private KingdomActiveConstructionTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!KingdomActiveConstructionConfig.ENABLE_ACTIVE_CONSTRUCTION.get()) {
            return;
        }

        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        long interval = KingdomActiveConstructionConfig.GLOBAL_CHECK_INTERVAL_TICKS.get();

        // A game time earlier than the last run also triggers a run instead of waiting for the
        // interval.
        if (lastCheckGameTime != Long.MIN_VALUE
                && gameTime >= lastCheckGameTime
                && gameTime - lastCheckGameTime < interval) {
            return;
        }

        lastCheckGameTime = gameTime;

        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            KingdomActiveConstructionManager.workCycle(server, kingdom, false);
        }
    }

    public static void resetClock() {
        lastCheckGameTime = Long.MIN_VALUE;
    }
}
