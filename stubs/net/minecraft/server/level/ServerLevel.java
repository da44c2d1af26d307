// Stand-in for the host (Minecraft), for the kingdom mod: a level on the server with its saved data.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    /** How far from a bell, horizontally, a position still counts as inside its village. */
    private static final int VILLAGE_RADIUS = 32;

    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(server, dimension);
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** True within VILLAGE_RADIUS blocks (horizontally, 16 vertically) of a bell. */
    public boolean isVillage(BlockPos pos) {
        for (var entry : getChangedBlocks().entrySet()) {
            BlockPos bell = entry.getKey();
            if (entry.getValue().is(Blocks.BELL)
                    && Math.abs(bell.getX() - pos.getX()) <= VILLAGE_RADIUS
                    && Math.abs(bell.getZ() - pos.getZ()) <= VILLAGE_RADIUS
                    && Math.abs(bell.getY() - pos.getY()) <= 16) {
                return true;
            }
        }
        return false;
    }
}
