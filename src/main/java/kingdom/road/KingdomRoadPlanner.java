/*
 * Plans new road routes for a kingdom by picking a hub column (the keep if set, else the center),
 * gathering building and open project targets as destinations, and tracing a straight surface path
 * from the hub to each one. planMissingRoutes drives the work: collectDestinations builds an
 * ordered map with one entry per column, resolveSurface snaps each column to its top block, and
 * createPath rejects lines that are too long or too steep. The result is a list of new
 * KingdomRoadRoute objects; nothing here adds them to the kingdom, so storing them is left to the
 * caller. If nothing can be connected and the kingdom has no routes yet, one fixed-length main
 * road is laid in a cardinal direction.
 */
package kingdom.road;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kingdom.config.KingdomRoadConfig;
import kingdom.construction.KingdomConstructionProject;
import kingdom.construction.KingdomConstructionProjectType;
import kingdom.kingdom.Kingdom;
import kingdom.world.KingdomBuildingType;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public final class KingdomRoadPlanner
{
    private KingdomRoadPlanner()
    {
    }

    /**
     * Returns only new routes, never more than the free slots under MAX_ROUTES_PER_KINGDOM, and an
     * empty list for a null level or kingdom.
     */
    public static List<KingdomRoadRoute> planMissingRoutes(ServerLevel level, Kingdom kingdom, long gameTime)
    {
        List<KingdomRoadRoute> routes = new ArrayList<>();

        if (level == null || kingdom == null)
        {
            return routes;
        }

        // The hub is snapped to the surface so path heights are measured from ground level.
        BlockPos hub = kingdom.getKeepPosition() != null ? kingdom.getKeepPosition() : kingdom.getCenter();
        hub = resolveSurface(level, hub.getX(), hub.getZ());

        Map<BlockPos, String> destinations = collectDestinations(kingdom, hub);
        int maximumRoutes = KingdomRoadConfig.MAX_ROUTES_PER_KINGDOM.get();
        // Existing routes count against the cap, e.g. a cap of 5 with 3 stored routes leaves 2
        // slots, and a cap already exceeded gives 0 rather than a negative number.
        int available = Math.max(0, maximumRoutes - kingdom.getRoadRoutes().size());

        for (Map.Entry<BlockPos, String> entry : destinations.entrySet())
        {
            if (routes.size() >= available)
            {
                break;
            }

            BlockPos destination = resolveSurface(level, entry.getKey().getX(), entry.getKey().getZ());

            // A destination in the hub's own column would give zero steps, and an existing
            // connection would duplicate a road.
            if (sameHorizontalPosition(hub, destination) || kingdom.hasRoadConnectionTo(destination))
            {
                continue;
            }

            List<BlockPos> path = createPath(level, hub, destination);

            // createPath returns only the points between the endpoints, so fewer than two means
            // the line was too short, too long or too steep.
            if (path.size() < 2)
            {
                continue;
            }

            routes.add(KingdomRoadRoute.create(hub, destination, path, gameTime, "Connected the kingdom hub to " + entry.getValue() + "."));
        }

        if (routes.isEmpty() && kingdom.getRoadRoutes().isEmpty() && available > 0)
        {
            // floorMod keeps the index in 0..3 even for a negative hash code; 0 heads +X, 1 +Z, 2
            // -X and 3 -Z, so a hash of -7 gives 1 and the road runs DEFAULT_MAIN_ROAD_LENGTH
            // blocks toward +Z.
            int direction = Math.floorMod(kingdom.getId().hashCode(), 4);
            int distance = KingdomRoadConfig.DEFAULT_MAIN_ROAD_LENGTH.get();
            int dx = direction == 0 ? distance : direction == 2 ? -distance : 0;
            int dz = direction == 1 ? distance : direction == 3 ? -distance : 0;
            BlockPos destination = resolveSurface(level, hub.getX() + dx, hub.getZ() + dz);
            List<BlockPos> path = createPath(level, hub, destination);

            if (path.size() >= 2)
            {
                routes.add(KingdomRoadRoute.create(hub, destination, path, gameTime, "Created the kingdom's initial main road."));
            }
        }

        return routes;
    }

    /**
     * Traces a straight line and returns the surface points strictly between start and end,
     * without the endpoints. Returns an empty list for null input, the same column, a step count
     * plus one above MAX_ROUTE_LENGTH, or any height jump over 2 blocks.
     */
    public static List<BlockPos> createPath(ServerLevel level, BlockPos start, BlockPos end)
    {
        List<BlockPos> points = new ArrayList<>();

        if (level == null || start == null || end == null)
        {
            return points;
        }

        int dx = end.getX() - start.getX();
        int dz = end.getZ() - start.getZ();
        // The step count is the larger axis difference, so the dominant axis moves one block per
        // step, e.g. (0,0) to (10,4) gives 10 steps and step 5 lands on x=5, z=2.
        int steps = Math.max(Math.abs(dx), Math.abs(dz));
        int maximum = KingdomRoadConfig.MAX_ROUTE_LENGTH.get();

        if (steps <= 0 || steps + 1 > maximum)
        {
            return points;
        }

        for (int step = 1; step < steps; step++)
        {
            double progress = (double) step / (double) steps;
            int x = (int) Math.round(start.getX() + (dx * progress));
            int z = (int) Math.round(start.getZ() + (dz * progress));
            BlockPos point = resolveSurface(level, x, z);

            // Each point is compared with the last kept point, and a rise or drop of more than 2
            // blocks discards the whole path, not just that point.
            if (!points.isEmpty() && Math.abs(points.get(points.size() - 1).getY() - point.getY()) > 2)
            {
                return new ArrayList<>();
            }

            // A point in the same column as the previous kept one is skipped, so the path holds
            // one point per column.
            if (points.isEmpty() || !sameHorizontalPosition(points.get(points.size() - 1), point))
            {
                points.add(point);
            }
        }

        return points;
    }

    public static BlockPos resolveSurface(ServerLevel level, int x, int z)
    {
        // The heightmap gives the first free Y above the highest motion-blocking non-leaf block,
        // so subtracting 1 lands on that block and a leaf canopy does not lift the point; the
        // result is then clamped into the build range.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        int minimum = level.getMinBuildHeight();
        int maximum = level.getMaxBuildHeight() - 1;
        y = Math.max(minimum, Math.min(maximum, y));
        return new BlockPos(x, y, z);
    }

    private static Map<BlockPos, String> collectDestinations(Kingdom kingdom, BlockPos hub)
    {
        // Insertion order sets priority: keep, then buildings, then open non-road projects.
        // planMissingRoutes stops once its slots run out, so later entries may go unrouted.
        Map<BlockPos, String> destinations = new LinkedHashMap<>();

        if (kingdom.getKeepPosition() != null && !sameHorizontalPosition(hub, kingdom.getKeepPosition()))
        {
            putDestination(destinations, "the keep", kingdom.getKeepPosition());
        }

        for (KingdomBuildingType type : kingdom.getBuildings())
        {
            BlockPos position = kingdom.getBuildingPosition(type);

            if (position != null)
            {
                putDestination(destinations, "the " + type.name().toLowerCase() + " building", position);
            }
        }

        for (KingdomConstructionProject project : kingdom.getConstructionProjects())
        {
            if (project == null || !project.isOpen() || project.getType() == KingdomConstructionProjectType.ROADS)
            {
                continue;
            }

            putDestination(destinations, "the planned " + project.getType().getDisplayName().toLowerCase(), project.getTarget());
        }

        return destinations;
    }

    private static void putDestination(Map<BlockPos, String> destinations, String label, BlockPos position)
    {
        // Y is zeroed so positions in one column share a key, and putIfAbsent keeps the first
        // label, e.g. a building and a project at the same X and Z yield one route named after the
        // building.
        BlockPos horizontalKey = new BlockPos(position.getX(), 0, position.getZ());
        destinations.putIfAbsent(horizontalKey, label);
    }

    private static boolean sameHorizontalPosition(BlockPos first, BlockPos second)
    {
        return first.getX() == second.getX() && first.getZ() == second.getZ();
    }
}
