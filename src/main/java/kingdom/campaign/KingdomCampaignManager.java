/*
 * Runs military campaigns between two kingdoms that are already at war: it starts them, moves them
 * through their phases and ends them. Each campaign is held twice, once on the attacker and once
 * on the defender, each record keyed by the opponent's id. Every change is made on one instance
 * and then pushed to both sides as fresh copies through synchronizeMirror. The periodic path is
 * reviewAll to reviewKingdom, which first repairs mirrored records, may auto-start campaigns for
 * wars the kingdom initiated, and then advances due campaigns in which that kingdom is the
 * attacker. Surrender, withdrawal, cancellation and peace hooks can end a campaign out of turn.
 */
package kingdom.campaign;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import kingdom.ModMain;
import kingdom.config.KingdomCampaignConfig;
import kingdom.conflict.KingdomConflictManager;
import kingdom.conflict.KingdomConflictRecord;
import kingdom.conflict.KingdomConflictResult;
import kingdom.conflict.KingdomWarGoal;
import kingdom.foreignrelations.KingdomDiplomacyManager;
import kingdom.foreignrelations.KingdomDiplomaticRelation;
import kingdom.foreignrelations.KingdomTreatyType;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;

public final class KingdomCampaignManager {
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private KingdomCampaignManager() {
    }

    /**
     * Validates both kingdoms and their mirrored war, then computes treaty supporters and
     * strengths for each side. It builds a campaign whose first action falls one action interval
     * after gameTime, and stores a separate copy on each kingdom. It returns a failure result with
     * a reason instead of throwing.
     */
    public static KingdomCampaignResult startCampaign(
            MinecraftServer server,
            Kingdom attacker,
            Kingdom defender,
            long gameTime,
            String reason
    ) {
        if (server == null || attacker == null || defender == null) {
            return KingdomCampaignResult.failure("A server, attacker, and defender are required.");
        }

        // Kingdoms are compared by id rather than by reference.
        if (attacker.getId().equals(defender.getId())) {
            return KingdomCampaignResult.failure("A kingdom cannot campaign against itself.");
        }

        if (!attacker.getDimension().equals(defender.getDimension())) {
            return KingdomCampaignResult.failure("Campaigns require both kingdoms to be in the same dimension.");
        }

        if (attacker.isConquered() || defender.isConquered()) {
            return KingdomCampaignResult.failure("Conquered kingdoms cannot begin a new campaign.");
        }

        // Each kingdom keeps its own conflict record about the other, so a war is only usable here
        // when both records exist and both report an active war.
        KingdomConflictRecord attackerConflict = attacker.findConflictRecord(defender.getId());
        KingdomConflictRecord defenderConflict = defender.findConflictRecord(attacker.getId());

        if (attackerConflict == null
                || defenderConflict == null
                || !attackerConflict.isActiveWar()
                || !defenderConflict.isActiveWar()) {
            return KingdomCampaignResult.failure(
                    "An active mirrored war is required before a campaign can start."
            );
        }

        // Only the side that declared the war may attack, so the defending kingdom in a war can
        // never open a campaign as attacker.
        if (!attackerConflict.isInitiator()) {
            return KingdomCampaignResult.failure("The campaign attacker must be the war initiator.");
        }

        // A finished or cancelled record between the same pair does not block a new campaign; only
        // an active one does.
        KingdomCampaign existing = attacker.findCampaignRecord(defender.getId());

        if (existing != null && existing.isActive()) {
            return KingdomCampaignResult.failure("Those kingdoms already share an active campaign.");
        }

        // Counts are read before the new campaign is added, so with a limit of 2 a kingdom that
        // already has 2 active campaigns is refused. The limit is checked for both the attacker
        // and the defender.
        if (attacker.getActiveCampaignCount()
                >= KingdomCampaignConfig.MAX_ACTIVE_CAMPAIGNS_PER_KINGDOM.get()) {
            return KingdomCampaignResult.failure(
                    attacker.getName() + " has reached its active campaign limit."
            );
        }

        if (defender.getActiveCampaignCount()
                >= KingdomCampaignConfig.MAX_ACTIVE_CAMPAIGNS_PER_KINGDOM.get()) {
            return KingdomCampaignResult.failure(
                    defender.getName() + " has reached its active campaign limit."
            );
        }

        // The defender's keep is the target when one is set; otherwise the target falls back to
        // the kingdom's center.
        BlockPos target = defender.getKeepPosition() != null
                ? defender.getKeepPosition()
                : defender.getCenter();

        // The attacker side is collected with defensiveSide false, so only alliances bring in
        // help. The defender side also counts defensive pacts.
        Set<UUID> attackerSupporters = collectSupporters(
                server,
                attacker,
                defender,
                false,
                gameTime
        );

        Set<UUID> defenderSupporters = collectSupporters(
                server,
                defender,
                attacker,
                true,
                gameTime
        );

        // Drops any id that is also backing the attacker, so no kingdom adds strength to both
        // sides.
        defenderSupporters.removeAll(attackerSupporters);

        int attackerStrength = calculateCampaignStrength(
                server,
                attacker,
                attackerSupporters
        );

        int defenderStrength = calculateCampaignStrength(
                server,
                defender,
                defenderSupporters
        );

        // A null or blank reason is replaced with one built from the war goal's display name in
        // lower case.
        String resolvedReason = reason == null || reason.isBlank()
                ? "Campaign started for "
                + attackerConflict.getWarGoal().getDisplayName().toLowerCase() + "."
                : reason;

        // The first action is due one interval from now. For example, with an interval of 1200 at
        // game time 5000, MUSTERING ends on the first review at or after 6200.
        KingdomCampaign campaign = KingdomCampaign.create(
                attacker.getId(),
                defender.getId(),
                attackerConflict.getWarGoal(),
                target,
                attackerStrength,
                defenderStrength,
                gameTime,
                gameTime + KingdomCampaignConfig.CAMPAIGN_ACTION_INTERVAL_TICKS.get(),
                resolvedReason
        );

        campaign.setSupporters(attackerSupporters, defenderSupporters, gameTime);

        // Each side gets its own copy, so later changes to the local campaign object affect
        // neither record until they are synchronized. If either store reports failure, both
        // records for the pair are removed so that no one-sided campaign is left behind.
        if (!attacker.putCampaignRecord(campaign.copy())
                || !defender.putCampaignRecord(campaign.copy())) {
            attacker.removeCampaignRecord(defender.getId());
            defender.removeCampaignRecord(attacker.getId());
            return KingdomCampaignResult.failure("The campaign record limit prevented the campaign.");
        }

        // Both kingdoms are scheduled for review so the new campaign is picked up on their next
        // review pass.
        attacker.scheduleCampaignReview(gameTime);
        defender.scheduleCampaignReview(gameTime);

        KingdomManager.markDirty(server);
        log("{} began campaign {} against {}.", attacker.getName(), campaign.getId(), defender.getName());

        return KingdomCampaignResult.success(
                attacker.getName()
                        + " began campaign "
                        + campaign.getId()
                        + " against "
                        + defender.getName()
                        + "."
        );
    }

