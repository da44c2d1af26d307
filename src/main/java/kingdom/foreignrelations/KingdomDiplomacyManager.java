/*
 * Keeps diplomacy between kingdoms as pairs of mirrored relation records, one held by each
 * kingdom. Actions that change a pair compute score and trust from one side and copy them to the
 * other, and store each proposal in both relations under the same id. Proposals go from
 * createProposal to acceptProposal, rejectProposal or cancelProposal; findProposalContext finds
 * both copies, resolveMirrored closes them together, and applyAcceptedProposal carries out an
 * accepted offer. War and peace hooks reset treaties, score and trust. reviewKingdom and
 * repairKingdom drop relations to missing opponents, expire old entries and reconcile both sides
 * through synchronizeRelations, and most actions end with KingdomManager.markDirty so the change
 * is saved.
 */
package kingdom.foreignrelations;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import kingdom.ModMain;
import kingdom.config.KingdomDiplomacyConfig;
import kingdom.conflict.KingdomConflictManager;
import kingdom.conflict.KingdomConflictResult;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;

/**
 * Static-only entry point for diplomatic changes; all state lives in the Kingdom and relation
 * objects passed in, so the class holds no fields of its own.
 */
public final class KingdomDiplomacyManager {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private KingdomDiplomacyManager() {
    }

    /**
     * Returns the owner's relation toward the opponent, creating and storing a neutral one on
     * first use, or null when either kingdom is missing or both share an id. Only the owner's side
     * is created, so callers that need the mirrored pair call it twice with the arguments swapped.
     */
    public static KingdomDiplomaticRelation ensureRelation(Kingdom owner, Kingdom opponent) {
        if (owner == null
                || opponent == null
                || owner.getId().equals(opponent.getId())) {
            return null;
        }

        // The lookup is keyed by the opponent's id, so the owner holds at most one relation per
        // opponent and repeated calls return the same record.
        KingdomDiplomaticRelation relation = owner.findDiplomaticRelation(opponent.getId());

        if (relation == null) {
            relation = KingdomDiplomaticRelation.neutral(opponent.getId());
            owner.putDiplomaticRelation(relation);
        }

        return relation;
    }

    /**
     * Shifts the shared relation score by delta and writes the clamped result to both sides; a
     * negative delta lowers it.
     */
    public static KingdomDiplomacyResult adjustRelation(
            MinecraftServer server,
            Kingdom first,
            Kingdom second,
            int delta,
            long gameTime,
            String reason
    ) {
        if (server == null || first == null || second == null) {
            return KingdomDiplomacyResult.failure("Two valid kingdoms are required.");
        }

        if (first.getId().equals(second.getId())) {
            return KingdomDiplomacyResult.failure(
                    "A kingdom cannot change relations with itself."
            );
        }

        // Both sides are created before any change so the new score can be written to each and the
        // pair stays symmetric.
        KingdomDiplomaticRelation firstRelation =
                ensureRelation(first, second);

        KingdomDiplomaticRelation secondRelation =
                ensureRelation(second, first);

        if (firstRelation == null || secondRelation == null) {
            return KingdomDiplomacyResult.failure(
                    "The diplomatic relation could not be created."
            );
        }

        // The score comes from the first kingdom's side only and overwrites the second side,
        // whatever it held. Example: a score of 95 with delta 10 gives 105, which clamp turns into
        // 100.
        int newScore = clamp(
                firstRelation.getRelationScore() + delta,
                -100,
                100
        );

        firstRelation.setRelationScore(newScore, gameTime);
        secondRelation.setRelationScore(newScore, gameTime);

        KingdomManager.markDirty(server);

        // A null reason is logged as an empty string so the trailing placeholder still has an
        // argument.
        log(
                "Relations between {} and {} changed by {} to {}. {}",
                first.getName(),
                second.getName(),
                delta,
                newScore,
                reason == null ? "" : reason
        );

        return KingdomDiplomacyResult.success(
                "Relations between "
                        + first.getName()
                        + " and "
                        + second.getName()
                        + " are now "
                        + newScore
                        + "."
        );
    }

