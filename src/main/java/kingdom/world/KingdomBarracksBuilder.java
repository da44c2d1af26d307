/*
 * Places a barracks around a site chosen by the location finder: a stone brick floor, four-high
 * spruce walls, a flat spruce roof, a doorway and a row of red wool, then records the building on
 * the kingdom.
 */
package kingdom.world;

import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public final class KingdomBarracksBuilder {
    private KingdomBarracksBuilder() {}

    public static boolean build(ServerLevel level, Kingdom kingdom) {
        BlockPos center = KingdomBuildingLocationFinder.findLocation(level, kingdom, 6, 4, 6);
        // A null center means no site was found, so nothing is placed and the build reports
        // failure.
        if (center == null) return false;

        KingdomStructureBuilder.floor(level, center, 6, 4, Blocks.STONE_BRICKS);
        KingdomStructureBuilder.wallRectangle(level, center, 6, 4, 4, Blocks.SPRUCE_PLANKS);

        for (int x = -6; x <= 6; x++) {
            for (int z = -4; z <= 4; z++) {
                KingdomStructureBuilder.set(level, center.offset(x, 4, z), Blocks.SPRUCE_PLANKS);
            }
        }

        // Runs after wallRectangle so the two-block doorway cut into the z = -4 wall is not
        // overwritten.
        KingdomStructureBuilder.set(level, center.offset(0, 0, -4), Blocks.AIR);
        KingdomStructureBuilder.set(level, center.offset(0, 1, -4), Blocks.AIR);

        // Step 2 gives five wool blocks, at x = -4, -2, 0, 2 and 4.
        for (int x = -4; x <= 4; x += 2) {
            KingdomStructureBuilder.set(level, center.offset(x, 0, 2), Blocks.RED_WOOL);
        }

        // Blocks stay placed whatever addBuilding returns; its result becomes the build result.
        return kingdom.addBuilding(KingdomBuildingType.BARRACKS, center);
    }
}
