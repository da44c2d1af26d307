/*
 * Audits the saved state of loaded kingdoms and collects every problem it finds as an error or a
 * warning in a KingdomValidationResult. validateAll walks all kingdoms from KingdomManager and
 * shares one UUID set and one name set across them, so duplicates between kingdoms can be caught;
 * validateKingdom runs the same sixteen checks on one kingdom with fresh sets. Each check reads
 * one area of a kingdom (identity, leadership, citizens, construction, roads, conflicts,
 * diplomacy, campaigns, resources, trade, finances) and adds messages that start with the
 * kingdom's label. The checks for conquest, conflicts, diplomacy, campaigns and trade use the
 * server to look up the other kingdom by UUID and compare its mirrored record with this kingdom's
 * record.
 */
package kingdom.debug;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kingdom.campaign.KingdomCampaign;
import kingdom.citizen.KingdomCitizenRole;
import kingdom.citizen.KingdomWorkforcePlan;
import kingdom.conflict.KingdomConflictRecord;
import kingdom.conflict.KingdomConflictStatus;
import kingdom.construction.KingdomConstructionProject;
import kingdom.construction.KingdomConstructionStatus;
import kingdom.construction.KingdomStructureBlueprint;
import kingdom.construction.KingdomStructureLibrary;
import kingdom.finance.KingdomEconomicCrisis;
import kingdom.foreignrelations.KingdomDiplomaticProposal;
import kingdom.foreignrelations.KingdomDiplomaticRelation;
import kingdom.foreignrelations.KingdomTreatyType;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.reaction.KingdomReaction;
import kingdom.resources.KingdomResourceManager;
import kingdom.resources.KingdomResourceType;
import kingdom.road.KingdomRoadRoute;
import kingdom.road.KingdomRoadStatus;
import kingdom.trade.KingdomTradeManager;
import kingdom.trade.KingdomTradeRoute;
import kingdom.trade.KingdomTradeRouteStatus;
import kingdom.world.KingdomBuildingType;

import net.minecraft.server.MinecraftServer;

/**
 * Explicit integrity audit for persisted Kingdom state.
 *
 * <p>It can inspect every loaded kingdom without mutating saved data.</p>
 */
public final class KingdomDataValidator {
    /**
     * Private constructor: the class offers only static methods and is never instantiated.
     */
    private KingdomDataValidator() {
    }

    /**
     * Runs every check on every kingdom KingdomManager returns for this server and gathers all
     * messages in one result. Messages come out in kingdom order, and within a kingdom in the
     * order the checks are called. A mismatch between two kingdoms is usually reported twice, once
     * from each side, because both kingdoms run the cross-kingdom checks.
     */
    public static KingdomValidationResult validateAll(MinecraftServer server) {
        KingdomValidationResult result = new KingdomValidationResult();
        // These sets live for the whole loop. The first kingdom to use a UUID or name claims it,
        // and any later kingdom with the same value is flagged as a duplicate.
        Set<UUID> ids = new HashSet<>();
        Set<String> names = new HashSet<>();

        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            // The counter goes up before the null test, so null entries still count as checked
            // kingdoms.
            result.incrementCheckedKingdoms();
            if (kingdom == null) {
                result.error("A null kingdom entry exists in saved data.");
                // A null entry gets this single error and no further checks, because every check
                // below calls methods on the kingdom.
                continue;
            }
            // Identity must receive the shared sets so its duplicate detection spans all kingdoms,
            // not just this one.
            validateIdentity(kingdom, ids, names, result);
            validateLeadership(kingdom, result);
            validateMilitary(kingdom, result);
            validateBuildings(kingdom, result);
            // From here on, the checks that take the server look up other kingdoms by UUID for
            // mirror comparisons.
            validateConquest(server, kingdom, result);
            validateAiState(kingdom, result);
            validateCitizenRoles(kingdom, result);
            validateReactionState(kingdom, result);
            validateConstructionState(kingdom, result);
            validateRoadState(kingdom, result);
            validateConflictState(server, kingdom, result);
            validateDiplomaticState(server, kingdom, result);
            validateCampaignState(server, kingdom, result);
            validateResourceState(kingdom, result);
            validateTradeState(server, kingdom, result);
            validateFiscalState(kingdom, result);
        }

