/*
 * Places the capital hall: a 17 by 15 polished andesite floor, six-high stone brick walls, a
 * deepslate tile roof at y = 6, four tall pillars and an emerald block at the center, then records
 * it.
 */
package kingdom.world;

import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public final class KingdomCapitalBuilder {
    private KingdomCapitalBuilder() {}

    public static boolean build(ServerLevel level, Kingdom kingdom) {
        BlockPos center = KingdomBuildingLocationFinder.findLocation(level, kingdom, 8, 7, 9);
        if (center == null) return false;

        KingdomStructureBuilder.floor(level, center, 8, 7, Blocks.POLISHED_ANDESITE);
        KingdomStructureBuilder.wallRectangle(level, center, 8, 7, 6, Blocks.STONE_BRICKS);

        for (int x = -8; x <= 8; x++) {
            for (int z = -7; z <= 7; z++) {
                KingdomStructureBuilder.set(level, center.offset(x, 6, z), Blocks.DEEPSLATE_TILES);
            }
        }

        // The pillars stand one block inside the wall corners, which lie at x = ±8 and z = ±7.
        int[][] corners = {{-7, -6}, {7, -6}, {-7, 6}, {7, 6}};
        for (int[] corner : corners) {
            // Each pillar is nine blocks tall, from y = 0 to 8, so it replaces a roof tile and
            // rises two blocks above the roof.
            KingdomStructureBuilder.pillar(level, center.offset(corner[0], 0, corner[1]), 9, Blocks.STONE_BRICKS);
        }

        // Marks the center position, which is also the position passed to addBuilding.
        KingdomStructureBuilder.set(level, center, Blocks.EMERALD_BLOCK);

        return kingdom.addBuilding(KingdomBuildingType.CAPITAL_HALL, center);
    }
}
