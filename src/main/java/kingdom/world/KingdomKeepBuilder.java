/*
 * Places a 13 by 13 stone-brick keep at the site chosen by KingdomBuildLocationFinder, but only
 * when the ground under the footprint varies by at most 3 blocks. The floor sits one above the
 * highest ground column, and the foundation fills each column from its ground block up to just
 * below the floor. Floor, walls, roof with crenellations and doorway follow in that order; the
 * doorway comes last because it carves its opening out of wall already placed. The keep position
 * is stored on the kingdom before any block is placed, and KingdomBuildManager relies on it
 * staying unset when an early return skips the build.
 */
package kingdom.world;

import kingdom.ModMain;
import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Builds a simple kingdom keep.
 *
 * <p>Places a small foundation, floor, walls, roof, and doorway at a location
 * chosen within the kingdom territory.</p>
 */
public final class KingdomKeepBuilder {

    /**
     * Offsets run from -6 to 6, giving 13 blocks per side and 169 columns.
     */
    private static final int HALF_SIZE = 6;
    /**
     * Walls occupy floor + 1 to floor + 8, the roof sits at floor + 9 and the crenellations at
     * floor + 10.
     */
    private static final int WALL_HEIGHT = 8;
    private static final int MAX_HEIGHT_VARIATION = 3;

    private KingdomKeepBuilder() {}

    public static void buildKeep(ServerLevel level, Kingdom kingdom) {
        BlockPos candidate = KingdomBuildLocationFinder.findKeepLocation(level, kingdom);

        if (candidate == null) {
            ModMain.LOGGER.warn("[Civilization Expansion] Could not find a keep location for {}", kingdom.getName());
            return;
        }

        int minHeight = Integer.MAX_VALUE;
        int maxHeight = Integer.MIN_VALUE;

        // Finds the lowest and highest ground block over all 169 footprint columns.
        for (int x = -HALF_SIZE; x <= HALF_SIZE; x++) {
            for (int z = -HALF_SIZE; z <= HALF_SIZE; z++) {
                int terrainY = getGroundY(level, candidate.getX() + x, candidate.getZ() + z);
                minHeight = Math.min(minHeight, terrainY);
                maxHeight = Math.max(maxHeight, terrainY);
            }
        }

        // Example: ground from 64 to 67 differs by 3 and is accepted, while ground from 64 to 68
        // is rejected with nothing placed and no position stored.
        if (maxHeight - minHeight > MAX_HEIGHT_VARIATION) {
            ModMain.LOGGER.warn("[Civilization Expansion] Keep location for {} was too steep.", kingdom.getName());
            return;
        }

        // One above the highest ground keeps the floor above every column; with ground from 64 to
        // 67 the floor is at 68.
        int baseY = maxHeight + 1;
        BlockPos baseCenter = new BlockPos(candidate.getX(), baseY, candidate.getZ());
        // The position is the center of the floor, which KingdomRoadBuilder later uses as the
        // start of every road.
        kingdom.setKeepPosition(baseCenter);

        buildFoundation(level, baseCenter);
        buildFloor(level, baseCenter);
        buildWalls(level, baseCenter);
        buildRoof(level, baseCenter);
        buildDoor(level, baseCenter);

        ModMain.LOGGER.info("[Civilization Expansion] Keep built for {} at {}", kingdom.getName(), baseCenter.toShortString());
    }

    private static void buildFoundation(ServerLevel level, BlockPos center) {
        for (int x = -HALF_SIZE; x <= HALF_SIZE; x++) {
            for (int z = -HALF_SIZE; z <= HALF_SIZE; z++) {
                int worldX = center.getX() + x;
                int worldZ = center.getZ() + z;
                int terrainY = getGroundY(level, worldX, worldZ);

                // Starts at the ground block itself and replaces it, so a column at the highest
                // ground gets one block and a column at 64 under a floor at 68 gets four.
                for (int y = terrainY; y < center.getY(); y++) {
                    // UPDATE_ALL updates neighbours and sends the change to clients.
                    level.setBlock(new BlockPos(worldX, y, worldZ), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    private static void buildFloor(ServerLevel level, BlockPos center) {
        for (int x = -HALF_SIZE; x <= HALF_SIZE; x++) {
            for (int z = -HALF_SIZE; z <= HALF_SIZE; z++) {
                level.setBlock(center.offset(x, 0, z), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    private static void buildWalls(ServerLevel level, BlockPos center) {
        // The four perimeter lines meet at the corners, so each corner block is set twice per
        // layer with the same state.
        for (int y = 1; y <= WALL_HEIGHT; y++) {
            for (int x = -HALF_SIZE; x <= HALF_SIZE; x++) {
                level.setBlock(center.offset(x, y, -HALF_SIZE), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(center.offset(x, y, HALF_SIZE), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
            }

            for (int z = -HALF_SIZE; z <= HALF_SIZE; z++) {
                level.setBlock(center.offset(-HALF_SIZE, y, z), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(center.offset(HALF_SIZE, y, z), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    private static void buildRoof(ServerLevel level, BlockPos center) {
        // The roof is one layer above the top wall layer and covers the whole 13 by 13 footprint.
        int roofY = WALL_HEIGHT + 1;

        for (int x = -HALF_SIZE; x <= HALF_SIZE; x++) {
            for (int z = -HALF_SIZE; z <= HALF_SIZE; z++) {
                level.setBlock(center.offset(x, roofY, z), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        // Stepping by 2 from -6 reaches -6, -4, up to 6, so each side gets 7 posts including both
        // corners, which both loops set.
        for (int x = -HALF_SIZE; x <= HALF_SIZE; x += 2) {
            level.setBlock(center.offset(x, roofY + 1, -HALF_SIZE), Blocks.STONE_BRICK_WALL.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(center.offset(x, roofY + 1, HALF_SIZE), Blocks.STONE_BRICK_WALL.defaultBlockState(), Block.UPDATE_ALL);
        }

        for (int z = -HALF_SIZE; z <= HALF_SIZE; z += 2) {
            level.setBlock(center.offset(-HALF_SIZE, roofY + 1, z), Blocks.STONE_BRICK_WALL.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(center.offset(HALF_SIZE, roofY + 1, z), Blocks.STONE_BRICK_WALL.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static void buildDoor(ServerLevel level, BlockPos center) {
        // Clears an opening 2 wide (x 0 and 1) and 3 high in the +Z wall; the wall layers above it
        // at 4 to 8 stay in place.
        for (int y = 1; y <= 3; y++) {
            level.setBlock(center.offset(0, y, HALF_SIZE), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(center.offset(1, y, HALF_SIZE), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static int getGroundY(ServerLevel level, int x, int z) {
        // Minus one turns the first free height into the top solid block, the same ground rule the
        // boundary and road code use.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
    }
}
