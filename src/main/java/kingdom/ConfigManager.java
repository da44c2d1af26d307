package kingdom;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's main COMMON config (kingdom-common.toml). It holds no values yet; each subsystem keeps
 * its own spec in kingdom.config, registered in ModMain under its own file name.
 */
public final class ConfigManager {
    public static final ModConfigSpec CONFIG = new ModConfigSpec.Builder().build();

    private ConfigManager() {
    }
}
