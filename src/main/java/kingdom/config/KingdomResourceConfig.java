/*
 * Declares the strategic resource settings as a NeoForge config spec in one section. It covers
 * whether cycles run, how often, storage capacity, food upkeep and a production percentage. A
 * static initializer defines every entry on one builder and builds SPEC last, and the handles give
 * values once the spec is loaded.
 */
package kingdom.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Strategic stockpiles, periodic production and consumption.
 */
public final class KingdomResourceConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_RESOURCE_SYSTEM;
    public static final ModConfigSpec.BooleanValue AUTO_RUN_RESOURCE_CYCLES;
    /**
     * At 20 ticks per second, the default is one check a second.
     */
    public static final ModConfigSpec.IntValue GLOBAL_CHECK_INTERVAL_TICKS;
    /**
     * The default of 24000 ticks is one in-game day, and the range runs from 200 ticks up to ten
     * days.
     */
    public static final ModConfigSpec.IntValue RESOURCE_CYCLE_INTERVAL_TICKS;
    /**
     * As the comments describe it, capacity grows with population, so the defaults of 500 base
     * plus 20 per citizen come to 700 for 10 citizens.
     */
    public static final ModConfigSpec.IntValue BASE_STORAGE_CAPACITY;
    public static final ModConfigSpec.IntValue STORAGE_PER_CITIZEN;
    /**
     * Both amounts are per cycle, so the actual rate of consumption also depends on
     * resourceCycleIntervalTicks.
     */
    public static final ModConfigSpec.IntValue FOOD_PER_CITIZEN;
    public static final ModConfigSpec.IntValue EXTRA_FOOD_PER_SOLDIER;
    /**
     * On this percent scale 100 is normal, so the 0 to 1000 range reaches up to ten times normal
     * output.
     */
    public static final ModConfigSpec.IntValue PRODUCTION_MULTIPLIER_PERCENT;
    public static final ModConfigSpec.BooleanValue LOG_RESOURCE_CYCLES;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Keys are nested under this section, so the repeated globalCheckIntervalTicks name does
        // not collide across configs.
        builder.push("resources_and_stockpiles");

        ENABLE_RESOURCE_SYSTEM = builder
                .comment("Enable Phase 6 Step 5A strategic resource stockpiles and supply scoring.")
                .define("enableResourceSystem", true);
        AUTO_RUN_RESOURCE_CYCLES = builder
                .comment("Automatically run production and consumption cycles for kingdoms.")
                .define("autoRunResourceCycles", true);
        GLOBAL_CHECK_INTERVAL_TICKS = builder
                .comment("How often the server checks whether a kingdom resource cycle is due.")
                .defineInRange("globalCheckIntervalTicks", 20, 1, 1200);
        RESOURCE_CYCLE_INTERVAL_TICKS = builder
                .comment("Ticks between resource cycles. 24000 is approximately one Minecraft day.")
                .defineInRange("resourceCycleIntervalTicks", 24000, 200, 240000);
        BASE_STORAGE_CAPACITY = builder
                .comment("Base storage capacity for common resources before population and buildings.")
                .defineInRange("baseStorageCapacity", 500, 50, 100000);
        STORAGE_PER_CITIZEN = builder
                .comment("Extra common-resource storage capacity per registered citizen.")
                .defineInRange("storagePerCitizen", 20, 0, 1000);
        FOOD_PER_CITIZEN = builder
                .comment("Food consumed by each registered citizen per resource cycle.")
                .defineInRange("foodPerCitizen", 1, 0, 100);
        EXTRA_FOOD_PER_SOLDIER = builder
                .comment("Additional food consumed by each registered soldier per resource cycle.")
                .defineInRange("extraFoodPerSoldier", 1, 0, 100);
        PRODUCTION_MULTIPLIER_PERCENT = builder
                .comment("Global percentage applied to resource production. 100 means normal production.")
                .defineInRange("productionMultiplierPercent", 100, 0, 1000);
        LOG_RESOURCE_CYCLES = builder
                .comment("Log production, consumption, shortages, and supply score changes.")
                .define("logResourceCycles", false);

        // Pop closes the section before build, and entries added after this would fall outside
        // SPEC.
        builder.pop();
        SPEC = builder.build();
    }

    private KingdomResourceConfig() {
    }
}
