package kingdom.world;

import java.util.ArrayList;
import java.util.List;

import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Finds a site for a kingdom building, using the keep's search in KingdomBuildLocationFinder. The
 * candidates lie within 48 blocks of the kingdom center on each axis, well inside the kingdom.
 */
public final class KingdomBuildingLocationFinder {

    /**
     * A fluid or non-solid ground sample alone scores 100, so a site below this stands on solid,
     * dry and nearly level ground.
     */
    private static final int MAX_SCORE = 100;

    /**
     * Registered sites keep only their center, so each is taken to reach this far on both axes:
     * the capital hall's half width, the largest; the keep's 6 fits within it.
     */
    private static final int SITE_HALF_SIZE = 8;

    private KingdomBuildingLocationFinder() {}

    /**
     * Returns a center whose y is the first layer above the floor, as the builders expect, or null
     * when no site fits. A site fits when its footprint keeps clear of the keep and the registered
     * buildings and the height layers above its ground hold only replaceable blocks.
     */
    public static BlockPos findLocation(ServerLevel level, Kingdom kingdom, int halfWidth, int halfDepth, int height) {
        List<BlockPos> taken = new ArrayList<>();
        if (kingdom.getKeepPosition() != null) {
            taken.add(kingdom.getKeepPosition());
        }
        for (KingdomBuildingType type : kingdom.getBuildings()) {
            taken.add(kingdom.getBuildingPosition(type));
        }

        return KingdomBuildLocationFinder.findLocation(level, kingdom, halfWidth, halfDepth, MAX_SCORE, candidate -> {
            for (BlockPos site : taken) {
                if (Math.abs(site.getX() - candidate.getX()) <= halfWidth + SITE_HALF_SIZE
                        && Math.abs(site.getZ() - candidate.getZ()) <= halfDepth + SITE_HALF_SIZE) {
                    return false;
                }
            }

            for (int x = -halfWidth; x <= halfWidth; x++) {
                for (int z = -halfDepth; z <= halfDepth; z++) {
                    for (int y = 0; y < height; y++) {
                        if (!level.getBlockState(candidate.offset(x, y, z)).canBeReplaced()) {
                            return false;
                        }
                    }
                }
            }
            return true;
        });
    }
}
