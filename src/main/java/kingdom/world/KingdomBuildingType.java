/*
 * Lists the building types, each with a display name and the minimum kingdom level that unlocks
 * it; declaration order sets automatic build priority and the order of the listing command.
 */
package kingdom.world;

import kingdom.kingdom.KingdomLevel;

public enum KingdomBuildingType {
    FARM("Farm", KingdomLevel.VILLAGE),
    MARKET("Market", KingdomLevel.SETTLEMENT),
    WATCHTOWER("Watchtower", KingdomLevel.SETTLEMENT),
    BARRACKS("Barracks", KingdomLevel.TOWN),
    BLACKSMITH("Blacksmith", KingdomLevel.TOWN),
    STABLE("Stable", KingdomLevel.CITY),
    CAPITAL_HALL("Capital Hall", KingdomLevel.CAPITAL);

    private final String displayName;
    private final KingdomLevel requiredLevel;

    KingdomBuildingType(String displayName, KingdomLevel requiredLevel) {
        this.displayName = displayName;
        this.requiredLevel = requiredLevel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public KingdomLevel getRequiredLevel() {
        return requiredLevel;
    }

    /**
     * Normalizes user text: ' capital hall ' is trimmed, spaces become underscores and the result
     * is uppercased to CAPITAL_HALL. Unknown names and null give null instead of throwing.
     */
    public static KingdomBuildingType fromName(String name) {
        if (name == null) return null;
        String cleaned = name.trim().replace(" ", "_").toUpperCase();
        try {
            return KingdomBuildingType.valueOf(cleaned);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
