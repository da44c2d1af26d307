/*
 * Registers /conquerkingdom, which lets a player who rules a kingdom take over an enemy kingdom.
 * It checks that the caller is a player ruler, that the target exists and differs from the
 * caller's kingdom, that the two are at war and that the target has no soldiers left. It then
 * marks the target as conquered, clears its king, player ruler and general, ends the war and marks
 * kingdom data for saving.
 */
package kingdom.war;

import com.mojang.brigadier.arguments.StringArgumentType;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.player.PlayerKingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class ConquestCommands {
    private ConquestCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("conquerkingdom")
                        .then(Commands.argument("target", StringArgumentType.greedyString())
                                .executes(context -> {
                                    // A source that is not a player makes this throw, so the
                                    // console cannot run the command.
                                    ServerPlayer player = context.getSource().getPlayerOrException();

                                    Kingdom attacker = PlayerKingdomManager.getPlayerKingdom(player);
                                    // A player ruler is required. A kingdom run only by a king
                                    // does not count.
                                    if (attacker == null || !attacker.isPlayerRuler(player.getUUID())) {
                                        context.getSource().sendFailure(Component.literal(
                                                "Only a player ruler can conquer a kingdom."
                                        ));
                                        return 0;
                                    }

                                    // The target is matched by name, ignoring case, through
                                    // findKingdom below.
                                    Kingdom target = findKingdom(player, StringArgumentType.getString(context, "target"));
                                    // An unknown target, or the caller's own kingdom, returns 0
                                    // without sending any message.
                                    if (target == null || target.getId().equals(attacker.getId())) {
                                        return 0;
                                    }

                                    if (!WarManager.areAtWar(player.getServer(), attacker, target)) {
                                        context.getSource().sendFailure(Component.literal("You must be at war with that kingdom."));
                                        return 0;
                                    }

                                    // Conquest requires a soldier count of exactly zero.
                                    if (target.getSoldierCount() > 0) {
                                        context.getSource().sendFailure(Component.literal("The enemy army must be defeated first."));
                                        return 0;
                                    }

                                    // All changes to the target and the war are made first, and
                                    // the data is marked dirty once at the end.
                                    target.setConqueredByKingdomId(attacker.getId());
                                    target.removeKing();
                                    target.removePlayerRuler();
                                    target.removeGeneral();
                                    WarManager.endWar(player.getServer(), attacker, target);
                                    KingdomManager.markDirty(player.getServer());

                                    // Passing true also shows the message to operators.
                                    context.getSource().sendSuccess(
                                            () -> Component.literal(attacker.getName() + " conquered " + target.getName())
                                                    .withStyle(ChatFormatting.GOLD),
                                            true
                                    );

                                    return 1;
                                })));
    }

    /**
     * Returns the first kingdom whose name matches, ignoring case, in the order getKingdoms gives.
     * If no name matches it returns null.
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
