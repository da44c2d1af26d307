package kingdom.campaign;

import java.util.Locale;

/**
 * ONGOING while a campaign runs. CANCELLED belongs to a cancelled campaign and is not a final
 * result, so a completed campaign never carries it.
 */
public enum KingdomCampaignOutcome {
    ONGOING("Ongoing"),
    ATTACKER_VICTORY("Attacker victory"),
    DEFENDER_VICTORY("Defender victory"),
    DEFENDER_SURRENDERED("Defender surrendered"),
    ATTACKER_WITHDREW("Attacker withdrew"),
    WHITE_PEACE("White peace"),
    CONQUEST("Conquest"),
    CANCELLED("Cancelled");

    private final String displayName;

    KingdomCampaignOutcome(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isFinal() {
        return this != ONGOING && this != CANCELLED;
    }

    /**
     * Ignores case and surrounding spaces. Null, blank or unknown names return null, which the
     * campaign constructor turns into ONGOING.
     */
    public static KingdomCampaignOutcome fromName(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            return KingdomCampaignOutcome.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
