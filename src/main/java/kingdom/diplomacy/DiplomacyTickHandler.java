/*
 * Runs a diplomacy pass every 2400 server ticks, and border processing runs right after it. The
 * pass visits each unordered pair of kingdoms once. For each pair it first processes any trade,
 * then makes random rolls that may form an alliance, start trade, shift opinion or declare war.
 * Alliance and war also need the political cooldown, which is measured in overworld game time
 * since the relation's last political change.
 */
package kingdom.diplomacy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.territory.KingdomBorderManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class DiplomacyTickHandler {
    private static final int DIPLOMACY_INTERVAL = 2400;
    private static final long POLITICAL_COOLDOWN = 12000L;

    private DiplomacyTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Only ticks that are multiples of the interval pass, e.g. tick 4800 runs and tick 4801
        // returns.
        if (server.getTickCount() % DIPLOMACY_INTERVAL != 0) {
            return;
        }

        processDiplomacy(server);
        KingdomBorderManager.processBorders(server);
    }

    private static void processDiplomacy(MinecraftServer server) {
        // Copies the manager's collection into a list so the pair loops can index into a fixed
        // snapshot.
        List<Kingdom> kingdoms = new ArrayList<>(KingdomManager.getKingdoms(server));

        for (int i = 0; i < kingdoms.size(); i++) {
            // Starting j at i + 1 skips self-pairs and reversed duplicates, so 4 kingdoms give 6
            // pairs.
            for (int j = i + 1; j < kingdoms.size(); j++) {
                Kingdom first = kingdoms.get(i);
                Kingdom second = kingdoms.get(j);

                processPair(server, first, second);
            }
        }
    }

    private static void processPair(MinecraftServer server, Kingdom first, Kingdom second) {
        if (first.isConquered() || second.isConquered()) {
            return;
        }

        DiplomaticRelation relation = DiplomacyManager.getRelation(server, first, second);
        if (relation == null) {
            return;
        }

        // Trade is processed before the war check, so a pair at war that still has trade keeps
        // getting trade processing.
        if (DiplomacyManager.hasTrade(server, first, second)) {
            DiplomacyManager.processTrade(server, first, second);
        }

        if (relation.isAtWar()) {
            return;
        }

        long gameTime = server.overworld().getGameTime();
        // Example: last change at 10000 and game time 22000 gives 12000, which meets the cooldown.
        boolean politicalCooldownDone = gameTime - relation.getLastPoliticalChange() >= POLITICAL_COOLDOWN;

        // Needs opinion of at least 75, no existing alliance, the cooldown and a 25% roll;
        // returning early skips the opinion change and markDirty for this pass.
        if (!relation.isAllied()
                && relation.getOpinion() >= 75
                && politicalCooldownDone
                && ThreadLocalRandom.current().nextInt(100) < 25) {
            DiplomacyManager.formAlliance(server, first, second);
            return;
        }

        if (!DiplomacyManager.hasTrade(server, first, second)
                && relation.getOpinion() >= 25
                && ThreadLocalRandom.current().nextInt(100) < 30) {
            DiplomacyManager.startTrade(server, first, second);
        }

        // hasTrade is asked again here, so trade started just above already earns the steady +1
        // instead of the random drift of -2 to +2.
        if (!relation.isAllied() && !DiplomacyManager.hasTrade(server, first, second)) {
            int drift = ThreadLocalRandom.current().nextInt(-2, 3);
            relation.changeOpinion(drift);
        } else {
            relation.changeOpinion(1);
        }

        // Uses the opinion after this pass's drift, e.g. -79 drifting by -2 reaches -81 and
        // becomes eligible for the 20% war roll.
        if (relation.getOpinion() <= -80
                && politicalCooldownDone
                && ThreadLocalRandom.current().nextInt(100) < 20) {
            DiplomacyManager.declareWar(server, first, second);
            return;
        }

        DiplomacyManager.markDirty(server);
    }
}
