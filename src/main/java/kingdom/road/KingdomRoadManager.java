/*
 * Drives each kingdom's road work. Planning adds missing routes and starts the next queued one. A
 * build cycle places up to a configured number of segments on the kingdom's active route.
 * Administrator actions pause, resume, cancel, requeue or remove routes. Each path that changes
 * routes marks kingdom data dirty through KingdomManager so it is saved, and several paths
 * recompute the kingdom's ROADS construction project from route segment counts, completing that
 * project once the network is finished.
 */
package kingdom.road;

import java.util.List;

import kingdom.ModMain;
import kingdom.config.KingdomRoadConfig;
import kingdom.construction.KingdomConstructionProject;
import kingdom.construction.KingdomConstructionProjectType;
import kingdom.construction.KingdomConstructionStatus;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class KingdomRoadManager {
    private KingdomRoadManager() { }

    /**
     * Returns only the routes the kingdom accepted; a planned route for which addRoadRoute returns
     * false is not counted.
     */
    public static int plan(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null || !KingdomRoadConfig.ENABLE_ROAD_SYSTEM.get()) {
            return 0;
        }
        // Routes are planned in the kingdom's own dimension. If no level is found, the method
        // returns 0 and records nothing.
        ServerLevel level = server.getLevel(kingdom.getDimension());
        if (level == null) {
            return 0;
        }
        long gameTime = level.getGameTime();
        List<KingdomRoadRoute> planned = KingdomRoadPlanner.planMissingRoutes(level, kingdom, gameTime);
        int added = 0;
        for (KingdomRoadRoute route : planned) {
            if (kingdom.addRoadRoute(route)) {
                added++;
            }
        }
        // The planning cycle is recorded even when nothing was added, using game time plus the
        // work interval. Example: time 5000 with interval 1200 gives 6200.
        kingdom.recordRoadPlanningCycle(gameTime + KingdomRoadConfig.ROAD_WORK_INTERVAL_TICKS.get());
        // Starting the next route here lets a fresh plan begin without waiting for a build cycle
        // to pick it up.
        kingdom.startNextRoadRoute(gameTime);
        KingdomManager.markDirty(server);
        if (added > 0 && KingdomRoadConfig.LOG_ROAD_CHANGES.get()) {
            ModMain.LOGGER.info("[Civilization Expansion] {} planned {} new road route(s).",
                    kingdom.getName(), added);
        }
        return added;
    }

    public static int planAll(MinecraftServer server) {
        if (server == null) {
            return 0;
        }
        int total = 0;
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            total += plan(server, kingdom);
        }
        return total;
    }

    /**
     * With force false, the cycle runs only when the kingdom's road timer is due. With force true,
     * that check is skipped, but the enable switch and level lookup still apply. The return value
     * is the number of segments handled.
     */
    public static int buildCycle(MinecraftServer server, Kingdom kingdom, boolean force) {
        if (server == null || kingdom == null || !KingdomRoadConfig.ENABLE_ROAD_SYSTEM.get()) {
            return 0;
        }
        ServerLevel level = server.getLevel(kingdom.getDimension());
        if (level == null) {
            return 0;
        }
        long gameTime = level.getGameTime();
        if (!force && !kingdom.isRoadWorkDue(gameTime)) {
            return 0;
        }
        // Auto-planning runs only when no route is open, so a queue that is still running is not
        // planned again each cycle.
        if (kingdom.getOpenRoadRouteCount() == 0 && KingdomRoadConfig.AUTO_PLAN_ROUTES.get()) {
            plan(server, kingdom);
        }
        KingdomRoadRoute route = kingdom.getActiveRoadRoute();
        if (route == null) {
            route = kingdom.startNextRoadRoute(gameTime);
        }
        // The next work time is set before checking for a route, so an idle kingdom still waits a
        // full interval before it tries again.
        kingdom.scheduleRoadWork(gameTime + KingdomRoadConfig.ROAD_WORK_INTERVAL_TICKS.get());
        if (route == null) {
            updateRoadProjectProgress(server, kingdom, gameTime);
            KingdomManager.markDirty(server);
            return 0;
        }
        // With block placement off, the route and timer are kept, but nothing changes in the world
        // and no progress is recomputed.
        if (!KingdomRoadConfig.ENABLE_ROAD_BLOCK_PLACEMENT.get()) {
            KingdomManager.markDirty(server);
            return 0;
        }

        int maximumSegments = KingdomRoadConfig.SEGMENTS_PER_WORK_CYCLE.get();
        int completedSegments = 0;
        // The loop also stops as soon as the route leaves BUILDING. Example: with 4 segments per
        // cycle, PLACED, ALREADY_ROAD, BLOCKED counts 2 and stops, while PLACED, COMPLETED also
        // counts 2 and stops.
        for (int count = 0; count < maximumSegments && route.getStatus() == KingdomRoadStatus.BUILDING; count++) {
            KingdomRoadBuilder.BuildResult result = KingdomRoadBuilder.buildNextSegment(level, route, gameTime);
            if (result == KingdomRoadBuilder.BuildResult.PLACED
                    || result == KingdomRoadBuilder.BuildResult.ALREADY_ROAD
                    || result == KingdomRoadBuilder.BuildResult.COMPLETED) {
                completedSegments++;
            }
            if (result == KingdomRoadBuilder.BuildResult.BLOCKED
                    || result == KingdomRoadBuilder.BuildResult.COMPLETED) {
                break;
            }
        }

        // A finished route queues the next one right away, so the following cycle has work.
        if (route.getStatus() == KingdomRoadStatus.COMPLETED) {
            kingdom.startNextRoadRoute(gameTime);
        }
        updateRoadProjectProgress(server, kingdom, gameTime);
        KingdomManager.markDirty(server);
        return completedSegments;
    }

    public static KingdomRoadRoute pauseActive(MinecraftServer server, Kingdom kingdom) {
        KingdomRoadRoute route = kingdom == null ? null : kingdom.getActiveRoadRoute();
        if (server == null || route == null) {
            return null;
        }
        // The time for this status change comes from the overworld, not from the kingdom's
        // dimension.
        route.setStatus(KingdomRoadStatus.PAUSED, server.overworld().getGameTime(), "Paused by an administrator.");
        KingdomManager.markDirty(server);
        return route;
    }

    public static KingdomRoadRoute resumePaused(MinecraftServer server, Kingdom kingdom) {
        // Resuming is refused while any route is active, and the first paused route in list order
        // is the one resumed.
        if (server == null || kingdom == null || kingdom.getActiveRoadRoute() != null) {
            return null;
        }
        long gameTime = server.overworld().getGameTime();
        for (KingdomRoadRoute route : kingdom.getRoadRoutes()) {
            if (route.getStatus() == KingdomRoadStatus.PAUSED) {
                route.setStatus(KingdomRoadStatus.BUILDING, gameTime, "Resumed by an administrator.");
                KingdomManager.markDirty(server);
                return route;
            }
        }
        return null;
    }

    public static KingdomRoadRoute cancelCurrent(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return null;
        }
        KingdomRoadRoute route = kingdom.getActiveRoadRoute();
        if (route == null) {
            // Falls back to the next planned route, so cancel works even before building has
            // started.
            route = kingdom.getNextPlannedRoadRoute();
        }
        if (route == null) {
            return null;
        }
        long gameTime = server.overworld().getGameTime();
        route.setStatus(KingdomRoadStatus.CANCELLED, gameTime, "Cancelled by an administrator.");
        // The queue is restarted and project progress recomputed because the cancelled route no
        // longer counts toward the totals.
        kingdom.startNextRoadRoute(gameTime);
        updateRoadProjectProgress(server, kingdom, gameTime);
        KingdomManager.markDirty(server);
        return route;
    }

    public static int resetBlocked(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return 0;
        }
        int changed = 0;
        long gameTime = server.overworld().getGameTime();
        for (KingdomRoadRoute route : kingdom.getRoadRoutes()) {
            if (route.getStatus() == KingdomRoadStatus.BLOCKED) {
                // Every blocked route is reset, not only the first one; the queue is restarted
                // only if at least one route changed.
                route.resetBlocked(gameTime);
                changed++;
            }
        }
        if (changed > 0) {
            kingdom.startNextRoadRoute(gameTime);
            KingdomManager.markDirty(server);
        }
        return changed;
    }

    public static int clearFinished(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return 0;
        }
        // Removal is left to the kingdom, and data is marked dirty only when the count is
        // non-zero.
        int removed = kingdom.clearFinishedRoadRoutes();
        if (removed > 0) {
            KingdomManager.markDirty(server);
        }
        return removed;
    }

    /**
     * Segments are summed over all non-cancelled routes, so a cancelled route drops out of both
     * the built and total counts. Example: 30 of 40 built gives 75, and integer division
     * truncates, so 39 of 40 gives 97.
     */
    private static void updateRoadProjectProgress(MinecraftServer server, Kingdom kingdom, long gameTime) {
        KingdomConstructionProject project = findRoadProject(kingdom);
        if (project == null) {
            return;
        }
        int total = 0;
        int built = 0;
        boolean hasOpenRoute = false;
        for (KingdomRoadRoute route : kingdom.getRoadRoutes()) {
            if (route.getStatus() == KingdomRoadStatus.CANCELLED) {
                continue;
            }
            total += route.getTotalSegmentCount();
            built += route.getBuiltSegmentCount();
            hasOpenRoute |= route.isOpen();
        }
        int progress = total <= 0 ? 0 : Math.min(100, built * 100 / total);
        project.setProgress(progress, gameTime);
        // The project completes only when segments exist, no route is open and progress reaches
        // 100. With no routes, progress is 0 and the project stays open.
        if (total > 0 && !hasOpenRoute && progress >= 100) {
            project.setStatus(KingdomConstructionStatus.COMPLETED, gameTime,
                    "The planned road network was physically completed.");
            kingdom.setRoadsBuilt(true);
            kingdom.startNextConstructionProject(gameTime);
            if (KingdomRoadConfig.LOG_ROAD_CHANGES.get()) {
                ModMain.LOGGER.info("[Civilization Expansion] {} completed its road-network project.",
                        kingdom.getName());
            }
        }
    }

    /**
     * The active project is preferred. Otherwise the first open ROADS project in list order is
     * used, and null means road progress is not tracked.
     */
    private static KingdomConstructionProject findRoadProject(Kingdom kingdom) {
        KingdomConstructionProject active = kingdom.getActiveConstructionProject();
        if (active != null && active.getType() == KingdomConstructionProjectType.ROADS) {
            return active;
        }
        for (KingdomConstructionProject project : kingdom.getConstructionProjects()) {
            if (project != null && project.isOpen() && project.getType() == KingdomConstructionProjectType.ROADS) {
                return project;
            }
        }
        return null;
    }
}