    /**
     * Validates and records a new pending proposal from sender to recipient, storing one proposal
     * object in both relations and scheduling a diplomacy review for both kingdoms. The checks run
     * in order and the first one that fails decides the returned message.
     */
    public static KingdomDiplomacyResult createProposal(
            MinecraftServer server,
            Kingdom sender,
            Kingdom recipient,
            KingdomDiplomaticProposalType type,
            long gameTime,
            String message
    ) {
        if (server == null
                || sender == null
                || recipient == null
                || type == null) {

            return KingdomDiplomacyResult.failure(
                    "A sender, recipient, and proposal type are required."
            );
        }

        if (sender.getId().equals(recipient.getId())) {
            return KingdomDiplomacyResult.failure(
                    "A kingdom cannot send a proposal to itself."
            );
        }

        // Only the sender's conquered state is checked; a conquered recipient can still receive
        // proposals.
        if (sender.isConquered()) {
            return KingdomDiplomacyResult.failure(
                    sender.getName()
                            + " is conquered and cannot send proposals."
            );
        }

        // The pair is created before the duplicate check so both sides can be searched for a
        // pending proposal of the same type.
        KingdomDiplomaticRelation senderRelation =
                ensureRelation(sender, recipient);

        KingdomDiplomaticRelation recipientRelation =
                ensureRelation(recipient, sender);

        if (senderRelation == null || recipientRelation == null) {
            return KingdomDiplomacyResult.failure(
                    "The diplomatic relation could not be created."
            );
        }

        // A pending proposal of the same type on either side blocks a new one, whichever kingdom
        // sent it.
        if (senderRelation.hasPendingProposalType(type)
                || recipientRelation.hasPendingProposalType(type)) {

            return KingdomDiplomacyResult.failure(
                    "A pending proposal of that type already exists."
            );
        }

        // Treaty offers are refused when the treaty is already active on the sender's side, or
        // while the two kingdoms are at war, since peace has to come first.
        if (type.isTreatyOffer()) {
            KingdomTreatyType treaty = type.getTreatyType();

            if (senderRelation.hasActiveTreaty(treaty, gameTime)) {
                return KingdomDiplomacyResult.failure(
                        "Those kingdoms already share that treaty."
                );
            }

            if (sender.isAtWarWith(recipient.getId())) {
                return KingdomDiplomacyResult.failure(
                        "Treaty offers cannot be made during an active war. Use a peace offer first."
                );
            }
        }

        // A peace offer is only valid during a war, the opposite of the treaty rule above.
        if (type == KingdomDiplomaticProposalType.PEACE_OFFER
                && !sender.isAtWarWith(recipient.getId())) {

            return KingdomDiplomacyResult.failure(
                    "A peace offer requires an active war."
            );
        }

        // The proposal stays open for the configured number of ticks after gameTime; at gameTime
        // 1000 with an expiry setting of 6000 it would expire at 7000.
        long expiry = gameTime
                + KingdomDiplomacyConfig.PROPOSAL_EXPIRY_TICKS.get();

        // A null or blank message is replaced by the sender's name, the word proposed and the
        // type's display name in lower case.
        String resolvedMessage = message == null || message.isBlank()
                ? sender.getName()
                + " proposed "
                + type.getDisplayName().toLowerCase()
                + "."
                : message;

        KingdomDiplomaticProposal proposal =
                KingdomDiplomaticProposal.pending(
                        sender.getId(),
                        recipient.getId(),
                        type,
                        gameTime,
                        expiry,
                        resolvedMessage
                );

        // addProposal reports false when the relation will not take the proposal; the message here
        // names the history limit as that cause.
        if (!senderRelation.addProposal(proposal)
                || !recipientRelation.addProposal(proposal)) {

            return KingdomDiplomacyResult.failure(
                    "The proposal history limit prevented the proposal."
            );
        }

        // Both relations are touched with the same gameTime so the mirrored pair carries the same
        // timestamp.
        senderRelation.touch(gameTime);
        recipientRelation.touch(gameTime);

        // Both kingdoms are scheduled for a review at gameTime so the new proposal is looked at
        // soon by reviewKingdom.
        sender.scheduleDiplomacyReview(gameTime);
        recipient.scheduleDiplomacyReview(gameTime);

        KingdomManager.markDirty(server);

        log(
                "{} sent {} to {} with id {}.",
                sender.getName(),
                type.name(),
                recipient.getName(),
                proposal.getProposalId()
        );

        return KingdomDiplomacyResult.success(
                sender.getName()
                        + " sent "
                        + type.getDisplayName().toLowerCase()
                        + " to "
                        + recipient.getName()
                        + ". Proposal id: "
                        + proposal.getProposalId()
        );
    }

    /**
     * Accepts a pending proposal addressed to the recipient. The effect is applied first and the
     * proposal is marked accepted only if that succeeds, so a refused effect, such as a treaty
     * during a war, leaves the proposal pending.
     */
    public static KingdomDiplomacyResult acceptProposal(
            MinecraftServer server,
            Kingdom recipient,
            UUID proposalId,
            long gameTime
    ) {
        // Lookup goes through the recipient, so only the kingdom the proposal was sent to can
        // accept it.
        ProposalContext context =
                findProposalContext(server, recipient, proposalId);

        if (context == null) {
            return KingdomDiplomacyResult.failure(
                    "A pending proposal with that id was not found for the recipient."
            );
        }

        KingdomDiplomaticProposal proposal =
                context.recipientProposal();

        // Only the recipient's copy is checked for pending status; the sender's copy is brought
        // into line later by synchronizeProposalResolution.
        if (!proposal.isPending()) {
            return KingdomDiplomacyResult.failure(
                    "That proposal is no longer pending."
            );
        }

        // An expired proposal is closed as EXPIRED on both sides and saved, even though the call
        // itself reports failure.
        if (proposal.isExpired(gameTime)) {
            resolveMirrored(
                    context,
                    KingdomDiplomaticProposalStatus.EXPIRED,
                    gameTime,
                    "The proposal expired before it could be accepted."
            );

            KingdomManager.markDirty(server);

            return KingdomDiplomacyResult.failure(
                    "That proposal has expired."
            );
        }

        KingdomDiplomacyResult effect =
                applyAcceptedProposal(
                        server,
                        context.sender(),
                        context.recipient(),
                        proposal,
                        gameTime
                );

        if (!effect.success()) {
            return effect;
        }

        resolveMirrored(
                context,
                KingdomDiplomaticProposalStatus.ACCEPTED,
                gameTime,
                "The proposal was accepted."
        );

        // Acceptance raises trust by 5 on each side separately, while the relation score is raised
        // on the sender side and then copied to the recipient so the two scores match.
        context.senderRelation().adjustTrust(5, gameTime);
        context.recipientRelation().adjustTrust(5, gameTime);

        context.senderRelation().adjustRelationScore(5, gameTime);

        context.recipientRelation().setRelationScore(
                context.senderRelation().getRelationScore(),
                gameTime
        );

        KingdomManager.markDirty(server);

        log(
                "{} accepted proposal {} from {}.",
                context.recipient().getName(),
                proposalId,
                context.sender().getName()
        );

        // The message from the applied effect is passed back, not the acceptance log text.
        return KingdomDiplomacyResult.success(effect.message());
    }

