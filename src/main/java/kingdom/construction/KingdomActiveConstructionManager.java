/*
 * Drives block-by-block structure construction for a kingdom. workCycle first passes a series of
 * gates: config, level, project state and work timing. It then resolves a base position, counts
 * builders through KingdomBuilderCoordinator, and calls KingdomStructureBuilder.buildNext up to a
 * per-cycle budget. When a project completes, the structure is recorded on the kingdom and the
 * next queued project is started. resetBlocked and skipBlocked are manual recovery paths for a
 * BLOCKED project.
 */
package kingdom.construction;

import kingdom.ModMain;
import kingdom.config.KingdomActiveConstructionConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.world.KingdomBuildingType;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class KingdomActiveConstructionManager {

    private KingdomActiveConstructionManager() {
    }

    /**
     * Every skipped case returns an empty report, so a caller cannot tell "disabled" from "nothing
     * to do". force only bypasses the project's work timer.
     */
    public static WorkReport workCycle(MinecraftServer server, Kingdom kingdom, boolean force) {
        if (server == null || kingdom == null || !KingdomActiveConstructionConfig.ENABLE_ACTIVE_CONSTRUCTION.get()) {
            return WorkReport.empty();
        }

        // Game time is taken from the kingdom's own dimension, so that level's clock drives
        // scheduling here.
        ServerLevel level = server.getLevel(kingdom.getDimension());

        if (level == null) {
            return WorkReport.empty();
        }

        long gameTime = level.getGameTime();
        KingdomConstructionProject project = kingdom.getActiveConstructionProject();

        // When no project is active, the next queued one is started right here, so a cycle can
        // both begin a project and work on it.
        if (project == null) {
            project = kingdom.startNextConstructionProject(gameTime);
        }

        // A ROADS project, even when active, gets no block placement from this method.
        if (project == null
                || project.getStatus() != KingdomConstructionStatus.ACTIVE
                || project.getType() == KingdomConstructionProjectType.ROADS) {
            return WorkReport.empty();
        }

        if (!force && !project.isConstructionWorkDue(gameTime)) {
            return WorkReport.empty();
        }

        KingdomStructureBlueprint blueprint = KingdomStructureLibrary.get(project.getType());

        // A type without a blueprint is marked BLOCKED and the data is saved. The report comes
        // back with blocked set to true.
        if (blueprint == null) {
            project.setStatus(
                    KingdomConstructionStatus.BLOCKED,
                    gameTime,
                    "No Step 3C structure blueprint exists for " + project.getType().name() + "."
            );
            KingdomManager.markDirty(server);
            return new WorkReport(0, 0, 0, true, false);
        }

        // This is checked after the blueprint test, so a missing blueprint still blocks a project
        // while placement is turned off.
        if (!KingdomActiveConstructionConfig.ENABLE_STRUCTURE_BLOCK_PLACEMENT.get()) {
            return WorkReport.empty();
        }

        // When no base can be resolved, no work time is scheduled, so the project stays due for
        // the next cycle.
        BlockPos base = KingdomStructureBuilder.resolveBase(level, project, blueprint, gameTime);

        if (base == null) {
            return WorkReport.empty();
        }

        KingdomBuilderCoordinator.BuilderSnapshot builders = KingdomBuilderCoordinator.coordinate(
                level,
                kingdom,
                base
        );

        // The next work time is set before the builder checks. A cycle that stops for lack of
        // builders therefore still waits a full WORK_INTERVAL_TICKS before it tries again.
        project.scheduleConstructionWork(
                gameTime + KingdomActiveConstructionConfig.WORK_INTERVAL_TICKS.get()
        );

        // Both builder requirements return zero processed blocks but keep the counts, so the work
        // command can show why nothing happened.
        if (KingdomActiveConstructionConfig.REQUIRE_BUILDER_CITIZEN.get()
                && builders.assignedBuilders() <= 0) {
            KingdomManager.markDirty(server);
            return new WorkReport(0, builders.assignedBuilders(), builders.loadedBuilders(), false, false);
        }

        if (KingdomActiveConstructionConfig.REQUIRE_LOADED_BUILDER.get()
                && builders.loadedBuilders() <= 0) {
            KingdomManager.markDirty(server);
            return new WorkReport(0, builders.assignedBuilders(), builders.loadedBuilders(), false, false);
        }

        // Example: a base of 2 plus 3 per builder with 4 effective builders gives 14, which a
        // maximum of 10 caps to 10. The Math.max below then grants at least one attempt, even with
        // zero builders or zero config values.
        int allowedPlacements = Math.min(
                KingdomActiveConstructionConfig.MAX_BLOCKS_PER_CYCLE.get(),
                KingdomActiveConstructionConfig.BASE_BLOCKS_PER_CYCLE.get()
                        + builders.effectiveBuilders() * KingdomActiveConstructionConfig.BLOCKS_PER_BUILDER.get()
        );

        allowedPlacements = Math.max(1, allowedPlacements);

        int processed = 0;
        boolean blocked = false;
        boolean completed = false;

        for (int index = 0; index < allowedPlacements; index++) {
            KingdomStructureBuilder.BuildResult result = KingdomStructureBuilder.buildNext(
                    level,
                    project,
                    blueprint,
                    gameTime
            );

            // ALREADY_PRESENT counts as processed, so the report counts blueprint positions
            // advanced, not only blocks actually placed.
            if (result == KingdomStructureBuilder.BuildResult.PLACED
                    || result == KingdomStructureBuilder.BuildResult.ALREADY_PRESENT
                    || result == KingdomStructureBuilder.BuildResult.COMPLETED) {
                processed += 1;
            }

            // BLOCKED, WAITING and COMPLETED each end the cycle early. Any other result lets the
            // loop continue until the budget runs out.
            if (result == KingdomStructureBuilder.BuildResult.BLOCKED) {
                blocked = true;
                break;
            }

            if (result == KingdomStructureBuilder.BuildResult.WAITING) {
                break;
            }

            if (result == KingdomStructureBuilder.BuildResult.COMPLETED) {
                completed = true;
                break;
            }
        }

        // The project's status is read here instead of relying on the loop flag, so completion
        // recorded on the project by any result is handled.
        if (project.getStatus() == KingdomConstructionStatus.COMPLETED) {
            completed = true;
            applyCompletionMetadata(kingdom, project);
            // The returned project is not used here; it becomes the active project that later
            // cycles work on.
            kingdom.startNextConstructionProject(gameTime);

            if (KingdomActiveConstructionConfig.LOG_ACTIVE_CONSTRUCTION.get()) {
                ModMain.LOGGER.info(
                        "[Civilization Expansion] {} completed {} at {} with {} placed and {} skipped block(s).",
                        kingdom.getName(),
                        project.getType().name(),
                        project.getResolvedBase(),
                        project.getPlacedBlockCount(),
                        project.getSkippedBlockCount()
                );
            }
        }

        KingdomManager.markDirty(server);
        return new WorkReport(processed, builders.assignedBuilders(), builders.loadedBuilders(), blocked, completed);
    }

    /**
     * The reset is stamped with overworld game time, not the game time of the kingdom's dimension.
     */
    public static boolean resetBlocked(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return false;
        }

        KingdomConstructionProject project = findCurrentProject(kingdom);

        if (project == null || project.getStatus() != KingdomConstructionStatus.BLOCKED) {
            return false;
        }

        project.resetBlockedState(server.overworld().getGameTime());
        KingdomManager.markDirty(server);
        return true;
    }

    public static boolean skipBlocked(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return false;
        }

        KingdomConstructionProject project = findCurrentProject(kingdom);

        if (project == null || project.getStatus() != KingdomConstructionStatus.BLOCKED) {
            return false;
        }

        KingdomStructureBlueprint blueprint = KingdomStructureLibrary.get(project.getType());

        if (blueprint == null) {
            return false;
        }

        long gameTime = server.overworld().getGameTime();
        // Advances past the current blueprint position, using the block count to detect the end.
        // If that was the last position, the project completes and the next one is started below.
        project.skipCurrentPlacement(blueprint.getBlockCount(), gameTime);

        if (project.getStatus() == KingdomConstructionStatus.COMPLETED) {
            applyCompletionMetadata(kingdom, project);
            kingdom.startNextConstructionProject(gameTime);
        }

        KingdomManager.markDirty(server);
        return true;
    }

    /**
     * The recorded position prefers the resolved base and falls back to the planned target. KEEP
     * stores the position, while WALLS and ROADS only set flags.
     */
    public static void applyCompletionMetadata(Kingdom kingdom, KingdomConstructionProject project) {
        if (kingdom == null || project == null) {
            return;
        }

        BlockPos position = project.getResolvedBase() == null ? project.getTarget() : project.getResolvedBase();

        switch (project.getType()) {
            case KEEP -> {
                kingdom.setKeepBuilt(true);
                kingdom.setKeepPosition(position);
            }

            case WALLS -> kingdom.setWallsBuilt(true);

            case ROADS -> kingdom.setRoadsBuilt(true);

            default -> registerDynamicBuilding(kingdom, project.getType(), position);
        }
    }

    /**
     * A project type is recorded only when KingdomBuildingType has a constant with exactly the
     * same name. Otherwise valueOf throws and nothing is added.
     */
    private static void registerDynamicBuilding(
            Kingdom kingdom,
            KingdomConstructionProjectType projectType,
            BlockPos position
    ) {
        try {
            KingdomBuildingType buildingType = KingdomBuildingType.valueOf(projectType.name());
            kingdom.addBuilding(buildingType, position);
        } catch (IllegalArgumentException ignored) {
            // Project types without a matching building type are not registered.
        }
    }

    /**
     * Returns the active project first, then the first BLOCKED project in list order, which is the
     * same choice the status command makes.
     */
    private static KingdomConstructionProject findCurrentProject(Kingdom kingdom) {
        KingdomConstructionProject active = kingdom.getActiveConstructionProject();

        if (active != null) {
            return active;
        }

        for (KingdomConstructionProject project : kingdom.getConstructionProjects()) {
            if (project != null && project.getStatus() == KingdomConstructionStatus.BLOCKED) {
                return project;
            }
        }

        return null;
    }

    /**
     * Holds the counts and flags for one cycle. The builder counts stay at zero for any return
     * made before builders were counted.
     */
    public record WorkReport(
            int processedBlocks,
            int assignedBuilders,
            int loadedBuilders,
            boolean blocked,
            boolean completed
    ) {
        public static WorkReport empty() {
            return new WorkReport(0, 0, 0, false, false);
        }
    }
}
