/*
 * Registers three chat commands: one lists every building type with whether a named kingdom has
 * it, and two operator-only commands build a chosen type, one charging the kingdom's resources and
 * one free. Both build commands pass a single 'kingdom | type' argument to executeBuild, which
 * parses it and hands the result to KingdomBuildingManager.build.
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
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class KingdomBuildingCommands {
    private KingdomBuildingCommands() {}

    /**
     * Adds three root literals to the event's dispatcher; greedy string arguments take the rest of
     * the line, so kingdom names may contain spaces.
     */
    public static void register(RegisterCommandsEvent event) {
        // /kingdombuildings <kingdom>
        event.getDispatcher().register(
                Commands.literal("kingdombuildings")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    MinecraftServer server = ctx.getSource().getServer();
                                    // The whole remaining text is treated as the kingdom name and
                                    // looked up through KingdomManager.
                                    Kingdom kingdom = KingdomManager.findKingdomByName(server, StringArgumentType.getString(ctx, "kingdom"));
                                    if (kingdom == null) {
                                        ctx.getSource().sendFailure(Component.literal("Kingdom not found."));
                                        // Returning 0 tells Brigadier the command failed.
                                        return 0;
                                    }

                                    // sendSuccess takes a supplier and false, so the line goes
                                    // only to the sender and is not broadcast to other operators.
                                    ctx.getSource().sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " Buildings =====")
                                            .withStyle(ChatFormatting.GOLD), false);

                                    // Lists types in enum declaration order, one line each, green
                                    // when built and gray otherwise.
                                    for (KingdomBuildingType type : KingdomBuildingType.values()) {
                                        // Held in a local so the message lambda captures an
                                        // effectively final value.
                                        boolean built = kingdom.hasBuilding(type);
                                        ctx.getSource().sendSuccess(() -> Component.literal(type.getDisplayName() + ": " + (built ? "Built" : "Not Built"))
                                                .withStyle(built ? ChatFormatting.GREEN : ChatFormatting.GRAY), false);
                                    }
                                    return 1;
                                })
                        )
        );

        // /kingdombuild <kingdom> | <buildingType>
        // Charges resources normally.
        event.getDispatcher().register(
                Commands.literal("kingdombuild")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("input", StringArgumentType.greedyString())
                                .executes(ctx -> executeBuild(
                                        ctx.getSource().getServer(),
                                        StringArgumentType.getString(ctx, "input"),
                                        true
                                ))
                        )
        );

        // /kingdombuildfree <kingdom> | <buildingType>
        // No resource payment.
        event.getDispatcher().register(
                Commands.literal("kingdombuildfree")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("input", StringArgumentType.greedyString())
                                .executes(ctx -> executeBuild(
                                        ctx.getSource().getServer(),
                                        StringArgumentType.getString(ctx, "input"),
                                        false
                                ))
                        )
        );
    }

    /**
     * Returns 1 on success and 0 on any failure, sending no message to the source.
     */
    private static int executeBuild(MinecraftServer server, String input, boolean charge) {
        // The pipe is escaped because split takes a regex; limit 2 splits only at the first pipe.
        // Example: 'Old Realm | capital hall' gives 'Old Realm ' and ' capital hall', which are
        // trimmed below.
        String[] split = input.split("\\|", 2);
        // Input with no pipe yields a single element and fails here.
        if (split.length != 2) return 0;

        Kingdom kingdom = KingdomManager.findKingdomByName(server, split[0].trim());
        if (kingdom == null) return 0;

        // fromName turns 'capital hall' into CAPITAL_HALL; an empty type part, as in 'Old Realm|',
        // gives null.
        KingdomBuildingType type = KingdomBuildingType.fromName(split[1].trim());
        if (type == null) return 0;

        return KingdomBuildingManager.build(server, kingdom, type, charge) ? 1 : 0;
    }
}
