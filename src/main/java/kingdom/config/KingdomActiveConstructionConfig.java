/*
 * Defines the tuning options for staged, builder-driven construction as a single NeoForge
 * ModConfigSpec, with every key under the "active_construction" section. A static initializer
 * creates each value handle from one Builder and only then builds SPEC, so the handles and the
 * spec are fixed once the class is first loaded. Other code reads the public constants through
 * get(), whose results come from whatever config file the spec is loaded from. SPEC is the object
 * that gets registered.
 */
package kingdom.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class KingdomActiveConstructionConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_ACTIVE_CONSTRUCTION;
    public static final ModConfigSpec.BooleanValue ENABLE_STRUCTURE_BLOCK_PLACEMENT;
    public static final ModConfigSpec.BooleanValue MOVE_BUILDERS_TO_SITE;
    public static final ModConfigSpec.BooleanValue REQUIRE_BUILDER_CITIZEN;
    public static final ModConfigSpec.BooleanValue REQUIRE_LOADED_BUILDER;

    public static final ModConfigSpec.IntValue GLOBAL_CHECK_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue WORK_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue BASE_BLOCKS_PER_CYCLE;
    public static final ModConfigSpec.IntValue BLOCKS_PER_BUILDER;
    public static final ModConfigSpec.IntValue MAX_BLOCKS_PER_CYCLE;
    public static final ModConfigSpec.IntValue MAX_BUILDERS_PER_PROJECT;
    public static final ModConfigSpec.IntValue MAX_BLOCKED_ATTEMPTS;

    public static final ModConfigSpec.DoubleValue BUILDER_MOVEMENT_SPEED;

    public static final ModConfigSpec.BooleanValue LOG_ACTIVE_CONSTRUCTION;

    /**
     * Private constructor keeps the class a holder of static constants that is never instantiated.
     */
    private KingdomActiveConstructionConfig() {
    }

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Every define call until the matching pop lands inside this section, so the full key path
        // of each entry is active_construction.<key>, for example
        // active_construction.enableActiveConstruction.
        builder.push("active_construction");
        ENABLE_ACTIVE_CONSTRUCTION = builder
                .comment("Enable Step 3C builder coordination and staged structure work.")
                .define("enableActiveConstruction", true);
        ENABLE_STRUCTURE_BLOCK_PLACEMENT = builder
                .comment("Allow Step 3C to physically place blueprint blocks. Starts disabled for safety.")
                .define("enableStructureBlockPlacement", false);
        MOVE_BUILDERS_TO_SITE = builder
                .comment("Move loaded villagers with the BUILDER role toward the active project site.")
                .define("moveBuildersToSite", true);
        REQUIRE_BUILDER_CITIZEN = builder
                .comment("Require at least one kingdom citizen with the BUILDER role before work can progress.")
                .define("requireBuilderCitizen", false);
        REQUIRE_LOADED_BUILDER = builder
                .comment("Require at least one assigned builder villager to be loaded in the kingdom dimension.")
                .define("requireLoadedBuilder", false);
        // Both this global scan and the per-project work interval default to 20 ticks, which is
        // one second at Minecraft's standard 20 ticks per second.
        GLOBAL_CHECK_INTERVAL_TICKS = builder
                .comment("How often the server checks kingdoms for active construction work.")
                .defineInRange("globalCheckIntervalTicks", 20, 1, 1200);
        // Upper bound 2400 ticks is two minutes, twice the 1200-tick ceiling of the global check
        // above.
        WORK_INTERVAL_TICKS = builder
                .comment("Delay between staged construction work cycles for each project.")
                .defineInRange("workIntervalTicks", 20, 1, 2400);
        // Both this base amount and the per-builder amount below accept 0, while the hard
        // per-cycle limit that follows can never be set lower than 1.
        BASE_BLOCKS_PER_CYCLE = builder
                .comment("Base number of blueprint positions processed per work cycle.")
                .defineInRange("baseBlocksPerCycle", 1, 0, 32);
        BLOCKS_PER_BUILDER = builder
                .comment("Additional blueprint positions processed per assigned builder each cycle.")
                .defineInRange("blocksPerBuilder", 1, 0, 16);
        MAX_BLOCKS_PER_CYCLE = builder
                .comment("Hard limit on blueprint positions processed by one kingdom per cycle.")
                .defineInRange("maxBlocksPerCycle", 8, 1, 64);
        // Accepts 1 to 16, so a config value of 0 is outside the range and never reaches the code
        // that reads it.
        MAX_BUILDERS_PER_PROJECT = builder
                .comment("Maximum builders that can contribute speed to one active project.")
                .defineInRange("maxBuildersPerProject", 4, 1, 16);
        MAX_BLOCKED_ATTEMPTS = builder
                .comment("Attempts at one protected blueprint position before the project becomes BLOCKED.")
                .defineInRange("maxBlockedAttempts", 3, 1, 20);
        // The only double in this section, read through DoubleValue; its range of 0.1 to 2.0 means
        // the speed can never be configured as zero or negative.
        BUILDER_MOVEMENT_SPEED = builder
                .comment("Navigation speed used when loaded builder villagers move toward the work site.")
                .defineInRange("builderMovementSpeed", 0.8D, 0.1D, 2.0D);
        LOG_ACTIVE_CONSTRUCTION = builder
                .comment("Log structure starts, blocks, and completions.")
                .define("logActiveConstruction", true);
        // Closes the section opened at the top, so the push and pop stay balanced before the spec
        // is built.
        builder.pop();

        // SPEC is assigned last, after every value has been defined, because entries added to the
        // builder after build() would not belong to the built spec.
        SPEC = builder.build();
    }

}
