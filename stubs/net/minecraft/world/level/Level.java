// Stand-in for the host (Minecraft), for the kingdom mod: a flat world of blocks and entities that ticks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("overworld"));

    /** The flat terrain: grass at this height, dirt below it down to GROUND_Y - 3, stone below that. */
    public static final int GROUND_Y = 63;

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    protected Level(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    public boolean hasChunkAt(BlockPos pos) {
        // Every position counts as loaded here, where Minecraft returns false for chunks that are
        // not loaded.
        return true;
    }

    private static BlockState terrain(int y) {
        if (y > GROUND_Y || y < -64) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == GROUND_Y) {
            return Blocks.GRASS_BLOCK.defaultBlockState();
        }
        return y >= GROUND_Y - 3 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : terrain(pos.getY());
    }

    /** Returns true only when the state at pos changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos) || getBlockState(pos) == state) {
            return false;
        }
        // The flags are ignored, so no neighbour updates, client updates or lighting happen, which
        // Minecraft drives from them.
        blocks.put(pos.immutable(), state);
        columnTops.merge(column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        // Nothing is dropped whatever drop says, unlike Minecraft, which plays break effects and
        // drops the block's loot when drop is true.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        // A fresh BlockEntity comes back on each call, so nothing stored in it survives, unlike
        // Minecraft, which returns the one kept for that position.
        return getBlockState(pos).getBlock().hasBlockEntity() ? new BlockEntity() : null;
    }

    /** The blocks placed or changed over the flat terrain. */
    public Map<BlockPos, BlockState> getChangedBlocks() {
        return blocks;
    }

    private static long column(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /** One above the highest block that blocks motion in the column; the minimum build height if none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(GROUND_Y, columnTops.getOrDefault(column(x, z), GROUND_Y));
        for (int y = top; y >= getMinBuildHeight(); y--) {
            if (getBlockState(new BlockPos(x, y, z)).getBlock().blocksMotion()) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getUUID(), entity);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    public void removeEntity(Entity entity) {
        entity.setRemoved();
        entities.remove(entity.getUUID());
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Advances game time and ticks every entity, posting its tick event. */
    public void tick() {
        gameTime++;
        for (Entity entity : getAllEntities()) {
            if (entity.isAlive()) {
                entity.tickCount++;
                entity.tick();
                // Only EntityTickEvent.Post is posted, without the Pre event NeoForge sends before
                // each entity tick.
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
    }
}
