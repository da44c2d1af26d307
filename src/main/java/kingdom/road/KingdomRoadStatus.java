package kingdom.road;

import java.util.Locale;

/**
 * PLANNED, BUILDING, PAUSED and BLOCKED routes are open; COMPLETED and CANCELLED are finished.
 */
public enum KingdomRoadStatus {
    PLANNED("Planned"),
    BUILDING("Building"),
    PAUSED("Paused"),
    BLOCKED("Blocked"),
    COMPLETED("Completed"),
    CANCELLED("Cancelled");

    private final String displayName;

    KingdomRoadStatus(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isOpen() {
        return !isFinished();
    }

    public boolean isFinished() {
        return this == COMPLETED || this == CANCELLED;
    }

    /**
     * Ignores case and surrounding spaces. Null, blank or unknown names return null, which the
     * route constructor turns into PLANNED.
     */
    public static KingdomRoadStatus fromName(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            return KingdomRoadStatus.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
