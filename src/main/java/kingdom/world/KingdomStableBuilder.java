/*
 * Places a stable: a 13 by 11 dirt yard enclosed by oak fences, with a plank-roofed shelter along
 * its +z side, then records it.
 */
package kingdom.world;

import kingdom.kingdom.Kingdom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public final class KingdomStableBuilder {
    private KingdomStableBuilder() {}

    public static boolean build(ServerLevel level, Kingdom kingdom) {
        BlockPos center = KingdomBuildingLocationFinder.findLocation(level, kingdom, 6, 5, 5);
        if (center == null) return false;

        KingdomStructureBuilder.floor(level, center, 6, 5, Blocks.DIRT);

        // Together with the next loop this forms the fence ring at x = ±6 and z = ±5; the corner
        // posts are set by both loops.
        for (int x = -6; x <= 6; x++) {
            KingdomStructureBuilder.set(level, center.offset(x, 0, -5), Blocks.OAK_FENCE);
            KingdomStructureBuilder.set(level, center.offset(x, 0, 5), Blocks.OAK_FENCE);
        }

        for (int z = -5; z <= 5; z++) {
            KingdomStructureBuilder.set(level, center.offset(-6, 0, z), Blocks.OAK_FENCE);
            KingdomStructureBuilder.set(level, center.offset(6, 0, z), Blocks.OAK_FENCE);
        }

        // Step 5 gives three posts, at x = -5, 0 and 5, each four blocks tall at z = 3.
        for (int x = -5; x <= 5; x += 5) {
            KingdomStructureBuilder.pillar(level, center.offset(x, 0, 3), 4, Blocks.OAK_LOG);
        }

        // The roof at y = 4 sits on top of the posts and covers x = -5 to 5 and z = 1 to 4.
        for (int x = -5; x <= 5; x++) {
            for (int z = 1; z <= 4; z++) {
                KingdomStructureBuilder.set(level, center.offset(x, 4, z), Blocks.OAK_PLANKS);
            }
        }

        return kingdom.addBuilding(KingdomBuildingType.STABLE, center);
    }
}
