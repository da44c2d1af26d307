/*
 * Defines the campaign, battle, siege and conquest options as one NeoForge ModConfigSpec, with
 * every key under the campaigns_battles_and_conquest section. A static initializer creates the
 * value handles in order and builds SPEC last, so they are fixed once the class is first loaded.
 * Three of the switches default to off: automatic campaign starts, soldier casualties and
 * automatic conquest. The remaining entries bound how often and how long campaign actions run.
 */
package kingdom.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class KingdomCampaignConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_CAMPAIGN_SYSTEM;
    public static final ModConfigSpec.BooleanValue AUTO_START_CAMPAIGNS;
    public static final ModConfigSpec.BooleanValue ENABLE_TREATY_SUPPORT;
    public static final ModConfigSpec.BooleanValue APPLY_SOLDIER_CASUALTIES;
    public static final ModConfigSpec.BooleanValue ALLOW_AUTOMATIC_CONQUEST;

    public static final ModConfigSpec.IntValue GLOBAL_CHECK_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue CAMPAIGN_ACTION_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue MAX_ACTIVE_CAMPAIGNS_PER_KINGDOM;
    public static final ModConfigSpec.IntValue MAX_SIEGE_ROUNDS;
    public static final ModConfigSpec.IntValue BASE_SIEGE_PROGRESS_PER_ROUND;

    public static final ModConfigSpec.BooleanValue LOG_CAMPAIGN_CHANGES;

    /**
     * Private constructor keeps the class a static-constant holder that is never instantiated.
     */
    private KingdomCampaignConfig() {
    }

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // One section for the whole class, so each key resolves as
        // campaigns_battles_and_conquest.<key>.
        builder.push("campaigns_battles_and_conquest");
        ENABLE_CAMPAIGN_SYSTEM = builder
                .comment("Enable persistent Step 4C campaign reviews, battles, sieges, surrender, and conquest resolution.")
                .define("enableCampaignSystem", true);
        AUTO_START_CAMPAIGNS = builder
                .comment("Automatically create a campaign for active wars. Disabled by default for controlled testing.")
                .define("autoStartCampaigns", false);
        ENABLE_TREATY_SUPPORT = builder
                .comment("Allow alliance and defensive-pact partners to add abstract support strength to campaigns.")
                .define("enableTreatySupport", true);
        APPLY_SOLDIER_CASUALTIES = builder
                .comment("Actually remove registered soldier UUIDs when campaign casualties occur. Disabled by default for safety.")
                .define("applySoldierCasualties", false);
        ALLOW_AUTOMATIC_CONQUEST = builder
                .comment("Allow a completed CONQUEST-goal campaign to mark the defeated kingdom as conquered automatically.")
                .define("allowAutomaticConquest", false);
        GLOBAL_CHECK_INTERVAL_TICKS = builder
                .comment("How often the server checks whether campaign actions are due.")
                .defineInRange("globalCheckIntervalTicks", 20, 1, 1200);
        // The range of 20 to 48000 ticks spans one second to forty minutes. The default of 600
        // ticks is thirty seconds.
        CAMPAIGN_ACTION_INTERVAL_TICKS = builder
                .comment("Delay between campaign phases and battle or siege rounds.")
                .defineInRange("campaignActionIntervalTicks", 600, 20, 48000);
        // Accepts 0 as well as up to 8, so the spec allows a per-kingdom campaign count of zero.
        MAX_ACTIVE_CAMPAIGNS_PER_KINGDOM = builder
                .comment("Maximum simultaneous active campaigns for one kingdom.")
                .defineInRange("maxActiveCampaignsPerKingdom", 1, 0, 8);
        // With the defaults, six rounds spaced by the 600-tick action interval would take 3600
        // ticks, about three minutes.
        MAX_SIEGE_ROUNDS = builder
                .comment("Maximum siege rounds before the attacker is repelled if the keep has not fallen.")
                .defineInRange("maxSiegeRounds", 6, 1, 30);
        // The range of 1 to 100 means the base progress of a round can never be configured as
        // zero.
        BASE_SIEGE_PROGRESS_PER_ROUND = builder
                .comment("Base siege progress before strength and fortification modifiers.")
                .defineInRange("baseSiegeProgressPerRound", 18, 1, 100);
        LOG_CAMPAIGN_CHANGES = builder
                .comment("Log campaign creation, battle results, sieges, surrender, withdrawal, and conquest.")
                .define("logCampaignChanges", true);
        builder.pop();

        // Built after the section is popped so that every entry above belongs to the spec.
        SPEC = builder.build();
    }

}
