/*
 * Enumerates kingdom reaction kinds, each carrying a readable label and a flag marking it as an
 * emergency; five kinds set the flag (FOOD_SHORTAGE, DEFENSE_EMERGENCY, LOW_MORALE,
 * LEADERSHIP_CRISIS, CONQUERED_RECOVERY).
 */
package kingdom.reaction;

import java.util.Locale;

/** Kinds of kingdom reaction, each with a display name and an emergency flag. */
public enum KingdomReactionType {
    STABLE("Stable", false),
    FOOD_SHORTAGE("Food shortage", true),
    DEFENSE_EMERGENCY("Defense emergency", true),
    INFRASTRUCTURE_GAP("Infrastructure gap", false),
    ECONOMIC_STRESS("Economic stress", false),
    LOW_MORALE("Low morale", true),
    LEADERSHIP_CRISIS("Leadership crisis", true),
    CONQUERED_RECOVERY("Conquered recovery", true);

    private final String displayName;
    private final boolean emergency;

    KingdomReactionType(String displayName, boolean emergency) {
        this.displayName = displayName;
        this.emergency = emergency;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public boolean isEmergency() {
        return this.emergency;
    }

    /**
     * Lookup trims the text and upper-cases it with the root locale, so " food_shortage " yields
     * FOOD_SHORTAGE. Null, blank or unrecognized text all fall back to STABLE instead of throwing.
     */
    public static KingdomReactionType fromName(String value) {
        if (value == null || value.isBlank()) {
            return STABLE;
        }
        try {
            return KingdomReactionType.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return STABLE;
        }
    }
}
