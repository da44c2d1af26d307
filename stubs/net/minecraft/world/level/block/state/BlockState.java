// Stand-in for the host (Minecraft), for the kingdom mod: the one canonical state of a block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.getName().equals("air");
    }

    public boolean canBeReplaced() {
        return block.isReplaceable();
    }

    public FluidState getFluidState() {
        return block.isFluid() ? FluidState.WATER : FluidState.EMPTY;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        // Every non-air block gives 1.5 here; Minecraft gives each block its own hardness, such as
        // 0.5 for dirt.
        return isAir() ? 0.0F : 1.5F;
    }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return block.isFullCube() && block.blocksMotion();
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