    /**
     * Rejects a pending proposal addressed to the recipient, whether or not it has expired, and
     * lowers the pair's score by 5 and each side's trust by 3.
     */
    public static KingdomDiplomacyResult rejectProposal(
            MinecraftServer server,
            Kingdom recipient,
            UUID proposalId,
            long gameTime
    ) {
        ProposalContext context =
                findProposalContext(server, recipient, proposalId);

        if (context == null
                || !context.recipientProposal().isPending()) {

            return KingdomDiplomacyResult.failure(
                    "A pending proposal with that id was not found for the recipient."
            );
        }

        resolveMirrored(
                context,
                KingdomDiplomaticProposalStatus.REJECTED,
                gameTime,
                "The proposal was rejected."
        );

        // The score drop is made on the sender side and copied across; for example a score of 20
        // becomes 15 on both sides.
        context.senderRelation().adjustRelationScore(-5, gameTime);

        context.recipientRelation().setRelationScore(
                context.senderRelation().getRelationScore(),
                gameTime
        );

        context.senderRelation().adjustTrust(-3, gameTime);
        context.recipientRelation().adjustTrust(-3, gameTime);

        KingdomManager.markDirty(server);

        return KingdomDiplomacyResult.success(
                recipient.getName()
                        + " rejected the proposal from "
                        + context.sender().getName()
                        + "."
        );
    }

    /**
     * Cancels a pending proposal that the given kingdom sent, searching all of its relations for
     * the id.
     */
    public static KingdomDiplomacyResult cancelProposal(
            MinecraftServer server,
            Kingdom sender,
            UUID proposalId,
            long gameTime
    ) {
        if (server == null || sender == null || proposalId == null) {
            return KingdomDiplomacyResult.failure(
                    "A sender and proposal id are required."
            );
        }

        for (KingdomDiplomaticRelation relation : sender.getDiplomaticRelations()) {
            KingdomDiplomaticProposal proposal =
                    relation.findProposal(proposalId);

            // Skips relations without the id, proposals already resolved and proposals this
            // kingdom received, so a recipient cannot cancel through this method.
            if (proposal == null
                    || !proposal.isPending()
                    || !sender.getId().equals(proposal.getSenderKingdomId())) {
                continue;
            }

            Kingdom recipient =
                    KingdomManager.findKingdomById(
                            server,
                            proposal.getRecipientKingdomId()
                    );

            // When the recipient kingdom no longer exists only the sender's copy can be reached,
            // so it alone is resolved as cancelled.
            if (recipient == null) {
                proposal.resolve(
                        KingdomDiplomaticProposalStatus.CANCELLED,
                        gameTime,
                        "The proposal was cancelled because the recipient is missing."
                );

                KingdomManager.markDirty(server);

                return KingdomDiplomacyResult.success(
                        "The proposal was cancelled."
                );
            }

            // findProposalContext searches from the recipient side and restores the sender's copy
            // if it is missing, so both copies can be resolved together.
            ProposalContext context =
                    findProposalContext(server, recipient, proposalId);

            if (context == null) {
                return KingdomDiplomacyResult.failure(
                        "The mirrored proposal could not be found."
                );
            }

            resolveMirrored(
                    context,
                    KingdomDiplomaticProposalStatus.CANCELLED,
                    gameTime,
                    "The sender cancelled the proposal."
            );

            KingdomManager.markDirty(server);

            return KingdomDiplomacyResult.success(
                    "The proposal was cancelled."
            );
        }

        return KingdomDiplomacyResult.failure(
                "A pending proposal with that id was not found for the sender."
        );
    }

    /**
     * Removes a treaty of the given type from whichever of the two relations holds it and, when
     * both exist, lowers the pair's score by 10 and trust by 10. It does not create relations,
     * unlike the other actions.
     */
    public static KingdomDiplomacyResult revokeTreaty(
            MinecraftServer server,
            Kingdom first,
            Kingdom second,
            KingdomTreatyType type,
            long gameTime,
            String reason
    ) {
        if (server == null
                || first == null
                || second == null
                || type == null) {

            return KingdomDiplomacyResult.failure(
                    "Two kingdoms and a treaty type are required."
            );
        }

        KingdomDiplomaticRelation firstRelation =
                first.findDiplomaticRelation(second.getId());

        KingdomDiplomaticRelation secondRelation =
                second.findDiplomaticRelation(first.getId());

        boolean removed = false;

        if (firstRelation != null) {
            // The results are OR-ed so the call succeeds when the treaty was found on either side,
            // including a pair that had drifted out of step.
            removed |= firstRelation.removeTreaty(type, gameTime);
        }

        if (secondRelation != null) {
            removed |= secondRelation.removeTreaty(type, gameTime);
        }

        if (!removed) {
            return KingdomDiplomacyResult.failure(
                    "That treaty is not active between those kingdoms."
            );
        }

        // The penalty needs both sides so the new values can be mirrored; with only one side
        // present the treaty is removed without a penalty.
        if (firstRelation != null && secondRelation != null) {
            // Example: a score of -95 minus 10 is -105, which clamp raises to -100 on both sides.
            int newScore = clamp(
                    firstRelation.getRelationScore() - 10,
                    -100,
                    100
            );

            firstRelation.setRelationScore(newScore, gameTime);
            secondRelation.setRelationScore(newScore, gameTime);

            // Trust is lowered on the first side and copied to the second, so both end on the same
            // value even if they differed before.
            firstRelation.adjustTrust(-10, gameTime);

            secondRelation.setTrust(
                    firstRelation.getTrust(),
                    gameTime
            );
        }

        KingdomManager.markDirty(server);

        log(
                "{} and {} ended {}. {}",
                first.getName(),
                second.getName(),
                type.name(),
                reason == null ? "" : reason
        );

        return KingdomDiplomacyResult.success(
                "Revoked "
                        + type.getDisplayName().toLowerCase()
                        + " between "
                        + first.getName()
                        + " and "
                        + second.getName()
                        + "."
        );
    }