        return result;
    }

    /**
     * Validates a single kingdom. Cross-kingdom mirror checks still run through the server, but
     * duplicate UUIDs and names against other kingdoms cannot be detected. A null kingdom yields a
     * result with one checked kingdom and one error.
     */
    public static KingdomValidationResult validateKingdom(
        MinecraftServer server,
        Kingdom kingdom
    ) {
        KingdomValidationResult result = new KingdomValidationResult();
        result.incrementCheckedKingdoms();
        if (kingdom == null) {
            result.error("The supplied kingdom is null.");
            return result;
        }
        // Fresh empty sets mean the duplicate UUID and duplicate name errors can never fire on
        // this path; only missing values are reported.
        validateIdentity(kingdom, new HashSet<>(), new HashSet<>(), result);
        validateLeadership(kingdom, result);
        validateMilitary(kingdom, result);
        validateBuildings(kingdom, result);
        validateConquest(server, kingdom, result);
        validateAiState(kingdom, result);
        validateCitizenRoles(kingdom, result);
        validateReactionState(kingdom, result);
        validateConstructionState(kingdom, result);
        validateRoadState(kingdom, result);
        validateConflictState(server, kingdom, result);
        validateDiplomaticState(server, kingdom, result);
        validateCampaignState(server, kingdom, result);
        validateResourceState(kingdom, result);
        validateTradeState(server, kingdom, result);
        validateFiscalState(kingdom, result);
        return result;
    }

    /**
     * Checks that the kingdom has a UUID, a non-blank name, a center, a dimension and a level. It
     * records the UUID and a normalised name in the caller's sets to find duplicates. A null UUID
     * is never added to the set, so two kingdoms without UUIDs each get "has no UUID" rather than
     * a duplicate error. Blank names are likewise kept out of the name set.
     */
    private static void validateIdentity(
        Kingdom kingdom,
        Set<UUID> ids,
        Set<String> names,
        KingdomValidationResult result
    ) {
        // The label is computed once and prefixes every message, so all messages for one kingdom
        // name it the same way.
        String name = label(kingdom);
        if (kingdom.getId() == null) {
            result.error(name + " has no UUID.");
        } else if (!ids.add(kingdom.getId())) {
            result.error(name + " has a duplicate UUID: " + kingdom.getId());
        }

        if (kingdom.getName() == null || kingdom.getName().isBlank()) {
            result.error(name + " has an empty name.");
        } else if (!names.add(kingdom.getName().trim().toLowerCase(Locale.ROOT))) {
            result.error(name + " has a duplicate name.");
        }

        if (kingdom.getCenter() == null) {
            result.error(name + " has no center position.");
        }
        if (kingdom.getDimension() == null) {
            result.error(name + " has no dimension.");
        }
        if (kingdom.getKingdomLevel() == null) {
            result.error(name + " has no kingdom level.");
        }
    }

    /**
     * Enforces leadership rules. A player ruler and a villager king exclude each other, and the
     * king and general must be different villagers; breaking either rule is an error. A king or
     * general who is not a registered villager is only a warning.
     */
    private static void validateLeadership(
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        if (kingdom.hasPlayerRuler() && kingdom.hasKing()) {
            result.error(name + " has both a player ruler and villager king.");
        }
        // The king UUID must be non-null before equals is called on it; a null general id simply
        // compares unequal.
        if (kingdom.hasKing()
            && kingdom.getKingId() != null
            && kingdom.getKingId().equals(kingdom.getGeneralId())) {
            result.error(name + " uses the same villager as king and general.");
        }
        if (kingdom.hasKing() && !kingdom.hasVillager(kingdom.getKingId())) {
            result.warning(name + " king is not registered as a kingdom villager.");
        }
        if (kingdom.hasGeneral() && !kingdom.hasVillager(kingdom.getGeneralId())) {
            result.warning(name + " general is not registered as a kingdom villager.");
        }
    }

    /**
     * Each UUID in the soldier list must belong to a member villager and must not be the king or
     * the general. Its kill count must not be negative. One soldier can collect several errors,
     * one per broken rule.
     */
    private static void validateMilitary(
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        for (UUID soldier : kingdom.getSoldiers()) {
            if (!kingdom.hasVillager(soldier)) {
                result.error(
                    name + " contains orphan soldier " + soldier + "."
                );
            }
            if (kingdom.isKing(soldier)) {
                result.error(name + " king is also registered as a soldier.");
            }
            if (kingdom.isGeneral(soldier)) {
                result.error(
                    name + " general is also registered as a soldier."
                );
            }
            if (kingdom.getSoldierKills(soldier) < 0) {
                result.error(
                    name + " soldier " + soldier + " has negative kills."
                );
            }
        }
    }

    /**
     * A keep flagged as built without a keep position is a warning. Any building type listed as
     * built without a saved position is an error.
     */
    private static void validateBuildings(
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        if (kingdom.hasKeepBuilt() && kingdom.getKeepPosition() == null) {
            result.warning(name + " says its keep is built but has no keep position.");
        }
        for (KingdomBuildingType type : kingdom.getBuildings()) {
            if (kingdom.getBuildingPosition(type) == null) {
                result.error(
                    name + " has building " + type.name()
                        + " without a saved position."
                );
            }
        }
    }

    /**
     * Runs only for conquered kingdoms, which must name an existing conqueror other than
     * themselves. The three conditions form an else-if chain, so at most one conquest error is
     * reported per kingdom.
     */
    private static void validateConquest(
        MinecraftServer server,
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        if (!kingdom.isConquered()) {
            return;
        }
        String name = label(kingdom);
        UUID conqueror = kingdom.getConqueredByKingdomId();
        // Testing for null first keeps the equals call and the lookup from running on a missing
        // UUID.
        if (conqueror == null) {
            result.error(name + " is conquered but has no conqueror UUID.");
        } else if (conqueror.equals(kingdom.getId())) {
            result.error(name + " is incorrectly marked as conquered by itself.");
        } else if (KingdomManager.findKingdomById(server, conqueror) == null) {
            result.error(
                name + " references a missing conqueror kingdom: " + conqueror
            );
        }
    }

    /**
     * Requires a personality, a priority and a current decision. The decision's priority must
     * equal the saved priority, a check that is skipped when either value is missing. The next
     * decision time must not be negative, and the history must fit the limits below.
     */
    private static void validateAiState(
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        if (kingdom.getAiPersonality() == null) {
            result.error(name + " has no AI personality.");
        }
        if (kingdom.getAiPriority() == null) {
            result.error(name + " has no AI priority.");
        }
        // The else-if means a missing decision is reported once and its priority is never read.
        if (kingdom.getCurrentAiDecision() == null) {
            result.error(name + " has no current AI decision.");
        } else if (
            kingdom.getAiPriority() != null
                && kingdom.getCurrentAiDecision().priority() != kingdom.getAiPriority()
        ) {
            result.error(
                name + " current AI decision does not match its saved priority."
            );
        }
        if (kingdom.getNextAiDecisionGameTime() < 0L) {
            result.error(name + " has a negative next AI decision time.");
        }
        // The decision count is compared with the number of saved history entries. For example, a
        // count of 12 with 8 history entries passes, while a count of 5 with 6 entries triggers
        // this warning.
        if (kingdom.getAiDecisionCount() < kingdom.getAiDecisionHistory().size()) {
            result.warning(
                name + " has an AI decision count smaller than its saved history."
            );
        }
        // More than 8 saved history entries is treated as an error, not a warning.
        if (kingdom.getAiDecisionHistory().size() > 8) {
            result.error(name + " has too many AI history entries.");
        }
    }

    /**
     * Checks how citizen roles line up with membership. Every stored role must belong to a member
     * and be a real role. The king must be RULER, the general COMMANDER and each soldier GUARD.
     * The number of roles and the workforce plan total are compared with the population, and the
     * assignment timer and counter must not be negative.
     */
    private static void validateCitizenRoles(
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        // The first pass walks the stored role map, so it can find entries for villagers who are
        // no longer members.
        for (Map.Entry<UUID, KingdomCitizenRole> entry
            : kingdom.getCitizenRoles().entrySet()) {
            if (!kingdom.hasVillager(entry.getKey())) {
                result.error(
                    name + " has a citizen role for a non-member: "
                        + entry.getKey()
                );
            }
            // A stored null or UNASSIGNED value is an error here, even though the villager loop
            // below treats UNASSIGNED as only a warning.
            if (
                entry.getValue() == null
                    || entry.getValue() == KingdomCitizenRole.UNASSIGNED
            ) {
                result.error(
                    name + " has an invalid citizen role for "
                        + entry.getKey()
                );
            }
        }
        // The second pass walks the member list and asks for each villager's resolved role,
        // warning about members whose role comes back UNASSIGNED.
        for (UUID villager : kingdom.getVillagers()) {
            if (kingdom.getCitizenRole(villager)
                == KingdomCitizenRole.UNASSIGNED) {
                result.warning(
                    name + " has an unassigned citizen: " + villager
                );
            }
        }
        // Checked only when a villager king exists, so kingdoms led by a player ruler skip this
        // rule.
        if (
            kingdom.hasKing()
                && kingdom.getCitizenRole(kingdom.getKingId())
                != KingdomCitizenRole.RULER
        ) {
            result.error(name + " king does not have the RULER role.");
        }
        if (
            kingdom.hasGeneral()
                && kingdom.getCitizenRole(kingdom.getGeneralId())
                != KingdomCitizenRole.COMMANDER
        ) {
            result.error(name + " general does not have the COMMANDER role.");
        }
        // Every soldier must resolve to GUARD; any other resolved role is an error for that
        // soldier.
        for (UUID soldier : kingdom.getSoldiers()) {
            if (kingdom.getCitizenRole(soldier)
                != KingdomCitizenRole.GUARD) {
                result.error(
                    name + " soldier " + soldier
                        + " does not have the GUARD role."
                );
            }
        }
        // A size mismatch is only a warning. For example, a population of 10 with 8 stored roles
        // gives "has 8 assigned citizen role(s) for a population of 10."
        if (kingdom.getCitizenRoles().size() != kingdom.getPopulation()) {
            result.warning(
                name + " has " + kingdom.getCitizenRoles().size()
                    + " assigned citizen role(s) for a population of "
                    + kingdom.getPopulation() + "."
            );
        }
        // The workforce plan is calculated from the kingdom as it stands now. If its desired
        // citizen total differs from the population, that is an error, unlike the role-count
        // mismatch above.
        KingdomWorkforcePlan plan = KingdomWorkforcePlan.calculate(kingdom);
        if (plan.totalDesiredCitizens() != kingdom.getPopulation()) {
            result.error(name + " workforce plan total does not match its population.");
        }
        if (kingdom.getNextCitizenAssignmentGameTime() < 0L) {
            result.error(name + " has a negative citizen assignment time.");
        }
        if (kingdom.getCitizenAssignmentCount() < 0) {
            result.error(
                name + " has a negative citizen assignment count."
            );
        }
    }

    /**
     * Checks the current reaction, its timer and counter, the history limits and six pressure or
     * score values that must each lie between 0 and 100.
     */
    private static void validateReactionState(
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        KingdomReaction reaction = kingdom.getCurrentReaction();
        if (reaction == null) {
            result.error(name + " has no current reaction.");
            // Without a reaction the method stops after one error, which also skips the timer,
            // counter and history checks below.
            return;
        }
        if (kingdom.getNextReactionGameTime() < 0L) {
            result.error(name + " has a negative next reaction time.");
        }
        if (kingdom.getReactionCount() < 0) {
            result.error(name + " has a negative reaction count.");
        }
        // Same rule as the AI history: a count of 3 with 4 saved entries warns, and a count of 4
        // with 4 entries passes.
        if (kingdom.getReactionCount() < kingdom.getReactionHistory().size()) {
            result.warning(
                name + " has a reaction count smaller than its saved history."
            );
        }
        if (kingdom.getReactionHistory().size() > 8) {
            result.error(name + " has too many reaction history entries.");
        }

        // Each call below reports its own out-of-range value, so a reaction with several bad
        // scores gets several errors.
        validateScore(result, name, "reaction severity", reaction.severity());
        validateScore(result, name, "food pressure", reaction.foodPressure());
        validateScore(
            result,
            name,
            "defense pressure",
            reaction.defensePressure()
        );
        validateScore(
            result,
            name,
            "infrastructure pressure",
            reaction.infrastructurePressure()
        );
        validateScore(
            result,
            name,
            "economic pressure",
            reaction.economyPressure()
        );
        validateScore(result, name, "morale score", reaction.moraleScore());
    }

    /**
     * Checks the saved construction projects. There may be at most 32, with unique UUIDs, non-null
     * type, target and status, and progress and priority between 0 and 100. Counters must not be
     * negative and must stay within the placement index, which must not pass the blueprint's block
     * count. At most one project may be ACTIVE.
     */
    private static void validateConstructionState(
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        // The UUID set is local to this kingdom, so the same project UUID in two different
        // kingdoms is not flagged.
        Set<UUID> projectIds = new HashSet<>();
        int activeProjects = 0;
        // The size limit is checked once before the loop, and every project is still inspected
        // when the limit is exceeded.
        if (kingdom.getConstructionProjects().size() > 32) {
            result.error(name + " has too many saved construction projects.");
        }
        for (KingdomConstructionProject project
            : kingdom.getConstructionProjects()) {
            if (project == null) {
                result.error(name + " has a null construction project.");
                // Skipping a null entry keeps the getters below from being called on it; the null
                // is also left out of the active count.
                continue;
            }
            // Set.add returns false on a repeat, so the second project with a given UUID is
            // flagged. Because HashSet accepts one null, a second project with a null UUID is also
            // reported as a duplicate.
            if (!projectIds.add(project.getId())) {
                result.error(
                    name + " has duplicate construction project UUID "
                        + project.getId() + "."
                );
            }
            if (project.getType() == null) {
                result.error(name + " has a construction project without a type.");
            }
            if (project.getTarget() == null) {
                result.error(
                    name + " has a construction project without a target."
                );
            }
            if (project.getStatus() == null) {
                result.error(
                    name + " has a construction project without a status."
                );
            } else if (project.getStatus() == KingdomConstructionStatus.ACTIVE) {
                // Only projects whose status is exactly ACTIVE are counted toward the
                // one-active-project rule after the loop.
                activeProjects++;
            }
            if (project.getProgress() < 0 || project.getProgress() > 100) {
                result.error(
                    name + " has a construction project with invalid progress "
                        + project.getProgress() + "."
                );
            }
            if (project.getPriority() < 0 || project.getPriority() > 100) {
                result.error(
                    name + " has a construction project with invalid priority "
                        + project.getPriority() + "."
                );
            }
            // Completion below 100% is only a warning. The progress range check above catches
            // values outside 0 to 100 separately.
            if (
                project.getStatus() == KingdomConstructionStatus.COMPLETED
                    && project.getProgress() != 100
            ) {
                result.warning(
                    name + " has a completed construction project below 100% progress."
                );
            }
            if (project.getNextPlacementIndex() < 0) {
                result.error(
                    name + " has a negative construction placement index."
                );
            }
            if (
                project.getPlacedBlockCount() < 0
                    || project.getSkippedBlockCount() < 0
                    || project.getBlockedAttemptCount() < 0
            ) {
                result.error(
                    name + " has negative active-construction counters."
                );
            }
            // Placed and skipped blocks together may not exceed the index of the next block to
            // process. For example, with the index at 50, 40 placed plus 12 skipped gives 52,
            // which is an error, while 40 plus 10 passes.
            if (
                project.getPlacedBlockCount()
                    + project.getSkippedBlockCount()
                    > project.getNextPlacementIndex()
            ) {
                result.error(
                    name + " has construction counters beyond its processed index."
                );
            }
            if (project.getNextConstructionWorkGameTime() < 0L) {
                result.error(
                    name + " has a negative construction work time."
                );
            }
            // The blueprint is looked up by project type. When the library returns null, the bound
            // check is skipped rather than reported.
            KingdomStructureBlueprint blueprint =
                KingdomStructureLibrary.get(project.getType());
            // Only an index strictly greater than the block count is an error. With a 120-block
            // blueprint, an index of 120 means every block was processed and passes, while 121
            // fails.
            if (blueprint != null
                && project.getNextPlacementIndex()
                    > blueprint.getBlockCount()) {
                result.error(
                    name + " has a construction placement index beyond blueprint "
                        + blueprint.getId() + "."
                );
            }
        }
        // The count is put into the message, so three ACTIVE projects read "has 3 active
        // construction projects."
        if (activeProjects > 1) {
            result.error(
                name + " has " + activeProjects + " active construction projects."
            );
        }
        if (kingdom.getNextConstructionPlanningGameTime() < 0L) {
            result.error(name + " has a negative construction planning time.");
        }
        if (kingdom.getConstructionPlanningCount() < 0) {
            result.error(
                name + " has a negative construction planning count."
            );
        }
    }

    /**
     * Checks the saved road routes. There may be at most 24, with unique UUIDs, both endpoints
     * present and a non-empty path within KingdomRoadRoute.MAX_SAVED_POINTS. Segment progress must
     * stay within the total, and at most one route may be BUILDING. The road timer and counter
     * must not be negative.
     */
    private static void validateRoadState(
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        Set<UUID> routeIds = new HashSet<>();
        int activeRoutes = 0;
        if (kingdom.getRoadRoutes().size() > 24) {
            result.error(name + " has too many saved road routes.");
        }
        for (KingdomRoadRoute route : kingdom.getRoadRoutes()) {
            if (route == null) {
                result.error(name + " has a null road route.");
                continue;
            }
            if (!routeIds.add(route.getId())) {
                result.error(
                    name + " has duplicate road route UUID "
                        + route.getId() + "."
                );
            }
            if (route.getStart() == null || route.getEnd() == null) {
                result.error(name + " has a road route without valid endpoints.");
            }
            // An empty path and an over-long path are checked separately, so one route can fail
            // one of them without affecting the other.
            if (route.getPath().isEmpty()) {
                result.error(name + " has a road route without path points.");
            }
            if (route.getPath().size() > KingdomRoadRoute.MAX_SAVED_POINTS) {
                result.error(
                    name + " has a road route exceeding the saved point limit."
                );
            }
            // Valid progress runs from 0 through the total segment count inclusive; an index equal
            // to the total means every segment has been laid.
            if (
                route.getNextSegmentIndex() < 0
                    || route.getNextSegmentIndex()
                    > route.getTotalSegmentCount()
            ) {
                result.error(
                    name + " has a road route with invalid segment progress."
                );
            }
            // BUILDING is the status counted as active for the one-route-at-a-time rule below.
            if (route.getStatus() == KingdomRoadStatus.BUILDING) {
                activeRoutes++;
            }
            // A COMPLETED route whose index has not reached the total is only a warning. For
            // example, a route at 7 of 10 segments that is marked completed warns.
            if (route.getStatus() == KingdomRoadStatus.COMPLETED
                && route.getNextSegmentIndex()
                != route.getTotalSegmentCount()) {
                result.warning(
                    name + " has a completed road route with unfinished segments."
                );
            }
        }
        if (activeRoutes > 1) {
            result.error(name + " has " + activeRoutes + " active road routes.");
        }
        if (kingdom.getNextRoadWorkGameTime() < 0L) {
            result.error(name + " has a negative next road-work time.");
        }
        if (kingdom.getRoadPlanningCount() < 0) {
            result.error(name + " has a negative road-planning count.");
        }
    }

    /**
     * Checks the kingdom's conflict records and then compares each one with the record the
     * opponent holds about this kingdom. Local rules: at most 32 records, one per opponent, none
     * against itself, a status and a war goal, war score between -100 and 100, exhaustion between
     * 0 and 100, timestamps not negative, and no truce expiry during ACTIVE_WAR. Mirror rules:
     * same status and war goal, opposite initiator flags, negated war scores and matching truce
     * expiry during TRUCE.
     */
    private static void validateConflictState(
        MinecraftServer server,
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        if (kingdom.getConflictRecords().size() > 32) {
            result.error(name + " has too many saved conflict records.");
        }
        Set<UUID> opponentIds = new HashSet<>();
        for (KingdomConflictRecord conflict : kingdom.getConflictRecords()) {
            if (conflict == null) {
                result.error(name + " has a null conflict record.");
                continue;
            }
            UUID opponentId = conflict.getOpponentKingdomId();
            if (opponentId == null) {
                result.error(
                    name + " has a conflict record without an opponent UUID."
                );
                // Without an opponent UUID there is nothing to compare or look up, so the rest of
                // this record is skipped.
                continue;
            }
            // A duplicate is reported but still checked in full, so its field errors also appear.
            if (!opponentIds.add(opponentId)) {
                result.error(
                    name + " has duplicate conflict records for "
                        + opponentId + "."
                );
            }
            if (opponentId.equals(kingdom.getId())) {
                result.error(name + " has a conflict record against itself.");
                // A self-conflict skips the field and mirror checks; the lookup would only find
                // this kingdom's own record.
                continue;
            }
            if (conflict.getStatus() == null) {
                result.error(name + " has a conflict record without a status.");
            }
            if (conflict.getWarGoal() == null) {
                result.error(
                    name + " has a conflict record without a war goal."
                );
            }
            if (conflict.getWarScore() < -100 || conflict.getWarScore() > 100) {
                result.error(
                    name + " has an invalid war score: " + conflict.getWarScore()
                );
            }
            if (conflict.getExhaustion() < 0
                || conflict.getExhaustion() > 100) {
                result.error(
                    name + " has invalid war exhaustion: "
                        + conflict.getExhaustion()
                );
            }
            if (
                conflict.getStartedGameTime() < 0L
                    || conflict.getLastUpdatedGameTime() < 0L
                    || conflict.getTruceUntilGameTime() < 0L
            ) {
                result.error(
                    name + " has negative conflict timing data."
                );
            }
            // A truce expiry of 0 means none is saved. An ACTIVE_WAR record with any other value
            // is an error.
            if (
                conflict.getStatus() == KingdomConflictStatus.ACTIVE_WAR
                    && conflict.getTruceUntilGameTime() != 0L
            ) {
                result.error(
                    name + " has an active war with a saved truce expiration."
                );
            }

            // The opponent must be a loaded kingdom on this server; otherwise the mirror
            // comparisons cannot run and are skipped.
            Kingdom opponent = KingdomManager.findKingdomById(server, opponentId);
            if (opponent == null) {
                result.error(
                    name + " references a missing conflict opponent: "
                        + opponentId
                );
                continue;
            }

            // The opponent's record is found by this kingdom's UUID, so each side keeps exactly
            // the one record that the duplicate check above allows.
            KingdomConflictRecord opposingRecord =
                opponent.findConflictRecord(kingdom.getId());
            if (opposingRecord == null) {
                result.error(
                    name + " has no mirrored conflict record in '"
                        + opponent.getName() + "'."
                );
                continue;
            }
            if (opposingRecord.getStatus() != conflict.getStatus()) {
                result.error(
                    name + " and '" + opponent.getName()
                        + "' disagree on conflict status."
                );
            }
            if (opposingRecord.getWarGoal() != conflict.getWarGoal()) {
                result.error(
                    name + " and '" + opponent.getName()
                        + "' disagree on the war goal."
                );
            }
            // Exactly one side must be the initiator. Two true flags or two false flags are both
            // errors.
            if (opposingRecord.isInitiator() == conflict.isInitiator()) {
                result.error(
                    name + " and '" + opponent.getName()
                        + "' have invalid matching initiator flags."
                );
            }
            // War scores are stored from each side's point of view, so one must be the negation of
            // the other. For example, +30 here and -30 in the mirror passes, while -25 warns; 0
            // and 0 also passes.
            if (opposingRecord.getWarScore() != -conflict.getWarScore()) {
                result.warning(
                    name + " and '" + opponent.getName()
                        + "' have unsynchronized war scores."
                );
            }
            // Truce expiry times are compared only when this side's record is in TRUCE; other
            // statuses may hold different values without a warning.
            if (
                conflict.getStatus() == KingdomConflictStatus.TRUCE
                    && opposingRecord.getTruceUntilGameTime()
                    != conflict.getTruceUntilGameTime()
            ) {
                result.warning(
                    name + " and '" + opponent.getName()
                        + "' have different truce expiration times."
                );
            }
        }

        if (kingdom.getNextConflictReviewGameTime() < 0L) {
            result.error(name + " has a negative conflict review time.");
        }
        if (kingdom.getConflictReviewCount() < 0) {
            result.error(name + " has a negative conflict review count.");
        }
    }

    /**
     * Checks diplomatic relations and their mirrored copies. It reads the overworld game time once
     * and uses it to decide which treaties are active. Per relation: one per opponent, none with
     * itself, score between -100 and 100, trust between 0 and 100, and an interaction time that is
     * not negative. Against the opponent's inverse relation: equal score and trust, agreement on
     * every treaty, no war under a war-blocking treaty, and mirrored proposals.
     */
    private static void validateDiplomaticState(
        MinecraftServer server,
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        // One game time is read before the loop so every treaty on both sides is judged at the
        // same instant.
        long gameTime = server.overworld().getGameTime();
        if (kingdom.getDiplomaticRelations().size() > 64) {
            result.error(name + " has too many diplomatic relations.");
        }
        Set<UUID> opponentIds = new HashSet<>();
        for (KingdomDiplomaticRelation relation
            : kingdom.getDiplomaticRelations()) {
            if (relation == null) {
                result.error(name + " has a null diplomatic relation.");
                // A null relation is reported and skipped, which also keeps its proposals out of
                // the checks below.
                continue;
            }
            UUID opponentId = relation.getOpponentKingdomId();
            if (opponentId == null) {
                result.error(
                    name + " has a diplomatic relation without an opponent UUID."
                );
                continue;
            }
            if (!opponentIds.add(opponentId)) {
                result.error(
                    name + " has duplicate diplomatic relations for "
                        + opponentId + "."
                );
            }
            if (opponentId.equals(kingdom.getId())) {
                result.error(name + " has a diplomatic relation with itself.");
                // A relation with itself skips range, mirror and proposal checks, just as the
                // conflict check does.
                continue;
            }
            if (
                relation.getRelationScore() < -100
                    || relation.getRelationScore() > 100
            ) {
                result.error(
                    name + " has an invalid relation score: "
                        + relation.getRelationScore()
                );
            }
            if (relation.getTrust() < 0 || relation.getTrust() > 100) {
                result.error(
                    name + " has invalid diplomatic trust: "
                        + relation.getTrust()
                );
            }
            if (relation.getLastInteractionGameTime() < 0L) {
                result.error(
                    name + " has a negative diplomatic interaction time."
                );
            }

            Kingdom opponent =
                KingdomManager.findKingdomById(server, opponentId);
            if (opponent == null) {
                result.error(
                    name + " references a missing diplomatic opponent: "
                        + opponentId
                );
                continue;
            }
            // The inverse relation is the one the opponent keeps for this kingdom's UUID. Without
            // it, the treaty and proposal comparisons are skipped.
            KingdomDiplomaticRelation inverse =
                opponent.findDiplomaticRelation(kingdom.getId());
            if (inverse == null) {
                result.error(
                    name + " has no mirrored diplomatic relation in '"
                        + opponent.getName() + "'."
                );
                continue;
            }
            // Unlike war scores, relation scores are symmetric: both sides must hold the same
            // value, not negated values.
            if (inverse.getRelationScore() != relation.getRelationScore()) {
                result.warning(
                    name + " and '" + opponent.getName()
                        + "' have unsynchronized relation scores."
                );
            }
            if (inverse.getTrust() != relation.getTrust()) {
                result.warning(
                    name + " and '" + opponent.getName()
                        + "' have unsynchronized trust values."
                );
            }

            // Every treaty type is checked, including ones neither side holds. Those give false on
            // both sides and agree.
            for (KingdomTreatyType type : KingdomTreatyType.values()) {
                boolean activity = relation.hasActiveTreaty(type, gameTime);
                boolean inverseActivity =
                    inverse.hasActiveTreaty(type, gameTime);
                if (activity != inverseActivity) {
                    result.error(
                        name + " and '" + opponent.getName()
                            + "' disagree on treaty " + type.name() + "."
                    );
                }
                // Expiry times are compared only when the treaty is active on this side. If only
                // the inverse side is active, the disagreement error above already covers it.
                if (
                    activity
                        && relation.getTreatyExpiryGameTime(type)
                        != inverse.getTreatyExpiryGameTime(type)
                ) {
                    result.warning(
                        name + " and '" + opponent.getName()
                            + "' have different expiration times for "
                            + type.name() + "."
                    );
                }
                // Being at war with this opponent while a treaty that blocks war declarations is
                // active is an error, reported once per such treaty type.
                if (
                    activity
                        && kingdom.isAtWarWith(opponentId)
                        && type.blocksWarDeclaration()
                ) {
                    result.error(
                        name + " is at war while protected by "
                            + type.getDisplayName().toLowerCase() + "."
                    );
                }
            }

            // Proposal UUIDs are tracked per relation, so the same UUID appearing under relations
            // with two different opponents is not flagged here.
            Set<UUID> proposalIds = new HashSet<>();
            for (KingdomDiplomaticProposal proposal : relation.getProposals()) {
                if (proposal == null) {
                    result.error(name + " has a null diplomatic proposal.");
                    continue;
                }
                if (!proposalIds.add(proposal.getProposalId())) {
                    result.error(
                        name + " has a duplicate diplomatic proposal id: "
                            + proposal.getProposalId()
                    );
                }
                // A proposal is valid only between exactly this kingdom and this opponent, in
                // either direction. For example, sender A and recipient B stored in A's relation
                // with B passes, while sender A and recipient C in that same relation fails.
                boolean knownParticipants =
                    (
                        kingdom.getId().equals(proposal.getSenderKingdomId())
                            && opponentId.equals(proposal.getRecipientKingdomId())
                    )
                        || (
                            kingdom.getId()
                                .equals(proposal.getRecipientKingdomId())
                                && opponentId.equals(proposal.getSenderKingdomId())
                        );
                if (!knownParticipants) {
                    result.error(
                        name + " has a diplomatic proposal with invalid participants."
                    );
                }

                // The mirror proposal is found by its UUID in the inverse relation, and only
                // status and type are compared. A mismatch is a warning, but a missing mirror is
                // an error.
                KingdomDiplomaticProposal opposingProposal =
                    inverse.findProposal(proposal.getProposalId());
                if (opposingProposal == null) {
                    result.error(
                        name + " has no mirrored diplomatic proposal "
                            + proposal.getProposalId() + " in '"
                            + opponent.getName() + "'."
                    );
                } else if (
                    opposingProposal.getStatus() != proposal.getStatus()
                        || opposingProposal.getType() != proposal.getType()
                ) {
                    result.warning(
                        name + " and '" + opponent.getName()
                            + "' have unsynchronized proposal "
                            + proposal.getProposalId() + "."
                    );
                }
            }
        }

        if (kingdom.getNextDiplomacyReviewGameTime() < 0L) {
            result.error(name + " has a negative diplomacy review time.");
        }
        if (kingdom.getDiplomacyReviewCount() < 0) {
            result.error(name + " has a negative diplomacy review count.");
        }
    }

    /**
     * Checks the kingdom's campaign records and their mirrored copies. Local rules: at most 24
     * records with unique UUIDs, each involving this kingdom, one per opponent, all required
     * fields present, strengths between 0 and 500, casualties not negative, siege progress between
     * 0 and 100, and timing and round values not negative. Finished campaigns must have no
     * scheduled action, and active ones need an ongoing war. The opponent's copy must share the
     * campaign UUID, phase, outcome, siege progress and casualties.
     */
    private static void validateCampaignState(
        MinecraftServer server,
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        if (kingdom.getCampaignRecords().size() > 24) {
            result.error(name + " has too many campaign records.");
        }
        Set<UUID> opponents = new HashSet<>();
        Set<UUID> ids = new HashSet<>();
        for (KingdomCampaign campaign : kingdom.getCampaignRecords()) {
            if (campaign == null) {
                result.error(name + " has a null campaign record.");
                continue;
            }
            if (!ids.add(campaign.getId())) {
                result.error(
                    name + " has duplicate campaign UUID "
                        + campaign.getId() + "."
                );
            }
            // A campaign that does not involve this kingdom cannot yield an opponent, so the rest
            // of its checks are skipped.
            if (!campaign.involves(kingdom.getId())) {
                result.error(
                    name + " stores a campaign that does not include the kingdom."
                );
                continue;
            }
            // The opponent is derived from the campaign's participants rather than stored
            // directly. A null result or this kingdom's own UUID makes the record unusable for the
            // checks below.
            UUID opponentId = campaign.opponentFor(kingdom.getId());
            if (opponentId == null || opponentId.equals(kingdom.getId())) {
                result.error(name + " has an invalid campaign opponent.");
                continue;
            }
            // Only one campaign per opponent is allowed, which matches the mirror lookup below
            // returning a single record per kingdom UUID.
            if (!opponents.add(opponentId)) {
                result.error(
                    name + " has multiple campaign records for "
                        + opponentId + "."
                );
            }
            if (
                campaign.getPhase() == null
                    || campaign.getOutcome() == null
                    || campaign.getWarGoal() == null
                    || campaign.getTarget() == null
            ) {
                result.error(name + " has incomplete campaign state.");
            }
            // Both strengths must lie between 0 and 500 inclusive; for example, an attacker
            // strength of 501 is an error.
            if (
                campaign.getAttackerStrength() < 0
                    || campaign.getAttackerStrength() > 500
                    || campaign.getDefenderStrength() < 0
                    || campaign.getDefenderStrength() > 500
            ) {
                result.error(name + " has invalid campaign strength values.");
            }
            if (
                campaign.getAttackerCasualties() < 0
                    || campaign.getDefenderCasualties() < 0
            ) {
                result.error(name + " has negative campaign casualties.");
            }
            if (
                campaign.getSiegeProgress() < 0
                    || campaign.getSiegeProgress() > 100
            ) {
                result.error(name + " has invalid siege progress.");
            }
            if (
                campaign.getRoundCount() < 0
                    || campaign.getStartedGameTime() < 0L
                    || campaign.getNextActionGameTime() < 0L
                    || campaign.getLastUpdatedGameTime() < 0L
            ) {
                result.error(name + " has invalid campaign timing or round data.");
            }
            // A next action time of 0 means nothing is scheduled. A phase that is not active with
            // any other value is a warning, and a null phase skips this rule because it was
            // already reported as incomplete.
            if (
                campaign.getPhase() != null
                    && !campaign.getPhase().isActive()
                    && campaign.getNextActionGameTime() != 0L
            ) {
                result.warning(
                    name + " has a finished campaign with a scheduled action."
                );
            }
            // An active campaign is only valid while this kingdom is at war with the derived
            // opponent.
            if (campaign.isActive() && !kingdom.isAtWarWith(opponentId)) {
                result.error(name + " has an active campaign without an active war.");
            }

            Kingdom opponent = KingdomManager.findKingdomById(server, opponentId);
            if (opponent == null) {
                result.error(name + " references a missing campaign opponent: " + opponentId);
                continue;
            }
            // The mirror is found by this kingdom's UUID and must carry the same campaign UUID; a
            // different UUID counts as unsynchronized state.
            KingdomCampaign mirror = opponent.findCampaignRecord(kingdom.getId());
            if (mirror == null) {
                result.error(name + " has no mirrored campaign in '" + opponent.getName() + "'.");
            } else if (
                !mirror.getId().equals(campaign.getId())
                    || mirror.getPhase() != campaign.getPhase()
                    || mirror.getOutcome() != campaign.getOutcome()
                    || mirror.getSiegeProgress() != campaign.getSiegeProgress()
                    || mirror.getAttackerCasualties()
                    != campaign.getAttackerCasualties()
                    || mirror.getDefenderCasualties()
                    != campaign.getDefenderCasualties()
            ) {
                result.warning(name + " and '" + opponent.getName() + "' have unsynchronized campaign state.");
            }
        }
        if (kingdom.getNextCampaignReviewGameTime() < 0L) {
            result.error(name + " has a negative campaign review time.");
        }
        if (kingdom.getCampaignReviewCount() < 0) {
            result.error(name + " has a negative campaign review count.");
        }
    }

    /**
     * For each resource type, the stockpile must lie between 0 and 1,000,000 and the last-cycle
     * change between -1,000,000 and 1,000,000. A stockpile above the calculated storage capacity
     * is only a warning. It also checks the resource-cycle timer and counter and the supply score,
     * and reports current shortages as warnings.
     */
    private static void validateResourceState(
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        for (KingdomResourceType type : KingdomResourceType.values()) {
            int amount = kingdom.getResourceAmount(type);
            if (amount < 0 || amount > 1_000_000) {
                result.error(
                    name + " has an invalid " + type.name()
                        + " stockpile amount: " + amount + "."
                );
            }
            int delta = kingdom.getLastResourceDelta(type);
            if (delta < -1_000_000 || delta > 1_000_000) {
                result.error(
                    name + " has an invalid last-cycle delta for "
                        + type.name() + ": " + delta + "."
                );
            }
            // Capacity is calculated fresh for each type, not read from saved data. For example,
            // with a capacity of 500, a stock of 800 gives only this warning, while 1,200,000
            // gives both the range error and this warning.
            int capacity =
                KingdomResourceManager.calculateStorageCapacity(kingdom, type);
            if (amount > capacity) {
                result.warning(
                    name + " stores " + amount + " "
                        + type.getDisplayName().toLowerCase()
                        + " above its calculated capacity of "
                        + capacity + "."
                );
            }
        }

        if (kingdom.getNextResourceCycleGameTime() < 0L) {
            result.error(name + " has a negative next resource-cycle time.");
        }
        if (kingdom.getResourceCycleCount() < 0) {
            result.error(name + " has a negative resource-cycle count.");
        }

        // The supply score is calculated, not stored, and must fall between 0 and 100.
        int supplyScore = KingdomResourceManager.calculateSupplyScore(kingdom);
        if (supplyScore < 0 || supplyScore > 100) {
            result.error(
                name + " has an invalid calculated supply score: "
                    + supplyScore + "."
            );
        }
        // The three shortage checks report current conditions as warnings, not as broken data.
        if (kingdom.hasFoodShortage()) {
            result.warning(name + " is currently experiencing a food shortage.");
        }
        if (kingdom.hasConstructionMaterialShortage()) {
            result.warning(
                name + " is currently short of construction materials."
            );
        }
        if (kingdom.hasMilitarySupplyShortage()) {
            result.warning(
                name + " is currently short of military supplies."
            );
        }
    }

    /**
     * Checks the kingdom's trade routes and their copies held by partners. Local rules: at most 32
     * routes with unique UUIDs, each involving this kingdom, distinct exporter and importer,
     * resource type and status present, shipment size at least 1, and reserves, counters and times
     * not negative. Paused or cancelled routes must have nothing scheduled. The partner's copy is
     * matched by route UUID and compared field by field, and active routes are tested for current
     * trade access. Per-resource import and export totals and the review timer and counter are
     * checked at the end.
     */
    private static void validateTradeState(
        MinecraftServer server,
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        if (kingdom.getTradeRoutes().size() > 32) {
            result.error(name + " has too many saved trade routes.");
        }
        Set<UUID> ids = new HashSet<>();
        for (KingdomTradeRoute route : kingdom.getTradeRoutes()) {
            if (route == null) {
                result.error(name + " has a null trade route.");
                continue;
            }
            if (!ids.add(route.getId())) {
                result.error(name + " has duplicate trade route UUID " + route.getId() + ".");
            }
            if (!route.involves(kingdom.getId())) {
                result.error(name + " stores a trade route that does not involve the kingdom.");
            }
            if (route.getExporterKingdomId().equals(route.getImporterKingdomId())) {
                result.error(name + " has a trade route whose exporter and importer are identical.");
            }
            if (route.getResourceType() == null || route.getStatus() == null) {
                result.error(name + " has incomplete trade-route state.");
            }
            // Shipments must move at least one unit, so an amount per shipment of 0 is an error,
            // while a minimum exporter reserve of 0 is allowed.
            if (
                route.getAmountPerShipment() < 1
                    || route.getMinimumExporterReserve() < 0
                    || route.getShipmentCount() < 0
                    || route.getTotalTransferred() < 0L
                    || route.getFailedShipmentCount() < 0
            ) {
                result.error(name + " has invalid trade-route amounts or counters.");
            }
            if (
                route.getCreatedGameTime() < 0L
                    || route.getNextShipmentGameTime() < 0L
                    || route.getLastShipmentGameTime() < 0L
            ) {
                result.error(name + " has invalid trade-route timing data.");
            }
            // A next shipment time of 0 means nothing is scheduled. Only PAUSED and CANCELLED
            // routes are held to this rule.
            if (
                (
                    route.getStatus() == KingdomTradeRouteStatus.PAUSED
                        || route.getStatus() == KingdomTradeRouteStatus.CANCELLED
                ) && route.getNextShipmentGameTime() != 0L
            ) {
                result.warning(name + " has an inactive trade route with scheduled work.");
            }
            // The trading partner is derived from the route's participants for this kingdom, then
            // looked up on the server; a missing partner skips the mirror and access checks.
            UUID opponentId = route.opponentFor(kingdom.getId());
            Kingdom opponent = KingdomManager.findKingdomById(server, opponentId);
            if (opponent == null) {
                result.error(name + " references a missing trade partner: " + opponentId);
                continue;
            }
            // Unlike campaigns, trade mirrors are found by the route's own UUID, so both kingdoms
            // are expected to store the route under the same UUID.
            KingdomTradeRoute mirror = opponent.findTradeRoute(route.getId());
            if (mirror == null) {
                result.error(name + " has no mirrored trade route in '" + opponent.getName() + "'.");
            } else if (
                mirror.getStatus() != route.getStatus()
                    || mirror.getAmountPerShipment()
                    != route.getAmountPerShipment()
                    || mirror.getMinimumExporterReserve()
                    != route.getMinimumExporterReserve()
                    || mirror.getShipmentCount() != route.getShipmentCount()
                    || mirror.getTotalTransferred()
                    != route.getTotalTransferred()
                    || mirror.getNextShipmentGameTime()
                    != route.getNextShipmentGameTime()
            ) {
                result.warning(name + " and '" + opponent.getName() + "' have unsynchronized trade-route state.");
            }
            // The game time is read again for each route, and the trade-access check uses it so
            // the treaty is judged at the current instant.
            long gameTime = server.overworld().getGameTime();
            if (
                route.getStatus() == KingdomTradeRouteStatus.ACTIVE
                    && !KingdomTradeManager.hasTradeAccess(
                    kingdom,
                    opponent,
                    gameTime
                )
            ) {
                result.warning(name + " has an active route without a current trade treaty; it will suspend on review.");
            }
        }
        // Import and export totals are kept per resource type, and each total must not be
        // negative.
        for (KingdomResourceType type : KingdomResourceType.values()) {
            if (
                kingdom.getTotalResourceImports(type) < 0L
                    || kingdom.getTotalResourceExports(type) < 0L
            ) {
                result.error(name + " has negative trade totals for " + type.name() + ".");
            }
        }
        if (kingdom.getNextTradeReviewGameTime() < 0L) {
            result.error(name + " has a negative next trade-review time.");
        }
        if (kingdom.getTradeReviewCount() < 0) {
            result.error(name + " has a negative trade-review count.");
        }
    }

    /**
     * Requires a fiscal policy and a crisis state. Treasury, debt, last tax revenue and last
     * expenses must lie between 0 and 1,000,000,000, and the last net between -1,000,000,000 and
     * 1,000,000,000. Prosperity must be between 0 and 100 and the price index between 25 and 400.
     * The cycle timer and counter must not be negative, and any crisis other than NONE is reported
     * as a warning.
     */
    private static void validateFiscalState(
        Kingdom kingdom,
        KingdomValidationResult result
    ) {
        String name = label(kingdom);
        if (kingdom.getFiscalPolicy() == null) {
            result.error(name + " has no fiscal policy.");
        }
        if (kingdom.getEconomicCrisis() == null) {
            result.error(name + " has no economic-crisis state.");
        }
        if (kingdom.getTreasury() < 0L || kingdom.getTreasury() > 1_000_000_000L) {
            result.error(name + " has an invalid treasury: " + kingdom.getTreasury() + ".");
        }
        if (kingdom.getPublicDebt() < 0L || kingdom.getPublicDebt() > 1_000_000_000L) {
            result.error(name + " has invalid public debt: " + kingdom.getPublicDebt() + ".");
        }
        validateScore(result, name, "prosperity", kingdom.getProsperity());
        // The price index has its own bounds: 24 and 401 fail, while 25 and 400 pass.
        if (kingdom.getPriceIndex() < 25 || kingdom.getPriceIndex() > 400) {
            result.error(name + " has an invalid price index: " + kingdom.getPriceIndex() + ".");
        }
        if (kingdom.getLastTaxRevenue() < 0L || kingdom.getLastTaxRevenue() > 1_000_000_000L) {
            result.error(name + " has invalid last tax revenue.");
        }
        if (kingdom.getLastPublicExpenses() < 0L || kingdom.getLastPublicExpenses() > 1_000_000_000L) {
            result.error(name + " has invalid last public expenses.");
        }
        if (kingdom.getLastFiscalNet() < -1_000_000_000L || kingdom.getLastFiscalNet() > 1_000_000_000L) {
            result.error(name + " has an invalid last fiscal net value.");
        }
        if (kingdom.getNextFiscalCycleGameTime() < 0L) {
            result.error(name + " has a negative next fiscal-cycle time.");
        }
        if (kingdom.getFiscalCycleCount() < 0) {
            result.error(name + " has a negative fiscal-cycle count.");
        }
        // The null test avoids calling the crisis's methods when it is missing, which was already
        // reported as an error above.
        if (kingdom.getEconomicCrisis() != null && kingdom.getEconomicCrisis() != KingdomEconomicCrisis.NONE) {
            result.warning(
                name + " is experiencing " + kingdom.getEconomicCrisis().getDisplayName().toLowerCase() + "."
            );
        }
    }

    /**
     * Shared range check for 0 to 100 scores, inclusive at both ends. For example, 100 passes,
     * while 101 for morale gives "'North' has an invalid morale score: 101".
     */
    private static void validateScore(
        KingdomValidationResult result,
        String kingdomLabel,
        String valueName,
        int value
    ) {
        if (value < 0 || value > 100) {
            result.error(
                kingdomLabel + " has an invalid " + valueName + ": " + value
            );
        }
    }

    /**
     * Builds the subject that starts every message: a quoted name when one exists, otherwise a
     * placeholder. "North" becomes "'North'", while a null or blank name such as "  " becomes
     * "<unnamed kingdom>", so kingdoms that share a name also share a label.
     */
    private static String label(Kingdom kingdom) {
        if (kingdom == null) {
            return "<null kingdom>";
        }
        String name = kingdom.getName();
        return name == null || name.isBlank()
            ? "<unnamed kingdom>"
            : "'" + name + "'";
    }
}
