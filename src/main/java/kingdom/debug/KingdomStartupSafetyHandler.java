/*
 * Runs once the server has started. It logs the saved data's migration report and then, if
 * validation is enabled in config, validates all kingdoms and logs the result. When auto-repair is
 * also enabled and that first validation found errors or warnings, it repairs every kingdom and
 * validates again, so the log shows the state after repair. Detail messages are logged only when
 * their config flags are on, and the number of validation details is capped by a config limit.
 */
package kingdom.debug;

import java.util.List;

import kingdom.ModMain;
import kingdom.config.KingdomSafetyConfig;
import kingdom.data.KingdomMigrationReport;
import kingdom.kingdom.KingdomManager;
import kingdom.kingdom.KingdomSavedData;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Server-start safety pass for kingdom world data.
 *
 * <p>Logs migration and validation results and, when enabled in config,
 * applies safe repairs.</p>
 */
public final class KingdomStartupSafetyHandler {
    private KingdomStartupSafetyHandler() {
    }

    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        KingdomSavedData data = KingdomManager.getData(server);

        logMigration(data.getMigrationReport());

        // Disabling validation also skips auto-repair, whatever that flag is set to, because the
        // method returns here.
        if (!KingdomSafetyConfig.VALIDATE_ON_SERVER_START.get()) {
            ModMain.LOGGER.info("[Civilization Expansion] Startup kingdom validation is disabled.");
            return;
        }

        KingdomValidationResult before = KingdomDataValidator.validateAll(server);
        logValidation("Startup validation", before);

        // Repair depends on isClean, so warnings alone are enough to start it.
        if (KingdomSafetyConfig.AUTO_REPAIR_ON_SERVER_START.get() && !before.isClean()) {
            int repairs = KingdomRepairManager.repairAll(server);
            ModMain.LOGGER.warn("[Civilization Expansion] Startup safety applied {} safe repair(s).", repairs);

            KingdomValidationResult after = KingdomDataValidator.validateAll(server);
            logValidation("Post-repair validation", after);
        }
    }

    private static void logMigration(KingdomMigrationReport report) {
        // A null report is ignored rather than logged.
        if (report == null) {
            return;
        }

        // A migration is logged at warn level and the up-to-date case at info level.
        if (report.wasMigrated()) {
            ModMain.LOGGER.warn("[Civilization Expansion] Migrated kingdom saved data from version {} to version {} with {} change(s).",
                    report.originalVersion(),
                    report.resultingVersion(),
                    report.changes());
        } else {
            ModMain.LOGGER.info("[Civilization Expansion] Kingdom saved data is already at version {}.",
                    report.resultingVersion());
        }

        if (!KingdomSafetyConfig.LOG_MIGRATION_DETAILS.get()) {
            return;
        }

        for (String message : report.messages()) {
            ModMain.LOGGER.info("[Civilization Expansion] Migration: {}", message);
        }
    }

    private static void logValidation(String stage, KingdomValidationResult result) {
        if (result == null) {
            return;
        }

        // Clean results log at info and unclean ones at warn; the detail lines below always log at
        // warn.
        if (result.isClean()) {
            ModMain.LOGGER.info("[Civilization Expansion] {} passed: {}", stage, result.getSummary());
        } else {
            ModMain.LOGGER.warn("[Civilization Expansion] {} found issues: {}", stage, result.getSummary());
        }

        if (!KingdomSafetyConfig.LOG_VALIDATION_DETAILS.get()) {
            return;
        }

        List<String> messages = result.getMessages();
        // The config value caps the lines; with 60 messages and a cap of 50, 50 are logged and one
        // line reports 10 more.
        int limit = Math.min(messages.size(), KingdomSafetyConfig.MAX_LOGGED_VALIDATION_ISSUES.get());
        for (int index = 0; index < limit; index++) {
            ModMain.LOGGER.warn("[Civilization Expansion] {}", messages.get(index));
        }

        if (messages.size() > limit) {
            ModMain.LOGGER.warn("[Civilization Expansion] {} additional validation message(s) were not printed.",
                    messages.size() - limit);
        }
    }
}
