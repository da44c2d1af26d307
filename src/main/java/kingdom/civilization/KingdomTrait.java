/*
 * Defines kingdom personality traits, each with a display name and a description. random picks one
 * uniformly, and KingdomCivilizationManager.get uses it to fill in a trait for a kingdom that
 * lacks one.
 */
package kingdom.civilization;

import java.util.Random;

public enum KingdomTrait {
    MILITARISTIC("Militaristic", "Prioritizes armies, warfare and conquest."),
    EXPANSIONIST("Expansionist", "Aggressively develops territory and infrastructure."),
    MERCANTILE("Mercantile", "Prioritizes trade, wealth and emerald production."),
    AGRICULTURAL("Agricultural", "Excels at food production and population support."),
    DIPLOMATIC("Diplomatic", "Prefers alliances, trade and peaceful relationships."),
    ISOLATIONIST("Isolationist", "Avoids foreign influence and focuses inward."),
    INDUSTRIAL("Industrial", "Excels at stone, iron and construction.");

    private final String displayName;
    private final String description;

    KingdomTrait(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * nextInt(values.length) returns 0 to 6, so each of the seven traits is equally likely;
     * values() builds a new array on each call.
     */
    public static KingdomTrait random(Random random) {
        KingdomTrait[] values = values();
        return values[random.nextInt(values.length)];
    }
}
