/*
 * Registers the operator-only /kingdomai command tree and implements its five subcommands: status,
 * evaluate, history, setpersonality and reset. Each handler first resolves the kingdom by name
 * through findKingdom, which already reports a missing kingdom, so the handler only has to return
 * 0. After that it either reads the kingdom's AI fields or delegates to KingdomAiManager, then
 * replies in chat. Handlers return 1 on success and 0 on failure, which is the result Brigadier
 * passes back for the command.
 */
package kingdom.ai;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class KingdomAiCommands {
    private KingdomAiCommands() {
    }

    /**
     * Every kingdom argument is a greedy string, so it consumes the rest of the input and must be
     * the last node in its branch. This lets kingdom names contain spaces. It is also why
     * setpersonality takes the single-word personality before the kingdom name rather than after
     * it.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("kingdomai")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("status")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> showStatus(context.getSource(), StringArgumentType.getString(context, "kingdom")))))
                        .then(Commands.literal("evaluate")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> evaluate(context.getSource(), StringArgumentType.getString(context, "kingdom")))))
                        .then(Commands.literal("history")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> showHistory(context.getSource(), StringArgumentType.getString(context, "kingdom")))))
                        .then(Commands.literal("setpersonality")
                                .then(Commands.argument("personality", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Suggests each enum constant in lowercase.
                                            // setPersonality trims and uppercases the input before
                                            // calling valueOf, so a suggested lowercase name maps
                                            // back to its constant.
                                            for (KingdomAiPersonality personality : KingdomAiPersonality.values()) {
                                                builder.suggest(personality.name().toLowerCase());
                                            }
                                            return builder.buildFuture();
                                        })
                                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                                .executes(context -> setPersonality(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "personality"),
                                                        StringArgumentType.getString(context, "kingdom"))))))
                        .then(Commands.literal("reset")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> reset(context.getSource(), StringArgumentType.getString(context, "kingdom")))))
        );
    }

    /**
     * Read-only report, so every line is sent with broadcasting off. It prints the stored
     * decision, priority, personality, decision counter and next scheduled evaluation time without
     * triggering any evaluation.
     */
    private static int showStatus(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        KingdomDecision decision = kingdom.getCurrentAiDecision();
        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " AI =====").withStyle(ChatFormatting.GOLD), false);
        sendLine(source, "Personality: " + kingdom.getAiPersonality().getDisplayName());
        sendLine(source, "Priority: " + kingdom.getAiPriority().getDisplayName());
        sendLine(source, "Decision: " + decision.type().getDisplayName());
        sendLine(source, "Score: " + decision.score());
        sendLine(source, "Reason: " + decision.reason());
        sendLine(source, "Decision count: " + kingdom.getAiDecisionCount());
        sendLine(source, "Next evaluation game time: " + kingdom.getNextAiDecisionGameTime());
        return 1;
    }

    /**
     * Forces an immediate evaluation through KingdomAiManager instead of waiting for the scheduled
     * game time. A null decision is treated as failure and returns 0.
     */
    private static int evaluate(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        KingdomDecision decision = KingdomAiManager.evaluate(source.getServer(), kingdom);
        if (decision == null) {
            source.sendFailure(Component.literal("The AI evaluation failed."));
            return 0;
        }

        // The true flag broadcasts this state-changing result to other operators. The same applies
        // to setpersonality and reset, while the read-only commands pass false.
        source.sendSuccess(() -> Component.literal(kingdom.getName() + " selected "
                + decision.priority().getDisplayName() + ": " + decision.reason())
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Lists the decisions in the order the kingdom's history list returns them. Entries are
     * numbered from 1, so index 0 prints as "1.". An empty history still counts as success and
     * prints a single notice line.
     */
    private static int showHistory(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        List<KingdomDecision> history = kingdom.getAiDecisionHistory();
        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " AI History =====").withStyle(ChatFormatting.GOLD), false);
        if (history.isEmpty()) {
            sendLine(source, "No AI decisions have been recorded.");
            return 1;
        }

        for (int index = 0; index < history.size(); index++) {
            KingdomDecision decision = history.get(index);
            sendLine(source, (index + 1) + ". " + decision.priority().getDisplayName()
                    + " [" + decision.score() + "] - " + decision.reason());
        }
        return 1;
    }

    private static int setPersonality(CommandSourceStack source, String personalityName, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        KingdomAiPersonality personality;
        try {
            // valueOf throws IllegalArgumentException for any name that matches no constant after
            // trimming and uppercasing. That exception becomes a failure message and a return of
            // 0.
            personality = KingdomAiPersonality.valueOf(personalityName.trim().toUpperCase());
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal("Unknown personality: " + personalityName));
            return 0;
        }

        // The manager reports whether the personality actually changed. Picking the current
        // personality still succeeds, but the reply adds "(already selected)".
        boolean changed = KingdomAiManager.setPersonality(source.getServer(), kingdom, personality);
        source.sendSuccess(() -> Component.literal(kingdom.getName() + " personality is now "
                + personality.getDisplayName() + (changed ? "." : " (already selected)."))
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int reset(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        KingdomAiManager.resetAiState(source.getServer(), kingdom);
        source.sendSuccess(() -> Component.literal("Reset the AI state for " + kingdom.getName() + ".")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Returns null after already sending the "not found" failure. Callers only need to check for
     * null and return 0, without sending a message of their own.
     */
    private static Kingdom findKingdom(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), kingdomName);
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found: " + kingdomName));
        }
        return kingdom;
    }

    /**
     * Sends an unstyled, non-broadcast line, used for the body rows of the status and history
     * reports.
     */
    private static void sendLine(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
    }
}
