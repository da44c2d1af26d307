/*
 * Builds random kingdom names by joining a first part and a second part into one word, then adding
 * a title after a space.
 */
package kingdom.kingdom;

import java.util.concurrent.ThreadLocalRandom;

public final class KingdomNameGenerator {

    /**
     * 20 first parts, 14 second parts and 5 titles give 1400 possible names, so kingdoms can end
     * up with the same name.
     */
    private static final String[] FIRST_PARTS = {
            "Iron",
            "Golden",
            "Silver",
            "Oak",
            "Stone",
            "River",
            "Red",
            "White",
            "Black",
            "Green",
            "High",
            "North",
            "South",
            "East",
            "West",
            "Sun",
            "Moon",
            "Storm",
            "Wolf",
            "Dragon"
    };

    private static final String[] SECOND_PARTS = {
            "hold",
            "vale",
            "watch",
            "fall",
            "reach",
            "keep",
            "haven",
            "crest",
            "ford",
            "shire",
            "helm",
            "guard",
            "rest",
            "moor"
    };

    private static final String[] TITLES = {
            "Kingdom",
            "Realm",
            "Dominion",
            "Crown",
            "Nation"
    };

    private KingdomNameGenerator() {
    }

    public static String generate() {
        ThreadLocalRandom random = ThreadLocalRandom.current();

        String first = FIRST_PARTS[random.nextInt(FIRST_PARTS.length)];
        String second = SECOND_PARTS[random.nextInt(SECOND_PARTS.length)];
        String title = TITLES[random.nextInt(TITLES.length)];

        // Storm plus keep plus Realm gives Stormkeep Realm; the second parts are lowercase so that
        // the joined word reads as a single name.
        return first + second + " " + title;
    }
}
