/*
 * Applies in-place fixes to one kingdom or to every kingdom and returns how many changes were
 * made. repairKingdom first corrects role, conquest, building and schedule fields directly on the
 * Kingdom. It then adds the counts returned by each subsystem's own repair method, and it marks
 * the saved data dirty only when the total is above zero. repairAll sums the per-kingdom counts.
 */
package kingdom.debug;

import java.util.HashSet;
import java.util.Objects;
import java.util.UUID;

import kingdom.campaign.KingdomCampaignManager;
import kingdom.citizen.KingdomJobManager;
import kingdom.conflict.KingdomConflictManager;
import kingdom.finance.KingdomFinanceManager;
import kingdom.foreignrelations.KingdomDiplomacyManager;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.resources.KingdomResourceManager;
import kingdom.trade.KingdomTradeManager;
import kingdom.world.KingdomBuildingType;

import net.minecraft.server.MinecraftServer;

/**
 * Safe repair routines for common kingdom data problems.
 *
 * <p>The repair layer removes broken references and invalid states from the
 * kingdom data.</p>
 */
public final class KingdomRepairManager {
    private KingdomRepairManager() {
    }

    public static int repairAll(MinecraftServer server) {
        int total = 0;
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            total += repairKingdom(server, kingdom);
        }
        return total;
    }

    public static int repairKingdom(MinecraftServer server, Kingdom kingdom) {
        // A null server or kingdom counts as zero repairs instead of throwing.
        if (server == null || kingdom == null) {
            return 0;
        }

        int repairs = 0;

        // Loops over a HashSet copy while removing from the kingdom; a soldier is dropped when it
        // is not one of the kingdom's villagers or also holds the king or general role.
        for (UUID soldierId : new HashSet<>(kingdom.getSoldiers())) {
            if (!kingdom.hasVillager(soldierId) || kingdom.isKing(soldierId) || kingdom.isGeneral(soldierId)) {
                kingdom.removeSoldier(soldierId);
                repairs++;
            }
        }

        // Runs before the king checks below, so a king removed here is not counted a second time
        // as missing.
        if (kingdom.hasPlayerRuler() && kingdom.hasKing()) {
            kingdom.removeKing();
            repairs++;
        }

        // A single villager holding both roles keeps the king role and loses the general role.
        if (kingdom.hasKing() && kingdom.hasGeneral() && Objects.equals(kingdom.getKingId(), kingdom.getGeneralId())) {
            kingdom.removeGeneral();
            repairs++;
        }

        if (kingdom.hasKing() && !kingdom.hasVillager(kingdom.getKingId())) {
            kingdom.removeKing();
            repairs++;
        }

        if (kingdom.hasGeneral() && !kingdom.hasVillager(kingdom.getGeneralId())) {
            kingdom.removeGeneral();
            repairs++;
        }

        if (kingdom.isConquered()) {
            UUID conquerorId = kingdom.getConqueredByKingdomId();
            // Conquest is cleared when the conqueror id is null, points back to this kingdom, or
            // matches no loaded kingdom.
            boolean invalid = conquerorId == null
                    || conquerorId.equals(kingdom.getId())
                    || KingdomManager.findKingdomById(server, conquerorId) == null;
            if (invalid) {
                kingdom.clearConqueredBy();
                repairs++;
            }
        }

        if (kingdom.hasKeepBuilt() && kingdom.getKeepPosition() == null) {
            kingdom.setKeepBuilt(false);
            repairs++;
        }

        // Buildings without a recorded position are dropped, and the copy lets them be removed
        // during the loop.
        for (KingdomBuildingType type : new HashSet<>(kingdom.getBuildings())) {
            if (kingdom.getBuildingPosition(type) == null) {
                kingdom.removeBuilding(type);
                repairs++;
            }
        }

        // Negative scheduled game times are reset to 0, and each reset counts as one repair.
        if (kingdom.getNextAiDecisionGameTime() < 0L) {
            kingdom.scheduleAiDecision(0L);
            repairs++;
        }

        if (kingdom.getNextCitizenAssignmentGameTime() < 0L) {
            kingdom.scheduleCitizenAssignment(0L);
            repairs++;
        }

        // Per-subsystem state repairs.
        repairs += kingdom.repairReactionState();
        repairs += kingdom.repairConstructionState();
        repairs += kingdom.repairRoadState();
        repairs += KingdomConflictManager.repairKingdom(server, kingdom);
        repairs += KingdomDiplomacyManager.repairKingdom(server, kingdom);
        repairs += KingdomCampaignManager.repairKingdom(server, kingdom);
        repairs += KingdomResourceManager.repairKingdom(kingdom);
        repairs += KingdomTradeManager.repairKingdom(server, kingdom);
        repairs += KingdomFinanceManager.repairKingdom(kingdom);
        // Job rebalancing runs last, after the subsystem repairs, and its return value is also
        // added to the repair total.
        repairs += KingdomJobManager.rebalanceAssignments(kingdom);

        // Dirty marking happens once, after all counts are added, so a kingdom that needed no
        // repair leaves the saved data unmarked.
        if (repairs > 0) {
            KingdomManager.markDirty(server);
        }

        return repairs;
    }
}
