/*
 * Registers four gamemaster-only commands: one validates every kingdom, one prints a named
 * kingdom's fields followed by that kingdom's own validation, and two run repairs on a named
 * kingdom or on all of them. Validation output goes through a shared routine that colors each
 * message by its prefix and caps the number of lines at MAX_PRINTED_ISSUES. Named lookups go
 * through KingdomManager.findKingdomByName and report a failure when no kingdom matches.
 */
package kingdom.debug;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * OP commands for validating, inspecting and repairing kingdom data.
 */
public final class KingdomDebugCommands {
    /**
     * Caps chat output so a result with many messages does not flood the caller; with 40 messages,
     * 25 print and a trailing line reports 15 more.
     */
    private static final int MAX_PRINTED_ISSUES = 25;

    private KingdomDebugCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("kingdomvalidate")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(context -> validateAll(context.getSource())));

        event.getDispatcher().register(Commands.literal("kingdomdebug")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(context -> showKingdom(
                                context.getSource(),
                                StringArgumentType.getString(context, "kingdom")
                        ))));

        event.getDispatcher().register(Commands.literal("kingdomrepair")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(context -> repairKingdom(
                                context.getSource(),
                                StringArgumentType.getString(context, "kingdom")
                        ))));

        event.getDispatcher().register(Commands.literal("kingdomrepairall")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(context -> repairAll(context.getSource())));
    }

    private static int validateAll(CommandSourceStack source) {
        KingdomValidationResult result = KingdomDataValidator.validateAll(source.getServer());
        // The summary is green only when there are no errors and no warnings.
        source.sendSuccess(() -> Component.literal(result.getSummary())
                .withStyle(result.isClean() ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        printMessages(source, result.getMessages());
        // Returns 1 whenever there are no errors, so warnings alone still count as success even
        // though the summary shows in yellow.
        return result.getErrors() == 0 ? 1 : 0;
    }

    private static int showKingdom(CommandSourceStack source, String name) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), name);
        // Null from the lookup means no kingdom matched the name, so the command reports failure
        // and returns 0.
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found."));
            return 0;
        }

        // Gold header, then one plain line per field; optional roles print None when they are
        // absent.
        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " Debug =====")
                .withStyle(ChatFormatting.GOLD), false);
        sendLine(source, "UUID: " + kingdom.getId());
        sendLine(source, "Dimension: " + kingdom.getDimension().location());
        sendLine(source, "Center: " + kingdom.getCenter().toShortString());
        sendLine(source, "Level: " + kingdom.getKingdomLevel());
        sendLine(source, "Population: " + kingdom.getPopulation());
        sendLine(source, "Soldiers: " + kingdom.getSoldierCount());
        sendLine(source, "Buildings: " + kingdom.getBuildingCount());
        sendLine(source, "King: " + (kingdom.hasKing() ? kingdom.getKingName() : "None"));
        sendLine(source, "General: " + (kingdom.hasGeneral() ? kingdom.getGeneralName() : "None"));
        sendLine(source, "Player ruler: " + (kingdom.hasPlayerRuler() ? kingdom.getPlayerRulerName() : "None"));
        sendLine(source, "Conquered: " + kingdom.isConquered());

        // Validates only this kingdom, after the field dump, so its issues appear below the
        // details.
        KingdomValidationResult result = KingdomDataValidator.validateKingdom(source.getServer(), kingdom);
        source.sendSuccess(() -> Component.literal(result.getSummary())
                .withStyle(result.isClean() ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        printMessages(source, result.getMessages());
        return 1;
    }

    private static int repairKingdom(CommandSourceStack source, String name) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), name);
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found."));
            return 0;
        }

        // The repair count picks the color, gray for zero and green otherwise; the true flag sends
        // the result to other operators as well.
        int repairs = KingdomRepairManager.repairKingdom(source.getServer(), kingdom);
        source.sendSuccess(() -> Component.literal("Repaired " + repairs + " issue(s) in " + kingdom.getName() + ".")
                .withStyle(repairs > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY), true);
        // Returns 1 even when nothing was repaired.
        return 1;
    }

    private static int repairAll(CommandSourceStack source) {
        int repairs = KingdomRepairManager.repairAll(source.getServer());
        source.sendSuccess(() -> Component.literal("Repaired " + repairs + " kingdom data issue(s).")
                .withStyle(repairs > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY), true);
        return 1;
    }

    private static void printMessages(CommandSourceStack source, List<String> messages) {
        // Math.min keeps the loop inside the list when it holds fewer messages than the cap; an
        // empty list prints nothing.
        int limit = Math.min(messages.size(), MAX_PRINTED_ISSUES);
        for (int i = 0; i < limit; i++) {
            String message = messages.get(i);
            // The prefixes come from KingdomValidationResult: "[ERROR]" shows red, "[WARNING]"
            // yellow, and anything else, such as "[REPAIRED]", green.
            ChatFormatting color = message.startsWith("[ERROR]") ? ChatFormatting.RED
                    : message.startsWith("[WARNING]") ? ChatFormatting.YELLOW
                    : ChatFormatting.GREEN;
            source.sendSuccess(() -> Component.literal(message).withStyle(color), false);
        }

        // Runs only when the list is longer than the cap; exactly 25 messages print in full with
        // no trailing line.
        if (messages.size() > MAX_PRINTED_ISSUES) {
            int hidden = messages.size() - MAX_PRINTED_ISSUES;
            source.sendSuccess(() -> Component.literal("...and " + hidden + " more issue(s).")
                    .withStyle(ChatFormatting.GRAY), false);
        }
    }

    private static void sendLine(CommandSourceStack source, String text) {
        // Unstyled and not broadcast, unlike the repair results.
        source.sendSuccess(() -> Component.literal(text), false);
    }
}