    /**
     * Performs one review pass for a kingdom and returns how many changes it made. The world data
     * is marked dirty only when that count is above zero.
     */
    public static int reviewKingdom(MinecraftServer server, Kingdom kingdom, long gameTime) {
        if (server == null || kingdom == null) {
            return 0;
        }

        int changes = 0;

        // Repair runs first so that auto-start and advancement work on mirrored, consistent
        // records.
        changes += repairKingdom(server, kingdom);

        if (KingdomCampaignConfig.AUTO_START_CAMPAIGNS.get()
                && !kingdom.isConquered()) {
            for (KingdomConflictRecord conflict : kingdom.getConflictRecords()) {
                // Only wars this kingdom initiated can auto-start a campaign, which matches the
                // initiator rule in startCampaign.
                if (conflict == null || !conflict.isActiveWar() || !conflict.isInitiator()) {
                    continue;
                }

                Kingdom opponent = KingdomManager.findKingdomById(
                        server,
                        conflict.getOpponentKingdomId()
                );

                KingdomCampaign existingCampaign = opponent == null
                        ? null
                        : kingdom.findCampaignRecord(opponent.getId());

                // An opponent missing from the registry is skipped. startCampaign still re-checks
                // everything, and a failed start is neither counted nor reported.
                if (opponent != null
                        && (existingCampaign == null || !existingCampaign.isActive())) {
                    KingdomCampaignResult result = startCampaign(
                            server,
                            kingdom,
                            opponent,
                            gameTime,
                            "Automatically started from an active war."
                    );

                    if (result.success()) {
                        changes++;
                    }
                }
            }
        }

        // Iterates over a snapshot because starting, cancelling or advancing a campaign replaces
        // records on this kingdom during the loop.
        List<KingdomCampaign> campaigns = new ArrayList<>(kingdom.getCampaignRecords());

        for (KingdomCampaign campaign : campaigns) {
            // Both kingdoms hold a record of the same campaign, but only the attacker's review
            // advances it, so each campaign moves at most one step per pass.
            if (campaign == null
                    || !campaign.isActive()
                    || !campaign.getAttackerKingdomId().equals(kingdom.getId())) {
                continue;
            }

            Kingdom attacker = KingdomManager.findKingdomById(
                    server,
                    campaign.getAttackerKingdomId()
            );

            Kingdom defender = KingdomManager.findKingdomById(
                    server,
                    campaign.getDefenderKingdomId()
            );

            // A participant that has left the registry cancels the campaign. The copy is written
            // to whichever side still exists.
            if (attacker == null || defender == null) {
                cancelInternal(
                        server,
                        campaign,
                        gameTime,
                        "Campaign cancelled because a participant is missing."
                );

                changes++;
                continue;
            }

            // A campaign whose war has ended closes as a white peace rather than being cancelled.
            if (!attacker.isAtWarWith(defender.getId())) {
                completeWithoutWar(
                        server,
                        campaign,
                        KingdomCampaignOutcome.WHITE_PEACE,
                        gameTime,
                        "Campaign ended because the war is no longer active."
                );

                changes++;
                continue;
            }

            // advanceCampaign looks up the attacker's stored record again rather than using this
            // snapshot entry.
            if (campaign.isActionDue(gameTime)) {
                KingdomCampaignResult result = advanceCampaign(
                        server,
                        attacker,
                        defender,
                        gameTime
                );

                if (result.success()) {
                    changes++;
                }
            }
        }

        // The next review is set one global check interval ahead, whether or not anything changed.
        kingdom.recordCampaignReviewCycle(
                gameTime + KingdomCampaignConfig.GLOBAL_CHECK_INTERVAL_TICKS.get()
        );

        if (changes > 0) {
            KingdomManager.markDirty(server);
        }

        return changes;
    }

