/*
 * Registers an operator-only /kingdomconflict command tree and forwards each subcommand to
 * KingdomConflictManager, printing the outcome to whoever ran it. Brigadier parses the arguments,
 * and each handler turns kingdom names into Kingdom objects through findKingdom, which sends its
 * own failure message and returns null so handlers only need to return 0. Subcommands that change
 * state pass the overworld game time where the manager asks for it, and pass the
 * KingdomConflictResult to report, which turns it into 1 or 0. Read-only subcommands print plain
 * lines through sendLine and are not broadcast to other operators.
 */
package kingdom.conflict;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Static-only holder for the command tree and its handlers; the private constructor keeps it from
 * being instantiated.
 */
public final class KingdomConflictCommands {

    /**
     * Lets the peace and end subcommands share one two-kingdom argument branch; runPair switches
     * on the value to pick the manager call.
     */
    private enum PairAction {
        PEACE,
        END
    }

    private KingdomConflictCommands() {
    }

    /**
     * The requires check sits on the root literal, so every subcommand needs gamemaster
     * permission. status, readiness and review take greedyString, so the kingdom name may contain
     * spaces but must be the last argument. declare, peace, end and score take string(), so names
     * with spaces must be quoted there, and goal takes a single word. Brigadier rejects a score
     * delta outside -100..100 before adjustScore runs.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("kingdomconflict")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("goals")
                        .executes(context -> showGoals(context.getSource())))
                .then(Commands.literal("status")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> showStatus(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "kingdom")
                                ))))
                .then(Commands.literal("readiness")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> showReadiness(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "kingdom")
                                ))))
                .then(Commands.literal("declare")
                        .then(Commands.argument("goal", StringArgumentType.word())
                                .then(Commands.argument("attacker", StringArgumentType.string())
                                        .then(Commands.argument("defender", StringArgumentType.string())
                                                .executes(context -> declareWar(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "goal"),
                                                        StringArgumentType.getString(context, "attacker"),
                                                        StringArgumentType.getString(context, "defender")
                                                ))))))
                .then(Commands.literal("peace")
                        .then(pairCommand(PairAction.PEACE)))
                .then(Commands.literal("end")
                        .then(pairCommand(PairAction.END)))
                .then(Commands.literal("score")
                        .then(Commands.argument("delta", IntegerArgumentType.integer(-100, 100))
                                .then(Commands.argument("first", StringArgumentType.string())
                                        .then(Commands.argument("second", StringArgumentType.string())
                                                .executes(context -> adjustScore(
                                                        context.getSource(),
                                                        IntegerArgumentType.getInteger(context, "delta"),
                                                        StringArgumentType.getString(context, "first"),
                                                        StringArgumentType.getString(context, "second")
                                                ))))))
                .then(Commands.literal("review")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> review(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "kingdom")
                                ))))
                .then(Commands.literal("reviewall")
                        .executes(context -> reviewAll(context.getSource()))));
    }

    /**
     * Builds new argument nodes on each call, so the PEACE and END branches do not share nodes;
     * the action is captured by the executes lambda and passed through to runPair.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> pairCommand(PairAction action) {
        return Commands.argument("first", StringArgumentType.string())
                .then(Commands.argument("second", StringArgumentType.string())
                        .executes(context -> runPair(
                                context.getSource(),
                                StringArgumentType.getString(context, "first"),
                                StringArgumentType.getString(context, "second"),
                                action
                        )));
    }

    /**
     * Lists every war goal constant in declaration order as a lowercase name, with a separator
     * before every entry but the first; with two constants A and B the line reads "War goals: a,
     * b". It always returns 1.
     */
    private static int showGoals(CommandSourceStack source) {
        StringBuilder builder = new StringBuilder("War goals: ");
        KingdomWarGoal[] goals = KingdomWarGoal.values();
        for (int index = 0; index < goals.length; index++) {
            if (index > 0) {
                builder.append(", ");
            }
            builder.append(goals[index].name().toLowerCase());
        }
        sendLine(source, builder.toString());
        return 1;
    }

