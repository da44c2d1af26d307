/*
 * Applies the conflict rules between pairs of kingdoms: declaring war, making peace, force-ending,
 * changing war score, periodic review, choosing automatic wars and repairing stored state. Each
 * relationship is stored twice, once on each kingdom and keyed by the other kingdom's id. On a
 * consistent pair, the war score on one side is the negation of the other and the initiator flags
 * differ. declareWar, makePeace, forceEnd and adjustWarScore change both copies together and call
 * KingdomManager.markDirty on success. reviewKingdom ages truces and wars over time, and
 * repairKingdom rebuilds a copy when the two sides disagree.
 */
package kingdom.conflict;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import kingdom.ModMain;
import kingdom.campaign.KingdomCampaignManager;
import kingdom.config.KingdomConflictConfig;
import kingdom.foreignrelations.KingdomDiplomacyManager;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.resources.KingdomResourceManager;

import net.minecraft.server.MinecraftServer;

/**
 * Central rules operator for conflict. UI handlers and events should call this
 * class instead of mutating conflict records directly.
 */
public final class KingdomConflictManager {
    /**
     * Only static methods are used, so no instance is ever created.
     */
    private KingdomConflictManager() {
    }

    /**
     * Checks run in a fixed order and return the first failure: missing arguments, self-war,
     * different dimensions, conquered kingdoms, a blocking treaty, then an existing record. Only
     * after all of them pass are new records written.
     */
    public static KingdomConflictResult declareWar(MinecraftServer server, Kingdom attacker, Kingdom defender,
                                                   KingdomWarGoal goal, long gameTime, String reason) {
        if (server == null || attacker == null || defender == null) {
            return KingdomConflictResult.failure("A valid server, attacker, and defender are required.");
        }
        if (attacker.getId().equals(defender.getId())) {
            return KingdomConflictResult.failure("A kingdom cannot declare war on itself.");
        }
        // Kingdoms in different dimensions cannot fight; tryAutomaticWar applies the same
        // dimension filter when it picks targets.
        if (!attacker.getDimension().equals(defender.getDimension())) {
            return KingdomConflictResult.failure("Step 4A only supports wars between kingdoms in the same dimension.");
        }
        if (attacker.isConquered()) {
            return KingdomConflictResult.failure(attacker.getName() + " is conquered and cannot declare war.");
        }
        if (defender.isConquered()) {
            return KingdomConflictResult.failure(defender.getName() + " is already conquered.");
        }

        // A non-null result names the blocking treaty, and that name is lowercased into the
        // failure message.
        String treatyBlocker = KingdomDiplomacyManager.getWarDeclarationBlocker(attacker, defender, gameTime);
        if (treatyBlocker != null) {
            return KingdomConflictResult.failure("War is blocked by an active " + treatyBlocker.toLowerCase()
                    + ". Revoke it first.");
        }

        // Only the attacker's copy is looked up. An existing record that is neither an active war
        // nor a running truce, such as an expired truce, is removed from both sides so the new
        // records can be written.
        KingdomConflictRecord existing = attacker.findConflictRecord(defender.getId());
        if (existing != null) {
            if (existing.isActiveWar()) {
                return KingdomConflictResult.failure("Those kingdoms are already at war.");
            }
            if (existing.isTruceActive(gameTime)) {
                // Example: a truce ending at 5000 checked at game time 4200 reports 800 ticks
                // left.
                long remaining = existing.getTruceUntilGameTime() - gameTime;
                return KingdomConflictResult.failure("A truce is still active for " + remaining + " tick(s).");
            }
            attacker.removeConflictRecord(defender.getId());
            defender.removeConflictRecord(attacker.getId());
        }

        // A null goal defaults to TERRITORY, and a blank or null reason is replaced by a sentence
        // built from the goal's display name.
        KingdomWarGoal resolvedGoal = goal == null ? KingdomWarGoal.TERRITORY : goal;
        String resolvedReason = reason == null || reason.isBlank()
                ? "War declared for " + resolvedGoal.getDisplayName().toLowerCase() + "."
                : reason;
        // The two records share goal, start time and reason. Only the initiator flag differs: it
        // is true on the attacker's copy and false on the defender's.
        KingdomConflictRecord attackerRecord = KingdomConflictRecord.activeWar(defender.getId(), resolvedGoal, true,
                gameTime, resolvedReason);
        KingdomConflictRecord defenderRecord = KingdomConflictRecord.activeWar(attacker.getId(), resolvedGoal, false,
                gameTime, resolvedReason);

        // If either kingdom refuses its record because of the record limit, both sides are cleared
        // so no one-sided war is left behind. Because of short-circuit evaluation, the defender's
        // put is skipped when the attacker's put fails.
        if (!attacker.putConflictRecord(attackerRecord) || !defender.putConflictRecord(defenderRecord)) {
            attacker.removeConflictRecord(defender.getId());
            defender.removeConflictRecord(attacker.getId());
            return KingdomConflictResult.failure("The conflict record limit prevented the declaration.");
        }
        // Both kingdoms receive the declaration time for their next conflict review.
        attacker.scheduleConflictReview(gameTime);
        defender.scheduleConflictReview(gameTime);
        KingdomDiplomacyManager.onWarDeclared(server, attacker, defender, gameTime);
        KingdomManager.markDirty(server);
        log("{} declared war on {} with goal {}.", attacker.getName(), defender.getName(), resolvedGoal.name());
        return KingdomConflictResult.success(attacker.getName() + " declared war on " + defender.getName()
                + " for " + resolvedGoal.getDisplayName().toLowerCase() + ".");
    }

