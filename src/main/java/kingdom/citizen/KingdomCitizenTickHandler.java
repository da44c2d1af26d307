/*
 * Runs automatic citizen rebalancing from the server tick, at most once per configured check
 * interval, and rebalances each kingdom whose assignment is due. The last check time is static and
 * starts at Long.MIN_VALUE, which marks that no check has run yet.
 */
package kingdom.citizen;

import kingdom.config.KingdomAiConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class KingdomCitizenTickHandler {
    private static long lastCheckGameTime = Long.MIN_VALUE;

    private KingdomCitizenTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!KingdomAiConfig.ENABLE_CITIZEN_REBALANCING.get()) {
            return;
        }

        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        long checkInterval = KingdomAiConfig.CITIZEN_GLOBAL_CHECK_INTERVAL_TICKS.get();
        // Skips only when an earlier check exists, time has not gone backwards and the interval
        // has not elapsed; if game time drops below the last check, the check runs at once instead
        // of waiting.
        if (lastCheckGameTime != Long.MIN_VALUE
                && gameTime >= lastCheckGameTime
                && gameTime - lastCheckGameTime < checkInterval) {
            return;
        }
        lastCheckGameTime = gameTime;

        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            if (kingdom.isCitizenAssignmentDue(gameTime)) {
                KingdomCitizenManager.rebalance(server, kingdom);
            }
        }
    }

    /**
     * Restores the never-checked state, so the next enabled tick checks at once.
     */
    public static void resetClock() {
        lastCheckGameTime = Long.MIN_VALUE;
    }
}
