/*
 * Registers the /siege command tree with three subcommands: start and stop need gamemaster
 * permission, while status is open to any source. Each handler resolves kingdoms by name through
 * KingdomManager, then hands off to SiegeManager to create, read or fail a siege, and reports
 * through the command source. Handlers return 1 on success and 0 on a rejection, as Brigadier
 * result counts.
 */
package kingdom.war;

import com.mojang.brigadier.arguments.StringArgumentType;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class SiegeCommands {

    private SiegeCommands() {
    }

    /**
     * Meant to be called with the server's command registration event; the whole tree is built
     * anew on each call.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("siege")
                        .then(Commands.literal("start")
                                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("kingdoms", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            MinecraftServer server = context.getSource().getServer();
                                            String input = StringArgumentType.getString(context, "kingdoms");

                                            // pair[0] is the attacker and pair[1] the defender, in
                                            // the order they were typed.
                                            Kingdom[] pair = parsePair(server, input);

                                            // Null covers both a missing separator and a name that
                                            // does not resolve, so one usage message serves both
                                            // cases.
                                            if (pair == null) {
                                                context.getSource().sendFailure(
                                                        Component.literal("Use: /siege start Attacker kingdom | Defender kingdom")
                                                );
                                                return 0;
                                            }

                                            // startSiege returns null for its own rejections (same
                                            // kingdom, defender already conquered by this
                                            // attacker, different dimensions, level not found),
                                            // which get the generic message below. If either
                                            // kingdom already has an active siege, that siege
                                            // comes back instead and the success message below is
                                            // still sent.
                                            Siege siege = SiegeManager.startSiege(server, pair[0], pair[1]);

                                            if (siege == null) {
                                                context.getSource().sendFailure(Component.literal("Unable to start siege."));
                                                return 0;
                                            }

                                            // Passing true also broadcasts the message to other
                                            // operators and the server log.
                                            context.getSource().sendSuccess(
                                                    () -> Component.literal(pair[0].getName() + " has begun a siege against " + pair[1].getName())
                                                            .withStyle(ChatFormatting.RED),
                                                    true
                                            );

                                            return 1;
                                        })))
                        .then(Commands.literal("status")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            MinecraftServer server = context.getSource().getServer();
                                            String name = StringArgumentType.getString(context, "kingdom");
                                            Kingdom kingdom = KingdomManager.findKingdomByName(server, name);

                                            if (kingdom == null) {
                                                context.getSource().sendFailure(Component.literal("kingdom not found."));
                                                return 0;
                                            }

                                            // Gives the first unfinished siege where this kingdom
                                            // is either attacker or defender.
                                            Siege siege = SiegeManager.getActiveSiegeForKingdom(server, kingdom);

                                            if (siege == null) {
                                                context.getSource().sendSuccess(
                                                        () -> Component.literal(kingdom.getName() + " is not currently involved in a siege."),
                                                        false
                                                );
                                                return 1;
                                            }

                                            // Stored ids are resolved back to kingdoms for
                                            // display; one that no longer resolves is shown as
                                            // Unknown.
                                            Kingdom attacker = KingdomManager.findKingdomById(server, siege.getAttackerKingdomId());
                                            Kingdom defender = KingdomManager.findKingdomById(server, siege.getDefenderKingdomId());

                                            // Sent with false so these lines go only to the one
                                            // who asked.
                                            context.getSource().sendSuccess(
                                                    () -> Component.literal("===== Siege =====")
                                                            .withStyle(ChatFormatting.GOLD),
                                                    false
                                            );

                                            context.getSource().sendSuccess(
                                                    () -> Component.literal("Attacker: " + (attacker == null ? "Unknown" : attacker.getName())),
                                                    false
                                            );

                                            context.getSource().sendSuccess(
                                                    () -> Component.literal("Defender: " + (defender == null ? "Unknown" : defender.getName())),
                                                    false
                                            );

                                            context.getSource().sendSuccess(
                                                    () -> Component.literal("Stage: " + siege.getState()),
                                                    false
                                            );

                                            // Shows progress against the fixed threshold, e.g.
                                            // 45/100; breach progress also counts the marching
                                            // steps, so it is already at least 15 when BREACHING
                                            // begins.
                                            context.getSource().sendSuccess(
                                                    () -> Component.literal("Breach: " + siege.getBreachProgress() + "/" + SiegeManager.BREACH_REQUIRED),
                                                    false
                                            );

                                            // Capture moves the siege to OCCUPYING at 150 and to
                                            // victory at 300.
                                            context.getSource().sendSuccess(
                                                    () -> Component.literal("Capture: " + siege.getCaptureProgress() + "/" + SiegeManager.CAPTURE_REQUIRED),
                                                    false
                                            );

                                            return 1;
                                        })))
                        .then(Commands.literal("stop")
                                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            MinecraftServer server = context.getSource().getServer();

                                            Kingdom kingdom = KingdomManager.findKingdomByName(
                                                    server,
                                                    StringArgumentType.getString(context, "kingdom")
                                            );

                                            // Unlike start and status, a missing kingdom or siege
                                            // here returns 0 with no message.
                                            if (kingdom == null) {
                                                return 0;
                                            }

                                            Siege siege = SiegeManager.getActiveSiegeForKingdom(server, kingdom);

                                            if (siege == null) {
                                                return 0;
                                            }

                                            // Only marks the siege FAILED and saves it; the siege
                                            // stays stored and is skipped from then on as
                                            // finished.
                                            SiegeManager.failSiege(server, siege);

                                            context.getSource().sendSuccess(
                                                    () -> Component.literal("Siege stopped."),
                                                    true
                                            );

                                            return 1;
                                        })))
        );
    }

    /**
     * Splits at the first '|' only, so "North Realm | South Realm" yields "North Realm" and "South
     * Realm" after trimming, and any later '|' stays in the defender name.
     */
    private static Kingdom[] parsePair(MinecraftServer server, String input) {
        String[] split = input.split("\\|", 2);

        // Input with no '|' gives a single piece and therefore null.
        if (split.length != 2) {
            return null;
        }

        Kingdom attacker = KingdomManager.findKingdomByName(server, split[0].trim());
        Kingdom defender = KingdomManager.findKingdomByName(server, split[1].trim());

        // Both names must resolve, otherwise the caller shows the usage message.
        if (attacker == null || defender == null) {
            return null;
        }

        return new Kingdom[]{attacker, defender};
    }
}
