/*
 * Registers three commands. kingdomeconomy prints a named kingdom's treasury, four resources, tax
 * rate and prosperity. kingdomtax lets a player who rules their kingdom set its tax rate from 0 to
 * 25. kingdomeconomyadd, limited to gamemaster-level sources, adjusts the treasury or one resource
 * from a pipe-separated string. The commands that change data mark the economy manager dirty, and
 * each command returns 1 on success and 0 on failure.
 */
package kingdom.economy;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.player.PlayerKingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class EconomyCommands {

    private EconomyCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("kingdomeconomy")
                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            MinecraftServer server = ctx.getSource().getServer();

                            String kingdomName = StringArgumentType.getString(ctx, "kingdom");
                            Kingdom kingdom = KingdomManager.findKingdomByName(server, kingdomName);

                            if (kingdom == null) {
                                ctx.getSource().sendFailure(Component.literal("kingdom not found."));
                                return 0;
                            }

                            // The economy is only read here, so this command never calls
                            // markDirty.
                            KingdomEconomy economy = KingdomEconomyManager.getEconomy(server, kingdom);

                            // Passing false as the second argument keeps these report lines from
                            // being broadcast to other operators.
                            ctx.getSource().sendSuccess(() -> Component.literal("===== "
                                    + kingdom.getName() + " Economy =====").withStyle(ChatFormatting.GOLD), false);

                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Treasury: " + economy.getTreasury()), false);

                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Food: " + economy.getResource(KingdomResource.FOOD)), false);

                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Wood: " + economy.getResource(KingdomResource.WOOD)), false);

                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Stone: " + economy.getResource(KingdomResource.STONE)), false);

                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Iron: " + economy.getResource(KingdomResource.IRON)), false);

                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Tax Rate: " + economy.getTaxRate() + "%"), false);

                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Prosperity: " + economy.getProsperity() + "/100"), false);

                            return 1;
                        })
                )
        );

        event.getDispatcher().register(Commands.literal("kingdomtax")
                .then(Commands.argument("rate", IntegerArgumentType.integer(0, 25))
                        .executes(ctx -> {
                            // Throws a command exception when the source is not a player, such as
                            // the server console, so the command fails before any kingdom lookup.
                            var player = ctx.getSource().getPlayerOrException();

                            Kingdom kingdom = PlayerKingdomManager.getPlayerKingdom(player);

                            // A player with no kingdom and a member who is not the ruler get the
                            // same refusal.
                            if (kingdom == null || !kingdom.isPlayerRuler(player.getUUID())) {
                                ctx.getSource().sendFailure(Component.literal("Only a player ruler can change taxes."));
                                return 0;
                            }

                            int rate = IntegerArgumentType.getInteger(ctx, "rate");
                            KingdomEconomy economy = KingdomEconomyManager.getEconomy(player.getServer(), kingdom);

                            economy.setTaxRate(rate);
                            // Marking dirty after the change is what lets the new rate be written
                            // out with the saved data.
                            KingdomEconomyManager.markDirty(player.getServer());

                            // Passing true broadcasts the change to operators, unlike the
                            // read-only report above.
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "kingdom tax rate changed to " + rate + "%"), true);

                            return 1;
                        })
                )
        );

        event.getDispatcher().register(Commands.literal("kingdomeconomyadd")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("input", StringArgumentType.greedyString())
                        .executes(ctx -> addResource(ctx.getSource().getServer(),
                                StringArgumentType.getString(ctx, "input")))
                )
        );
    }

    // Input format: "<kingdom>|<resource>|<amount>"
    private static int addResource(MinecraftServer server, String input) {
        // The pipe must be escaped because split takes a regex, in which a bare pipe means
        // alternation. Example: "Northreach | food | 50" splits into three parts, which are then
        // trimmed.
        String[] parts = input.split("\\|");

        // Any other count fails without a message. For example, "Northreach|food|" gives two parts
        // because split drops trailing empty strings, and a name containing a pipe gives more than
        // three.
        if (parts.length != 3) {
            return 0;
        }

        String kingdomName = parts[0].trim();
        // The resource name is lowercased so "FOOD" or "Food" match the cases below; the kingdom
        // name keeps its case.
        String resourceName = parts[1].trim().toLowerCase();

        int amount;

        try {
            // Negative amounts parse and are passed on, and addTreasury and addResource then stop
            // the total at zero.
            amount = Integer.parseInt(parts[2].trim());
        } catch (NumberFormatException e) {
            return 0;
        }

        Kingdom kingdom = KingdomManager.findKingdomByName(server, kingdomName);

        if (kingdom == null) {
            return 0;
        }

        KingdomEconomy economy = KingdomEconomyManager.getEconomy(server, kingdom);

        switch (resourceName) {
            case "treasury" -> economy.addTreasury(amount);
            case "food" -> economy.addResource(KingdomResource.FOOD, amount);
            case "wood" -> economy.addResource(KingdomResource.WOOD, amount);
            case "stone" -> economy.addResource(KingdomResource.STONE, amount);
            case "iron" -> economy.addResource(KingdomResource.IRON, amount);
            // An unknown resource name returns 0 before markDirty, so nothing is flagged for
            // saving.
            default -> {
                return 0;
            }
        }

        KingdomEconomyManager.markDirty(server);
        return 1;
    }
}
