/*
 * Checks the relation commands and the ruler diplomacy commands by reading opinion, status and
 * trade state from /relation output. The pair forms (A | B) are run as an operator. The
 * single-target forms need the player Dev to rule one kingdom, set up by twoKingdomsAndRuler, and
 * most tests then deop Dev. The last test checks that active trade raises opinion on a 2400-tick
 * cycle.
 */
package kingdom.diplomacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;
import kingdom.war.KingdomRelation;
import kingdom.war.WarManager;

class DiplomacyCommandsTest extends ServerTest {
    private Kingdom own;
    private Kingdom other;
    private String pair;

    private void twoKingdomsAndRuler(int opinion) {
        own = foundKingdom(0, 0, 5);
        other = foundRival(own, 400, 0, 5);
        // The pair string "A | B" is the argument form for the operator pair commands.
        pair = own.getName() + " | " + other.getName();
        run("/setrelation " + pair + " | " + opinion);
        run("/setkingdomrep " + own.getName() + " | 80");
        // The player gets reputation 80 in own before joining it and claiming its throne, which
        // makes Dev its ruler.
        run("/joinkingdom " + own.getName());
        run("/claimthrone " + own.getName());
    }

    private void assertRelation(int opinion, String status, String trade) {
        String relation = run("/relation " + pair);
        assertTrue(relation.contains("Opinion: " + opinion + "/100") && relation.contains("Status: " + status)
                && relation.contains("Trade: " + trade), relation);
    }

    @Test
    void relationAndSetRelation() {
        Kingdom first = foundKingdom(0, 0, 5);
        Kingdom second = foundRival(first, 400, 0, 5);
        pair = second.getName() + " | " + first.getName();
        // The header shows the pair with ↔ in place of the bar.
        assertTrue(run("/relation " + pair).contains("===== Relations =====\n" + pair.replace("|", "↔")));
        assertRelation(0, "NEUTRAL", "NONE");
        assertTrue(run("/relation " + first.getName() + " | Nowhere").contains("Use: /relation kingdom A | kingdom B"));

        run("/setrelation " + pair + " | 60");
        assertRelation(60, "FRIENDLY", "NONE");
        run("/setrelation " + pair + " | -150");
        // -150 is clamped to -100 and reads HOSTILE, while 60 reads FRIENDLY.
        assertRelation(-100, "HOSTILE", "NONE");

        run("/deop Dev");
        assertTrue(run("/setrelation " + pair + " | 10").contains("Unknown or incomplete command"));
    }

    @Test
    void aRulerTradesAlliesWarsAndMakesPeace() {
        // The ruler form is refused with "A player is required" before any kingdom exists.
        assertTrue(run("kingdomtrade Nowhere").contains("A player is required"));
        twoKingdomsAndRuler(50);
        run("/deop Dev");
        // The ruler's own kingdom and an unknown name are both rejected as targets.
        assertTrue(run("/kingdomtrade " + own.getName()).contains("Invalid target kingdom."));
        assertTrue(run("/kingdomtrade Nowhere").contains("Invalid target kingdom."));

        assertTrue(run("/kingdomtrade " + other.getName()).contains("Diplomatic action completed with " + other.getName()));
        // Trade is already active, so a second trade action fails.
        assertTrue(run("/kingdomtrade " + other.getName()).contains("Diplomatic action failed."));
        // Opening trade raised opinion from 50 to 55. Alliance then adds 20 to reach 75, and
        // breaking it takes off 25 to leave 50.
        assertRelation(55, "FRIENDLY", "ACTIVE");
        assertTrue(run("/kingdomally " + other.getName()).contains("Diplomatic action completed"));
        assertRelation(75, "ALLIED", "ACTIVE");
        run("/kingdombreakalliance " + other.getName());
        assertRelation(50, "FRIENDLY", "ACTIVE");
        run("/kingdomendtrade " + other.getName());
        // Ending trade leaves opinion at 50 and only resets the trade state to NONE.
        assertRelation(50, "FRIENDLY", "NONE");

        run("/kingdomdeclarewar " + other.getName());
        // War sets opinion to -100, and WarManager reports the pair AT_WAR too.
        assertRelation(-100, "WAR", "NONE");
        assertEquals(KingdomRelation.AT_WAR, WarManager.getRelation(host.server(), own, other));
        assertTrue(run("/kingdomally " + other.getName()).contains("Diplomatic action failed."));
        run("/kingdompeace " + other.getName());
        // Peace lifts opinion from -100 to -25 and returns both the status and WarManager's
        // relation to neutral.
        assertRelation(-25, "NEUTRAL", "NONE");
        assertEquals(KingdomRelation.NEUTRAL, WarManager.getRelation(host.server(), own, other));
    }

    @Test
    void allyAndPeaceTakeTheOperatorPairOrTheRulerForm() {
        twoKingdomsAndRuler(60);
        assertTrue(run("/kingdomally " + pair).contains("are now allies."));
        run("/kingdomwar " + pair);
        assertTrue(run("/kingdompeace " + pair).contains("Peace established between"));

        run("/deop Dev");
        // After deop, the same alliance succeeds through the ruler form, naming only the other
        // kingdom.
        assertTrue(run("/kingdomally " + other.getName()).contains("Diplomatic action completed with " + other.getName()));
        assertRelation(75, "ALLIED", "NONE");
        assertTrue(run("/kingdompeace " + other.getName()).contains("Diplomatic action completed with " + other.getName()));
        // Without op, the pair string is taken as a target name and rejected.
        assertTrue(run("/kingdomally " + pair).contains("Invalid target kingdom."));
    }

    @Test
    void aNonRulerCannotActAndTradeGrowsOpinionEvery2400Ticks() {
        twoKingdomsAndRuler(40);
        run("/abdicate");
        // After abdicating, Dev is no ruler, so trade is refused until the throne is claimed
        // again.
        assertTrue(run("/kingdomtrade " + other.getName()).contains("You must be a kingdom ruler."));
        run("/claimthrone " + own.getName());
        run("/kingdomtrade " + other.getName());
        // Starting from 40, trade adds 5 to reach 45.
        assertRelation(45, "FRIENDLY", "ACTIVE");

        // Advances to the tick just before the next multiple of 2400: from tick 100 it runs 2299
        // ticks to reach 2399. The opinion is unchanged until the following tick adds 2.
        host.tick(2399 - host.server().getTickCount() % 2400);
        assertRelation(45, "FRIENDLY", "ACTIVE");
        host.tick(1);
        assertRelation(47, "FRIENDLY", "ACTIVE");
    }
}
