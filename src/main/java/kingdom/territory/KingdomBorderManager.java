/*
 * Classifies how two kingdoms' circular territories relate by comparing the horizontal distance
 * between their centers with the sum of their territory radii. processBorders hands each unordered
 * pair of kingdoms to processPair. processPair skips pairs in different dimensions, DISTANT pairs,
 * pairs with no relation and allied pairs, then lowers opinion by 1 for CONTESTED and 2 for
 * DEEP_OVERLAP. getBorderStatus, getCenterDistance and getOverlapAmount are public and also feed
 * the border report command.
 */
package kingdom.territory;

import java.util.ArrayList;
import java.util.List;

import kingdom.ModMain;
import kingdom.diplomacy.DiplomacyManager;
import kingdom.diplomacy.DiplomaticRelation;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;

/**
 * Calculates border pressure between Kingdoms.
 */
public final class KingdomBorderManager {

    /**
     * Extra gap in blocks beyond touching edges within which two kingdoms still count as
     * NEIGHBORS.
     */
    private static final int BORDER_CONTACT_DISTANCE = 24;

    private KingdomBorderManager() {
    }

    public enum BorderStatus {
        DISTANT,
        NEIGHBORS,
        CONTESTED,
        DEEP_OVERLAP
    }

    public static void processBorders(MinecraftServer server) {
        // Copying into a new list lets the index loops work on a fixed snapshot of the kingdoms.
        List<Kingdom> kingdoms = new ArrayList<>(KingdomManager.getKingdoms(server));

        for (int i = 0; i < kingdoms.size(); i++) {
            // Starting j at i + 1 visits each pair once and never pairs a kingdom with itself;
            // with 4 kingdoms this makes 6 calls.
            for (int j = i + 1; j < kingdoms.size(); j++) {
                Kingdom first = kingdoms.get(i);
                Kingdom second = kingdoms.get(j);

                processPair(server, first, second);
            }
        }
    }

    private static void processPair(MinecraftServer server, Kingdom first, Kingdom second) {
        if (first == null || second == null) {
            return;
        }

        if (!first.getDimension().equals(second.getDimension())) {
            return;
        }

        BorderStatus status = getBorderStatus(first, second);

        if (status == BorderStatus.DISTANT) {
            return;
        }

        // When the lookup returns null the pair is skipped and opinion is left untouched.
        DiplomaticRelation relation = DiplomacyManager.getRelation(server, first, second);

        if (relation == null) {
            return;
        }

        if (relation.isAllied()) {
            return;
        }

        // NEIGHBORS maps to 0, so only CONTESTED and DEEP_OVERLAP change opinion or log; DISTANT
        // already returned above.
        int amount = switch (status) {
            case NEIGHBORS -> 0;
            case CONTESTED -> -1;
            case DEEP_OVERLAP -> -2;
            default -> 0;
        };

        if (amount != 0) {
            // The change is applied on every call, so repeated runs keep lowering opinion while
            // the overlap lasts.
            DiplomacyManager.changeOpinion(server, first, second, amount);

            ModMain.LOGGER.debug(
                    "[Civilization Expansion] Border pressure between {} and {}: {}",
                    first.getName(),
                    second.getName(),
                    status
            );
        }
    }

    public static BorderStatus getBorderStatus(Kingdom first, Kingdom second) {
        if (first == null || second == null) {
            return BorderStatus.DISTANT;
        }

        if (!first.getDimension().equals(second.getDimension())) {
            return BorderStatus.DISTANT;
        }

        double distance = getCenterDistance(first, second);
        int firstRadius = KingdomTerritoryManager.getTerritoryRadius(first);
        int secondRadius = KingdomTerritoryManager.getTerritoryRadius(second);
        int combinedRadius = firstRadius + secondRadius;
        // Example with a TOWN (96) and a CITY (128), combined 224: centers 150 apart give overlap
        // 74, so DEEP_OVERLAP; 200 apart gives 24, CONTESTED; 240 apart gives -16 and 240 <= 248,
        // NEIGHBORS; 260 apart is DISTANT. An overlap of exactly 0 means the edges touch and falls
        // through to the neighbor test.
        double overlap = combinedRadius - distance;

        if (overlap >= 48.0D) {
            return BorderStatus.DEEP_OVERLAP;
        }

        if (overlap > 0.0D) {
            return BorderStatus.CONTESTED;
        }

        if (distance <= combinedRadius + BORDER_CONTACT_DISTANCE) {
            return BorderStatus.NEIGHBORS;
        }

        return BorderStatus.DISTANT;
    }

    /**
     * Only X and Z are used, so height is ignored; there is no null or dimension check, so callers
     * must pass two non-null kingdoms.
     */
    public static double getCenterDistance(Kingdom first, Kingdom second) {
        double dx = first.getCenter().getX() - second.getCenter().getX();
        double dz = first.getCenter().getZ() - second.getCenter().getZ();

        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Returns combined radii minus center distance, rounded and clamped at 0; radii 48 and 72 with
     * centers 100.4 apart give 19.6, so 20. It does not compare dimensions, so it can report an
     * overlap for a pair that getBorderStatus calls DISTANT.
     */
    public static int getOverlapAmount(Kingdom first, Kingdom second) {
        if (first == null || second == null) {
            return 0;
        }

        int combined = KingdomTerritoryManager.getTerritoryRadius(first)
                + KingdomTerritoryManager.getTerritoryRadius(second);

        double distance = getCenterDistance(first, second);

        return Math.max(0, (int) Math.round(combined - distance));
    }
}
