/*
 * Declares the trade settings as a NeoForge config spec in one section. It covers switches for the
 * system, automatic shipments and alliance-authorized trade, then the check, shipment and retry
 * intervals, route and shipment caps, and logging. The static initializer defines each entry on
 * one builder and builds SPEC last.
 */
package kingdom.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Strategic trade routes and resource transfers between kingdoms.
 */
public final class KingdomTradeConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_TRADE_SYSTEM;
    public static final ModConfigSpec.BooleanValue AUTO_RUN_SHIPMENTS;
    public static final ModConfigSpec.BooleanValue ALLIANCES_ENABLE_TRADE;
    public static final ModConfigSpec.IntValue GLOBAL_CHECK_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue SHIPMENT_INTERVAL_TICKS;
    /**
     * The default of 2400 ticks is two real minutes at 20 ticks per second, a fifth of the
     * 12000-tick shipment interval.
     */
    public static final ModConfigSpec.IntValue RETRY_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue MAX_ROUTES_PER_KINGDOM;
    /**
     * Bounded 1 to 10000 units with default 256, so the setting cannot be zero.
     */
    public static final ModConfigSpec.IntValue MAX_SHIPMENT_AMOUNT;
    public static final ModConfigSpec.BooleanValue LOG_TRADE_SHIPMENTS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Keys are nested under this section, keeping globalCheckIntervalTicks apart from the same
        // key in the other kingdom configs.
        builder.push("trade_routes_and_logistics");

        ENABLE_TRADE_SYSTEM = builder
                .comment("Enable Phase 6 Step 5B strategic trade routes and resource transfers.")
                .define("enableTradeSystem", true);
        AUTO_RUN_SHIPMENTS = builder
                .comment("Automatically process due trade-route shipments.")
                .define("autoRunShipments", true);
        ALLIANCES_ENABLE_TRADE = builder
                .comment("Allow active alliances to authorize trade routes without a separate trade agreement.")
                .define("alliancesEnableTrade", true);
        GLOBAL_CHECK_INTERVAL_TICKS = builder
                .comment("How often the server checks for due trade shipments.")
                .defineInRange("globalCheckIntervalTicks", 20, 1, 1200);
        SHIPMENT_INTERVAL_TICKS = builder
                .comment("Ticks between successful route shipments. 12000 is approximately half a Minecraft day.")
                .defineInRange("shipmentIntervalTicks", 12000, 200, 240000);
        RETRY_INTERVAL_TICKS = builder
                .comment("Ticks before a blocked or under-supplied route tries again.")
                .defineInRange("retryIntervalTicks", 2400, 100, 240000);
        MAX_ROUTES_PER_KINGDOM = builder
                .comment("Maximum saved trade routes involving one kingdom.")
                .defineInRange("maxRoutesPerKingdom", 16, 1, 32);
        MAX_SHIPMENT_AMOUNT = builder
                .comment("Maximum units requested by one route shipment.")
                .defineInRange("maxShipmentAmount", 256, 1, 10000);
        LOG_TRADE_SHIPMENTS = builder
                .comment("Log successful, partial, blocked, and failed trade shipments.")
                .define("logTradeShipments", false);

        // Closes the section before build, so SPEC holds only the entries defined above.
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Private because the class only holds static config handles.
     */
    private KingdomTradeConfig() {
    }
}