    /**
     * Returns the display name of the first treaty that stops the attacker from declaring war on
     * the defender, or null when nothing blocks it.
     */
    public static String getWarDeclarationBlocker(
            Kingdom attacker,
            Kingdom defender,
            long gameTime
    ) {
        if (attacker == null || defender == null) {
            return null;
        }

        // Only the attacker's side is read, and a missing relation means there is no treaty to
        // block the war.
        KingdomDiplomaticRelation relation =
                attacker.findDiplomaticRelation(defender.getId());

        if (relation == null) {
            return null;
        }

        // Treaty types are checked in enum declaration order, so when several blocking treaties
        // are active the earliest declared one is named.
        for (KingdomTreatyType type : KingdomTreatyType.values()) {
            if (type.blocksWarDeclaration()
                    && relation.hasActiveTreaty(type, gameTime)) {

                return type.getDisplayName();
            }
        }

        return null;
    }

    /**
     * Puts both sides of a pair into a war state: all treaties removed, pending proposals
     * cancelled, score set to -100 and trust to 0.
     */
    public static void onWarDeclared(
            MinecraftServer server,
            Kingdom attacker,
            Kingdom defender,
            long gameTime
    ) {
        if (server == null || attacker == null || defender == null) {
            return;
        }

        KingdomDiplomaticRelation attackerRelation =
                ensureRelation(attacker, defender);

        KingdomDiplomaticRelation defenderRelation =
                ensureRelation(defender, attacker);

        if (attackerRelation == null || defenderRelation == null) {
            return;
        }

        // Every treaty is cleared, including types that do not block war declarations.
        attackerRelation.clearTreaties(gameTime);
        defenderRelation.clearTreaties(gameTime);

        // Pending proposals in both directions are cancelled with the same message, so offers made
        // before the war cannot be accepted during it.
        attackerRelation.cancelPendingProposals(
                gameTime,
                "The proposal was cancelled when war began."
        );

        defenderRelation.cancelPendingProposals(
                gameTime,
                "The proposal was cancelled when war began."
        );

        attackerRelation.setRelationScore(-100, gameTime);
        defenderRelation.setRelationScore(-100, gameTime);

        attackerRelation.setTrust(0, gameTime);
        defenderRelation.setTrust(0, gameTime);

        KingdomManager.markDirty(server);
    }

    /**
     * Lifts a pair out of the war floor: the score is raised to at least -40 and trust to at least
     * 10, and both sides are given the same values.
     */
    public static void onPeaceMade(
            MinecraftServer server,
            Kingdom first,
            Kingdom second,
            long gameTime
    ) {
        if (server == null || first == null || second == null) {
            return;
        }

        KingdomDiplomaticRelation firstRelation =
                ensureRelation(first, second);

        KingdomDiplomaticRelation secondRelation =
                ensureRelation(second, first);

        if (firstRelation == null || secondRelation == null) {
            return;
        }

        // Values above the floor are kept; -100 after a war becomes -40, while a score of 20 stays
        // 20.
        int score = Math.max(
                -40,
                firstRelation.getRelationScore()
        );

        firstRelation.setRelationScore(score, gameTime);
        secondRelation.setRelationScore(score, gameTime);

        // Trust is raised on the first side and copied, so a trust of 0 becomes 10 on both sides
        // and a trust of 35 stays 35.
        firstRelation.setTrust(
                Math.max(10, firstRelation.getTrust()),
                gameTime
        );

        secondRelation.setTrust(
                firstRelation.getTrust(),
                gameTime
        );

        KingdomManager.markDirty(server);
    }

    /**
     * Runs a periodic diplomacy review for one kingdom and returns the number of changes counted.
     * Each relation is checked against its opponent, expired entries are removed, missing mirrors
     * are created and both sides are reconciled; an automatic proposal may follow, and the next
     * review time is recorded.
     */
    public static int reviewKingdom(
            MinecraftServer server,
            Kingdom kingdom,
            long gameTime
    ) {
        if (server == null || kingdom == null) {
            return 0;
        }

        int changes = 0;

        // The loop runs over a copy because removeDiplomaticRelation can remove entries from the
        // kingdom's own collection while the loop is running.
        for (KingdomDiplomaticRelation relation :
                new ArrayList<>(kingdom.getDiplomaticRelations())) {

            if (relation == null) {
                continue;
            }

            Kingdom opponent =
                    KingdomManager.findKingdomById(
                            server,
                            relation.getOpponentKingdomId()
                    );

            // A relation to a kingdom that no longer exists, or to the kingdom itself, cannot be
            // mirrored and is removed; it is counted only when the removal happens.
            if (opponent == null
                    || opponent.getId().equals(kingdom.getId())) {

                if (kingdom.removeDiplomaticRelation(
                        relation.getOpponentKingdomId())) {
                    changes++;
                }

                continue;
            }

            // Only this kingdom's side is expired here; the opponent's side is aligned through
            // synchronizeRelations below.
            changes += relation.expireTreaties(gameTime);
            changes += relation.expireProposals(gameTime);

            KingdomDiplomaticRelation mirror =
                    opponent.findDiplomaticRelation(kingdom.getId());

            // A missing mirror is rebuilt from this side with mirroredCopy, then looked up again
            // so the stored instance is the one synchronised.
            if (mirror == null) {
                boolean created = opponent.putDiplomaticRelation(
                        relation.mirroredCopy(kingdom.getId())
                );

                if (created) {
                    changes++;
                }

                mirror =
                        opponent.findDiplomaticRelation(kingdom.getId());
            }

            if (mirror != null) {
                changes += synchronizeRelations(
                        relation,
                        mirror,
                        kingdom.getId(),
                        opponent.getId(),
                        gameTime
                );
            }
        }

        // An automatic proposal is only considered when the config setting enables it, after all
        // relations have been reconciled.
        if (KingdomDiplomacyConfig.ENABLE_AUTOMATIC_PROPOSALS.get()) {
            changes += considerAutomaticProposal(
                    server,
                    kingdom,
                    gameTime
            );
        }

        // The next review is spread by a per-kingdom offset so kingdoms do not all review on the
        // same tick.
        int interval =
                KingdomDiplomacyConfig.DIPLOMACY_REVIEW_INTERVAL_TICKS.get();

        // floorMod keeps the offset non-negative for negative hash codes. With an interval of 1200
        // the divisor is 300, so the offset is from 0 to 299; an interval below 4 makes the
        // divisor 1 and the offset 0.
        int offset = Math.floorMod(
                kingdom.getId().hashCode(),
                Math.max(1, interval / 4)
        );

        kingdom.recordDiplomacyReviewCycle(
                gameTime + interval + offset
        );

        // Recording the next review cycle counts as a change to be saved.
        if (++changes > 0) {
            KingdomManager.markDirty(server);
        }

        return changes;
    }

