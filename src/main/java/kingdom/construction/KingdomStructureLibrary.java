/*
 * Builds a fixed set of block-by-block blueprints, one per construction project type, when the
 * class is first initialised, and serves them through two lookup methods. Each creator method
 * fills a private Builder that records a block state at an offset relative to an origin, with a
 * flag marking foundation blocks. A later placement at the same offset replaces the earlier one.
 * Six types share the hall layout from hallBuilder, and the blacksmith and library add interior
 * blocks to it. Builder.build sorts the blocks into a fixed order: bottom layer first, then
 * outward from the centre.
 */
package kingdom.construction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Static starter blueprint library. Every structure is represented as exact
 * relative blocks.
 */
public final class KingdomStructureLibrary {
    /**
     * Prepended to every blueprint id, so the keep's id becomes "step3c_v1/keep".
     */
    private static final String VERSION_PREFIX = "step3c_v1/";
    /**
     * Map.copyOf returns an unmodifiable map, so the insertion order used in createBlueprints is
     * not kept when iterating this map.
     */
    private static final Map<KingdomConstructionProjectType, KingdomStructureBlueprint> BLUEPRINTS = createBlueprints();

    private KingdomStructureLibrary() {
    }

    public static KingdomStructureBlueprint get(KingdomConstructionProjectType type) {
        // The null check is needed because maps made by Map.copyOf throw NullPointerException on
        // get(null). A type with no entry also yields null.
        return type == null ? null : BLUEPRINTS.get(type);
    }

    /**
     * Both a null type and a type with no blueprint give 0.
     */
    public static int getBlockCount(KingdomConstructionProjectType type) {
        KingdomStructureBlueprint blueprint = get(type);
        return blueprint == null ? 0 : blueprint.getBlockCount();
    }

    private static Map<KingdomConstructionProjectType, KingdomStructureBlueprint> createBlueprints() {
        Map<KingdomConstructionProjectType, KingdomStructureBlueprint> result = new LinkedHashMap<>();
        result.put(KingdomConstructionProjectType.KEEP, createKeep());
        result.put(KingdomConstructionProjectType.WALLS, createWalls());
        result.put(KingdomConstructionProjectType.FARM, createFarm());
        // The hall arguments are width along x, depth along z, then the floor, wall and roof
        // states.
        result.put(KingdomConstructionProjectType.BARRACKS, createHall("barracks", "Barracks", 9, 7,
                Blocks.STONE_BRICKS.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState(), Blocks.OAK_PLANKS.defaultBlockState()));
        result.put(KingdomConstructionProjectType.MARKET, createMarket());
        result.put(KingdomConstructionProjectType.BLACKSMITH, createBlacksmith());
        result.put(KingdomConstructionProjectType.LIBRARY, createLibrary());
        result.put(KingdomConstructionProjectType.TEMPLE, createHall("temple", "Temple", 7, 9,
                Blocks.SMOOTH_STONE.defaultBlockState(), Blocks.QUARTZ_BLOCK.defaultBlockState(), Blocks.SMOOTH_STONE.defaultBlockState()));
        result.put(KingdomConstructionProjectType.HOUSING, createHall("housing", "Village House", 7, 7,
                Blocks.COBBLESTONE.defaultBlockState(), Blocks.OAK_PLANKS.defaultBlockState(), Blocks.SPRUCE_PLANKS.defaultBlockState()));
        result.put(KingdomConstructionProjectType.WATCHTOWER, createWatchtower());
        result.put(KingdomConstructionProjectType.WAREHOUSE, createHall("warehouse", "Warehouse", 9, 7,
                Blocks.STONE_BRICKS.defaultBlockState(), Blocks.SPRUCE_PLANKS.defaultBlockState(), Blocks.DARK_OAK_PLANKS.defaultBlockState()));
        return Map.copyOf(result);
    }

