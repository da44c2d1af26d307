/*
 * Applies construction changes to a kingdom on the server side, stamping each change with the
 * overworld's current game time. It then calls KingdomManager.markDirty so the changed state is
 * saved. plan asks KingdomConstructionPlanner for a type, target and priority, then applies the
 * config limits on open projects and on unique types. plan always reschedules the kingdom's next
 * planning time when given a server and kingdom. The remaining methods back the administrator
 * commands; they return null or 0 when nothing changed. Several of them call
 * startNextConstructionProject afterwards, so a queued project can take over once the current one
 * stops.
 */
package kingdom.construction;

import kingdom.ModMain;
import kingdom.config.KingdomConstructionConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;

/**
 * Server-side entry point for planning and mutating settlement construction.
 */
public final class KingdomConstructionManager {
    /**
     * Only static members are used, so instances are never created.
     */
    private KingdomConstructionManager() {
    }

    /**
     * When planning is disabled, this only pushes the next planning time forward and saves,
     * without recording a planning cycle. When enabled, it adds at most one project while the open
     * count is below the limit. It then records the cycle and optionally auto-starts, whether or
     * not a project was added.
     */
    public static KingdomConstructionProject plan(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return null;
        }

        // The next planning time is now plus the interval, e.g. game time 24000 with a 1200-tick
        // interval schedules 25200.
        long gameTime = server.overworld().getGameTime();
        int interval = KingdomConstructionConfig.PLANNING_INTERVAL_TICKS.get();
        if (!KingdomConstructionConfig.ENABLE_CONSTRUCTION_PLANNING.get()) {
            kingdom.scheduleConstructionPlanning(gameTime + interval);
            KingdomManager.markDirty(server);
            return null;
        }

        int maximumOpen = KingdomConstructionConfig.MAX_OPEN_PROJECTS_PER_KINGDOM.get();
        KingdomConstructionProject plannedProject = null;
        if (kingdom.getOpenConstructionProjectCount() < maximumOpen) {
            KingdomConstructionProjectType type = KingdomConstructionPlanner.selectProjectType(kingdom);
            // Repeatable types may have several open copies. A non-repeatable type is skipped
            // while an unfinished one exists, so the cycle passes without adding anything.
            if (type != null && (type.isRepeatable() || !kingdom.hasUnfinishedConstructionProject(type))) {
                plannedProject = KingdomConstructionProject.create(
                        type,
                        KingdomConstructionPlanner.suggestTarget(kingdom, type),
                        KingdomConstructionPlanner.calculatePriority(kingdom, type),
                        gameTime,
                        "Automatically planned from kingdom AI priority "
                                + kingdom.getAiPriority().name()
                                + " and reaction " + kingdom.getCurrentReaction().type().name() + "."
                );
                // The kingdom can still refuse the project; in that case it is treated as not
                // planned, but the cycle below is still recorded.
                if (!kingdom.addConstructionProject(plannedProject)) {
                    plannedProject = null;
                }
            }
        }

        kingdom.recordConstructionPlanningCycle(gameTime + interval);
        // Auto-start may pick an older queued project rather than the one just added, depending on
        // how the kingdom orders its queue.
        if (KingdomConstructionConfig.AUTO_START_PROJECTS.get()) {
            kingdom.startNextConstructionProject(gameTime);
        }
        KingdomManager.markDirty(server);

