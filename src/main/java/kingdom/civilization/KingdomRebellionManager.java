/*
 * Starts and ends rebellions using two separate threshold pairs. A rebellion starts at unrest of
 * 80 or more with happiness of 20 or less, and ends at unrest of 35 or less with happiness of 50
 * or more. The gap between the pairs keeps the state from flipping back and forth on small
 * changes.
 */
package kingdom.civilization;

import kingdom.ModMain;
import kingdom.kingdom.Kingdom;

import net.minecraft.server.MinecraftServer;

public final class KingdomRebellionManager {
    private KingdomRebellionManager() {
    }

    public static void checkRebellion(MinecraftServer server, Kingdom kingdom) {
        KingdomCivilizationData data = KingdomCivilizationManager.get(server, kingdom);

        // The return stops a rebellion started here from being checked for its end in the same
        // call.
        if (!data.isRebellionActive() && data.getUnrest() >= 80 && data.getHappiness() <= 20) {
            startRebellion(server, kingdom, data);
            return;
        }

        // Example: unrest 40 with happiness 60 keeps the rebellion active, because unrest is still
        // above 35.
        if (data.isRebellionActive() && data.getUnrest() <= 35 && data.getHappiness() >= 50) {
            data.setRebellionActive(false);
            data.addHistory("The rebellion ended and order was restored.");

            ModMain.LOGGER.info("[Civilization Expansion] Rebellion ended in {}.", kingdom.getName());
            KingdomCivilizationManager.markDirty(server);
        }
    }

    private static void startRebellion(MinecraftServer server, Kingdom kingdom, KingdomCivilizationData data) {
        data.setRebellionActive(true);
        data.addHistory("A rebellion began against the kingdom leadership.");

        ModMain.LOGGER.info("[Civilization Expansion] REBELLION started in {}!", kingdom.getName());
        KingdomCivilizationManager.markDirty(server);
    }
}
