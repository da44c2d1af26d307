/*
 * Fills each qualifying kingdom's army up to six soldiers from its own adult villagers and dresses
 * them by rank. checkRecruitment needs a general, an unconquered kingdom and a population of at
 * least 10. It passes the shortfall to recruitSoldiers, which ranks villagers near the center by
 * level and stops when the quota is met or funds run out. recruit checks funds, adds the villager
 * to the roster, then pays, and removes the villager again if payment fails. It then sets name and
 * equipment and marks kingdom data dirty.
 */
package kingdom.villager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kingdom.ModMain;
import kingdom.economy.KingdomEconomyManager;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

public final class SoldierManager {

    public static final int MINIMUM_POPULATION_FOR_ARMY = 10;
    public static final int MAX_SOLDIERS_PER_KINGDOM = 6;

    private SoldierManager() {
    }

    public static void checkRecruitment(
            ServerLevel level,
            Kingdom kingdom
    ) {
        if (!kingdom.hasGeneral()) {
            return;
        }

        if (kingdom.isConquered()) {
            return;
        }

        if (kingdom.getPopulation() < MINIMUM_POPULATION_FOR_ARMY) {
            return;
        }

        // For example, 4 soldiers gives needed = 2; a count of 6 or more gives zero or less and
        // returns.
        int needed = MAX_SOLDIERS_PER_KINGDOM
                - kingdom.getSoldierCount();

        if (needed <= 0) {
            return;
        }

        recruitSoldiers(
                level,
                kingdom,
                needed
        );
    }

    private static void recruitSoldiers(
            ServerLevel level,
            Kingdom kingdom,
            int amount
    ) {
        // A box of KINGDOM_RADIUS around the center block, so kingdom villagers outside it are not
        // considered.
        AABB area = new AABB(kingdom.getCenter()).inflate(KingdomManager.KINGDOM_RADIUS);

        // Copied into an ArrayList so it can be sorted in place.
        List<Villager> candidates = new ArrayList<>(
                level.getEntitiesOfClass(
                        Villager.class,
                        area,
                        candidate ->
                                candidate.isAlive()
                                        && !candidate.isBaby()
                                        && kingdom.hasVillager(candidate.getUUID())
                                        && !kingdom.isKing(candidate.getUUID())
                                        && !kingdom.isGeneral(candidate.getUUID())
                                        && !kingdom.isSoldier(candidate.getUUID())
                )
        );

        // Reversed, so higher villager levels come first: a level-5 villager is recruited before a
        // level-1 one.
        candidates.sort(
                Comparator.comparingInt(
                        (Villager candidate) ->
                                candidate.getVillagerData().getLevel()
                ).reversed()
        );

        int recruited = 0;

        for (Villager villager : candidates) {
            if (recruited >= amount) {
                break;
            }

            // Stops the whole loop once funds run short; recruit repeats this check for callers
            // that use it directly.
            if (!KingdomEconomyManager.canAffordSoldier(
                    level.getServer(),
                    kingdom
            )) {
                break;
            }

            // A failed recruit does not count toward the quota, and the loop moves on to the next
            // candidate.
            if (recruit(level, kingdom, villager)) {
                recruited++;
            }
        }
    }

    public static boolean recruit(
            ServerLevel level,
            Kingdom kingdom,
            Villager villager
    ) {
        if (!KingdomEconomyManager.canAffordSoldier(
                level.getServer(),
                kingdom
        )) {
            return false;
        }

        // A false result here returns before any payment is made.
        if (!kingdom.addSoldier(villager.getUUID())) {
            return false;
        }

        if (!KingdomEconomyManager.payForSoldier(
                level.getServer(),
                kingdom
        )) {
            // Undoes the roster add so an unpaid soldier is not kept in the army.
            kingdom.removeSoldier(villager.getUUID());
            return false;
        }

        updateAppearance(kingdom, villager);
        KingdomManager.markDirty(level.getServer());

        ModMain.LOGGER.info(
                "[Civilization Expansion] {} recruited a soldier. Army size: {}",
                kingdom.getName(),
                kingdom.getSoldierCount()
        );

        return true;
    }

    public static void restoreSoldierAppearance(
            Kingdom kingdom,
            Villager villager
    ) {
        // Skips non-soldiers so ordinary villagers keep their normal look.
        if (!kingdom.isSoldier(villager.getUUID())) {
            return;
        }

        updateAppearance(kingdom, villager);
    }

    public static void updateAppearance(
            Kingdom kingdom,
            Villager villager
    ) {
        SoldierRank rank = kingdom.getSoldierRank(
                villager.getUUID()
        );

        // The name reads as the rank display name, then "of", then the kingdom name.
        villager.setCustomName(
                Component.literal(
                        rank.getDisplayName()
                                + " of "
                                + kingdom.getName()
                )
        );

        villager.setCustomNameVisible(true);
        equipSoldierForRank(villager, rank);
    }

    public static void equipSoldierForRank(Villager villager, SoldierRank rank) {
        // Every rank gets full iron armor first; CAPTAIN then replaces the chestplate with
        // diamond.
        villager.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        villager.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        villager.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        villager.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));

        // Weapons line up with getWeaponDamage: stone 5, iron 6, diamond 7. A rank without a case
        // here keeps its current main-hand item.
        switch (rank) {
            case RECRUIT -> villager.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_SWORD));
            case SOLDIER -> villager.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            case VETERAN -> villager.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
            case CAPTAIN -> {
                villager.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
                villager.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
            }
        }
    }
}
