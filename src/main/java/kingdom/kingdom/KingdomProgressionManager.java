/*
 * Decides when a kingdom moves up one KingdomLevel and applies the change. checkProgression drives
 * it. It skips null, conquered and top-level kingdoms, asks canUpgrade about the next level, and
 * only then calls upgradeKingdom, which sets the level, marks KingdomManager dirty and logs the
 * step. The getRequired methods expose thresholds for display, while canUpgrade repeats them as
 * literals, so the progress command agrees with the real check only while both stay equal.
 */
package kingdom.kingdom;

import kingdom.ModMain;
import kingdom.economy.KingdomEconomy;
import kingdom.economy.KingdomEconomyManager;

import net.minecraft.server.MinecraftServer;

public final class KingdomProgressionManager {

    private KingdomProgressionManager() {
    }

    /**
     * Primary entry point for progression logic.
     * Advances the kingdom by one level if it qualifies.
     */
    public static void checkProgression(
            MinecraftServer server,
            Kingdom kingdom
    ) {

        if (kingdom == null) {
            return;
        }

        // canUpgrade does not test for conquest itself, so callers that use it directly must check
        // this, as the progress command does.
        if (kingdom.isConquered()) {
            return;
        }

        KingdomLevel current =
                kingdom.getKingdomLevel();

        if (current.isMaxLevel()) {
            return;
        }

        KingdomLevel next =
                current.getNextLevel();

        // Each call advances at most one level: a VILLAGE that already meets CAPITAL's numbers
        // needs four calls to reach it.
        if (canUpgrade(server, kingdom, next)) {

            upgradeKingdom(
                    server,
                    kingdom,
                    next
            );
        }
    }

    /**
     * Determines whether a kingdom qualifies
     * for advancement to the requested target level.
     */
    public static boolean canUpgrade(
            MinecraftServer server,
            Kingdom kingdom,
            KingdomLevel target
    ) {

        KingdomEconomy economy =
                KingdomEconomyManager.getEconomy(server, kingdom);

        // Each target's condition also includes the structures of lower tiers; for example, CITY
        // needs walls as well as keep and roads. The target is not checked against the kingdom's
        // current level.
        return switch (target) {

            case SETTLEMENT -> {

                yield kingdom.getPopulation() >= 10
                        && economy.getTreasury() >= 100
                        && economy.getProsperity() >= 30;
            }

            case TOWN -> {

                yield kingdom.getPopulation() >= 20
                        && economy.getTreasury() >= 250
                        && economy.getProsperity() >= 40
                        && kingdom.hasWallsBuilt();
            }

            case CITY -> {

                yield kingdom.getPopulation() >= 35
                        && economy.getTreasury() >= 500
                        && economy.getProsperity() >= 55
                        && kingdom.hasWallsBuilt()
                        && kingdom.hasKeepBuilt()
                        && kingdom.hasRoadsBuilt();
            }

            case CAPITAL -> {

                yield kingdom.getPopulation() >= 50
                        && economy.getTreasury() >= 1000
                        && economy.getProsperity() >= 70
                        && kingdom.getSoldierCount() >= 6
                        && kingdom.hasWallsBuilt()
                        && kingdom.hasKeepBuilt()
                        && kingdom.hasRoadsBuilt();
            }

            // Only VILLAGE reaches this branch, so asking to upgrade to the starting level always
            // yields false.
            default -> false;
        };
    }

    /**
     * Executes advancement.
     */
    private static void upgradeKingdom(
            MinecraftServer server,
            Kingdom kingdom,
            KingdomLevel newLevel
    ) {

        // Read before setKingdomLevel so the log line can name the previous level.
        KingdomLevel oldLevel =
                kingdom.getKingdomLevel();

        kingdom.setKingdomLevel(newLevel);

        KingdomManager.markDirty(server);

        ModMain.LOGGER.info(
                "[Civilization Expansion] {} advanced from {} to {}!",
                kingdom.getName(),
                oldLevel.getDisplayName(),
                newLevel.getDisplayName()
        );
    }

    /**
     * Population requirements.
     */
    public static int getRequiredPopulation(
            KingdomLevel level
    ) {

        return switch (level) {

            case SETTLEMENT -> 10;

            case TOWN -> 20;

            case CITY -> 35;

            case CAPITAL -> 50;

            // VILLAGE needs nothing, since no kingdom advances into it.
            case VILLAGE -> 0;
        };
    }

    /**
     * Treasury requirements.
     */
    public static int getRequiredTreasury(
            KingdomLevel level
    ) {

        return switch (level) {

            case SETTLEMENT -> 100;

            case TOWN -> 250;

            case CITY -> 500;

            case CAPITAL -> 1000;

            case VILLAGE -> 0;
        };
    }

    /**
     * Prosperity requirements.
     */
    public static int getRequiredProsperity(
            KingdomLevel level
    ) {

        return switch (level) {

            case SETTLEMENT -> 30;

            case TOWN -> 40;

            case CITY -> 55;

            case CAPITAL -> 70;

            case VILLAGE -> 0;
        };
    }

    /**
     * Military requirements.
     */
    public static int getRequiredSoldiers(
            KingdomLevel level
    ) {

        // Every level except CAPITAL falls to default and returns 0, which the progress command
        // uses to hide the soldier line.
        return switch (level) {

            case CAPITAL -> 6;

            default -> 0;
        };
    }
}
