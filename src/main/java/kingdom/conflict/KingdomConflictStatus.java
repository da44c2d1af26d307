/*
 * Lists the two conflict states, each with a readable label, and parses names back into a state.
 */
package kingdom.conflict;

import java.util.Locale;

public enum KingdomConflictStatus {
    ACTIVE_WAR("Active War"),
    TRUCE("Truce");

    private final String displayName;

    KingdomConflictStatus(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isWar() {
        return this == ACTIVE_WAR;
    }

    public boolean isTruce() {
        return this == TRUCE;
    }

    /**
     * Trims and upper-cases the text, so " truce " gives TRUCE, while null, blank or unknown text
     * such as "peace" falls back to ACTIVE_WAR.
     */
    public static KingdomConflictStatus fromName(String raw) {
        if (raw == null || raw.isBlank()) {
            return ACTIVE_WAR;
        }

        try {
            return valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return ACTIVE_WAR;
        }
    }
}
