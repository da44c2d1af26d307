/*
 * Sorts each villager that enters a server level into a kingdom and then brings that kingdom up to
 * date. It first looks for a kingdom that already lists the villager's UUID. If there is none and
 * the villager stands in a village, it uses the kingdom at that position, or creates a new kingdom
 * there. It then restores the villager's leader and soldier roles and records it as a member.
 * Last, it reruns the kingdom's king, general, recruitment and construction checks.
 */
package kingdom.kingdom;

import kingdom.ModMain;
import kingdom.villager.SoldierManager;
import kingdom.world.KingdomBuildManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Assigns villagers joining a server level to their kingdom, creating a kingdom for newly detected villages.
 */
public final class VillageListener {

    private VillageListener() {

    }

    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Villager villager)) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos villagerPosition = villager.blockPosition();

        Kingdom kingdom =
                KingdomManager.findKingdomByVillager(level.getServer(), villager.getUUID());

        if (kingdom == null) {
            // An unassigned villager outside any village is left alone, and no kingdom is created
            // for it.
            if (!level.isVillage(villagerPosition)) {
                return;
            }

            kingdom = KingdomManager.findKingdom(level, villagerPosition);

            if (kingdom == null) {
                kingdom = KingdomManager.createKingdom(level, villagerPosition);
                ModMain.LOGGER.info("[Civilization Expansion] New kingdom detected: {}", kingdom.getName());
            }
        }

        KingdomLeadershipManager.handleVillagerLoad(kingdom, villager);
        KingdomLeadershipManager.handleGeneralLoad(kingdom, villager);
        SoldierManager.restoreSoldierAppearance(kingdom, villager);

        // The villager can load again, for example when its chunk reloads, so the save data is
        // marked dirty and the join is logged only when addVillager reports a change.
        boolean added = kingdom.addVillager(villager.getUUID());
        if (added) {
            KingdomManager.markDirty(level.getServer());
            ModMain.LOGGER.info(
                    "[Civilization Expansion] Villager joined {}. Population: {}",
                    kingdom.getName(),
                    kingdom.getPopulation()
            );
        }

        KingdomLeadershipManager.checkForKing(level, kingdom);
        KingdomLeadershipManager.checkForGeneral(level, kingdom);
        SoldierManager.checkRecruitment(level, kingdom);
        KingdomBuildManager.checkConstruction(level, kingdom);

    }
}
