/*
 * Surrounds a kingdom with stone-brick walls and corner towers in a server level. buildWalls takes
 * a rectangular boundary from KingdomBoundaryFinder, runs a wall along each of its four edges,
 * then puts a tower on each corner. Each wall is built column by column, leaving a gate gap in
 * line with the kingdom center and keeping neighbouring bases within one block of each other.
 * Ground height comes from the heightmap that ignores leaves, and towers are built after the
 * walls, so tower blocks replace wall blocks at shared positions.
 */
package kingdom.world;

import kingdom.ModMain;
import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

public final class KingdomWallBuilder {

    public static final int WALL_RADIUS = 32;

    /**
     * Solid brick layers per wall column, counted from the column's base; a wall cap block goes
     * one layer above them.
     */
    private static final int WALL_HEIGHT = 5;

    /**
     * Columns within this distance of the center coordinate are skipped, so each gate is 2 * 2 + 1
     * = 5 blocks wide.
     */
    private static final int GATE_HALF_WIDTH = 2;

    /**
     * Towers have a 5 by 5 footprint and an 8-layer hollow body above their base.
     */
    private static final int TOWER_RADIUS = 2;
    private static final int TOWER_HEIGHT = 8;

    private KingdomWallBuilder() {}

    public static void buildWalls(ServerLevel level, Kingdom kingdom) {
        KingdomBoundaryFinder.Boundary boundary = KingdomBoundaryFinder.findBoundary(level, kingdom);
        int minX = boundary.minX();
        int maxX = boundary.maxX();
        int minZ = boundary.minZ();
        int maxZ = boundary.maxZ();

        BlockPos center = kingdom.getCenter();
        // The edges at minZ and maxZ take their gate from the center's x, and the other two from
        // its z; a gap only appears if that coordinate lies inside the edge's range.
        buildHorizontalWall(level, minX, maxX, minZ, center.getX());
        buildHorizontalWall(level, minX, maxX, maxZ, center.getX());
        buildVerticalWall(level, minZ, maxZ, minX, center.getZ());
        buildVerticalWall(level, minZ, maxZ, maxX, center.getZ());

        buildTower(level, minX, minZ);
        buildTower(level, maxX, minZ);
        buildTower(level, minX, maxZ);
        buildTower(level, maxX, maxZ);

        ModMain.LOGGER.info("[Civilization Expansion] Smoothed walls built for {}", kingdom.getName());
    }

    private static void buildHorizontalWall(ServerLevel level, int minX, int maxX, int z, int gateCenterX) {
        // MIN_VALUE means no column has been built yet, so the first column sits on its own
        // terrain; after a gate gap, smoothing carries on from the column before the gap.
        int previousWallY = Integer.MIN_VALUE;

        for (int x = minX; x <= maxX; x++) {
            // Leave a gap for the gate around the kingdom center
            if (Math.abs(x - gateCenterX) <= GATE_HALF_WIDTH) {
                continue;
            }

            // The base is the first block above the ground.
            int terrainY = getGroundY(level, x, z) + 1;
            // For example, a previous base of 64 and terrain of 67 give 65, and the wall climbs
            // one block per column after that.
            int wallY = smoothHeight(previousWallY, terrainY);
            buildWallColumn(level, x, wallY, z);
            previousWallY = wallY;
        }
    }

    private static void buildVerticalWall(ServerLevel level, int minZ, int maxZ, int x, int gateCenterZ) {
        int previousWallY = Integer.MIN_VALUE;

        for (int z = minZ; z <= maxZ; z++) {
            // Leave a gap for the gate around the kingdom center
            if (Math.abs(z - gateCenterZ) <= GATE_HALF_WIDTH) {
                continue;
            }

            int terrainY = getGroundY(level, x, z) + 1;
            int wallY = smoothHeight(previousWallY, terrainY);
            buildWallColumn(level, x, wallY, z);
            previousWallY = wallY;
        }
    }

    // Limits the wall height change between neighbouring columns to one block
    private static int smoothHeight(int previousY, int terrainY) {
        if (previousY == Integer.MIN_VALUE) {
            return terrainY;
        }

        if (terrainY > previousY + 1) {
            return previousY + 1;
        }

        if (terrainY < previousY - 1) {
            return previousY - 1;
        }

        return terrainY;
    }

    private static void buildWallColumn(ServerLevel level, int x, int wallBaseY, int z) {
        int terrainY = getGroundY(level, x, z);

        // If smoothing lifted the base above the ground, the space between is filled with bricks;
        // if it lowered the base, the column is set into the ground and replaces the blocks there.
        if (terrainY < wallBaseY) {
            for (int y = terrainY + 1; y < wallBaseY; y++) {
                level.setBlock(new BlockPos(x, y, z), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        for (int y = 0; y < WALL_HEIGHT; y++) {
            level.setBlock(new BlockPos(x, wallBaseY + y, z), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
        }

        level.setBlock(new BlockPos(x, wallBaseY + WALL_HEIGHT, z), Blocks.STONE_BRICK_WALL.defaultBlockState(), Block.UPDATE_ALL);
    }

    private static void buildTower(ServerLevel level, int centerX, int centerZ) {
        int r = TOWER_RADIUS;
        int h = TOWER_HEIGHT;

        int highestGround = Integer.MIN_VALUE;

        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                int ground = getGroundY(level, centerX + x, centerZ + z);
                highestGround = Math.max(highestGround, ground);
            }
        }

        // The base is one block above the highest ground in the footprint, so the tower stands
        // level; ground from 63 to 66 gives a base of 67.
        int baseY = highestGround + 1;

        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                int worldX = centerX + x;
                int worldZ = centerZ + z;
                int terrainY = getGroundY(level, worldX, worldZ);

                // Each footprint column is filled from its ground up to and including baseY,
                // making a solid plinth.
                for (int y = terrainY + 1; y <= baseY; y++) {
                    level.setBlock(new BlockPos(worldX, y, worldZ), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }

        for (int y = 1; y <= h; y++) {
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    // Only the outer ring is placed, leaving a 3 by 3 hollow inside.
                    boolean edge = Math.abs(x) == r || Math.abs(z) == r;
                    if (edge) {
                        level.setBlock(new BlockPos(centerX + x, baseY + y, centerZ + z), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // A full roof layer caps the tower at baseY + 9.
                level.setBlock(new BlockPos(centerX + x, baseY + h + 1, centerZ + z), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        int battlementY = baseY + h + 2;

        // Battlements sit at offsets -2, 0 and 2 along each side, so the corner posts are set
        // twice.
        for (int x = -r; x <= r; x += 2) {
            level.setBlock(new BlockPos(centerX + x, battlementY, centerZ - r), Blocks.STONE_BRICK_WALL.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(new BlockPos(centerX + x, battlementY, centerZ + r), Blocks.STONE_BRICK_WALL.defaultBlockState(), Block.UPDATE_ALL);
        }
        for (int z = -r; z <= r; z += 2) {
            level.setBlock(new BlockPos(centerX - r, battlementY, centerZ + z), Blocks.STONE_BRICK_WALL.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(new BlockPos(centerX + r, battlementY, centerZ + z), Blocks.STONE_BRICK_WALL.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static int getGroundY(ServerLevel level, int x, int z) {
        // The heightmap gives the first free Y above the column, so subtracting one gives the top
        // solid block.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
    }
}
