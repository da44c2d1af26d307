package kingdom.campaign;

import java.util.Locale;

/**
 * Campaign phases in the order a campaign passes through them. COMPLETED and CANCELLED end it.
 */
public enum KingdomCampaignPhase {
    MUSTERING("Mustering"),
    MARCHING("Marching"),
    FIELD_BATTLE("Field battle"),
    SIEGE("Siege"),
    RESOLUTION("Resolution"),
    COMPLETED("Completed"),
    CANCELLED("Cancelled");

    private final String displayName;

    KingdomCampaignPhase(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isActive() {
        return this != COMPLETED && this != CANCELLED;
    }

    /**
     * Ignores case and surrounding spaces. Null, blank or unknown names return null, which the
     * campaign constructor turns into MUSTERING.
     */
    public static KingdomCampaignPhase fromName(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            return KingdomCampaignPhase.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
