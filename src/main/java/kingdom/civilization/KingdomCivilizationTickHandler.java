/*
 * Drives the civilization simulation from server post-tick events. Every CHECK_INTERVAL ticks it
 * processes each kingdom and, on some of those runs, starts a quest.
 */
package kingdom.civilization;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class KingdomCivilizationTickHandler {
    static final int CHECK_INTERVAL = 1200; // 60 seconds

    private KingdomCivilizationTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();

        // The modulo check passes on tick counts 0, 1200, 2400 and so on.
        if (server.getTickCount() % CHECK_INTERVAL != 0) {
            return;
        }

        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            KingdomCivilizationManager.processKingdom(server, kingdom);

            KingdomCivilizationData data = KingdomCivilizationManager.get(server, kingdom);

            // 3600 is a multiple of 1200, so this is true on every third run. processKingdom may
            // have just cleared a completed quest, letting a new one start on the same run.
            if (data.getActiveQuest() == KingdomQuestType.NONE && server.getTickCount() % 3600 == 0) {
                KingdomQuestManager.createQuest(server, kingdom);
            }
        }
    }
}