    /**
     * Repairs one kingdom's diplomatic data outside the review schedule and returns the repair
     * count. Unlike reviewKingdom it expires entries on both sides, skips automatic proposals,
     * does not set the next review time, and saves only when something changed.
     */
    public static int repairKingdom(
            MinecraftServer server,
            Kingdom kingdom
    ) {
        if (server == null || kingdom == null) {
            return 0;
        }

        // Kingdom-level repairs run first, so the loop below sees the relation list after that
        // step.
        int repairs = kingdom.repairDiplomaticState();
        // The overworld's game time is used because no time is passed in.
        long gameTime = server.overworld().getGameTime();

        for (KingdomDiplomaticRelation relation :
                new ArrayList<>(kingdom.getDiplomaticRelations())) {

            Kingdom opponent =
                    KingdomManager.findKingdomById(
                            server,
                            relation.getOpponentKingdomId()
                    );

            if (opponent == null
                    || opponent.getId().equals(kingdom.getId())) {

                if (kingdom.removeDiplomaticRelation(
                        relation.getOpponentKingdomId())) {
                    repairs++;
                }

                continue;
            }

            KingdomDiplomaticRelation mirror =
                    opponent.findDiplomaticRelation(kingdom.getId());

            // A newly created mirror is not reconciled in the same pass; the loop moves on,
            // leaving expiry and synchronisation for a later call.
            if (mirror == null) {
                boolean created = opponent.putDiplomaticRelation(
                        relation.mirroredCopy(kingdom.getId())
                );

                if (created) {
                    repairs++;
                }

                continue;
            }

            // Expiring both sides before synchronising keeps stale treaties or proposals on one
            // side from being copied back to the other.
            repairs += relation.expireTreaties(gameTime);
            repairs += relation.expireProposals(gameTime);
            repairs += mirror.expireTreaties(gameTime);
            repairs += mirror.expireProposals(gameTime);

            repairs += synchronizeRelations(
                    relation,
                    mirror,
                    kingdom.getId(),
                    opponent.getId(),
                    gameTime
            );
        }

        if (repairs > 0) {
            KingdomManager.markDirty(server);
        }

        return repairs;
    }

