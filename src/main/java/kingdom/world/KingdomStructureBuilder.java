/*
 * Provides the block placement helpers shared by the building classes. Positions are offsets from
 * a center or base block, and floors lie one block below it.
 */
package kingdom.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class KingdomStructureBuilder {
    private KingdomStructureBuilder() {}

    /**
     * Places the block's default state; setBlockAndUpdate notifies neighbors and sends the change
     * to clients.
     */
    public static void set(ServerLevel level, BlockPos pos, Block block) {
        level.setBlockAndUpdate(pos, block.defaultBlockState());
    }

    /**
     * Only replaceable blocks such as air, plants or fluids are turned to air; solid blocks stay.
     */
    public static void clear(ServerLevel level, BlockPos pos) {
        if (level.getBlockState(pos).canBeReplaced()) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * Fills a layer (2 × halfWidth + 1) by (2 × halfDepth + 1) blocks at y - 1, so center is the
     * first block above it.
     */
    public static void floor(ServerLevel level, BlockPos center, int halfWidth, int halfDepth, Block block) {
        for (int x = -halfWidth; x <= halfWidth; x++) {
            for (int z = -halfDepth; z <= halfDepth; z++) {
                set(level, center.offset(x, -1, z), block);
            }
        }
    }

    /**
     * Stacks height blocks upward from bottom; a zero or negative height places nothing.
     */
    public static void pillar(ServerLevel level, BlockPos bottom, int height, Block block) {
        for (int y = 0; y < height; y++) {
            set(level, bottom.above(y), block);
        }
    }

    /**
     * Builds only the outline, in layers y = 0 to height - 1. Example: halfWidth 6 and halfDepth 4
     * give 13-block long sides and 9-block short sides, with each corner set twice.
     */
    public static void wallRectangle(ServerLevel level, BlockPos center, int halfWidth, int halfDepth, int height, Block block) {
        for (int y = 0; y < height; y++) {
            for (int x = -halfWidth; x <= halfWidth; x++) {
                set(level, center.offset(x, y, -halfDepth), block);
                set(level, center.offset(x, y, halfDepth), block);
            }
            for (int z = -halfDepth; z <= halfDepth; z++) {
                set(level, center.offset(-halfWidth, y, z), block);
                set(level, center.offset(halfWidth, y, z), block);
            }
        }
    }
}
