/*
 * Lays four roads from the kingdom keep to points on its padded boundary, each road walking one
 * block at a time first along X, then along Z. A running road height follows the terrain but moves
 * by at most one block per step. At each step a 3 by 3 patch is considered, and a column is paved
 * only if its ground lies within two blocks of that height, is neither fluid nor a listed building
 * block, and has two free blocks above it. Paving replaces the ground block at its own height with
 * a block chosen by ground type, and any other ground type is left as it is.
 */
package kingdom.world;

import kingdom.ModMain;
import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Builds smoothed roads from the kingdom keep out to the four edges of the
 * kingdom boundary.
 *
 * <p>A road height is tracked along each road and its change per step is clamped
 * to one block; only ground close to that height is paved.</p>
 */
public final class KingdomRoadBuilder {

    /**
     * A half width of 1 gives a 3 by 3 patch of 9 columns per step, and the patches of
     * neighbouring steps overlap.
     */
    private static final int ROAD_HALF_WIDTH = 1;

    private KingdomRoadBuilder() {}

    public static void buildRoads(ServerLevel level, Kingdom kingdom) {
        BlockPos keep = kingdom.getKeepPosition();

        if (keep == null) {
            ModMain.LOGGER.warn("[Civilization Expansion] Cannot build roads for {} because its keep has no saved position.", kingdom.getName());
            return;
        }

        // The boundary is recomputed by a fresh surface scan on each call, and the four targets
        // are the boundary edges in line with the kingdom center, not with the keep.
        KingdomBoundaryFinder.Boundary boundary = KingdomBoundaryFinder.findBoundary(level, kingdom);
        BlockPos center = kingdom.getCenter();

        // The Y of 0 is never read, since buildRoad uses only the X and Z of its target.
        BlockPos north = new BlockPos(center.getX(), 0, boundary.minZ());
        BlockPos south = new BlockPos(center.getX(), 0, boundary.maxZ());
        BlockPos west = new BlockPos(boundary.minX(), 0, center.getZ());
        BlockPos east = new BlockPos(boundary.maxX(), 0, center.getZ());

        // Example: with the keep at x 120, z 80, the center at x 100 and minZ 52, the north road
        // runs along z 80 from x 120 to x 100, then along x 100 from z 80 to z 52.
        buildRoad(level, keep, north);
        buildRoad(level, keep, south);
        buildRoad(level, keep, west);
        buildRoad(level, keep, east);

        ModMain.LOGGER.info("[Civilization Expansion] Smoothed roads built for {}", kingdom.getName());
    }

    private static void buildRoad(ServerLevel level, BlockPos start, BlockPos target) {
        int x = start.getX();
        int z = start.getZ();
        int targetX = target.getX();
        int targetZ = target.getZ();

        // The start column is never paved, since each loop steps before it places; it only seeds
        // the running height.
        int previousY = getGroundY(level, x, z);

        while (x != targetX) {
            // Integer.compare gives -1, 0 or 1, so x moves one block toward the target, and no
            // step is taken when they are already equal.
            x += Integer.compare(targetX, x);
            int terrainY = getGroundY(level, x, z);
            int roadY = smoothHeight(previousY, terrainY);
            placeRoadSection(level, x, roadY, z);
            previousY = roadY;
        }

        while (z != targetZ) {
            z += Integer.compare(targetZ, z);
            int terrainY = getGroundY(level, x, z);
            int roadY = smoothHeight(previousY, terrainY);
            placeRoadSection(level, x, roadY, z);
            previousY = roadY;
        }
    }

    /**
     * Limits the change to one block per step: after 64, terrain at 67 gives 65, terrain at 62
     * gives 63, and terrain at 63 gives 63.
     */
    private static int smoothHeight(int previousY, int terrainY) {
        if (terrainY > previousY + 1) {
            return previousY + 1;
        }

        if (terrainY < previousY - 1) {
            return previousY - 1;
        }

        return terrainY;
    }

    private static void placeRoadSection(ServerLevel level, int centerX, int roadY, int centerZ) {
        for (int xOffset = -ROAD_HALF_WIDTH; xOffset <= ROAD_HALF_WIDTH; xOffset++) {
            for (int zOffset = -ROAD_HALF_WIDTH; zOffset <= ROAD_HALF_WIDTH; zOffset++) {
                int x = centerX + xOffset;
                int z = centerZ + zOffset;
                int terrainY = getGroundY(level, x, z);

                // Ground more than two blocks from the road height is skipped, so a cliff leaves a
                // gap; with the road at 65, ground at 68 is not paved.
                if (Math.abs(terrainY - roadY) > 2) {
                    continue;
                }

                // The block is placed at the column's own ground height, so the smoothed height
                // only decides which columns qualify and never raises or lowers ground.
                BlockPos roadPos = new BlockPos(x, terrainY, z);

                if (!isSafeRoadPosition(level, roadPos)) {
                    continue;
                }

                BlockState roadBlock = chooseRoadBlock(level, roadPos);

                if (roadBlock != null) {
                    level.setBlock(roadPos, roadBlock, Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * Rejects fluid ground and the listed building materials, so existing floors and walls are not
     * repaved, and requires both blocks above to be air or replaceable.
     */
    private static boolean isSafeRoadPosition(ServerLevel level, BlockPos ground) {
        BlockState groundState = level.getBlockState(ground);

        if (!groundState.getFluidState().isEmpty()) {
            return false;
        }

        if (groundState.is(Blocks.OAK_PLANKS)
                || groundState.is(Blocks.SPRUCE_PLANKS)
                || groundState.is(Blocks.BIRCH_PLANKS)
                || groundState.is(Blocks.COBBLESTONE)
                || groundState.is(Blocks.STONE_BRICKS)
                || groundState.is(Blocks.BRICKS)
                || groundState.is(Blocks.OAK_LOG)
                || groundState.is(Blocks.SPRUCE_LOG)
                || groundState.is(Blocks.GLASS)) {
            return false;
        }

        BlockState above = level.getBlockState(ground.above());
        BlockState above2 = level.getBlockState(ground.above(2));

        if (!above.isAir() && !above.canBeReplaced()) {
            return false;
        }

        return above2.isAir() || above2.canBeReplaced();
    }

    /**
     * Returns null for any unlisted ground, which placeRoadSection leaves untouched; an existing
     * dirt path returns its own state, so it is rewritten unchanged.
     */
    private static BlockState chooseRoadBlock(ServerLevel level, BlockPos ground) {
        BlockState state = level.getBlockState(ground);

        if (state.is(Blocks.DIRT_PATH)) {
            return state;
        }

        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT) || state.is(Blocks.ROOTED_DIRT)) {
            return Blocks.DIRT_PATH.defaultBlockState();
        }

        // Stone types and loose sand or gravel all pave as gravel.
        if (state.is(Blocks.STONE) || state.is(Blocks.ANDESITE) || state.is(Blocks.DIORITE) || state.is(Blocks.GRANITE)) {
            return Blocks.GRAVEL.defaultBlockState();
        }

        if (state.is(Blocks.SAND) || state.is(Blocks.RED_SAND) || state.is(Blocks.GRAVEL)) {
            return Blocks.GRAVEL.defaultBlockState();
        }

        return null;
    }

    private static int getGroundY(ServerLevel level, int x, int z) {
        // Minus one gives the top solid block, matching the keep builder's ground rule.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
    }
}
