/*
 * Lists the roles a kingdom member can hold, each with a display name and a flag for whether it
 * counts as civilian work that may be assigned by hand. Ruler, commander and guard are grouped by
 * the leadership and military checks, and commander counts as both.
 */
package kingdom.citizen;

import java.util.Locale;

public enum KingdomCitizenRole {
    UNASSIGNED("Unassigned", false),
    RULER("Ruler", false),
    COMMANDER("Commander", false),
    GUARD("Guard", false),
    FARMER("Farmer", true),
    BUILDER("Builder", true),
    BLACKSMITH("Blacksmith", true),
    MERCHANT("Merchant", true),
    HEALER("Healer", true),
    SCHOLAR("Scholar", true),
    WORKER("Worker", true);

    private final String displayName;
    private final boolean civilianRole;

    KingdomCitizenRole(String displayName, boolean civilianRole) {
        this.displayName = displayName;
        this.civilianRole = civilianRole;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isCivilianRole() {
        return civilianRole;
    }

    public boolean isLeadershipRole() {
        return this == RULER || this == COMMANDER;
    }

    public boolean isMilitaryRole() {
        return this == GUARD || this == COMMANDER;
    }

    /**
     * Case-insensitive and trim-tolerant, so " farmer " gives FARMER; null, blank or unknown text
     * falls back to UNASSIGNED instead of throwing.
     */
    public static KingdomCitizenRole fromName(String value) {
        if (value == null || value.isBlank()) {
            return UNASSIGNED;
        }
        try {
            return KingdomCitizenRole.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return UNASSIGNED;
        }
    }
}
