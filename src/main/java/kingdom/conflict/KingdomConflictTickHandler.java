/*
 * Limits the kingdom conflict review to one scan per configured interval of overworld game time.
 * Each scan reviews every kingdom whose review is due and, if the config allows, lets that kingdom
 * attempt an automatic war declaration.
 */
package kingdom.conflict;

import kingdom.config.KingdomConflictConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class KingdomConflictTickHandler {

    /**
     * Long.MIN_VALUE means no scan has happened yet, so the first tick after startup or resetClock
     * scans at once.
     */
    private static long lastCheckGameTime = Long.MIN_VALUE;

    private KingdomConflictTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!KingdomConflictConfig.ENABLE_CONFLICT_SYSTEM.get()) {
            return;
        }

        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        long interval = KingdomConflictConfig.GLOBAL_CHECK_INTERVAL_TICKS.get();

        // With an interval of 200 and a last scan at 1000, ticks up to 1199 return early and 1200
        // scans. A game time earlier than the last scan also scans rather than waiting.
        if (lastCheckGameTime != Long.MIN_VALUE
                && gameTime >= lastCheckGameTime
                && gameTime - lastCheckGameTime < interval) {
            return;
        }

        lastCheckGameTime = gameTime;

        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            if (!kingdom.isConflictReviewDue(gameTime)) {
                continue;
            }

            KingdomConflictManager.reviewKingdom(server, kingdom, gameTime);

            if (KingdomConflictConfig.ALLOW_AUTOMATIC_WAR_DECLARATIONS.get()) {
                KingdomConflictManager.tryAutomaticWar(server, kingdom, gameTime);
            }
        }
    }

    public static void resetClock() {
        lastCheckGameTime = Long.MIN_VALUE;
    }
}
