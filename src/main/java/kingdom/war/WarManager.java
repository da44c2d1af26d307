/*
 * Stores and changes diplomatic relations between kingdoms in a DiplomacySavedData kept with the
 * overworld. Each method fetches that data and reads or writes the relation for the pair's ids;
 * declareWar is the only one with checks, while endWar, makeAllies and makeEnemies overwrite
 * whatever relation was there.
 */
package kingdom.war;

import kingdom.ModMain;
import kingdom.kingdom.Kingdom;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class WarManager {

    private static final SavedData.Factory<DiplomacySavedData> FACTORY = new SavedData.Factory<>(
            DiplomacySavedData::new,
            DiplomacySavedData::load,
            null
    );

    private WarManager() {
    }

    private static DiplomacySavedData getData(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DiplomacySavedData.DATA_NAME);
    }

    public static KingdomRelation getRelation(MinecraftServer server, Kingdom a, Kingdom b) {
        return getData(server).getRelation(a.getId(), b.getId());
    }

    /**
     * Returns false when both sides are the same kingdom or are already AT_WAR, and true once war
     * is set and logged.
     */
    public static boolean declareWar(MinecraftServer server, Kingdom attacker, Kingdom defender) {
        if (attacker.getId().equals(defender.getId())) {
            return false;
        }

        if (getRelation(server, attacker, defender) == KingdomRelation.AT_WAR) {
            return false;
        }

        getData(server).setRelation(attacker.getId(), defender.getId(), KingdomRelation.AT_WAR);

        ModMain.LOGGER.info(
                "[Civilization Expansion] {} declared war on {}.",
                attacker.getName(),
                defender.getName()
        );

        return true;
    }

    public static void endWar(MinecraftServer server, Kingdom a, Kingdom b) {
        // Ending a war sets NEUTRAL, not whatever relation the pair held before the war.
        getData(server).setRelation(a.getId(), b.getId(), KingdomRelation.NEUTRAL);
    }

    public static boolean areAtWar(MinecraftServer server, Kingdom a, Kingdom b) {
        return getRelation(server, a, b) == KingdomRelation.AT_WAR;
    }

    public static void makeAllies(MinecraftServer server, Kingdom a, Kingdom b) {
        getData(server).setRelation(a.getId(), b.getId(), KingdomRelation.ALLY);
    }

    public static void makeEnemies(MinecraftServer server, Kingdom a, Kingdom b) {
        getData(server).setRelation(a.getId(), b.getId(), KingdomRelation.ENEMY);
    }
}
