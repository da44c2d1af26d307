/*
 * Defines four treaty kinds, each with a display name. Every kind except the trade agreement
 * blocks a war declaration, and fromName turns stored names back into constants.
 */
package kingdom.foreignrelations;

public enum KingdomTreatyType {
    NON_AGGRESSION("Non-aggression pact"),
    TRADE_AGREEMENT("Trade agreement"),
    ALLIANCE("Alliance"),
    DEFENSIVE_PACT("Defensive pact");

    private final String displayName;

    KingdomTreatyType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean blocksWarDeclaration() {
        return this == NON_AGGRESSION || this == ALLIANCE || this == DEFENSIVE_PACT;
    }

    /**
     * Matching ignores case and surrounding spaces, and blank or unknown names give null instead
     * of throwing.
     */
    public static KingdomTreatyType fromName(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            return valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
