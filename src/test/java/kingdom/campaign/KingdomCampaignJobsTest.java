/*
 * Drives the /kingdomcampaign command on a running test server and checks the campaign records
 * between two kingdoms that are founded fresh before each test. Each test first declares a war
 * through /kingdomconflict, because a campaign needs an active war started by the kingdom that
 * launches it. It then issues campaign actions as command text and reads the record back from the
 * defending kingdom's side. The config written before startup sets the campaign action interval to
 * 100 ticks, and the status and tick tests depend on that value.
 */
package kingdom.campaign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.conflict.KingdomConflictStatus;
import kingdom.kingdom.Kingdom;

class KingdomCampaignJobsTest extends ServerTest {

    private Kingdom attacker;
    private Kingdom defender;

    @Override
    protected void beforeStart(Path folder) throws Exception {
        // Written before the server starts so the 100-tick interval is in force. The status test
        // expects "Next action: 100", and the tick test expects one phase step within 130 ticks.
        writeConfig(folder, "kingdom-campaign.toml",
                "[campaigns_battles_and_conquest]\ncampaignActionIntervalTicks = 100\n");
    }

    /**
     * Runs before every test, so each test gets a new pair of kingdoms. No war exists after this
     * step; tests that need one call war themselves.
     */
    @BeforeEach
    void twoKingdomsAtWar() {
        attacker = foundKingdom(0, 0, 3);
        // Both kingdoms have a population of 3.
        defender = foundRival(attacker, 500, 0, 3);
    }

    private String campaign(String action) {
        // Quotes both names so the command parser takes each as one argument even if it holds
        // spaces. The initiating kingdom always comes first.
        return run("/kingdomcampaign " + action + " \"" + attacker.getName() + "\" \"" + defender.getName() + "\"");
    }

    /** Runs the action with the two kingdoms' roles swapped. */
    private String swapped(String action) {
        // Every test that uses this expects the mismatch message and an unchanged record.
        return run("/kingdomcampaign " + action + " \"" + defender.getName() + "\" \"" + attacker.getName() + "\"");
    }

    private void war(String goal) {
        // Declares the war from the first kingdom, which makes it the war initiator that campaign
        // start requires. The goal is territory or conquest.
        run("/kingdomconflict declare " + goal + " \"" + attacker.getName() + "\" \"" + defender.getName() + "\"");
    }

    private KingdomCampaign record() {
        // Looks the campaign up on the defending kingdom, keyed by the initiator's id. The start
        // test checks that the initiator's own copy carries the same id.
        return defender.findCampaignRecord(attacker.getId());
    }

    /**
     * Checks the shared end state of a settled campaign: completed phase, the given outcome, the
     * war turned into a truce, and the relation score that outcome leaves.
     */
    private void assertSettled(KingdomCampaignOutcome outcome, int relation) {
        assertEquals(KingdomCampaignPhase.COMPLETED, record().getPhase());
        assertEquals(outcome, record().getOutcome());
        assertEquals(KingdomConflictStatus.TRUCE, attacker.findConflictRecord(defender.getId()).getStatus());
        assertEquals(relation, attacker.findDiplomaticRelation(defender.getId()).getRelationScore());
    }

    @Test
    void statusListsEveryCampaignRecord() {
        // Before any war, a kingdom with no campaign reports that nothing is saved.
        assertTrue(run("/kingdomcampaign status " + attacker.getName()).contains("No campaign records are saved."));
        war("territory");
        campaign("start");

        String shown = run("/kingdomcampaign status " + defender.getName());

        // The whole output is passed as the failure message, so a mismatch prints what was
        // actually shown.
        assertTrue(shown.contains("Active: 1 | Saved: 1"), shown);
        assertTrue(shown.contains(attacker.getName() + " -> " + defender.getName() + " | Territory"));
        // A new campaign starts in the mustering phase with no outcome. Its next action value of
        // 100 matches the interval written in beforeStart.
        assertTrue(shown.contains("Phase: Mustering | Outcome: Ongoing | Next action: 100"));
        assertTrue(run("/kingdomcampaign status Nowhere").contains("Kingdom not found: Nowhere"));
    }

    @Test
    void startNeedsAWarByTheInitiatorAndOnlyOneAtATime() {
        // No war has been declared yet, so start is refused.
        assertTrue(campaign("start").contains("An active mirrored war is required before a campaign can start."));
        war("conquest");
        // Reversing the names makes the defending kingdom try to start the campaign. This is
        // refused because only the war initiator may start one.
        assertTrue(run("/kingdomcampaign start \"" + defender.getName() + "\" \"" + attacker.getName() + "\"")
                .contains("The campaign attacker must be the war initiator."));

        assertTrue(campaign("start").contains(attacker.getName() + " began campaign " + record().getId()));

        // Each kingdom holds a record of the same campaign, stored under the other kingdom's id.
        assertEquals(attacker.findCampaignRecord(defender.getId()).getId(), record().getId());
        assertEquals(KingdomCampaignPhase.MUSTERING, record().getPhase());
        // A second start while the first campaign is still active is refused.
        assertTrue(campaign("start").contains("Those kingdoms already share an active campaign."));
    }