    /**
     * Carries out the effect of an accepted proposal by type and returns the result the caller
     * reports. It is called before the proposal is marked accepted, and a failure here leaves the
     * proposal pending.
     */
    private static KingdomDiplomacyResult applyAcceptedProposal(
            MinecraftServer server,
            Kingdom sender,
            Kingdom recipient,
            KingdomDiplomaticProposal proposal,
            long gameTime
    ) {
        KingdomDiplomaticProposalType type =
                proposal.getType();

        KingdomDiplomaticRelation senderRelation =
                ensureRelation(sender, recipient);

        KingdomDiplomaticRelation recipientRelation =
                ensureRelation(recipient, sender);

        if (senderRelation == null || recipientRelation == null) {
            return KingdomDiplomacyResult.failure(
                    "The diplomatic relation could not be loaded."
            );
        }

        // A war may have started since the offer was made, so the war check is repeated at
        // acceptance time.
        if (type.isTreatyOffer()) {
            if (sender.isAtWarWith(recipient.getId())) {
                return KingdomDiplomacyResult.failure(
                        "A treaty cannot be accepted while the kingdoms are at war."
                );
            }

            KingdomTreatyType treatyType =
                    type.getTreatyType();

            // Both sides get the same expiry: for example gameTime 5000 with a duration of 24000
            // gives 29000.
            long expiry = gameTime
                    + treatyDuration(treatyType);

            senderRelation.addTreaty(
                    treatyType,
                    expiry,
                    gameTime
            );

            recipientRelation.addTreaty(
                    treatyType,
                    expiry,
                    gameTime
            );

            // The switch expression has no default, so it covers these four treaty types, and a
            // new treaty type has to be added here and in treatyDuration before the code compiles.
            int relationBonus = switch (treatyType) {
                case NON_AGGRESSION -> 10;
                case TRADE_AGREEMENT -> 12;
                case DEFENSIVE_PACT -> 18;
                case ALLIANCE -> 25;
            };

            // The bonus is added to the sender side and clamped; a score of 40 with an alliance
            // becomes 65, while 90 with a defensive pact becomes 108 and is clamped to 100.
            int score = clamp(
                    senderRelation.getRelationScore()
                            + relationBonus,
                    -100,
                    100
            );

            senderRelation.setRelationScore(score, gameTime);
            recipientRelation.setRelationScore(score, gameTime);

            return KingdomDiplomacyResult.success(
                    sender.getName()
                            + " and "
                            + recipient.getName()
                            + " formed "
                            + treatyType.getDisplayName().toLowerCase()
                            + " until game time "
                            + expiry
                            + "."
            );
        }

        // Peace is handled by KingdomConflictManager.makePeace, and its result is converted into a
        // diplomacy result.
        if (type == KingdomDiplomaticProposalType.PEACE_OFFER) {
            return fromConflictResult(
                    KingdomConflictManager.makePeace(
                            server,
                            sender,
                            recipient,
                            gameTime,
                            "Peace offer accepted through Step 4B diplomacy."
                    )
            );
        }

        // An accepted apology demand adds 15 to the score and 8 to trust, computed on the sender
        // side and copied to the recipient.
        if (type == KingdomDiplomaticProposalType.APOLOGY_DEMAND) {
            int score = clamp(
                    senderRelation.getRelationScore() + 15,
                    -100,
                    100
            );

            senderRelation.setRelationScore(score, gameTime);
            recipientRelation.setRelationScore(score, gameTime);

            senderRelation.adjustTrust(8, gameTime);

            recipientRelation.setTrust(
                    senderRelation.getTrust(),
                    gameTime
            );

            return KingdomDiplomacyResult.success(
                    recipient.getName()
                            + " accepted the apology demand from "
                            + sender.getName()
                            + "."
            );
        }

        // The count covers both sides, so a single treaty held by both kingdoms is reported as two
        // entries.
        if (type == KingdomDiplomaticProposalType.BREAK_TREATIES_DEMAND) {
            int removed = senderRelation.clearTreaties(gameTime)
                    + recipientRelation.clearTreaties(gameTime);

            return KingdomDiplomacyResult.success(
                    "The break-treaties demand was accepted and removed "
                            + removed
                            + " mirrored treaty entrie(s)."
            );
        }

        // Reached for proposal types not handled above; the proposal then stays pending because
        // acceptProposal stops on failure.
        return KingdomDiplomacyResult.failure(
                "That proposal type has no acceptance effect."
        );
    }

    /**
     * Converts a conflict-system result into a diplomacy result, keeping its message and success
     * flag; a null result becomes a failure.
     */
    private static KingdomDiplomacyResult fromConflictResult(
            KingdomConflictResult result
    ) {
        if (result == null) {
            return KingdomDiplomacyResult.failure(
                    "The conflict system returned no result."
            );
        }

        return result.isSuccess()
                ? KingdomDiplomacyResult.success(result.getMessage())
                : KingdomDiplomacyResult.failure(result.getMessage());
    }

    /**
     * Finds both copies of a proposal addressed to the recipient and returns them with both
     * kingdoms and relations, or null when the proposal, its sender or the sender's copy cannot be
     * found.
     */
    private static ProposalContext findProposalContext(
            MinecraftServer server,
            Kingdom recipient,
            UUID proposalId
    ) {
        if (server == null || recipient == null || proposalId == null) {
            return null;
        }

        for (KingdomDiplomaticRelation recipientRelation :
                recipient.getDiplomaticRelations()) {

            KingdomDiplomaticProposal recipientProposal =
                    recipientRelation.findProposal(proposalId);

            // A proposal sent by the recipient is skipped even when the id matches, so the context
            // always runs from sender to recipient.
            if (recipientProposal == null
                    || !recipient
                    .getId()
                    .equals(recipientProposal.getRecipientKingdomId())) {

                continue;
            }

            Kingdom sender =
                    KingdomManager.findKingdomById(
                            server,
                            recipientProposal.getSenderKingdomId()
                    );

            // A sender that no longer exists ends the search with null, so the caller reports that
            // nothing was found.
            if (sender == null) {
                return null;
            }

            KingdomDiplomaticRelation senderRelation =
                    sender.findDiplomaticRelation(recipient.getId());

            // A missing sender-side relation is recreated so the proposal can be mirrored into it.
            if (senderRelation == null) {
                senderRelation =
                        ensureRelation(sender, recipient);
            }

            KingdomDiplomaticProposal senderProposal =
                    senderRelation == null
                            ? null
                            : senderRelation.findProposal(proposalId);

            // When the sender's copy is missing the recipient's proposal is added to the sender's
            // relation and looked up again, so the context uses the stored entry.
            if (senderProposal == null && senderRelation != null) {
                senderRelation.addProposal(recipientProposal);

                senderProposal =
                        senderRelation.findProposal(proposalId);
            }

            if (senderRelation == null || senderProposal == null) {
                return null;
            }

            // The first match is returned; the proposal id is expected to appear in only one of
            // the recipient's relations.
            return new ProposalContext(
                    sender,
                    recipient,
                    senderRelation,
                    recipientRelation,
                    senderProposal,
                    recipientProposal
            );
        }

        return null;
    }

    /**
     * Resolves both copies of a proposal with the same status, time and message, then touches both
     * relations with gameTime.
     */
    private static void resolveMirrored(
            ProposalContext context,
            KingdomDiplomaticProposalStatus status,
            long gameTime,
            String message
    ) {
        context.senderProposal().resolve(
                status,
                gameTime,
                message
        );

        context.recipientProposal().resolve(
                status,
                gameTime,
                message
        );

        context.senderRelation().touch(gameTime);
        context.recipientRelation().touch(gameTime);
    }

