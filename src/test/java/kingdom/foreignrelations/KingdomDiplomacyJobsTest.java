/*
 * Drives /kingdomdiplomacy between two kingdoms founded 500 blocks apart before each test. The
 * tests cover listing types and relations, moving scores, sending, accepting, rejecting and
 * cancelling proposals, revoking treaties, and running reviews by hand and on the clock.
 * beforeStart sets a review every 100 ticks, proposal expiry after 200 ticks and a non-aggression
 * term of 1200 ticks, and the expiry assertions rest on those values. Each kingdom keeps its own
 * relation record about the other, so tests read both first-to-second and second-to-first to check
 * that the two sides agree. Proposals are tracked by the UUID printed when they are sent.
 */
package kingdom.foreignrelations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.conflict.KingdomConflictStatus;
import kingdom.kingdom.Kingdom;

class KingdomDiplomacyJobsTest extends ServerTest {

    /**
     * Both fields are replaced before every test by twoKingdoms, so no state carries from one test
     * to the next through them.
     */
    private Kingdom first;
    private Kingdom second;

    @Override
    protected void beforeStart(Path folder) throws Exception {
        writeConfig(folder, "kingdom-diplomacy.toml", "[diplomacy_and_treaties]\n"
                + "diplomacyReviewIntervalTicks = 100\nproposalExpiryTicks = 200\nnonAggressionDurationTicks = 1200\n");
    }

    @BeforeEach
    void twoKingdoms() {
        first = foundKingdom(0, 0, 3);
        second = foundRival(first, 500, 0, 3);
    }

    /**
     * Wraps each name in double quotes after a leading space, so the command reads each as a
     * single argument even when the name holds spaces. Order matters: the first kingdom is the one
     * acting.
     */
    private String pair(Kingdom a, Kingdom b) {
        return " \"" + a.getName() + "\" \"" + b.getName() + "\"";
    }

    private String diplomacy(String line) {
        return run("/kingdomdiplomacy " + line);
    }

    /** Sends a proposal from first to second and returns its id. */
    private String propose(String type) {
        String sent = diplomacy("propose " + type + pair(first, second));
        // The id follows the 13-character text "Proposal id: ", and a UUID string is 36 characters
        // long, so the two substrings cut out exactly the id.
        return sent.substring(sent.indexOf("Proposal id: ") + 13).substring(0, 36);
    }

    private KingdomDiplomaticRelation relation(Kingdom owner, Kingdom opponent) {
        // Returns the record that owner keeps about opponent; the opponent holds a separate record
        // the other way round.
        return owner.findDiplomaticRelation(opponent.getId());
    }

    private KingdomDiplomaticProposalStatus status(Kingdom owner, Kingdom opponent, String id) {
        // Looks the proposal up on the owner's copy. Both kingdoms keep a copy, so tests can check
        // that a status change reached either side.
        return relation(owner, opponent).findProposal(UUID.fromString(id)).getStatus();
    }

    @Test
    void typesListsProposalsAndTreaties() {
        String shown = diplomacy("types");

        assertTrue(shown.contains("Proposal types: non_aggression, trade, alliance, defensive_pact, peace_offer,"
                + " apology_demand, break_treaties_demand"));
        assertTrue(shown.contains("Treaty types: non_aggression, trade_agreement, alliance, defensive_pact"));
    }

    @Test
    void statusListsEveryRelation() {
        assertTrue(diplomacy("status " + first.getName()).contains("No diplomatic relations are saved."));
        // Setting a score creates the relation record. The pending trade proposal then shows up in
        // the recipient's count.
        diplomacy("relation 30" + pair(first, second));
        propose("trade");

        String shown = diplomacy("status " + second.getName());

        assertTrue(shown.contains("Relations: 1 | Pending proposals: 1"), shown);
        // Trust starts at 50 on a record created this way, and the line counts the one pending
        // proposal.
        assertTrue(shown.contains(first.getName() + " | relation 30 | trust 50 | treaties 0 | pending 1"));
        assertTrue(diplomacy("status Nowhere").contains("Kingdom not found: Nowhere"));
    }

