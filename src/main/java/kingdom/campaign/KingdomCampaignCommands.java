/*
 * Registers the operator-only /kingdomcampaign command tree and turns each subcommand into either
 * a campaign manager call or a chat report. The status branch resolves one kingdom by name and
 * prints each of its saved campaign records, with both sides, strengths, casualties and siege
 * progress. Six pair subcommands share one attacker/defender argument chain, built once per
 * action, and runPair dispatches on that action with the current overworld game time. The
 * reviewall branch runs a server-wide review and reports the change count. Kingdom lookups send
 * their own failure message, so handlers just return 0 when a lookup gives null.
 */
package kingdom.campaign;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.UUID;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class KingdomCampaignCommands {
    private KingdomCampaignCommands() {
    }

    /**
     * Tags which manager call a shared attacker/defender argument chain should run, so one builder
     * can serve all six subcommands.
     */
    private enum PairAction {
        START,
        ADVANCE,
        WITHDRAW,
        SURRENDER,
        CONQUER,
        CANCEL
    }

    /**
     * The gamemaster permission check sits on the root literal, so every branch below inherits it.
     * The status name is greedy and may contain spaces, while pair names use
     * StringArgumentType.string(), so a multi-word name there must be quoted.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("kingdomcampaign")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("status")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> showStatus(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "kingdom")
                                        ))))
                        .then(Commands.literal("start")
                                .then(pair(PairAction.START)))
                        .then(Commands.literal("advance")
                                .then(pair(PairAction.ADVANCE)))
                        .then(Commands.literal("withdraw")
                                .then(pair(PairAction.WITHDRAW)))
                        .then(Commands.literal("surrender")
                                .then(pair(PairAction.SURRENDER)))
                        .then(Commands.literal("conquer")
                                .then(pair(PairAction.CONQUER)))
                        .then(Commands.literal("cancel")
                                .then(pair(PairAction.CANCEL)))
                        .then(Commands.literal("reviewall")
                                .executes(context -> reviewAll(context.getSource())))
        );
    }

    /**
     * Builds a fresh attacker/defender node for one action, captured by the executes lambda, so
     * each literal gets its own node; for example start "Old Realm" North passes Old Realm and
     * North.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> pair(PairAction action) {
        return Commands.argument("attacker", StringArgumentType.string())
                .then(Commands.argument("defender", StringArgumentType.string())
                        .executes(context -> runPair(
                                context.getSource(),
                                StringArgumentType.getString(context, "attacker"),
                                StringArgumentType.getString(context, "defender"),
                                action
                        )));
    }

    private static int showStatus(CommandSourceStack source, String name) {
        Kingdom kingdom = findKingdom(source, name);
        if (kingdom == null) {
            return 0;
        }

        source.sendSuccess(
                () -> Component.literal("===== " + kingdom.getName() + " Campaigns =====")
                        .withStyle(ChatFormatting.GOLD),
                false
        );
        // Next review is printed as a raw game-time tick, not as a countdown.
        sendLine(source, "Active: " + kingdom.getActiveCampaignCount()
                + " | Saved: " + kingdom.getCampaignRecords().size()
                + " | Reviews: " + kingdom.getCampaignReviewCount()
                + " | Next review: " + kingdom.getNextCampaignReviewGameTime());

        // An empty record list ends the report early but still counts as success (1).
        if (kingdom.getCampaignRecords().isEmpty()) {
            sendLine(source, "No campaign records are saved.");
            return 1;
        }

        // Records hold kingdom ids, not references, so each side is resolved against the server's
        // current kingdom data.
        for (KingdomCampaign campaign : kingdom.getCampaignRecords()) {
            Kingdom attacker = KingdomManager.findKingdomById(
                    source.getServer(), campaign.getAttackerKingdomId());
            Kingdom defender = KingdomManager.findKingdomById(
                    source.getServer(), campaign.getDefenderKingdomId());

            sendLine(source, "Campaign " + campaign.getId());
            // name() falls back to the raw UUID when an id no longer resolves to a kingdom, so the
            // line still prints.
            sendLine(source, "  " + name(attacker, campaign.getAttackerKingdomId())
                    + " -> " + name(defender, campaign.getDefenderKingdomId())
                    + " | " + campaign.getWarGoal().getDisplayName());
            sendLine(source, "  Phase: " + campaign.getPhase().getDisplayName()
                    + " | Outcome: " + campaign.getOutcome().getDisplayName()
                    + " | Next action: " + campaign.getNextActionGameTime());
            sendLine(source, "  Strength: " + campaign.getAttackerStrength()
                    + " vs " + campaign.getDefenderStrength()
                    + " | Casualties: " + campaign.getAttackerCasualties()
                    + " vs " + campaign.getDefenderCasualties());
            // Siege progress is printed as stored, followed by a percent sign; no scaling happens
            // here.
            sendLine(source, "  Siege: " + campaign.getSiegeProgress()
                    + "% | Rounds: " + campaign.getRoundCount()
                    + " | Target: " + campaign.getTarget().toShortString());
            sendLine(source, "  Supporters: " + campaign.getAttackerSupporters().size()
                    + " attacker, " + campaign.getDefenderSupporters().size()
                    + " defender");
            sendLine(source, "  " + campaign.getMessage());
        }
        return 1;
    }

    private static int runPair(
            CommandSourceStack source,
            String attackerName,
            String defenderName,
            PairAction action
    ) {
        // Both names are looked up before either is checked, so if both are missing the sender
        // gets two "not found" messages.
        Kingdom attacker = findKingdom(source, attackerName);
        Kingdom defender = findKingdom(source, defenderName);
        if (attacker == null || defender == null) {
            return 0;
        }

        // Game time always comes from the overworld, whatever dimension the sender is in.
        long gameTime = source.getServer().overworld().getGameTime();
        // A switch expression over the enum must cover every constant, so adding a PairAction
        // without a case fails to compile.
        KingdomCampaignResult result = switch (action) {
            case START -> KingdomCampaignManager.startCampaign(
                    source.getServer(), attacker, defender, gameTime,
                    "Campaign started by an administrator command."
            );
            case ADVANCE -> KingdomCampaignManager.advanceCampaign(
                    source.getServer(), attacker, defender, gameTime
            );
            case WITHDRAW -> KingdomCampaignManager.withdraw(
                    source.getServer(), attacker, defender, gameTime
            );
            // The manager's surrender takes the defender before the attacker, unlike the other
            // calls; the command's own argument order stays attacker, defender.
            case SURRENDER -> KingdomCampaignManager.surrender(
                    source.getServer(), defender, attacker, gameTime
            );
            case CONQUER -> KingdomCampaignManager.forceConquest(
                    source.getServer(), attacker, defender, gameTime
            );
            case CANCEL -> KingdomCampaignManager.cancel(
                    source.getServer(), attacker, defender, gameTime,
                    "Campaign cancelled by an administrator command."
            );
        };

        // The returned 1 or 0 is Brigadier's result value; the manager's message is echoed either
        // way, green on success or through the failure channel.
        if (result.success()) {
            source.sendSuccess(
                    () -> Component.literal(result.message()).withStyle(ChatFormatting.GREEN),
                    false
            );
            return 1;
        }

        source.sendFailure(Component.literal(result.message()));
        return 0;
    }

    private static int reviewAll(CommandSourceStack source) {
        int changes = KingdomCampaignManager.reviewAll(source.getServer());
        source.sendSuccess(
                () -> Component.literal("Campaign review completed with "
                        + changes + " change(s).").withStyle(ChatFormatting.GREEN),
                false
        );
        // Returns 0 when nothing changed even though a success message is still sent, so a caller
        // reading the result sees zero as no effect.
        return changes > 0 ? 1 : 0;
    }

    private static Kingdom findKingdom(CommandSourceStack source, String name) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), name);
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found: " + name));
        }
        return kingdom;
    }

    private static String name(Kingdom kingdom, UUID fallback) {
        return kingdom == null ? fallback.toString() : kingdom.getName();
    }

    /**
     * Unstyled success line; false keeps it out of the operator broadcast.
     */
    private static void sendLine(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
    }
}
