package kingdom.foreignrelations;

import java.util.Locale;

/**
 * Only PENDING proposals can still be answered; every other status is a resolution.
 */
public enum KingdomDiplomaticProposalStatus {
    PENDING,
    ACCEPTED,
    REJECTED,
    EXPIRED,
    CANCELLED;

    public boolean isPending() {
        return this == PENDING;
    }

    /**
     * Ignores case and surrounding spaces. Null, blank or unknown names return null, which the
     * proposal constructor turns into PENDING.
     */
    public static KingdomDiplomaticProposalStatus fromName(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            return KingdomDiplomaticProposalStatus.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
