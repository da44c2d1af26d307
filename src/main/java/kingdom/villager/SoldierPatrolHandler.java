/*
 * Moves kingdom soldiers around their kingdom's center. Each villager is checked once every 100 of
 * its own ticks. The check finds the kingdom that owns the villager and skips anything that is not
 * one of its soldiers. It also skips soldiers whose kingdom is in an active siege. A soldier more
 * than 90 blocks away is sent back to the center, and an idle soldier is given a random surface
 * point within 30 blocks of the center on each horizontal axis.
 */
package kingdom.villager;

import java.util.concurrent.ThreadLocalRandom;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.war.SiegeManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class SoldierPatrolHandler {
    private static final int PATROL_RADIUS = 30;
    private static final int MAX_DISTANCE_FROM_KINGDOM = 90;

    private SoldierPatrolHandler() {
    }

    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Villager soldier)) {
            return;
        }

        if (!(soldier.level() instanceof ServerLevel level)) {
            return;
        }

        // Each villager uses its own tickCount, so the checks are spread across ticks rather than
        // all landing on the same one.
        if (soldier.tickCount % 100 != 0) {
            return;
        }

        Kingdom kingdom = KingdomManager.findKingdomByVillager(level.getServer(), soldier.getUUID());
        if (kingdom == null || !kingdom.isSoldier(soldier.getUUID())) {
            return;
        }
        // While a siege is active, patrol logic does nothing, not even the recall to the center.
        if (SiegeManager.isInActiveSiege(level.getServer(), kingdom)) {
            return;
        }

        // Comparing squared distances avoids a square root. With 90 * 90 = 8100, a soldier 91
        // blocks due east (8281) is recalled. distSqr also counts the vertical offset.
        if (soldier.blockPosition().distSqr(kingdom.getCenter()) > MAX_DISTANCE_FROM_KINGDOM * MAX_DISTANCE_FROM_KINGDOM) {
            moveTo(soldier, kingdom.getCenter());
            return;
        }

        // A new point is picked only after the current path finishes, so a soldier already walking
        // keeps its route.
        if (!soldier.getNavigation().isDone()) {
            return;
        }

        BlockPos target = randomPatrolPoint(level, kingdom);
        moveTo(soldier, target);
    }

    private static BlockPos randomPatrolPoint(ServerLevel level, Kingdom kingdom) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // The bound of nextInt is exclusive, so the +1 gives offsets from -30 to 30 inclusive.
        int x = kingdom.getCenter().getX() + random.nextInt(-PATROL_RADIUS, PATROL_RADIUS + 1);
        int z = kingdom.getCenter().getZ() + random.nextInt(-PATROL_RADIUS, PATROL_RADIUS + 1);
        // The Y value comes from the surface heightmap, ignoring leaves, so the target sits on top
        // of the ground.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    private static void moveTo(Villager soldier, BlockPos target) {
        // Adding 0.5 aims at the center of the block, and 0.85 is the speed modifier passed to
        // navigation.
        soldier.getNavigation().moveTo(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, 0.85D);
    }
}
