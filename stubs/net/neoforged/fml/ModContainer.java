// Stand-in for NeoForge's mod container, for the kingdom mod.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final Path configDir;
    private final Set<String> configFiles = new HashSet<>();

    public ModContainer(String modId, Path configDir) {
        this.modId = modId;
        this.configDir = configDir;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        if (!configFiles.add(fileName)) {
            throw new IllegalStateException("Mod " + modId + " already registered a config under " + fileName);
        }
        // This stub loads the spec from its file inside registerConfig, whereas NeoForge loads a
        // common config later in mod loading.
        spec.load(configDir.resolve(fileName));
    }
}