    /**
     * Turns a shared active war into a truce on both copies. The call fails unless both copies
     * exist and both are active wars.
     */
    public static KingdomConflictResult makePeace(MinecraftServer server, Kingdom first, Kingdom second,
                                                  long gameTime, String reason) {
        if (server == null || first == null || second == null) {
            return KingdomConflictResult.failure("Two valid kingdoms are required.");
        }
        KingdomConflictRecord firstRecord = first.findConflictRecord(second.getId());
        KingdomConflictRecord secondRecord = second.findConflictRecord(first.getId());
        if (firstRecord == null || secondRecord == null || !firstRecord.isActiveWar() || !secondRecord.isActiveWar()) {
            return KingdomConflictResult.failure("Those kingdoms do not share an active war.");
        }

        // Example: at game time 1000, with a configured truce length of 24000 ticks, the truce
        // lasts until 25000.
        long truceUntil = gameTime + KingdomConflictConfig.DEFAULT_TRUCE_TICKS.get();
        String resolvedReason = reason == null || reason.isBlank()
                ? "Peace agreement and temporary truce."
                : reason;
        // War score, exhaustion and goal stay on both records; only status, truce end, update time
        // and reason change.
        firstRecord.beginTruce(truceUntil, gameTime, resolvedReason);
        secondRecord.beginTruce(truceUntil, gameTime, resolvedReason);
        first.scheduleConflictReview(gameTime);
        second.scheduleConflictReview(gameTime);
        // Diplomacy is notified before campaigns, and both are notified before the state is marked
        // dirty.
        KingdomDiplomacyManager.onPeaceMade(server, first, second, gameTime);
        KingdomCampaignManager.onPeaceMade(server, first, second, gameTime, resolvedReason);
        KingdomManager.markDirty(server);
        log("{} and {} made peace until game time {}.", first.getName(), second.getName(), truceUntil);
        return KingdomConflictResult.success(first.getName() + " and " + second.getName()
                + " made peace. Truce expires at game time " + truceUntil + ".");
    }

    /**
     * Deletes both copies whatever their status, so no truce follows. It succeeds when at least
     * one side had a record, which also clears a one-sided leftover.
     */
    public static KingdomConflictResult forceEnd(MinecraftServer server, Kingdom first, Kingdom second) {
        if (server == null || first == null || second == null) {
            return KingdomConflictResult.failure("Two valid kingdoms are required.");
        }
        boolean removedFirst = first.removeConflictRecord(second.getId());
        boolean removedSecond = second.removeConflictRecord(first.getId());
        if (!removedFirst && !removedSecond) {
            return KingdomConflictResult.failure("No conflict or truce record existed between those kingdoms.");
        }
        // No game time is passed in, so the overworld clock is used for the campaign notification.
        KingdomCampaignManager.onConflictEnded(server, first, second, server.overworld().getGameTime());
        KingdomManager.markDirty(server);
        log("Conflict records between {} and {} were force-ended.", first.getName(), second.getName());
        return KingdomConflictResult.success("Removed the conflict records between " + first.getName()
                + " and " + second.getName() + ".");
    }

