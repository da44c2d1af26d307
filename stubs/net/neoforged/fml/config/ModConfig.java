// Stand-in for NeoForge's mod config, for the kingdom mod.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
