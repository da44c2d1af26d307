/*
 * Checks a kingdom's AI and workforce state for internal consistency and reports problems as
 * counted errors and warnings with readable messages. audit compares several things: the stored
 * personality, priority and decision; the citizen role map against population, king, general and
 * soldiers; actual role counts against a freshly calculated workforce plan; the need snapshot
 * against configured reaction thresholds; and the three schedule times. auditAll runs audit on
 * each kingdom and folds the results into a Summary of totals and counts of due cycles. Neither
 * method changes the kingdom.
 */
package kingdom.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kingdom.citizen.KingdomCitizenRole;
import kingdom.citizen.KingdomJobManager;
import kingdom.citizen.KingdomWorkforcePlan;
import kingdom.config.KingdomAiConfig;
import kingdom.kingdom.Kingdom;
import kingdom.reaction.KingdomNeedSnapshot;
import kingdom.reaction.KingdomReactionType;

import net.minecraft.server.MinecraftServer;

public final class KingdomAiDiagnostics {
    private KingdomAiDiagnostics() {
    }

    public static Audit audit(MinecraftServer server, Kingdom kingdom) {
        List<String> messages = new ArrayList<>();
        int errors = 0;
        int warnings = 0;

        // With no server or kingdom, nothing can be inspected. The method returns one error, zero
        // population and role counts, all due flags false, and a snapshot built from null.
        if (server == null || kingdom == null) {
            messages.add("[ERROR] Server or kingdom is null.");
            return new Audit(errors + 1, warnings, 0, 0, false, false, false, KingdomNeedSnapshot.from(null), List.copyOf(messages));
        }

        // Read once so that the reaction check and the three due flags in the result all use the
        // same tick.
        long gameTime = server.overworld().getGameTime();

        if (kingdom.getAiPersonality() == null) {
            errors++;
            messages.add("[ERROR] AI personality is missing.");
        }
        if (kingdom.getAiPriority() == null) {
            errors++;
            messages.add("[ERROR] AI priority is missing.");
        }
        if (kingdom.getCurrentAiDecision() == null) {
            errors++;
            messages.add("[ERROR] Current AI decision is missing.");
        } else if (kingdom.getAiPriority() != null && kingdom.getCurrentAiDecision().priority() != kingdom.getAiPriority()) {
            errors++;
            messages.add("[ERROR] Current decision priority does not match the kingdom priority.");
        }

        Map<UUID, KingdomCitizenRole> assignments = kingdom.getCitizenRoles();
        // For example, a population of 10 with 9 role entries gives one warning.
        if (assignments.size() != kingdom.getPopulation()) {
            warnings++;
            messages.add("[WARNING] Assigned role count is " + assignments.size()
                    + " but population is " + kingdom.getPopulation() + ".");
        }

        // Adds one warning per unassigned villager, so the warning total can far exceed the number
        // of checks.
        for (UUID citizenId : kingdom.getVillagers()) {
            if (kingdom.getCitizenRole(citizenId) == KingdomCitizenRole.UNASSIGNED) {
                warnings++;
                messages.add("[WARNING] Citizen " + citizenId + " is unassigned.");
            }
        }

        // hasKing is tested first so the king's role is only looked up when a king is recorded.
        // The general check below works the same way.
        if (kingdom.hasKing() && kingdom.getCitizenRole(kingdom.getKingId()) != KingdomCitizenRole.RULER) {
            errors++;
            messages.add("[ERROR] The villager king is not assigned as RULER.");
        }

        if (kingdom.hasGeneral() && kingdom.getCitizenRole(kingdom.getGeneralId()) != KingdomCitizenRole.COMMANDER) {
            errors++;
            messages.add("[ERROR] The general is not assigned as COMMANDER.");
        }

        // Adds one error for each soldier whose role is not GUARD.
        for (UUID soldierId : kingdom.getSoldiers()) {
            if (kingdom.getCitizenRole(soldierId) != KingdomCitizenRole.GUARD) {
                errors++;
                messages.add("[ERROR] Soldier " + soldierId + " is not assigned as GUARD.");
            }
        }

        // The plan is recalculated from the kingdom's current state, not read from storage. Its
        // role total must equal the population exactly.
        KingdomWorkforcePlan plan = KingdomWorkforcePlan.calculate(kingdom);
        if (plan.totalDesiredCitizens() != kingdom.getPopulation()) {
            errors++;
            messages.add("[ERROR] Workforce plan contains " + plan.totalDesiredCitizens()
                    + " roles for a population of " + kingdom.getPopulation() + ".");
        }

        Map<KingdomCitizenRole, Integer> actual = KingdomJobManager.countRoles(kingdom);
        int mismatchedRoles = 0;
        // UNASSIGNED is skipped because the comparison is against planned roles. If three roles
        // differ from the plan, the result is one warning whose message reports 3.
        for (KingdomCitizenRole role : KingdomCitizenRole.values()) {
            if (role == KingdomCitizenRole.UNASSIGNED) {
                continue;
            }
            if (actual.getOrDefault(role, 0) != plan.desiredCount(role)) {
                mismatchedRoles++;
            }
        }
        if (mismatchedRoles > 0) {
            warnings++;
            messages.add("[WARNING] " + mismatchedRoles + " role category or categories differ from the current workforce plan.");
        }

        KingdomNeedSnapshot snapshot = KingdomNeedSnapshot.from(kingdom);
        // A threshold counts as active on any one condition: the kingdom is conquered, has no
        // ruler, or crosses any configured pressure or morale limit. Morale triggers when it is
        // strictly below its limit; each pressure triggers at or above its limit.
        boolean reactionThresholdActive = snapshot.conquered()
                || !snapshot.hasRuler()
                || snapshot.foodPressure() >= KingdomAiConfig.FOOD_SHORTAGE_THRESHOLD.get()
                || snapshot.defensePressure() >= KingdomAiConfig.DEFENSE_EMERGENCY_THRESHOLD.get()
                || snapshot.moraleScore() < KingdomAiConfig.LOW_MORALE_THRESHOLD.get()
                || snapshot.economyPressure() >= KingdomAiConfig.ECONOMIC_STRESS_THRESHOLD.get()
                || snapshot.infrastructurePressure() >= KingdomAiConfig.INFRASTRUCTURE_GAP_THRESHOLD.get();

        // Warns only when a threshold is active, the current reaction is still STABLE and the
        // reaction cycle is already due.
        if (reactionThresholdActive
                && kingdom.getCurrentReaction().type() == KingdomReactionType.STABLE
                && kingdom.isReactionDue(gameTime)) {
            warnings++;
            messages.add("[WARNING] A reaction threshold is active and the reaction cycle is due.");
        }

        // Each negative schedule time counts as a separate error, so all three can add up.
        if (kingdom.getNextAiDecisionGameTime() < 0L) {
            errors++;
            messages.add("[ERROR] Next AI decision time is negative.");
        }
        if (kingdom.getNextCitizenAssignmentGameTime() < 0L) {
            errors++;
            messages.add("[ERROR] Next citizen assignment time is negative.");
        }
        if (kingdom.getNextReactionGameTime() < 0L) {
            errors++;
            messages.add("[ERROR] Next reaction time is negative.");
        }

        // assignedRoles is the size of the role map, so entries holding UNASSIGNED are included.
        // List.copyOf gives callers an unmodifiable message list.
        return new Audit(
                errors,
                warnings,
                kingdom.getPopulation(),
                assignments.size(),
                kingdom.isAiDecisionDue(gameTime),
                kingdom.isCitizenAssignmentDue(gameTime),
                kingdom.isReactionDue(gameTime),
                snapshot,
                List.copyOf(messages)
        );
    }