    /**
     * Moves an active campaign forward by exactly one phase step and then mirrors it to both
     * kingdoms. The attacker and defender must be passed in the campaign's own roles.
     */
    public static KingdomCampaignResult advanceCampaign(
            MinecraftServer server,
            Kingdom attacker,
            Kingdom defender,
            long gameTime
    ) {
        if (server == null || attacker == null || defender == null) {
            return KingdomCampaignResult.failure("Two valid kingdoms are required.");
        }

        KingdomCampaign campaign = attacker.findCampaignRecord(defender.getId());

        if (campaign == null || !campaign.isActive()) {
            return KingdomCampaignResult.failure(
                    "No active campaign exists between those kingdoms."
            );
        }

        // Records are keyed by opponent id, so passing the roles swapped would find the defender's
        // copy. This check rejects that case.
        if (!campaign.getAttackerKingdomId().equals(attacker.getId())
                || !campaign.getDefenderKingdomId().equals(defender.getId())) {
            return KingdomCampaignResult.failure(
                    "The supplied attacker and defender do not match the campaign."
            );
        }

        // Every phase that continues schedules its next action one interval after the current
        // time.
        long next = gameTime + KingdomCampaignConfig.CAMPAIGN_ACTION_INTERVAL_TICKS.get();
        String result;

        switch (campaign.getPhase()) {
            case MUSTERING -> {
                // Supporters and strengths are collected again when mustering ends, so treaties
                // made or broken since the campaign started are taken into account.
                Set<UUID> attackSupport = collectSupporters(
                        server,
                        attacker,
                        defender,
                        false,
                        gameTime
                );

                Set<UUID> defendSupport = collectSupporters(
                        server,
                        defender,
                        attacker,
                        true,
                        gameTime
                );

                defendSupport.removeAll(attackSupport);

                campaign.setSupporters(attackSupport, defendSupport, gameTime);
                campaign.setStrengths(
                        calculateCampaignStrength(server, attacker, attackSupport),
                        calculateCampaignStrength(server, defender, defendSupport),
                        gameTime
                );

                campaign.transition(
                        KingdomCampaignPhase.MARCHING,
                        KingdomCampaignOutcome.ONGOING,
                        next,
                        gameTime,
                        attacker.getName() + " finished mustering and began marching."
                );

                result = campaign.getMessage();
            }

            // Marching takes no inputs and always leads to a field battle one interval later.
            case MARCHING -> {
                campaign.transition(
                        KingdomCampaignPhase.FIELD_BATTLE,
                        KingdomCampaignOutcome.ONGOING,
                        next,
                        gameTime,
                        "The armies reached the field outside " + defender.getName() + "."
                );

                result = campaign.getMessage();
            }

            case FIELD_BATTLE -> result = resolveFieldBattle(
                    server,
                    campaign,
                    attacker,
                    defender,
                    gameTime,
                    next
            );

            case SIEGE -> result = resolveSiegeRound(
                    server,
                    campaign,
                    attacker,
                    defender,
                    gameTime,
                    next
            );

            case RESOLUTION -> result = resolveCampaign(
                    server,
                    campaign,
                    attacker,
                    defender,
                    gameTime
            );

            // Any other phase counts as ended. Nothing is synchronized or scheduled in this case.
            default -> {
                return KingdomCampaignResult.failure("The campaign is no longer active.");
            }
        }

        // The switch changed only the local campaign object, so both stored records are replaced
        // with fresh copies here.
        synchronizeMirror(server, campaign);
        attacker.scheduleCampaignReview(gameTime);
        defender.scheduleCampaignReview(gameTime);
        KingdomManager.markDirty(server);

        log(
                "Campaign {} advanced to {}: {}",
                campaign.getId(),
                campaign.getPhase().name(),
                result
        );

        return KingdomCampaignResult.success(result);
    }

