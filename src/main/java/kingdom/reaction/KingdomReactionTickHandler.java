/*
 * Runs after each server tick. At most once per configured global interval it walks all kingdoms
 * and evaluates those whose own reaction time is due. The time of the last check is kept in a
 * static field, and resetClock clears it so the next tick checks at once.
 */
package kingdom.reaction;

import kingdom.config.KingdomAiConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Global clock for automatic kingdom reactions. */
public final class KingdomReactionTickHandler {
    private static long lastCheckGameTime = Long.MIN_VALUE;

    private KingdomReactionTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!KingdomAiConfig.ENABLE_KINGDOM_REACTIONS.get()) return;
        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        long checkInterval = KingdomAiConfig.REACTION_GLOBAL_CHECK_INTERVAL_TICKS.get();
        // The first check always runs, and the gameTime >= lastCheckGameTime test makes a
        // backwards jump in world time trigger an immediate check instead of a long wait.
        if (lastCheckGameTime != Long.MIN_VALUE
                && gameTime >= lastCheckGameTime
                && gameTime - lastCheckGameTime < checkInterval) return;

        lastCheckGameTime = gameTime;
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            if (kingdom.isReactionDue(gameTime)) KingdomReactionManager.evaluate(server, kingdom);
        }
    }

    public static void resetClock() {
        lastCheckGameTime = Long.MIN_VALUE;
    }
}
