/*
 * Drives melee combat for kingdom soldiers from entity ticks on the server. onEntityTick runs
 * every fifth tick and confirms the villager is a soldier of some kingdom. It then gets the
 * nearest target from findTarget and either paths toward that target or, once in reach, strikes it
 * through attack. findTarget checks three tiers in order: enemy military villagers of kingdoms at
 * war, then hostile players, then any monster, and a tier counts only when the ones before it are
 * empty. The damage comes from getWeaponDamage, based on the item in the main hand.
 */
package kingdom.villager;

import java.util.Comparator;
import java.util.List;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.player.PlayerKingdomManager;
import kingdom.war.WarManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class SoldierCombatHandler {

    /**
     * The bounding box is inflated by this amount on every side, so the search area is a box about
     * 36 blocks wide, not a sphere.
     */
    private static final double SEARCH_RADIUS = 18.0D;
    private static final double ATTACK_RANGE = 2.6D;
    /**
     * Squared so it can be compared with distanceToSqr without a square root: 2.6 squared is 6.76.
     */
    private static final double ATTACK_RANGE_SQR = ATTACK_RANGE * ATTACK_RANGE;
    private static final double CHASE_SPEED = 1.1D;
    private static final int COMBAT_CHECK_INTERVAL = 5;
    private static final int ATTACK_COOLDOWN = 20;

    private SoldierCombatHandler() {
    }

    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Villager soldier)) {
            return;
        }

        if (!(soldier.level() instanceof ServerLevel level)) {
            return;
        }

        // Uses the entity's own tickCount, so soldiers of different ages run their checks on
        // different server ticks.
        if (soldier.tickCount % COMBAT_CHECK_INTERVAL != 0) {
            return;
        }

        Kingdom soldierKingdom = KingdomManager.findKingdomByVillager(
                level.getServer(),
                soldier.getUUID()
        );

        if (soldierKingdom == null) {
            return;
        }

        if (!soldierKingdom.isSoldier(soldier.getUUID())) {
            return;
        }

        LivingEntity target = findTarget(level, soldier, soldierKingdom);
        if (target == null) {
            return;
        }

        if (!target.isAlive()) {
            return;
        }

        double distanceSqr = soldier.distanceToSqr(target);

        // Out of reach means the soldier moves and does not attack that check; the path is
        // reissued every fifth tick while chasing.
        if (distanceSqr > ATTACK_RANGE_SQR) {
            soldier.getNavigation().moveTo(target, CHASE_SPEED);
            return;
        }

        // Only ticks that passed the modulo-5 filter reach this point, and 20 is a multiple of 5,
        // so a soldier in reach strikes at most once per 20 ticks: tick 25 does nothing, tick 40
        // attacks.
        if (soldier.tickCount % ATTACK_COOLDOWN == 0) {
            soldier.getNavigation().stop();
            attack(soldier, target);
        }
    }

    private static LivingEntity findTarget(
            ServerLevel level,
            Villager soldier,
            Kingdom soldierKingdom
    ) {
        AABB searchArea = soldier.getBoundingBox().inflate(SEARCH_RADIUS);

        List<Villager> enemyVillagers = level.getEntitiesOfClass(
                Villager.class,
                searchArea,
                target ->
                        target.isAlive()
                                && target != soldier
                                && isEnemyVillager(level, soldierKingdom, target)
        );

        // Picks the closest by squared distance; an empty list gives null and falls through to the
        // next tier.
        Villager closestEnemyVillager = enemyVillagers.stream()
                .min(Comparator.comparingDouble(soldier::distanceToSqr))
                .orElse(null);

        if (closestEnemyVillager != null) {
            return closestEnemyVillager;
        }

        // Creative and spectator players are never targeted.
        List<ServerPlayer> hostilePlayers = level.getEntitiesOfClass(
                ServerPlayer.class,
                searchArea,
                player ->
                        player.isAlive()
                                && !player.isCreative()
                                && !player.isSpectator()
                                && isHostilePlayer(soldierKingdom, player)
        );

        ServerPlayer closestHostilePlayer = hostilePlayers.stream()
                .min(Comparator.comparingDouble(soldier::distanceToSqr))
                .orElse(null);

        if (closestHostilePlayer != null) {
            return closestHostilePlayer;
        }

        // Any living monster qualifies, with no kingdom check, but only when no enemy villager or
        // hostile player is in range.
        List<Monster> monsters = level.getEntitiesOfClass(
                Monster.class,
                searchArea,
                monster -> monster.isAlive()
        );

        return monsters.stream()
                .min(Comparator.comparingDouble(soldier::distanceToSqr))
                .orElse(null);
    }

    private static boolean isEnemyVillager(
            ServerLevel level,
            Kingdom soldierKingdom,
            Villager target
    ) {
        Kingdom targetKingdom = KingdomManager.findKingdomByVillager(
                level.getServer(),
                target.getUUID()
        );

        if (targetKingdom == null) {
            return false;
        }

        // Compares kingdom ids, so a villager of the soldier's own kingdom is never an enemy.
        if (targetKingdom.getId().equals(soldierKingdom.getId())) {
            return false;
        }

        // Civilians of an enemy kingdom are never targets, even during war.
        boolean militaryTarget =
                targetKingdom.isSoldier(target.getUUID())
                        || targetKingdom.isGeneral(target.getUUID())
                        || targetKingdom.isKing(target.getUUID());

        if (!militaryTarget) {
            return false;
        }

        return WarManager.areAtWar(
                level.getServer(),
                soldierKingdom,
                targetKingdom
        );
    }

    private static boolean isHostilePlayer(
            Kingdom kingdom,
            ServerPlayer player
    ) {
        // This kingdom's player ruler is never hostile, whatever their reputation.
        if (kingdom.isPlayerRuler(player.getUUID())) {
            return false;
        }

        Kingdom playerKingdom = PlayerKingdomManager.getPlayerKingdom(player);
        if (playerKingdom != null && playerKingdom.getId().equals(kingdom.getId())) {
            return false;
        }

        // War overrides reputation: a member of a warring kingdom is hostile even with a high
        // score.
        if (
                playerKingdom != null
                        && WarManager.areAtWar(
                        player.getServer(),
                        kingdom,
                        playerKingdom
                )
        ) {
            return true;
        }

        int reputation = PlayerKingdomManager.getReputation(player, kingdom);
        // Matches the HOSTILE boundary of PlayerReputation.fromScore: -50 is attacked and -49 is
        // not.
        return reputation <= -50;
    }

    private static void attack(
            Villager soldier,
            LivingEntity target
    ) {
        if (soldier == null) {
            return;
        }

        if (target == null) {
            return;
        }

        if (!soldier.isAlive()) {
            return;
        }

        if (!target.isAlive()) {
            return;
        }

        float damage = getWeaponDamage(soldier);

        soldier.swing(InteractionHand.MAIN_HAND);
        // mobAttack attributes the damage to the soldier as the attacker.
        target.hurt(
                soldier.damageSources().mobAttack(soldier),
                damage
        );
    }

    /**
     * Fixed table keyed by item type; any other item, or an empty hand, deals 3. For example, an
     * iron sword deals 6.
     */
    private static float getWeaponDamage(Villager soldier) {
        ItemStack weapon = soldier.getMainHandItem();

        if (weapon.is(Items.WOODEN_SWORD)) return 4.0F;
        if (weapon.is(Items.GOLDEN_SWORD)) return 4.0F;
        if (weapon.is(Items.STONE_SWORD)) return 5.0F;
        if (weapon.is(Items.IRON_SWORD)) return 6.0F;
        if (weapon.is(Items.DIAMOND_SWORD)) return 7.0F;
        if (weapon.is(Items.NETHERITE_SWORD)) return 8.0F;

        if (weapon.is(Items.WOODEN_AXE)) return 7.0F;
        if (weapon.is(Items.STONE_AXE)) return 9.0F;
        if (weapon.is(Items.IRON_AXE)) return 9.0F;
        if (weapon.is(Items.GOLDEN_AXE)) return 7.0F;
        if (weapon.is(Items.DIAMOND_AXE)) return 9.0F;
        if (weapon.is(Items.NETHERITE_AXE)) return 10.0F;

        return 3.0F;
    }
}