    /**
     * Fights one field battle. Each side's power is its strength minus 4 for every casualty it has
     * already taken, with a floor of 0. The defender gains +10 for walls and +8 for a keep. A
     * deterministic swing is then added to the attacker's power. Ties go to the attacker, and war
     * score moves by 25 toward the winner.
     */
    private static String resolveFieldBattle(
            MinecraftServer server,
            KingdomCampaign campaign,
            Kingdom attacker,
            Kingdom defender,
            long gameTime,
            long next
    ) {
        int attackerPower = Math.max(
                0,
                campaign.getAttackerStrength() - campaign.getAttackerCasualties() * 4
        );

        int defenderPower = Math.max(
                0,
                campaign.getDefenderStrength() - campaign.getDefenderCasualties() * 4
        );

        if (defender.hasWallsBuilt()) {
            defenderPower += 10;
        }

        if (defender.hasKeepBuilt()) {
            defenderPower += 8;
        }

        // Deterministic swing in [-10, 10] derived from the campaign id and round.
        int swing = Math.floorMod(
                campaign.getId().hashCode() + campaign.getRoundCount() * 31,
                21
        ) - 10;

        // floorMod keeps the value between 0 and 20 even when hashCode is negative, and
        // subtracting 10 shifts it to the range -10 to 10. For example, 47 mod 21 is 5, giving a
        // swing of -5. Because the round count is part of the input, each round can roll
        // differently.
        boolean attackerWon = attackerPower + swing >= defenderPower;

        // Each side loses at least 1 soldier, plus power/35 of the opposing side, plus 2 extra if
        // it lost. For example, with attacker power 120 and defender power 118 and the attacker
        // winning, the attacker loses 118/35 = 3 and the defender loses 120/35 + 2 = 5. The clamp
        // caps losses at the current soldier count, so a side with no soldiers loses 0.
        int attackerLosses = clamp(
                Math.max(1, defenderPower / 35 + (attackerWon ? 0 : 2)),
                0,
                attacker.getSoldierCount()
        );

        int defenderLosses = clamp(
                Math.max(1, attackerPower / 35 + (attackerWon ? 2 : 0)),
                0,
                defender.getSoldierCount()
        );

        // Casualties are recorded on the campaign, where they lower future power by 4 each, and
        // are also removed from the kingdom's soldier list when that option is enabled.
        campaign.addCasualties(attackerLosses, defenderLosses, gameTime);
        applyCasualties(attacker, attackerLosses);
        applyCasualties(defender, defenderLosses);

        int scoreDelta = attackerWon ? 25 : -25;

        KingdomConflictManager.adjustWarScore(
                server,
                attacker,
                defender,
                scoreDelta,
                gameTime
        );

        // An attacker win against walls or a keep leads to a siege. An attacker win against an
        // open kingdom goes straight to resolution as an attacker victory, and any loss goes to
        // resolution as a defender victory.
        if (attackerWon && (defender.hasWallsBuilt() || defender.hasKeepBuilt())) {
            campaign.transition(
                    KingdomCampaignPhase.SIEGE,
                    KingdomCampaignOutcome.ONGOING,
                    next,
                    gameTime,
                    attacker.getName()
                            + " won the field battle and began a siege. Casualties: "
                            + attackerLosses
                            + " attacker, "
                            + defenderLosses
                            + " defender."
            );
        } else if (attackerWon) {
            campaign.transition(
                    KingdomCampaignPhase.RESOLUTION,
                    KingdomCampaignOutcome.ATTACKER_VICTORY,
                    next,
                    gameTime,
                    attacker.getName()
                            + " won the field battle. Casualties: "
                            + attackerLosses
                            + " attacker, "
                            + defenderLosses
                            + " defender."
            );
        } else {
            campaign.transition(
                    KingdomCampaignPhase.RESOLUTION,
                    KingdomCampaignOutcome.DEFENDER_VICTORY,
                    next,
                    gameTime,
                    defender.getName()
                            + " won the field battle. Casualties: "
                            + attackerLosses
                            + " attacker, "
                            + defenderLosses
                            + " defender."
            );
        }

        return campaign.getMessage();
    }

    /**
     * Plays one siege round. Progress is the configured base, plus the power gap divided by 8 and
     * clamped to the range -8 to 20, minus a fortification penalty, with a floor of 3 per round.
     * For example, with a base of 10, power 120 against 80 and both walls and a keep: 10 + 5 - 12
     * = 3. Here fortifications slow progress instead of adding to defender power.
     */
    private static String resolveSiegeRound(
            MinecraftServer server,
            KingdomCampaign campaign,
            Kingdom attacker,
            Kingdom defender,
            long gameTime,
            long next
    ) {
        int attackerPower = Math.max(
                0,
                campaign.getAttackerStrength() - campaign.getAttackerCasualties() * 4
        );

        int defenderPower = Math.max(
                0,
                campaign.getDefenderStrength() - campaign.getDefenderCasualties() * 4
        );

        int fortificationPenalty = (defender.hasWallsBuilt() ? 7 : 0)
                + (defender.hasKeepBuilt() ? 5 : 0);

        int progress = KingdomCampaignConfig.BASE_SIEGE_PROGRESS_PER_ROUND.get()
                + clamp((attackerPower - defenderPower) / 8, -8, 20)
                - fortificationPenalty;

        progress = Math.max(3, progress);

        // Siege losses are lighter than field losses and can be zero. The attacker loses
        // defenderPower/70 and the defender loses attackerPower/85. For example, power 120 gives
        // the defender 120/85 = 1 loss.
        int attackerLosses = clamp(
                Math.max(0, defenderPower / 70),
                0,
                attacker.getSoldierCount()
        );

        int defenderLosses = clamp(
                Math.max(0, attackerPower / 85),
                0,
                defender.getSoldierCount()
        );

        campaign.addCasualties(attackerLosses, defenderLosses, gameTime);
        campaign.addSiegeProgress(progress, gameTime);

        applyCasualties(attacker, attackerLosses);
        applyCasualties(defender, defenderLosses);

        // Every siege round gives the attacker +10 war score, however the round went.
        KingdomConflictManager.adjustWarScore(
                server,
                attacker,
                defender,
                10,
                gameTime
        );

        // Progress is checked before the round limit, so a siege that reaches 100 on its final
        // allowed round still ends in surrender. The attacker running out of soldiers ends the
        // siege as a defender victory.
        if (campaign.getSiegeProgress() >= 100) {
            campaign.transition(
                    KingdomCampaignPhase.RESOLUTION,
                    KingdomCampaignOutcome.DEFENDER_SURRENDERED,
                    next,
                    gameTime,
                    defender.getName() + " surrendered after the siege reached 100% progress."
            );
        } else if (campaign.getRoundCount() >= KingdomCampaignConfig.MAX_SIEGE_ROUNDS.get()
                || attacker.getSoldierCount() <= 0) {
            campaign.transition(
                    KingdomCampaignPhase.RESOLUTION,
                    KingdomCampaignOutcome.DEFENDER_VICTORY,
                    next,
                    gameTime,
                    defender.getName()
                            + " repelled the siege after "
                            + campaign.getRoundCount()
                            + " round(s)."
            );
        } else {
            campaign.transition(
                    KingdomCampaignPhase.SIEGE,
                    KingdomCampaignOutcome.ONGOING,
                    next,
                    gameTime,
                    "Siege progress is "
                            + campaign.getSiegeProgress()
                            + "% after round "
                            + campaign.getRoundCount()
                            + ". Casualties: "
                            + attackerLosses
                            + " attacker, "
                            + defenderLosses
                            + " defender."
            );
        }

        return campaign.getMessage();
    }

