/*
 * Registers one gamemaster-only command that reports the saved-data versions from the load's
 * migration report, the number of loaded kingdoms and the two startup safety config flags.
 * KingdomManager.getData supplies the data, and each line goes to the caller as a success message
 * that is not broadcast.
 */
package kingdom.debug;

import kingdom.config.KingdomSafetyConfig;
import kingdom.data.KingdomDataMigrator;
import kingdom.data.KingdomMigrationReport;
import kingdom.kingdom.KingdomManager;
import kingdom.kingdom.KingdomSavedData;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Data-focused OP commands that show the saved data version and migration state.
 */
public final class KingdomDataCommands {
    private KingdomDataCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        // The requires check hides the command from sources below gamemaster permission level, and
        // since it takes no arguments, the bare literal runs showStatus.
        event.getDispatcher().register(Commands.literal("kingdomdatastatus")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(context -> showStatus(context.getSource())));
    }

    private static int showStatus(CommandSourceStack source) {
        KingdomSavedData data = KingdomManager.getData(source.getServer());
        KingdomMigrationReport report = data.getMigrationReport();

        source.sendSuccess(() -> Component.literal("===== Kingdom Saved Data =====")
                .withStyle(ChatFormatting.GOLD), false);
        // This is the code's own version, unlike the two lines below, which come from the load
        // report.
        sendLine(source, "Current data version: " + KingdomDataMigrator.CURRENT_DATA_VERSION);
        sendLine(source, "Loaded data version: " + report.originalVersion());
        sendLine(source, "Resulting data version: " + report.resultingVersion());
        // True only when the resulting version is above the loaded one, so data that loaded
        // already current shows false.
        sendLine(source, "Migrated this load: " + report.wasMigrated());
        sendLine(source, "Migration changes: " + report.changes());
        sendLine(source, "Loaded kingdoms: " + data.getKingdoms().size());
        sendLine(source, "Startup validation: " + KingdomSafetyConfig.VALIDATE_ON_SERVER_START.get());
        sendLine(source, "Startup auto-repair: " + KingdomSafetyConfig.AUTO_REPAIR_ON_SERVER_START.get());
        // Returns 1 as the command result; no path in this method returns 0.
        return 1;
    }

    private static void sendLine(CommandSourceStack source, String text) {
        // The false flag keeps these lines out of the broadcast to other operators.
        source.sendSuccess(() -> Component.literal(text), false);
    }
}
