/*
 * Registers four commands for the player who rules a kingdom. They rally its soldiers to the
 * player, send them back to the kingdom center, start a siege against a named kingdom, or retreat.
 * Each command first checks the caller through requireRuler. All movement goes through moveArmy,
 * which paths every soldier entity that the given level can resolve. Commands that fail return 0.
 */
package kingdom.player;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.war.Siege;
import kingdom.war.SiegeManager;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class PlayerArmyCommands {
    private PlayerArmyCommands() {

    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("armyrally")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // Callers who do not rule a kingdom get 0 here with no feedback message.
                    Kingdom kingdom = requireRuler(player);
                    if (kingdom == null) {
                        return 0;
                    }

                    // Uses the player's current level, so only soldiers loaded in the player's
                    // dimension respond.
                    moveArmy(player.serverLevel(), kingdom, player.getX(), player.getY(), player.getZ());
                    context.getSource().sendSuccess(() -> Component.literal("Army rallying to your position."), false);
                    return 1;
                }));

        event.getDispatcher().register(Commands.literal("armydefend")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    Kingdom kingdom = requireRuler(player);
                    if (kingdom == null) {
                        return 0;
                    }

                    // getLevel gives null when the kingdom's dimension has no loaded server level,
                    // and the command then fails.
                    ServerLevel level = player.getServer().getLevel(kingdom.getDimension());
                    if (level == null) {
                        return 0;
                    }

                    // armydefend returns success without sending any chat feedback.
                    moveArmy(level, kingdom, kingdom.getCenter().getX(), kingdom.getCenter().getY(), kingdom.getCenter().getZ());
                    return 1;
                }));

        event.getDispatcher().register(Commands.literal("armyattack")
                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            Kingdom attacker = requireRuler(player);
                            if (attacker == null) {
                                context.getSource().sendFailure(Component.literal("You must be a kingdom ruler."));
                                return 0;
                            }

                            Kingdom defender = KingdomManager.findKingdomByName(player.getServer(), StringArgumentType.getString(context, "kingdom"));
                            // A ruler cannot target their own kingdom; the check compares ids.
                            if (defender == null || defender.getId().equals(attacker.getId())) {
                                context.getSource().sendFailure(Component.literal("Invalid target kingdom."));
                                return 0;
                            }

                            Siege siege = SiegeManager.startSiege(player.getServer(), attacker, defender);
                            // Null means SiegeManager declined to start the siege; its reasons are
                            // not reported here.
                            if (siege == null) {
                                context.getSource().sendFailure(Component.literal("Unable to begin siege."));
                                return 0;
                            }

                            context.getSource().sendSuccess(() -> Component.literal("Your army is marching to siege " + defender.getName()), true);
                            return 1;
                        })));

        event.getDispatcher().register(Commands.literal("armyretreat")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    Kingdom kingdom = requireRuler(player);
                    if (kingdom == null) {
                        return 0;
                    }

                    Siege siege = SiegeManager.getActiveSiegeForKingdom(player.getServer(), kingdom);
                    // Any active siege is ended through failSiege, whether this kingdom attacks or
                    // defends in it.
                    if (siege != null) {
                        SiegeManager.failSiege(player.getServer(), siege);
                    }

                    ServerLevel level = player.getServer().getLevel(kingdom.getDimension());
                    // The siege is still failed even when the kingdom's level is unavailable for
                    // moving soldiers.
                    if (level != null) {
                        moveArmy(level, kingdom, kingdom.getCenter().getX(), kingdom.getCenter().getY(), kingdom.getCenter().getZ());
                    }

                    context.getSource().sendSuccess(() -> Component.literal("Army retreat ordered."), true);
                    return 1;
                }));
    }

    /**
     * Returns null both for players with no kingdom and for members who are not its player ruler.
     */
    private static Kingdom requireRuler(ServerPlayer player) {
        Kingdom kingdom = PlayerKingdomManager.getPlayerKingdom(player);
        if (kingdom == null || !kingdom.isPlayerRuler(player.getUUID())) {
            return null;
        }

        return kingdom;
    }

    /**
     * Soldier UUIDs that the level cannot resolve, or that resolve to a non-villager entity, are
     * skipped. Every resolved soldier is sent to the target at speed 1.0.
     */
    private static void moveArmy(ServerLevel level, Kingdom kingdom, double x, double y, double z) {
        for (UUID soldierId : kingdom.getSoldiers()) {
            Entity entity = level.getEntity(soldierId);
            if (entity instanceof Villager soldier) {
                soldier.getNavigation().moveTo(x, y, z, 1.0D);
            }
        }
    }
}
