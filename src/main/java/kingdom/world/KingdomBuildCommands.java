/*
 * Registers the operator-only command "/kingdom build walls <kingdom_name>". It finds a kingdom by
 * name, resolves the level of that kingdom's dimension and asks KingdomBuildManager to pay for and
 * build its walls. Each failure path sends a message to the command source and returns 0, and
 * success returns 1. register must be called from a RegisterCommandsEvent handler so the tree is
 * added to the dispatcher.
 */
package kingdom.world;

import com.mojang.brigadier.arguments.StringArgumentType;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class KingdomBuildCommands {

    private KingdomBuildCommands() {}

    /**
     * The permission check sits on the "build" node, so it also gates any subcommand added beneath
     * it, not only "walls".
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("kingdom")
                .then(Commands.literal("build")
                        // Building walls modifies the map, so it is reserved for operators.
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("walls")
                                .then(Commands.argument("kingdom_name", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            String kingdomName = StringArgumentType.getString(context, "kingdom_name");
                                            MinecraftServer server = context.getSource().getServer();
                                            // Matching ignores case, so "north reach" finds "North
                                            // Reach".
                                            Kingdom kingdom = findKingdom(server, kingdomName);

                                            if (kingdom == null) {
                                                context.getSource().sendFailure(Component.literal("kingdom not found: " + kingdomName).withStyle(ChatFormatting.RED));
                                                return 0;
                                            }

                                            // The kingdom stores a dimension key, and getLevel
                                            // gives null when no level for that key is loaded,
                                            // which is handled below.
                                            ServerLevel level = server.getLevel(kingdom.getDimension());

                                            if (level == null) {
                                                context.getSource().sendFailure(Component.literal("kingdom dimension is not loaded."));
                                                return 0;
                                            }

                                            // Returns false without building if the walls already
                                            // exist or the payment fails.
                                            if (!KingdomBuildManager.buildWalls(level, kingdom)) {
                                                context.getSource().sendFailure(Component.literal(kingdom.getName() + " already has walls or cannot pay for them.").withStyle(ChatFormatting.RED));
                                                return 0;
                                            }

                                            // The message is passed as a supplier so it is built
                                            // only if it is shown, and true also reports the
                                            // success to other operators.
                                            context.getSource().sendSuccess(
                                                    () -> Component.literal("Built defensive walls around " + kingdom.getName()).withStyle(ChatFormatting.GREEN),
                                                    true
                                            );

                                            // The returned int is the command's result count, 1
                                            // for one successful build.
                                            return 1;
                                        })))));
    }

    /**
     * Linear scan in KingdomManager's iteration order where the first case-insensitive match wins,
     * so of two names differing only in case the earlier one is always returned; null when nothing
     * matches.
     */
    private static Kingdom findKingdom(MinecraftServer server, String name) {
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            if (kingdom.getName().equalsIgnoreCase(name)) {
                return kingdom;
            }
        }

        return null;
    }
}
