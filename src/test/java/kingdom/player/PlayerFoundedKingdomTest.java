/*
 * Tests /foundkingdom. A successful founding at the player's position makes the player ruler and
 * member and records the founding in the kingdom's history. Each refusal leaves the kingdom count
 * and the player's membership unchanged.
 */
package kingdom.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

class PlayerFoundedKingdomTest extends ServerTest {

    @Test
    void foundKingdomMakesThePlayerItsRulerAndMember() {
        run("/tp 100 64 50");

        // Spaces around the name are trimmed, so the kingdom is stored as "Dev Realm", and the
        // lookup by name below ignores case.
        assertTrue(run("/foundkingdom   Dev Realm  ").contains("You founded the Kingdom of Dev Realm"));

        Kingdom kingdom = KingdomManager.findKingdomByName(host.server(), "dev realm");
        assertEquals("Dev Realm", kingdom.getName());
        // The centre is taken from the player's position at x 100.
        assertEquals(100, kingdom.getCenter().getX());
        assertTrue(kingdom.isPlayerRuler(host.player().getUUID()));
        assertEquals(kingdom, PlayerKingdomManager.getPlayerKingdom(host.player()));
        assertTrue(run("/mykingdom").contains("===== Dev Realm ====="));
        assertTrue(run("/kingdomhistory Dev Realm").contains("- The kingdom was founded by Dev."));
    }

    @Test
    void foundKingdomRefusals() {
        Kingdom village = foundKingdom(0, 0, 3);
        run("/tp 30 64 0");
        // 30 blocks from an existing kingdom's centre is inside that kingdom's land.
        assertTrue(run("/foundkingdom Dev Realm").contains("You must establish your kingdom in the Wilderness."));

        run("/tp 300 64 0");
        // After trimming, "ab" is 2 characters, below the minimum of 3; the next name is 33
        // characters, above the maximum of 32.
        assertTrue(run("/foundkingdom  ab ").contains("Kingdom name must be between 3 and 32 characters."));
        assertTrue(run("/foundkingdom " + "a".repeat(33)).contains("Kingdom name must be between 3 and 32 characters."));
        // The duplicate-name check ignores case.
        assertTrue(run("/foundkingdom " + village.getName().toUpperCase()).contains("That kingdom name already exists."));
        assertTrue(run("foundkingdom Console Realm").contains("A player is required"));
        assertNull(PlayerKingdomManager.getPlayerKingdom(host.player()));
        assertEquals(1, KingdomManager.getKingdoms(host.server()).size());

        run("/foundkingdom Dev Realm");
        run("/tp 600 64 0");
        // Having founded a kingdom, the player is a member and must leave before founding another.
        assertTrue(run("/foundkingdom Second Realm").contains("Leave your current kingdom first."));
        assertEquals(2, KingdomManager.getKingdoms(host.server()).size());
    }
}
