package kingdom.kingdom;

/**
 * Levels are declared in progression order with tiers 0 to 4. The progress display compares tiers,
 * so a new level needs a matching tier and a getNextLevel case.
 */
public enum KingdomLevel {

    VILLAGE("Village", 0),

    SETTLEMENT("Settlement", 1),

    TOWN("Town", 2),

    CITY("City", 3),

    CAPITAL("Capital", 4);

    /**
     * Human-readable name of the level.
     * Used for UI, commands, and logs.
     */
    private final String displayName;

    /**
     * Numerical progression tier.
     * Useful for comparisons.
     */
    private final int tier;

    KingdomLevel(String displayName, int tier) {
        this.displayName = displayName;
        this.tier = tier;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getTier() {
        return tier;
    }

    /**
     * Returns the next progression level.
     * CAPITAL returns itself.
     */
    public KingdomLevel getNextLevel() {
        return switch (this) {

            case VILLAGE -> SETTLEMENT;
            case SETTLEMENT -> TOWN;
            case TOWN -> CITY;
            case CITY -> CAPITAL;
            // CAPITAL maps to itself, so callers check isMaxLevel first to avoid a no-op upgrade.
            case CAPITAL -> CAPITAL;
        };
    }

    /**
     * Indicates whether this level represents the final stage
     * of standard progression.
     */
    public boolean isMaxLevel() {
        return this == CAPITAL;
    }
}
