/*
 * Adds a /kingdomprogress command that prints a kingdom's current level and what the next level
 * needs to whoever ran it. The handler finds the kingdom by name and passes it to showProgress.
 * That method reads the level from the Kingdom, the treasury and prosperity from
 * KingdomEconomyManager, and each threshold from KingdomProgressionManager's getRequired methods.
 * Numeric lines go through sendRequirement and built-structure lines through
 * sendBooleanRequirement; both colour a line green when it is met and red otherwise. The final
 * verdict comes from KingdomProgressionManager.canUpgrade, not from the printed lines.
 */
package kingdom.kingdom;

import com.mojang.brigadier.arguments.StringArgumentType;

import kingdom.economy.KingdomEconomy;
import kingdom.economy.KingdomEconomyManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class KingdomProgressCommands {

    private KingdomProgressCommands() {
    }

    /**
     * Adds the kingdomprogress literal, with a single kingdom argument, to the event's dispatcher.
     */
    public static void register(
            RegisterCommandsEvent event
    ) {

        // greedyString takes the rest of the input, so a name with spaces such as "Old Keep"
        // arrives as one argument.
        event.getDispatcher().register(

                Commands.literal("kingdomprogress")

                        .then(
                                Commands.argument(
                                                "kingdom",
                                                StringArgumentType.greedyString()
                                        )

                                        .executes(context -> {

                                            MinecraftServer server =
                                                    context.getSource().getServer();

                                            String kingdomName =
                                                    StringArgumentType.getString(
                                                            context,
                                                            "kingdom"
                                                    );

                                            Kingdom kingdom =
                                                    KingdomManager.findKingdomByName(
                                                            server,
                                                            kingdomName
                                                    );

                                            // A null result from findKingdomByName means no
                                            // kingdom matched, and it is reported as a failure.
                                            if (kingdom == null) {

                                                context.getSource().sendFailure(
                                                        Component.literal(
                                                                "Kingdom not found."
                                                        )
                                                );

                                                // Brigadier takes the returned int as the command
                                                // result: 0 for a failed lookup, 1 below once the
                                                // progress has been shown.
                                                return 0;
                                            }

                                            showProgress(
                                                    context.getSource(),
                                                    server,
                                                    kingdom
                                            );

                                            return 1;
                                        })
                        )
        );
    }

    /**
     * Prints a header, the current level and, unless the kingdom is already at the top level, the
     * next level, one line per requirement and a final verdict. Example: a TOWN kingdom targets
     * CITY (tier 3), so it lists Population 35, Treasury 500 and Prosperity 55. It skips Soldiers
     * because CITY needs 0, and it shows Walls, Keep and Roads.
     */
    private static void showProgress(
            CommandSourceStack source,
            MinecraftServer server,
            Kingdom kingdom
    ) {

        KingdomLevel current =
                kingdom.getKingdomLevel();

        KingdomEconomy economy =
                KingdomEconomyManager.getEconomy(
                        server,
                        kingdom
                );

        // The false flag keeps these lines with the command source instead of also broadcasting
        // them to operators.
        source.sendSuccess(
                () -> Component.literal(
                                "===== "
                                        + kingdom.getName()
                                        + " ====="
                        )
                        .withStyle(ChatFormatting.GOLD),
                false
        );

        source.sendSuccess(
                () -> Component.literal(
                        "Level: " + current.getDisplayName()
                ),
                false
        );

        // The early return means getNextLevel, which maps CAPITAL to itself, is never reached for
        // a capital.
        if (current.isMaxLevel()) {

            source.sendSuccess(
                    () -> Component.literal(
                                    "This kingdom has reached CAPITAL."
                            )
                            .withStyle(ChatFormatting.GREEN),
                    false
            );

            return;
        }

        KingdomLevel next =
                current.getNextLevel();

        source.sendSuccess(
                () -> Component.literal(
                        "Next Level: " + next.getDisplayName()
                ),
                false
        );

        source.sendSuccess(
                () -> Component.literal(
                        "--- Requirements ---"
                ).withStyle(ChatFormatting.YELLOW),
                false
        );

        // Current values are compared against the next level's thresholds, not the current
        // level's.
        sendRequirement(
                source,
                "Population",
                kingdom.getPopulation(),
                KingdomProgressionManager.getRequiredPopulation(next)
        );

        sendRequirement(
                source,
                "Treasury",
                economy.getTreasury(),
                KingdomProgressionManager.getRequiredTreasury(next)
        );

        sendRequirement(
                source,
                "Prosperity",
                economy.getProsperity(),
                KingdomProgressionManager.getRequiredProsperity(next)
        );

        // Only CAPITAL has a nonzero soldier threshold, so the soldier line appears only when the
        // next level is CAPITAL.
        int requiredSoldiers =
                KingdomProgressionManager.getRequiredSoldiers(next);

        if (requiredSoldiers > 0) {

            sendRequirement(
                    source,
                    "Soldiers",
                    kingdom.getSoldierCount(),
                    requiredSoldiers
            );
        }

        // Walls are listed from TOWN (tier 2) upward, matching the walls condition that canUpgrade
        // applies to TOWN, CITY and CAPITAL.
        if (next.getTier()
                >= KingdomLevel.TOWN.getTier()) {

            sendBooleanRequirement(
                    source,
                    "Walls",
                    kingdom.hasWallsBuilt()
            );
        }

        // Keep and roads are listed from CITY (tier 3) upward, matching canUpgrade's CITY and
        // CAPITAL conditions.
        if (next.getTier()
                >= KingdomLevel.CITY.getTier()) {

            sendBooleanRequirement(
                    source,
                    "Keep",
                    kingdom.hasKeepBuilt()
            );

            sendBooleanRequirement(
                    source,
                    "Roads",
                    kingdom.hasRoadsBuilt()
            );
        }

        // The verdict comes from canUpgrade, not from the lines printed above. A conquered
        // kingdom never advances.
        boolean ready = !kingdom.isConquered()
                && KingdomProgressionManager.canUpgrade(
                        server,
                        kingdom,
                        next
                );

        // ready is effectively final, so the supplier lambda can capture it for both the text and
        // the colour.
        source.sendSuccess(
                () -> Component.literal(
                                ready
                                        ? "READY TO ADVANCE"
                                        : "NOT READY"
                        )
                        .withStyle(ready
                                ? ChatFormatting.GREEN
                                : ChatFormatting.RED),
                false
        );
    }

    /**
     * A requirement counts as met when current >= required, so equality passes. For example, 20
     * population against 20 prints "Population: 20 / 20" in green, while 19 prints in red.
     */
    private static void sendRequirement(
            CommandSourceStack source,
            String name,
            int current,
            int required
    ) {

        boolean complete =
                current >= required;

        source.sendSuccess(
                () -> Component.literal(
                                name
                                        + ": "
                                        + current
                                        + " / "
                                        + required
                        )

                        .withStyle(complete
                                ? ChatFormatting.GREEN
                                : ChatFormatting.RED),

                false
        );
    }

    /**
     * Prints "Complete" or "Required" instead of a count, for structures that are either built or
     * not.
     */
    private static void sendBooleanRequirement(
            CommandSourceStack source,
            String name,
            boolean complete
    ) {

        source.sendSuccess(
                () -> Component.literal(
                                name
                                        + ": "
                                        + (complete
                                        ? "Complete"
                                        : "Required")
                        )

                        .withStyle(complete
                                ? ChatFormatting.GREEN
                                : ChatFormatting.RED),

                false
        );
    }
}
