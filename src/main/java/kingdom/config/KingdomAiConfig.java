/*
 * Defines the configuration for kingdom AI priorities, workforce rebalancing and pressure
 * reactions as one NeoForge ModConfigSpec, split by push/pop pairs into five sections: systems,
 * intervals, reaction_thresholds, workforce_balancing and logging_and_diagnostics. The systems
 * section holds one switch per subsystem, and the intervals section gives each subsystem a short
 * global scan period plus a longer per-kingdom delay. Thresholds decide when a reaction turns on.
 * The workforce entries set a farmer percentage and fixed extra counts for particular roles.
 * Everything is created in the static initializer, and SPEC is built only after all of it.
 */
package kingdom.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class KingdomAiConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_AI_DECISIONS;
    public static final ModConfigSpec.BooleanValue ENABLE_CITIZEN_REBALANCING;
    public static final ModConfigSpec.BooleanValue ENABLE_KINGDOM_REACTIONS;

    public static final ModConfigSpec.IntValue AI_GLOBAL_CHECK_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue AI_DECISION_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue CITIZEN_GLOBAL_CHECK_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue CITIZEN_ASSIGNMENT_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue REACTION_GLOBAL_CHECK_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue REACTION_INTERVAL_TICKS;

    public static final ModConfigSpec.IntValue FOOD_SHORTAGE_THRESHOLD;
    public static final ModConfigSpec.IntValue DEFENSE_EMERGENCY_THRESHOLD;
    public static final ModConfigSpec.IntValue LOW_MORALE_THRESHOLD;
    public static final ModConfigSpec.IntValue ECONOMIC_STRESS_THRESHOLD;
    public static final ModConfigSpec.IntValue INFRASTRUCTURE_GAP_THRESHOLD;

    public static final ModConfigSpec.IntValue FARMER_PERCENT;
    public static final ModConfigSpec.IntValue FOOD_SHORTAGE_FARMER_BONUS;
    public static final ModConfigSpec.IntValue INFRASTRUCTURE_BUILDER_BONUS;
    public static final ModConfigSpec.IntValue DEFENSE_BUILDER_BONUS;
    public static final ModConfigSpec.IntValue DEFENSE_BLACKSMITH_BONUS;
    public static final ModConfigSpec.IntValue ECONOMIC_MERCHANT_BONUS;
    public static final ModConfigSpec.IntValue LOW_MORALE_HEALER_BONUS;

    public static final ModConfigSpec.BooleanValue REBALANCE_ON_REACTION_CHANGE;
    public static final ModConfigSpec.BooleanValue LOG_AI_PRIORITY_CHANGES;
    public static final ModConfigSpec.BooleanValue LOG_REACTION_CHANGES;
    public static final ModConfigSpec.BooleanValue LOG_WORKFORCE_CHANGES;
    public static final ModConfigSpec.IntValue MAX_DIAGNOSTIC_MESSAGES;

    /**
     * Private constructor keeps the class a static-constant holder that is never instantiated.
     */
    private KingdomAiConfig() {
    }

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Each switch here pairs by name with a global-check and per-kingdom interval pair in the
        // next section: AI decisions, citizen rebalancing and reactions.
        builder.push("systems");
        ENABLE_AI_DECISIONS = builder
                .comment("Allow kingdoms to periodically choose AI priorities.")
                .define("enableAiDecisions", true);
        ENABLE_CITIZEN_REBALANCING = builder
                .comment("Allow kingdoms to periodically rebalance citizen roles.")
                .define("enableCitizenRebalancing", true);
        ENABLE_KINGDOM_REACTIONS = builder
                .comment("Allow kingdoms to react to food, defense, morale, economy, and infrastructure pressure.")
                .define("enableKingdomReactions", true);
        builder.pop();

        builder.push("intervals");
        // All three global check intervals accept 1 to 1200 ticks and default to 20. The
        // per-kingdom delays start at a minimum of 200 ticks, so a scan normally runs many times
        // between two due cycles of one kingdom.
        AI_GLOBAL_CHECK_INTERVAL_TICKS = builder
                .comment("How often the server checks for kingdoms whose AI decision is due.")
                .defineInRange("aiGlobalCheckIntervalTicks", 20, 1, 1200);
        // The default of 1200 ticks is one minute; the allowed range of 200 to 24000 ticks spans
        // 10 seconds to 20 minutes.
        AI_DECISION_INTERVAL_TICKS = builder
                .comment("Base delay between automatic AI decisions. 20 ticks is approximately one second.")
                .defineInRange("aiDecisionIntervalTicks", 1200, 200, 24000);
        CITIZEN_GLOBAL_CHECK_INTERVAL_TICKS = builder
                .comment("How often the server checks for kingdoms whose workforce cycle is due.")
                .defineInRange("citizenGlobalCheckIntervalTicks", 20, 1, 1200);
        // The default of 2400 ticks is two minutes, and the ceiling of 48000 ticks (forty minutes)
        // is twice that of the AI and reaction delays.
        CITIZEN_ASSIGNMENT_INTERVAL_TICKS = builder
                .comment("Base delay between automatic workforce rebalances.")
                .defineInRange("citizenAssignmentIntervalTicks", 2400, 200, 48000);
        REACTION_GLOBAL_CHECK_INTERVAL_TICKS = builder
                .comment("How often the server checks for kingdoms whose reaction cycle is due.")
                .defineInRange("reactionGlobalCheckIntervalTicks", 20, 1, 1200);
        // The default of 600 ticks is thirty seconds, half the default AI decision delay, so
        // reactions are evaluated twice as often by default.
        REACTION_INTERVAL_TICKS = builder
                .comment("Base delay between automatic kingdom reaction evaluations.")
                .defineInRange("reactionIntervalTicks", 600, 200, 24000);
        builder.pop();

        // Every entry in this section uses a 0 to 100 style range, so a threshold can never be
        // configured outside that scale.
        builder.push("reaction_thresholds");
        FOOD_SHORTAGE_THRESHOLD = builder
                .comment("Food pressure at or above this value activates a food-shortage reaction.")
                .defineInRange("foodShortageThreshold", 60, 1, 100);
        DEFENSE_EMERGENCY_THRESHOLD = builder
                .comment("Defense pressure at or above this value activates a defense emergency.")
                .defineInRange("defenseEmergencyThreshold", 65, 1, 100);
        // Its range is 0 to 99 instead of the 1 to 100 used by the other thresholds, which matches
        // its strict "below" test in contrast to their "at or above" tests.
        LOW_MORALE_THRESHOLD = builder
                .comment("Morale below this value activates a low-morale reaction.")
                .defineInRange("lowMoraleThreshold", 40, 0, 99);
        ECONOMIC_STRESS_THRESHOLD = builder
                .comment("Economic pressure at or above this value activates economic stress.")
                .defineInRange("economicStressThreshold", 55, 1, 100);
        INFRASTRUCTURE_GAP_THRESHOLD = builder
                .comment("Infrastructure pressure at or above this value activates an infrastructure response.")
                .defineInRange("infrastructureGapThreshold", 50, 1, 100);
        builder.pop();

        builder.push("workforce_balancing");
        // A percentage from 0 to 100, whereas each bonus below is an absolute extra count from 0
        // to 20.
        FARMER_PERCENT = builder
                .comment("Target percentage of civilian villagers assigned as farmers.")
                .defineInRange("farmerPercent", 30, 0, 100);
        FOOD_SHORTAGE_FARMER_BONUS = builder
                .comment("Extra farmers requested during a food shortage.")
                .defineInRange("foodShortageFarmerBonus", 2, 0, 20);
        // Builders are requested by two separate entries, this one and DEFENSE_BUILDER_BONUS, one
        // for each reaction type that asks for them.
        INFRASTRUCTURE_BUILDER_BONUS = builder
                .comment("Extra builders requested during an infrastructure gap.")
                .defineInRange("infrastructureBuilderBonus", 2, 0, 20);
        DEFENSE_BUILDER_BONUS = builder
                .comment("Extra builders requested during a defense emergency.")
                .defineInRange("defenseBuilderBonus", 1, 0, 20);
        DEFENSE_BLACKSMITH_BONUS = builder
                .comment("Extra blacksmiths requested during a defense emergency.")
                .defineInRange("defenseBlacksmithBonus", 1, 0, 20);
        ECONOMIC_MERCHANT_BONUS = builder
                .comment("Extra merchants requested during economic stress.")
                .defineInRange("economicMerchantBonus", 2, 0, 20);
        LOW_MORALE_HEALER_BONUS = builder
                .comment("Extra healers requested during low morale.")
                .defineInRange("lowMoraleHealerBonus", 1, 0, 20);
        // Although it is a boolean switch, it is defined inside workforce_balancing, so its key
        // path is workforce_balancing.rebalanceOnReactionChange and not systems.
        REBALANCE_ON_REACTION_CHANGE = builder
                .comment("Immediately rebalance citizen roles when a reaction or emergency priority changes.")
                .define("rebalanceOnReactionChange", true);
        builder.pop();

        builder.push("logging_and_diagnostics");
        LOG_AI_PRIORITY_CHANGES = builder
                .comment("Log automatic AI priority changes.")
                .define("logAiPriorityChanges", true);
        LOG_REACTION_CHANGES = builder
                .comment("Log kingdom reaction changes.")
                .define("logReactionChanges", true);
        LOG_WORKFORCE_CHANGES = builder
                .comment("Log automatic workforce role changes.")
                .define("logWorkforceChanges", true);
        // The range of 1 to 200 means at least one detailed message is always allowed per audit.
        MAX_DIAGNOSTIC_MESSAGES = builder
                .comment("Maximum detailed messages printed by one kingdom AI audit command.")
                .defineInRange("maxDiagnosticMessages", 25, 1, 200);
        builder.pop();

        // Built last so that all five sections and their entries are included in the spec.
        SPEC = builder.build();
    }

}
