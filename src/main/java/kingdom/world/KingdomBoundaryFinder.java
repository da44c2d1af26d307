/*
 * Computes a box around a kingdom's center by scanning a 97 by 97 square of surface columns. The
 * box grows to cover every column whose top block is a dirt path, or which has one of five
 * building blocks in the five blocks from its surface upward. The box starts as the center point,
 * so it is never empty, and the result is then widened by a fixed margin on each side.
 */
package kingdom.world;

import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Estimates kingdom borders from physical village features near the center.
 */
public final class KingdomBoundaryFinder {

    /**
     * The scan covers center ± 48, which is 97 columns on each axis and 9409 heightmap lookups per
     * call.
     */
    private static final int SCAN_RADIUS = 48;
    private static final int PADDING = 8;

    private KingdomBoundaryFinder() {}

    public static Boundary findBoundary(ServerLevel level, Kingdom kingdom) {
        BlockPos center = kingdom.getCenter();

        int minX = center.getX();
        int maxX = center.getX();
        int minZ = center.getZ();
        int maxZ = center.getZ();

        for (int x = center.getX() - SCAN_RADIUS; x <= center.getX() + SCAN_RADIUS; x++) {
            for (int z = center.getZ() - SCAN_RADIUS; z <= center.getZ() + SCAN_RADIUS; z++) {
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // The heightmap gives the first free block above the surface, so y - 1 is the top
                // solid block of the column.
                BlockPos surface = new BlockPos(x, y - 1, z);

                if (level.getBlockState(surface).is(Blocks.DIRT_PATH) || hasVillageBlockNearby(level, surface)) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minZ = Math.min(minZ, z);
                    maxZ = Math.max(maxZ, z);
                }
            }
        }

        // Example: with no feature found the result is center ± 8 on both axes, and a path at x =
        // center + 30 makes maxX center + 38.
        return new Boundary(minX - PADDING, maxX + PADDING, minZ - PADDING, maxZ + PADDING);
    }

    private static boolean hasVillageBlockNearby(ServerLevel level, BlockPos pos) {
        // Checks the surface block and the four above it, y from 0 to 4 inclusive.
        for (int y = 0; y <= 4; y++) {
            BlockPos check = pos.above(y);
            if (level.getBlockState(check).is(Blocks.OAK_PLANKS)
                    || level.getBlockState(check).is(Blocks.COBBLESTONE)
                    || level.getBlockState(check).is(Blocks.OAK_LOG)
                    || level.getBlockState(check).is(Blocks.SPRUCE_PLANKS)
                    || level.getBlockState(check).is(Blocks.STONE_BRICKS)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Minimum and maximum block X and Z, with the padding already applied.
     */
    public record Boundary(int minX, int maxX, int minZ, int maxZ) {
    }
}
