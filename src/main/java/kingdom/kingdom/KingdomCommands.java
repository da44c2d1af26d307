/*
 * Registers the chat commands that report on kingdoms: /kingdom find ruler and /kingdom find
 * general locate a leader by kingdom name, make it glow and print its block position, while
 * /kingdom list and /kingdoms print one line per kingdom. The handlers only read the kingdom list
 * from KingdomManager; the one change they make is the glow effect put on a found villager. A find
 * runs in three steps: findKingdomByName resolves the kingdom, the kingdom's stored leader is
 * checked, then findLoadedVillager looks for that entity among the loaded entities of every server
 * level. Each failed step sends a message and returns 0, so the command counts as failed.
 */
package kingdom.kingdom;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Holds only static command code; the private constructor keeps it from being instantiated.
 */
public final class KingdomCommands {

    private KingdomCommands() {
    }

    /**
     * Takes the command registration event and registers two separate roots, kingdom and kingdoms,
     * on the same dispatcher. Both list commands run the same loop but differ in the last column:
     * kingdom list shows the general, while kingdoms shows the center position.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("kingdom")
                        .then(Commands.literal("find")
                                .then(Commands.literal("ruler")
                                        .then(Commands.argument("kingdom_name", StringArgumentType.greedyString())
                                                .executes(context -> {
                                                    // greedyString takes the rest of the input, spaces
                                                    // included, so a two-word name such as Ironhold
                                                    // Kingdom arrives whole as one argument.
                                                    String kingdomName = StringArgumentType.getString(context, "kingdom_name");
                                                    MinecraftServer server = context.getSource().getServer();
                                                    // Matching ignores case, so find ruler ironhold
                                                    // kingdom finds Ironhold Kingdom; when several
                                                    // kingdoms share a name, the first in saved order
                                                    // wins.
                                                    Kingdom kingdom = findKingdomByName(server, kingdomName);

                                                    if (kingdom == null) {
                                                        context.getSource().sendFailure(
                                                                Component.literal("kingdom not found: " + kingdomName)
                                                                        .withStyle(ChatFormatting.RED)
                                                        );
                                                        return 0;
                                                    }

                                                    // A kingdom can exist with no king, for instance
                                                    // after its king dies and no successor is elected,
                                                    // so this is reported as a warning rather than a
                                                    // not-found error.
                                                    if (!kingdom.hasKing()) {
                                                        context.getSource().sendFailure(
                                                                Component.literal(kingdom.getName() + " currently has no ruler.")
                                                                        .withStyle(ChatFormatting.YELLOW)
                                                        );
                                                        return 0;
                                                    }

                                                    // The king is known only by UUID; a king in a chunk
                                                    // that is not loaded comes back null, because only
                                                    // entities a level currently holds can be looked up,
                                                    // while the kingdom record keeps the king.
                                                    Villager ruler = findLoadedVillager(server, kingdom.getKingId());
                                                    if (ruler == null) {
                                                        context.getSource().sendFailure(
                                                                Component.literal(
                                                                        "King " + kingdom.getKingName()
                                                                                + " exists, but is not currently loaded."
                                                                ).withStyle(ChatFormatting.YELLOW)
                                                        );
                                                        return 0;
                                                    }

                                                    // 20 * 30 is 600 ticks, which at the standard 20
                                                    // ticks per second is 30 seconds, matching the
                                                    // message below. Amplifier 0 is the base level, and
                                                    // the three false flags make the effect not ambient,
                                                    // with no particles and no HUD icon.
                                                    ruler.addEffect(new MobEffectInstance(
                                                            MobEffects.GLOWING,
                                                            20 * 30,
                                                            0,
                                                            false,
                                                            false,
                                                            false
                                                    ));

                                                    // The message is given as a supplier, and false
                                                    // keeps it from being broadcast to operators, so
                                                    // only the command sender sees it.
                                                    context.getSource().sendSuccess(
                                                            () -> Component.literal(
                                                                    "King " + kingdom.getKingName()
                                                                            + " is glowing for 30 seconds!"
                                                            ).withStyle(ChatFormatting.GREEN),
                                                            false
                                                    );

                                                    // toShortString prints the position as x, y, z;
                                                    // ruler is effectively final, so the supplier can
                                                    // capture it.
                                                    context.getSource().sendSuccess(
                                                            () -> Component.literal(
                                                                    "Location: " + ruler.blockPosition().toShortString()
                                                            ).withStyle(ChatFormatting.GRAY),
                                                            false
                                                    );

                                                    // Returning 1 reports one success, which is the
                                                    // value that /execute store would record.
                                                    return 1;
                                                })
                                        )
                                )

                                .then(Commands.literal("general")
                                        .then(Commands.argument("kingdom_name", StringArgumentType.greedyString())
                                                .executes(context -> {
                                                    // Follows the ruler branch step for step, using the
                                                    // general's UUID and name, and sends failure
                                                    // messages without colour.
                                                    String kingdomName = StringArgumentType.getString(context, "kingdom_name");
                                                    MinecraftServer server = context.getSource().getServer();
                                                    Kingdom kingdom = findKingdomByName(server, kingdomName);

                                                    if (kingdom == null) {
                                                        context.getSource().sendFailure(
                                                                Component.literal("kingdom not found: " + kingdomName)
                                                        );
                                                        return 0;
                                                    }

                                                    // checkForGeneral gives no general to a kingdom
                                                    // without a ruler or with fewer than eight members,
                                                    // so this branch is common for small kingdoms.
                                                    if (!kingdom.hasGeneral()) {
                                                        context.getSource().sendFailure(
                                                                Component.literal(kingdom.getName() + " does not have a general.")
                                                        );
                                                        return 0;
                                                    }

                                                    // Searched across all levels, the same way as the
                                                    // ruler.
                                                    Villager general = findLoadedVillager(server, kingdom.getGeneralId());
                                                    if (general == null) {
                                                        context.getSource().sendFailure(
                                                                Component.literal(
                                                                        "General " + kingdom.getGeneralName()
                                                                                + " is not currently loaded."
                                                                )
                                                        );
                                                        return 0;
                                                    }

                                                    // Gives the same 30-second glow, without particles
                                                    // or an icon, as the ruler branch.
                                                    general.addEffect(new MobEffectInstance(
                                                            MobEffects.GLOWING,
                                                            20 * 30,
                                                            0,
                                                            false,
                                                            false,
                                                            false
                                                    ));

                                                    context.getSource().sendSuccess(
                                                            () -> Component.literal(
                                                                    "General " + kingdom.getGeneralName()
                                                                            + " is glowing for 30 seconds!"
                                                            ).withStyle(ChatFormatting.GREEN),
                                                            false
                                                    );

                                                    context.getSource().sendSuccess(
                                                            () -> Component.literal(
                                                                    "Location: " + general.blockPosition().toShortString()
                                                            ),
                                                            false
                                                    );

                                                    return 1;
                                                })
                                        )
                                )
                        )

                        .then(Commands.literal("list")
                                .executes(context -> {
                                    // The list is an unmodifiable view over the saved data, so the
                                    // loop reads live kingdom state without copying it.
                                    List<Kingdom> kingdoms = KingdomManager.getKingdoms(
                                            context.getSource().getServer()
                                    );

                                    // An empty world still returns 1, so the command succeeds with
                                    // nothing to list.
                                    if (kingdoms.isEmpty()) {
                                        context.getSource().sendSuccess(
                                                () -> Component.literal("No kingdoms exist yet."),
                                                false
                                        );
                                        return 1;
                                    }

                                    context.getSource().sendSuccess(
                                            () -> Component.literal("===== Kingdoms =====").withStyle(ChatFormatting.GOLD),
                                            false
                                    );

                                    for (Kingdom kingdom : kingdoms) {
                                        // Each role column falls back to fixed text when the role
                                        // is empty, so a line might read Ironhold Kingdom |
                                        // Population: 6 | Ruler: King Aldric | General: No
                                        // general.
                                        String ruler = kingdom.hasKing()
                                                ? "King " + kingdom.getKingName()
                                                : "No ruler";

                                        String general = kingdom.hasGeneral()
                                                ? "General " + kingdom.getGeneralName()
                                                : "No general";

                                        String text =
                                                kingdom.getName() +
                                                        " | Population: " + kingdom.getPopulation() +
                                                        " | Ruler: " + ruler +
                                                        " | General: " + general;

                                        // text is a new local on each pass, so each supplier
                                        // captures its own line.
                                        context.getSource().sendSuccess(() -> Component.literal(text), false);
                                    }

                                    // The result is the number of kingdoms listed, e.g. 3 for
                                    // three kingdoms, rather than a flat 1.
                                    return kingdoms.size();
                                })
                        )
        );

        // Separate top-level command that shows each kingdom's center instead of its general, and
        // uses different wording when the list is empty.
        event.getDispatcher().register(
                Commands.literal("kingdoms")
                        .executes(context -> {
                            List<Kingdom> kingdoms = KingdomManager.getKingdoms(
                                    context.getSource().getServer()
                            );

                            if (kingdoms.isEmpty()) {
                                context.getSource().sendSuccess(
                                        () -> Component.literal("No kingdoms have been founded yet."),
                                        false
                                );
                                return 1;
                            }

                            context.getSource().sendSuccess(
                                    () -> Component.literal("===== Kingdoms =====").withStyle(ChatFormatting.GOLD),
                                    false
                            );

                            for (Kingdom kingdom : kingdoms) {
                                String ruler = kingdom.hasKing()
                                        ? "King " + kingdom.getKingName()
                                        : "No ruler";

                                // getCenter is the block position the kingdom was founded around.
                                String text =
                                        kingdom.getName() +
                                                " | Population: " + kingdom.getPopulation() +
                                                " | Ruler: " + ruler +
                                                " | Location: " + kingdom.getCenter().toShortString();

                                context.getSource().sendSuccess(() -> Component.literal(text), false);
                            }

                            // Gives the same count-based result as kingdom list.
                            return kingdoms.size();
                        })
        );
    }

    /**
     * Linear scan in list order that returns the first case-insensitive match, or null. It matches
     * like KingdomManager.findKingdomByName, except that the argument is compared as typed,
     * without trimming.
     */
    private static Kingdom findKingdomByName(MinecraftServer server, String name) {
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            if (kingdom.getName().equalsIgnoreCase(name)) {
                return kingdom;
            }
        }

        return null;
    }

    /**
     * Returns the villager with the given UUID if some server level has it loaded, otherwise null;
     * a null id returns before any lookup.
     */
    private static Villager findLoadedVillager(MinecraftServer server, UUID villagerId) {
        if (villagerId == null) {
            return null;
        }

        // Levels are searched in the order getAllLevels yields them, and the first level holding
        // the entity wins.
        for (ServerLevel level : server.getAllLevels()) {
            var entity = level.getEntity(villagerId);
            // An entity with that UUID that is not a Villager does not count, and the search moves
            // on to the next level.
            if (entity instanceof Villager villager) {
                return villager;
            }
        }

        return null;
    }
}
