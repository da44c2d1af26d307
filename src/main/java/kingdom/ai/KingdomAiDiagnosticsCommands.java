/*
 * Registers the operator-only /kingdomaudit command tree and turns each subcommand into either
 * chat output or a bulk action over every kingdom that KingdomManager returns for the server. The
 * summary, kingdom and config subcommands only read state: they collect results from the
 * diagnostics audit, the AI scorer and the config values, then print them line by line. The
 * runall, reschedule and resetclocks subcommands change state immediately and broadcast their
 * result to other operators. Report lines are sent only to the caller.
 */
package kingdom.ai;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Map;

import kingdom.citizen.KingdomCitizenManager;
import kingdom.citizen.KingdomCitizenTickHandler;
import kingdom.config.KingdomAiConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.reaction.KingdomNeedSnapshot;
import kingdom.reaction.KingdomReactionManager;
import kingdom.reaction.KingdomReactionTickHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Static holder for command registration and handlers; the private constructor prevents instances.
 */
public final class KingdomAiDiagnosticsCommands {

    private KingdomAiDiagnosticsCommands() {
    }

    /**
     * Must be called from the command registration event. A bare /kingdomaudit runs the same
     * summary as /kingdomaudit summary. The permission requirement sits on the root literal, so it
     * gates every child as well. The greedy string argument consumes the rest of the input, so
     * kingdom names containing spaces work and nothing can follow the name.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("kingdomaudit")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(context -> showSummary(context.getSource()))
                        .then(Commands.literal("summary")
                                .executes(context -> showSummary(context.getSource())))
                        .then(Commands.literal("kingdom")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> showKingdom(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "kingdom")
                                        ))))
                        .then(Commands.literal("runall")
                                .executes(context -> runAll(context.getSource())))
                        .then(Commands.literal("reschedule")
                                .executes(context -> reschedule(context.getSource())))
                        .then(Commands.literal("resetclocks")
                                .executes(context -> resetClocks(context.getSource())))
                        .then(Commands.literal("config")
                                .executes(context -> showConfig(context.getSource())))
        );
    }

    /**
     * Audits every kingdom in one pass and prints the aggregate counters. The result is 1 when the
     * audit has zero errors and 0 otherwise, so warnings alone still count as success.
     */
    private static int showSummary(CommandSourceStack source) {
        List<Kingdom> kingdoms = KingdomManager.getKingdoms(source.getServer());
        KingdomAiDiagnostics.Summary summary = KingdomAiDiagnostics.auditAll(source.getServer(), kingdoms);

        source.sendSuccess(() -> Component.literal("===== Kingdom AI Audit =====").withStyle(ChatFormatting.GOLD), false);
        sendLine(source, "Kingdoms: " + summary.kingdoms());
        sendLine(source, "Clean kingdoms: " + summary.cleanKingdoms());
        sendLine(source, "Errors: " + summary.errors());
        sendLine(source, "Warnings: " + summary.warnings());
        sendLine(source, "AI cycles due: " + summary.aiDue());
        sendLine(source, "Workforce cycles due: " + summary.citizenDue());
        sendLine(source, "Reaction cycles due: " + summary.reactionDue());
        // The same isClean flag picks both the closing text and its colour, green or yellow.
        source.sendSuccess(() -> Component.literal(summary.isClean()
                        ? "AI audit completed with no issues."
                        : "AI audit found issues. Use /kingdomaudit kingdom <name> for details.")
                .withStyle(summary.isClean() ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        return summary.errors() == 0 ? 1 : 0;
    }

    /**
     * Looks a kingdom up by its display name. An unknown name sends a failure message and returns
     * 0 before any audit runs.
     */
    private static int showKingdom(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), kingdomName);
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found: " + kingdomName));
            return 0;
        }

