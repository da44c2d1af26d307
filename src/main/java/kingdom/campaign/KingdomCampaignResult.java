/*
 * Immutable outcome of a campaign action, pairing a success flag with a chat message that both
 * factories keep non-null by turning null into an empty string.
 */
package kingdom.campaign;

public record KingdomCampaignResult(boolean success, String message) {
    public static KingdomCampaignResult success(String message) {
        return new KingdomCampaignResult(true, message == null ? "" : message);
    }

    public static KingdomCampaignResult failure(String message) {
        return new KingdomCampaignResult(false, message == null ? "" : message);
    }
}
