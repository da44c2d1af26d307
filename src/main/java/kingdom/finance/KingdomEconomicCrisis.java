package kingdom.finance;

import java.util.Locale;

/**
 * Severity follows the order in which KingdomFinanceManager.determineCrisis checks the crises:
 * the first one checked is the most severe.
 */
public enum KingdomEconomicCrisis {
    NONE("No crisis", 0),
    DEBT_CRISIS("Debt crisis", 5),
    RECESSION("Recession", 4),
    FOOD_INFLATION("Food inflation", 3),
    SUPPLY_SHOCK("Supply shock", 2),
    WAR_ECONOMY("War economy", 1);

    private final String displayName;
    private final int severity;

    KingdomEconomicCrisis(String displayName, int severity) {
        this.displayName = displayName;
        this.severity = severity;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getSeverity() {
        return severity;
    }

    /**
     * Ignores case and surrounding spaces. Null, blank or unknown names return NONE, so a bad
     * stored value still loads.
     */
    public static KingdomEconomicCrisis fromName(String value) {
        if (value == null || value.isBlank()) {
            return NONE;
        }

        try {
            return KingdomEconomicCrisis.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return NONE;
        }
    }
}
