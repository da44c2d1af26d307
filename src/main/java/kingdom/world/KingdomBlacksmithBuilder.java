/*
 * Places a blacksmith: a cobblestone floor, four-high stone brick walls and a flat roof over an 11
 * by 9 footprint, with an anvil and two furnaces inside, then records it on the kingdom.
 */
package kingdom.world;

import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public final class KingdomBlacksmithBuilder {
    private KingdomBlacksmithBuilder() {}

    public static boolean build(ServerLevel level, Kingdom kingdom) {
        BlockPos center = KingdomBuildingLocationFinder.findLocation(level, kingdom, 5, 4, 6);
        // Nothing is placed when no site is found.
        if (center == null) return false;

        // The floor lies one block below center; the walls stand at x = ±5 and z = ±4 and enclose
        // the fittings placed at y = 0.
        KingdomStructureBuilder.floor(level, center, 5, 4, Blocks.COBBLESTONE);
        KingdomStructureBuilder.wallRectangle(level, center, 5, 4, 4, Blocks.STONE_BRICKS);

        for (int x = -5; x <= 5; x++) {
            for (int z = -4; z <= 4; z++) {
                KingdomStructureBuilder.set(level, center.offset(x, 4, z), Blocks.STONE_BRICKS);
            }
        }

        KingdomStructureBuilder.set(level, center.offset(-2, 0, 0), Blocks.ANVIL);
        KingdomStructureBuilder.set(level, center.offset(2, 0, 0), Blocks.BLAST_FURNACE);
        KingdomStructureBuilder.set(level, center.offset(2, 0, 1), Blocks.FURNACE);

        return kingdom.addBuilding(KingdomBuildingType.BLACKSMITH, center);
    }
}