    private static KingdomStructureBlueprint createKeep() {
        Builder b = new Builder();
        int r = 5;
        // An 11 by 11 foundation slab from -5 to 5. The five wall layers above are also flagged as
        // foundation, and only y 1 and 2 get the doorway gap, so the opening is two blocks tall.
        b.floor(-r, r, -r, r, 0, Blocks.STONE_BRICKS.defaultBlockState(), true);
        for (int y = 1; y <= 5; y++) {
            b.perimeter(-r, r, -r, r, y, Blocks.STONE_BRICKS.defaultBlockState(), true, y <= 2);
        }
        b.floor(-r, r, -r, r, 6, Blocks.STONE_BRICKS.defaultBlockState(), false);
        // Stepping by 2 from -5 gives x = -5, -3, -1, 1, 3, 5, so both corners of each z wall get
        // a block.
        for (int x = -r; x <= r; x += 2) {
            b.set(x, 7, -r, Blocks.STONE_BRICKS.defaultBlockState(), false);
            b.set(x, 7, r, Blocks.STONE_BRICKS.defaultBlockState(), false);
        }
        // The side walls start at -r + 2 because the previous loop already placed the corners,
        // which gives z = -3, -1, 1, 3.
        for (int z = -r + 2; z <= r - 2; z += 2) {
            b.set(-r, 7, z, Blocks.STONE_BRICKS.defaultBlockState(), false);
            b.set(r, 7, z, Blocks.STONE_BRICKS.defaultBlockState(), false);
        }
        // Glass overwrites wall blocks already set at y 2. At x = ±3 these sit outside the doorway
        // span of -1 to 1.
        b.set(-3, 2, -r, Blocks.GLASS.defaultBlockState(), false);
        b.set(3, 2, -r, Blocks.GLASS.defaultBlockState(), false);
        b.set(-3, 2, r, Blocks.GLASS.defaultBlockState(), false);
        b.set(3, 2, r, Blocks.GLASS.defaultBlockState(), false);
        b.set(0, 1, 0, Blocks.GLOWSTONE.defaultBlockState(), false);
        return b.build(VERSION_PREFIX + "keep", "Stone Keep");
    }

    private static KingdomStructureBlueprint createWalls() {
        Builder b = new Builder();
        int r = 10;
        // A 21 by 21 ring with no floor, where only y 0 counts as foundation. The doorway flag is
        // true on every layer, so the gap runs from y 0 to 3. Each layer has 2×21 + 2×19 = 80
        // positions, or 77 after the 3-block gap.
        for (int y = 0; y <= 3; y++) {
            b.perimeter(-r, r, -r, r, y, Blocks.STONE_BRICKS.defaultBlockState(), y == 0, true);
        }
        // This loop does not check the doorway, so the block at x 0, z 10 sits above the gap.
        for (int x = -r; x <= r; x += 2) {
            b.set(x, 4, -r, Blocks.STONE_BRICK_WALL.defaultBlockState(), false);
            b.set(x, 4, r, Blocks.STONE_BRICK_WALL.defaultBlockState(), false);
        }
        for (int z = -r + 2; z <= r - 2; z += 2) {
            b.set(-r, 4, z, Blocks.STONE_BRICK_WALL.defaultBlockState(), false);
            b.set(r, 4, z, Blocks.STONE_BRICK_WALL.defaultBlockState(), false);
        }
        return b.build(VERSION_PREFIX + "walls", "Defensive Walls");
    }