    /**
     * Reconciles two mirrored relations and returns how many fields or entries were changed. Score
     * and trust come from the side with the later last-interaction time, treaties get one expiry
     * per type, proposals are merged in both directions and resolutions aligned, and each side
     * then runs repairState for its owner.
     */
    private static int synchronizeRelations(
            KingdomDiplomaticRelation first,
            KingdomDiplomaticRelation second,
            UUID firstOwnerId,
            UUID secondOwnerId,
            long gameTime
    ) {
        int changes = 0;

        // Ties go to the first relation. Example: first last interacted at 900 with score 30,
        // second at 700 with score 10, so both end at 30 and one change is counted.
        int canonicalScore =
                first.getLastInteractionGameTime()
                        >= second.getLastInteractionGameTime()
                        ? first.getRelationScore()
                        : second.getRelationScore();

        int canonicalTrust =
                first.getLastInteractionGameTime()
                        >= second.getLastInteractionGameTime()
                        ? first.getTrust()
                        : second.getTrust();

        if (first.getRelationScore() != canonicalScore) {
            first.setRelationScore(
                    canonicalScore,
                    gameTime
            );

            changes++;
        }

        if (second.getRelationScore() != canonicalScore) {
            second.setRelationScore(
                    canonicalScore,
                    gameTime
            );

            changes++;
        }

        if (first.getTrust() != canonicalTrust) {
            first.setTrust(
                    canonicalTrust,
                    gameTime
            );

            changes++;
        }

        if (second.getTrust() != canonicalTrust) {
            second.setTrust(
                    canonicalTrust,
                    gameTime
            );

            changes++;
        }

        for (KingdomTreatyType type : KingdomTreatyType.values()) {
            boolean firstActive =
                    first.hasActiveTreaty(type, gameTime);

            boolean secondActive =
                    second.hasActiveTreaty(type, gameTime);

            long firstExpiry =
                    first.getTreatyExpiryGameTime(type);

            long secondExpiry =
                    second.getTreatyExpiryGameTime(type);

            // When neither side has the treaty active, any leftover entries on either side are
            // removed.
            if (!firstActive && !secondActive) {
                if (first.removeTreaty(type, gameTime)) {
                    changes++;
                }

                if (second.removeTreaty(type, gameTime)) {
                    changes++;
                }

                continue;
            }

            long canonicalExpiry;

            // When both are active, an expiry of 0 on either side wins; otherwise the later expiry
            // is used, so 12000 and 15000 both become 15000.
            if (firstActive && secondActive) {
                canonicalExpiry =
                        firstExpiry == 0L || secondExpiry == 0L
                                ? 0L
                                : Math.max(
                                firstExpiry,
                                secondExpiry
                        );
            } else {
                // When only one side is active its expiry is copied to the other side.
                canonicalExpiry =
                        firstActive ? firstExpiry : secondExpiry;
            }

            // addTreaty rewrites the entry on a side that was inactive or held a different expiry,
            // and each rewrite counts as one change.
            if (!firstActive
                    || firstExpiry != canonicalExpiry) {

                first.addTreaty(
                        type,
                        canonicalExpiry,
                        gameTime
                );

                changes++;
            }

            if (!secondActive
                    || secondExpiry != canonicalExpiry) {

                second.addTreaty(
                        type,
                        canonicalExpiry,
                        gameTime
                );

                changes++;
            }
        }

        // Proposals found only on the first side are copied to the second; proposals on both sides
        // have their resolution aligned.
        for (KingdomDiplomaticProposal proposal :
                first.getProposals()) {

            KingdomDiplomaticProposal secondProposal =
                    second.findProposal(
                            proposal.getProposalId()
                    );

            if (secondProposal == null) {
                second.addProposal(proposal);
                changes++;
            } else {
                changes += synchronizeProposalResolution(
                        first.findProposal(
                                proposal.getProposalId()
                        ),
                        secondProposal
                );
            }
        }

        // This pass covers proposals found only on the second side; shared ones were already
        // aligned in the loop above.
        for (KingdomDiplomaticProposal proposal :
                second.getProposals()) {

            KingdomDiplomaticProposal firstProposal =
                    first.findProposal(
                            proposal.getProposalId()
                    );

            if (firstProposal == null) {
                first.addProposal(proposal);
                changes++;
            }
        }

        // repairState is called with each side's own owner id, since the two relations belong to
        // different kingdoms.
        changes += first.repairState(firstOwnerId);
        changes += second.repairState(secondOwnerId);

        return changes;
    }

    /**
     * Brings two copies of the same proposal to one resolution and returns 1 when the target was
     * changed, otherwise 0.
     */
    private static int synchronizeProposalResolution(
            KingdomDiplomaticProposal first,
            KingdomDiplomaticProposal second
    ) {
        if (first == null
                || second == null
                || !first.getProposalId().equals(
                second.getProposalId())) {

            return 0;
        }

        // Copies that already agree on status and resolution time need no change.
        if (first.getStatus() == second.getStatus()
                && first.getResolvedGameTime()
                == second.getResolvedGameTime()) {

            return 0;
        }

        KingdomDiplomaticProposal canonical;
        KingdomDiplomaticProposal target;

        // A resolved copy always wins over a pending one, so a proposal closed on one side cannot
        // reopen the other.
        if (first.isPending()
                && !second.isPending()) {

            canonical = second;
            target = first;
        } else if (second.isPending()
                && !first.isPending()) {

            canonical = first;
            target = second;
        } else if (first.getResolvedGameTime()
                >= second.getResolvedGameTime()) {

            canonical = first;
            target = second;
        } else {
            canonical = second;
            target = first;
        }

        target.synchronizeResolutionFrom(canonical);
        return 1;
    }

