/*
 * Tests the military and relation commands: the army summary for one kingdom, and the war, peace,
 * ally and enemy changes between two kingdoms with their refusals. It also checks that war state
 * and diplomatic opinion both survive a server restart. The relation reply ends with the relation
 * name, which the assertions read with endsWith.
 */
package kingdom.war;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

class MilitaryCommandsTest extends ServerTest {

    @Test
    void armyShowsRulerCommanderAndSoldiers() {
        Kingdom kingdom = foundKingdom(0, 0, 10);

        // The lower-cased name still resolves to the kingdom.
        String army = run("/kingdomarmy " + kingdom.getName().toLowerCase());

        assertTrue(army.contains("===== " + kingdom.getName() + " Military ====="), army);
        assertTrue(army.contains("Ruler: King " + kingdom.getKingName()), army);
        assertTrue(army.contains("Commander: General " + kingdom.getGeneralName()), army);
        assertTrue(army.contains("Soldiers: " + kingdom.getSoldierCount()) && kingdom.getSoldierCount() > 0, army);
        assertTrue(run("/kingdomarmy Nowhere").contains("kingdom not found: Nowhere"));
    }

    @Test
    void warPeaceAllianceAndEnmityBetweenTwoKingdoms() {
        String pair = foundKingdom(0, 0, 5).getName() + " | " + foundKingdom(400, 0, 5).getName();

        assertTrue(run("/kingdomrelation " + pair).endsWith(": NEUTRAL\n"));
        // Peace is refused between kingdoms not at war, and a second declaration is refused while
        // already at war, so each command checks the current relation first.
        assertTrue(run("/kingdompeace " + pair).contains("Those kingdoms are not currently at war."));
        assertTrue(run("/kingdomwar " + pair).contains("declared war on"));
        assertTrue(run("/kingdomwar " + pair).contains("Those kingdoms are already at war."));
        assertTrue(run("/kingdomrelation " + pair).endsWith(": AT_WAR\n"));
        assertTrue(run("/kingdompeace " + pair).contains("Peace established between"));
        assertTrue(run("/kingdomally " + pair).contains("are now allies."));
        assertTrue(run("/kingdomrelation " + pair).endsWith(": ALLY\n"));
        assertTrue(run("/kingdomenemy " + pair).contains("are now enemies."));
        assertTrue(run("kingdomrelation " + pair).endsWith(": ENEMY\n"));

        // The first kingdom's name is the part of the pair before " |".
        String self = pair.substring(0, pair.indexOf(" |"));
        assertTrue(run("/kingdomwar " + self + " | " + self).contains("A kingdom cannot declare war on itself."));
        assertTrue(run("/kingdomenemy " + self + " | Nowhere").contains("Invalid kingdom names. Use: /kingdomenemy"));
        assertTrue(run("/kingdomwar " + self).contains("Invalid kingdom names. Use: /kingdomwar"));

        // After deop, declaring war is no longer recognised, but kingdomrelation still answers and
        // shows the relation unchanged.
        run("/deop Dev");
        assertTrue(run("/kingdomwar " + pair).contains("Unknown or incomplete command"));
        assertTrue(run("/kingdomrelation " + pair).endsWith(": ENEMY\n"));
    }

    @Test
    void warRelationsAndDiplomacyKeepTheirOwnSavedData() {
        Kingdom first = foundKingdom(0, 0, 5);
        Kingdom second = foundRival(first, 400, 0, 5);
        String pair = first.getName() + " | " + second.getName();

        run("/kingdomwar " + pair);
        // War state and opinion are set through separate commands, so the restart checks each
        // one's saved data.
        run("/setrelation " + pair + " | 60");
        assertTrue(run("/relation " + pair).contains("Opinion: 60/100"));

        restart();

        assertTrue(run("/kingdomrelation " + pair).endsWith(": AT_WAR\n"));
        assertTrue(run("/relation " + pair).contains("Opinion: 60/100"));
        // The Kingdom objects are fetched again by name after the restart, so the relation is
        // checked on the reloaded kingdoms and not on the ones held from before.
        first = KingdomManager.findKingdomByName(host.server(), first.getName());
        second = KingdomManager.findKingdomByName(host.server(), second.getName());
        assertEquals(KingdomRelation.AT_WAR, WarManager.getRelation(host.server(), first, second));
    }
}
