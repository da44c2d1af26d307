/*
 * Turns a kingdom's membership and a KingdomWorkforcePlan into one role per villager, and can
 * write that result back to the kingdom. rebalanceAssignments calculates a fresh plan, passes it
 * to createAssignments and hands the resulting map to kingdom.replaceCitizenRoles. Leaders and
 * soldiers are fixed first. Civilian quotas are then filled in a set order from the plan, and
 * every citizen left over becomes a WORKER. countRoles tallies the roles the kingdom currently
 * stores.
 */
package kingdom.citizen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kingdom.kingdom.Kingdom;

public final class KingdomJobManager {

    /**
     * Civilian roles are filled in this order, so an earlier role takes citizens first when there
     * are fewer civilians than the plan asks for. WORKER is left out because it absorbs whatever
     * remains.
     */
    private static final List<KingdomCitizenRole> CIVILIAN_ASSIGNMENT_ORDER = List.of(
        KingdomCitizenRole.FARMER,
        KingdomCitizenRole.BUILDER,
        KingdomCitizenRole.BLACKSMITH,
        KingdomCitizenRole.MERCHANT,
        KingdomCitizenRole.HEALER,
        KingdomCitizenRole.SCHOLAR
    );

    private KingdomJobManager() {
    }

    public static int rebalanceAssignments(Kingdom kingdom) {
        if (kingdom == null) {
            return 0;
        }

        KingdomWorkforcePlan plan = KingdomWorkforcePlan.calculate(kingdom);
        Map<UUID, KingdomCitizenRole> assignments = createAssignments(kingdom, plan);
        // Returns whatever count replaceCitizenRoles reports for the new map, or 0 for a null
        // kingdom.
        return kingdom.replaceCitizenRoles(assignments);
    }

    public static Map<UUID, KingdomCitizenRole> createAssignments(Kingdom kingdom, KingdomWorkforcePlan plan) {
        // Insertion order is kept: ruler, commander, guards, then civilians in sorted UUID order.
        Map<UUID, KingdomCitizenRole> assignments = new LinkedHashMap<>();
        if (kingdom == null) {
            return assignments;
        }

        List<UUID> citizens = new ArrayList<>(kingdom.getVillagers());
        // Sorting by UUID string makes civilian order independent of the order getVillagers
        // returns, so the same membership and plan give the same assignment each time.
        citizens.sort(Comparator.comparing(UUID::toString));

        // A king who is not a villager gets no role. If the king is also the general, the put on
        // the general below overwrites RULER with COMMANDER.
        if (kingdom.hasKing() && kingdom.hasVillager(kingdom.getKingId())) {
            assignments.put(kingdom.getKingId(), KingdomCitizenRole.RULER);
        }
        if (kingdom.hasGeneral() && kingdom.hasVillager(kingdom.getGeneralId())) {
            assignments.put(kingdom.getGeneralId(), KingdomCitizenRole.COMMANDER);
        }

        for (UUID soldierId : kingdom.getSoldiers()) {
            // A soldier who is already ruler or commander keeps that role. A soldier missing from
            // the villagers is skipped and never appears in the map.
            if (kingdom.hasVillager(soldierId) && !assignments.containsKey(soldierId)) {
                assignments.put(soldierId, KingdomCitizenRole.GUARD);
            }
        }

        List<UUID> civilians = new ArrayList<>();
        for (UUID citizenId : citizens) {
            if (!assignments.containsKey(citizenId)) {
                civilians.add(citizenId);
            }
        }

        // The cursor is shared across all roles. For example, with 4 civilians and a plan of
        // FARMER 2 and BUILDER 3, the first two become farmers, the next two become builders, and
        // one builder slot stays empty.
        int cursor = 0;
        for (KingdomCitizenRole role : CIVILIAN_ASSIGNMENT_ORDER) {
            int target = plan.desiredCount(role);
            for (int count = 0; count < target && cursor < civilians.size(); count++) {
                assignments.put(civilians.get(cursor++), role);
            }
        }

        // The plan's own WORKER count is not read here; every unassigned civilian ends up as
        // WORKER.
        while (cursor < civilians.size()) {
            assignments.put(civilians.get(cursor++), KingdomCitizenRole.WORKER);
        }

        return assignments;
    }

    public static Map<KingdomCitizenRole, Integer> countRoles(Kingdom kingdom) {
        // Every role is pre-set to 0, so the map has an entry for each role even if no one holds
        // it. A null kingdom gives all zeros.
        EnumMap<KingdomCitizenRole, Integer> counts = new EnumMap<>(KingdomCitizenRole.class);
        for (KingdomCitizenRole role : KingdomCitizenRole.values()) {
            counts.put(role, 0);
        }
        if (kingdom == null) {
            return counts;
        }

        for (KingdomCitizenRole role : kingdom.getCitizenRoles().values()) {
            counts.merge(role, 1, Integer::sum);
        }
        return counts;
    }
}
