/*
 * Registers three chat commands that print territory data from KingdomTerritoryManager and
 * KingdomBorderManager. /territoryhere looks up the territory at the calling player's block.
 * /kingdomterritory shows level, radius, area and center for a named kingdom. /kingdomborder takes
 * two names separated by a pipe and prints their border status, center distance and overlap. Each
 * handler returns 1 after sending a report and 0 after a failure, as the Brigadier integer result.
 */
package kingdom.territory;

import com.mojang.brigadier.arguments.StringArgumentType;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Commands for viewing Kingdom territory and borders.
 */
public final class KingdomTerritoryCommands {

    private KingdomTerritoryCommands() {
    }

    /**
     * No requires clause is attached to any of the three commands, so every command source may run
     * them.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("territoryhere")
                        .executes(context -> territoryHere(context.getSource()))
        );

        event.getDispatcher().register(
                Commands.literal("kingdomterritory")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> showKingdomTerritory(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "kingdom")
                                )))
        );

        event.getDispatcher().register(
                Commands.literal("kingdomborder")
                        .then(Commands.argument("kingdoms", StringArgumentType.greedyString())
                                .executes(context -> showBorder(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "kingdoms")
                                )))
        );
    }

    private static int territoryHere(CommandSourceStack source) {
        ServerPlayer player;

        // getPlayerOrException throws when the source is not a player, such as the server console;
        // the catch turns that into a failure message and a 0 result.
        try {
            player = source.getPlayerOrException();
        } catch (Exception ex) {
            source.sendFailure(Component.literal("This command must be used by a player."));
            return 0;
        }

        // Besides the type check this binds level for the lookup; a non-server level ends the
        // command with 0 and no message.
        if (!(player.level() instanceof ServerLevel level)) {
            return 0;
        }

        Kingdom kingdom = KingdomTerritoryManager.getKingdomAt(
                player.getServer(),
                level,
                player.blockPosition()
        );

        // Standing outside every territory still counts as success and returns 1.
        if (kingdom == null) {
            source.sendSuccess(
                    () -> Component.literal("You are in the Wilderness.")
                            .withStyle(ChatFormatting.GRAY),
                    false
            );

            return 1;
        }

        // A player 100 blocks from the center of a CITY (radius 128) sees 28; positions outside
        // the circle show 0.
        int borderDistance = KingdomTerritoryManager.getDistanceToBorder(
                kingdom,
                player.blockPosition()
        );

        // Each message is built lazily through a supplier; the false flag keeps it from being
        // broadcast to server operators.
        source.sendSuccess(
                () -> Component.literal("Territory: " + kingdom.getName())
                        .withStyle(ChatFormatting.GOLD),
                false
        );

        source.sendSuccess(
                () -> Component.literal("Level: " + kingdom.getKingdomLevel().getDisplayName()),
                false
        );

        source.sendSuccess(
                () -> Component.literal("Distance to border: " + borderDistance + " blocks"),
                false
        );

        return 1;
    }

    private static int showKingdomTerritory(CommandSourceStack source, String name) {
        MinecraftServer server = source.getServer();

        Kingdom kingdom = KingdomManager.findKingdomByName(server, name);

        // A name that KingdomManager cannot resolve ends the command with 0.
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found."));
            return 0;
        }

        int radius = KingdomTerritoryManager.getTerritoryRadius(kingdom);
        // For a TOWN with radius 96 this is round(pi * 9216) = 28953 blocks.
        long area = KingdomTerritoryManager.getApproximateArea(kingdom);

        source.sendSuccess(
                () -> Component.literal("===== " + kingdom.getName() + " Territory =====")
                        .withStyle(ChatFormatting.GOLD),
                false
        );

        source.sendSuccess(
                () -> Component.literal("Kingdom Level: " + kingdom.getKingdomLevel().getDisplayName()),
                false
        );

        source.sendSuccess(
                () -> Component.literal("Territory Radius: " + radius + " blocks"),
                false
        );

        source.sendSuccess(
                () -> Component.literal("Approx. Area: " + area + " blocks"),
                false
        );

        // toShortString prints the center as "x, y, z".
        source.sendSuccess(
                () -> Component.literal("Center: " + kingdom.getCenter().toShortString()),
                false
        );

        return 1;
    }

    private static int showBorder(CommandSourceStack source, String input) {
        // The limit of 2 splits only at the first pipe, so "A | B | C" gives a second name of "B |
        // C"; input without a pipe yields one element and the usage message.
        String[] split = input.split("\\|", 2);

        if (split.length != 2) {
            source.sendFailure(Component.literal("Use: /kingdomborder Kingdom A | Kingdom B"));
            return 0;
        }

        MinecraftServer server = source.getServer();

        Kingdom first = KingdomManager.findKingdomByName(server, split[0].trim());
        Kingdom second = KingdomManager.findKingdomByName(server, split[1].trim());

        // Either missing name fails the whole report, and the message does not say which one.
        if (first == null || second == null) {
            source.sendFailure(Component.literal("One or both kingdoms were not found."));
            return 0;
        }

        KingdomBorderManager.BorderStatus status =
                KingdomBorderManager.getBorderStatus(first, second);

        // The distance stays unrounded here and is rounded only when displayed, while status uses
        // the exact value.
        double distance =
                KingdomBorderManager.getCenterDistance(first, second);

        // Across dimensions this can still show a positive overlap while the status reads DISTANT,
        // because only getBorderStatus compares dimensions.
        int overlap =
                KingdomBorderManager.getOverlapAmount(first, second);

        source.sendSuccess(
                () -> Component.literal("===== Border Report =====")
                        .withStyle(ChatFormatting.GOLD),
                false
        );

        source.sendSuccess(
                () -> Component.literal(first.getName() + " <-> " + second.getName()),
                false
        );

        source.sendSuccess(
                () -> Component.literal("Status: " + status.name()),
                false
        );

        source.sendSuccess(
                () -> Component.literal(
                        "Center Distance: " + (int) Math.round(distance) + " blocks"
                ),
                false
        );

        source.sendSuccess(
                () -> Component.literal("Territory Overlap: " + overlap + " blocks"),
                false
        );

        return 1;
    }
}
