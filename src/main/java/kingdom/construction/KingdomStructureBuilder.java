/*
 * Places a project's blueprint into the world one position per buildNext call. The first call
 * fixes the base from the surface height at the target column and saves it, with the blueprint id,
 * in the project. Each call then handles the block at the project's cursor: it advances past
 * matches and successful placements, waits on unloaded or out-of-height positions, and counts
 * refusals toward the configured blocked limit.
 */
package kingdom.construction;

import kingdom.config.KingdomActiveConstructionConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Physical server-side placement for kingdom structures.
 */
public final class KingdomStructureBuilder {
    private KingdomStructureBuilder() {
    }

    /**
     * PLACED and ALREADY_PRESENT mean the cursor advanced; WAITING means retry later; BLOCKED
     * means the project was marked blocked or the inputs were null; COMPLETED means the cursor
     * reached the end.
     */
    public enum BuildResult {
        PLACED,
        ALREADY_PRESENT,
        WAITING,
        BLOCKED,
        COMPLETED
    }

    /**
     * Reuses a saved base so the structure never moves between calls. Otherwise the heightmap
     * gives the Y just above the highest motion-blocking non-leaf block, and subtracting 1 lands
     * on that block itself; for example, a top block at y 64 yields a base at y 64.
     */
    public static BlockPos resolveBase(ServerLevel level,
                                       KingdomConstructionProject project,
                                       KingdomStructureBlueprint blueprint,
                                       long gameTime) {
        if (level == null || project == null || blueprint == null) {
            return null;
        }

        if (project.getResolvedBase() != null) {
            return project.getResolvedBase();
        }

        BlockPos target = project.getTarget();
        int surfaceY = level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                target.getX(),
                target.getZ()
        ) - 1;
        BlockPos base = new BlockPos(target.getX(), surfaceY, target.getZ());
        project.prepareStructure(base, blueprint.getId(), gameTime);
        return base;
    }

    public static BuildResult buildNext(ServerLevel level,
                                        KingdomConstructionProject project,
                                        KingdomStructureBlueprint blueprint,
                                        long gameTime) {
        if (level == null || project == null || blueprint == null) {
            return BuildResult.BLOCKED;
        }

        int index = project.getNextPlacementIndex();

        // Checked before resolving a base, so a finished project does not trigger a height lookup.
        if (index >= blueprint.getBlockCount()) {
            project.setProgress(100, gameTime);
            return BuildResult.COMPLETED;
        }

        BlockPos base = resolveBase(level, project, blueprint, gameTime);

        if (base == null) {
            return BuildResult.WAITING;
        }

        KingdomStructureBlock blueprintBlock = blueprint.getBlock(index);

        if (blueprintBlock == null) {
            project.setProgress(100, gameTime);
            return BuildResult.COMPLETED;
        }

        BlockPos position = base.offset(blueprintBlock.offset());

        // Unloaded chunks and positions outside the build height are retried later without
        // counting a blocked attempt.
        if (level.isOutsideBuildHeight(position) || !level.hasChunkAt(position)) {
            return BuildResult.WAITING;
        }

        BlockState existing = level.getBlockState(position);
        BlockState desired = blueprintBlock.state();

        // A position that already matches advances the cursor without counting a placement, which
        // also lets a partly built structure resume.
        if (existing.equals(desired)) {
            project.recordProcessedPlacement(blueprint.getBlockCount(), false, gameTime);
            return project.getStatus() == KingdomConstructionStatus.COMPLETED
                    ? BuildResult.COMPLETED
                    : BuildResult.ALREADY_PRESENT;
        }

        // Each refusal counts toward MAX_BLOCKED_ATTEMPTS; below the limit the result is WAITING,
        // and at the limit the project becomes BLOCKED.
        if (!canReplace(level, position, existing, blueprintBlock.foundation())) {
            boolean blocked = project.recordBlockedAttempt(
                    KingdomActiveConstructionConfig.MAX_BLOCKED_ATTEMPTS.get(),
                    gameTime,
                    "Protected or unsuitable block at " + position.toShortString()
                            + ". Use /kingdombuild skipblocked only after inspecting the site."
            );
            return blocked ? BuildResult.BLOCKED : BuildResult.WAITING;
        }

        // UPDATE_ALL notifies neighbours and clients of the change.
        boolean placed = level.setBlock(position, desired, Block.UPDATE_ALL);

        // A rejected placement counts toward the same blocked limit as a protected block.
        if (!placed) {
            boolean blocked = project.recordBlockedAttempt(
                    KingdomActiveConstructionConfig.MAX_BLOCKED_ATTEMPTS.get(),
                    gameTime,
                    "Minecraft rejected structure placement at " + position.toShortString() + "."
            );
            return blocked ? BuildResult.BLOCKED : BuildResult.WAITING;
        }

        project.recordProcessedPlacement(blueprint.getBlockCount(), true, gameTime);
        return project.getStatus() == KingdomConstructionStatus.COMPLETED
                ? BuildResult.COMPLETED
                : BuildResult.PLACED;
    }

    /**
     * Block entities, fluids (waterlogged blocks included) and unbreakable blocks with a negative
     * destroy speed are never replaced. Air and replaceable blocks are always accepted. Other
     * blocks are accepted only at foundation positions, and only when they are among the listed
     * natural ground blocks.
     */
    private static boolean canReplace(ServerLevel level,
                                      BlockPos position,
                                      BlockState state,
                                      boolean foundation) {
        if (level.getBlockEntity(position) != null
                || !state.getFluidState().isEmpty()
                || state.getDestroySpeed(level, position) < 0.0F) {
            return false;
        }

        if (state.isAir() || state.canBeReplaced()) {
            return true;
        }

        if (!foundation) {
            return false;
        }

        return state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.DIRT)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.PODZOL)
                || state.is(Blocks.MYCELIUM)
                || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.MUD)
                || state.is(Blocks.SAND)
                || state.is(Blocks.RED_SAND)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.STONE)
                || state.is(Blocks.DEEPSLATE);
    }
}
