/*
 * Moves a saved road route forward by one segment per call. It resolves the surface under the
 * route's next column, treats a column that already holds the road block as done, refuses
 * protected or unlisted ground, and otherwise places the block and advances the route. Each
 * outcome is returned as a BuildResult and also reflected in the route's status, so a caller can
 * loop until it sees BLOCKED or COMPLETED.
 */
package kingdom.road;

import kingdom.config.KingdomRoadConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Small, surface-only road placement helper. It only replaces the resolved
 * surface block with the configured road block.
 */
public final class KingdomRoadBuilder {
    private KingdomRoadBuilder() { }

    /**
     * PLACED and ALREADY_ROAD mean the route moved on by one segment. COMPLETED means the route
     * finished or had no segments left. BLOCKED means the route was not advanced, including when
     * level or route is null, where the status is left untouched.
     */
    public enum BuildResult {
        PLACED,
        ALREADY_ROAD,
        COMPLETED,
        BLOCKED
    }

    public static BuildResult buildNextSegment(ServerLevel level, KingdomRoadRoute route, long gameTime) {
        if (level == null || route == null) {
            return BuildResult.BLOCKED;
        }

        BlockPos segment = route.getNextSegment();
        // A null next segment means the route has nothing left, so it is marked completed here
        // rather than by advance.
        if (segment == null) {
            route.setStatus(KingdomRoadStatus.COMPLETED, gameTime, "Every saved road segment was completed.");
            return BuildResult.COMPLETED;
        }

        BlockPos surface = KingdomRoadPlanner.resolveSurface(level, segment.getX(), segment.getZ());
        BlockState current = level.getBlockState(surface);
        BlockState road = getRoadState();
        // Only the block is compared, not the full state, so any existing road block counts as
        // done and is never rewritten.
        if (current.is(road.getBlock())) {
            route.advance(gameTime);
            // The status is read again because advance may have finished the route on its last
            // segment.
            return route.getStatus() == KingdomRoadStatus.COMPLETED ? BuildResult.COMPLETED : BuildResult.ALREADY_ROAD;
        }

        if (!canReplace(level, surface, current)) {
            route.setStatus(KingdomRoadStatus.BLOCKED, gameTime,
                    "Road building stopped at " + surface.toShortString() + " because the surface is protected or unsuitable.");
            return BuildResult.BLOCKED;
        }

        // UPDATE_ALL updates neighbours and sends the change to clients. A false return keeps the
        // route from skipping a segment that was never placed.
        boolean placed = level.setBlock(surface, road, Block.UPDATE_ALL);
        if (!placed) {
            route.setStatus(KingdomRoadStatus.BLOCKED, gameTime, "Minecraft rejected road placement at " + surface.toShortString() + '.');
            return BuildResult.BLOCKED;
        }
        route.advance(gameTime);
        return route.getStatus() == KingdomRoadStatus.COMPLETED ? BuildResult.COMPLETED : BuildResult.PLACED;
    }

    private static BlockState getRoadState() {
        // The config is read on every call, so changing it affects the next segment of a route
        // already under way.
        return KingdomRoadConfig.USE_COBBLESTONE_ROADS.get()
                ? Blocks.COBBLESTONE.defaultBlockState()
                : Blocks.DIRT_PATH.defaultBlockState();
    }

    /**
     * Block entities, any fluid (waterlogged blocks included) and blocks with a negative destroy
     * speed, which is how unbreakable blocks report, are refused before the list of natural ground
     * blocks is checked.
     */
    private static boolean canReplace(ServerLevel level, BlockPos position, BlockState current) {
        if (level.getBlockEntity(position) != null || !current.getFluidState().isEmpty()) {
            return false;
        }
        if (current.getDestroySpeed(level, position) < 0.0F) {
            return false;
        }
        return current.is(Blocks.GRASS_BLOCK) || current.is(Blocks.DIRT) || current.is(Blocks.COARSE_DIRT)
                || current.is(Blocks.PODZOL) || current.is(Blocks.MYCELIUM) || current.is(Blocks.ROOTED_DIRT)
                || current.is(Blocks.MUD) || current.is(Blocks.SAND) || current.is(Blocks.RED_SAND)
                || current.is(Blocks.GRAVEL) || current.is(Blocks.STONE) || current.is(Blocks.DIRT_PATH);
    }
}
