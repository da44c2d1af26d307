/*
 * Tests the /kingdomconflict command and the periodic conflict review, using a config with a
 * 100-tick review interval, 200-tick truces and 25 exhaustion per review. Each war is stored
 * twice, once in each kingdom under the other's id. The tests check that the two copies stay
 * mirrored: opposite scores, a single initiator and the same status. They also check effects on
 * other systems: relation, trust and pending proposals when war is declared, and the state of any
 * running campaign on peace or end.
 */
package kingdom.conflict;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.campaign.KingdomCampaign;
import kingdom.campaign.KingdomCampaignOutcome;
import kingdom.campaign.KingdomCampaignPhase;
import kingdom.foreignrelations.KingdomDiplomaticRelation;
import kingdom.kingdom.Kingdom;

class KingdomConflictJobsTest extends ServerTest {

    private Kingdom first;
    private Kingdom second;

    @Override
    protected void beforeStart(Path folder) throws Exception {
        // Written before start so the server loads these intervals; the truce and review tests
        // rely on these exact numbers.
        writeConfig(folder, "kingdom-conflict.toml", "[conflict_state]\n"
                + "conflictReviewIntervalTicks = 100\ndefaultTruceTicks = 200\nexhaustionPerReview = 25\n");
    }

    @BeforeEach
    void twoKingdoms() {
        first = foundKingdom(0, 0, 3);
        second = foundRival(first, 500, 0, 3);
    }

    private String conflict(String line) {
        return run("/kingdomconflict " + line);
    }

    private String pair() {
        // Both names are quoted, and the first kingdom always comes first, so it is the one that
        // declares war or gains score.
        return " \"" + first.getName() + "\" \"" + second.getName() + "\"";
    }

    private KingdomConflictRecord record(Kingdom owner, Kingdom opponent) {
        return owner.findConflictRecord(opponent.getId());
    }

    @Test
    void goalsListsEveryWarGoal() {
        assertTrue(conflict("goals").contains("War goals: territory, conquest"));
    }

    @Test
    void statusShowsRecordsAndNamesUnknownKingdoms() {
        assertTrue(conflict("status " + first.getName()).contains("No active wars or truces are saved."));
        conflict("declare conquest" + pair());

        // The name is uppercased to show that lookup ignores case, while the heading still uses
        // the stored name.
        String shown = conflict("status " + second.getName().toUpperCase());

        assertTrue(shown.contains("===== " + second.getName() + " Conflicts ====="), shown);
        assertTrue(shown.contains("Active wars: 1 | Saved records: 1"));
        assertTrue(shown.contains(first.getName() + " | Active War | goal Conquest | score 0 | exhaustion 0%"));
        assertTrue(conflict("status Nowhere").contains("Kingdom not found: Nowhere"));
    }

    @Test
    void readinessFallsWithWarExhaustion() {
        // The starting readiness is taken from the manager rather than hard-coded, then checked
        // against the command's output.
        int before = KingdomConflictManager.calculateReadiness(second);
        assertTrue(conflict("readiness " + second.getName()).contains(second.getName() + " readiness: " + before + "/100"));

        conflict("declare territory" + pair());
        // A score of 100 for the first kingdom tires the second: exhaustion becomes 10, and
        // readiness drops by 2.
        conflict("score 100" + pair());

        assertEquals(10, record(second, first).getExhaustion());
        assertTrue(conflict("readiness " + second.getName()).contains("readiness: " + (before - 2) + "/100"));
    }

    @Test
    void declareStartsAMirroredWarAndReachesDiplomacy() {
        // A pending trade proposal is made first, so the test can see that declaring war closes
        // it.
        String proposal = run("/kingdomdiplomacy propose trade" + pair());
        assertTrue(proposal.contains("Proposal id:"), proposal);

        assertTrue(conflict("declare conquest" + pair()).contains(
                first.getName() + " declared war on " + second.getName() + " for conquest."));

        assertTrue(record(first, second).isActiveWar() && record(first, second).isInitiator());
        assertTrue(record(second, first).isActiveWar() && !record(second, first).isInitiator());
        KingdomDiplomaticRelation relation = second.findDiplomaticRelation(first.getId());
        // Declaring war sets relation to -100 and trust to 0, and leaves no proposal pending.
        assertEquals(-100, relation.getRelationScore());
        assertEquals(0, relation.getTrust());
        assertTrue(relation.getProposals().stream().noneMatch(p -> p.isPending()));
        // A second declaration is refused even with a different goal.
        assertTrue(conflict("declare territory" + pair()).contains("Those kingdoms are already at war."));
    }

    @Test
    void declareRefusesUnknownGoalsItselfTreatiesAndTruces() {
        assertTrue(conflict("declare plunder" + pair()).contains("Unknown war goal. Run /kingdomconflict goals."));
        assertTrue(conflict("declare territory \"" + first.getName() + "\" \"" + first.getName() + "\"")
                .contains("A kingdom cannot declare war on itself."));

        String sent = run("/kingdomdiplomacy propose non_aggression" + pair());
        // The proposal id is the 36-character UUID that follows "Proposal id: ", a prefix 13
        // characters long.
        String id = sent.substring(sent.indexOf("Proposal id: ") + 13).substring(0, 36);
        run("/kingdomdiplomacy accept " + id + " " + second.getName());
        assertTrue(conflict("declare territory" + pair()).contains(
                "War is blocked by an active non-aggression pact. Revoke it first."));

        // After the pact is revoked, war and then peace leave a 200-tick truce, which blocks a new
        // declaration.
        run("/kingdomdiplomacy revoke non_aggression" + pair());
        conflict("declare territory" + pair());
        conflict("peace" + pair());
        assertTrue(conflict("declare territory" + pair()).contains("A truce is still active for 200 tick(s)."));
    }