    /**
     * Sends at most one automatic treaty offer from the kingdom during a review and returns 1 when
     * one was sent. Kingdoms that are conquered or in any active conflict send nothing.
     */
    private static int considerAutomaticProposal(
            MinecraftServer server,
            Kingdom kingdom,
            long gameTime
    ) {
        if (kingdom.isConquered()
                || kingdom.getActiveConflictCount() > 0) {

            return 0;
        }

        List<Kingdom> candidates = new ArrayList<>();

        for (Kingdom candidate :
                KingdomManager.getKingdoms(server)) {

            // Candidates exclude the kingdom itself, conquered kingdoms and kingdoms at war with
            // it.
            if (candidate == null
                    || candidate.getId().equals(kingdom.getId())
                    || candidate.isConquered()
                    || candidate.isAtWarWith(kingdom.getId())) {

                continue;
            }

            candidates.add(candidate);
        }

        // Sorting by name without regard to case makes the order of candidates the same on every
        // review.
        candidates.sort(
                Comparator.comparing(
                        Kingdom::getName,
                        String.CASE_INSENSITIVE_ORDER
                )
        );

        for (Kingdom candidate : candidates) {
            // ensureRelation creates a neutral relation on this kingdom's side for each candidate
            // reached before the scan stops.
            KingdomDiplomaticRelation relation =
                    ensureRelation(kingdom, candidate);

            if (relation == null) {
                continue;
            }

            KingdomDiplomaticProposalType type = null;

            // The highest tier whose threshold is met and whose treaty is not yet active is
            // chosen; a kingdom that already has an alliance but meets the trade threshold gets a
            // trade offer instead.
            if (relation.getRelationScore()
                    >= KingdomDiplomacyConfig
                    .AUTO_ALLIANCE_RELATION_THRESHOLD
                    .get()
                    && !relation.hasActiveTreaty(
                    KingdomTreatyType.ALLIANCE,
                    gameTime
            )) {
                type =
                        KingdomDiplomaticProposalType.ALLIANCE;
            } else if (relation.getRelationScore()
                    >= KingdomDiplomacyConfig
                    .AUTO_TRADE_RELATION_THRESHOLD
                    .get()
                    && !relation.hasActiveTreaty(
                    KingdomTreatyType.TRADE_AGREEMENT,
                    gameTime
            )) {
                type =
                        KingdomDiplomaticProposalType.TRADE;
            } else if (relation.getRelationScore()
                    >= KingdomDiplomacyConfig
                    .AUTO_PACT_RELATION_THRESHOLD
                    .get()
                    && !relation.hasActiveTreaty(
                    KingdomTreatyType.NON_AGGRESSION,
                    gameTime
            )) {
                type =
                        KingdomDiplomaticProposalType.NON_AGGRESSION;
            }

            // Only this kingdom's side is checked for a pending offer here; createProposal checks
            // both sides again.
            if (type == null
                    || relation.hasPendingProposalType(type)) {

                continue;
            }

            KingdomDiplomacyResult result =
                    createProposal(
                            server,
                            kingdom,
                            candidate,
                            type,
                            gameTime,
                            "Automatically proposed during a diplomacy review."
                    );

            // The scan stops at the first candidate given a type, and a refused proposal still
            // ends it with 0.
            return result.success() ? 1 : 0;
        }

        return 0;
    }

    /**
     * Maps a treaty type to its configured duration in ticks, which applyAcceptedProposal adds to
     * the game time to get the expiry.
     */
    private static int treatyDuration(
            KingdomTreatyType type
    ) {
        return switch (type) {
            case NON_AGGRESSION -> KingdomDiplomacyConfig
                    .NON_AGGRESSION_DURATION_TICKS
                    .get();

            case TRADE_AGREEMENT -> KingdomDiplomacyConfig
                    .TRADE_DURATION_TICKS
                    .get();

            case DEFENSIVE_PACT -> KingdomDiplomacyConfig
                    .DEFENSIVE_PACT_DURATION_TICKS
                    .get();

            case ALLIANCE -> KingdomDiplomacyConfig
                    .ALLIANCE_DURATION_TICKS
                    .get();
        };
    }

    /**
     * Writes an info line with the fixed prefix only when diplomacy logging is enabled in the
     * config; the {} placeholders are filled from arguments by the logger.
     */
    private static void log(
            String message,
            Object... arguments
    ) {
        if (!KingdomDiplomacyConfig.LOG_DIPLOMACY_CHANGES.get()) {
            return;
        }

        ModMain.LOGGER.info(
                "[Civilization Expansion] " + message,
                arguments
        );
    }

    /**
     * Limits value to the range from minimum to maximum: 130 becomes 100, -120 becomes -100, and
     * 40 stays 40.
     */
    private static int clamp(
            int value,
            int minimum,
            int maximum
    ) {
        return Math.max(
                minimum,
                Math.min(maximum, value)
        );
    }

    /**
     * Groups both kingdoms, their two relations and the two copies of one proposal, so accept,
     * reject and cancel can change the mirrored state together.
     */
    private record ProposalContext(
            Kingdom sender,
            Kingdom recipient,
            KingdomDiplomaticRelation senderRelation,
            KingdomDiplomaticRelation recipientRelation,
            KingdomDiplomaticProposal senderProposal,
            KingdomDiplomaticProposal recipientProposal
    ) {
    }
}
