/*
 * Lists the fiscal policies, each with a display name and a tax rate that calculateRevenue divides
 * by 20, so BALANCED is neutral. fromName turns user text into a policy.
 */
package kingdom.finance;

import java.util.Locale;

public enum KingdomFiscalPolicy {
    BALANCED("Balanced", 20),
    LOW_TAX("Low Tax", 10),
    HIGH_TAX("High Tax", 30),
    WAR_ECONOMY("War Economy", 35),
    AUSTERITY("Austerity", 25),
    STIMULUS("Stimulus", 12);

    private final String displayName;
    private final int taxRatePercent;

    KingdomFiscalPolicy(String displayName, int taxRatePercent) {
        this.displayName = displayName;
        this.taxRatePercent = taxRatePercent;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getTaxRatePercent() {
        return taxRatePercent;
    }

    /**
     * Trims, upper-cases with Locale.ROOT and maps hyphens and spaces to underscores, then accepts
     * aliases or exact constant names. For example, "war-economy" gives WAR_ECONOMY and "growth"
     * gives STIMULUS. Blank or unknown text returns null instead of throwing.
     */
    public static KingdomFiscalPolicy fromName(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        String cleaned = value.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        return switch (cleaned) {
            case "LOW", "LIGHT" -> LOW_TAX;
            case "HIGH", "HEAVY" -> HIGH_TAX;
            case "WAR", "MILITARY" -> WAR_ECONOMY;
            case "CUTS" -> AUSTERITY;
            case "GROWTH" -> STIMULUS;
            default -> {
                try {
                    yield KingdomFiscalPolicy.valueOf(cleaned);
                } catch (IllegalArgumentException ignored) {
                    yield null;
                }
            }
        };
    }
}
