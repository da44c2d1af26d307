/*
 * Throttles construction planning on the server tick: it runs at most once per configured interval
 * of overworld game time and then visits every kingdom. A kingdom whose planning is due gets
 * planned; otherwise, if auto-start is enabled and it has no active project, the next project is
 * started.
 */
package kingdom.construction;

import kingdom.config.KingdomConstructionConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Small server coordinator for kingdom construction planning.
 *
 * <p>Planning is not run every server tick; it runs once per configured
 * check interval.</p>
 */
public final class KingdomConstructionTickHandler {
    /**
     * Long.MIN_VALUE marks that no check has run yet, so the first tick always proceeds.
     */
    private static long lastCheckGameTime = Long.MIN_VALUE;

    private KingdomConstructionTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();

        long gameTime = server.overworld().getGameTime();
        long interval = KingdomConstructionConfig.GLOBAL_CHECK_INTERVAL_TICKS.get();

        // Skips only while time moves forward within the interval; if game time goes backwards, a
        // check runs at once. Example: with interval 200 and a last check at 1000, ticks 1001 to
        // 1199 are skipped and 1200 runs.
        if (lastCheckGameTime != Long.MIN_VALUE
                && gameTime >= lastCheckGameTime
                && gameTime - lastCheckGameTime < interval) {
            return;
        }

        lastCheckGameTime = gameTime;

        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            if (kingdom.isConstructionPlanningDue(gameTime)) {
                KingdomConstructionManager.plan(server, kingdom);
            } else if (KingdomConstructionConfig.AUTO_START_PROJECTS.get()
                    && kingdom.getActiveConstructionProject() == null) {
                KingdomConstructionManager.startNext(server, kingdom);
            }
        }
    }

    /**
     * Makes the next server tick run a check regardless of the interval.
     */
    public static void resetClock() {
        lastCheckGameTime = Long.MIN_VALUE;
    }
}
