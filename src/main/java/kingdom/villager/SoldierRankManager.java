/*
 * Counts a kill whenever an entity dies to a villager that is a soldier of a kingdom on the server
 * side. It records the kill on the kingdom and marks kingdom data for saving. If the new count
 * moves the soldier to another rank, it refreshes the soldier's appearance and logs the promotion.
 */
package kingdom.villager;

import kingdom.ModMain;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class SoldierRankManager {
    private SoldierRankManager() {
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        Entity attacker = event.getSource().getEntity();
        if (!(attacker instanceof Villager soldier)) {
            return;
        }

        if (!(soldier.level() instanceof ServerLevel level)) {
            return;
        }

        // The killer is looked up by UUID, so a villager that belongs to no kingdom, or is not
        // listed as a soldier, earns nothing.
        Kingdom kingdom = KingdomManager.findKingdomByVillager(level.getServer(), soldier.getUUID());
        if (kingdom == null || !kingdom.isSoldier(soldier.getUUID())) {
            return;
        }

        // The rank is read before the kill is added, so comparing it with the rank read afterwards
        // shows whether a threshold was crossed.
        SoldierRank oldRank = kingdom.getSoldierRank(soldier.getUUID());
        kingdom.addSoldierKill(soldier.getUUID());
        // Kingdom data is marked dirty right after the change, so the new count is saved.
        KingdomManager.markDirty(level.getServer());

        SoldierRank newRank = kingdom.getSoldierRank(soldier.getUUID());
        int kills = kingdom.getSoldierKills(soldier.getUUID());

        ModMain.LOGGER.info("[Civilization Expansion] Soldier in {} now has {} kills.", kingdom.getName(), kills);

        // The appearance is updated only when the rank changes, not on every kill.
        if (oldRank != newRank) {
            SoldierManager.updateAppearance(kingdom, soldier);

            ModMain.LOGGER.info(
                    "[Civilization Expansion] Soldier promoted from {} to {} in {}.",
                    oldRank.getDisplayName(),
                    newRank.getDisplayName(),
                    kingdom.getName()
            );
        }
    }
}
