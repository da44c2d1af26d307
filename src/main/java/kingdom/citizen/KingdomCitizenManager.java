/*
 * Applies civilian role changes to a kingdom and schedules automatic rebalancing. rebalance runs
 * the job manager's reassignment, records a cycle with the next due time, and marks kingdom data
 * dirty. setRole changes one citizen after ruling out non-members and the king, generals and
 * soldiers. getAssignmentInterval shifts each kingdom's interval by an amount from its id hash, so
 * different kingdoms usually fall due on different ticks.
 */
package kingdom.citizen;

import java.util.UUID;

import kingdom.ModMain;
import kingdom.config.KingdomAiConfig;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;

public final class KingdomCitizenManager {
    public static final long DEFAULT_ASSIGNMENT_INTERVAL_TICKS = 2_400L;

    private KingdomCitizenManager() {
    }

    public static int rebalance(MinecraftServer server, Kingdom kingdom) {
        if (server == null || kingdom == null) {
            return 0;
        }

        int changes = KingdomJobManager.rebalanceAssignments(kingdom);
        long gameTime = server.overworld().getGameTime();
        // The cycle is recorded and the data marked dirty even when no role changed, so the
        // schedule advances on every call.
        kingdom.recordCitizenAssignmentCycle(gameTime + getAssignmentInterval(kingdom));
        KingdomManager.markDirty(server);
        if (changes > 0 && KingdomAiConfig.LOG_WORKFORCE_CHANGES.get()) {
            ModMain.LOGGER.info(
                    "[Civilization Expansion] Rebalanced {} citizen role(s) in {}.",
                    changes,
                    kingdom.getName()
            );
        }
        return changes;
    }

    public static boolean setRole(
            MinecraftServer server,
            Kingdom kingdom,
            UUID citizenId,
            KingdomCitizenRole role
    ) {
        if (server == null || kingdom == null || citizenId == null || role == null || !role.isCivilianRole()) {
            return false;
        }
        if (!kingdom.hasVillager(citizenId)
                || kingdom.isKing(citizenId)
                || kingdom.isGeneral(citizenId)
                || kingdom.isSoldier(citizenId)) {
            return false;
        }

        boolean changed = kingdom.setCitizenRole(citizenId, role);
        if (changed) {
            KingdomManager.markDirty(server);
        }
        return changed;
    }

    public static long getAssignmentInterval(Kingdom kingdom) {
        long base = KingdomAiConfig.CITIZEN_ASSIGNMENT_INTERVAL_TICKS.get();
        // Spread is a sixth of the base, capped at 800 and at least 1; the offset runs from
        // -spread to +spread. For base 2400 the spread is 400, floorMod gives 0..800, so the
        // offset is -400..400 and the interval 2000..2800, never below 200.
        int spread = Math.max(1, (int) Math.min(800L, base / 6L));
        int offset = kingdom == null ? 0 : Math.floorMod(kingdom.getId().hashCode(), spread * 2 + 1) - spread;
        return Math.max(200L, base + offset);
    }
}
