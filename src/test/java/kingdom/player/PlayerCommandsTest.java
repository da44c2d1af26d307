/*
 * Tests the player-facing kingdom commands, run as the operator test player: joining, leaving and
 * reputation, claiming the throne and abdicating, ordering a ruled kingdom's army, and the
 * reputation changes from hurting citizens or killing monsters nearby. A command typed without a
 * leading slash runs from a source with no player and is refused. Reputation gates both joining
 * and the throne, so tests raise it with /setkingdomrep before those steps.
 */
package kingdom.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;
import kingdom.war.SiegeManager;
import kingdom.war.SiegeState;
import net.minecraft.world.entity.Entity;

class PlayerCommandsTest extends ServerTest {

    /**
     * A reputation of 80 clears both thresholds seen below, 25 to join and 75 to claim. The helper
     * then joins and claims, and asserts that the claim succeeded.
     */
    private void becomeRuler(Kingdom kingdom) {
        run("/setkingdomrep " + kingdom.getName() + " | 80");
        run("/joinkingdom " + kingdom.getName());
        assertTrue(run("/claimthrone " + kingdom.getName()).contains("Dev is now ruler of " + kingdom.getName()));
    }

    /**
     * Returns the mean horizontal distance from (x, z) over the kingdom's soldiers, each looked up
     * by UUID in the overworld. With no soldiers it divides 0.0 by 0 and returns NaN.
     */
    private double armyDistanceTo(Kingdom kingdom, double x, double z) {
        double total = 0;
        for (UUID id : kingdom.getSoldiers()) {
            Entity soldier = host.server().overworld().getEntity(id);
            total += Math.hypot(soldier.getX() - x, soldier.getZ() - z);
        }
        return total / kingdom.getSoldierCount();
    }

    @Test
    void joinLeaveAndReputation() {
        Kingdom kingdom = foundKingdom(0, 0, 5);
        String name = kingdom.getName();
        assertTrue(run("mykingdom").contains("A player is required"));
        assertTrue(run("/mykingdom").contains("You are not part of a kingdom."));
        // Joining needs a reputation of 25, and the message shows the current value of 0.
        assertTrue(run("/joinkingdom " + name).contains("You need at least 25 reputation. Current: 0"));

        run("/setkingdomrep " + name + " | 25");
        // The kingdom name is matched regardless of case.
        assertTrue(run("/kingdomrep " + name.toLowerCase()).contains(name + " | Reputation: 25 | NEUTRAL"));
        assertTrue(run("/joinkingdom " + name).contains("You joined " + name));
        String mine = run("/mykingdom");
        assertTrue(mine.contains("===== " + name + " =====") && mine.contains("Ruler: King " + kingdom.getKingName()), mine);
        assertTrue(mine.contains("Population: 5") && mine.contains("Reputation: 25 (NEUTRAL)"), mine);

        assertTrue(run("/leavekingdom").contains("You left your kingdom."));
        // A second leave fails because the player no longer belongs to the kingdom.
        assertTrue(run("/leavekingdom").contains("Unable to leave."));
        run("/deop Dev");
        assertTrue(run("/setkingdomrep " + name + " | 90").contains("Unknown or incomplete command"));
    }

