/*
 * Registers the kingdomreaction command tree, limited to game-master permission. The status,
 * evaluate and history subcommands take a kingdom name, and evaluateall takes none. Each named
 * subcommand resolves the kingdom through findKingdom, which reports the failure itself, so the
 * handlers simply return 0 on null. Status shows the stored reaction beside freshly computed
 * snapshot pressures, so the two can disagree until the next evaluation. Evaluate and evaluateall
 * run the reaction manager at once and also send their result to other operators.
 */
package kingdom.reaction;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Diagnostic and server-maintenance commands for automatic kingdom reactions. */
public final class KingdomReactionCommands {
    private KingdomReactionCommands() {
    }

    /**
     * The kingdom argument is a greedy string, so a name containing spaces is captured whole; for
     * that reason it has to stay the last argument in its branch.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("kingdomreaction")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("status").then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(ctx -> showStatus(ctx.getSource(), StringArgumentType.getString(ctx, "kingdom")))))
                .then(Commands.literal("evaluate").then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(ctx -> evaluate(ctx.getSource(), StringArgumentType.getString(ctx, "kingdom")))))
                .then(Commands.literal("history").then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(ctx -> showHistory(ctx.getSource(), StringArgumentType.getString(ctx, "kingdom")))))
                .then(Commands.literal("evaluateall").executes(ctx -> evaluateAll(ctx.getSource()))));
    }

    /**
     * Type, severity, priority and reason come from the stored reaction, while the pressure and
     * morale lines come from a new snapshot.
     */
    private static int showStatus(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) return 0;

        KingdomReaction reaction = kingdom.getCurrentReaction();
        KingdomNeedSnapshot snapshot = KingdomNeedSnapshot.from(kingdom);
        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " Reaction Status =====")
                .withStyle(ChatFormatting.GOLD), false);
        sendLine(source, "Current reaction: " + reaction.type().getDisplayName());
        sendLine(source, "Severity: " + reaction.severity() + "/100");
        sendLine(source, "AI priority: " + reaction.priority().getDisplayName());
        sendLine(source, "Food pressure: " + snapshot.foodPressure() + "/100");
        sendLine(source, "Defense pressure: " + snapshot.defensePressure() + "/100");
        sendLine(source, "Infrastructure pressure: " + snapshot.infrastructurePressure() + "/100");
        sendLine(source, "Economic pressure: " + snapshot.economyPressure() + "/100");
        sendLine(source, "Derived morale: " + snapshot.moraleScore() + "/100");
        sendLine(source, "Reaction cycles: " + kingdom.getReactionCount());
        sendLine(source, "Next reaction game time: " + kingdom.getNextReactionGameTime());
        sendLine(source, "Reason: " + reaction.reason());
        return 1;
    }

    private static int evaluate(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) return 0;
        // This runs a full evaluation, which can record an AI decision, reschedule the next
        // reaction and reassign citizen roles, rather than only reporting.
        KingdomReaction reaction = KingdomReactionManager.evaluate(source.getServer(), kingdom);
        // The manager returns null only for a null server or kingdom, and the kingdom has already
        // been checked above.
        if (reaction == null) {
            source.sendFailure(Component.literal("The reaction evaluation failed."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(kingdom.getName() + " selected "
                        + reaction.type().getDisplayName() + " at severity " + reaction.severity() + ".")
                .withStyle(reaction.type().isEmergency() ? ChatFormatting.YELLOW : ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * History is listed in the order the kingdom returns it, numbered from 1.
     */
    private static int showHistory(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) return 0;
        List<KingdomReaction> history = kingdom.getReactionHistory();
        if (history.isEmpty()) {
            sendLine(source, "No reaction history has been recorded.");
            return 1;
        }
        for (int index = 0; index < history.size(); index++) {
            KingdomReaction reaction = history.get(index);
            sendLine(source, (index + 1) + ". " + reaction.type().getDisplayName()
                    + " | severity " + reaction.severity()
                    + " | game time " + reaction.gameTime()
                    + " | " + reaction.reason());
        }
        return 1;
    }

    /**
     * The count covers kingdoms whose evaluation returned a reaction, and the command reports
     * success even when that count is zero.
     */
    private static int evaluateAll(CommandSourceStack source) {
        int evaluated = KingdomReactionManager.evaluateAll(source.getServer());
        source.sendSuccess(() -> Component.literal("Evaluated reactions for " + evaluated + " kingdom(s).")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Sends the not-found message itself, so callers only need to stop on null.
     */
    private static Kingdom findKingdom(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), kingdomName);
        if (kingdom == null) source.sendFailure(Component.literal("Kingdom not found."));
        return kingdom;
    }

    /**
     * Sends plain, unstyled feedback to the caller alone.
     */
    private static void sendLine(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
    }
}
