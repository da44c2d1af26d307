/*
 * Registers chat commands for kingdom membership and reputation. mykingdom prints a summary of the
 * caller's kingdom. joinkingdom and leavekingdom change membership through PlayerKingdomManager.
 * kingdomrep shows the caller's score and level with a named kingdom, and setkingdomrep lets
 * operators overwrite that score. Kingdom arguments are resolved by findKingdom, which matches
 * whole names without regard to case. An unknown name returns 0 without a message.
 */
package kingdom.player;

import com.mojang.brigadier.arguments.StringArgumentType;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class PlayerKingdomCommands {
    private PlayerKingdomCommands() {
        
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("mykingdom")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    Kingdom kingdom = PlayerKingdomManager.getPlayerKingdom(player);
                    if (kingdom == null) {
                        context.getSource().sendFailure(Component.literal("You are not part of a kingdom."));
                        return 0;
                    }

                    // Same precedence as the HUD (player ruler, then king), but the fallback text
                    // is "No ruler" rather than "None".
                    String ruler;
                    if (kingdom.hasPlayerRuler()) {
                        ruler = kingdom.getPlayerRulerName();
                    } else if (kingdom.hasKing()) {
                        ruler = "King " + kingdom.getKingName();
                    } else {
                        ruler = "No ruler";
                    }

                    int reputation = PlayerKingdomManager.getReputation(player, kingdom);

                    context.getSource().sendSuccess(
                            () -> Component.literal("===== " + kingdom.getName() + " =====").withStyle(ChatFormatting.GOLD),
                            false
                    );
                    context.getSource().sendSuccess(
                            () -> Component.literal("Ruler: " + ruler),
                            false
                    );
                    context.getSource().sendSuccess(
                            () -> Component.literal("Population: " + kingdom.getPopulation()),
                            false
                    );
                    context.getSource().sendSuccess(
                            () -> Component.literal("Army: " + kingdom.getSoldierCount()),
                            false
                    );
                    // The reputation level is looked up again inside the message supplier instead
                    // of being derived from the score read above.
                    context.getSource().sendSuccess(
                            () -> Component.literal("Reputation: " + reputation + " (" +
                                    PlayerKingdomManager.getReputationLevel(player, kingdom) + ")"),
                            false
                    );

                    // The "Controlled by" line appears only if the conqueror's id still resolves
                    // to a kingdom; otherwise it is omitted.
                    if (kingdom.isConquered()) {
                        Kingdom conqueror = KingdomManager.findKingdomById(player.getServer(), kingdom.getConqueredByKingdomId());
                        if (conqueror != null) {
                            context.getSource().sendSuccess(
                                    () -> Component.literal("Controlled by: " + conqueror.getName()),
                                    false
                            );
                        }
                    }

                    return 1;
                }));

        event.getDispatcher().register(Commands.literal("joinkingdom")
                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // findKingdom gives null for an unknown name, and the command then
                            // returns 0 silently.
                            Kingdom kingdom = findKingdom(player, StringArgumentType.getString(context, "kingdom"));
                            if (kingdom == null) {
                                return 0;
                            }

                            int reputation = PlayerKingdomManager.getReputation(player, kingdom);
                            // Checked here so the player is told the shortfall. joinKingdom
                            // repeats the check and also refuses the ruler of another kingdom.
                            if (reputation < PlayerKingdomManager.JOIN_REPUTATION) {
                                context.getSource().sendFailure(Component.literal(
                                        "You need at least " + PlayerKingdomManager.JOIN_REPUTATION +
                                                " reputation. Current: " + reputation));
                                return 0;
                            }

                            // With reputation already checked, a false result here comes from the
                            // caller ruling a different kingdom.
                            if (!PlayerKingdomManager.joinKingdom(player, kingdom)) {
                                context.getSource().sendFailure(Component.literal("Unable to join. If you are ruler, abdicate first."));
                                return 0;
                            }

                            context.getSource().sendSuccess(
                                    () -> Component.literal("You joined " + kingdom.getName()),
                                    false
                            );
                            return 1;
                        })));

        event.getDispatcher().register(Commands.literal("leavekingdom")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // leaveKingdom returns false both when the player has no kingdom and when the
                    // player rules it; both cases show this message.
                    if (!PlayerKingdomManager.leaveKingdom(player)) {
                        context.getSource().sendFailure(Component.literal("Unable to leave. If you are ruler, abdicate first."));
                        return 0;
                    }

                    context.getSource().sendSuccess(
                            () -> Component.literal("You left your kingdom."),
                            false
                    );
                    return 1;
                }));

        event.getDispatcher().register(Commands.literal("kingdomrep")
                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            Kingdom kingdom = findKingdom(player, StringArgumentType.getString(context, "kingdom"));
                            if (kingdom == null) {
                                return 0;
                            }

                            int score = PlayerKingdomManager.getReputation(player, kingdom);
                            PlayerReputation status = PlayerKingdomManager.getReputationLevel(player, kingdom);

                            context.getSource().sendSuccess(
                                    () -> Component.literal(kingdom.getName() + " | Reputation: " + score + " | " + status),
                                    false
                            );
                            return 1;
                        })));

        event.getDispatcher().register(Commands.literal("setkingdomrep")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("input", StringArgumentType.greedyString())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String input = StringArgumentType.getString(context, "input");
                            // Input has the form "name|value". The split is on the first pipe
                            // only. For example, "Oak Vale | 40" gives the name "Oak Vale" and the
                            // value 40 after trimming. Any later pipe stays in the value part,
                            // which then fails to parse.
                            String[] split = input.split("\\|", 2);
                            // Input without a pipe fails silently.
                            if (split.length != 2) {
                                return 0;
                            }

                            Kingdom kingdom = findKingdom(player, split[0].trim());
                            if (kingdom == null) {
                                return 0;
                            }

                            int value;
                            try {
                                value = Integer.parseInt(split[1].trim());
                            } catch (NumberFormatException exception) {
                                return 0;
                            }

                            // Sets the score for the command's own player and sends no
                            // confirmation.
                            PlayerKingdomManager.setReputation(player, kingdom, value);
                            return 1;
                        })
                ));
    }

    /**
     * Linear scan over every kingdom; if two names differ only in case, the first one listed wins.
     */
    private static Kingdom findKingdom(ServerPlayer player, String name) {
        for (Kingdom kingdom : KingdomManager.getKingdoms(player.getServer())) {
            if (kingdom.getName().equalsIgnoreCase(name)) {
                return kingdom;
            }
        }

        return null;
    }
}