    @Test
    void pairShowsTreatiesAndProposals() {
        assertTrue(diplomacy("pair" + pair(first, second)).contains("No diplomatic relation is saved"));
        String id = propose("non_aggression");
        diplomacy("accept " + id + " " + second.getName());

        String shown = diplomacy("pair" + pair(second, first));

        // Accepting a non-aggression pact leaves relation 15 and trust 55 on the recipient's
        // record. The pact expires at 1200, the configured term counted from game time 0, and the
        // proposal's expiry of 200 matches the configured proposal lifetime.
        assertTrue(shown.contains("Relation: 15 | Trust: 55"), shown);
        assertTrue(shown.contains("Treaty: Non-aggression pact | expires 1200"));
        assertTrue(shown.contains("Proposal " + id + " | Non-aggression pact | accepted | expires 200"));
    }

    @Test
    void relationMovesBothSidesAndStaysInRange() {
        assertTrue(diplomacy("relation 60" + pair(first, second)).contains(
                "Relations between " + first.getName() + " and " + second.getName() + " are now 60."));
        // Each call adds 60 to both records. The second call would reach 120, but the score is
        // held at 100.
        diplomacy("relation 60" + pair(second, first));

        assertEquals(100, relation(first, second).getRelationScore());
        assertEquals(100, relation(second, first).getRelationScore());
        // Naming the same kingdom twice is refused.
        assertTrue(diplomacy("relation 60" + pair(first, first)).contains("A kingdom cannot change relations with itself."));
    }

    @Test
    void proposeSendsOneOfEachTypeAndChecksTheWar() {
        String id = propose("alliance");

        assertEquals(KingdomDiplomaticProposalStatus.PENDING, status(second, first, id));
        // The duplicate check works in either direction: while first's alliance proposal is
        // pending, second cannot send the same type back.
        assertTrue(diplomacy("propose alliance" + pair(second, first)).contains("A pending proposal of that type already exists."));
        assertTrue(diplomacy("propose gift" + pair(first, second)).contains("Unknown proposal type. Run /kingdomdiplomacy types."));
        // A peace offer needs an active war, and during a war treaty offers are refused, so the
        // two rules split every proposal by war state.
        assertTrue(diplomacy("propose peace_offer" + pair(first, second)).contains("A peace offer requires an active war."));
        run("/kingdomconflict declare territory" + pair(first, second));
        assertTrue(diplomacy("propose trade" + pair(first, second)).contains(
                "Treaty offers cannot be made during an active war. Use a peace offer first."));
    }

    @Test
    void acceptFormsTheTreatyOnBothSides() {
        String id = propose("alliance");

        // Only the recipient may accept; looking the proposal up under the sender fails.
        assertTrue(diplomacy("accept " + id + " " + first.getName()).contains(
                "A pending proposal with that id was not found for the recipient."));
        assertTrue(diplomacy("accept " + id + " " + second.getName()).contains(
                first.getName() + " and " + second.getName() + " formed alliance until game time 240000."));

        // The 0 passed here is the game time that is compared with the treaty's expiry.
        assertTrue(relation(first, second).hasActiveTreaty(KingdomTreatyType.ALLIANCE, 0));
        assertTrue(relation(second, first).hasActiveTreaty(KingdomTreatyType.ALLIANCE, 0));
        assertEquals(KingdomDiplomaticProposalStatus.ACCEPTED, status(first, second, id));
        assertEquals(30, relation(second, first).getRelationScore());
        // An accepted proposal cannot be accepted again. An id that is not a UUID is refused
        // before any lookup is made.
        assertTrue(diplomacy("accept " + id + " " + second.getName()).contains("That proposal is no longer pending."));
        assertTrue(diplomacy("accept not-a-uuid " + second.getName()).contains("The proposal id is not a valid UUID."));
    }

    @Test
    void anAcceptedPeaceOfferMakesPeace() {
        run("/kingdomconflict declare territory" + pair(first, second));
        String id = propose("peace_offer");

        assertTrue(diplomacy("accept " + id + " " + second.getName()).contains("made peace."));

        // An accepted peace offer turns the war into a truce, and first's relation with second
        // stands at -35 afterwards.
        assertEquals(KingdomConflictStatus.TRUCE, first.findConflictRecord(second.getId()).getStatus());
        assertEquals(-35, relation(first, second).getRelationScore());
    }

