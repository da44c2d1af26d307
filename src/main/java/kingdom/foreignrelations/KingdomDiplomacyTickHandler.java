/*
 * Runs due diplomacy reviews from the server post-tick. It does nothing while the system is
 * disabled in config or before the static deadline is reached. Once the overworld time reaches the
 * deadline, it sets the next deadline one configured interval ahead and reviews each non-null
 * kingdom whose own review is due. With an interval of 200, a check at time 1000 schedules the
 * next one for 1200. resetClock sets the deadline back to 0, so the next tick checks at once.
 */
package kingdom.foreignrelations;

import kingdom.config.KingdomDiplomacyConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class KingdomDiplomacyTickHandler {
    private static long nextGlobalCheckGameTime;

    private KingdomDiplomacyTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!KingdomDiplomacyConfig.ENABLE_DIPLOMACY_SYSTEM.get()) {
            return;
        }

        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        if (gameTime < nextGlobalCheckGameTime) {
            return;
        }

        // The deadline is advanced before the loop, so a review that throws does not cause a retry
        // on every tick.
        nextGlobalCheckGameTime = gameTime + KingdomDiplomacyConfig.GLOBAL_CHECK_INTERVAL_TICKS.get();
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            if (kingdom != null && kingdom.isDiplomacyReviewDue(gameTime)) {
                KingdomDiplomacyManager.reviewKingdom(server, kingdom, gameTime);
            }
        }
    }

    public static void resetClock() {
        nextGlobalCheckGameTime = 0L;
    }
}
