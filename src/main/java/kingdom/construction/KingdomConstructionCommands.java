/*
 * Registers an operator-only `/kingdomconstruction` command tree and turns each subcommand into a
 * call on KingdomConstructionManager, then reports the result to whoever ran it. Every
 * kingdom-scoped subcommand takes the kingdom name as its last, greedy argument and resolves it
 * through findKingdom, which sends its own failure message. The handlers return 1 for success and
 * 0 for failure. Changes are broadcast to other operators, while read-only listings are shown only
 * to the caller. The six per-kingdom actions share one builder and one handler, keyed by the
 * nested Action enum.
 */
package kingdom.construction;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Administrative construction commands.
 */
public final class KingdomConstructionCommands {
    /**
     * Only static members are used, so instances are never created.
     */
    private KingdomConstructionCommands() {
    }

    /**
     * The permission check sits on the root literal, so every subcommand inherits it. The kingdom
     * argument is always the last node because a greedy string consumes the rest of the input,
     * which lets names contain spaces. For queue, the type is read as a single word before it,
     * e.g. `queue farm Old Vale` gives type "farm" and kingdom "Old Vale".
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("kingdomconstruction")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("types")
                                .executes(context -> showTypes(context.getSource())))
                        .then(Commands.literal("status")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> showStatus(context.getSource(),
                                                StringArgumentType.getString(context, "kingdom")))))
                        .then(Commands.literal("plan")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> plan(context.getSource(),
                                                StringArgumentType.getString(context, "kingdom")))))
                        .then(Commands.literal("planall")
                                .executes(context -> planAll(context.getSource())))
                        .then(Commands.literal("queue")
                                .then(Commands.argument("type", StringArgumentType.word())
                                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                                .executes(context -> queue(context.getSource(),
                                                        StringArgumentType.getString(context, "type"),
                                                        StringArgumentType.getString(context, "kingdom"))))))
                        .then(actionCommand("startnext", Action.START_NEXT))
                        .then(actionCommand("pause", Action.PAUSE))
                        .then(actionCommand("resume", Action.RESUME))
                        .then(actionCommand("cancel", Action.CANCEL))
                        .then(actionCommand("complete", Action.COMPLETE))
                        .then(actionCommand("clearfinished", Action.CLEAR_FINISHED))
        );
    }

    /**
     * Builds `<name> <kingdom...>` with the Action fixed at registration time, so each action
     * literal differs only in the enum constant passed to runAction.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> actionCommand(String name, Action action) {
        return Commands.literal(name)
                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(context -> runAction(context.getSource(),
                                StringArgumentType.getString(context, "kingdom"), action)));
    }

    /**
     * Prints each constant's name in lower case, which is the spelling an operator types for
     * `queue`. It also prints the display name and default priority, and always succeeds.
     */
    private static int showTypes(CommandSourceStack source) {
        for (KingdomConstructionProjectType type : KingdomConstructionProjectType.values()) {
            sendLine(source, type.name().toLowerCase() + " - " + type.getDisplayName()
                    + " | default priority " + type.getDefaultPriority());
        }
        return 1;
    }

