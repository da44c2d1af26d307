/*
 * Registers the /kingdombuild command, which only game masters may use. Each of its six
 * subcommands takes a kingdom name as the rest of the input and reports on, or acts on, that
 * kingdom's structure construction. run resolves the name once and dispatches on an Action value.
 * The read-only views print chat lines, while work, resetblocked and skipblocked delegate to
 * KingdomActiveConstructionManager and send their success with the broadcast flag set. Handlers
 * return 1 on success and 0 on failure, and that value becomes the command result.
 */
package kingdom.construction;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import kingdom.citizen.KingdomCitizenRole;
import kingdom.config.KingdomActiveConstructionConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class KingdomActiveConstructionCommands {

    private KingdomActiveConstructionCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so it gates every subcommand, including
        // the read-only ones.
        event.getDispatcher().register(
                Commands.literal("kingdombuild")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(named("status", Action.STATUS))
                        .then(named("preview", Action.PREVIEW))
                        .then(named("builders", Action.BUILDERS))
                        .then(named("work", Action.WORK))
                        .then(named("resetblocked", Action.RESET_BLOCKED))
                        .then(named("skipblocked", Action.SKIP_BLOCKED))
        );
    }

    /**
     * Builds "<literal> <kingdom>". greedyString takes all remaining text, so a name containing
     * spaces works, and nothing can follow the name.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> named(String literal, Action action) {
        return Commands.literal(literal)
                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(context -> run(
                                context.getSource(),
                                StringArgumentType.getString(context, "kingdom"),
                                action
                        )));
    }

    /**
     * An unknown name fails with 0 before any action runs, so every handler below can rely on a
     * non-null kingdom.
     */
    private static int run(CommandSourceStack source, String rawKingdomName, Action action) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), rawKingdomName);

        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found."));
            return 0;
        }

        // The switch expression must cover every Action constant, so adding a constant without a
        // case here does not compile.
        return switch (action) {
            case STATUS -> showStatus(source, kingdom);
            case PREVIEW -> showPreview(source, kingdom);
            case BUILDERS -> showBuilders(source, kingdom);
            case WORK -> forceWork(source, kingdom);
            // The manager's boolean result is turned into either a green broadcast success or a
            // failure message by reportBoolean.
            case RESET_BLOCKED -> reportBoolean(
                    source,
                    KingdomActiveConstructionManager.resetBlocked(source.getServer(), kingdom),
                    "Reset the blocked project.",
                    "No blocked construction project was found."
            );
            case SKIP_BLOCKED -> reportBoolean(
                    source,
                    KingdomActiveConstructionManager.skipBlocked(source.getServer(), kingdom),
                    "Skipped the protected blueprint position.",
                    "No blocked construction position was available to skip."
            );
        };
    }

    /**
     * Shows the active project. If there is none, it falls back to the first BLOCKED project in
     * list order, so a stalled build still shows its counters.
     */
    private static int showStatus(CommandSourceStack source, Kingdom kingdom) {
        source.sendSuccess(
                () -> Component.literal("===== " + kingdom.getName() + " Active Construction =====")
                        .withStyle(ChatFormatting.GOLD),
                false
        );

        KingdomConstructionProject project = kingdom.getActiveConstructionProject();

        if (project == null) {
            for (KingdomConstructionProject candidate : kingdom.getConstructionProjects()) {
                if (candidate != null && candidate.getStatus() == KingdomConstructionStatus.BLOCKED) {
                    project = candidate;
                    break;
                }
            }
        }

        sendLine(source, "Block placement enabled: " + KingdomActiveConstructionConfig.ENABLE_STRUCTURE_BLOCK_PLACEMENT.get());
        sendLine(source, "Builder roles: " + kingdom.getCitizenRoleCount(KingdomCitizenRole.BUILDER));

        // The config and builder lines are printed even when there is no project, and the command
        // still counts as a success.
        if (project == null) {
            sendLine(source, "No active or blocked structure project.");
            return 1;
        }

        KingdomStructureBlueprint blueprint = KingdomStructureLibrary.get(project.getType());
        // With no blueprint the total reads 0, so the processed line can show something like
        // "12/0".
        int total = blueprint == null ? 0 : blueprint.getBlockCount();

        sendLine(source, "Project: " + project.getType().getDisplayName() + " | " + project.getStatus().getDisplayName());
        sendLine(source,
                "Progress: " + project.getProgress() + "% | processed "
                        + project.getNextPlacementIndex() + "/" + total);
        sendLine(source,
                "Placed: " + project.getPlacedBlockCount()
                        + " | Skipped: " + project.getSkippedBlockCount()
                        + " | Block attempts: " + project.getBlockedAttemptCount());
        // The base reads "not resolved" while getResolvedBase is still null. The target is always
        // printed.
        sendLine(source,
                "Target: " + project.getTarget().toShortString()
                        + " | Base: " + (project.getResolvedBase() == null
                        ? "not resolved"
                        : project.getResolvedBase().toShortString()));
        sendLine(source, "Reason: " + project.getReason());

        return 1;
    }

    /**
     * Prefers the active project and otherwise takes the next queued one. Unlike status, blocked
     * projects are not considered here.
     */
    private static int showPreview(CommandSourceStack source, Kingdom kingdom) {
        KingdomConstructionProject project = kingdom.getActiveConstructionProject();

        if (project == null) {
            project = kingdom.getNextQueuedConstructionProject();
        }

        if (project == null) {
            source.sendFailure(Component.literal("No active or queued construction project."));
            return 0;
        }

        // project is reassigned above, so the lambdas below need this effectively final copy.
        KingdomConstructionProject selectedProject = project;
        KingdomStructureBlueprint blueprint = KingdomStructureLibrary.get(selectedProject.getType());

        // A project type without a blueprint is reported as a success returning 1, not as a
        // failure.
        if (blueprint == null) {
            source.sendSuccess(
                    () -> Component.literal(selectedProject.getType().getDisplayName()
                            + " is handled by another construction system."),
                    false
            );
            return 1;
        }

        sendLine(source, "Blueprint: " + blueprint.getDisplayName() + " [" + blueprint.getId() + "]");
        sendLine(source, "Blocks: " + blueprint.getBlockCount() + " | target: " + selectedProject.getTarget().toShortString());
        // This line is fixed text. The live placement setting is the one that status prints.
        sendLine(source, "Physical placement starts disabled in kingdom-active-construction.toml.");

        return 1;
    }

    /**
     * Counts role assignments only. Unlike work, it does not check whether those citizens are
     * loaded in the world.
     */
    private static int showBuilders(CommandSourceStack source, Kingdom kingdom) {
        int builders = kingdom.getCitizenRoleCount(KingdomCitizenRole.BUILDER);
        sendLine(source, kingdom.getName() + " has " + builders + " citizen(s) assigned to the BUILDER role.");
        return 1;
    }

    /**
     * Passes force=true, which only skips the per-project work timer; every other gate in
     * workCycle still applies. The command returns 1 even when nothing was processed, and shows
     * that case in gray instead of failing.
     */
    private static int forceWork(CommandSourceStack source, Kingdom kingdom) {
        KingdomActiveConstructionManager.WorkReport report =
                KingdomActiveConstructionManager.workCycle(source.getServer(), kingdom, true);

        source.sendSuccess(
                () -> Component.literal("Processed " + report.processedBlocks()
                                + " blueprint position(s) with "
                                + report.assignedBuilders() + " assigned / "
                                + report.loadedBuilders() + " loaded builder(s).")
                        .withStyle(report.processedBlocks() > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY),
                true
        );

        return 1;
    }

    /**
     * Maps a manager result to 1 or 0. Only the success message is broadcast.
     */
    private static int reportBoolean(
            CommandSourceStack source,
            boolean success,
            String successMessage,
            String failureMessage
    ) {
        if (!success) {
            source.sendFailure(Component.literal(failureMessage));
            return 0;
        }

        source.sendSuccess(
                () -> Component.literal(successMessage).withStyle(ChatFormatting.GREEN),
                true
        );
        return 1;
    }

    /**
     * Sends a plain, unstyled line to the command source only, with no broadcast.
     */
    private static void sendLine(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
    }

    /**
     * Holds one constant per subcommand literal; register pairs each literal with its constant.
     */
    private enum Action {
        STATUS,
        PREVIEW,
        BUILDERS,
        WORK,
        RESET_BLOCKED,
        SKIP_BLOCKED
    }
}
