/*
 * Places a watchtower: a 7 by 7 stone brick base, a 5 by 5 ring of walls eight blocks high, a 7 by
 * 7 platform at y = 8 and merlons above it, then records it.
 */
package kingdom.world;

import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public final class KingdomWatchtowerBuilder {
    private KingdomWatchtowerBuilder() {}

    public static boolean build(ServerLevel level, Kingdom kingdom) {
        BlockPos center = KingdomBuildingLocationFinder.findLocation(level, kingdom, 3, 3, 10);
        if (center == null) return false;

        KingdomStructureBuilder.floor(level, center, 3, 3, Blocks.STONE_BRICKS);
        KingdomStructureBuilder.wallRectangle(level, center, 2, 2, 8, Blocks.STONE_BRICKS);

        // Clears the central column from y = 1 to 7 wherever blocks are replaceable; solid ground
        // inside the walls stays, and so does y = 0.
        for (int y = 1; y < 8; y++) {
            KingdomStructureBuilder.clear(level, center.above(y));
        }

        // The platform overhangs the walls at ±2 by one block on each side.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                KingdomStructureBuilder.set(level, center.offset(x, 8, z), Blocks.STONE_BRICKS);
            }
        }

        // x takes the values -3, -1, 1 and 3, placing four merlons per edge at y = 9; corner
        // merlons are shared between two edges, giving 12 blocks.
        for (int x = -3; x <= 3; x += 2) {
            KingdomStructureBuilder.set(level, center.offset(x, 9, -3), Blocks.STONE_BRICK_WALL);
            KingdomStructureBuilder.set(level, center.offset(x, 9, 3), Blocks.STONE_BRICK_WALL);
            KingdomStructureBuilder.set(level, center.offset(-3, 9, x), Blocks.STONE_BRICK_WALL);
            KingdomStructureBuilder.set(level, center.offset(3, 9, x), Blocks.STONE_BRICK_WALL);
        }

        return kingdom.addBuilding(KingdomBuildingType.WATCHTOWER, center);
    }
}
