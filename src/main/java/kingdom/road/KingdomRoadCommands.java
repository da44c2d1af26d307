/*
 * Registers the /kingdomroads command tree and turns each subcommand into a call on
 * KingdomRoadManager, printing the result to the sender. Most subcommands take a kingdom name,
 * look it up through KingdomManager, and share one run method that dispatches on the Action enum.
 * planall takes no argument and plans roads for every kingdom. Handlers return 1 when they act or
 * report and 0 when the kingdom or route is missing.
 */
package kingdom.road;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class KingdomRoadCommands {
    private KingdomRoadCommands() { }

    public static void register(RegisterCommandsEvent event) {
        // The permission requirement sits on the root literal, so only sources with gamemaster
        // permission (level 2) can see or run any subcommand.
        event.getDispatcher().register(Commands.literal("kingdomroads")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(named("status", Action.STATUS))
                .then(named("plan", Action.PLAN))
                .then(Commands.literal("planall").executes(context -> planAll(context.getSource())))
                .then(named("build", Action.BUILD))
                .then(named("pause", Action.PAUSE))
                .then(named("resume", Action.RESUME))
                .then(named("cancel", Action.CANCEL))
                .then(named("resetblocked", Action.RESET_BLOCKED))
                .then(named("clearfinished", Action.CLEAR_FINISHED)));
    }

    /**
     * greedyString takes the rest of the input, so kingdom names with spaces work, but no further
     * argument can follow the name.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> named(String literal, Action action) {
        return Commands.literal(literal)
                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(context -> run(context.getSource(), StringArgumentType.getString(context, "kingdom"), action)));
    }

    private static int run(CommandSourceStack source, String kingdomName, Action action) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), kingdomName);
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found."));
            return 0;
        }
        // The switch expression has no default, so a new Action constant needs a case here or the
        // code will not compile.
        return switch (action) {
            case STATUS -> showStatus(source, kingdom);
            case PLAN -> reportCount(source, KingdomRoadManager.plan(source.getServer(), kingdom), "road route(s) planned.");
            // BUILD passes force true, so the build runs even when the kingdom's road work timer
            // is not yet due.
            case BUILD -> reportCount(source, KingdomRoadManager.buildCycle(source.getServer(), kingdom, true), "road segment(s) processed.");
            case PAUSE -> reportRoute(source, KingdomRoadManager.pauseActive(source.getServer(), kingdom), "Paused road route ");
            case RESUME -> reportRoute(source, KingdomRoadManager.resumePaused(source.getServer(), kingdom), "Resumed road route ");
            case CANCEL -> reportRoute(source, KingdomRoadManager.cancelCurrent(source.getServer(), kingdom), "Cancelled road route ");
            case RESET_BLOCKED -> reportCount(source, KingdomRoadManager.resetBlocked(source.getServer(), kingdom), "blocked road route(s) returned to the queue.");
            case CLEAR_FINISHED -> reportCount(source, KingdomRoadManager.clearFinished(source.getServer(), kingdom), "finished road route(s) removed.");
        };
    }

    private static int showStatus(CommandSourceStack source, Kingdom kingdom) {
        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " Roads =====").withStyle(ChatFormatting.GOLD), false);
        // Open counts come from the kingdom, while the route total is the size of the saved list,
        // finished and cancelled routes included.
        sendLine(source, "Routes: " + kingdom.getRoadRoutes().size() + " | Open: " + kingdom.getOpenRoadRouteCount() + " | Planning cycles: " + kingdom.getRoadPlanningCount());
        sendLine(source, "Next road work game time: " + kingdom.getNextRoadWorkGameTime());
        if (kingdom.getRoadRoutes().isEmpty()) {
            sendLine(source, "No road routes are saved.");
            return 1;
        }
        int index = 1;
        for (KingdomRoadRoute route : kingdom.getRoadRoutes()) {
            // Only the first 8 characters of the route UUID are shown, and reportRoute uses the
            // same prefix so messages from different subcommands can be matched.
            String id = route.getId().toString().substring(0, 8);
            sendLine(source, index + ". " + id + " | " + route.getStatus().getDisplayName()
                    + " | " + route.getProgressPercent() + "% | " + route.getBuiltSegmentCount() + '/'
                    + route.getTotalSegmentCount() + " segments | to " + route.getEnd().toShortString());
            index++;
        }
        return 1;
    }

    private static int planAll(CommandSourceStack source) {
        // planall reaches the manager directly because it needs no kingdom lookup.
        int planned = KingdomRoadManager.planAll(source.getServer());
        return reportCount(source, planned, "road route(s) planned across all kingdoms.");
    }

    private static int reportCount(CommandSourceStack source, int count, String suffix) {
        // Passing true broadcasts the result to other operators. A count of zero is shown in grey
        // rather than as a failure, so the command still returns 1.
        source.sendSuccess(() -> Component.literal(count + " " + suffix)
                .withStyle(count > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY), true);
        return 1;
    }

    private static int reportRoute(CommandSourceStack source, KingdomRoadRoute route, String prefix) {
        // A null route means the manager found nothing to act on. For example, resume returns null
        // while a route is still active.
        if (route == null) {
            source.sendFailure(Component.literal("No matching road route was available."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(prefix + route.getId().toString().substring(0, 8) + '.')
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    private static void sendLine(CommandSourceStack source, String message) {
        source.sendSuccess(() -> Component.literal(message), false);
    }

    /**
     * Has one constant per subcommand that takes a kingdom name. planall has none because it is
     * registered on its own.
     */
    private enum Action {
        STATUS,
        PLAN,
        BUILD,
        PAUSE,
        RESUME,
        CANCEL,
        RESET_BLOCKED,
        CLEAR_FINISHED
    }
}
