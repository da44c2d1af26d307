/*
 * Lists the kinds of diplomatic proposal, each with a display name and an optional treaty that
 * accepting it would relate to. The four kinds with a treaty type count as treaty offers.
 * APOLOGY_DEMAND and BREAK_TREATIES_DEMAND are the demands, and PEACE_OFFER is neither.
 */
package kingdom.foreignrelations;

public enum KingdomDiplomaticProposalType {
    NON_AGGRESSION("Non-aggression pact", KingdomTreatyType.NON_AGGRESSION),
    TRADE("Trade agreement", KingdomTreatyType.TRADE_AGREEMENT),
    ALLIANCE("Alliance", KingdomTreatyType.ALLIANCE),
    DEFENSIVE_PACT("Defensive pact", KingdomTreatyType.DEFENSIVE_PACT),
    PEACE_OFFER("Peace offer", null),
    APOLOGY_DEMAND("Apology demand", null),
    BREAK_TREATIES_DEMAND("Break-treaties demand", null);

    private final String displayName;
    private final KingdomTreatyType treatyType;

    KingdomDiplomaticProposalType(String displayName, KingdomTreatyType treatyType) {
        this.displayName = displayName;
        this.treatyType = treatyType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public KingdomTreatyType getTreatyType() {
        return treatyType;
    }

    public boolean isTreatyOffer() {
        return treatyType != null;
    }

    public boolean isDemand() {
        return this == APOLOGY_DEMAND || this == BREAK_TREATIES_DEMAND;
    }

    /**
     * Trims and upper-cases the input before matching constant names, so " trade " gives TRADE.
     * Blank or unknown input returns null instead of throwing.
     */
    public static KingdomDiplomaticProposalType fromName(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return KingdomDiplomaticProposalType.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