    @Test
    void advanceMovesToTheNextPhase() {
        war("territory");
        campaign("start");

        // Each advance moves one phase: first mustering to marching, then marching to the field
        // outside the defending kingdom.
        assertTrue(campaign("advance").contains(attacker.getName() + " finished mustering and began marching."));
        assertEquals(KingdomCampaignPhase.MARCHING, record().getPhase());
        assertTrue(campaign("advance").contains("The armies reached the field outside " + defender.getName() + "."));
        assertTrue(swapped("advance").contains("The supplied attacker and defender do not match the campaign."));
    }

    @Test
    void withdrawGivesTheDefenderTheVictory() {
        war("territory");
        // Withdrawal needs a running campaign, not just a war.
        assertTrue(campaign("withdraw").contains("No active campaign exists for that withdrawal."));
        campaign("start");
        assertTrue(swapped("withdraw").contains("The supplied attacker and defender do not match the campaign."));
        // The refused swapped call must not change the campaign, so it is still mustering.
        assertEquals(KingdomCampaignPhase.MUSTERING, record().getPhase());

        assertTrue(campaign("withdraw").contains(defender.getName() + " successfully defended the kingdom."));

        // Withdrawing completes the campaign with the defending kingdom as winner and turns the
        // war into a truce, leaving a relation of -52.
        assertSettled(KingdomCampaignOutcome.ATTACKER_WITHDREW, -52);
    }

    @Test
    void surrenderEndsTheCampaignInAnImposedPeace() {
        war("territory");
        campaign("start");
        assertTrue(swapped("surrender").contains("The supplied attacker and defender do not match the campaign."));
        assertEquals(KingdomCampaignPhase.MUSTERING, record().getPhase());

        assertTrue(campaign("surrender").contains(attacker.getName() + " won the campaign and imposed peace."));

        assertSettled(KingdomCampaignOutcome.DEFENDER_SURRENDERED, -60);
        // Surrender ends in an imposed peace with relation -60, but does not mark the defending
        // kingdom as conquered.
        assertFalse(defender.isConquered());
    }

    @Test
    void conquerNeedsTheConquestGoalAndEndsTheDefendersOtherWars() {
        war("territory");
        campaign("start");
        // The first war has the territory goal, so conquer is refused.
        assertTrue(campaign("conquer").contains("The active campaign does not have the CONQUEST war goal."));
        // The campaign is cancelled and the conflict records removed so that a new war with the
        // conquest goal can be declared on the same pair.
        campaign("cancel");
        run("/kingdomconflict end \"" + attacker.getName() + "\" \"" + defender.getName() + "\"");
        Kingdom third = foundKingdom(0, 500, 3);
        // A third kingdom opens its own war on the defending kingdom, so the test can check that
        // conquest clears it.
        run("/kingdomconflict declare territory \"" + third.getName() + "\" \"" + defender.getName() + "\"");
        war("conquest");
        campaign("start");
        assertTrue(swapped("conquer").contains("The supplied attacker and defender do not match the campaign."));
        // The refused swapped conquer must not conquer the initiating kingdom.
        assertFalse(attacker.isConquered());

        assertTrue(campaign("conquer").contains(defender.getName() + " was conquered by " + attacker.getName() + "."));

        assertSettled(KingdomCampaignOutcome.CONQUEST, -90);
        assertEquals(attacker.getId(), defender.getConqueredByKingdomId());
        // Conquest removes the defending kingdom's record with the third kingdom entirely, rather
        // than leaving a truce.
        assertNull(defender.findConflictRecord(third.getId()));
    }

    @Test
    void cancelStopsTheCampaignButNotTheWar() {
        war("territory");
        campaign("start");

        // record() runs after the cancel command, so a cancelled campaign is still stored and can
        // be found by id.
        assertTrue(campaign("cancel").contains("Cancelled campaign " + record().getId() + "."));

        assertEquals(KingdomCampaignPhase.CANCELLED, attacker.findCampaignRecord(defender.getId()).getPhase());
        // Cancelling the campaign leaves the underlying war active.
        assertTrue(attacker.isAtWarWith(defender.getId()));
        // A second cancel finds nothing, because a cancelled record no longer counts as active.
        assertTrue(campaign("cancel").contains("No active campaign exists between those kingdoms."));
    }

    @Test
    void reviewAllReviewsEveryKingdom() {
        // With no campaigns there is nothing to change, yet each kingdom's review counter still
        // rises by one.
        assertTrue(run("/kingdomcampaign reviewall").contains("Campaign review completed with 0 change(s)."));
        assertEquals(1, attacker.getCampaignReviewCount());
        assertEquals(1, defender.getCampaignReviewCount());
    }

    @Test
    void campaignsAdvanceWhenDueToAnOutcome() {
        KingdomCampaignTickHandler.resetClock(); // its clock is static: start it afresh, as a new game would
        war("territory");
        campaign("start");

        // 130 ticks pass the 100-tick interval once, so the campaign takes one step, from
        // mustering to marching.
        host.tick(130);
        assertEquals(KingdomCampaignPhase.MARCHING, record().getPhase());

        // 2000 further ticks give the campaign enough action slots to reach an outcome. Which
        // outcome it reaches is not fixed, so the test only requires that it is no longer ongoing.
        host.tick(2000);
        assertEquals(KingdomCampaignPhase.COMPLETED, record().getPhase());
        assertNotEquals(KingdomCampaignOutcome.ONGOING, record().getOutcome());
        assertEquals(KingdomConflictStatus.TRUCE, attacker.findConflictRecord(defender.getId()).getStatus());
    }
}
