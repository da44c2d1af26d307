/*
 * Tests territory lookups and their effects for kingdoms founded at fixed positions. It covers
 * which territory a player stands in, a kingdom's radius and area, the border relation between two
 * kingdoms, the action-bar messages on crossing a border, and the opinion loss from overlapping
 * borders. Players are moved with /tp and time is advanced with /tick step before replies are
 * read.
 */
package kingdom.territory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.diplomacy.DiplomacyManager;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

class KingdomTerritoryTest extends ServerTest {

    @Test
    void territoryHereNamesTheTerritoryOrTheWilderness() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        run("/tp 20 64 2");
        String here = run("/territoryhere");
        assertTrue(here.contains("Territory: " + kingdom.getName()));
        assertTrue(here.contains("Level: Village"));
        assertTrue(here.contains("Distance to border: 30 blocks"));

        run("/tp 200 64 0");
        assertTrue(run("/territoryhere").contains("You are in the Wilderness."));
        // Without the leading slash the command is not run as a player, so it is refused.
        assertTrue(run("territoryhere").contains("This command must be used by a player."));
    }

    @Test
    void kingdomTerritoryShowsRadiusAreaAndCenter() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        // The name is passed in lower case and the kingdom is still found.
        String shown = run("/kingdomterritory " + kingdom.getName().toLowerCase());

        assertTrue(shown.contains("===== " + kingdom.getName() + " Territory ====="));
        assertTrue(shown.contains("Territory Radius: 48 blocks"));
        // Pi times the 48-block radius squared is about 7238.2, shown as 7238.
        assertTrue(shown.contains("Approx. Area: 7238 blocks"));
        assertTrue(shown.contains("Center: " + kingdom.getCenter().toShortString()));
        assertTrue(run("/kingdomterritory Nowhere").contains("Kingdom not found."));
    }

    @Test
    void kingdomBorderReportsStatusDistanceAndOverlap() {
        Kingdom first = foundKingdom(0, 0, 3);
        Kingdom second = foundRival(first, 400, 0, 3);
        run("/tp 60 64 2");
        // The player founds a third kingdom near the first one's border to give a contested pair.
        run("/foundkingdom Border March");

        String distant = run("/kingdomborder " + first.getName() + " | " + second.getName());
        assertTrue(distant.contains(first.getName() + " <-> " + second.getName()));
        assertTrue(distant.contains("Status: DISTANT"));
        assertTrue(distant.contains("Center Distance: 400 blocks"));
        assertTrue(distant.contains("Territory Overlap: 0 blocks"));

        String contested = run("/kingdomborder " + first.getName() + " | Border March");
        assertTrue(contested.contains("Status: CONTESTED"));
        assertTrue(contested.contains("Center Distance: 58 blocks"));
        // Both radii being 48 fits these numbers: 48 + 48 − 58 = 38 blocks of overlap. For the
        // pair 400 apart the sum of 96 falls short of the distance, so the overlap is 0.
        assertTrue(contested.contains("Territory Overlap: 38 blocks"));

        assertTrue(run("/kingdomborder " + first.getName()).contains("Use: /kingdomborder Kingdom A | Kingdom B"));
        assertTrue(run("/kingdomborder " + first.getName() + " | Nowhere").contains("One or both kingdoms were not found."));
    }

    @Test
    void crossingABorderShowsEnteringAndLeavingMessages() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        run("/tp 200 64 0");
        // Standing in the wilderness and stepping 20 ticks first gives the border check a starting
        // territory, so the next move registers as a crossing.
        run("/tick step 20");

        run("/tp 10 64 10");
        assertTrue(run("/tick step 20").contains("[action bar] Entering " + kingdom.getName()));
        assertFalse(run("/tick step 20").contains("Entering"), "no message while staying inside");

        run("/tp 200 64 0");
        assertTrue(run("/tick step 20").contains("[action bar] Entering the Wilderness"));

        run("/foundkingdom Home March");
        // A kingdom the player founded is marked "Your Kingdom" in its entering message.
        assertTrue(run("/tick step 20").contains("[action bar] Entering Home March - Your Kingdom"));
    }

    @Test
    void borderPressureLowersOpinionBetweenOverlappingKingdoms() {
        Kingdom village = foundKingdom(0, 0, 3);
        Kingdom distant = foundRival(village, 400, 0, 3);
        run("/tp 60 64 2");
        run("/foundkingdom Border March");
        Kingdom founded = KingdomManager.findKingdomByName(host.server(), "Border March");
        // At war the diplomacy pass leaves opinion alone, so only border pressure moves it.
        DiplomacyManager.getRelation(host.server(), village, founded).setAtWar(true);
        DiplomacyManager.getRelation(host.server(), village, distant).setAtWar(true);

        run("/tick step 2400");

        // After 2400 ticks the overlapping pair ends one point lower than the pair 400 blocks
        // apart, which is the extra loss border pressure adds.
        assertEquals(-76, DiplomacyManager.getRelation(host.server(), village, founded).getOpinion());
        assertEquals(-75, DiplomacyManager.getRelation(host.server(), village, distant).getOpinion());
    }
}
