/*
 * Runs kingdom resource cycles from the server tick when both resource switches are on. It checks
 * at most once per configured interval of overworld game time, and on each check it asks every
 * listed kingdom whether its own cycle is due before handing that kingdom to the resource manager.
 * The last check time is static state shared by all ticks, and resetClock clears it.
 */
package kingdom.resources;

import kingdom.config.KingdomResourceConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class KingdomResourceTickHandler {
    /**
     * Long.MIN_VALUE marks "never checked", so the first enabled tick after startup or resetClock
     * runs a check at once.
     */
    private static long lastCheckGameTime = Long.MIN_VALUE;

    private KingdomResourceTickHandler() { }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!KingdomResourceConfig.ENABLE_RESOURCE_SYSTEM.get()
                || !KingdomResourceConfig.AUTO_RUN_RESOURCE_CYCLES.get()) {
            return;
        }

        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        long interval = KingdomResourceConfig.GLOBAL_CHECK_INTERVAL_TICKS.get();

        // The gameTime >= last test lets a clock that went backwards trigger a check at once
        // instead of waiting. Example: with interval 200 and last check at 1000, ticks 1001 to
        // 1199 return here and tick 1200 checks.
        if (lastCheckGameTime != Long.MIN_VALUE
                && gameTime >= lastCheckGameTime
                && gameTime - lastCheckGameTime < interval) {
            return;
        }
        lastCheckGameTime = gameTime;

        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            if (kingdom == null || !kingdom.isResourceCycleDue(gameTime)) {
                continue;
            }
            KingdomResourceManager.runResourceCycle(server, kingdom, gameTime);
        }
    }

    public static void resetClock() {
        lastCheckGameTime = Long.MIN_VALUE;
    }
}