    @Test
    void claimTheThroneAndAbdicate() {
        Kingdom kingdom = foundKingdom(0, 0, 6);
        String name = kingdom.getName();
        assertTrue(run("/claimthrone Nowhere").contains("kingdom not found."));
        assertTrue(run("/claimthrone " + name).contains("You must belong to the kingdom first."));
        run("/setkingdomrep " + name + " | 74");
        run("/joinkingdom " + name);
        // A reputation of 74 is one short of the 75 needed.
        assertTrue(run("/claimthrone " + name).contains("You need 75 reputation to claim the throne."));

        becomeRuler(kingdom);
        // A player ruler takes the place of the AI king.
        assertTrue(kingdom.isPlayerRuler(host.player().getUUID()) && !kingdom.hasKing());
        assertTrue(run("/mykingdom").contains("Ruler: Dev"));
        assertTrue(run("/leavekingdom").contains("If you are ruler, abdicate first."));
        String other = foundRival(kingdom, 300, 0, 1).getName();
        run("/setkingdomrep " + other + " | 50");
        // A ruler may not switch kingdoms, and the membership check confirms that the refused join
        // left membership unchanged.
        assertTrue(run("/joinkingdom " + other).contains("If you are ruler, abdicate first."));
        assertTrue(PlayerKingdomManager.isMember(host.player(), kingdom));

        assertTrue(run("/abdicate").contains("You abdicated the throne."));
        assertFalse(kingdom.hasPlayerRuler());
        // Abdicating crowns a successor king in the player's place.
        assertTrue(kingdom.hasKing(), "a successor is crowned");
        assertTrue(run("/abdicate").contains("You are not a kingdom ruler."));
        assertTrue(run("abdicate").contains("A player is required"));
    }

    @Test
    void aRulerCommandsTheArmy() {
        Kingdom own = foundKingdom(0, 0, 10);
        Kingdom enemy = foundRival(own, 400, 0, 10);
        assertTrue(run("/armyattack " + enemy.getName()).contains("You must be a kingdom ruler."));
        becomeRuler(own);
        assertTrue(run("/armyattack " + own.getName()).contains("Invalid target kingdom."));
        assertTrue(run("/armyattack Nowhere").contains("Invalid target kingdom."));

        // Rally targets the player's position. Distances are measured to 40.5, the centre of the
        // block the player stands on.
        run("/tp 40 64 40");
        assertTrue(run("/armyrally").contains("Army rallying to your position."));
        double before = armyDistanceTo(own, 40.5, 40.5);
        host.tick(100);
        // Over 100 ticks the army's average distance must fall by more than 20 blocks.
        assertTrue(armyDistanceTo(own, 40.5, 40.5) < before - 20);

        run("/armydefend");
        host.tick(80);
        // defend brings the soldiers back within an average of 30 blocks of the kingdom's centre
        // area near 0, 0.
        assertTrue(armyDistanceTo(own, 2, 2) < 30);

        assertTrue(run("/armyattack " + enemy.getName()).contains("Your army is marching to siege " + enemy.getName()));
        var siege = SiegeManager.getActiveSiegeForKingdom(host.server(), own);
        assertEquals(enemy.getId(), siege.getDefenderKingdomId());
        assertTrue(run("/armyretreat").contains("Army retreat ordered."));
        // The retreat order marks the siege opened by the attack order as failed.
        assertEquals(SiegeState.FAILED, siege.getState());
    }

    @Test
    void reputationFallsForHurtingMembersAndRisesForKillingMonstersNearby() {
        Kingdom near = foundKingdom(0, 0, 8);
        Kingdom far = foundRival(near, 400, 0, 5);
        UUID commoner = near.getVillagers().stream()
                .filter(id -> !near.isKing(id) && !near.isGeneral(id)).findFirst().orElseThrow();
        run("/damage " + commoner + " 1");
        run("/damage " + near.getKingId() + " 1");
        run("/damage " + near.getGeneralId() + " 1");
        assertEquals(-65, PlayerKingdomManager.getReputation(host.player(), near));

        // The fourth space-separated word of the summon feedback is used as the entity reference
        // passed to /damage.
        String zombie = run("/summon zombie 60 64 0").trim().split(" ")[3];
        String pillager = run("/summon pillager 440 64 30").trim().split(" ")[3];
        String stray = run("/summon zombie 200 64 0").trim().split(" ")[3];
        run("/damage " + zombie + " 100");
        run("/damage " + pillager + " 100");
        run("/damage " + stray + " 100");

        // The three kills raise the nearby kingdom's reputation by 2 in total, from -65 to -63,
        // while the far kingdom reads 5.
        assertEquals(-63, PlayerKingdomManager.getReputation(host.player(), near));
        assertTrue(run("/kingdomrep " + far.getName()).contains(far.getName() + " | Reputation: 5 | NEUTRAL"));
    }
}
