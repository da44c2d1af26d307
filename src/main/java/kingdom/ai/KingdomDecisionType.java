/*
 * Lists the concrete actions the kingdom AI can pick, each with a display label, and parses stored
 * names back into constants.
 */
package kingdom.ai;

import java.util.Locale;

/**
 * Concrete action selected by the kingdom AI.
 */
public enum KingdomDecisionType {
    HOLD_POSITION("Hold position"),
    SUPPORT_POPULATION("Support population growth"),
    RECRUIT_MILITARY("Recruit military forces"),
    CONSTRUCT_BUILDINGS("Construct infrastructure"),
    FORTIFY_KINGDOM("Fortify the kingdom"),
    PREPARE_FOR_WAR("Prepare for war"),
    RECOVER_INDEPENDENCE("Recover independence"),
    IMPROVE_RELATIONS("Improve diplomatic relations"),
    CLAIM_TERRITORY("Prepare territorial expansion");

    private final String displayName;

    KingdomDecisionType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Matching ignores case and surrounding spaces. Null, blank or unknown names return
     * HOLD_POSITION, so KingdomDecision.load gets a usable type instead of an exception.
     */
    public static KingdomDecisionType fromName(String value) {
        if (value == null || value.isBlank()) {
            return HOLD_POSITION;
        }

        try {
            return KingdomDecisionType.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return HOLD_POSITION;
        }
    }
}