    /**
     * A kingdom is counted as clean only with zero errors and zero warnings, the same test as
     * Audit.isClean. An empty iterable yields all zeros, which makes the summary clean. A null
     * server gives every kingdom one error.
     */
    public static Summary auditAll(MinecraftServer server, Iterable<Kingdom> kingdoms) {
        int kingdomCount = 0;
        int cleanKingdoms = 0;
        int errors = 0;
        int warnings = 0;
        int aiDue = 0;
        int citizenDue = 0;
        int reactionDue = 0;

        for (Kingdom kingdom : kingdoms) {
            kingdomCount++;
            Audit audit = audit(server, kingdom);
            errors += audit.errors();
            warnings += audit.warnings();
            if (audit.errors() == 0 && audit.warnings() == 0) {
                cleanKingdoms++;
            }
            if (audit.aiDue()) {
                aiDue++;
            }
            if (audit.citizenDue()) {
                citizenDue++;
            }
            if (audit.reactionDue()) {
                reactionDue++;
            }
        }

        return new Summary(kingdomCount, cleanKingdoms, errors, warnings, aiDue, citizenDue, reactionDue);
    }

    /**
     * Result of one kingdom's audit. The due flags and snapshot describe the kingdom at the game
     * time read during the audit.
     */
    public record Audit(
            int errors,
            int warnings,
            int population,
            int assignedRoles,
            boolean aiDue,
            boolean citizenDue,
            boolean reactionDue,
            KingdomNeedSnapshot snapshot,
            List<String> messages
    ) {
        public boolean isClean() {
            return errors == 0 && warnings == 0;
        }
    }

    /**
     * Totals across every audited kingdom. The due fields count kingdoms, not errors.
     */
    public record Summary(
            int kingdoms,
            int cleanKingdoms,
            int errors,
            int warnings,
            int aiDue,
            int citizenDue,
            int reactionDue
    ) {
        public boolean isClean() {
            return errors == 0 && warnings == 0;
        }
    }
}
