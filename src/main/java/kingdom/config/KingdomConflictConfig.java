/*
 * Defines the options for kingdom conflict reviews, truces and automatic war declarations as one
 * NeoForge ModConfigSpec, with all keys under the conflict_state section. The static initializer
 * creates each handle and then builds SPEC. Automatic declarations default to off. The readiness
 * entries only describe conditions for those declarations, while the review interval and
 * exhaustion entries govern the periodic reviews.
 */
package kingdom.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class KingdomConflictConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_CONFLICT_SYSTEM;
    public static final ModConfigSpec.BooleanValue ALLOW_AUTOMATIC_WAR_DECLARATIONS;

    public static final ModConfigSpec.IntValue GLOBAL_CHECK_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue CONFLICT_REVIEW_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue DEFAULT_TRUCE_TICKS;
    public static final ModConfigSpec.IntValue MAX_ACTIVE_WARS_PER_KINGDOM;
    public static final ModConfigSpec.IntValue MIN_READINESS_FOR_AUTOMATIC_WAR;
    public static final ModConfigSpec.IntValue MIN_READINESS_ADVANTAGE;
    public static final ModConfigSpec.IntValue EXHAUSTION_PER_REVIEW;

    public static final ModConfigSpec.BooleanValue LOG_CONFLICT_CHANGES;

    /**
     * Private constructor keeps the class a static-constant holder that is never instantiated.
     */
    private KingdomConflictConfig() {
    }

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("conflict_state");
        ENABLE_CONFLICT_SYSTEM = builder
                .comment("Enable persistent Phase 6 kingdom conflict reviews and truce expiration.")
                .define("enableConflictSystem", true);
        ALLOW_AUTOMATIC_WAR_DECLARATIONS = builder
                .comment("Allow AI kingdoms to declare wars automatically. Disabled by default for safety.")
                .define("allowAutomaticWarDeclarations", false);
        GLOBAL_CHECK_INTERVAL_TICKS = builder
                .comment("How often the server checks whether kingdom conflict reviews are due.")
                .defineInRange("globalCheckIntervalTicks", 20, 1, 1200);
        // The minimum of 100 ticks (five seconds) is lower than the 200-tick floor of the
        // per-kingdom delays in the AI config; the default of 1200 ticks is one minute.
        CONFLICT_REVIEW_INTERVAL_TICKS = builder
                .comment("Base delay between conflict-state reviews for each kingdom.")
                .defineInRange("conflictReviewIntervalTicks", 1200, 100, 48000);
        // The allowed range of 200 to 240000 ticks spans 10 seconds to 200 minutes.
        DEFAULT_TRUCE_TICKS = builder
                .comment("Default truce duration after peace is made. 12000 ticks is 10 minutes.")
                .defineInRange("defaultTruceTicks", 12000, 200, 240000);
        // Accepts 0, so the spec allows a limit of zero simultaneous wars.
        MAX_ACTIVE_WARS_PER_KINGDOM = builder
                .comment("Maximum simultaneous active wars used by automatic declarations.")
                .defineInRange("maxActiveWarsPerKingdom", 2, 0, 12);
        // By these descriptions, with the defaults of 60 and 15 a kingdom at readiness 60 would
        // need a target whose readiness is 45 or lower.
        MIN_READINESS_FOR_AUTOMATIC_WAR = builder
                .comment("Minimum readiness score required before an AI kingdom can declare war.")
                .defineInRange("minReadinessForAutomaticWar", 60, 0, 100);
        MIN_READINESS_ADVANTAGE = builder
                .comment("Minimum readiness advantage required over a target for automatic war.")
                .defineInRange("minReadinessAdvantage", 15, 0, 100);
        // The range of 0 to 25 allows exhaustion growth per review to be configured away entirely.
        EXHAUSTION_PER_REVIEW = builder
                .comment("War exhaustion added during each conflict review while a war remains active.")
                .defineInRange("exhaustionPerReview", 1, 0, 25);
        LOG_CONFLICT_CHANGES = builder
                .comment("Log declarations, peace agreements, expired truces, and automatic conflict changes.")
                .define("logConflictChanges", true);
        builder.pop();

        // Built last so that every entry defined in the section is part of the spec.
        SPEC = builder.build();
    }

}
