/*
 * Registers an operator-only "/kingdomdiplomacy" command tree. Its branches parse kingdom names,
 * proposal UUIDs, type names and a relation delta, then either print saved diplomacy state or pass
 * the change to KingdomDiplomacyManager. Each changing branch passes the current overworld game
 * time and an administrator note. The manager's KingdomDiplomacyResult then goes through report,
 * which turns it into chat feedback and a command result of 1 or 0. Kingdom lookups go through
 * findKingdom, which sends the "not found" failure itself, so callers just return 0 on null. The
 * tree exists only once register has been called with the command registration event.
 */
package kingdom.foreignrelations;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.UUID;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public final class KingdomDiplomacyCommands {
    private KingdomDiplomacyCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so it guards every subcommand. Arguments
        // parsed with greedyString take the rest of the input and therefore always come last.
        // Two-kingdom commands use string(), so a name containing spaces must be quoted there.
        LiteralArgumentBuilder<CommandSourceStack> command = Commands.literal("kingdomdiplomacy")
            .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("types")
                .executes(context -> showTypes(context.getSource())))
            .then(Commands.literal("status")
                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                    .executes(context -> showStatus(context.getSource(),
                        StringArgumentType.getString(context, "kingdom")))))
            .then(Commands.literal("pair")
                .then(pairArguments(PairAction.STATUS)))
            .then(Commands.literal("relation")
                .then(Commands.argument("delta", IntegerArgumentType.integer(-100, 100))
                    .then(Commands.argument("first", StringArgumentType.string())
                        .then(Commands.argument("second", StringArgumentType.string())
                            .executes(context -> adjustRelation(context.getSource(),
                                IntegerArgumentType.getInteger(context, "delta"),
                                StringArgumentType.getString(context, "first"),
                                StringArgumentType.getString(context, "second")))))))
            .then(Commands.literal("propose")
                .then(Commands.argument("type", StringArgumentType.word())
                    .then(Commands.argument("sender", StringArgumentType.string())
                        .then(Commands.argument("recipient", StringArgumentType.string())
                            .executes(context -> propose(context.getSource(),
                                StringArgumentType.getString(context, "type"),
                                StringArgumentType.getString(context, "sender"),
                                StringArgumentType.getString(context, "recipient")))))))
            .then(Commands.literal("accept")
                .then(Commands.argument("proposalId", StringArgumentType.word())
                    .then(Commands.argument("recipient", StringArgumentType.greedyString())
                        .executes(context -> resolveProposal(context.getSource(),
                            StringArgumentType.getString(context, "proposalId"),
                            StringArgumentType.getString(context, "recipient"),
                            ProposalAction.ACCEPT)))))
            .then(Commands.literal("reject")
                .then(Commands.argument("proposalId", StringArgumentType.word())
                    .then(Commands.argument("recipient", StringArgumentType.greedyString())
                        .executes(context -> resolveProposal(context.getSource(),
                            StringArgumentType.getString(context, "proposalId"),
                            StringArgumentType.getString(context, "recipient"),
                            ProposalAction.REJECT)))))
            .then(Commands.literal("cancel")
                .then(Commands.argument("proposalId", StringArgumentType.word())
                    .then(Commands.argument("sender", StringArgumentType.greedyString())
                        .executes(context -> resolveProposal(context.getSource(),
                            StringArgumentType.getString(context, "proposalId"),
                            StringArgumentType.getString(context, "sender"),
                            ProposalAction.CANCEL)))))
            .then(Commands.literal("revoke")
                .then(Commands.argument("treaty", StringArgumentType.word())
                    .then(Commands.argument("first", StringArgumentType.string())
                        .then(Commands.argument("second", StringArgumentType.string())
                            .executes(context -> revokeTreaty(context.getSource(),
                                StringArgumentType.getString(context, "treaty"),
                                StringArgumentType.getString(context, "first"),
                                StringArgumentType.getString(context, "second")))))))
            .then(Commands.literal("review")
                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                    .executes(context -> review(context.getSource(),
                        StringArgumentType.getString(context, "kingdom")))))
            .then(Commands.literal("reviewall")
                .executes(context -> reviewAll(context.getSource())));
        // The tree does nothing until it is added to the event's dispatcher here.
        event.getDispatcher().register(command);
    }

    /**
     * Builds the shared "first second" argument pair and captures the action in the executor
     * lambda, so each action reuses the same parsing.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> pairArguments(PairAction action) {
        return Commands.argument("first", StringArgumentType.string())
            .then(Commands.argument("second", StringArgumentType.string())
                .executes(context -> runPair(context.getSource(),
                    StringArgumentType.getString(context, "first"),
                    StringArgumentType.getString(context, "second"),
                    action)));
    }

    /**
     * Prints enum constant names in lower case, for example NON_AGGRESSION becomes
     * "non_aggression". The fromName methods upper-case their input, so each listed word can be
     * typed back into propose or revoke.
     */
    private static int showTypes(CommandSourceStack source) {
        StringBuilder proposals = new StringBuilder("Proposal types: ");
        KingdomDiplomaticProposalType[] proposalTypes = KingdomDiplomaticProposalType.values();
        for (int index = 0; index < proposalTypes.length; index++) {
            // Puts a separator before every element except the first, so the list has no trailing
            // comma.
            if (index > 0) {
                proposals.append(", ");
            }
            proposals.append(proposalTypes[index].name().toLowerCase());
        }
        sendLine(source, proposals.toString());

        StringBuilder treaties = new StringBuilder("Treaty types: ");
        KingdomTreatyType[] treatyTypes = KingdomTreatyType.values();
        for (int index = 0; index < treatyTypes.length; index++) {
            if (index > 0) {
                treaties.append(", ");
            }
            treaties.append(treatyTypes[index].name().toLowerCase());
        }
        sendLine(source, treaties.toString());
        return 1;
    }

    /**
     * Prints a summary header, then one line per saved relation of the named kingdom, seen from
     * that kingdom's side.
     */
    private static int showStatus(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }
        // The overworld clock is the time base; only treaties still active at this time are
        // counted.
        long gameTime = source.getServer().overworld().getGameTime();
        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " Diplomacy =====")
            .withStyle(ChatFormatting.GOLD), false);
        sendLine(source, "Relations: " + kingdom.getDiplomaticRelations().size()
            + " | Pending proposals: " + kingdom.getPendingDiplomaticProposalCount()
            + " | Review cycles: " + kingdom.getDiplomacyReviewCount());
        sendLine(source, "Next review game time: " + kingdom.getNextDiplomacyReviewGameTime());

        // An empty relation list still counts as a successful command and returns 1.
        if (kingdom.getDiplomaticRelations().isEmpty()) {
            sendLine(source, "No diplomatic relations are saved.");
            return 1;
        }

        for (KingdomDiplomaticRelation relation : kingdom.getDiplomaticRelations()) {
            // The opponent may no longer resolve to a kingdom, so its raw UUID is printed instead
            // of a name.
            Kingdom opponent = KingdomManager.findKingdomById(source.getServer(), relation.getOpponentKingdomId());
            String opponentName = opponent == null ? relation.getOpponentKingdomId().toString() : opponent.getName();
            sendLine(source, opponentName
                + " | relation " + relation.getRelationScore()
                + " | trust " + relation.getTrust()
                + " | treaties " + relation.getActiveTreaties(gameTime).size()
                + " | pending " + countPending(relation));
        }
        return 1;
    }

    /**
     * Both names are looked up before the null check, so a failure message is sent for each
     * missing kingdom. Any action other than STATUS returns 0.
     */
    private static int runPair(CommandSourceStack source, String firstName, String secondName,
        PairAction action) {
        Kingdom first = findKingdom(source, firstName);
        Kingdom second = findKingdom(source, secondName);
        if (first == null || second == null) {
            return 0;
        }
        if (action == PairAction.STATUS) {
            return showPair(source, first, second);
        }
        return 0;
    }

    /**
     * Looks up the relation only from the first kingdom's side, so argument order decides which
     * record is shown. A missing relation is reported but still returns 1.
     */
    private static int showPair(CommandSourceStack source, Kingdom first, Kingdom second) {
        long gameTime = source.getServer().overworld().getGameTime();
        KingdomDiplomaticRelation relation = first.findDiplomaticRelation(second.getId());
        if (relation == null) {
            sendLine(source, "No diplomatic relation is saved between those kingdoms.");
            return 1;
        }
        source.sendSuccess(() -> Component.literal(first.getName() + " ↔ " + second.getName())
            .withStyle(ChatFormatting.GOLD), false);
        sendLine(source, "Relation: " + relation.getRelationScore()
            + " | Trust: " + relation.getTrust()
            + " | Last interaction: " + relation.getLastInteractionGameTime());
        // The same game time is used for the emptiness check and the listing, so both see the same
        // set of treaties.
        if (relation.getActiveTreaties(gameTime).isEmpty()) {
            sendLine(source, "Active treaties: none");
        } else {
            for (KingdomTreatyType type : relation.getActiveTreaties(gameTime)) {
                sendLine(source, "Treaty: " + type.getDisplayName()
                    + " | expires " + relation.getTreatyExpiryGameTime(type));
            }
        }
        // Lists every stored proposal whatever its status, unlike the pending-only count in
        // showStatus.
        for (KingdomDiplomaticProposal proposal : relation.getProposals()) {
            sendLine(source, "Proposal " + proposal.getProposalId()
                + " | " + proposal.getType().getDisplayName()
                + " | " + proposal.getStatus().name().toLowerCase()
                + " | expires " + proposal.getExpiresGameTime());
        }
        return 1;
    }

    /**
     * The parser has already limited the delta to the range -100 to 100. The actual change and its
     * message come from the manager.
     */
    private static int adjustRelation(CommandSourceStack source, int delta, String firstName,
        String secondName) {
        Kingdom first = findKingdom(source, firstName);
        Kingdom second = findKingdom(source, secondName);
        if (first == null || second == null) {
            return 0;
        }
        return report(source, KingdomDiplomacyManager.adjustRelation(source.getServer(), first,
            second, delta, source.getServer().overworld().getGameTime(),
            "Changed by an administrator command."));
    }

    /**
     * Validates the type name before the kingdom lookups, so an unknown type produces only the
     * type error.
     */
    private static int propose(CommandSourceStack source, String typeName, String senderName,
        String recipientName) {
        KingdomDiplomaticProposalType type = KingdomDiplomaticProposalType.fromName(typeName);
        if (type == null) {
            source.sendFailure(Component.literal("Unknown proposal type. Run /kingdomdiplomacy types."));
            return 0;
        }
        Kingdom sender = findKingdom(source, senderName);
        Kingdom recipient = findKingdom(source, recipientName);
        if (sender == null || recipient == null) {
            return 0;
        }
        return report(source, KingdomDiplomacyManager.createProposal(source.getServer(), sender,
            recipient, type, source.getServer().overworld().getGameTime(),
            "Created by an administrator command."));
    }

    /**
     * Handles accept, reject and cancel through one path. The kingdom argument is the recipient
     * for accept and reject, and the sender for cancel, as wired in register.
     */
    private static int resolveProposal(CommandSourceStack source, String proposalIdText,
        String kingdomName, ProposalAction action) {
        UUID proposalId;
        // A malformed id is rejected here, before any kingdom lookup, with its own failure
        // message.
        try {
            proposalId = UUID.fromString(proposalIdText);
        } catch (IllegalArgumentException ignored) {
            source.sendFailure(Component.literal("The proposal id is not a valid UUID."));
            return 0;
        }
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }
        long gameTime = source.getServer().overworld().getGameTime();
        // The switch expression covers every ProposalAction constant, so adding a constant without
        // a case here is a compile error.
        KingdomDiplomacyResult result = switch (action) {
            case ACCEPT -> KingdomDiplomacyManager.acceptProposal(source.getServer(), kingdom,
                proposalId, gameTime);
            case REJECT -> KingdomDiplomacyManager.rejectProposal(source.getServer(), kingdom,
                proposalId, gameTime);
            case CANCEL -> KingdomDiplomacyManager.cancelProposal(source.getServer(), kingdom,
                proposalId, gameTime);
        };
        return report(source, result);
    }

    /**
     * Resolves the treaty type first, then both kingdoms, and delegates the removal to the manager
     * with an administrator reason.
     */
    private static int revokeTreaty(CommandSourceStack source, String treatyName, String firstName,
        String secondName) {
        KingdomTreatyType type = KingdomTreatyType.fromName(treatyName);
        if (type == null) {
            source.sendFailure(Component.literal("Unknown treaty type. Run /kingdomdiplomacy types."));
            return 0;
        }
        Kingdom first = findKingdom(source, firstName);
        Kingdom second = findKingdom(source, secondName);
        if (first == null || second == null) {
            return 0;
        }
        return report(source, KingdomDiplomacyManager.revokeTreaty(source.getServer(), first,
            second, type, source.getServer().overworld().getGameTime(),
            "Revoked by an administrator command."));
    }

    /**
     * Runs one review immediately, whether or not the kingdom's review is due, and returns 1 even
     * when zero changes were made.
     */
    private static int review(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }
        int changes = KingdomDiplomacyManager.reviewKingdom(source.getServer(), kingdom,
            source.getServer().overworld().getGameTime());
        sendLine(source, "Diplomacy review completed with " + changes + " change(s).");
        return 1;
    }

    /**
     * Takes a single game-time snapshot for all kingdoms and adds up each review's change count.
     * Unlike the tick handler, it does not check whether a kingdom is due.
     */
    private static int reviewAll(CommandSourceStack source) {
        int changes = 0;
        long gameTime = source.getServer().overworld().getGameTime();
        for (Kingdom kingdom : KingdomManager.getKingdoms(source.getServer())) {
            changes += KingdomDiplomacyManager.reviewKingdom(source.getServer(), kingdom, gameTime);
        }
        sendLine(source, "Reviewed every kingdom with " + changes + " total change(s).");
        return 1;
    }

    /**
     * Reports the failure to the command source itself and returns null, so callers only need to
     * return 0.
     */
    private static Kingdom findKingdom(CommandSourceStack source, String name) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), name);
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found: " + name));
        }
        return kingdom;
    }

    /**
     * Counts only proposals whose status is pending; resolved ones stored on the relation are
     * skipped.
     */
    private static int countPending(KingdomDiplomaticRelation relation) {
        int count = 0;
        for (KingdomDiplomaticProposal proposal : relation.getProposals()) {
            if (proposal.isPending()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The true flag on success also broadcasts the message to other operators. Failures are sent
     * only to the caller and return 0 as the command result.
     */
    private static int report(CommandSourceStack source, KingdomDiplomacyResult result) {
        if (result.success()) {
            source.sendSuccess(() -> Component.literal(result.message()).withStyle(ChatFormatting.GREEN), true);
            return 1;
        }
        source.sendFailure(Component.literal(result.message()));
        return 0;
    }

    /**
     * Sends plain informational output with broadcasting off, so only the caller sees it.
     */
    private static void sendLine(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
    }

    /**
     * Selects what runPair does with a resolved kingdom pair.
     */
    private enum PairAction {
        STATUS
    }

    /**
     * Selects which manager method resolveProposal calls.
     */
    private enum ProposalAction {
        ACCEPT,
        REJECT,
        CANCEL
    }
}
