/*
 * Registers five Brigadier server commands that show or update civilization state.
 * kingdomcivilization, kingdomhistory and kingdomquest take a kingdom name, look it up with
 * KingdomManager.findKingdomByName, and print the summary, chronicle or active quest from
 * KingdomCivilizationManager's data. emperorstatus and claimemperor act on the calling player's
 * own kingdom, found through PlayerKingdomManager. claimemperor checks
 * KingdomEmperorManager.canBecomeEmperor, then announces the result, records it in the kingdom's
 * history and marks the store changed. Each handler returns 1 on success and 0 on failure.
 */
package kingdom.civilization;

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

public final class KingdomCivilizationCommands {

    private KingdomCivilizationCommands() {
    }

    /**
     * Must be called with the server's RegisterCommandsEvent; each dispatcher.register call adds
     * one root literal.
     */
    public static void register(RegisterCommandsEvent event) {
        // greedyString consumes the rest of the input, so kingdom names containing spaces are
        // passed whole.
        event.getDispatcher().register(
                Commands.literal("kingdomcivilization")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> showCivilization(
                                        context.getSource().getServer(),
                                        StringArgumentType.getString(context, "kingdom"),
                                        context.getSource()
                                ))
                        )
        );
        event.getDispatcher().register(
                Commands.literal("kingdomhistory")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> showHistory(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "kingdom")
                                ))
                        )
        );
        event.getDispatcher().register(
                Commands.literal("kingdomquest")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> showQuest(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "kingdom")
                                ))
                        )
        );
        event.getDispatcher().register(
                Commands.literal("emperorstatus")
                        .executes(context -> {
                            // getPlayerOrException throws a CommandSyntaxException when no player
                            // runs the command, for example from the console, and Brigadier
                            // reports it as a command error.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            Kingdom kingdom = PlayerKingdomManager.getPlayerKingdom(player);
                            if (kingdom == null) {
                                context.getSource().sendFailure(Component.literal("You are not part of a kingdom."));
                                return 0;
                            }
                            // Shows the count for the player's kingdom against the fixed
                            // requirement, as in "Controlled Kingdoms: 2 / 5".
                            int controlled = KingdomEmperorManager.getControlledKingdomCount(player.getServer(), kingdom);
                            context.getSource().sendSuccess(
                                    () -> Component.literal(
                                            "Controlled Kingdoms: " + controlled + " / " + KingdomEmperorManager.getRequiredControlledKingdoms()
                                    ),
                                    false
                            );
                            return 1;
                        })
        );
        event.getDispatcher().register(
                Commands.literal("claimemperor")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            Kingdom kingdom = PlayerKingdomManager.getPlayerKingdom(player);
                            // A null kingdom is passed straight to canBecomeEmperor, with no
                            // separate "not part of a kingdom" message as in emperorstatus.
                            if (!KingdomEmperorManager.canBecomeEmperor(player, kingdom)) {
                                context.getSource().sendFailure(Component.literal("You have not met the requirements to become Emperor."));
                                return 0;
                            }
                            // The server-wide announcement goes out before the history entry is
                            // written. The false argument sends it as a chat message rather than
                            // an action-bar overlay.
                            context.getSource().getServer().getPlayerList().broadcastSystemMessage(
                                    Component.literal(player.getName().getString() + " has united enough kingdoms to become Emperor!")
                                            .withStyle(ChatFormatting.GOLD),
                                    false
                            );
                            // The crowning is recorded in the player's own kingdom's chronicle.
                            // addHistory keeps only the newest 50 entries.
                            KingdomCivilizationData data = KingdomCivilizationManager.get(player.getServer(), kingdom);
                            data.addHistory(player.getName().getString() + " was crowned Emperor.");
                            // Flags the civilization store as changed after the history update, so
                            // the new entry is included in the next save.
                            KingdomCivilizationManager.markDirty(player.getServer());
                            return 1;
                        })
        );
    }

    private static int showCivilization(MinecraftServer server, String name, CommandSourceStack source) {
        // Returns 0 with a failure message when no kingdom matches the name.
        Kingdom kingdom = KingdomManager.findKingdomByName(server, name);
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found."));
            return 0;
        }
        KingdomCivilizationData data = KingdomCivilizationManager.get(server, kingdom);
        // sendSuccess takes a supplier, and false stops each line from also being relayed to other
        // operators.
        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " Civilization =====").withStyle(ChatFormatting.GOLD), false);
        source.sendSuccess(() -> Component.literal("Trait: " + data.getTrait().getDisplayName()), false);
        source.sendSuccess(() -> Component.literal("Happiness: " + data.getHappiness() + "/100"), false);
        source.sendSuccess(() -> Component.literal("Unrest: " + data.getUnrest() + "/100"), false);
        source.sendSuccess(() -> Component.literal("Event: " + data.getActiveEvent().getDisplayName()), false);
        source.sendSuccess(() -> Component.literal("Rebellion: " + (data.isRebellionActive() ? "ACTIVE" : "No")), false);
        return 1;
    }

    private static int showHistory(CommandSourceStack source, String name) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), name);
        if (kingdom == null) {
            // Unlike showCivilization, an unknown name returns 0 without sending any message.
            return 0;
        }
        KingdomCivilizationData data = KingdomCivilizationManager.get(source.getServer(), kingdom);
        source.sendSuccess(() -> Component.literal("===== Kingdom Chronicle ====="), false);
        // getHistory returns a snapshot ordered oldest first, so the chronicle prints in the order
        // entries were added.
        for (String entry : data.getHistory()) {
            source.sendSuccess(() -> Component.literal("- " + entry), false);
        }
        return 1;
    }

    private static int showQuest(CommandSourceStack source, String name) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), name);
        if (kingdom == null) {
            return 0;
        }
        KingdomCivilizationData data = KingdomCivilizationManager.get(source.getServer(), kingdom);
        // A kingdom with no quest still counts as success and returns 1; only an unknown kingdom
        // returns 0.
        if (data.getActiveQuest() == KingdomQuestType.NONE) {
            source.sendSuccess(() -> Component.literal("This kingdom has no active quest."), false);
            return 1;
        }
        source.sendSuccess(() -> Component.literal(data.getActiveQuest().getDisplayName()).withStyle(ChatFormatting.GOLD), false);
        source.sendSuccess(() -> Component.literal(data.getActiveQuest().getDescription()), false);
        return 1;
    }
}
