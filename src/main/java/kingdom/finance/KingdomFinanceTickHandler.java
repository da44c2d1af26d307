/*
 * Throttles automatic fiscal cycles. On each post-tick, when finance and auto-run are both
 * enabled, runAllDue is called at most once per GLOBAL_CHECK_INTERVAL_TICKS of overworld time. The
 * last check time is static state that resetClock clears.
 */
package kingdom.finance;

import kingdom.config.KingdomFinanceConfig;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class KingdomFinanceTickHandler {
    private static long lastCheckGameTime = Long.MIN_VALUE;

    private KingdomFinanceTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!KingdomFinanceConfig.ENABLE_FINANCE_SYSTEM.get() || !KingdomFinanceConfig.AUTO_RUN_FISCAL_CYCLES.get()) {
            return;
        }
        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        long interval = KingdomFinanceConfig.GLOBAL_CHECK_INTERVAL_TICKS.get();
        // The sentinel forces a check on the first tick, and a clock that moved backwards also
        // triggers one instead of waiting.
        if (lastCheckGameTime == Long.MIN_VALUE || gameTime < lastCheckGameTime || gameTime - lastCheckGameTime >= interval) {
            lastCheckGameTime = gameTime;
            KingdomFinanceManager.runAllDue(server, false);
        }
    }

    public static void resetClock() {
        lastCheckGameTime = Long.MIN_VALUE;
    }
}