    /**
     * Settles a campaign in RESOLUTION according to the outcome stored on it. An attacker victory
     * or a surrender either conquers the defender or imposes peace with relations -20. A defender
     * victory or a withdrawal imposes peace with relations -12. Any other outcome becomes a white
     * peace with no change to relations.
     */
    private static String resolveCampaign(
            MinecraftServer server,
            KingdomCampaign campaign,
            Kingdom attacker,
            Kingdom defender,
            long gameTime
    ) {
        KingdomCampaignOutcome outcome = campaign.getOutcome();

        if (outcome == KingdomCampaignOutcome.ATTACKER_VICTORY
                || outcome == KingdomCampaignOutcome.DEFENDER_SURRENDERED) {
            // Automatic conquest needs both the CONQUEST war goal and the config switch. Without
            // either, a win only imposes peace.
            if (campaign.getWarGoal() == KingdomWarGoal.CONQUEST
                    && KingdomCampaignConfig.ALLOW_AUTOMATIC_CONQUEST.get()) {
                return applyConquest(
                        server,
                        campaign,
                        attacker,
                        defender,
                        gameTime,
                        false
                ).message();
            }

            completeBeforePeace(
                    server,
                    campaign,
                    outcome,
                    gameTime,
                    attacker.getName() + " won the campaign and imposed peace."
            );

            makePeaceIfActive(
                    server,
                    attacker,
                    defender,
                    gameTime,
                    "Campaign victory resolved through Step 4C."
            );

            KingdomDiplomacyManager.adjustRelation(
                    server,
                    attacker,
                    defender,
                    -20,
                    gameTime,
                    "Relations worsened after a campaign victory."
            );

            return campaign.getMessage();
        }

        if (outcome == KingdomCampaignOutcome.DEFENDER_VICTORY
                || outcome == KingdomCampaignOutcome.ATTACKER_WITHDREW) {
            completeBeforePeace(
                    server,
                    campaign,
                    outcome,
                    gameTime,
                    defender.getName() + " successfully defended the kingdom."
            );

            makePeaceIfActive(
                    server,
                    attacker,
                    defender,
                    gameTime,
                    "Defensive campaign victory resolved through Step 4C."
            );

            KingdomDiplomacyManager.adjustRelation(
                    server,
                    attacker,
                    defender,
                    -12,
                    gameTime,
                    "Relations remained hostile after the failed campaign."
            );

            return campaign.getMessage();
        }

        completeBeforePeace(
                server,
                campaign,
                KingdomCampaignOutcome.WHITE_PEACE,
                gameTime,
                "The campaign ended without a decisive result."
        );

        makePeaceIfActive(
                server,
                attacker,
                defender,
                gameTime,
                "Step 4C campaign ended in white peace."
        );

        return campaign.getMessage();
    }

    /**
     * Marks the campaign as surrendered and sets its next action to now, then calls
     * advanceCampaign. That call runs the RESOLUTION branch straight away, so the surrender is
     * settled in the same call.
     */
    public static KingdomCampaignResult surrender(
            MinecraftServer server,
            Kingdom defender,
            Kingdom attacker,
            long gameTime
    ) {
        // findCampaign returns null for a null kingdom, which turns a missing argument into the
        // failure result below.
        KingdomCampaign campaign = findCampaign(attacker, defender);

        if (campaign == null || !campaign.isActive()) {
            return KingdomCampaignResult.failure("No active campaign exists for that surrender.");
        }

        // Records are keyed by opponent id, so swapped roles would still find a record.
        if (!campaign.getAttackerKingdomId().equals(attacker.getId())) {
            return KingdomCampaignResult.failure(
                    "The supplied attacker and defender do not match the campaign."
            );
        }

        campaign.transition(
                KingdomCampaignPhase.RESOLUTION,
                KingdomCampaignOutcome.DEFENDER_SURRENDERED,
                gameTime,
                gameTime,
                defender.getName() + " surrendered to " + attacker.getName() + "."
        );

        synchronizeMirror(server, campaign);

        return advanceCampaign(
                server,
                attacker,
                defender,
                gameTime
        );
    }

    /**
     * Records the attacker's withdrawal and settles it at once. resolveCampaign treats
     * ATTACKER_WITHDREW like a defender victory, so peace is made and relations drop by 12.
     */
    public static KingdomCampaignResult withdraw(
            MinecraftServer server,
            Kingdom attacker,
            Kingdom defender,
            long gameTime
    ) {
        KingdomCampaign campaign = findCampaign(attacker, defender);

        if (campaign == null || !campaign.isActive()) {
            return KingdomCampaignResult.failure("No active campaign exists for that withdrawal.");
        }

        // Records are keyed by opponent id, so swapped roles would still find a record.
        if (!campaign.getAttackerKingdomId().equals(attacker.getId())) {
            return KingdomCampaignResult.failure(
                    "The supplied attacker and defender do not match the campaign."
            );
        }

        campaign.transition(
                KingdomCampaignPhase.RESOLUTION,
                KingdomCampaignOutcome.ATTACKER_WITHDREW,
                gameTime,
                gameTime,
                attacker.getName() + " withdrew from the campaign."
        );

        synchronizeMirror(server, campaign);

        return advanceCampaign(
                server,
                attacker,
                defender,
                gameTime
        );
    }

