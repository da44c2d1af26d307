// Stand-in for the host (Minecraft), for the kingdom mod: the block types the mod and the stand-in world use.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Blocks {
    private static final Map<String, Block> BY_NAME = new LinkedHashMap<>();

    public static final Block AIR = register("air", '.', Block.NOT_FULL | Block.NO_MOTION | Block.REPLACEABLE);
    public static final Block STONE = register("stone", 's', 0);
    public static final Block GRASS_BLOCK = register("grass_block", ',', 0);
    public static final Block DIRT = register("dirt", 'd', 0);
    public static final Block COARSE_DIRT = register("coarse_dirt", 'd', 0);
    public static final Block ROOTED_DIRT = register("rooted_dirt", 'd', 0);
    public static final Block PODZOL = register("podzol", 'd', 0);
    public static final Block MYCELIUM = register("mycelium", 'd', 0);
    public static final Block MUD = register("mud", 'd', 0);
    public static final Block SAND = register("sand", ':', 0);
    public static final Block RED_SAND = register("red_sand", ':', 0);
    public static final Block GRAVEL = register("gravel", ':', 0);
    public static final Block DIRT_PATH = register("dirt_path", '=', Block.NOT_FULL);
    public static final Block FARMLAND = register("farmland", 'f', Block.NOT_FULL);
    /**
     * Lacking NO_MOTION, water reports blocksMotion() as true here, whereas water in Minecraft
     * does not block motion.
     */
    public static final Block WATER = register("water", '~', Block.NOT_FULL | Block.REPLACEABLE | Block.FLUID);
    public static final Block WHEAT = register("wheat", 'w', Block.NOT_FULL | Block.NO_MOTION);
    public static final Block COBBLESTONE = register("cobblestone", 'c', 0);
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", '#', Block.NOT_FULL);
    public static final Block STONE_BRICKS = register("stone_bricks", 'B', 0);
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", 'B', 0);
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", 'B', 0);
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", '#', Block.NOT_FULL);
    public static final Block SMOOTH_STONE = register("smooth_stone", 'S', 0);
    public static final Block POLISHED_ANDESITE = register("polished_andesite", 'a', 0);
    public static final Block ANDESITE = register("andesite", 'a', 0);
    public static final Block DIORITE = register("diorite", 'a', 0);
    public static final Block GRANITE = register("granite", 'a', 0);
    public static final Block DEEPSLATE = register("deepslate", 'D', 0);
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", 'D', 0);
    public static final Block OAK_PLANKS = register("oak_planks", 'p', 0);
    public static final Block SPRUCE_PLANKS = register("spruce_planks", 'p', 0);
    public static final Block BIRCH_PLANKS = register("birch_planks", 'p', 0);
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", 'p', 0);
    public static final Block OAK_LOG = register("oak_log", 'l', 0);
    public static final Block SPRUCE_LOG = register("spruce_log", 'l', 0);
    public static final Block OAK_FENCE = register("oak_fence", '|', Block.NOT_FULL);
    public static final Block SPRUCE_FENCE = register("spruce_fence", '|', Block.NOT_FULL);
    public static final Block OAK_DOOR = register("oak_door", '+', Block.NOT_FULL);
    public static final Block SPRUCE_DOOR = register("spruce_door", '+', Block.NOT_FULL);
    public static final Block IRON_BARS = register("iron_bars", '|', Block.NOT_FULL);
    public static final Block GLASS = register("glass", 'g', Block.NOT_FULL);
    public static final Block GLOWSTONE = register("glowstone", '*', 0);
    public static final Block BRICKS = register("bricks", 'b', 0);
    public static final Block QUARTZ_BLOCK = register("quartz_block", 'q', 0);
    public static final Block EMERALD_BLOCK = register("emerald_block", 'E', 0);
    public static final Block MAGMA_BLOCK = register("magma_block", 'm', 0);
    public static final Block BOOKSHELF = register("bookshelf", 'k', 0);
    public static final Block RED_WOOL = register("red_wool", 'r', 0);
    public static final Block YELLOW_WOOL = register("yellow_wool", 'y', 0);
    public static final Block WHITE_WOOL = register("white_wool", 'W', 0);
    public static final Block BLUE_WOOL = register("blue_wool", 'u', 0);
    public static final Block ANVIL = register("anvil", 'A', Block.NOT_FULL);
    public static final Block FURNACE = register("furnace", 'F', Block.BLOCK_ENTITY);
    public static final Block BLAST_FURNACE = register("blast_furnace", 'F', Block.BLOCK_ENTITY);
    public static final Block LECTERN = register("lectern", 'L', Block.NOT_FULL | Block.BLOCK_ENTITY);
    public static final Block BELL = register("bell", '@', Block.NOT_FULL | Block.BLOCK_ENTITY);

    private Blocks() {
    }

    /**
     * Stores the block only in this class's own map, not in a game registry, so byName knows just
     * these constants.
     */
    private static Block register(String name, char mapChar, int flags) {
        Block block = new Block(name, mapChar, flags);
        BY_NAME.put(name, block);
        return block;
    }

    /** The block named "name" or "minecraft:name", or null. */
    public static Block byName(String name) {
        // A name not listed gives null here, while Minecraft's block registry, which has air as
        // its default, gives air; a prefix other than minecraft: is not stripped, so such a name
        // misses.
        return BY_NAME.get(name.startsWith("minecraft:") ? name.substring(10) : name);
    }
}
