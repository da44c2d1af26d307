/*
 * Checks the civilization layer on a running server: a kingdom's trait, happiness, unrest, random
 * events, quests and chronicle, plus the emperor commands. Tests read and set state directly
 * through KingdomCivilizationManager. They advance game time with /tick step, in multiples of 1200
 * ticks, so that the periodic update runs, and then compare command output with the stored state.
 * Kingdoms come either from the test helper or from /foundkingdom run by the test player. The
 * player-only emperor commands need the second kind.
 */
package kingdom.civilization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.economy.KingdomEconomyManager;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomLevel;
import kingdom.kingdom.KingdomManager;

class KingdomCivilizationTest extends ServerTest {

    /**
     * Founds the kingdom as the player and then looks it up by name, because the command returns
     * only text.
     */
    private Kingdom foundAsDev(String name) {
        run("/foundkingdom " + name);
        return KingdomManager.findKingdomByName(host.server(), name);
    }

    private KingdomCivilizationData data(Kingdom kingdom) {
        return KingdomCivilizationManager.get(host.server(), kingdom);
    }

    @Test
    void kingdomCivilizationShowsTheState() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        String shown = run("/kingdomcivilization " + kingdom.getName());

        assertTrue(shown.contains("===== " + kingdom.getName() + " Civilization ====="));
        assertTrue(shown.contains("Trait: " + data(kingdom).getTrait().getDisplayName()));
        // A new kingdom starts at happiness 60 and unrest 0.
        assertTrue(shown.contains("Happiness: 60/100") && shown.contains("Unrest: 0/100"));
        assertTrue(shown.contains("Event: None") && shown.contains("Rebellion: No"));
        assertTrue(run("/kingdomcivilization Nowhere").contains("Kingdom not found."));
    }

    @Test
    void kingdomHistoryListsTheChronicle() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        String shown = run("/kingdomhistory " + kingdom.getName());

        assertTrue(shown.contains("===== Kingdom Chronicle ====="));
        assertTrue(shown.contains("- The kingdom developed a " + data(kingdom).getTrait().getDisplayName() + " identity."));
        // An unknown name produces no chronicle heading.
        assertFalse(run("/kingdomhistory Nowhere").contains("Chronicle"));
    }

    @Test
    void aQuestBeginsEvery3600TicksAndCompletesWithItsReward() {
        Kingdom kingdom = foundKingdom(0, 0, 3);
        assertTrue(run("/kingdomquest " + kingdom.getName()).contains("This kingdom has no active quest."));
        assertFalse(run("/kingdomquest Nowhere").contains("quest"));

        // 3600 ticks bring the first quest.
        run("/tick step 3600");

        KingdomQuestType quest = data(kingdom).getActiveQuest();
        String shown = run("/kingdomquest " + kingdom.getName());
        assertTrue(shown.contains(quest.getDisplayName()) && shown.contains(quest.getDescription()));

        // The quest type is chosen at random, so the test fills food, iron and treasury and raises
        // prosperity. This lets whichever quest was drawn complete on the next update.
        for (String resource : new String[] {"food", "iron", "treasury"}) {
            run("/kingdomeconomyadd " + kingdom.getName() + "|" + resource + "|1000");
        }
        KingdomEconomyManager.getEconomy(host.server(), kingdom).changeProsperity(50);
        // One 1200-tick update completes the quest, resets it to NONE and records it in the
        // chronicle.
        run("/tick step 1200");

        assertEquals(KingdomQuestType.NONE, data(kingdom).getActiveQuest());
        assertTrue(run("/kingdomhistory " + kingdom.getName()).contains("- Completed quest: " + quest.getDisplayName()));
    }

    @Test
    void happinessAndUnrestFollowTheEconomyAndRebellionComesAndGoes() {
        Kingdom kingdom = foundAsDev("Dev Realm");
        run("/kingdomtax 25");
        // A running event keeps a random one from changing happiness here.
        data(kingdom).setActiveEvent(KingdomRandomEvent.MIGRATION, 3600);
        data(kingdom).setHappiness(43);

        // With tax at 25, one update moves happiness from 43 to 40 and unrest from 0 to 2.
        run("/tick step 1200");
        assertEquals(40, data(kingdom).getHappiness());
        assertEquals(2, data(kingdom).getUnrest());

        // Happiness of 23 together with unrest of 75 starts a rebellion on the next update.
        data(kingdom).setHappiness(23);
        data(kingdom).setUnrest(75);
        run("/tick step 1200");
        assertTrue(run("/kingdomcivilization Dev Realm").contains("Rebellion: ACTIVE"));

        // High happiness and zero unrest end the rebellion, and the chronicle keeps both its start
        // and its end.
        data(kingdom).setHappiness(80);
        data(kingdom).setUnrest(0);
        run("/tick step 1200");
        assertFalse(data(kingdom).isRebellionActive());
        String history = run("/kingdomhistory Dev Realm");
        assertTrue(history.contains("- A rebellion began against the kingdom leadership."));
        assertTrue(history.contains("- The rebellion ended and order was restored."));
    }

    @Test
    void randomEventsHappenAsTheCivilizationUpdatesAndLast2400Ticks() {
        Kingdom kingdom = foundKingdom(0, 0, 3);

        // Events are random, so the test steps one 1200-tick update at a time until one appears,
        // for at most 300 updates.
        for (int pass = 0; pass < 300 && data(kingdom).getActiveEvent() == KingdomRandomEvent.NONE; pass++) {
            run("/tick step 1200");
        }

        String event = data(kingdom).getActiveEvent().getDisplayName();
        assertTrue(run("/kingdomcivilization " + kingdom.getName()).contains("Event: " + event));
        assertTrue(run("/kingdomhistory " + kingdom.getName()).contains("- Event: " + event));

        // Stepping exactly 2400 ticks clears the event, even if it began on the last update step.
        run("/tick step 2400");
        assertTrue(run("/kingdomcivilization " + kingdom.getName()).contains("Event: None"), "an event lasts 2400 ticks");
    }

    @Test
    void emperorStatusAndClaimingTheCrown() {
        // The forms without a leading slash run with no player, and both commands refuse.
        assertTrue(run("emperorstatus").contains("A player is required"));
        assertTrue(run("claimemperor").contains("A player is required"));
        assertTrue(run("/emperorstatus").contains("You are not part of a kingdom."));
        assertTrue(run("/claimemperor").contains("You have not met the requirements to become Emperor."));

        Kingdom first = foundKingdom(0, 0, 3);
        Kingdom second = foundRival(first, 400, 0, 3);
        // Moves the player away from the origin before founding, so the new kingdom is not placed
        // on the first one.
        run("/tp 0 64 400");
        Kingdom own = foundAsDev("Dev Realm");
        // The player's own kingdom counts as one of the 3 required.
        assertTrue(run("/emperorstatus").contains("Controlled Kingdoms: 1 / 3"));

        // Marking both other kingdoms as conquered by the player's kingdom brings the count to 3.
        first.setConqueredByKingdomId(own.getId());
        second.setConqueredByKingdomId(own.getId());
        assertTrue(run("/emperorstatus").contains("Controlled Kingdoms: 3 / 3"));
        assertTrue(run("/claimemperor").contains("You have not met the requirements"), "needs a capital");

        // Enough kingdoms alone is not sufficient; the crown also needs the player's kingdom at
        // CAPITAL level.
        own.setKingdomLevel(KingdomLevel.CAPITAL);
        assertTrue(run("/claimemperor").contains("Dev has united enough kingdoms to become Emperor!"));
        assertTrue(run("/kingdomhistory Dev Realm").contains("- Dev was crowned Emperor."));
    }
}