    /**
     * Conquers the defender from any active phase without a battle. The ALLOW_AUTOMATIC_CONQUEST
     * switch is not consulted here; only the CONQUEST war goal is required.
     */
    public static KingdomCampaignResult forceConquest(
            MinecraftServer server,
            Kingdom attacker,
            Kingdom defender,
            long gameTime
    ) {
        KingdomCampaign campaign = findCampaign(attacker, defender);

        if (campaign == null || !campaign.isActive()) {
            return KingdomCampaignResult.failure("An active campaign is required for controlled conquest.");
        }

        // Records are keyed by opponent id, so swapped roles would still find a record.
        if (!campaign.getAttackerKingdomId().equals(attacker.getId())) {
            return KingdomCampaignResult.failure(
                    "The supplied attacker and defender do not match the campaign."
            );
        }

        if (campaign.getWarGoal() != KingdomWarGoal.CONQUEST) {
            return KingdomCampaignResult.failure(
                    "The active campaign does not have the CONQUEST war goal."
            );
        }

        return applyConquest(
                server,
                campaign,
                attacker,
                defender,
                gameTime,
                true
        );
    }

    /**
     * Completes the campaign as CONQUEST, makes peace between the pair, and marks the defender as
     * conquered by the attacker. It then ends every other conflict the defender is in and drops
     * relations by 50. administratorForced only changes the peace reason text.
     */
    private static KingdomCampaignResult applyConquest(
            MinecraftServer server,
            KingdomCampaign campaign,
            Kingdom attacker,
            Kingdom defender,
            long gameTime,
            boolean administratorForced
    ) {
        completeBeforePeace(
                server,
                campaign,
                KingdomCampaignOutcome.CONQUEST,
                gameTime,
                defender.getName()
                        + " was conquered by "
                        + attacker.getName()
                        + "."
        );

        makePeaceIfActive(
                server,
                attacker,
                defender,
                gameTime,
                administratorForced
                        ? "Controlled Step 4C conquest completed by an administrator."
                        : "Step 4C conquest campaign completed."
        );

        // Marking the defender as conquered is what later keeps it out of new campaigns and out of
        // supporter lists.
        defender.setConqueredByKingdomId(attacker.getId());

        // Iterates over a snapshot because forceEnd can change the defender's conflict records.
        // The war with the attacker is skipped because peace was already made above.
        for (KingdomConflictRecord record : new ArrayList<>(defender.getConflictRecords())) {
            Kingdom opponent = KingdomManager.findKingdomById(
                    server,
                    record.getOpponentKingdomId()
            );

            if (opponent != null && !opponent.getId().equals(attacker.getId())) {
                KingdomConflictManager.forceEnd(
                        server,
                        defender,
                        opponent
                );
            }
        }

        KingdomDiplomacyManager.adjustRelation(
                server,
                attacker,
                defender,
                -50,
                gameTime,
                "Relations collapsed after conquest."
        );

        KingdomManager.markDirty(server);

        log(
                "{} conquered {} through campaign {}.",
                attacker.getName(),
                defender.getName(),
                campaign.getId()
        );

        return KingdomCampaignResult.success(campaign.getMessage());
    }

    /**
     * Cancels the active campaign between the two kingdoms. The kingdoms may be passed in either
     * order, because each one holds a record keyed by the other's id.
     */
    public static KingdomCampaignResult cancel(
            MinecraftServer server,
            Kingdom first,
            Kingdom second,
            long gameTime,
            String reason
    ) {
        if (first == null || second == null) {
            return KingdomCampaignResult.failure("Two valid kingdoms are required.");
        }

        KingdomCampaign campaign = first.findCampaignRecord(second.getId());

        if (campaign == null || !campaign.isActive()) {
            return KingdomCampaignResult.failure("No active campaign exists between those kingdoms.");
        }

        cancelInternal(
                server,
                campaign,
                gameTime,
                reason == null || reason.isBlank()
                        ? "Campaign cancelled by an administrator."
                        : reason
        );

        return KingdomCampaignResult.success("Cancelled campaign " + campaign.getId() + ".");
    }

    /**
     * Hook for peace made elsewhere. An active campaign between the pair is closed as a white
     * peace, and a null reason gets a default message.
     */
    public static void onPeaceMade(
            MinecraftServer server,
            Kingdom first,
            Kingdom second,
            long gameTime,
            String reason
    ) {
        if (server == null || first == null || second == null) {
            return;
        }

        KingdomCampaign campaign = first.findCampaignRecord(second.getId());

        if (campaign != null && campaign.isActive()) {
            completeWithoutWar(
                    server,
                    campaign,
                    KingdomCampaignOutcome.WHITE_PEACE,
                    gameTime,
                    reason == null ? "Campaign ended by peace." : reason
            );
        }
    }

    /**
     * Hook for a removed conflict record. Unlike peace, this cancels the campaign instead of
     * completing it.
     */
    public static void onConflictEnded(
            MinecraftServer server,
            Kingdom first,
            Kingdom second,
            long gameTime
    ) {
        if (server == null || first == null || second == null) {
            return;
        }

        KingdomCampaign campaign = first.findCampaignRecord(second.getId());

        if (campaign != null && campaign.isActive()) {
            cancelInternal(
                    server,
                    campaign,
                    gameTime,
                    "Campaign cancelled because its conflict record was removed."
            );
        }
    }