    private static KingdomStructureBlueprint createFarm() {
        Builder b = new Builder();
        int r = 4;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // The centre cell becomes water. The other 80 cells get foundation farmland with
                // non-foundation wheat above, for 161 blocks in total.
                boolean water = (x == 0 && z == 0);
                b.set(x, 0, z, water ? Blocks.WATER.defaultBlockState() : Blocks.FARMLAND.defaultBlockState(), true);
                if (!water) {
                    b.set(x, 1, z, Blocks.WHEAT.defaultBlockState(), false);
                }
            }
        }
        return b.build(VERSION_PREFIX + "farm", "Irrigated Farm");
    }

    private static KingdomStructureBlueprint createMarket() {
        Builder b = new Builder();
        b.floor(-4, 4, -4, 4, 0, Blocks.SMOOTH_STONE.defaultBlockState(), true);
        int[][] stalls = new int[][]{{-3, -3}, {3, -3}, {-3, 3}, {3, 3}};
        BlockState[] canopies = new BlockState[]{Blocks.RED_WOOL.defaultBlockState(), Blocks.WHITE_WOOL.defaultBlockState(), Blocks.BLUE_WOOL.defaultBlockState(), Blocks.YELLOW_WOOL.defaultBlockState()};
        for (int i = 0; i < stalls.length; i++) {
            int sx = stalls[i][0];
            int sz = stalls[i][1];
            b.set(sx, 1, sz, Blocks.OAK_FENCE.defaultBlockState(), false);
            // The second post steps one block toward x 0, so stall (-3,-3) covers x -3 and -2, and
            // stall (3,3) covers x 3 and 2.
            b.set(sx + (sx < 0 ? 1 : -1), 1, sz, Blocks.OAK_FENCE.defaultBlockState(), false);
            // Canopy colours are paired with stalls by index, so both arrays must stay the same
            // length.
            b.set(sx, 2, sz, canopies[i], false);
            b.set(sx + (sx < 0 ? 1 : -1), 2, sz, canopies[i], false);
        }
        b.set(0, 1, 0, Blocks.GLOWSTONE.defaultBlockState(), false);
        return b.build(VERSION_PREFIX + "market", "Open Market");
    }

    private static KingdomStructureBlueprint createBlacksmith() {
        Builder b = hallBuilder(7, 7, Blocks.STONE_BRICKS.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState(), Blocks.STONE_BRICKS.defaultBlockState());
        // These blocks use free offsets, so the hall's glowstone at (0,1,0) stays in place.
        b.set(-2, 1, -1, Blocks.FURNACE.defaultBlockState(), false);
        b.set(2, 1, -1, Blocks.ANVIL.defaultBlockState(), false);
        b.set(0, 1, 1, Blocks.MAGMA_BLOCK.defaultBlockState(), false);
        return b.build(VERSION_PREFIX + "blacksmith", "Blacksmith");
    }

    private static KingdomStructureBlueprint createLibrary() {
        Builder b = hallBuilder(7, 7, Blocks.OAK_PLANKS.defaultBlockState(), Blocks.STONE_BRICKS.defaultBlockState(), Blocks.OAK_PLANKS.defaultBlockState());
        // A bookshelf row two blocks high along z -2, inside the 7-wide hall whose walls stand at
        // x ±3.
        for (int x = -2; x <= 2; x++) {
            b.set(x, 1, -2, Blocks.BOOKSHELF.defaultBlockState(), false);
            b.set(x, 2, -2, Blocks.BOOKSHELF.defaultBlockState(), false);
        }
        b.set(0, 1, 1, Blocks.LECTERN.defaultBlockState(), false);
        return b.build(VERSION_PREFIX + "library", "Library");
    }

    private static KingdomStructureBlueprint createWatchtower() {
        Builder b = new Builder();
        int r = 2;
        b.floor(-r, r, -r, r, 0, Blocks.COBBLESTONE.defaultBlockState(), true);
        // The eight wall layers are not foundation. The doorway is cut at y 1 and 2 in the z 2
        // wall.
        for (int y = 1; y <= 8; y++) {
            b.perimeter(-r, r, -r, r, y, Blocks.STONE_BRICKS.defaultBlockState(), false, y <= 2);
        }
        b.floor(-r, r, -r, r, 9, Blocks.STONE_BRICKS.defaultBlockState(), false);
        b.set(0, 1, 0, Blocks.GLOWSTONE.defaultBlockState(), false);
        // A second light halfway up the interior.
        b.set(0, 5, 0, Blocks.GLOWSTONE.defaultBlockState(), false);
        return b.build(VERSION_PREFIX + "watchtower", "Watchtower");
    }

    private static KingdomStructureBlueprint createHall(String id, String displayName, int width, int depth,
                                                        BlockState floor, BlockState wall, BlockState roof) {
        return hallBuilder(width, depth, floor, wall, roof).build(VERSION_PREFIX + id, displayName);
    }

    private static Builder hallBuilder(int width, int depth, BlockState floor, BlockState wall, BlockState roof) {
        Builder b = new Builder();
        // The footprint is centred on the origin. Width 9 gives -4 to 4 and width 7 gives -3 to 3,
        // while an even width such as 8 gives -4 to 3.
        int minX = -(width / 2);
        int maxX = minX + width - 1;
        int minZ = -(depth / 2);
        int maxZ = minZ + depth - 1;
        // Only this floor is foundation. The walls fill y 1 to 3, with the doorway at y 1 and 2 in
        // the maxZ wall, and the roof sits at y 4.
        b.floor(minX, maxX, minZ, maxZ, 0, floor, true);
        for (int y = 1; y <= 3; y++) {
            b.perimeter(minX, maxX, minZ, maxZ, y, wall, false, y <= 2);
        }
        b.floor(minX, maxX, minZ, maxZ, 4, roof, false);
        int windowY = 2;
        // Windows go on both x walls at z 0 and on the minZ wall at x ±2, away from the door. For
        // x ±2 to fall between the corners, the width must be at least 7, which all callers pass.
        b.set(minX, windowY, 0, Blocks.GLASS.defaultBlockState(), false);
        b.set(maxX, windowY, 0, Blocks.GLASS.defaultBlockState(), false);
        b.set(-2, windowY, minZ, Blocks.GLASS.defaultBlockState(), false);
        b.set(2, windowY, minZ, Blocks.GLASS.defaultBlockState(), false);
        b.set(0, 1, 0, Blocks.GLOWSTONE.defaultBlockState(), false);
        // The Builder is returned unbuilt so that callers can add or overwrite blocks before
        // calling build.
        return b;
    }

    private static final class Builder {
        /**
         * Keyed by offset, and BlockPos compares by coordinates, so setting the same offset again
         * replaces the earlier block.
         */
        private final LinkedHashMap<BlockPos, KingdomStructureBlock> blocks = new LinkedHashMap<>();

        void set(int x, int y, int z, BlockState state, boolean foundation) {
            BlockPos offset = new BlockPos(x, y, z);
            blocks.put(offset, new KingdomStructureBlock(offset, state, foundation));
        }

        /**
         * Fills the inclusive rectangle from minX to maxX and minZ to maxZ at height y.
         */
        void floor(int minX, int maxX, int minZ, int maxZ, int y, BlockState state, boolean foundation) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    set(x, y, z, state, foundation);
                }
            }
        }

        /**
         * The first loop lays both z rows over the full x range, corners included. The second loop
         * fills the x edges without corners, so no position is set twice. The doorway skip applies
         * only to the maxZ row.
         */
        void perimeter(int minX, int maxX, int minZ, int maxZ, int y, BlockState state, boolean foundation, boolean doorway) {
            for (int x = minX; x <= maxX; x++) {
                if (!doorway || !zDoorway(x, maxZ)) {
                    set(x, y, maxZ, state, foundation);
                }
                set(x, y, minZ, state, foundation);
            }
            for (int z = minZ + 1; z <= maxZ - 1; z++) {
                set(minX, y, z, state, foundation);
                set(maxX, y, z, state, foundation);
            }
        }

        // A three-block-wide opening centred on x = 0 in the positive z wall.
        private boolean zDoorway(int x, int maxZ) {
            // When maxZ is negative, no gap is cut.
            return maxZ >= 0 && x >= -1 && x <= 1;
        }

        KingdomStructureBlueprint build(String id, String displayName) {
            // Offsets are unique, so the comparator never ties two blocks and the resulting order
            // is deterministic.
            List<KingdomStructureBlock> ordered = new ArrayList<>(blocks.values());
            // Bottom layer first, then from the centre outwards within each layer.
            ordered.sort((left, right) -> {
                int y = Integer.compare(left.offset().getY(), right.offset().getY());
                if (y != 0) return y;
                // Distance is |x| + |z| from the origin column.
                int distance = Integer.compare(Math.abs(left.offset().getX()) + Math.abs(left.offset().getZ()),
                        Math.abs(right.offset().getX()) + Math.abs(right.offset().getZ()));
                if (distance != 0) return distance;
                // Ties are broken by x, then z. For example, the distance-1 blocks of a layer come
                // as (-1,0), (0,-1), (0,1), (1,0) in (x,z).
                int x = Integer.compare(left.offset().getX(), right.offset().getX());
                if (x != 0) return x;
                return Integer.compare(left.offset().getZ(), right.offset().getZ());
            });
            return new KingdomStructureBlueprint(id, displayName, ordered);
        }
    }
}
