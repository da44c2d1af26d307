/*
 * Reacts to a villager's death on the server by removing it from the kingdom that lists it and
 * then refilling the posts it held. Its roles are read first, because the removals below change
 * them; the soldier, king and general records are dropped, the villager leaves the member list,
 * and the saved data is marked dirty. Only after the population has dropped does it ask the
 * leadership manager for a successor or a new general, and SoldierManager to review recruitment.
 */
package kingdom.kingdom;

import kingdom.ModMain;
import kingdom.villager.SoldierManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class KingdomDeathListener {

    private KingdomDeathListener() {
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        // Only villagers belong to kingdoms, so every other death is ignored.
        if (!(event.getEntity() instanceof Villager villager)) {
            return;
        }

        // Requiring a ServerLevel keeps the bookkeeping on the server side and skips client copies
        // of the entity.
        if (!(villager.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        Kingdom kingdom = KingdomManager.findKingdomByVillager(
                serverLevel.getServer(),
                villager.getUUID()
        );

        if (kingdom == null) {
            return;
        }

        // All three flags are read before any removal, since each remove call below changes what
        // these checks return.
        boolean wasKing = kingdom.isKing(villager.getUUID());
        boolean wasGeneral = kingdom.isGeneral(villager.getUUID());
        boolean wasSoldier = kingdom.isSoldier(villager.getUUID());

        if (wasSoldier) {
            kingdom.removeSoldier(villager.getUUID());
            ModMain.LOGGER.info("[Civilization Expansion] A soldier of {} has fallen.", kingdom.getName());
        }

        if (wasKing) {
            String oldKing = kingdom.getKingName();
            kingdom.removeKing();
            ModMain.LOGGER.info("[Civilization Expansion] King {} of {} has died!", oldKing, kingdom.getName());
        }

        if (wasGeneral) {
            String oldGeneral = kingdom.getGeneralName();
            kingdom.removeGeneral();
            ModMain.LOGGER.info("[Civilization Expansion] General {} of {} has died!", oldGeneral, kingdom.getName());
        }

        // Membership is dropped after the role records, and the population logged below is read
        // after this removal.
        kingdom.removeVillager(villager.getUUID());
        KingdomManager.markDirty(serverLevel.getServer());

        ModMain.LOGGER.info(
                "[Civilization Expansion] Population of {} is now {}.",
                kingdom.getName(),
                kingdom.getPopulation()
        );

        // Succession runs after the removal, so the dead villager is not a candidate and the
        // two-member succession threshold is tested against the reduced population.
        if (wasKing) {
            KingdomLeadershipManager.chooseSuccessor(serverLevel, kingdom);
        }

        if (wasGeneral) {
            KingdomLeadershipManager.checkForGeneral(serverLevel, kingdom);
        }

        if (wasSoldier || wasGeneral) {
            SoldierManager.checkRecruitment(serverLevel, kingdom);
        }
    }
}
