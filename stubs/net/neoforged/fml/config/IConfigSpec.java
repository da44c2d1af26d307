// Stand-in for NeoForge's config spec interface, for the kingdom mod.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    // Stand-in hook: ModContainer.registerConfig calls this with the config file of the spec.
    void load(Path file);
}