    @Test
    void rejectCostsRelationAndTrust() {
        String id = propose("trade");

        assertTrue(diplomacy("reject " + id + " " + second.getName()).contains(
                second.getName() + " rejected the proposal from " + first.getName() + "."));

        assertEquals(KingdomDiplomaticProposalStatus.REJECTED, status(first, second, id));
        // Rejection lowers first's relation with second to -5 and cuts second's trust from 50 to
        // 47. A rejected proposal is no longer found as pending.
        assertEquals(-5, relation(first, second).getRelationScore());
        assertEquals(47, relation(second, first).getTrust());
        assertTrue(diplomacy("reject " + id + " " + second.getName()).contains("A pending proposal with that id was not found"));
    }

    @Test
    void onlyTheSenderCancels() {
        String id = propose("defensive_pact");

        // Only the sender may cancel: the recipient's attempt fails the lookup under the sender.
        assertTrue(diplomacy("cancel " + id + " " + second.getName()).contains(
                "A pending proposal with that id was not found for the sender."));
        assertTrue(diplomacy("cancel " + id + " " + first.getName()).contains("The proposal was cancelled."));

        // The cancelled status also shows on the recipient's copy.
        assertEquals(KingdomDiplomaticProposalStatus.CANCELLED, status(second, first, id));
        assertTrue(diplomacy("cancel 123 " + first.getName()).contains("The proposal id is not a valid UUID."));
    }

    @Test
    void revokeEndsATreatyAtACost() {
        diplomacy("accept " + propose("trade") + " " + second.getName());

        // "truce" is not a treaty type at all, while "alliance" is a type that simply is not
        // active here, and the two cases give different messages.
        assertTrue(diplomacy("revoke truce" + pair(first, second)).contains("Unknown treaty type. Run /kingdomdiplomacy types."));
        assertTrue(diplomacy("revoke alliance" + pair(first, second)).contains("That treaty is not active between those kingdoms."));
        // Either party may revoke, here the recipient. Afterwards first's record shows no treaty
        // active at time 0, relation 7 and trust 45.
        assertTrue(diplomacy("revoke trade_agreement" + pair(second, first)).contains(
                "Revoked trade agreement between " + second.getName() + " and " + first.getName() + "."));

        assertTrue(relation(first, second).getActiveTreaties(0).isEmpty());
        assertEquals(7, relation(first, second).getRelationScore());
        assertEquals(45, relation(first, second).getTrust());
    }

    @Test
    void reviewRebuildsAMissingMirror() {
        diplomacy("relation 30" + pair(first, second));
        // Deleting second's record leaves only first's side. The review rebuilds the missing
        // mirror from it, copying the score of 30, and reports 2 changes.
        second.removeDiplomaticRelation(first.getId());

        assertTrue(diplomacy("review " + first.getName()).contains("Diplomacy review completed with 2 change(s)."));

        assertEquals(30, relation(second, first).getRelationScore());
        // Only first was reviewed, so only first's review count moves.
        assertEquals(1, first.getDiplomacyReviewCount());
    }

    @Test
    void reviewAllReviewsEveryKingdom() {
        // With no relations saved, reviewing both kingdoms still reports 2 changes in total and
        // raises each kingdom's review count once.
        assertTrue(diplomacy("reviewall").contains("Reviewed every kingdom with 2 total change(s)."));
        assertEquals(1, first.getDiplomacyReviewCount());
        assertEquals(1, second.getDiplomacyReviewCount());
    }

    @Test
    void dueReviewsExpireProposalsAndTreaties() {
        KingdomDiplomacyTickHandler.resetClock(); // its clock is static: start it afresh, as a new game would
        diplomacy("accept " + propose("non_aggression") + " " + second.getName());
        String id = propose("alliance");

        // 350 ticks cover several 100-tick reviews and pass the 200-tick proposal expiry, so the
        // pending alliance is marked expired on both copies. The pact that expires at 1200 is left
        // untouched.
        host.tick(350);
        assertEquals(KingdomDiplomaticProposalStatus.EXPIRED, status(first, second, id));
        assertEquals(KingdomDiplomaticProposalStatus.EXPIRED, status(second, first, id));
        assertEquals(1200, relation(first, second).getTreatyExpiryGameTime(KingdomTreatyType.NON_AGGRESSION));

        // After 1000 more ticks, game time is past 1200, and a review has cleared the pact's
        // expiry to 0 on both records.
        host.tick(1000);
        assertEquals(0, relation(first, second).getTreatyExpiryGameTime(KingdomTreatyType.NON_AGGRESSION));
        assertEquals(0, relation(second, first).getTreatyExpiryGameTime(KingdomTreatyType.NON_AGGRESSION));
    }
}
