/*
 * Tests sieges between two kingdoms 400 blocks apart: starting, reading and stopping one by
 * command, letting a started siege run through its stages to conquest with server ticks, and a
 * player ruler's direct conquest once the enemy army is dead. Siege state is read both from /siege
 * status and from the Siege object that SiegeManager returns.
 */
package kingdom.war;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

class SiegeTest extends ServerTest {

    @Test
    void siegeStartStatusAndStop() {
        Kingdom attacker = foundKingdom(0, 0, 10);
        Kingdom defender = foundRival(attacker, 400, 0, 10);
        String pair = attacker.getName() + " | " + defender.getName();

        assertTrue(run("/siege status " + attacker.getName()).contains("is not currently involved in a siege."));
        // A kingdom cannot besiege itself, and an unknown second name gets the usage reply
        // instead.
        assertTrue(run("/siege start " + attacker.getName() + " | " + attacker.getName()).contains("Unable to start siege."));
        assertTrue(run("/siege start " + attacker.getName() + " | Nowhere").contains("Use: /siege start"));
        assertTrue(run("/siege status Nowhere").contains("kingdom not found."));

        assertTrue(run("/siege start " + pair).contains(attacker.getName() + " has begun a siege against " + defender.getName()));
        String status = run("/siege status " + defender.getName());
        assertTrue(status.contains("Attacker: " + attacker.getName()) && status.contains("Defender: " + defender.getName()), status);
        assertTrue(status.contains("Stage: MARCHING") && status.contains("Breach: 0/100") && status.contains("Capture: 0/300"), status);
        // Starting a siege also puts the two kingdoms at war.
        assertTrue(WarManager.areAtWar(host.server(), attacker, defender));

        run("/deop Dev");
        assertTrue(run("/siege stop " + defender.getName()).contains("Unknown or incomplete command"));
        // The same stop succeeds without the slash after deop, and the war that the siege started
        // continues after it stops.
        assertTrue(run("siege stop " + defender.getName()).contains("Siege stopped."));
        assertTrue(run("/siege status " + attacker.getName()).contains("is not currently involved in a siege."));
        assertTrue(WarManager.areAtWar(host.server(), attacker, defender));
    }

    @Test
    void aSiegeAdvancesThroughItsStagesToConquest() {
        Kingdom attacker = foundKingdom(0, 0, 10);
        Kingdom defender = foundRival(attacker, 400, 0, 10);
        run("/siege start " + attacker.getName() + " | " + defender.getName());
        Siege siege = SiegeManager.getActiveSiegeForKingdom(host.server(), defender);
        BlockPos breach = siege.getBreachPosition();
        // A stone-brick block is placed at the breach position so the breaching stage has a wall
        // to break; the final check expects air there.
        run("/setblock " + breach.getX() + " " + breach.getY() + " " + breach.getZ() + " stone_bricks");

        List<SiegeState> stages = new ArrayList<>(List.of(siege.getState()));
        // Ticks one at a time for at most 10000 ticks and records the state only when it differs
        // from the last one recorded, so the list holds each stage once, in the order reached.
        for (int i = 0; i < 10000 && !siege.isFinished(); i++) {
            host.tick(1);
            if (stages.get(stages.size() - 1) != siege.getState()) {
                stages.add(siege.getState());
            }
        }

        assertEquals(List.of(SiegeState.MARCHING, SiegeState.BREACHING, SiegeState.ASSAULTING_KEEP,
                SiegeState.OCCUPYING, SiegeState.VICTORY), stages);
        assertTrue(host.server().overworld().getBlockState(breach).is(Blocks.AIR), "the wall at the breach was broken");
        // Victory marks the defender as conquered by the attacker, ends the war, and makes a new
        // siege between them impossible.
        assertEquals(attacker.getId(), defender.getConqueredByKingdomId());
        assertFalse(WarManager.areAtWar(host.server(), attacker, defender));
        assertTrue(run("/kingdomarmy " + defender.getName()).contains("Controlled by: " + attacker.getName()));
        assertTrue(run("/siege start " + attacker.getName() + " | " + defender.getName()).contains("Unable to start siege."));
    }

    @Test
    void aPlayerRulerConquersAKingdomWhoseArmyIsDefeated() {
        Kingdom own = foundKingdom(0, 0, 10);
        Kingdom enemy = foundRival(own, 400, 0, 10);
        // Without the slash there is no player, so the command is refused. With it, a player who
        // rules no kingdom is refused too.
        assertTrue(run("conquerkingdom " + enemy.getName()).contains("A player is required"));
        assertTrue(run("/conquerkingdom " + enemy.getName()).contains("Only a player ruler can conquer a kingdom."));

        run("/setkingdomrep " + own.getName() + " | 80");
        run("/joinkingdom " + own.getName());
        run("/claimthrone " + own.getName());
        // Each precondition is checked in turn: the player must rule a kingdom, be at war with the
        // target, and have killed its whole army.
        assertTrue(run("/conquerkingdom " + enemy.getName()).contains("You must be at war with that kingdom."));
        run("/kingdomwar " + own.getName() + " | " + enemy.getName());
        assertTrue(run("/conquerkingdom " + enemy.getName()).contains("The enemy army must be defeated first."));

        // Loops over a copy of the soldier UUIDs, so the loop is not reading the kingdom's own
        // collection while the soldiers are killed.
        for (UUID soldier : new ArrayList<>(enemy.getSoldiers())) {
            run("/kill " + soldier);
        }

        // The upper-cased name still finds the kingdom. After the conquest it has no king or
        // general, and the relation is back to neutral.
        assertTrue(run("/conquerkingdom " + enemy.getName().toUpperCase()).contains(own.getName() + " conquered " + enemy.getName()));
        assertEquals(own.getId(), enemy.getConqueredByKingdomId());
        assertFalse(enemy.hasKing() || enemy.hasGeneral());
        assertEquals(KingdomRelation.NEUTRAL, WarManager.getRelation(host.server(), own, enemy));
    }
}
