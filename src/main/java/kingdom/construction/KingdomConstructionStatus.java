package kingdom.construction;

import java.util.Locale;

/**
 * QUEUED, ACTIVE, PAUSED and BLOCKED projects are open; COMPLETED and CANCELLED are finished.
 */
public enum KingdomConstructionStatus {
    QUEUED("Queued"),
    ACTIVE("Active"),
    PAUSED("Paused"),
    BLOCKED("Blocked"),
    COMPLETED("Completed"),
    CANCELLED("Cancelled");

    private final String displayName;

    KingdomConstructionStatus(String displayName) {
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
     * project constructor turns into QUEUED.
     */
    public static KingdomConstructionStatus fromName(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            return KingdomConstructionStatus.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