    /**
     * Prints a header, the open and saved counts, and the planning schedule, then one numbered
     * line per saved project in list order, starting at 1.
     */
    private static int showStatus(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        // Passing false means the caller sees this but other operators are not notified.
        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " Construction =====")
                .withStyle(ChatFormatting.GOLD), false);
        sendLine(source, "Open projects: " + kingdom.getOpenConstructionProjectCount()
                + " | Total saved: " + kingdom.getConstructionProjects().size());
        sendLine(source, "Planning cycles: " + kingdom.getConstructionPlanningCount());
        sendLine(source, "Next planning game time: " + kingdom.getNextConstructionPlanningGameTime());
        List<KingdomConstructionProject> projects = kingdom.getConstructionProjects();
        // An empty project list is still reported as success, not as a failure.
        if (projects.isEmpty()) {
            sendLine(source, "No construction projects are saved.");
            return 1;
        }

        for (int i = 0; i < projects.size(); i++) {
            KingdomConstructionProject project = projects.get(i);
            // Only the first eight characters of the id's string form are shown, to keep each
            // status line short.
            String id = project.getId().toString().substring(0, 8);
            sendLine(source, (i + 1) + ". " + project.getType().getDisplayName()
                    + " | " + project.getStatus().getDisplayName()
                    + " | " + project.getProgress() + "%"
                    + " | priority " + project.getPriority()
                    + " | id " + id
                    + " | target " + project.getTarget().toShortString());
        }
        return 1;
    }

    /**
     * Asks the manager to plan one project for this kingdom. A null result is shown as a yellow
     * notice and still returns 1, since nothing going wrong on the command side.
     */
    private static int plan(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        KingdomConstructionProject project = KingdomConstructionManager.plan(source.getServer(), kingdom);
        if (project == null) {
            source.sendSuccess(() -> Component.literal("No new project was added. The queue may be full or the selected unique project may already be open.")
                    .withStyle(ChatFormatting.YELLOW), false);
            return 1;
        }

        // Passing true broadcasts the change to other operators as well as the caller.
        source.sendSuccess(() -> Component.literal("Planned " + project.getType().getDisplayName()
                        + " for " + kingdom.getName() + ".")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * The reported number counts kingdoms that actually received a new project, not every kingdom
     * that was visited.
     */
    private static int planAll(CommandSourceStack source) {
        int planned = KingdomConstructionManager.planAll(source.getServer());
        source.sendSuccess(() -> Component.literal("Added construction projects to " + planned + " kingdom(s).")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * The kingdom is resolved before the type, so a bad kingdom name is reported even when the
     * type is also unknown.
     */
    private static int queue(CommandSourceStack source, String typeName, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        KingdomConstructionProjectType type = KingdomConstructionProjectType.fromName(typeName);
        if (type == null) {
            source.sendFailure(Component.literal("Unknown construction type. Run /kingdomconstruction types."));
            return 0;
        }

        // A manual queue uses the type's default priority and bypasses the planner's type
        // selection. The manager returns null when the type is unique and already unfinished, the
        // open-project limit is reached, or the kingdom rejects the addition.
        KingdomConstructionProject project = KingdomConstructionManager.queueManual(source.getServer(), kingdom, type);
        if (project == null) {
            source.sendFailure(Component.literal("The project could not be queued. The queue may be full or that unique project is already open."));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("Queued " + type.getDisplayName() + " for "
                        + kingdom.getName() + ".")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * CLEAR_FINISHED is handled first because it yields a removal count rather than a project. The
     * switch below still needs its own CLEAR_FINISHED arm because a switch expression over an enum
     * must cover every constant.
     */
    private static int runAction(CommandSourceStack source, String kingdomName, Action action) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        if (action == Action.CLEAR_FINISHED) {
            int removed = KingdomConstructionManager.clearFinished(source.getServer(), kingdom);
            source.sendSuccess(() -> Component.literal("Removed " + removed + " finished construction project(s).")
                    .withStyle(ChatFormatting.GREEN), true);
            return 1;
        }

        KingdomConstructionProject project = switch (action) {
            case START_NEXT -> KingdomConstructionManager.startNext(source.getServer(), kingdom);
            case PAUSE -> KingdomConstructionManager.pauseActive(source.getServer(), kingdom);
            case RESUME -> KingdomConstructionManager.resumePaused(source.getServer(), kingdom);
            case CANCEL -> KingdomConstructionManager.cancelCurrent(source.getServer(), kingdom);
            case COMPLETE -> KingdomConstructionManager.completeActive(source.getServer(), kingdom);
            case CLEAR_FINISHED -> null;
        };
        // Null means the chosen action found nothing to act on, e.g. PAUSE when no project is
        // active.
        if (project == null) {
            source.sendFailure(Component.literal("No matching construction project was available for that action."));
            return 0;
        }

        // The action's text becomes the message prefix, e.g. PAUSE yields "Paused project: <type
        // display name> in <kingdom name>."
        source.sendSuccess(() -> Component.literal(action.displayName + ": "
                        + project.getType().getDisplayName() + " in " + kingdom.getName() + ".")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Sends "Kingdom not found." itself, so callers only need to return 0 when this gives null.
     */
    private static Kingdom findKingdom(CommandSourceStack source, String name) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), name);
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found."));
        }
        return kingdom;
    }

    /**
     * Sends an unstyled line that only the caller sees.
     */
    private static void sendLine(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
    }

    /**
     * Each per-kingdom action paired with the text that prefixes its success message in runAction.
     */
    private enum Action {
        START_NEXT("Started next project"),
        PAUSE("Paused project"),
        RESUME("Resumed project"),
        CANCEL("Cancelled project"),
        COMPLETE("Completed project"),
        CLEAR_FINISHED("Cleared finished projects");

        private final String displayName;

        Action(String displayName) {
            this.displayName = displayName;
        }
    }
}
