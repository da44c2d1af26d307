/*
 * Decides when a kingdom gets walls, a keep and roads, gating each on a population threshold and
 * on KingdomEconomyManager, then hands placement to the builder classes and saves the result.
 * checkConstruction runs the three checks in a fixed order in one pass, and roads require the keep
 * flag, so a keep finished in a pass can be followed by roads in the same call. Each build method
 * returns early when its flag is already set, which keeps repeated calls from building twice.
 * Every successful build sets its flag and then marks KingdomManager dirty so the flag is saved.
 */
package kingdom.world;

import kingdom.ModMain;
import kingdom.economy.KingdomEconomyManager;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.level.ServerLevel;

public final class KingdomBuildManager {

    /**
     * Thresholds are compared with >=, so a population of exactly 10 qualifies for walls.
     */
    public static final int WALL_POPULATION_REQUIREMENT = 10;
    public static final int KEEP_POPULATION_REQUIREMENT = 15;
    public static final int ROAD_POPULATION_REQUIREMENT = 15;

    private KingdomBuildManager() {}

    public static void checkConstruction(ServerLevel level, Kingdom kingdom) {
        // A conquered kingdom starts no construction of any kind.
        if (kingdom.isConquered()) {
            return;
        }

        if (!kingdom.hasWallsBuilt()
                && kingdom.getPopulation() >= WALL_POPULATION_REQUIREMENT
                && KingdomEconomyManager.canAffordWalls(level.getServer(), kingdom)) {
            // The result is ignored; if payment fails the flag stays false and the next call tries
            // again.
            buildWalls(level, kingdom);
        }

        if (!kingdom.hasKeepBuilt()
                && kingdom.getPopulation() >= KEEP_POPULATION_REQUIREMENT
                && KingdomEconomyManager.canAffordKeep(level.getServer(), kingdom)) {
            buildKeep(level, kingdom);
        }

        // This runs after the keep check on purpose, so a keep flag set just above lets roads
        // follow in the same pass.
        if (kingdom.hasKeepBuilt()
                && !kingdom.hasRoadsBuilt()
                && kingdom.getPopulation() >= ROAD_POPULATION_REQUIREMENT
                && KingdomEconomyManager.canAffordRoads(level.getServer(), kingdom)) {
            buildRoads(level, kingdom);
        }
    }

    /**
     * Payment comes before placement, and the flag is set only after both. A failed payment leaves
     * the world and the flag unchanged. Returns whether the walls were built by this call.
     */
    public static boolean buildWalls(ServerLevel level, Kingdom kingdom) {
        if (kingdom.hasWallsBuilt()) {
            return false;
        }

        if (!KingdomEconomyManager.payForWalls(level.getServer(), kingdom)) {
            return false;
        }

        KingdomWallBuilder.buildWalls(level, kingdom);
        kingdom.setWallsBuilt(true);
        KingdomManager.markDirty(level.getServer());

        ModMain.LOGGER.info("[Civilization Expansion] {} paid for and completed defensive walls.", kingdom.getName());
        return true;
    }

    public static void buildKeep(ServerLevel level, Kingdom kingdom) {
        if (kingdom.hasKeepBuilt()) {
            return;
        }

        // The keep checks affordability first but pays only after placement, because placement can
        // find no site; walls and roads pay first.
        if (!KingdomEconomyManager.canAffordKeep(level.getServer(), kingdom)) {
            return;
        }

        KingdomKeepBuilder.buildKeep(level, kingdom);

        // KingdomKeepBuilder.buildKeep returns nothing, and it returns early without setting a
        // keep position when no site is found or the site is too steep, so a null position here
        // means no keep was placed and nothing is charged.
        if (kingdom.getKeepPosition() == null) {
            return;
        }

        if (!KingdomEconomyManager.payForKeep(level.getServer(), kingdom)) {
            return;
        }

        kingdom.setKeepBuilt(true);
        KingdomManager.markDirty(level.getServer());

        ModMain.LOGGER.info("[Civilization Expansion] {} completed its keep.", kingdom.getName());
    }

    public static void buildRoads(ServerLevel level, Kingdom kingdom) {
        if (kingdom.hasRoadsBuilt()) {
            return;
        }

        // Roads start from the saved keep position, so they wait for both the keep flag and that
        // position.
        if (!kingdom.hasKeepBuilt()) {
            return;
        }

        if (kingdom.getKeepPosition() == null) {
            return;
        }

        // Payment comes before the roads are laid, as with walls, so a failed payment leaves the
        // world and the flag unchanged.
        if (!KingdomEconomyManager.payForRoads(level.getServer(), kingdom)) {
            return;
        }

        KingdomRoadBuilder.buildRoads(level, kingdom);
        kingdom.setRoadsBuilt(true);
        KingdomManager.markDirty(level.getServer());

        ModMain.LOGGER.info("[Civilization Expansion] {} completed its road network.", kingdom.getName());
    }
}
