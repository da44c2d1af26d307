/*
 * Registers the server's diplomacy chat commands: /relation to inspect two kingdoms, six
 * ruler-only commands that act on another kingdom, and /setrelation, which needs gamemaster
 * permission and sets an opinion directly. Every command takes a greedy string, so kingdom names
 * may contain spaces, and resolves names through KingdomManager.findKingdomByName. The actual
 * rules and state changes are delegated to DiplomacyManager. register has to be called with the
 * RegisterCommandsEvent for the commands to exist.
 */
package kingdom.diplomacy;

import com.mojang.brigadier.arguments.StringArgumentType;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.player.PlayerKingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class DiplomacyCommands {
    private DiplomacyCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        // /relation expects "A | B"; the greedy argument captures the whole rest of the line,
        // including spaces and the '|'.
        event.getDispatcher().register(
                Commands.literal("relation")
                        .then(Commands.argument("kingdoms", StringArgumentType.greedyString())
                                .executes(context -> {
                                    MinecraftServer server = context.getSource().getServer();
                                    Kingdom[] kingdoms = parsePair(server, StringArgumentType.getString(context, "kingdoms"));

                                    // parsePair returns null both for a malformed input and for an
                                    // unknown name, so both cases show the same usage hint.
                                    if (kingdoms == null) {
                                        context.getSource().sendFailure(Component.literal("Use: /relation kingdom A | kingdom B"));
                                        return 0;
                                    }

                                    // getRelation creates and stores a default relation when the
                                    // pair has none, so querying a new pair adds a saved record.
                                    // It returns null when both names resolve to the same kingdom,
                                    // and the command then ends with 0 and no message.
                                    DiplomaticRelation relation = DiplomacyManager.getRelation(server, kingdoms[0], kingdoms[1]);

                                    if (relation == null) {
                                        return 0;
                                    }

                                    boolean trade = DiplomacyManager.hasTrade(server, kingdoms[0], kingdoms[1]);

                                    // Each line is sent as a separate message; passing false keeps
                                    // these lines out of the broadcast to other operators.
                                    context.getSource().sendSuccess(
                                            () -> Component.literal("===== Relations =====")
                                                    .withStyle(ChatFormatting.GOLD),
                                            false
                                    );

                                    context.getSource().sendSuccess(
                                            () -> Component.literal(kingdoms[0].getName() + " ↔ " + kingdoms[1].getName()),
                                            false
                                    );

                                    context.getSource().sendSuccess(
                                            () -> Component.literal("Opinion: " + relation.getOpinion() + "/100"),
                                            false
                                    );

                                    context.getSource().sendSuccess(
                                            () -> Component.literal("Status: " + relation.getStatus()),
                                            false
                                    );

                                    context.getSource().sendSuccess(
                                            () -> Component.literal("Trade: " + (trade ? "ACTIVE" : "NONE")),
                                            false
                                    );

                                    return 1;
                                }))
        );

        // Each of these becomes "/<name> <kingdom>"; the shared builder runs the matching
        // PlayerAction against the caller's own kingdom.
        registerPlayerKingdomCommand(event, "kingdomally", PlayerAction.ALLY);
        registerPlayerKingdomCommand(event, "kingdombreakalliance", PlayerAction.BREAK_ALLIANCE);
        registerPlayerKingdomCommand(event, "kingdomtrade", PlayerAction.TRADE);
        registerPlayerKingdomCommand(event, "kingdomendtrade", PlayerAction.END_TRADE);
        registerPlayerKingdomCommand(event, "kingdomdeclarewar", PlayerAction.WAR);
        registerPlayerKingdomCommand(event, "kingdompeace", PlayerAction.PEACE);

        // Input has the form "A | B | opinion". Any bad input makes adminSetRelation return 0
        // without sending a message.
        event.getDispatcher().register(
                Commands.literal("setrelation")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("input", StringArgumentType.greedyString())
                                .executes(context -> adminSetRelation(
                                        context.getSource().getServer(),
                                        StringArgumentType.getString(context, "input")
                                )))
        );
    }

    private static void registerPlayerKingdomCommand(
            RegisterCommandsEvent event,
            String commandName,
            PlayerAction action
    ) {
        event.getDispatcher().register(
                Commands.literal(commandName)
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> {
                                    // Throws a command syntax error when run from the console or a
                                    // command block, so these commands only work for players.
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    Kingdom ownKingdom = getPlayerRulerKingdom(player);

                                    if (ownKingdom == null) {
                                        context.getSource().sendFailure(
                                                Component.literal("You must be a kingdom ruler.")
                                        );
                                        return 0;
                                    }

                                    String targetName = StringArgumentType.getString(context, "kingdom");
                                    Kingdom target = KingdomManager.findKingdomByName(
                                            player.getServer(),
                                            targetName
                                    );

                                    // Targeting your own kingdom is rejected here by comparing
                                    // ids, before any diplomatic action runs.
                                    if (target == null || target.getId().equals(ownKingdom.getId())) {
                                        context.getSource().sendFailure(Component.literal("Invalid target kingdom."));
                                        return 0;
                                    }

                                    // Only ALLY and TRADE can report false; the other actions
                                    // always report success.
                                    boolean success = executeAction(player, ownKingdom, target, action);

                                    if (!success) {
                                        context.getSource().sendFailure(Component.literal("Diplomatic action failed."));
                                        return 0;
                                    }

                                    // Passing true also broadcasts the outcome to other operators.
                                    context.getSource().sendSuccess(
                                            () -> Component.literal("Diplomatic action completed with " + target.getName()),
                                            true
                                    );

                                    return 1;
                                }))
        );
    }

    /**
     * Maps each PlayerAction to one DiplomacyManager call. The switch expression must cover every
     * constant, so adding a constant without a case here fails to compile.
     */
    private static boolean executeAction(
            ServerPlayer player,
            Kingdom ownKingdom,
            Kingdom target,
            PlayerAction action
    ) {
        MinecraftServer server = player.getServer();

        return switch (action) {
            case ALLY -> DiplomacyManager.formAlliance(server, ownKingdom, target);
            // breakAlliance, endTrade, declareWar and makePeace return nothing, so success is
            // reported unconditionally, even when the manager finds nothing to change.
            case BREAK_ALLIANCE -> {
                DiplomacyManager.breakAlliance(server, ownKingdom, target);
                yield true;
            }
            case TRADE -> DiplomacyManager.startTrade(server, ownKingdom, target);
            case END_TRADE -> {
                DiplomacyManager.endTrade(server, ownKingdom, target);
                yield true;
            }
            case WAR -> {
                DiplomacyManager.declareWar(server, ownKingdom, target);
                yield true;
            }
            case PEACE -> {
                DiplomacyManager.makePeace(server, ownKingdom, target);
                yield true;
            }
        };
    }

    /**
     * Returns the player's kingdom only when the player also rules it. Both "no kingdom" and "not
     * the ruler" give null, so the caller shows a single message for both.
     */
    private static Kingdom getPlayerRulerKingdom(ServerPlayer player) {
        Kingdom kingdom = PlayerKingdomManager.getPlayerKingdom(player);

        if (kingdom == null) {
            return null;
        }

        if (!kingdom.isPlayerRuler(player.getUUID())) {
            return null;
        }

        return kingdom;
    }

    private static int adminSetRelation(MinecraftServer server, String input) {
        // The '|' is escaped because split takes a regex. Exactly three parts are required: "North
        // | South | 40" gives North, South and 40, while "A|B|C|D" gives four parts and is
        // rejected.
        String[] split = input.split("\\|");

        if (split.length != 3) {
            return 0;
        }

        Kingdom first = KingdomManager.findKingdomByName(server, split[0].trim());
        Kingdom second = KingdomManager.findKingdomByName(server, split[1].trim());

        if (first == null || second == null) {
            return 0;
        }

        int opinion;

        try {
            // A non-integer opinion is rejected; the number is otherwise passed on unchanged, with
            // no range check here.
            opinion = Integer.parseInt(split[2].trim());
        } catch (NumberFormatException exception) {
            return 0;
        }

        DiplomacyManager.setOpinion(server, first, second, opinion);
        return 1;
    }

    private static Kingdom[] parsePair(MinecraftServer server, String input) {
        // The limit of 2 splits only on the first '|'. For "A | B | C" the second name becomes "B
        // | C", and that whole string must match a kingdom.
        String[] split = input.split("\\|", 2);

        if (split.length != 2) {
            return null;
        }

        Kingdom first = KingdomManager.findKingdomByName(server, split[0].trim());
        Kingdom second = KingdomManager.findKingdomByName(server, split[1].trim());

        if (first == null || second == null) {
            return null;
        }

        return new Kingdom[]{first, second};
    }

    /**
     * One constant for each player command registered in register.
     */
    private enum PlayerAction {
        ALLY,
        BREAK_ALLIANCE,
        TRADE,
        END_TRADE,
        WAR,
        PEACE
    }
}
