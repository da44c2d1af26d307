/*
 * Declares the startup safety settings as a NeoForge config spec in one section. It covers whether
 * to validate and auto-repair kingdom data at server start, how much detail to log, and a cap on
 * logged validation messages. SPEC is built after all five entries are defined.
 */
package kingdom.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Safety options used when validating, repairing, and migrating persistent kingdom data.
 */
public final class KingdomSafetyConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue VALIDATE_ON_SERVER_START;
    public static final ModConfigSpec.BooleanValue AUTO_REPAIR_ON_SERVER_START;
    public static final ModConfigSpec.BooleanValue LOG_VALIDATION_DETAILS;
    public static final ModConfigSpec.BooleanValue LOG_MIGRATION_DETAILS;
    /**
     * Bounded 1 to 200 with default 25, so a cap of 0 is not accepted.
     */
    public static final ModConfigSpec.IntValue MAX_LOGGED_VALIDATION_ISSUES;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Every key below is nested under this section name in the config.
        builder.push("startup_safety");

        VALIDATE_ON_SERVER_START = builder
                .comment("Validate all kingdom data after the server starts.")
                .define("validateOnServerStart", true);

        AUTO_REPAIR_ON_SERVER_START = builder
                .comment("Automatically apply only the safe repairs from KingdomRepairManager after validation.")
                .define("autoRepairOnServerStart", false);

        LOG_VALIDATION_DETAILS = builder
                .comment("Write individual validation errors and warnings to the server log.")
                .define("logValidationDetails", true);

        LOG_MIGRATION_DETAILS = builder
                .comment("Write save migration details to the server log.")
                .define("logMigrationDetails", true);

        MAX_LOGGED_VALIDATION_ISSUES = builder
                .comment("Maximum number of validation messages written to the log during startup.")
                .defineInRange("maxLoggedValidationIssues", 25, 1, 200);

        // Pop closes the section before SPEC is built from the entries above.
        builder.pop();
        SPEC = builder.build();
    }

    private KingdomSafetyConfig() {
    }
}
