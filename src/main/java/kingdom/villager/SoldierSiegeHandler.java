/*
 * Drives siege behaviour for kingdom soldiers every 10 of their own ticks. It finds the soldier's
 * kingdom and that kingdom's active siege, then resolves both sides of the siege. It hands the
 * soldier to SiegeManager's attacker or defender tick depending on which side its kingdom is on.
 */
package kingdom.villager;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.war.Siege;
import kingdom.war.SiegeManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class SoldierSiegeHandler {
    private SoldierSiegeHandler() {
    }

    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Villager soldier)) {
            return;
        }

        if (!(soldier.level() instanceof ServerLevel level)) {
            return;
        }

        // This runs every 10 ticks, ten times as often as patrol checks.
        if (soldier.tickCount % 10 != 0) {
            return;
        }

        Kingdom kingdom = KingdomManager.findKingdomByVillager(level.getServer(), soldier.getUUID());
        if (kingdom == null || !kingdom.isSoldier(soldier.getUUID())) {
            return;
        }

        Siege siege = SiegeManager.getActiveSiegeForKingdom(level.getServer(), kingdom);
        if (siege == null) {
            return;
        }

        Kingdom attacker = KingdomManager.findKingdomById(level.getServer(), siege.getAttackerKingdomId());
        Kingdom defender = KingdomManager.findKingdomById(level.getServer(), siege.getDefenderKingdomId());

        // If either side of the siege no longer resolves to a kingdom, the siege is failed instead
        // of ticked.
        if (attacker == null || defender == null) {
            SiegeManager.failSiege(level.getServer(), siege);
            return;
        }

        // Soldiers act only while they are in the defending kingdom's dimension.
        if (!level.dimension().equals(defender.getDimension())) {
            return;
        }

        // Sides are matched by kingdom id. A kingdom matching neither id gets no tick.
        if (kingdom.getId().equals(attacker.getId())) {
            SiegeManager.tickAttacker(level, siege, attacker, defender, soldier);
        } else if (kingdom.getId().equals(defender.getId())) {
            SiegeManager.tickDefender(level, siege, defender, soldier);
        }
    }
}