    @Test
    void peaceTurnsTheWarIntoATruceAndReachesDiplomacyAndCampaigns() {
        conflict("declare conquest" + pair());
        run("/kingdomcampaign start" + pair());
        // Game time is read before peace is made, so the expected truce end is this time plus the
        // 200 configured ticks.
        long now = host.server().overworld().getGameTime();

        assertTrue(conflict("peace" + pair()).contains(first.getName() + " and " + second.getName()
                + " made peace. Truce expires at game time " + (now + 200) + "."));

        assertEquals(KingdomConflictStatus.TRUCE, record(first, second).getStatus());
        assertEquals(KingdomConflictStatus.TRUCE, record(second, first).getStatus());
        // Peace raises the relation from the -100 set on declaring to -40, and trust to 10.
        assertEquals(-40, first.findDiplomaticRelation(second.getId()).getRelationScore());
        assertEquals(10, second.findDiplomaticRelation(first.getId()).getTrust());
        // The campaign started during the war is completed as a white peace rather than cancelled.
        KingdomCampaign campaign = second.findCampaignRecord(first.getId());
        assertEquals(KingdomCampaignPhase.COMPLETED, campaign.getPhase());
        assertEquals(KingdomCampaignOutcome.WHITE_PEACE, campaign.getOutcome());
        assertTrue(conflict("peace" + pair()).contains("Those kingdoms do not share an active war."));
    }

    @Test
    void endRemovesWarsAndTrucesAndCancelsTheCampaign() {
        assertTrue(conflict("end" + pair()).contains("No conflict or truce record existed between those kingdoms."));
        conflict("declare conquest" + pair());
        run("/kingdomcampaign start" + pair());

        assertTrue(conflict("end" + pair()).contains(
                "Removed the conflict records between " + first.getName() + " and " + second.getName() + "."));

        assertNull(record(first, second));
        assertNull(record(second, first));
        // End cancels the campaign, but the campaign record itself stays.
        assertEquals(KingdomCampaignPhase.CANCELLED, first.findCampaignRecord(second.getId()).getPhase());
    }

    @Test
    void scoreStaysOppositeAndTiresTheLoser() {
        assertTrue(conflict("score 10" + pair()).contains("Those kingdoms do not share an active war."));
        conflict("declare territory" + pair());

        assertTrue(conflict("score 30" + pair()).contains(first.getName() + " war score against "
                + second.getName() + " is now 30."));
        // Score adds up: 30 plus 90 is capped at 100. The other side holds the negated -100 and
        // exhaustion 12 (a tenth of each gain, 3 + 9), while the winner stays at 0.
        conflict("score 90" + pair());

        assertEquals(100, record(first, second).getWarScore());
        assertEquals(-100, record(second, first).getWarScore());
        assertEquals(12, record(second, first).getExhaustion());
        assertEquals(0, record(first, second).getExhaustion());
        // The command parser checks the argument range before any score is applied.
        assertTrue(conflict("score 101" + pair()).contains("Integer must not be more than 100, found 101"));
    }

    @Test
    void reviewAddsExhaustionToThatSideOnly() {
        conflict("declare territory" + pair());

        // Reviewing one kingdom reports 2 changes, but adds 25 exhaustion only to that kingdom's
        // own record.
        assertTrue(conflict("review " + first.getName()).contains("Conflict review processed 2 change(s)."));

        assertEquals(25, record(first, second).getExhaustion());
        assertEquals(0, record(second, first).getExhaustion());
    }

    @Test
    void reviewAllReviewsEveryKingdom() {
        conflict("declare territory" + pair());

        // Reviewing both kingdoms gives 4 changes and 25 exhaustion on each side.
        assertTrue(conflict("reviewall").contains("Processed 4 conflict review change(s)."));

        assertEquals(25, record(first, second).getExhaustion());
        assertEquals(25, record(second, first).getExhaustion());
        assertEquals(1, first.getConflictReviewCount());
    }

    @Test
    void dueReviewsTireTheWarForceAWhitePeaceAndLetTheTruceExpire() {
        conflict("declare territory" + pair());

        // After 150 ticks one 100-tick review has run, so exhaustion is partway up and the war
        // goes on.
        host.tick(150);
        int exhaustion = record(first, second).getExhaustion();
        assertTrue(exhaustion > 0 && exhaustion < 100 && record(first, second).isActiveWar(), "" + exhaustion);

        // By 450 ticks exhaustion has reached 100, which forces a white peace into truce, with the
        // same relation of -40 as a manual peace.
        host.tick(300);
        assertEquals(KingdomConflictStatus.TRUCE, record(first, second).getStatus());
        assertEquals(100, record(first, second).getExhaustion());
        assertEquals(-40, first.findDiplomaticRelation(second.getId()).getRelationScore());

        // 400 more ticks outlast the 200-tick truce, so both records are removed.
        host.tick(400);
        assertNull(record(first, second));
        assertNull(record(second, first));
    }
}