    /**
     * The delta is applied from first's point of view: a positive delta raises first's score and
     * lowers second's by the same amount.
     */
    public static KingdomConflictResult adjustWarScore(MinecraftServer server, Kingdom first, Kingdom second,
                                                       int delta, long gameTime) {
        if (server == null || first == null || second == null) {
            return KingdomConflictResult.failure("Two valid kingdoms are required.");
        }
        KingdomConflictRecord firstRecord = first.findConflictRecord(second.getId());
        KingdomConflictRecord secondRecord = second.findConflictRecord(first.getId());
        if (firstRecord == null || secondRecord == null || !firstRecord.isActiveWar() || !secondRecord.isActiveWar()) {
            return KingdomConflictResult.failure("Those kingdoms do not share an active war.");
        }
        // Example: a score of 95 with a delta of 20 is clamped to 100, so second's copy becomes
        // -100.
        int newScore = clamp(firstRecord.getWarScore() + delta, -100, 100);
        firstRecord.setWarScore(newScore, gameTime);
        secondRecord.setWarScore(-newScore, gameTime);
        // The losing side gains exhaustion of one tenth of the delta, with a minimum of 1. A delta
        // of 20 gives 2, a delta of 5 gives 1, and a delta of 0 gives none.
        if (delta > 0) {
            secondRecord.addExhaustion(Math.max(1, Math.abs(delta) / 10), gameTime);
        } else if (delta < 0) {
            firstRecord.addExhaustion(Math.max(1, Math.abs(delta) / 10), gameTime);
        }
        KingdomManager.markDirty(server);
        return KingdomConflictResult.success(first.getName() + " war score against " + second.getName()
                + " is now " + newScore + ".");
    }

    /**
     * Returns the number of changes made during one review of this kingdom, including the recorded
     * review cycle, and marks the state dirty when that count is positive.
     */
    public static int reviewKingdom(MinecraftServer server, Kingdom kingdom, long gameTime) {
        if (server == null || kingdom == null) {
            return 0;
        }
        int changes = 0;
        // The loop walks a copy because records are removed from the kingdom during the loop.
        List<KingdomConflictRecord> records = new ArrayList<>(kingdom.getConflictRecords());
        for (KingdomConflictRecord record : records) {
            if (record == null) {
                continue;
            }
            Kingdom opponent = KingdomManager.findKingdomById(server, record.getOpponentKingdomId());
            // A record whose opponent no longer exists, or which points at the kingdom itself, is
            // dropped.
            if (opponent == null || opponent.getId().equals(kingdom.getId())) {
                if (kingdom.removeConflictRecord(record.getOpponentKingdomId())) {
                    changes++;
                }
                continue;
            }
            KingdomConflictRecord mirror = opponent.findConflictRecord(kingdom.getId());
            // A missing mirror is recreated from this side's record, then looked up again. It
            // stays null only if the opponent refused it.
            if (mirror == null) {
                if (opponent.putConflictRecord(mirroredCopy(record, kingdom.getId()))) {
                    changes++;
                }
                mirror = opponent.findConflictRecord(kingdom.getId());
            }
            // Truces are only checked for expiry. Once the truce is over, both copies are removed,
            // so the two kingdoms have no record at all.
            if (record.getStatus().isTruce()) {
                if (!record.isTruceActive(gameTime)) {
                    kingdom.removeConflictRecord(opponent.getId());
                    opponent.removeConflictRecord(kingdom.getId());
                    changes++;
                    log("The truce between {} and {} expired.", kingdom.getName(), opponent.getName());
                }
                continue;
            }
            // A config value of zero or less turns off exhaustion growth. The change is counted
            // only when the clamp at 100 actually let the value move.
            int exhaustionPerReview = KingdomConflictConfig.EXHAUSTION_PER_REVIEW.get();
            if (exhaustionPerReview > 0) {
                int before = record.getExhaustion();
                record.addExhaustion(exhaustionPerReview, gameTime);
                if (record.getExhaustion() != before) {
                    changes++;
                }
            }
            // This side's score is taken as authoritative, and the mirror is reset to its
            // negation.
            if (mirror != null && mirror.getWarScore() != -record.getWarScore()) {
                mirror.setWarScore(-record.getWarScore(), gameTime);
                changes++;
            }
            // If either side reaches 100 exhaustion, makePeace turns the war into a truce on both
            // copies.
            if (record.getExhaustion() >= 100
                    || mirror != null && mirror.getExhaustion() >= 100) {
                makePeace(server, kingdom, opponent, gameTime,
                        "Automatic white peace caused by maximum war exhaustion.");
                changes++;
            }
        }
        // The next review is set to the current time plus the configured interval.
        kingdom.recordConflictReviewCycle(gameTime + KingdomConflictConfig.CONFLICT_REVIEW_INTERVAL_TICKS.get());
        // The recorded review cycle itself counts as a change.
        if (++changes > 0) {
            KingdomManager.markDirty(server);
        }
        return changes;
    }

