// Stand-in for the host (Minecraft), for the kingdom mod: saved data cached by name and kept as files.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    public static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /** Cached by name only: a second class asking under the same name gets the first one's object. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag stored = read(name);
            data = stored != null ? factory.deserializer().apply(stored, REGISTRIES) : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    private CompoundTag read(String name) {
        try {
            CompoundTag file = NbtIo.read(folder.resolve(name + ".dat"));
            return file == null ? null : file.getCompound("data");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes every dirty saved data to its file. */
    public void save() {
        try {
            Files.createDirectories(folder);
            for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
                if (entry.getValue().isDirty()) {
                    CompoundTag file = new CompoundTag();
                    file.put("data", entry.getValue().save(new CompoundTag(), REGISTRIES));
                    NbtIo.write(file, folder.resolve(entry.getKey() + ".dat"));
                    entry.getValue().setDirty(false);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