    /**
     * Starts with the kingdom's own repairCampaignState, then checks each campaign record against
     * its opponent. Records whose opponent is gone are dropped. A missing or differing mirror is
     * overwritten with this kingdom's copy, and active campaigns without a war are closed. Because
     * this side's copy wins, the order in which kingdoms are repaired decides which version
     * survives.
     */
    public static int repairKingdom(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return 0;
        }

        int repairs = kingdom.repairCampaignState();

        for (KingdomCampaign campaign : new ArrayList<>(kingdom.getCampaignRecords())) {
            UUID opponentId = campaign.opponentFor(kingdom.getId());

            Kingdom opponent = KingdomManager.findKingdomById(
                    server,
                    opponentId
            );

            // A removal that reports no change adds nothing to the repair count.
            if (opponent == null || opponentId == null) {
                if (kingdom.removeCampaignRecord(opponentId)) {
                    repairs++;
                }

                continue;
            }

            KingdomCampaign mirror = opponent.findCampaignRecord(kingdom.getId());

            if (mirror == null || !campaignsMatch(campaign, mirror)) {
                opponent.putCampaignRecord(campaign.copy());
                repairs++;
            }

            // The completion time comes from the overworld clock, because this method takes no
            // game time argument.
            if (campaign.isActive() && !kingdom.isAtWarWith(opponentId)) {
                completeWithoutWar(
                        server,
                        campaign,
                        KingdomCampaignOutcome.WHITE_PEACE,
                        server.overworld().getGameTime(),
                        "Campaign repaired because no active war remained."
                );

                repairs++;
            }
        }

        if (repairs > 0) {
            KingdomManager.markDirty(server);
        }