    /**
     * Every kingdom is reviewed against the overworld game time. Each non-null kingdom adds at
     * least 1 to the total, because its review cycle counts as a change.
     */
    public static int reviewAll(MinecraftServer server) {
        if (server == null) {
            return 0;
        }
        long gameTime = server.overworld().getGameTime();
        int changes = 0;
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            changes += reviewKingdom(server, kingdom, gameTime);
        }
        return changes;
    }

    /**
     * Checks, in order, the config switch, the attacker's eligibility, its active war count and
     * its own readiness. It then declares a TERRITORY war on the weakest target that qualifies.
     */
    public static KingdomConflictResult tryAutomaticWar(MinecraftServer server, Kingdom attacker, long gameTime) {
        if (!KingdomConflictConfig.ALLOW_AUTOMATIC_WAR_DECLARATIONS.get()) {
            return KingdomConflictResult.failure("Automatic war declarations are disabled.");
        }
        if (attacker == null || attacker.isConquered()) {
            return KingdomConflictResult.failure("The attacker is not eligible for automatic war.");
        }
        if (attacker.getActiveConflictCount() >= KingdomConflictConfig.MAX_ACTIVE_WARS_PER_KINGDOM.get()) {
            return KingdomConflictResult.failure("The kingdom already has the configured maximum active wars.");
        }
        int attackerReadiness = calculateReadiness(attacker);
        if (attackerReadiness < KingdomConflictConfig.MIN_READINESS_FOR_AUTOMATIC_WAR.get()) {
            return KingdomConflictResult.failure("The kingdom is not ready for automatic war.");
        }
        int requiredAdvantage = KingdomConflictConfig.MIN_READINESS_ADVANTAGE.get();
        // Candidates must share the attacker's dimension, must not be conquered and must have no
        // record of any kind with the attacker, so running truces exclude them. Example: with
        // attacker readiness 70 and a required advantage of 20, only candidates at 50 or below
        // qualify, and the lowest of them is chosen.
        Kingdom target = KingdomManager.getKingdoms(server).stream()
                .filter(candidate -> candidate != null)
                .filter(candidate -> !candidate.getId().equals(attacker.getId()))
                .filter(candidate -> !candidate.isConquered())
                .filter(candidate -> candidate.getDimension().equals(attacker.getDimension()))
                .filter(candidate -> attacker.findConflictRecord(candidate.getId()) == null)
                .filter(candidate -> attackerReadiness - calculateReadiness(candidate) >= requiredAdvantage)
                .min(Comparator.comparingInt(KingdomConflictManager::calculateReadiness))
                .orElse(null);
        if (target == null) {
            return KingdomConflictResult.failure("No eligible weaker target was found.");
        }
        return declareWar(server, attacker, target, KingdomWarGoal.TERRITORY, gameTime,
                "AI declaration based on military readiness advantage.");
    }

    /**
     * Military readiness from 0 to 100, built from soldiers, population, buildings,
     * level, defences and leadership, minus the exhaustion of active wars.
     */
    public static int calculateReadiness(Kingdom kingdom) {
        if (kingdom == null || kingdom.isConquered()) {
            return 0;
        }
        int score = 0;
        // Each term is capped: 5 soldiers reach 40, a population of 30 reaches 15, 5 buildings
        // reach 10, and tier 4 reaches 12. The flat bonuses add up to 27 more.
        score += Math.min(40, kingdom.getSoldierCount() * 8);
        score += Math.min(15, kingdom.getPopulation() / 2);
        score += Math.min(10, kingdom.getBuildingCount() * 2);
        score += Math.min(12, kingdom.getKingdomLevel().getTier() * 3);
        if (kingdom.hasWallsBuilt()) {
            score += 8;
        }
        if (kingdom.hasKeepBuilt()) {
            score += 8;
        }
        if (kingdom.hasRoadsBuilt()) {
            score += 3;
        }
        if (kingdom.hasGeneral()) {
            score += 4;
        }
        if (kingdom.hasAnyRuler()) {
            score += 4;
        }
        // Only active wars cost readiness, one point per 5 exhaustion, so 50 exhaustion costs 10.
        // Truces cost nothing.
        int exhaustionPenalty = 0;
        for (KingdomConflictRecord record : kingdom.getConflictRecords()) {
            if (record != null && record.isActiveWar()) {
                exhaustionPenalty += record.getExhaustion() / 5;
            }
        }
        // The resource modifier is added before the exhaustion penalty is subtracted and the
        // result is clamped to 0..100.
        score += KingdomResourceManager.getMilitaryReadinessModifier(kingdom);
        return clamp(score - exhaustionPenalty, 0, 100);
    }

    /**
     * Returns the number of repairs, starting with the kingdom's own repairConflictState count,
     * and marks the state dirty only when that number is positive.
     */
    public static int repairKingdom(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return 0;
        }
        int repairs = kingdom.repairConflictState();
        List<KingdomConflictRecord> records = new ArrayList<>(kingdom.getConflictRecords());
        for (KingdomConflictRecord record : records) {
            // Records pointing at a missing kingdom or at the kingdom itself are removed, as in
            // reviewKingdom.
            Kingdom opponent = KingdomManager.findKingdomById(server, record.getOpponentKingdomId());
            if (opponent == null || opponent.getId().equals(kingdom.getId())) {
                if (kingdom.removeConflictRecord(record.getOpponentKingdomId())) {
                    repairs++;
                }
                continue;
            }
            KingdomConflictRecord mirror = opponent.findConflictRecord(kingdom.getId());
            // A newly created mirror is already consistent, so no comparison is needed on this
            // pass.
            if (mirror == null) {
                if (opponent.putConflictRecord(mirroredCopy(record, kingdom.getId()))) {
                    repairs++;
                }
                continue;
            }
            // The kingdom with the lower UUID owns the canonical copy, so the same side wins no
            // matter which kingdom is being repaired.
            boolean kingdomIsCanonical = kingdom.getId().compareTo(opponent.getId()) < 0;
            KingdomConflictRecord canonical = kingdomIsCanonical ? record : mirror;
            KingdomConflictRecord other = kingdomIsCanonical ? mirror : record;
            if (!recordsAreMirrored(canonical, other)) {
                // The rebuilt copy keeps the other side's own exhaustion, because exhaustion is
                // tracked per side and is not compared.
                KingdomConflictRecord repaired = mirroredCopy(canonical,
                        kingdomIsCanonical ? kingdom.getId() : opponent.getId(), other.getExhaustion());
                if (kingdomIsCanonical) {
                    opponent.putConflictRecord(repaired);
                } else {
                    kingdom.putConflictRecord(repaired);
                }
                repairs++;
            }
        }
        if (repairs > 0) {
            KingdomManager.markDirty(server);
        }
        return repairs;
    }

    /**
     * True when status, goal and truce end match, the initiator flags differ and the scores are
     * negations of each other. Exhaustion, start time and reason are not compared.
     */
    private static boolean recordsAreMirrored(KingdomConflictRecord canonical, KingdomConflictRecord other) {
        if (canonical == null || other == null) {
            return false;
        }
        return canonical.getStatus() == other.getStatus()
                && canonical.getWarGoal() == other.getWarGoal()
                && canonical.isInitiator() != other.isInitiator()
                && canonical.getWarScore() == -other.getWarScore()
                && canonical.getTruceUntilGameTime() == other.getTruceUntilGameTime();
    }

    private static KingdomConflictRecord mirroredCopy(KingdomConflictRecord source, UUID opponentId) {
        return mirroredCopy(source, opponentId, source.getExhaustion());
    }

    /**
     * Builds the opponent's view of a record: the initiator flag is flipped and the score negated,
     * while goal, status, times and reason are copied.
     */
    private static KingdomConflictRecord mirroredCopy(KingdomConflictRecord source, UUID opponentId,
                                                      int exhaustion) {
        return new KingdomConflictRecord(opponentId, source.getStatus(), source.getWarGoal(), !source.isInitiator(),
                -source.getWarScore(), exhaustion, source.getStartedGameTime(), source.getTruceUntilGameTime(),
                source.getLastUpdatedGameTime(), source.getReason());
    }

    /**
     * Messages use logger-style {} placeholders and are written only when conflict logging is
     * enabled in the config.
     */
    private static void log(String message, Object... arguments) {
        if (KingdomConflictConfig.LOG_CONFLICT_CHANGES.get()) {
            ModMain.LOGGER.info("[Civilization Expansion] " + message, arguments);
        }
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
