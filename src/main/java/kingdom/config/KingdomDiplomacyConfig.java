/*
 * Declares the diplomacy settings as one NeoForge config spec. A static initializer opens a single
 * section and defines each switch, interval, treaty length and relation threshold on the shared
 * builder. It then closes the section and builds SPEC last. Each public field is a handle whose
 * value comes from the loaded config, and the class is never instantiated.
 */
package kingdom.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Kingdom-AI diplomatic proposals, treaties, and demands.
 */
public final class KingdomDiplomacyConfig {
    /**
     * Built after every entry in the static block is defined, so it covers all of them.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_DIPLOMACY_SYSTEM;
    public static final ModConfigSpec.BooleanValue ENABLE_AUTOMATIC_PROPOSALS;

    /**
     * At 20 ticks per second, the default of 20 is one check a second and the 1200 cap is one a
     * minute.
     */
    public static final ModConfigSpec.IntValue GLOBAL_CHECK_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue DIPLOMACY_REVIEW_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue PROPOSAL_EXPIRY_TICKS;

    /**
     * Durations are in ticks, where 24000 is one in-game day. The defaults are 72000 (3 days) for
     * non-aggression, 144000 (6) for trade, 240000 (10) for alliances and 168000 (7) for defensive
     * pacts. Each is bounded between 1200 (one real minute) and 1200000 (50 days).
     */
    public static final ModConfigSpec.IntValue NON_AGGRESSION_DURATION_TICKS;
    public static final ModConfigSpec.IntValue TRADE_DURATION_TICKS;
    public static final ModConfigSpec.IntValue ALLIANCE_DURATION_TICKS;
    public static final ModConfigSpec.IntValue DEFENSIVE_PACT_DURATION_TICKS;

    /**
     * All three share the -100 to 100 relation range, and with defaults the bar rises from pact
     * (15) to trade (35) to alliance (70).
     */
    public static final ModConfigSpec.IntValue AUTO_TRADE_RELATION_THRESHOLD;
    public static final ModConfigSpec.IntValue AUTO_PACT_RELATION_THRESHOLD;
    public static final ModConfigSpec.IntValue AUTO_ALLIANCE_RELATION_THRESHOLD;

    public static final ModConfigSpec.BooleanValue LOG_DIPLOMACY_CHANGES;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Keys are nested under this section, so globalCheckIntervalTicks here stays apart from
        // the same-named key in the other kingdom configs.
        builder.push("diplomacy_and_treaties");

        ENABLE_DIPLOMACY_SYSTEM = builder
                .comment("Enable Phase 6 diplomacy reviews, treaty expiration, proposals, and demands.")
                .define("enableDiplomacySystem", true);
        ENABLE_AUTOMATIC_PROPOSALS = builder
                .comment("Allow AI kingdoms to create diplomatic proposals automatically. Disabled by default for safety.")
                .define("enableAutomaticProposals", false);

        GLOBAL_CHECK_INTERVAL_TICKS = builder
                .comment("How often the server checks whether diplomacy reviews are due.")
                .defineInRange("globalCheckIntervalTicks", 20, 1, 1200);
        DIPLOMACY_REVIEW_INTERVAL_TICKS = builder
                .comment("Base delay between diplomatic reviews for each kingdom.")
                .defineInRange("diplomacyReviewIntervalTicks", 1200, 100, 48000);
        // The default of 12000 ticks is ten real minutes, or half an in-game day.
        PROPOSAL_EXPIRY_TICKS = builder
                .comment("How long a pending proposal remains available before expiring.")
                .defineInRange("proposalExpiryTicks", 12000, 200, 240000);

        NON_AGGRESSION_DURATION_TICKS = builder
                .comment("Default non-aggression pact duration.")
                .defineInRange("nonAggressionDurationTicks", 72000, 1200, 1200000);
        TRADE_DURATION_TICKS = builder
                .comment("Default trade-agreement duration. Step 4B records the treaty; economy bonuses can use it later.")
                .defineInRange("tradeDurationTicks", 144000, 1200, 1200000);
        ALLIANCE_DURATION_TICKS = builder
                .comment("Default alliance duration.")
                .defineInRange("allianceDurationTicks", 240000, 1200, 1200000);
        DEFENSIVE_PACT_DURATION_TICKS = builder
                .comment("Default defensive-pact duration.")
                .defineInRange("defensivePactDurationTicks", 168000, 1200, 1200000);

        AUTO_TRADE_RELATION_THRESHOLD = builder
                .comment("Minimum relation score used by optional automatic trade proposals.")
                .defineInRange("autoTradeRelationThreshold", 35, -100, 100);
        AUTO_PACT_RELATION_THRESHOLD = builder
                .comment("Minimum relation score used by optional automatic non-aggression proposals.")
                .defineInRange("autoPactRelationThreshold", 15, -100, 100);
        AUTO_ALLIANCE_RELATION_THRESHOLD = builder
                .comment("Minimum relation score used by optional automatic alliance proposals.")
                .defineInRange("autoAllianceRelationThreshold", 70, -100, 100);

        LOG_DIPLOMACY_CHANGES = builder
                .comment("Log proposals, treaties, demands, expirations, and relation changes.")
                .define("logDiplomacyChanges", true);

        // Closing the section before build keeps push and pop balanced, and an entry defined after
        // build would not be part of SPEC.
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Private so the class acts only as a holder for its static spec and handles.
     */
    private KingdomDiplomacyConfig() {
    }
}
