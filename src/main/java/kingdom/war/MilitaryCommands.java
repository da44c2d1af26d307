/*
 * Registers six commands for viewing and changing kingdom military and diplomatic state.
 * /kingdomarmy shows one kingdom's ruler, commander, soldier count and conqueror. The other five
 * take two kingdom names split by "|": they declare war, make peace, set alliance or enmity, or
 * show the current relation. Names are resolved through parseKingdomPair, and every relation
 * change goes through WarManager.
 */
package kingdom.war;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class MilitaryCommands {
    private MilitaryCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("kingdomarmy")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(MilitaryCommands::showArmy))
        );

        // Permission level 2 limits war, peace, alliance and enmity changes to operators.
        // /kingdomarmy and /kingdomrelation are open to everyone. For /kingdompeace and /kingdomally the
        // check sits on the argument, so a non-operator reaches the ruler form DiplomacyCommands adds.
        event.getDispatcher().register(
                Commands.literal("kingdomwar")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("kingdoms", StringArgumentType.greedyString())
                                .executes(MilitaryCommands::declareWar))
        );

        event.getDispatcher().register(
                Commands.literal("kingdompeace")
                        .then(Commands.argument("kingdoms", StringArgumentType.greedyString())
                                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(MilitaryCommands::makePeace))
        );

        event.getDispatcher().register(
                Commands.literal("kingdomrelation")
                        .then(Commands.argument("kingdoms", StringArgumentType.greedyString())
                                .executes(MilitaryCommands::showRelation))
        );

        event.getDispatcher().register(
                Commands.literal("kingdomally")
                        .then(Commands.argument("kingdoms", StringArgumentType.greedyString())
                                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(MilitaryCommands::makeAllies))
        );

        event.getDispatcher().register(
                Commands.literal("kingdomenemy")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("kingdoms", StringArgumentType.greedyString())
                                .executes(MilitaryCommands::makeEnemies))
        );
    }

    /**
     * Looks up one kingdom by its exact argument text and sends up to five lines. Each line goes
     * only to the sender, since the flag is false.
     */
    private static int showArmy(CommandContext<CommandSourceStack> context) {
        String kingdomName = StringArgumentType.getString(context, "kingdom");
        MinecraftServer server = context.getSource().getServer();

        Kingdom kingdom = KingdomManager.findKingdomByName(server, kingdomName);
        if (kingdom == null) {
            context.getSource().sendFailure(Component.literal("kingdom not found: " + kingdomName));
            return 0;
        }

        String general;
        if (kingdom.hasGeneral()) {
            general = "General " + kingdom.getGeneralName();
        } else {
            general = "No General";
        }

        String ruler;
        // A player ruler takes precedence over a king. If both are set, only the player's name is
        // shown, without the "King" prefix.
        if (kingdom.hasPlayerRuler()) {
            ruler = kingdom.getPlayerRulerName();
        } else if (kingdom.hasKing()) {
            ruler = "King " + kingdom.getKingName();
        } else {
            ruler = "No Ruler";
        }

        context.getSource().sendSuccess(
                () -> Component.literal("===== " + kingdom.getName() + " Military =====")
                        .withStyle(ChatFormatting.GOLD),
                false
        );

        context.getSource().sendSuccess(
                () -> Component.literal("Ruler: " + ruler),
                false
        );

        context.getSource().sendSuccess(
                () -> Component.literal("Commander: " + general),
                false
        );

        context.getSource().sendSuccess(
                () -> Component.literal("Soldiers: " + kingdom.getSoldierCount()),
                false
        );

        // The conqueror line appears only if the stored id still resolves to a kingdom.
        if (kingdom.isConquered()) {
            Kingdom conqueror = KingdomManager.findKingdomById(server, kingdom.getConqueredByKingdomId());

            if (conqueror != null) {
                context.getSource().sendSuccess(
                        () -> Component.literal("Controlled by: " + conqueror.getName())
                                .withStyle(ChatFormatting.RED),
                        false
                );
            }
        }

        return 1;
    }

    /**
     * Rejects a kingdom paired with itself before calling WarManager, then reports a false result
     * from declareWar as the pair already being at war.
     */
    private static int declareWar(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        Kingdom[] pair = parseKingdomPair(server, StringArgumentType.getString(context, "kingdoms"));
        if (pair == null) {
            sendPairUsage(context, "/kingdomwar kingdom One | kingdom Two");
            return 0;
        }

        // Ids are compared rather than names, so one kingdom named twice is still caught.
        if (pair[0].getId().equals(pair[1].getId())) {
            context.getSource().sendFailure(Component.literal("A kingdom cannot declare war on itself."));
            return 0;
        }

        boolean success = WarManager.declareWar(server, pair[0], pair[1]);

        if (!success) {
            context.getSource().sendFailure(Component.literal("Those kingdoms are already at war."));
            return 0;
        }

        // Passing true also shows the declaration to operators.
        context.getSource().sendSuccess(
                () -> Component.literal(pair[0].getName() + " declared war on " + pair[1].getName())
                        .withStyle(ChatFormatting.RED),
                true
        );

        return 1;
    }

    /**
     * Ends a war only after checking that the pair is currently at war. Otherwise it returns 0
     * with a failure message.
     */
    private static int makePeace(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        Kingdom[] pair = parseKingdomPair(server, StringArgumentType.getString(context, "kingdoms"));
        if (pair == null) {
            sendPairUsage(context, "/kingdompeace kingdom One | kingdom Two");
            return 0;
        }

        if (!WarManager.areAtWar(server, pair[0], pair[1])) {
            context.getSource().sendFailure(Component.literal("Those kingdoms are not currently at war."));
            return 0;
        }

        WarManager.endWar(server, pair[0], pair[1]);

        context.getSource().sendSuccess(
                () -> Component.literal(
                        "Peace established between " + pair[0].getName() + " and " + pair[1].getName()
                ).withStyle(ChatFormatting.GREEN),
                true
        );

        return 1;
    }

    /**
     * Sets the pair as allies with no check on their current relation, including while at war.
     */
    private static int makeAllies(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        Kingdom[] pair = parseKingdomPair(server, StringArgumentType.getString(context, "kingdoms"));
        if (pair == null) {
            sendPairUsage(context, "/kingdomally kingdom One | kingdom Two");
            return 0;
        }

        WarManager.makeAllies(server, pair[0], pair[1]);

        context.getSource().sendSuccess(
                () -> Component.literal(pair[0].getName() + " and " + pair[1].getName() + " are now allies.")
                        .withStyle(ChatFormatting.GREEN),
                true
        );

        return 1;
    }

    /**
     * Sets the pair as enemies with no check on their current relation.
     */
    private static int makeEnemies(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        Kingdom[] pair = parseKingdomPair(server, StringArgumentType.getString(context, "kingdoms"));
        if (pair == null) {
            sendPairUsage(context, "/kingdomenemy kingdom One | kingdom Two");
            return 0;
        }

        WarManager.makeEnemies(server, pair[0], pair[1]);

        context.getSource().sendSuccess(
                () -> Component.literal(pair[0].getName() + " and " + pair[1].getName() + " are now enemies.")
                        .withStyle(ChatFormatting.RED),
                true
        );

        return 1;
    }

    private static int showRelation(CommandContext<CommandSourceStack> context) {
        MinecraftServer server = context.getSource().getServer();
        Kingdom[] pair = parseKingdomPair(server, StringArgumentType.getString(context, "kingdoms"));
        if (pair == null) {
            sendPairUsage(context, "/kingdomrelation kingdom One | kingdom Two");
            return 0;
        }

        KingdomRelation relation = WarManager.getRelation(server, pair[0], pair[1]);
        // The switch covers all four KingdomRelation constants. Because it has no default, adding
        // a constant without a case here will not compile.
        ChatFormatting color = switch (relation) {
            case ALLY -> ChatFormatting.GREEN;
            case NEUTRAL -> ChatFormatting.WHITE;
            case ENEMY -> ChatFormatting.YELLOW;
            case AT_WAR -> ChatFormatting.RED;
        };

        context.getSource().sendSuccess(
                () -> Component.literal(
                        pair[0].getName() + " ↔ " + pair[1].getName() + ": " + relation.name()
                ).withStyle(color),
                false
        );

        return 1;
    }

    /**
     * Splits on the first "|" only. For example, "A | B | C" gives "A" and "B | C", and the second
     * name is looked up as written. Input without "|" gives one part and returns null. Null is
     * also returned when either trimmed name does not match a kingdom.
     */
    private static Kingdom[] parseKingdomPair(MinecraftServer server, String input) {
        String[] parts = input.split("\\|", 2);
        if (parts.length != 2) {
            return null;
        }

        Kingdom first = KingdomManager.findKingdomByName(server, parts[0].trim());
        Kingdom second = KingdomManager.findKingdomByName(server, parts[1].trim());

        if (first == null || second == null) {
            return null;
        }

        return new Kingdom[]{first, second};
    }

    /**
     * The same usage message is sent for malformed input and for unknown kingdom names, since
     * parseKingdomPair returns null in both cases.
     */
    private static void sendPairUsage(CommandContext<CommandSourceStack> context, String usage) {
        context.getSource().sendFailure(Component.literal(
                "Invalid kingdom names. Use: " + usage
        ));
    }
}
