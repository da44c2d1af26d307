/*
 * Builds the /kingdomtrade admin command tree and turns each parsed command into a call on
 * KingdomTradeManager, reporting the outcome in chat. Kingdom names go through findKingdom, which
 * strips one pair of surrounding quotes and reports its own failure when no kingdom matches.
 * Resource names go through KingdomResourceType.fromName. Handlers that get a KingdomTradeResult
 * pass it to sendResult. Every handler returns 1 on success and 0 on failure, which Brigadier
 * treats as the command's result count. Scheduling calls use the overworld's current game time.
 */
package kingdom.trade;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.UUID;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.resources.KingdomResourceType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Admin commands for inspecting and managing kingdom trade routes.
 */
public final class KingdomTradeCommands {
    /**
     * Only static members exist, so the class is never instantiated.
     */
    private KingdomTradeCommands() {
    }

    /**
     * Each subcommand is guarded by the gamemaster permission level on its own node, not on the
     * root: the root merges with the ruler command /kingdomtrade <kingdom> of DiplomacyCommands,
     * and a merged root keeps only the first registration's requirement. Each greedy argument is
     * the last node of its branch because it consumes the rest of the input.
     */
    public static void register(RegisterCommandsEvent event) {
        // Brigadier checks the numeric ranges before any handler runs: amount must be 1 to 10000
        // and reserve 0 to 1000000. The exporter argument is a single word or a quoted string,
        // while the importer is greedy and takes the rest of the line. For example, create
        // <resource> 64 100 "Iron Hold" River Realm gives exporter Iron Hold and importer River
        // Realm.
        event.getDispatcher().register(Commands.literal("kingdomtrade")

                .then(operatorLiteral("types")
                        .executes(context -> showTypes(context.getSource())))

                .then(operatorLiteral("status")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> showStatus(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "kingdom"))
                                )))

                .then(operatorLiteral("create")
                        .then(Commands.argument("resource", StringArgumentType.word())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 10000))
                                        .then(Commands.argument("reserve", IntegerArgumentType.integer(0, 1000000))
                                                .then(Commands.argument("exporter", StringArgumentType.string())
                                                        .then(Commands.argument("importer", StringArgumentType.greedyString())
                                                                .executes(context -> create(
                                                                        context.getSource(),
                                                                        StringArgumentType.getString(context, "resource"),
                                                                        IntegerArgumentType.getInteger(context, "amount"),
                                                                        IntegerArgumentType.getInteger(context, "reserve"),
                                                                        StringArgumentType.getString(context, "exporter"),
                                                                        StringArgumentType.getString(context, "importer")
                                                                ))))))))

                .then(operatorLiteral("transfer")
                        .then(Commands.argument("resource", StringArgumentType.word())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 10000))
                                        .then(Commands.argument("exporter", StringArgumentType.string())
                                                .then(Commands.argument("importer", StringArgumentType.greedyString())
                                                        .executes(context -> transfer(
                                                                context.getSource(),
                                                                StringArgumentType.getString(context, "resource"),
                                                                IntegerArgumentType.getInteger(context, "amount"),
                                                                StringArgumentType.getString(context, "exporter"),
                                                                StringArgumentType.getString(context, "importer")
                                                        )))))))

                .then(operatorLiteral("ship")
                        .then(routeIdArgument(RouteAction.SHIP)))

                .then(operatorLiteral("pause")
                        .then(routeIdArgument(RouteAction.PAUSE)))

                .then(operatorLiteral("resume")
                        .then(routeIdArgument(RouteAction.RESUME)))

                .then(operatorLiteral("cancel")
                        .then(routeIdArgument(RouteAction.CANCEL)))

                .then(operatorLiteral("reschedule")
                        .then(routeIdArgument(RouteAction.RESCHEDULE)))

                .then(operatorLiteral("cycleall")
                        .executes(context -> cycleAll(context.getSource())))

                .then(operatorLiteral("clearcancelled")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> clearCancelled(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "kingdom")
                                )))));
    }

    /**
     * A source below the gamemaster permission level can neither see nor run the returned literal
     * or anything beneath it.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> operatorLiteral(String name) {
        return Commands.literal(name).requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS));
    }

    /**
     * Five route subcommands share this argument. A UUID fits a word argument because Brigadier
     * allows hyphens in unquoted strings. The action is captured in the lambda, so routeAction
     * knows which branch to take.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> routeIdArgument(RouteAction action) {
        return Commands.argument("route", StringArgumentType.word())
                .executes(context -> routeAction(
                        context.getSource(),
                        StringArgumentType.getString(context, "route"),
                        action
                ));
    }

    /**
     * Lists each resource as its lower-cased constant name and its display name, then adds a note
     * on trade prerequisites. It always succeeds.
     */
    private static int showTypes(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("===== Trade Resources =====")
                .withStyle(ChatFormatting.GOLD), false);
        for (KingdomResourceType type : KingdomResourceType.values()) {
            sendLine(source, type.name().toLowerCase() + " - " + type.getDisplayName());
        }
        sendLine(source, "Trade requires an active trade agreement or qualifying alliance.");
        return 1;
    }

    /**
     * Prints the summary counts, then per-resource lifetime totals, then two lines per saved
     * route: details and status message.
     */
    private static int showStatus(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " Trade =====")
                .withStyle(ChatFormatting.GOLD), false);
        sendLine(source, "Routes: " + kingdom.getTradeRoutes().size()
                + " | Active: " + kingdom.getActiveTradeRouteCount()
                + " | Reviews: " + kingdom.getTradeReviewCount());

        for (KingdomResourceType type : KingdomResourceType.values()) {
            long imported = kingdom.getTotalResourceImports(type);
            long exported = kingdom.getTotalResourceExports(type);
            // Resources that were neither imported nor exported are skipped, so only traded goods
            // appear.
            if (imported > 0L || exported > 0L) {
                sendLine(source, type.getDisplayName()
                        + " totals: imported=" + imported
                        + ", exported=" + exported);
            }
        }

        // An empty route list still counts as success, because the header and totals were already
        // sent.
        if (kingdom.getTradeRoutes().isEmpty()) {
            sendLine(source, "No trade routes are saved.");
            return 1;
        }

        for (KingdomTradeRoute route : kingdom.getTradeRoutes()) {
            // The other party of the route is resolved by id. If that kingdom no longer exists,
            // its raw UUID is printed instead of a name.
            UUID opponentId = route.opponentFor(kingdom.getId());
            Kingdom opponent = KingdomManager.findKingdomById(source.getServer(), opponentId);
            // The same route reads as an export from one side and an import from the other,
            // depending on whether this kingdom is the exporter.
            String direction = route.isExporter(kingdom.getId()) ? "EXPORT to " : "IMPORT from ";
            sendLine(source, route.getId()
                    + " | " + route.getStatus().getDisplayName()
                    + " | " + direction + (opponent == null ? opponentId : opponent.getName())
                    + " | " + route.getResourceType().getDisplayName() + " " + route.getAmountPerShipment()
                    + " | reserve=" + route.getMinimumExporterReserve()
                    + " | shipments=" + route.getShipmentCount()
                    + " | total=" + route.getTotalTransferred()
                    + " | next=" + route.getNextShipmentGameTime());
            sendLine(source, "  " + route.getStatusMessage());
        }
        return 1;
    }

    /**
     * Checks the resource before the kingdoms, so a bad resource name produces one failure message
     * and no kingdom lookups.
     */
    private static int create(CommandSourceStack source, String resourceName, int amount, int reserve,
                              String exporterName, String importerName) {
        KingdomResourceType resource = KingdomResourceType.fromName(resourceName);
        if (resource == null) {
            source.sendFailure(Component.literal("Unknown resource: " + resourceName));
            return 0;
        }

        Kingdom exporter = findKingdom(source, exporterName);
        // Both lookups run before the null check. If neither kingdom exists, two separate "Kingdom
        // not found" messages are sent.
        Kingdom importer = findKingdom(source, importerName);
        if (exporter == null || importer == null) {
            return 0;
        }

        // The current overworld game time is passed as the creation time. Any trade rules are
        // applied by the manager, which reports them through the result.
        KingdomTradeResult result = KingdomTradeManager.createRoute(
                source.getServer(),
                exporter,
                importer,
                resource,
                amount,
                reserve,
                source.getServer().overworld().getGameTime()
        );
        return sendResult(source, result);
    }

    /**
     * Validates input exactly as create does, but has no reserve argument and asks the manager for
     * a one-off transfer instead of a saved route.
     */
    private static int transfer(CommandSourceStack source, String resourceName, int amount,
                                String exporterName, String importerName) {
        KingdomResourceType resource = KingdomResourceType.fromName(resourceName);
        if (resource == null) {
            source.sendFailure(Component.literal("Unknown resource: " + resourceName));
            return 0;
        }

        Kingdom exporter = findKingdom(source, exporterName);
        Kingdom importer = findKingdom(source, importerName);
        if (exporter == null || importer == null) {
            return 0;
        }

        KingdomTradeResult result = KingdomTradeManager.transferNow(
                source.getServer(),
                exporter,
                importer,
                resource,
                amount,
                source.getServer().overworld().getGameTime()
        );
        return sendResult(source, result);
    }

    /**
     * The route text is parsed as a UUID before the server is touched, so a malformed id fails
     * here with its own message.
     */
    private static int routeAction(CommandSourceStack source, String routeValue, RouteAction action) {
        UUID routeId;
        try {
            routeId = UUID.fromString(routeValue);
        } catch (IllegalArgumentException ignored) {
            source.sendFailure(Component.literal("Invalid route UUID: " + routeValue));
            return 0;
        }

        long gameTime = source.getServer().overworld().getGameTime();
        KingdomTradeResult result;
        switch (action) {
            // The trailing true matches the flag cycleAll passes to processAllDue.
            case SHIP -> result = KingdomTradeManager.processRoute(source.getServer(), routeId, gameTime, true);
            case PAUSE -> result = KingdomTradeManager.setStatus(source.getServer(), routeId, KingdomTradeRouteStatus.PAUSED, gameTime);
            case RESUME -> result = KingdomTradeManager.setStatus(source.getServer(), routeId, KingdomTradeRouteStatus.ACTIVE, gameTime);
            case CANCEL -> result = KingdomTradeManager.setStatus(source.getServer(), routeId, KingdomTradeRouteStatus.CANCELLED, gameTime);
            // Rescheduling is the only route action that does not receive the current game time.
            case RESCHEDULE -> result = KingdomTradeManager.rescheduleRoute(source.getServer(), routeId);
            // All five RouteAction constants are handled above. This default keeps result
            // definitely assigned, which an enum switch statement needs for the compiler.
            default -> result = KingdomTradeResult.failure("Unsupported route action.");
        }
        return sendResult(source, result);
    }

    /**
     * Reports how many due shipments succeeded and returns 1 even when that count is zero.
     */
    private static int cycleAll(CommandSourceStack source) {
        int processed = KingdomTradeManager.processAllDue(source.getServer(), true);
        source.sendSuccess(() -> Component.literal("Processed " + processed + " successful trade shipment(s).")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Only the kingdom lookup can fail here. The removed count, zero included, is reported as
     * success.
     */
    private static int clearCancelled(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }
        int removed = KingdomTradeManager.clearCancelled(source.getServer(), kingdom);
        source.sendSuccess(() -> Component.literal("Removed " + removed + " cancelled route(s).")
                .withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }

    /**
     * A null result is treated as a failure with a generic message. On success, the attached
     * route's UUID is printed, so the reply to create gives the id needed for ship, pause, resume,
     * cancel and reschedule.
     */
    private static int sendResult(CommandSourceStack source, KingdomTradeResult result) {
        if (result != null && result.success()) {
            source.sendSuccess(() -> Component.literal(result.message())
                    .withStyle(ChatFormatting.GREEN), false);
            if (result.route() != null) {
                sendLine(source, "Route UUID: " + result.route().getId());
            }
            return 1;
        }
        source.sendFailure(Component.literal(result == null ? "Trade operation failed." : result.message()));
        return 0;
    }

    /**
     * Null becomes an empty name. The text is trimmed, one surrounding pair of double quotes is
     * removed, and the inner text is trimmed again. For example, ` "New Realm" ` becomes `"New
     * Realm"`, then `New Realm`. The length check keeps a lone quote from counting as both opening
     * and closing. The failure message shows the name as typed, not the cleaned one.
     */
    private static Kingdom findKingdom(CommandSourceStack source, String name) {
        String cleaned = name == null ? "" : name.trim();
        if (cleaned.length() >= 2 && cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
            cleaned = cleaned.substring(1, cleaned.length() - 1).trim();
        }
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), cleaned);
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found: " + name));
        }
        return kingdom;
    }

    /**
     * Sends an unstyled line to the command source only. The false flag keeps it from being
     * broadcast to other operators.
     */
    private static void sendLine(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
    }

    /**
     * Chooses which KingdomTradeManager call routeAction makes for the shared route-id argument.
     */
    private enum RouteAction {
        SHIP,
        PAUSE,
        RESUME,
        CANCEL,
        RESCHEDULE
    }
}
