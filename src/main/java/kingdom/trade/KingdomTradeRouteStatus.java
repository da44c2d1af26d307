/*
 * Lists a route's lifecycle states with display labels, which states may attempt shipments, and
 * lenient parsing from saved names.
 */
package kingdom.trade;

import java.util.Locale;

public enum KingdomTradeRouteStatus {
    ACTIVE("Active"),
    PAUSED("Paused"),
    SUSPENDED("Suspended"),
    CANCELLED("Cancelled");

    private final String displayName;

    KingdomTradeRouteStatus(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Only ACTIVE and SUSPENDED may attempt a shipment.
     */
    public boolean canAttemptShipment() {
        return this == ACTIVE || this == SUSPENDED;
    }

    /**
     * Trims and upper-cases the input, so " paused " gives PAUSED. Null, blank or unknown names
     * give ACTIVE.
     */
    public static KingdomTradeRouteStatus fromName(String value) {
        if (value == null || value.isBlank()) {
            return ACTIVE;
        }
        try {
            return KingdomTradeRouteStatus.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return ACTIVE;
        }
    }
}
