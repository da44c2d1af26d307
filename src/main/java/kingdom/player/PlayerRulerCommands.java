/*
 * Registers two player commands. /claimthrone finds a kingdom by name without regard to case. It
 * requires that the player be a member with reputation of at least
 * PlayerKingdomManager.RULER_REPUTATION, and then makes the player ruler. /abdicate clears the
 * ruler of the player's own kingdom and asks KingdomLeadershipManager to pick a successor. Both
 * mark kingdom data dirty after a change, and both return 1 on success or 0 after sending a
 * failure message.
 */
package kingdom.player;

import com.mojang.brigadier.arguments.StringArgumentType;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomLeadershipManager;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class PlayerRulerCommands {

    private PlayerRulerCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        // greedyString takes the rest of the input, so "/claimthrone New Haven" yields the name
        // "New Haven".
        event.getDispatcher().register(Commands.literal("claimthrone")
                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(context -> {
                            // getPlayerOrException throws when the source is not a player, so
                            // neither command runs from the console.
                            ServerPlayer player = context.getSource().getPlayerOrException();

                            String name = StringArgumentType.getString(context, "kingdom");
                            Kingdom kingdom = findKingdom(player, name);
                            if (kingdom == null) {
                                context.getSource().sendFailure(Component.literal("kingdom not found."));
                                return 0;
                            }

                            // Checks run in order: the kingdom exists, then membership, then
                            // reputation, and the first failure ends the command.
                            if (!PlayerKingdomManager.isMember(player, kingdom)) {
                                context.getSource().sendFailure(Component.literal("You must belong to the kingdom first."));
                                return 0;
                            }

                            int reputation = PlayerKingdomManager.getReputation(player, kingdom);
                            if (reputation < PlayerKingdomManager.RULER_REPUTATION) {
                                context.getSource().sendFailure(Component.literal("You need 75 reputation to claim the throne."));
                                return 0;
                            }

                            kingdom.setPlayerRuler(player.getUUID(), player.getName().getString());
                            // Marks kingdom data dirty so the new ruler is written to disk.
                            KingdomManager.markDirty(player.getServer());

                            // The true flag also relays the success message to operators.
                            context.getSource().sendSuccess(
                                    () -> Component.literal(player.getName().getString() + " is now ruler of " + kingdom.getName()).withStyle(ChatFormatting.GOLD),
                                    true
                            );
                            return 1;
                        })
                )
        );

        event.getDispatcher().register(Commands.literal("abdicate")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    Kingdom kingdom = PlayerKingdomManager.getPlayerKingdom(player);

                    // Rejects both players with no kingdom and members who are not its ruler.
                    if (kingdom == null || !kingdom.isPlayerRuler(player.getUUID())) {
                        context.getSource().sendFailure(Component.literal("You are not a kingdom ruler."));
                        return 0;
                    }

                    // The ruler is cleared and saved before chooseSuccessor runs, so successor
                    // selection sees an empty player throne.
                    kingdom.removePlayerRuler();
                    KingdomManager.markDirty(player.getServer());
                    KingdomLeadershipManager.chooseSuccessor(player.serverLevel(), kingdom);

                    context.getSource().sendSuccess(
                            () -> Component.literal("You abdicated the throne."),
                            true
                    );
                    return 1;
                })
        );
    }

    /**
     * Scans kingdoms in order and returns the first name that matches without regard to case, or
     * null if none does.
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
