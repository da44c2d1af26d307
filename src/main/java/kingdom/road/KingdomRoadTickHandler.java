/*
 * Runs road work on each server tick, at most once per configured interval of overworld game time.
 * Each run visits every kingdom, asks KingdomRoadManager to plan routes where there is something
 * to connect and no open route, and runs a build cycle where road work is due.
 */
package kingdom.road;

import kingdom.config.KingdomRoadConfig;
import kingdom.construction.KingdomConstructionProject;
import kingdom.construction.KingdomConstructionProjectType;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class KingdomRoadTickHandler
{
    /**
     * Long.MIN_VALUE marks that no check has run yet; resetClock restores it so the next tick
     * checks at once.
     */
    private static long lastCheckGameTime = Long.MIN_VALUE;

    private KingdomRoadTickHandler()
    {
    }

    public static void onServerTick(ServerTickEvent.Post event)
    {
        if (!KingdomRoadConfig.ENABLE_ROAD_SYSTEM.get())
        {
            return;
        }

        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        long interval = KingdomRoadConfig.GLOBAL_CHECK_INTERVAL_TICKS.get();

        // With an interval of 200 and a last check at 1000, a tick at 1150 is skipped and one at
        // 1200 runs; a game time earlier than the last check also runs at once.
        if (lastCheckGameTime != Long.MIN_VALUE && gameTime >= lastCheckGameTime && gameTime - lastCheckGameTime < interval)
        {
            return;
        }

        lastCheckGameTime = gameTime;

        for (Kingdom kingdom : KingdomManager.getKingdoms(server))
        {
            // Planning waits until a kingdom has no open routes, so new routes are sought only
            // after the current ones are finished or closed.
            if (shouldPlan(kingdom) && KingdomRoadConfig.AUTO_PLAN_ROUTES.get() && kingdom.getOpenRoadRouteCount() == 0)
            {
                KingdomRoadManager.plan(server, kingdom);
            }

            if (kingdom.isRoadWorkDue(gameTime))
            {
                KingdomRoadManager.buildCycle(server, kingdom, false);
            }
        }
    }

    private static boolean shouldPlan(Kingdom kingdom)
    {
        if (!kingdom.getBuildings().isEmpty() || kingdom.getKeepPosition() != null)
        {
            return true;
        }

        for (KingdomConstructionProject project : kingdom.getConstructionProjects())
        {
            if (project != null && project.isOpen() && project.getType() == KingdomConstructionProjectType.ROADS)
            {
                return true;
            }
        }

        return false;
    }

    public static void resetClock()
    {
        lastCheckGameTime = Long.MIN_VALUE;
    }
}
