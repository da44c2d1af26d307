/*
 * Throttles the server tick hook so that, while both config switches are on, due trade shipments
 * are processed at most once per configured interval of overworld game time.
 */
package kingdom.trade;

import kingdom.config.KingdomTradeConfig;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class KingdomTradeTickHandler {
    /**
     * Long.MIN_VALUE marks that no check has run yet, so the first enabled tick always runs one.
     */
    private static long lastCheckGameTime = Long.MIN_VALUE;

    private KingdomTradeTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!KingdomTradeConfig.ENABLE_TRADE_SYSTEM.get() || !KingdomTradeConfig.AUTO_RUN_SHIPMENTS.get()) {
            return;
        }
        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        long interval = KingdomTradeConfig.GLOBAL_CHECK_INTERVAL_TICKS.get();
        // Wait for the interval to pass, unless the game clock moved backwards.
        if (lastCheckGameTime != Long.MIN_VALUE
                && gameTime >= lastCheckGameTime
                && gameTime - lastCheckGameTime < interval) {
            // For example, with interval 100 and a last check at 1000, a tick at 1050 returns,
            // while 1100 runs. A tick at 900 also runs, because the clock went backwards.
            return;
        }
        lastCheckGameTime = gameTime;
        KingdomTradeManager.processAllDue(server, false);
    }

    /**
     * The next enabled tick will run a check at once.
     */
    public static void resetClock() {
        lastCheckGameTime = Long.MIN_VALUE;
    }
}
