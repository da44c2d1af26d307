/*
 * Throttles campaign reviews on the server tick. When the system is enabled and the global check
 * time has passed, it scans every kingdom and reviews those whose own review is due. The next
 * check time is static state shared across ticks and servers in the same process.
 */
package kingdom.campaign;

import kingdom.config.KingdomCampaignConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class KingdomCampaignTickHandler {
    private static long nextGlobalCheckGameTime = 0L;

    private KingdomCampaignTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!KingdomCampaignConfig.ENABLE_CAMPAIGN_SYSTEM.get()) {
            return;
        }

        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        if (gameTime < nextGlobalCheckGameTime) {
            return;
        }

        // Scheduled before the scan, counting from this check: game time 1000 with interval 200
        // next checks at 1200.
        nextGlobalCheckGameTime = gameTime
                + KingdomCampaignConfig.GLOBAL_CHECK_INTERVAL_TICKS.get();

        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            if (kingdom != null && kingdom.isCampaignReviewDue(gameTime)) {
                KingdomCampaignManager.reviewKingdom(server, kingdom, gameTime);
            }
        }
    }

    /**
     * Zeroing lets the next enabled tick check at once, since any non-negative game time passes
     * the comparison.
     */
    public static void resetClock() {
        nextGlobalCheckGameTime = 0L;
    }
}
