/*
 * Defines the options for automatic construction planning as one NeoForge ModConfigSpec, with
 * every key under the construction_planning section. The static initializer creates the handles
 * and builds SPEC last. The entries cover whether planning runs, how often it is checked and
 * scheduled, and how many projects one kingdom may keep open.
 */
package kingdom.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class KingdomConstructionConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_CONSTRUCTION_PLANNING;
    public static final ModConfigSpec.BooleanValue AUTO_START_PROJECTS;

    public static final ModConfigSpec.IntValue GLOBAL_CHECK_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue PLANNING_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue MAX_OPEN_PROJECTS_PER_KINGDOM;

    public static final ModConfigSpec.BooleanValue LOG_PROJECT_CHANGES;

    /**
     * Private constructor keeps the class a static-constant holder that is never instantiated.
     */
    private KingdomConstructionConfig() {
    }

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("construction_planning");
        ENABLE_CONSTRUCTION_PLANNING = builder
                .comment("Allow kingdoms to automatically create construction plans.")
                .define("enableConstructionPlanning", true);
        AUTO_START_PROJECTS = builder
                .comment("Automatically mark the highest-priority queued project as active.")
                .define("autoStartProjects", true);
        GLOBAL_CHECK_INTERVAL_TICKS = builder
                .comment("How often the server checks for kingdoms whose construction planning is due.")
                .defineInRange("globalCheckIntervalTicks", 20, 1, 1200);
        // The default of 2400 ticks is two minutes; the range of 200 to 48000 ticks spans 10
        // seconds to forty minutes.
        PLANNING_INTERVAL_TICKS = builder
                .comment("Base delay between automatic construction planning cycles.")
                .defineInRange("planningIntervalTicks", 2400, 200, 48000);
        // The range of 1 to 24 means the spec never allows a limit of zero open projects.
        MAX_OPEN_PROJECTS_PER_KINGDOM = builder
                .comment("Maximum queued, active, paused, or blocked projects per kingdom.")
                .defineInRange("maxOpenProjectsPerKingdom", 8, 1, 24);
        LOG_PROJECT_CHANGES = builder
                .comment("Log automatic construction planning and project status changes.")
                .define("logProjectChanges", true);
        builder.pop();

        // Built after the section is closed so that all entries above are part of the spec.
        SPEC = builder.build();
    }

}
