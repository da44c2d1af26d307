/*
 * Chooses where attackers break into a defender's land: a point on the edge of the defender's
 * boundary that faces the attacker, raised to surface height.
 */
package kingdom.war;

import kingdom.kingdom.Kingdom;
import kingdom.world.KingdomBoundaryFinder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SiegeTargeting {

    private SiegeTargeting() {
    }

    public static BlockPos findBreachPosition(ServerLevel level, Kingdom attacker, Kingdom defender) {
        KingdomBoundaryFinder.Boundary boundary = KingdomBoundaryFinder.findBoundary(level, defender);

        BlockPos attackerCenter = attacker.getCenter();
        BlockPos defenderCenter = defender.getCenter();

        int dx = attackerCenter.getX() - defenderCenter.getX();
        int dz = attackerCenter.getZ() - defenderCenter.getZ();

        int x;
        int z;

        // Picks the axis with the larger offset between the two centers, ties going to Z; e.g.
        // attacker center at x 100, z 20 and defender at x 0, z 0 gives dx 100 over dz 20, so x =
        // boundary.maxX() and z = 0.
        if (Math.abs(dx) > Math.abs(dz)) {
            if (dx < 0) {
                x = boundary.minX();
                z = defenderCenter.getZ();
            } else {
                x = boundary.maxX();
                z = defenderCenter.getZ();
            }
        } else {
            if (dz < 0) {
                x = defenderCenter.getX();
                z = boundary.minZ();
            } else {
                x = defenderCenter.getX();
                z = boundary.maxZ();
            }
        }

        // Height comes from the motion-blocking heightmap that ignores leaves, so the point sits
        // on the ground rather than on tree tops.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

        return new BlockPos(x, y, z);
    }
}
