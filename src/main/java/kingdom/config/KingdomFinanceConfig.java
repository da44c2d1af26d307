/*
 * Declares the strategic finance settings as one NeoForge config spec, built in a static
 * initializer inside one section. It covers switches for the system, automatic cycles, policy
 * changes and treasury-paid trade, then tick intervals, per-citizen and per-item costs, and the
 * crisis thresholds. SPEC is built after every entry, and the public handles yield their values
 * once that spec is loaded.
 */
package kingdom.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Strategic treasury, taxation, prosperity, prices, and crisis handling.
 */
public final class KingdomFinanceConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_FINANCE_SYSTEM;
    public static final ModConfigSpec.BooleanValue AUTO_RUN_FISCAL_CYCLES;
    public static final ModConfigSpec.BooleanValue AUTO_ADJUST_POLICY;
    public static final ModConfigSpec.BooleanValue TRADE_USES_TREASURY;
    /**
     * At 20 ticks per second, the default of 20 is one check a second.
     */
    public static final ModConfigSpec.IntValue GLOBAL_CHECK_INTERVAL_TICKS;
    /**
     * The default of 24000 ticks is one in-game day, or 20 real minutes, and the range spans 10
     * seconds (200) to ten days (240000).
     */
    public static final ModConfigSpec.IntValue FISCAL_CYCLE_INTERVAL_TICKS;
    /**
     * The 0 floor on these rates means none of them can be set negative.
     */
    public static final ModConfigSpec.IntValue BASE_REVENUE_PER_CITIZEN;
    public static final ModConfigSpec.IntValue BASE_EXPENSE_PER_CITIZEN;
    public static final ModConfigSpec.IntValue SOLDIER_EXPENSE;
    public static final ModConfigSpec.IntValue CONSTRUCTION_EXPENSE;
    public static final ModConfigSpec.IntValue CAMPAIGN_EXPENSE;
    /**
     * The upper bound of 1_000_000_000 stays below Integer.MAX_VALUE (2147483647), the most an
     * IntValue can hold.
     */
    public static final ModConfigSpec.IntValue DEBT_CRISIS_THRESHOLD;
    /**
     * Bounded 0 to 100, and because its comment says at or below, a value of 0 limits recession to
     * prosperity of exactly 0.
     */
    public static final ModConfigSpec.IntValue RECESSION_PROSPERITY_THRESHOLD;
    /**
     * Range 50 to 400 with default 140, and per its comment this trigger also needs a food
     * shortage, so a high price index alone is not enough.
     */
    public static final ModConfigSpec.IntValue FOOD_INFLATION_PRICE_THRESHOLD;
    public static final ModConfigSpec.BooleanValue LOG_FISCAL_CYCLES;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Keys sit under this section, keeping globalCheckIntervalTicks distinct from the same key
        // in the other kingdom configs.
        builder.push("treasury_prosperity_and_crises");

        ENABLE_FINANCE_SYSTEM = builder
                .comment("Enable Phase 6 Step 5C strategic treasury, taxation, prosperity, prices, and crises.")
                .define("enableFinanceSystem", true);
        AUTO_RUN_FISCAL_CYCLES = builder
                .comment("Automatically run due fiscal cycles for kingdoms.")
                .define("autoRunFiscalCycles", true);
        AUTO_ADJUST_POLICY = builder
                .comment("Allow the finance manager to change fiscal policy in response to crises.")
                .define("autoAdjustPolicy", false);
        TRADE_USES_TREASURY = builder
                .comment("Require strategic treasury payment for Step 5B resource shipments and transfers.")
                .define("tradeUsesTreasury", true);
        GLOBAL_CHECK_INTERVAL_TICKS = builder
                .comment("How often the server checks whether a fiscal cycle is due.")
                .defineInRange("globalCheckIntervalTicks", 20, 1, 1200);
        FISCAL_CYCLE_INTERVAL_TICKS = builder
                .comment("Ticks between fiscal cycles. 24000 is approximately one Minecraft day.")
                .defineInRange("fiscalCycleIntervalTicks", 24000, 200, 240000);
        BASE_REVENUE_PER_CITIZEN = builder
                .comment("Balanced-policy strategic revenue generated per registered citizen.")
                .defineInRange("baseRevenuePerCitizen", 4, 0, 1000);
        BASE_EXPENSE_PER_CITIZEN = builder
                .comment("Strategic public expense per registered citizen.")
                .defineInRange("baseExpensePerCitizen", 2, 0, 1000);
        SOLDIER_EXPENSE = builder
                .comment("Additional strategic expense per registered soldier.")
                .defineInRange("soldierExpense", 3, 0, 1000);
        CONSTRUCTION_EXPENSE = builder
                .comment("Expense added for each open construction project.")
                .defineInRange("constructionExpense", 12, 0, 10000);
        CAMPAIGN_EXPENSE = builder
                .comment("Expense added for each active military campaign.")
                .defineInRange("campaignExpense", 25, 0, 10000);
        DEBT_CRISIS_THRESHOLD = builder
                .comment("Public debt at or above this value can trigger a debt crisis.")
                .defineInRange("debtCrisisThreshold", 500, 0, 1_000_000_000);
        RECESSION_PROSPERITY_THRESHOLD = builder
                .comment("Prosperity at or below this value can trigger a recession.")
                .defineInRange("recessionProsperityThreshold", 30, 0, 100);
        FOOD_INFLATION_PRICE_THRESHOLD = builder
                .comment("Price index required with a food shortage to trigger food inflation.")
                .defineInRange("foodInflationPriceThreshold", 140, 50, 400);
        LOG_FISCAL_CYCLES = builder
                .comment("Log fiscal revenue, expenses, treasury, prosperity, prices, and crisis changes.")
                .define("logFiscalCycles", false);

        // Closing the section before build balances the push, and SPEC captures only what was
        // defined before this point.
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Private because the class only holds static config handles.
     */
    private KingdomFinanceConfig() {
    }
}
