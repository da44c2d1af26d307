/*
 * Limits AI evaluation to one pass per configured interval of overworld game time, and each pass
 * evaluates every kingdom whose decision is due. The static last-pass time persists across ticks
 * until resetClock clears it.
 */
package kingdom.ai;

import kingdom.config.KingdomAiConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Periodically asks the kingdom AI to evaluate kingdoms whose decision is due.
 */
public final class KingdomAiTickHandler {
    private static long lastCheckGameTime = Long.MIN_VALUE;

    private KingdomAiTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!KingdomAiConfig.ENABLE_AI_DECISIONS.get()) {
            return;
        }

        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        long checkInterval = KingdomAiConfig.AI_GLOBAL_CHECK_INTERVAL_TICKS.get();
        // Skips when fewer than the interval's ticks have passed: with interval 100 and a last
        // pass at 1000, tick 1050 skips and 1100 runs. A game time earlier than the last pass also
        // runs.
        if (lastCheckGameTime != Long.MIN_VALUE
                && gameTime >= lastCheckGameTime
                && gameTime - lastCheckGameTime < checkInterval) {
            return;
        }
        lastCheckGameTime = gameTime;

        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            if (kingdom.isAiDecisionDue(gameTime)) {
                KingdomAiManager.evaluate(server, kingdom);
            }
        }
    }

    public static void resetClock() {
        lastCheckGameTime = Long.MIN_VALUE;
    }
}
