/*
 * Lists the strategic priorities the kingdom AI can hold, each paired with a human-readable label,
 * and turns stored names back into constants.
 */
package kingdom.ai;

import java.util.Locale;

/**
 * High-level strategic priority used by the kingdom AI.
 */
public enum KingdomAiPriority {
    STABILIZE("Stabilize the kingdom"),
    GROW_POPULATION("Grow the population"),
    RECRUIT_SOLDIERS("Recruit soldiers"),
    DEVELOP_INFRASTRUCTURE("Develop infrastructure"),
    BUILD_DEFENSES("Build defenses"),
    PREPARE_FOR_WAR("Prepare for war"),
    RECOVER_FROM_CONQUEST("Recover from conquest"),
    SEEK_DIPLOMACY("Seek diplomacy"),
    EXPAND_TERRITORY("Expand territory");

    private final String displayName;

    KingdomAiPriority(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Trims and upper-cases with the root locale before matching, so " grow_population " resolves
     * to GROW_POPULATION; null, blank or unrecognised names fall back to STABILIZE instead of
     * throwing.
     */
    public static KingdomAiPriority fromName(String value) {
        if (value == null || value.isBlank()) {
            return STABILIZE;
        }

        try {
            return KingdomAiPriority.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return STABILIZE;
        }
    }
}
