/*
 * Adjusts player reputation from combat, on the server only. onLivingHurt lowers the standing of a
 * player who damages a kingdom's villager, with a larger penalty for higher roles. onLivingDeath
 * rewards a player who kills a monster near a kingdom's center in the same dimension. Both methods
 * route changes through PlayerKingdomManager.changeReputation and log each change.
 */
package kingdom.player;

import kingdom.ModMain;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class PlayerReputationListener {

    /**
     * Radius in blocks around the kingdom center, compared squared (6400) against distSqr.
     */
    private static final int DEFENSE_RADIUS = 80;

    private PlayerReputationListener() {
    }

    public static void onLivingHurt(
            LivingDamageEvent.Pre event
    ) {
        if (!(event.getEntity() instanceof Villager villager)) {
            return;
        }

        if (!(villager.level() instanceof ServerLevel level)) {
            return;
        }

        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Kingdom kingdom = KingdomManager.findKingdomByVillager(
                level.getServer(),
                villager.getUUID()
        );

        if (kingdom == null) {
            return;
        }

        // Later checks overwrite earlier ones, so the highest role wins: a villager that is both
        // soldier and king costs -40.
        int penalty = -5;

        if (kingdom.isSoldier(villager.getUUID())) {
            penalty = -10;
        }

        if (kingdom.isGeneral(villager.getUUID())) {
            penalty = -20;
        }

        if (kingdom.isKing(villager.getUUID())) {
            penalty = -40;
        }

        PlayerKingdomManager.changeReputation(
                player,
                kingdom,
                penalty
        );

        // Logs the absolute value, so the message reads "lost 40" rather than "-40".
        ModMain.LOGGER.info(
                "[Civilization Expansion] {} lost {} reputation with {}.",
                player.getName().getString(),
                Math.abs(penalty),
                kingdom.getName()
        );
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        if (!(event.getEntity() instanceof Monster)) {
            return;
        }

        // Every kingdom within range gets the reward, so a kill where kingdoms overlap counts for
        // each of them.
        for (Kingdom kingdom : KingdomManager.getKingdoms(level.getServer())) {
            if (
                    !kingdom.getDimension().equals(level.dimension())
                            || kingdom.getCenter()
                            .distSqr(event.getEntity().blockPosition())
                            > DEFENSE_RADIUS * DEFENSE_RADIUS
            ) {
                continue;
            }

            int reward = 2;

            // Pillagers also pass the Monster check above, and they earn 5 instead of 2.
            if (event.getEntity() instanceof Pillager) {
                reward = 5;
            }

            PlayerKingdomManager.changeReputation(
                    player,
                    kingdom,
                    reward
            );

            ModMain.LOGGER.info(
                    "[Civilization Expansion] {} gained {} reputation with {} for defending the kingdom.",
                    player.getName().getString(),
                    reward,
                    kingdom.getName()
            );
        }
    }
}