        KingdomAiDiagnostics.Audit audit = KingdomAiDiagnostics.audit(source.getServer(), kingdom);
        KingdomNeedSnapshot snapshot = audit.snapshot();

        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " AI Audit =====").withStyle(ChatFormatting.GOLD), false);
        sendLine(source, "Personality: " + kingdom.getAiPersonality().getDisplayName());
        sendLine(source, "Priority: " + kingdom.getAiPriority().getDisplayName());
        sendLine(source, "Reaction: " + kingdom.getCurrentReaction().type().getDisplayName());
        sendLine(source, "Population / assigned roles: " + audit.population() + " / " + audit.assignedRoles());
        sendLine(source, "Pressure — food " + snapshot.foodPressure() + ", defense " + snapshot.defensePressure()
                + ", infrastructure " + snapshot.infrastructurePressure() + ", economy " + snapshot.economyPressure()
                + ", morale " + snapshot.moraleScore());
        sendLine(source, "Due — AI " + audit.aiDue() + ", workforce " + audit.citizenDue() + ", reaction " + audit.reactionDue());

        // Scores are recomputed here, independently of the audit, through the same scoring as a
        // real decision, including the bonus for the current priority. Nothing is recorded on the
        // kingdom.
        Map<KingdomAiPriority, Integer> scores = KingdomAiManager.calculateScores(kingdom);
        StringBuilder scoreLine = new StringBuilder("Scores: ");
        for (KingdomAiPriority priority : KingdomAiPriority.values()) {
            // "Scores: " is exactly 8 characters, so a longer builder means at least one entry is
            // already present and a separator is needed. The first entry gets no comma, for
            // example "Scores: stabilize=16, grow_population=35".
            if (scoreLine.length() > 8) {
                scoreLine.append(", ");
            }
            // Every enum constant is listed, and any priority missing from the map prints as 0.
            scoreLine.append(priority.name().toLowerCase()).append("=")
                    .append(scores.getOrDefault(priority, 0));
        }
        sendLine(source, scoreLine.toString());
        sendLine(source, "Errors: " + audit.errors() + " | Warnings: " + audit.warnings());

        // Caps how many audit messages are printed. For example, with a limit of 5 and 8 messages,
        // 5 lines are shown, followed by "...and 3 more message(s).".
        int max = KingdomAiConfig.MAX_DIAGNOSTIC_MESSAGES.get();
        for (int index = 0; index < Math.min(max, audit.messages().size()); index++) {
            String message = audit.messages().get(index);
            // Only messages starting with the "[ERROR]" prefix are shown in red; every other
            // message is yellow.
            ChatFormatting color = message.startsWith("[ERROR]") ? ChatFormatting.RED : ChatFormatting.YELLOW;
            source.sendSuccess(() -> Component.literal(message).withStyle(color), false);
        }
        if (audit.messages().size() > max) {
            sendLine(source, "...and " + (audit.messages().size() - max) + " more message(s).");
        }
        return audit.errors() == 0 ? 1 : 0;
    }

    /**
     * Runs all three cycles for every kingdom right now, whatever its schedule. The order per
     * kingdom is AI decision, then reaction, then workforce rebalance. A non-null result counts as
     * one decision or reaction, and rebalance returns the number of role changes, which is summed.
     * KingdomAiManager.evaluate also records the decision and pushes that kingdom's next AI due
     * time forward.
     */
    private static int runAll(CommandSourceStack source) {
        int evaluated = 0;
        int reacted = 0;
        int roleChanges = 0;

        for (Kingdom kingdom : KingdomManager.getKingdoms(source.getServer())) {
            if (KingdomAiManager.evaluate(source.getServer(), kingdom) != null) {
                evaluated++;
            }
            if (KingdomReactionManager.evaluate(source.getServer(), kingdom) != null) {
                reacted++;
            }
            roleChanges += KingdomCitizenManager.rebalance(source.getServer(), kingdom);
        }

        // Copies into effectively final locals so the message lambda can capture the totals.
        int finalEvaluated = evaluated;
        int finalReacted = reacted;
        int finalRoleChanges = roleChanges;
        source.sendSuccess(() -> Component.literal("Ran all AI cycles: " + finalEvaluated + " decisions, "
                + finalReacted + " reactions, " + finalRoleChanges + " role changes.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Passes 0 as the scheduled tick for all three cycles on every kingdom. setPersonality uses
     * the same call to ask for a fresh decision. The tick handlers then act on these kingdoms on
     * their next pass, rather than this command running the cycles itself.
     */
    private static int reschedule(CommandSourceStack source) {
        int count = 0;
        for (Kingdom kingdom : KingdomManager.getKingdoms(source.getServer())) {
            kingdom.scheduleAiDecision(0L);
            kingdom.scheduleCitizenAssignment(0L);
            kingdom.scheduleReaction(0L);
            count++;
        }
        // Marks kingdom data dirty once after the loop, so the changed schedules are saved.
        KingdomManager.markDirty(source.getServer());

        int finalCount = count;
        source.sendSuccess(() -> Component.literal("Scheduled all three AI cycles immediately for " + finalCount + " kingdom(s).")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Resets only the global clocks held by the three tick handlers; per-kingdom schedules are
     * left untouched.
     */
    private static int resetClocks(CommandSourceStack source) {
        KingdomAiTickHandler.resetClock();
        KingdomCitizenTickHandler.resetClock();
        KingdomReactionTickHandler.resetClock();
        source.sendSuccess(() -> Component.literal("Reset the global AI tick clocks.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Read-only dump of the current config values. It returns 1 unconditionally.
     */
    private static int showConfig(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("===== Kingdom AI Configuration =====").withStyle(ChatFormatting.GOLD), false);
        sendLine(source, "Systems — AI: " + KingdomAiConfig.ENABLE_AI_DECISIONS.get()
                + ", workforce: " + KingdomAiConfig.ENABLE_CITIZEN_REBALANCING.get()
                + ", reactions: " + KingdomAiConfig.ENABLE_KINGDOM_REACTIONS.get());
        sendLine(source, "Intervals — AI: " + KingdomAiConfig.AI_DECISION_INTERVAL_TICKS.get()
                + ", workforce: " + KingdomAiConfig.CITIZEN_ASSIGNMENT_INTERVAL_TICKS.get()
                + ", reaction: " + KingdomAiConfig.REACTION_INTERVAL_TICKS.get());
        sendLine(source, "Thresholds — food: " + KingdomAiConfig.FOOD_SHORTAGE_THRESHOLD.get()
                + ", defense: " + KingdomAiConfig.DEFENSE_EMERGENCY_THRESHOLD.get()
                + ", morale below: " + KingdomAiConfig.LOW_MORALE_THRESHOLD.get()
                + ", economy: " + KingdomAiConfig.ECONOMIC_STRESS_THRESHOLD.get()
                + ", infrastructure: " + KingdomAiConfig.INFRASTRUCTURE_GAP_THRESHOLD.get());
        sendLine(source, "Workforce — farmer percent: " + KingdomAiConfig.FARMER_PERCENT.get()
                + ", reaction rebalance: " + KingdomAiConfig.REBALANCE_ON_REACTION_CHANGE.get());
        return 1;
    }

    /**
     * Sends plain, unstyled text to the caller only; the false flag keeps it from being broadcast
     * to other operators.
     */
    private static void sendLine(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
    }
}