        // A log line is written only when a project was actually added.
        if (plannedProject != null && KingdomConstructionConfig.LOG_PROJECT_CHANGES.get()) {
            ModMain.LOGGER.info(
                    "[Civilization Expansion] {} planned {} at {}.",
                    kingdom.getName(),
                    plannedProject.getType().name(),
                    plannedProject.getTarget()
            );
        }
        return plannedProject;
    }

    /**
     * Runs plan for every kingdom and counts the non-null results. Kingdoms that got nothing,
     * because of the limit, a duplicate unique type or disabled planning, still have their
     * planning time rescheduled.
     */
    public static int planAll(MinecraftServer server) {
        if (server == null) {
            return 0;
        }

        int planned = 0;
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            if (plan(server, kingdom) != null) {
                planned++;
            }
        }
        return planned;
    }

    /**
     * Checks uniqueness before capacity, uses the type's default priority instead of
     * calculatePriority, and leaves the planning cycle and schedule untouched. State is marked
     * dirty only if the project was added.
     */
    public static KingdomConstructionProject queueManual(MinecraftServer server, Kingdom kingdom, KingdomConstructionProjectType type) {
        if (server == null || kingdom == null || type == null) {
            return null;
        }
        if (!type.isRepeatable() && kingdom.hasUnfinishedConstructionProject(type)) {
            return null;
        }
        if (kingdom.getOpenConstructionProjectCount() >= KingdomConstructionConfig.MAX_OPEN_PROJECTS_PER_KINGDOM.get()) {
            return null;
        }

        long gameTime = server.overworld().getGameTime();
        KingdomConstructionProject project = KingdomConstructionProject.create(
                type,
                KingdomConstructionPlanner.suggestTarget(kingdom, type),
                type.getDefaultPriority(),
                gameTime,
                "Manually queued by an administrator."
        );
        if (!kingdom.addConstructionProject(project)) {
            return null;
        }
        if (KingdomConstructionConfig.AUTO_START_PROJECTS.get()) {
            kingdom.startNextConstructionProject(gameTime);
        }
        KingdomManager.markDirty(server);
        return project;
    }

    /**
     * Saves only when a project was actually started.
     */
    public static KingdomConstructionProject startNext(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return null;
        }
        KingdomConstructionProject started = kingdom.startNextConstructionProject(server.overworld().getGameTime());
        if (started != null) {
            KingdomManager.markDirty(server);
        }
        return started;
    }

    /**
     * The kingdom is null-checked before use. The active project is switched to PAUSED, and no
     * other project is started to replace it.
     */
    public static KingdomConstructionProject pauseActive(MinecraftServer server, Kingdom kingdom) {
        KingdomConstructionProject active = kingdom == null ? null : kingdom.getActiveConstructionProject();
        if (server == null || active == null) {
            return null;
        }
        active.setStatus(KingdomConstructionStatus.PAUSED, server.overworld().getGameTime(), "Paused by an administrator.");
        KingdomManager.markDirty(server);
        return active;
    }

    /**
     * Refuses while any project is active, so a resume cannot create a second active project.
     * Otherwise it reactivates the first PAUSED project in list order.
     */
    public static KingdomConstructionProject resumePaused(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null || kingdom.getActiveConstructionProject() != null) {
            return null;
        }

        for (KingdomConstructionProject project : kingdom.getConstructionProjects()) {
            if (project.getStatus() == KingdomConstructionStatus.PAUSED) {
                project.setStatus(KingdomConstructionStatus.ACTIVE, server.overworld().getGameTime(), "Resumed by an administrator.");
                KingdomManager.markDirty(server);
                return project;
            }
        }
        return null;
    }

    /**
     * Targets the active project first, falling back to the next queued one. After cancelling, it
     * starts the next project so the queue keeps moving.
     */
    public static KingdomConstructionProject cancelCurrent(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return null;
        }

        KingdomConstructionProject target = kingdom.getActiveConstructionProject();
        if (target == null) {
            target = kingdom.getNextQueuedConstructionProject();
        }
        if (target == null) {
            return null;
        }

        target.setStatus(KingdomConstructionStatus.CANCELLED, server.overworld().getGameTime(), "Cancelled by an administrator.");
        kingdom.startNextConstructionProject(server.overworld().getGameTime());
        KingdomManager.markDirty(server);
        return target;
    }

    /**
     * Marks the active project complete.
     */
    public static KingdomConstructionProject completeActive(MinecraftServer server, Kingdom kingdom) {
        // Only an active project can be completed. Queued or paused projects return null.
        if (server == null || kingdom == null) {
            return null;
        }
        KingdomConstructionProject active = kingdom.getActiveConstructionProject();
        if (active == null) {
            return null;
        }

        long gameTime = server.overworld().getGameTime();
        active.setStatus(KingdomConstructionStatus.COMPLETED, gameTime, "Marked complete by an administrator.");
        // Completion metadata is applied after the status becomes COMPLETED and before the next
        // project starts, so it reflects the project just finished.
        KingdomActiveConstructionManager.applyCompletionMetadata(kingdom, active);
        kingdom.startNextConstructionProject(gameTime);
        KingdomManager.markDirty(server);
        return active;
    }

    /**
     * Returns how many finished projects were removed, saving only when that number is above zero.
     */
    public static int clearFinished(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return 0;
        }
        int removed = kingdom.clearFinishedConstructionProjects();
        if (removed > 0) {
            KingdomManager.markDirty(server);
        }
        return removed;
    }
}
