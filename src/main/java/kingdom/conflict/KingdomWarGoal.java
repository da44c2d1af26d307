package kingdom.conflict;

import java.util.Locale;

/**
 * What a war is fought for. Only CONQUEST lets a won campaign annex the defender.
 */
public enum KingdomWarGoal {
    TERRITORY("Territory"),
    CONQUEST("Conquest");

    private final String displayName;

    KingdomWarGoal(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Ignores case and surrounding spaces. Null, blank or unknown names return null; the command
     * reports that, and the records default it to TERRITORY.
     */
    public static KingdomWarGoal fromName(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            return KingdomWarGoal.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
