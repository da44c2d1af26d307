/*
 * Adds a /foundkingdom command that lets a player create a new kingdom, with themselves as ruler,
 * at the spot where they stand. The handler runs its checks in order: trimmed name length, not
 * already in a kingdom, being in a server level, standing outside claimed territory, and the name
 * not being taken. It returns 0 at the first check that fails, before anything is created. Once
 * all pass, it builds the Kingdom, registers it with KingdomManager, moves the player in through
 * PlayerKingdomManager and records a founding entry in the civilization history.
 */
package kingdom.player;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import kingdom.civilization.KingdomCivilizationData;
import kingdom.civilization.KingdomCivilizationManager;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.territory.KingdomTerritoryManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class PlayerFoundedKingdomCommands {

    private PlayerFoundedKingdomCommands() {
    }

    /**
     * Registers one literal with a greedy name argument, so the whole rest of the input, spaces
     * included, becomes the proposed name.
     */
    public static void register(RegisterCommandsEvent event) {

        event.getDispatcher().register(
                Commands.literal("foundkingdom")

                        .then(
                                Commands.argument(
                                                "name",
                                                StringArgumentType.greedyString()
                                        )

                                        .executes(context -> {

                                            // getPlayerOrException throws when the source is not a
                                            // player, such as the server console, which ends the
                                            // command before any check runs.
                                            ServerPlayer player =
                                                    context.getSource()
                                                            .getPlayerOrException();

                                            // The name is trimmed first, so surrounding spaces
                                            // neither count toward the length limit nor become
                                            // part of the stored name.
                                            String name =
                                                    StringArgumentType.getString(
                                                            context,
                                                            "name"
                                                    ).trim();

                                            // Bounds are inclusive, so 3 and 32 characters pass.
                                            // Example: "  Ox  " trims to "Ox", which has length 2
                                            // and is rejected.
                                            if (
                                                    name.length() < 3
                                                            || name.length() > 32
                                            ) {

                                                context.getSource().sendFailure(
                                                        Component.literal(
                                                                "Kingdom name must be between 3 and 32 characters."
                                                        )
                                                );

                                                return 0;
                                            }

                                            // Founding is refused while PlayerKingdomManager
                                            // reports any kingdom for this player.
                                            if (
                                                    PlayerKingdomManager
                                                            .getPlayerKingdom(player)
                                                            != null
                                            ) {

                                                context.getSource().sendFailure(
                                                        Component.literal(
                                                                "Leave your current kingdom first."
                                                        )
                                                );

                                                return 0;
                                            }

                                            // Binds level for the territory lookup and the
                                            // kingdom's dimension. If the player's level is not a
                                            // ServerLevel, the command returns 0 without any
                                            // message.
                                            if (
                                                    !(player.level()
                                                            instanceof ServerLevel level)
                                            ) {
                                                return 0;
                                            }

                                            // Looks up which kingdom, if any, claims the block the
                                            // player stands on; any claim there blocks founding.
                                            Kingdom existing =
                                                    KingdomTerritoryManager
                                                            .getKingdomAt(
                                                                    player.getServer(),
                                                                    level,
                                                                    player.blockPosition()
                                                            );

                                            if (existing != null) {

                                                context.getSource().sendFailure(
                                                        Component.literal(
                                                                "You must establish your kingdom in the Wilderness."
                                                        )
                                                );

                                                return 0;
                                            }

                                            // Uniqueness uses the same findKingdomByName lookup
                                            // that /kingdomprogress uses to resolve names.
                                            if (
                                                    KingdomManager.findKingdomByName(
                                                            player.getServer(),
                                                            name
                                                    ) != null
                                            ) {

                                                context.getSource().sendFailure(
                                                        Component.literal(
                                                                "That kingdom name already exists."
                                                        )
                                                );

                                                return 0;
                                            }

                                            // A fresh random UUID identifies the kingdom, and the
                                            // player's current block position and dimension become
                                            // its stored location.
                                            Kingdom kingdom =
                                                    new Kingdom(
                                                            UUID.randomUUID(),
                                                            name,
                                                            player.blockPosition(),
                                                            level.dimension()
                                                    );

                                            // Stores the ruler by UUID, together with the player's
                                            // name as it reads at founding.
                                            kingdom.setPlayerRuler(
                                                    player.getUUID(),
                                                    player.getName().getString()
                                            );

                                            // Registration comes before forceJoinKingdom and the
                                            // civilization lookup, so both operate on a kingdom
                                            // that is already registered.
                                            KingdomManager.registerKingdom(
                                                    player.getServer(),
                                                    kingdom
                                            );

                                            // The earlier getPlayerKingdom check ensured the
                                            // player had no kingdom, so this join does not take
                                            // them out of another one.
                                            PlayerKingdomManager.forceJoinKingdom(
                                                    player,
                                                    kingdom
                                            );

                                            // Fetches the civilization record for the newly
                                            // registered kingdom so the founding line can be
                                            // written as a history entry.
                                            KingdomCivilizationData civilization =
                                                    KingdomCivilizationManager.get(
                                                            player.getServer(),
                                                            kingdom
                                                    );

                                            civilization.addHistory(
                                                    "The kingdom was founded by "
                                                            + player.getName().getString()
                                                            + "."
                                            );

                                            // Civilization data is marked dirty through its own
                                            // manager after the history entry is added, separately
                                            // from the kingdom registration above.
                                            KingdomCivilizationManager.markDirty(
                                                    player.getServer()
                                            );

                                            // The true flag also broadcasts this message to
                                            // operators, while the failures above go only to the
                                            // command source.
                                            context.getSource().sendSuccess(
                                                    () -> Component.literal(
                                                                    "You founded the Kingdom of "
                                                                            + name
                                                            )
                                                            .withStyle(
                                                                    ChatFormatting.GOLD
                                                            ),
                                                    true
                                            );

                                            return 1;
                                        })
                        )
        );
    }
}
