/*
 * Checks soldier behaviour on a live test server. Each case sets up kingdoms through the inherited
 * helpers and arranges monsters, the player or rival soldiers, either by console command or by
 * moving entities. It then ticks the server and reads kills, ranks, health and positions back from
 * the Kingdom and from the overworld entities that its soldier UUIDs name.
 */
package kingdom.war;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;
import kingdom.villager.SoldierRank;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;

/** Soldier combat, patrols and ranks, driven by entity ticks (villager/). */
class SoldierTest extends ServerTest {

    /**
     * Sorting the UUIDs gives a fixed order, so an index names the same soldier on every call; an
     * index past the last soldier throws.
     */
    private Villager soldier(Kingdom kingdom, int index) {
        UUID id = kingdom.getSoldiers().stream().sorted().skip(index).findFirst().orElseThrow();
        return (Villager) host.server().overworld().getEntity(id);
    }

    /**
     * Only soldiers listed now are summed, so the kills of one removed from the kingdom drop out.
     */
    private int kills(Kingdom kingdom) {
        return kingdom.getSoldiers().stream().mapToInt(kingdom::getSoldierKills).sum();
    }

    @Test
    void soldiersKillMonstersAndRiseInRank() {
        Kingdom kingdom = foundKingdom(0, 0, 10);
        assertEquals(2, kingdom.getSoldierCount());
        for (int i = 0; i < 5; i++) {
            // Places one zombie on each of x 4 to 8 (i from 0 to 4), all at z 8.
            run("/summon zombie " + (4 + i) + " 64 8");
        }

        host.tick(600);

        assertEquals(5, kills(kingdom));
        // Five kills across two soldiers leave one with at least three, since 2 + 2 is only 4, so
        // this search cannot come up empty.
        UUID veteran = kingdom.getSoldiers().stream().filter(id -> kingdom.getSoldierKills(id) >= 3).findFirst().orElseThrow();
        assertEquals(SoldierRank.SOLDIER, kingdom.getSoldierRank(veteran));
        Entity promoted = host.server().overworld().getEntity(veteran);
        assertEquals("Soldier of " + kingdom.getName(), promoted.getCustomName().getString());
        assertTrue(((Villager) promoted).getMainHandItem().is(Items.IRON_SWORD));
    }

    @Test
    void soldiersAttackHostilePlayersOnly() {
        Kingdom kingdom = foundKingdom(0, 0, 10);
        run("/tp 6 64 6");
        host.tick(200);
        assertEquals(0, kills(kingdom));

        run("/setkingdomrep " + kingdom.getName() + " | -50");
        Villager guard = soldier(kingdom, 0);
        run("/tp " + guard.blockPosition().getX() + " 64 " + guard.blockPosition().getZ());
        host.tick(200);

        assertTrue(kills(kingdom) > 0, "the hostile player was slain");
    }

    @Test
    void soldiersFightEnemySoldiersOnlyAtWar() {
        Kingdom home = foundKingdom(0, 0, 10);
        Kingdom enemy = foundRival(home, 400, 0, 10);
        Villager intruder = soldier(enemy, 0);
        intruder.setPos(6.5, 64, 10.5);
        host.tick(40);
        // Full health after 40 ticks inside the home kingdom shows there is no fight before war is
        // declared.
        assertEquals(intruder.getMaxHealth(), intruder.getHealth());

        run("/kingdomwar " + home.getName() + " | " + enemy.getName());
        host.tick(200);

        assertFalse(intruder.isAlive());
        // The intruder's death also removes it from its own kingdom's soldier list.
        assertFalse(enemy.isSoldier(intruder.getUUID()));
        assertEquals(1, kills(home));
    }

    @Test
    void idleSoldiersPatrolNearTheCenterAndStraysReturn() {
        Kingdom kingdom = foundKingdom(0, 0, 10);
        Villager patrol = soldier(kingdom, 0);
        Villager stray = soldier(kingdom, 1);
        double startX = patrol.getX();
        double startZ = patrol.getZ();
        stray.setPos(150.5, 64, 0.5);

        host.tick(250);

        assertTrue(patrol.getX() != startX || patrol.getZ() != startZ, "the soldier set out on patrol");
        assertTrue(Math.abs(patrol.getX() - 2) <= 31 && Math.abs(patrol.getZ() - 2) <= 31);
        // An x under 130 means the stray has come back more than 20 blocks from 150.5.
        assertTrue(stray.getX() < 130, "the stray is heading home: " + stray.getX());
    }
}
