/*
 * Places a fenced wheat field: an 11 by 11 dirt layer, a 9 by 9 inner area of farmland split by a
 * water cross, wheat on each farmland block and an oak fence ring, then records the farm.
 */
package kingdom.world;

import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public final class KingdomFarmBuilder {
    private KingdomFarmBuilder() {}

    public static boolean build(ServerLevel level, Kingdom kingdom) {
        BlockPos center = KingdomBuildingLocationFinder.findLocation(level, kingdom, 5, 5, 3);
        if (center == null) return false;

        // The dirt layer comes first; the loop below overwrites its inner 9 by 9 and leaves a
        // one-block dirt border under the fence.
        KingdomStructureBuilder.floor(level, center, 5, 5, Blocks.DIRT);

        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                BlockPos pos = center.offset(x, -1, z);
                // Blocks on the x = 0 or z = 0 lines become water, 17 in all, and the other 64
                // become farmland. Every farmland block is within four blocks of this cross, the
                // range vanilla farmland needs to stay hydrated.
                if (Math.abs(x) == 0 || Math.abs(z) == 0) {
                    KingdomStructureBuilder.set(level, pos, Blocks.WATER);
                } else {
                    KingdomStructureBuilder.set(level, pos, Blocks.FARMLAND);
                    KingdomStructureBuilder.set(level, pos.above(), Blocks.WHEAT);
                }
            }
        }

        // Fence ring along the x = ±5 and z = ±5 edges at y = 0; each corner is set twice.
        for (int i = -5; i <= 5; i++) {
            KingdomStructureBuilder.set(level, center.offset(i, 0, -5), Blocks.OAK_FENCE);
            KingdomStructureBuilder.set(level, center.offset(i, 0, 5), Blocks.OAK_FENCE);
            KingdomStructureBuilder.set(level, center.offset(-5, 0, i), Blocks.OAK_FENCE);
            KingdomStructureBuilder.set(level, center.offset(5, 0, i), Blocks.OAK_FENCE);
        }

        return kingdom.addBuilding(KingdomBuildingType.FARM, center);
    }
}