    /**
     * Prints a gold header, a summary line with readiness, active war count and saved record
     * count, and the review cycle line, then one line per saved conflict record.
     */
    private static int showStatus(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " Conflicts =====")
                .withStyle(ChatFormatting.GOLD), false);
        sendLine(source, "Readiness: " + KingdomConflictManager.calculateReadiness(kingdom)
                + "/100 | Active wars: " + kingdom.getActiveConflictCount()
                + " | Saved records: " + kingdom.getConflictRecords().size());
        sendLine(source, "Review cycles: " + kingdom.getConflictReviewCount()
                + " | Next review game time: " + kingdom.getNextConflictReviewGameTime());

        // Returns early with a message, so the per-record loop only runs when at least one record
        // exists.
        if (kingdom.getConflictRecords().isEmpty()) {
            sendLine(source, "No active wars or truces are saved.");
            return 1;
        }

        for (KingdomConflictRecord record : kingdom.getConflictRecords()) {
            Kingdom opponent = KingdomManager.findKingdomById(
                    source.getServer(),
                    record.getOpponentKingdomId()
            );
            // If the opponent's ID no longer resolves to a kingdom, the ID's string form is shown
            // so the record is still listed.
            String opponentName = opponent == null ? record.getOpponentKingdomId().toString() : opponent.getName();
            // The truce expiry is appended only for statuses that report themselves as a truce;
            // for other statuses the suffix is empty.
            String truce = record.getStatus().isTruce()
                    ? " | truce until " + record.getTruceUntilGameTime()
                    : "";
            sendLine(source, opponentName
                    + " | " + record.getStatus().getDisplayName()
                    + " | goal " + record.getWarGoal().getDisplayName()
                    + " | score " + record.getWarScore()
                    + " | exhaustion " + record.getExhaustion() + "%"
                    + truce);
        }
        return 1;
    }

    private static int showReadiness(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }
        int readiness = KingdomConflictManager.calculateReadiness(kingdom);
        // Colours the result green at 60 or above and yellow otherwise, so 60 is green and 59 is
        // yellow; the false flag keeps the message from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(kingdom.getName() + " readiness: " + readiness + "/100")
                .withStyle(readiness >= 60
                        ? ChatFormatting.GREEN
                        : ChatFormatting.YELLOW), false);
        return 1;
    }

    private static int declareWar(
            CommandSourceStack source,
            String goalName,
            String attackerName,
            String defenderName
    ) {
        // The goal is checked before any kingdom lookup, so an unknown goal gives exactly one
        // error and no kingdom is looked up.
        KingdomWarGoal goal = KingdomWarGoal.fromName(goalName);
        if (goal == null) {
            source.sendFailure(Component.literal("Unknown war goal. Run /kingdomconflict goals."));
            return 0;
        }

        // Both lookups run before the null check, so when both names are wrong the sender sees a
        // "Kingdom not found" message for each.
        Kingdom attacker = findKingdom(source, attackerName);
        Kingdom defender = findKingdom(source, defenderName);
        if (attacker == null || defender == null) {
            return 0;
        }
        // The overworld's game time is the clock passed to the manager for the declaration.
        long gameTime = source.getServer().overworld().getGameTime();
        KingdomConflictResult result = KingdomConflictManager.declareWar(
                source.getServer(),
                attacker,
                defender,
                goal,
                gameTime,
                "Declared by an administrator command."
        );
        return report(source, result);
    }

    private static int runPair(CommandSourceStack source, String firstName, String secondName, PairAction action) {
        Kingdom first = findKingdom(source, firstName);
        Kingdom second = findKingdom(source, secondName);
        if (first == null || second == null) {
            return 0;
        }
        long gameTime = source.getServer().overworld().getGameTime();
        // The switch covers both enum constants. Only PEACE gets a game time and a reason string;
        // forceEnd is called with just the server and the two kingdoms.
        KingdomConflictResult result = switch (action) {
            case PEACE -> KingdomConflictManager.makePeace(
                    source.getServer(),
                    first,
                    second,
                    gameTime,
                    "Peace made by an administrator command."
            );
            case END -> KingdomConflictManager.forceEnd(source.getServer(), first, second);
        };
        return report(source, result);
    }

    private static int adjustScore(CommandSourceStack source, int delta, String firstName, String secondName) {
        Kingdom first = findKingdom(source, firstName);
        Kingdom second = findKingdom(source, secondName);
        if (first == null || second == null) {
            return 0;
        }
        // The delta and kingdom order are passed through unchanged; any range checking or pairing
        // rules beyond the -100..100 argument bound are up to adjustWarScore.
        KingdomConflictResult result = KingdomConflictManager.adjustWarScore(
                source.getServer(),
                first,
                second,
                delta,
                source.getServer().overworld().getGameTime()
        );
        return report(source, result);
    }

    private static int review(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }
        // The manager returns how many changes the review made for this one kingdom at the current
        // overworld game time; a count of 0 is still reported as success.
        int changes = KingdomConflictManager.reviewKingdom(
                source.getServer(),
                kingdom,
                source.getServer().overworld().getGameTime()
        );
        // The true flag broadcasts the result to other operators, unlike the read-only status and
        // readiness output.
        source.sendSuccess(() -> Component.literal(
                "Conflict review processed " + changes + " change(s)."
        ).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int reviewAll(CommandSourceStack source) {
        // Unlike review, no game time is passed here, so the manager works out any timing itself;
        // the command returns 1 whatever the change count.
        int changes = KingdomConflictManager.reviewAll(source.getServer());
        source.sendSuccess(() -> Component.literal(
                "Processed " + changes + " conflict review change(s)."
        ).withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Looks the name up through KingdomManager and, on a miss, sends a "Kingdom not found" failure
     * to the source before returning null, so callers only check for null and return 0.
     */
    private static Kingdom findKingdom(CommandSourceStack source, String name) {
        Kingdom kingdom = KingdomManager.findKingdomByName(
                source.getServer(),
                name
        );
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found: " + name));
        }
        return kingdom;
    }

    /**
     * A failed result shows its message as a command failure and returns 0. A successful one is
     * shown in green, broadcast to operators, and returns 1, so Brigadier's result count matches
     * the outcome.
     */
    private static int report(CommandSourceStack source, KingdomConflictResult result) {
        if (!result.isSuccess()) {
            source.sendFailure(Component.literal(result.getMessage()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(result.getMessage())
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Sends an unstyled line to the sender only, without broadcasting; used for the informational
     * output of goals and status.
     */
    private static void sendLine(CommandSourceStack source, String message) {
        source.sendSuccess(() -> Component.literal(message), false);
    }
}
