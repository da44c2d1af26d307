/*
 * Declares the road settings as a NeoForge config spec in one section. It covers switches for the
 * road system, automatic route planning, block placement and road material, then work pacing,
 * route limits and logging. The static initializer defines every entry on a single builder and
 * builds SPEC after them, and the handles read their values once that spec is loaded.
 */
package kingdom.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Kingdom-AI road networks and block placement.
 */
public final class KingdomRoadConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_ROAD_SYSTEM;
    public static final ModConfigSpec.BooleanValue AUTO_PLAN_ROUTES;
    public static final ModConfigSpec.BooleanValue ENABLE_ROAD_BLOCK_PLACEMENT;
    public static final ModConfigSpec.BooleanValue USE_COBBLESTONE_ROADS;
    public static final ModConfigSpec.IntValue GLOBAL_CHECK_INTERVAL_TICKS;
    /**
     * With defaults, this and the global check are both 20 ticks, which is one second at 20 ticks
     * per second.
     */
    public static final ModConfigSpec.IntValue ROAD_WORK_INTERVAL_TICKS;
    /**
     * Bounded 1 to 32, so the per-cycle maximum can never be set to zero.
     */
    public static final ModConfigSpec.IntValue SEGMENTS_PER_WORK_CYCLE;
    /**
     * Capped at 24, while the trade config's route limit allows 32; the two are independent
     * settings.
     */
    public static final ModConfigSpec.IntValue MAX_ROUTES_PER_KINGDOM;
    public static final ModConfigSpec.IntValue MAX_ROUTE_LENGTH;
    public static final ModConfigSpec.IntValue DEFAULT_MAIN_ROAD_LENGTH;
    public static final ModConfigSpec.BooleanValue LOG_ROAD_CHANGES;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Keys sit under this section, so globalCheckIntervalTicks here stays separate from the
        // same key in the other kingdom configs.
        builder.push("roads_and_connections");

        ENABLE_ROAD_SYSTEM = builder
                .comment("Enable saved road routes and road-network processing.")
                .define("enableRoadSystem", true);
        AUTO_PLAN_ROUTES = builder
                .comment("Automatically create routes from the kingdom hub to buildings and planned sites.")
                .define("autoPlanRoutes", true);
        ENABLE_ROAD_BLOCK_PLACEMENT = builder
                .comment("Allow Step 3B to replace safe natural surface blocks with road blocks.")
                .define("enableRoadBlockPlacement", false);
        USE_COBBLESTONE_ROADS = builder
                .comment("Use cobblestone instead of dirt paths for newly placed road segments.")
                .define("useCobblestoneRoads", false);
        GLOBAL_CHECK_INTERVAL_TICKS = builder
                .comment("How often the server checks whether kingdom road work is due.")
                .defineInRange("globalCheckIntervalTicks", 20, 1, 1200);
        ROAD_WORK_INTERVAL_TICKS = builder
                .comment("Delay between road-building work cycles for each kingdom.")
                .defineInRange("roadWorkIntervalTicks", 20, 1, 2400);
        SEGMENTS_PER_WORK_CYCLE = builder
                .comment("Maximum road segments placed during one kingdom work cycle.")
                .defineInRange("segmentsPerWorkCycle", 2, 1, 32);
        MAX_ROUTES_PER_KINGDOM = builder
                .comment("Maximum number of saved road routes per kingdom.")
                .defineInRange("maxRoutesPerKingdom", 16, 1, 24);
        MAX_ROUTE_LENGTH = builder
                .comment("Maximum saved point count for one road route.")
                .defineInRange("maxRouteLength", 384, 8, 1024);
        DEFAULT_MAIN_ROAD_LENGTH = builder
                .comment("Length of the first radial road when a kingdom has no building destinations yet.")
                .defineInRange("defaultMainRoadLength", 24, 8, 96);
        LOG_ROAD_CHANGES = builder
                .comment("Log automatic road planning and road-network completion.")
                .define("logRoadChanges", true);

        // Closes the section before build, and entries added after this would fall outside SPEC.
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Private since the class only exposes static config handles.
     */
    private KingdomRoadConfig() {
    }
}