        return repairs;
    }

    /**
     * Reads the overworld game time once and reviews every registered kingdom with that same
     * timestamp.
     */
    public static int reviewAll(MinecraftServer server) {
        if (server == null) {
            return 0;
        }

        int changes = 0;
        long gameTime = server.overworld().getGameTime();

        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            changes += reviewKingdom(
                    server,
                    kingdom,
                    gameTime
            );
        }

        return changes;
    }

    private static KingdomCampaign findCampaign(Kingdom attacker, Kingdom defender) {
        if (attacker == null || defender == null) {
            return null;
        }

        return attacker.findCampaignRecord(defender.getId());
    }

    /**
     * Marks the campaign COMPLETED with next action 0, since no further steps will run, and
     * mirrors it. Once this has run the record is no longer active, so onPeaceMade, which acts
     * only on active campaigns, leaves it alone if peace is made afterwards.
     */
    private static void completeBeforePeace(
            MinecraftServer server,
            KingdomCampaign campaign,
            KingdomCampaignOutcome outcome,
            long gameTime,
            String message
    ) {
        campaign.transition(
                KingdomCampaignPhase.COMPLETED,
                outcome,
                0L,
                gameTime,
                message
        );

        synchronizeMirror(server, campaign);
    }

    /**
     * Same as completeBeforePeace, but also marks world data dirty, for callers that make no other
     * save-triggering change.
     */
    private static void completeWithoutWar(
            MinecraftServer server,
            KingdomCampaign campaign,
            KingdomCampaignOutcome outcome,
            long gameTime,
            String message
    ) {
        completeBeforePeace(
                server,
                campaign,
                outcome,
                gameTime,
                message
        );

        KingdomManager.markDirty(server);
    }

    private static void cancelInternal(
            MinecraftServer server,
            KingdomCampaign campaign,
            long gameTime,
            String message
    ) {
        campaign.transition(
                KingdomCampaignPhase.CANCELLED,
                KingdomCampaignOutcome.CANCELLED,
                0L,
                gameTime,
                message
        );

        synchronizeMirror(server, campaign);
        KingdomManager.markDirty(server);
    }

    /**
     * Makes peace only when the pair are still at war. A failed peace is logged as a warning and
     * the caller carries on.
     */
    private static void makePeaceIfActive(
            MinecraftServer server,
            Kingdom attacker,
            Kingdom defender,
            long gameTime,
            String reason
    ) {
        if (attacker.isAtWarWith(defender.getId())) {
            KingdomConflictResult result = KingdomConflictManager.makePeace(
                    server,
                    attacker,
                    defender,
                    gameTime,
                    reason
            );

            if (!result.isSuccess()) {
                ModMain.LOGGER.warn(
                        "[Civilization Expansion] Campaign peace resolution failed: {}",
                        result.getMessage()
                );
            }
        }
    }

    /**
     * Looks up both participants in the registry and writes a separate copy of the campaign to
     * each one that still exists, replacing whatever record each held for the other.
     */
    private static void synchronizeMirror(
            MinecraftServer server,
            KingdomCampaign campaign
    ) {
        if (server == null || campaign == null) {
            return;
        }

        Kingdom attacker = KingdomManager.findKingdomById(
                server,
                campaign.getAttackerKingdomId()
        );

        Kingdom defender = KingdomManager.findKingdomById(
                server,
                campaign.getDefenderKingdomId()
        );

        if (attacker != null) {
            attacker.putCampaignRecord(campaign.copy());
        }

        if (defender != null) {
            defender.putCampaignRecord(campaign.copy());
        }
    }

    /**
     * Decides whether a mirror needs rewriting. Supporters, messages and the war goal are not
     * compared, so mirrors that differ only in those fields are treated as matching.
     */
    private static boolean campaignsMatch(KingdomCampaign first, KingdomCampaign second) {
        return first != null
                && second != null
                && first.getId().equals(second.getId())
                && first.getPhase() == second.getPhase()
                && first.getOutcome() == second.getOutcome()
                && first.getAttackerStrength() == second.getAttackerStrength()
                && first.getDefenderStrength() == second.getDefenderStrength()
                && first.getAttackerCasualties() == second.getAttackerCasualties()
                && first.getDefenderCasualties() == second.getDefenderCasualties()
                && first.getSiegeProgress() == second.getSiegeProgress()
                && first.getNextActionGameTime() == second.getNextActionGameTime();
    }

    /**
     * Returns a new mutable set of kingdoms that back the principal, which callers may change
     * afterwards. A candidate must share the principal's dimension, be neither conquered nor one
     * of the two parties, and hold an active alliance with the principal, or a defensive pact when
     * defending. It must also have no alliance or pact with the opponent. When treaty support is
     * disabled, the set is empty.
     */
    private static Set<UUID> collectSupporters(
            MinecraftServer server,
            Kingdom principal,
            Kingdom opponent,
            boolean defensiveSide,
            long gameTime
    ) {
        Set<UUID> supporters = new HashSet<>();

        if (!KingdomCampaignConfig.ENABLE_TREATY_SUPPORT.get()) {
            return supporters;
        }

        for (Kingdom candidate : KingdomManager.getKingdoms(server)) {
            if (candidate == null
                    || candidate.isConquered()
                    || candidate.getId().equals(principal.getId())
                    || candidate.getId().equals(opponent.getId())
                    || !candidate.getDimension().equals(principal.getDimension())) {
                continue;
            }

            KingdomDiplomaticRelation relation = principal.findDiplomaticRelation(candidate.getId());

            if (relation == null) {
                continue;
            }

            // && binds tighter than ||, so this reads as an alliance, or a defensive pact on the
            // defending side only.
            boolean supports = relation.hasActiveTreaty(
                    KingdomTreatyType.ALLIANCE,
                    gameTime
            ) || defensiveSide && relation.hasActiveTreaty(
                    KingdomTreatyType.DEFENSIVE_PACT,
                    gameTime
            );

            if (!supports) {
                continue;
            }

            KingdomDiplomaticRelation opponentRelation = opponent.findDiplomaticRelation(candidate.getId());

            // Any alliance or defensive pact with the opponent disqualifies the candidate, so a
            // kingdom bound to both sides stays out of the campaign entirely.
            boolean tiedToOpponent = opponentRelation != null
                    && (
                    opponentRelation.hasActiveTreaty(
                            KingdomTreatyType.ALLIANCE,
                            gameTime
                    )
                            || opponentRelation.hasActiveTreaty(
                            KingdomTreatyType.DEFENSIVE_PACT,
                            gameTime
                    )
            );

            if (!tiedToOpponent) {
                supporters.add(candidate.getId());
            }
        }

        return supporters;
    }

    /**
     * Strength is readiness plus 4 per soldier, with the soldier bonus capped at 60 (reached at 15
     * soldiers). Each supporter still in the registry adds a third of its readiness, capped at 30.
     * The total is clamped to 0 to 500. For example, readiness 50 with 10 soldiers gives 90, and
     * one supporter with readiness 120 adds 30, for a total of 120.
     */
    private static int calculateCampaignStrength(
            MinecraftServer server,
            Kingdom kingdom,
            Set<UUID> supporters
    ) {
        int strength = KingdomConflictManager.calculateReadiness(kingdom)
                + Math.min(60, kingdom.getSoldierCount() * 4);

        if (supporters != null) {
            for (UUID supporterId : supporters) {
                Kingdom supporter = KingdomManager.findKingdomById(
                        server,
                        supporterId
                );

                if (supporter != null) {
                    strength += Math.min(
                            30,
                            KingdomConflictManager.calculateReadiness(supporter) / 3
                    );
                }
            }
        }

        return clamp(strength, 0, 500);
    }

    /**
     * Removes up to count soldiers from the kingdom. A count of zero or less, or the casualty
     * option being switched off, leaves the soldiers untouched while the campaign still records
     * the losses.
     */
    private static void applyCasualties(Kingdom kingdom, int count) {
        if (kingdom == null
                || count <= 0
                || !KingdomCampaignConfig.APPLY_SOLDIER_CASUALTIES.get()) {
            return;
        }

        // Works on a sorted snapshot so removal does not disturb the iteration, and so the same
        // soldiers, those with the lowest UUIDs, are removed on every run.
        List<UUID> soldiers = new ArrayList<>(kingdom.getSoldiers());
        soldiers.sort(UUID::compareTo);

        for (int index = 0;
             index < Math.min(count, soldiers.size());
             index++) {
            kingdom.removeSoldier(soldiers.get(index));
        }
    }

    /**
     * Info logging is gated by the LOG_CAMPAIGN_CHANGES option; the peace failure warning in
     * makePeaceIfActive is logged regardless.
     */
    private static void log(String message, Object... arguments) {
        if (KingdomCampaignConfig.LOG_CAMPAIGN_CHANGES.get()) {
            ModMain.LOGGER.info("[Civilization Expansion] " + message, arguments);
        }
    }

    /**
     * The minimum wins when it exceeds the maximum. clamp with bounds 0 to soldier count therefore
     * returns 0 for a kingdom with no soldiers.
     */
    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(
                minimum,
                Math.min(maximum, value)
        );
    }
}
