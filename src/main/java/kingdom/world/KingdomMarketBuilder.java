/*
 * Places a market square: an 11 by 11 stone brick floor, four stalls at the diagonal offsets (±3,
 * ±3) and a bell at the center, then records the market.
 */
package kingdom.world;

import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public final class KingdomMarketBuilder {
    private KingdomMarketBuilder() {}

    public static boolean build(ServerLevel level, Kingdom kingdom) {
        BlockPos center = KingdomBuildingLocationFinder.findLocation(level, kingdom, 5, 5, 5);
        if (center == null) return false;

        KingdomStructureBuilder.floor(level, center, 5, 5, Blocks.STONE_BRICKS);

        // Each stall reaches one block out from its base, so the stalls stay inside the floor's ±5
        // edges.
        buildStall(level, center.offset(-3, 0, -3));
        buildStall(level, center.offset(3, 0, -3));
        buildStall(level, center.offset(-3, 0, 3));
        buildStall(level, center.offset(3, 0, 3));

        KingdomStructureBuilder.set(level, center, Blocks.BELL);

        return kingdom.addBuilding(KingdomBuildingType.MARKET, center);
    }

    /**
     * Builds one stall around base: oak log posts at its four diagonal corners topped by a 3 by 3
     * yellow wool canopy.
     */
    private static void buildStall(ServerLevel level, BlockPos base) {
        for (int[] offset : new int[][]{{-1, -1}, {1, -1}, {-1, 1}, {1, 1}}) {
            // The posts are three blocks tall, from y = 0 to 2, so the canopy at y = 3 rests
            // directly on their tops.
            KingdomStructureBuilder.pillar(level, base.offset(offset[0], 0, offset[1]), 3, Blocks.OAK_LOG);
        }

        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                KingdomStructureBuilder.set(level, base.offset(x, 3, z), Blocks.YELLOW_WOOL);
            }
        }
    }
}
