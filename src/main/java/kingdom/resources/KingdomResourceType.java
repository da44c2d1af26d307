/*
 * Lists the kingdom resources with a display name and starting amount, and turns loose user text
 * into a type.
 */
package kingdom.resources;

import java.util.Locale;

public enum KingdomResourceType {
    FOOD("Food", 96),
    WOOD("Wood", 64),
    STONE("Stone", 48),
    IRON("Iron", 16),
    TOOLS("Tools", 8),
    WEAPONS("Weapons", 6),
    MEDICINE("Medicine", 8),
    LUXURIES("Luxuries", 4);

    private final String displayName;
    private final int startingAmount;

    KingdomResourceType(String displayName, int startingAmount) {
        this.displayName = displayName;
        this.startingAmount = startingAmount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getStartingAmount() {
        return startingAmount;
    }

    /**
     * Input is trimmed and upper-cased with Locale.ROOT so the result does not depend on the
     * server locale. A few aliases are tried before the constant name, and null, blank or unknown
     * input gives null instead of throwing. For example, " logs " gives WOOD and "gold" gives
     * null.
     */
    public static KingdomResourceType fromName(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        String cleaned = value.trim().toUpperCase(Locale.ROOT);

        if (cleaned.equals("TIMBER") || cleaned.equals("LOGS")) {
            return WOOD;
        }

        if (cleaned.equals("MEDICAL") || cleaned.equals("MEDICINES")) {
            return MEDICINE;
        }

        if (cleaned.equals("LUXURY") || cleaned.equals("GOODS")) {
            return LUXURIES;
        }

        try {
            return KingdomResourceType.valueOf(cleaned);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
