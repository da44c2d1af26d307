// Stand-in for the host (Minecraft), for the kingdom mod: a block type with the few properties the builders read.
package net.minecraft.world.level.block;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    public static final int UPDATE_ALL = 3;

    static final int NOT_FULL = 1;
    static final int NO_MOTION = 2;
    static final int REPLACEABLE = 4;
    static final int FLUID = 8;
    static final int BLOCK_ENTITY = 16;

    private final String name;
    private final char mapChar;
    private final int flags;
    private final BlockState defaultState;

    Block(String name, char mapChar, int flags) {
        this.name = name;
        this.mapChar = mapChar;
        this.flags = flags;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public String getName() {
        return name;
    }

    public char getMapChar() {
        return mapChar;
    }

    public boolean has(int flag) {
        return (flags & flag) != 0;
    }

    public boolean isFullCube() {
        return !has(NOT_FULL);
    }

    public boolean blocksMotion() {
        return !has(NO_MOTION);
    }

    public boolean isReplaceable() {
        return has(REPLACEABLE);
    }

    public boolean isFluid() {
        return has(FLUID);
    }

    public boolean hasBlockEntity() {
        return has(BLOCK_ENTITY);
    }

    /**
     * Gives minecraft:name here, while Minecraft's Block.toString gives Block{minecraft:name}; in
     * this stub that wrapped form comes from BlockState.toString instead.
     */
    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
