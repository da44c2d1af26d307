package kingdom.construction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One position in a structure blueprint. Offsets are relative to the resolved
 * base block for the project.
 */
public record KingdomStructureBlock(BlockPos offset,
                                    BlockState state,
                                    boolean foundation) {
    /**
     * Both the offset and the state are required. The offset is stored immutably so a blueprint
     * cannot change through a position held by the caller. The foundation flag allows natural
     * terrain to be replaced in canReplace.
     */
    public KingdomStructureBlock {
        if (offset == null) {
            throw new IllegalArgumentException("Structure-block offset cannot be null.");
        }

        if (state == null) {
            throw new IllegalArgumentException("Structure-block state cannot be null.");
        }

        offset = offset.immutable();
    }
}
