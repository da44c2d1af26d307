/*
 * Models each kingdom's territory as a horizontal circle around its center, with a radius set by
 * its level, and answers position questions against those circles. getKingdomAt keeps the kingdoms
 * whose circle holds a position in the same dimension, and where circles overlap it picks the one
 * with the nearest center. The distance, border-point and area helpers all reuse the same radius
 * table. Y coordinates are ignored, except as the height given to a returned border point.
 */
package kingdom.territory;

import java.util.Comparator;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomLevel;
import kingdom.kingdom.KingdomManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Handles circular Kingdom territories.
 */
public final class KingdomTerritoryManager {

    private KingdomTerritoryManager() {
    }

    /**
     * A null kingdom gives radius 0, so its area is 0, while a null level falls back to the
     * VILLAGE radius of 48.
     */
    public static int getTerritoryRadius(Kingdom kingdom) {
        if (kingdom == null) {
            return 0;
        }

        return getTerritoryRadius(kingdom.getKingdomLevel());
    }

    public static int getTerritoryRadius(KingdomLevel level) {
        if (level == null) {
            return 48;
        }

        // This switch expression has no default, so adding a KingdomLevel constant requires a case
        // here before it compiles.
        return switch (level) {
            case VILLAGE -> 48;
            case SETTLEMENT -> 72;
            case TOWN -> 96;
            case CITY -> 128;
            case CAPITAL -> 160;
        };
    }

    public static boolean isInsideTerritory(
            Kingdom kingdom,
            ServerLevel level,
            BlockPos position
    ) {
        if (kingdom == null || level == null || position == null) {
            return false;
        }

        if (!kingdom.getDimension().equals(level.dimension())) {
            return false;
        }

        int radius = getTerritoryRadius(kingdom);

        double dx = position.getX() - kingdom.getCenter().getX();
        double dz = position.getZ() - kingdom.getCenter().getZ();

        // Squared distances avoid a square root, and the doubles avoid int overflow; the edge is
        // inclusive, so a block exactly 48 from a VILLAGE center counts as inside.
        return (dx * dx + dz * dz) <= ((double) radius * (double) radius);
    }

    public static Kingdom getKingdomAt(
            MinecraftServer server,
            ServerLevel level,
            BlockPos position
    ) {
        if (server == null || level == null || position == null) {
            return null;
        }

        // A position inside both a VILLAGE whose center is 30 blocks away and a CITY whose center
        // is 100 away resolves to the VILLAGE, whatever the sizes.
        return KingdomManager.getKingdoms(server).stream()
                .filter(kingdom -> isInsideTerritory(kingdom, level, position))
                .min(Comparator.comparingDouble(kingdom ->
                        horizontalDistanceSquared(kingdom.getCenter(), position)))
                .orElse(null);
    }

    public static double getDistanceFromCenter(Kingdom kingdom, BlockPos position) {
        if (kingdom == null || position == null) {
            // Double.MAX_VALUE makes a null input look infinitely far away instead of throwing.
            return Double.MAX_VALUE;
        }

        return Math.sqrt(horizontalDistanceSquared(kingdom.getCenter(), position));
    }

    public static int getDistanceToBorder(Kingdom kingdom, BlockPos position) {
        if (kingdom == null || position == null) {
            return -1;
        }

        int radius = getTerritoryRadius(kingdom);
        double centerDistance = getDistanceFromCenter(kingdom, position);

        // Positions outside the circle clamp to 0, so the result cannot tell "on the border" from
        // "outside"; -1 appears only for null input.
        return Math.max(0, (int) Math.round(radius - centerDistance));
    }

    public static long getApproximateArea(Kingdom kingdom) {
        int radius = getTerritoryRadius(kingdom);

        return Math.round(Math.PI * radius * radius);
    }

    public static BlockPos getNearestBorderPoint(Kingdom kingdom, BlockPos from) {
        if (kingdom == null || from == null) {
            return null;
        }

        BlockPos center = kingdom.getCenter();

        double dx = from.getX() - center.getX();
        double dz = from.getZ() - center.getZ();
        double length = Math.sqrt(dx * dx + dz * dz);

        // At the center the direction is undefined, so the point due +X (east) at radius distance
        // is returned.
        if (length < 0.001D) {
            return new BlockPos(
                    center.getX() + getTerritoryRadius(kingdom),
                    center.getY(),
                    center.getZ()
            );
        }

        // Example: center (0,64,0), radius 72 and from (30,70,40) give length 50 and unit
        // (0.6,0.8), so the result is (43,64,58) at the center's height.
        double normalizedX = dx / length;
        double normalizedZ = dz / length;
        int radius = getTerritoryRadius(kingdom);

        return new BlockPos(
                center.getX() + (int) Math.round(normalizedX * radius),
                center.getY(),
                center.getZ() + (int) Math.round(normalizedZ * radius)
        );
    }

    public static String getTerritoryTitle(Kingdom kingdom) {
        if (kingdom == null) {
            return "Wilderness";
        }

        // A conquered kingdom gets the same "Occupied Territory" suffix that the tick handler
        // shows on entry.
        if (kingdom.isConquered()) {
            return kingdom.getName() + " - Occupied Territory";
        }

        return kingdom.getName();
    }

    private static double horizontalDistanceSquared(BlockPos first, BlockPos second) {
        double dx = first.getX() - second.getX();
        double dz = first.getZ() - second.getZ();

        return dx * dx + dz * dz;
    }
}
