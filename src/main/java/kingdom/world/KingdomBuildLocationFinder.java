package kingdom.world;

import java.util.function.Predicate;

import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Finds a reasonably flat, solid place for a kingdom keep.
 *
 * <p>Samples the surface around a kingdom center, skipping the area right at the
 * center, and chooses the spot with the lowest score. The score penalises height
 * variation, fluids and non-solid ground.</p>
 */
public final class KingdomBuildLocationFinder {

    private static final int SEARCH_RADIUS = 48;
    private static final int STEP = 6;

    private KingdomBuildLocationFinder() {}

    /**
     * Samples offsets -48..48 in steps of 6 on each axis, giving 17 by 17 points. The nine points
     * with both offsets in {-6, 0, 6} are skipped, which leaves 280 candidates. The strict "<"
     * keeps the first candidate in scan order when scores tie.
     */
    public static BlockPos findKeepLocation(ServerLevel level, Kingdom kingdom) {
        return findLocation(level, kingdom, 7, 7, Integer.MAX_VALUE, candidate -> true);
    }

    /**
     * The keep's search, shared with KingdomBuildingLocationFinder: the same candidates, each
     * scored over a footprint of halfWidth by halfDepth. Only candidates scoring below maxScore
     * that pass fits are kept; null when none does.
     */
    static BlockPos findLocation(ServerLevel level, Kingdom kingdom, int halfWidth, int halfDepth, int maxScore, Predicate<BlockPos> fits) {
        BlockPos center = kingdom.getCenter();

        BlockPos best = null;
        int bestScore = maxScore;

        for (int xOffset = -SEARCH_RADIUS; xOffset <= SEARCH_RADIUS; xOffset += STEP) {
            for (int zOffset = -SEARCH_RADIUS; zOffset <= SEARCH_RADIUS; zOffset += STEP) {
                if (Math.abs(xOffset) < 12 && Math.abs(zOffset) < 12) {
                    continue;
                }

                int worldX = center.getX() + xOffset;
                int worldZ = center.getZ() + zOffset;
                int heightmapY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, worldX, worldZ);
                // Y is the heightmap value, one above the ground block. The keep builder derives
                // its own base height from the ground.
                BlockPos candidate = new BlockPos(worldX, heightmapY, worldZ);

                int score = getLocationScore(level, candidate, halfWidth, halfDepth);

                if (score < bestScore && fits.test(candidate)) {
                    bestScore = score;
                    best = candidate;
                }
            }
        }

        return best;
    }

    /**
     * Samples every second point from -halfWidth to halfWidth and -halfDepth to halfDepth; for the
     * keep's 7 by 7, 64 points at odd offsets from -7 to 7. Each block of height difference costs
     * 5, fluid costs 1000 and non-solid ground costs 100. For example, one sample two blocks lower
     * adds 10, and a water sample adds 1100.
     */
    private static int getLocationScore(ServerLevel level, BlockPos center, int halfWidth, int halfDepth) {
        int score = 0;
        int centerHeight = center.getY();

        for (int x = -halfWidth; x <= halfWidth; x += 2) {
            for (int z = -halfDepth; z <= halfDepth; z += 2) {
                int worldX = center.getX() + x;
                int worldZ = center.getZ() + z;
                int height = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, worldX, worldZ);
                score += Math.abs(height - centerHeight) * 5;

                BlockPos surface = new BlockPos(worldX, height - 1, worldZ);
                BlockState state = level.getBlockState(surface);

                if (!state.getFluidState().isEmpty()) {
                    score += 1000;
                }

                if (!state.isSolidRender(level, surface)) {
                    score += 100;
                }
            }
        }

        return score;
    }
}
